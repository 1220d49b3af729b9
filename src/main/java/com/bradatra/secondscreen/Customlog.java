/*
 * Wraps android.util.Log for the app's tags and shows toasts from any thread, handing them to the
 * main looper when needed.
 */
package com.bradatra.secondscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's log wrapper, and its toast: makeText shows the toast itself, on the UI thread
 * (LeafWebview calls it from the JavaScript bridge thread).
 */
public class Customlog {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, Exception e) {
		Log.i(tag, String.valueOf(e), e);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Exception e) {
		Log.w(tag, String.valueOf(e), e);
	}

	public static void makeText(Context context, String text) {
		makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static void makeText(Context context, int resId, int duration) {
		makeText(context, context.getString(resId), duration);
	}

	public static void makeText(final Context context, final CharSequence text, final int duration) {
		// On the main thread the toast shows at once; from any other thread it is posted to the
		// main looper and shows after this call returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
