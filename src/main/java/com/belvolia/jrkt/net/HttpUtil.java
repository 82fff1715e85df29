/*
 * Builds a URL from a base and a target, adds URL-encoded parameters, and sends them as a GET
 * query or a POST form body. The reply's status, reason and whole body are wrapped in an Apache
 * HttpResponse. Network and I/O failures surface as HttpUtilException, but HTTP error codes do
 * not: they come back as a normal response carrying the error body.
 */
package com.belvolia.jrkt.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Plain HTTP requests over HttpURLConnection, answered as an HttpResponse with the server's
 * status line and body.
 */
public class HttpUtil {

	/**
	 * Each constant's name is passed as it stands to setRequestMethod, so it must be a valid HTTP
	 * method name.
	 */
	public enum RequestMethod {
		GET, POST
	}

	/**
	 * Sends base + target with the key / value pairs URL-encoded (UTF-8), as the query string for
	 * GET and as the request body for POST, and the given headers. keyValues holds key, value, key,
	 * value...
	 */
	public static HttpResponse request(RequestMethod method, String baseUrl, String target,
			String[] keyValues, Map<String, String> headers) throws HttpUtilException {
		StringBuilder url = new StringBuilder(baseUrl + target);
		// start marks where the added parameters begin, so they can be cut off again for POST; if
		// base + target already holds a '?', the first pair joins with '&'.
		int start = url.length();
		HttpURLConnection conn = null;
		try {
			if (keyValues != null) {
				// The i + 1 bound drops a trailing key that has no value: {"a","1","b"} sends only
				// a=1. A null value is sent as an empty one.
				for (int i = 0; i + 1 < keyValues.length; i += 2) {
					url.append(url.indexOf("?") < 0 ? "?" : "&");
					url.append(URLEncoder.encode(keyValues[i], "UTF-8"));
					url.append("=");
					url.append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
				}
			}
			String query = url.substring(start);
			if (method == RequestMethod.POST) {
				url.setLength(start);
			}
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (method == RequestMethod.POST) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				// Strips the leading '?' or '&', so the body reads a=1&b=2; any query already in
				// target stays in the URL.
				out.write(query.replaceFirst("^[?&]", "").getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			String reason = conn.getResponseMessage();
			// Status 400 and up is read from the error stream, which may be null and then gives an
			// empty body; the body is fully buffered before the finally block disconnects.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					body.write(buf, 0, len);
				}
				in.close();
			}
			BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
					HttpVersion.HTTP_1_1, code, reason == null ? "" : reason));
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType(conn.getContentType());
			response.setEntity(entity);
			return response;
		} catch (IOException e) {
			throw new HttpUtilException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpUtil() {
	}
}
