package com.belvolia.jrkt;

import com.belvolia.jrkt.bean.UserInfoEntity;
import com.belvolia.jrkt.net.JrktServerApi;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Shared helpers of the parser, server call and rule tests: replies, new users, the seed. */
final class ServerDataHelper {

	/** A reply as HttpUtil hands it to the parsers. */
	static HttpResponse reply(int status, String body) {
		BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
		r.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
		return r;
	}

	/** A new user on the server, with a phone number no other test uses. */
	static UserInfoEntity newUser(String password) {
		return JrktServerApi.register(AccountHelper.newPhone(), password, "j11", "1", "");
	}

	/** The fields of the seed line that starts with this kind. */
	static String[] seed(String kind) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith(kind + "|")) {
				return line.split("\\|");
			}
		}
		throw new AssertionError(kind);
	}

	private ServerDataHelper() {
	}
}
