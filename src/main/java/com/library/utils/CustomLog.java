package com.library.utils;

import android.util.Log;

/**
 * The library classes' logger.
 */
public class CustomLog {

	public static void Error(String tag, Exception e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
