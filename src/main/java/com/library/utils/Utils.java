package com.library.utils;

import com.utils.HttpUtils;

import java.io.IOException;
import java.util.Map;

/**
 * The library classes' HTTP calls, served by HttpUtils.
 */
public class Utils {

	/** The body of a GET, or "" when the request fails. */
	public static String getWebContent(String url) {
		return HttpUtils.getWebContent(url);
	}

	public static String webPost(String url, String unused, Map<String, String> params) throws IOException {
		return HttpUtils.webPost(url, unused, params);
	}
}
