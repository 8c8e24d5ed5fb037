package com.sohu.videodaemon.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpClient {
	/**
	 * GETs the url, with params appended when not empty. Returns the body, or null when the
	 * request fails or does not answer 200.
	 */
	public static String request(String url, String params) {
		if (!TextUtils.isEmpty(params)) {
			url = url + (url.contains("?") ? "&" : "?") + params;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtil.copy(is, out);
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
