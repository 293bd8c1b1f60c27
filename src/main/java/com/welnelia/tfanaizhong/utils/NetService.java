/*
 * Performs one blocking HTTP GET and returns the whole response body decoded as UTF-8, or null if
 * any exception is thrown along the way.
 */
package com.welnelia.tfanaizhong.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 GET 请求，需在子线程调用
 */
public class NetService {

	/**
	 * 返回响应内容，失败时返回 null
	 */
	public static String getHttpService(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			// Both timeouts are 5 s; when either expires an exception is thrown, and the catch
			// turns it into null.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// HttpURLConnection throws here for error status codes of 400 and up, so those
			// responses also end as null.
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies the body in 1 KB chunks until read returns -1. Decoding happens once at the
			// end, so a multi-byte UTF-8 character split across two chunks stays intact.
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			inputStream.close();
			return outputStream.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the success and the failure path to release the connection.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
