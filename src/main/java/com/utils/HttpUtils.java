package com.utils;

import com.bradatra.secondscreen.Customlog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls; callers run them off the UI thread.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/**
	 * GETs the url and hands the body to the listener on the caller's thread, as
	 * onResult(body, context, null); the body is null when the request fails.
	 */
	public static void webGet(String url, String context, WebResultListener listener) {
		String body = null;
		try {
			body = get(url);
		} catch (Exception e) {
			Customlog.d(TAG, "GET " + url + ": " + e);
		}
		listener.onResult(body, context, null);
	}

	/**
	 * The body of a GET, or "" when the request fails.
	 */
	public static String getWebContent(String url) {
		try {
			return get(url);
		} catch (Exception e) {
			Customlog.d(TAG, "GET " + url + ": " + e);
			return "";
		}
	}

	/**
	 * POSTs the params as multipart form fields, as the app's other posts do, and returns the
	 * body. The second argument is not used.
	 */
	public static String webPost(String url, String unused, Map<String, String> params) throws IOException {
		String boundary = "*****";
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(connection.getOutputStream());
			for (String key : params.keySet()) {
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
				out.write(String.valueOf(params.get(key)).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + boundary + "--\r\n");
			out.close();
		} catch (IOException e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			connection.disconnect();
			throw e;
		}
		return read(connection);
	}

	public static String getContentFromInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}

	private static String get(String url) throws IOException {
		return read(open(url));
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
		return connection;
	}

	/** The body of the reply; an error status throws (getInputStream does). */
	private static String read(HttpURLConnection connection) throws IOException {
		try {
			return getContentFromInputStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
