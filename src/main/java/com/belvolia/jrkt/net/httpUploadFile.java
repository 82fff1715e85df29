package com.belvolia.jrkt.net;

import com.belvolia.jrkt.bean.HeadImageEntity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a picture as a multipart/form-data POST and reads the server's reply.
 */
public class httpUploadFile {
	private static final String LINE_END = "\r\n";

	/**
	 * Posts the file as the part "file" and returns the uploaded image's id and URL, or null when
	 * the file is missing, the upload fails or the server refuses it.
	 */
	public static HeadImageEntity uploadImage(String url, String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
			out.writeBytes("Content-Type: image/jpeg" + LINE_END + LINE_END);
			InputStream fin = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = fin.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			fin.close();
			out.writeBytes(LINE_END + "--" + boundary + "--" + LINE_END);
			out.flush();
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((len = in.read(buf)) != -1) {
				reply.write(buf, 0, len);
			}
			in.close();
			return HttpJsonParser.parseHeaderImageInfo(reply.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private httpUploadFile() {
	}
}
