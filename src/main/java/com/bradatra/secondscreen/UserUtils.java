/*
 * Static helpers shared by screens: count text, reading one field from a JSON string, mapping type
 * names to index strings, screen size and metrics, shared preference access, text cleanup and a
 * package check. The JSON readers catch every parse error and return a default, and the type
 * mappers return an empty string for unknown names. Preferences are read from and written to the
 * single Cons.GLOBAL_PREF file.
 */
package com.bradatra.secondscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserUtils {
	/**
	 * Picks singular or plural for each count, e.g. like "3" and comment "1" give "1 comment 3
	 * likes"; counts of 0 or 1 use the singular, and non-numeric input throws
	 * NumberFormatException.
	 */
	public static String likeCommenttext(String like, String comment) {
		String returncmnt;
		int likeCount = Integer.parseInt(like);
		int cmntCount = Integer.parseInt(comment);
		if (likeCount > 1) {
			if (cmntCount > 1)
				returncmnt = comment + " comments " + like + " likes";
			else
				returncmnt = comment + " comment " + like + " likes";
		} else {
			if (cmntCount > 1)
				returncmnt = comment + " comments " + like + " like";
			else
				returncmnt = comment + " comment " + like + " like";
		}

		return returncmnt;
	}

	public static int layoutDimention(Context context, int width, int height) {
		return 0;

	}

	/**
	 * Returns "" when the text is not a JSON object or has no "id" field.
	 */
	public static String getComponenId(String data) {
		String componenId = "";
		try {
			JSONObject componenInfo = new JSONObject(data);
			componenId = componenInfo.getString("id");

		} catch (Exception e) {

		}
		return componenId;
	}

	public static String replaceEscapeQuote(String data) {
		// Turns backslash-quote into a quote and backslash-apostrophe into an apostrophe.
		return data.replaceAll("\\\\\"", "\"").replaceAll("\\\\'", "'");
	}

	public static int getStructureVersion(String data) {
		String structureVersion = "0";
		try {
			JSONObject componenInfo = new JSONObject(data);
			structureVersion = componenInfo.getString(Cons.STRUCTURE_VERSION_TAG);

		} catch (Exception e) {

		}
		// A missing tag gives 0, but a non-numeric value throws here because the parse is outside
		// the try.
		return Integer.parseInt(structureVersion);
	}

	public static String getJSONKey(String data, String key) {
		String getValue = "";
		try {
			JSONObject componenInfo = new JSONObject(data);
			getValue = componenInfo.getString(key);
		} catch (Exception e) {
		}
		return getValue;
	}

	/**
	 * Returns the array position as text, e.g. "Polling" gives "4"; unknown names give "".
	 */
	public static String getComponenTypeId(String data) {
		String componentTypeId = "";

		String[] componenType = { "code", "content", "ugc", "timeline", "polling", "quiz", "webview", "contentview" };

		for (int i = 0; i < componenType.length; i++) {

			if (componenType[i].equalsIgnoreCase(data))
				componentTypeId = String.valueOf(i);
		}

		return componentTypeId;
	}

	/**
	 * Same mapping for user content types, e.g. "Image" gives "3".
	 */
	public static String getUGCTypeId(String data) {
		String ugcTypeId = "";

		data = data.toLowerCase();
		String[] UGCType = { "code", "text", "timeline", "image", "video", "all" };

		for (int i = 0; i < UGCType.length; i++) {

			if (UGCType[i].equalsIgnoreCase(data))
				ugcTypeId = String.valueOf(i);
		}

		return ugcTypeId;
	}

	/**
	 * Maps the screen size bucket to 1 (small) through 4 (xlarge); any other bucket, including
	 * undefined, also gives 4.
	 */
	public static int getSizeName(Context context) {
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		int state;
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			state = 3;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			state = 2;
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			state = 1;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			state = 4;
			break;
		default:
			state = 4;
			break;
		}
		return state;
	}

	/**
	 * Instance method, unlike the others, so it needs a UserUtils object.
	 */
	public void savePreference(Context context, String PrefName, String Value) {
		SharedPreferences pref;

		pref = context.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PrefName, Value);
		editor.commit(); // commit changes
	}

	/**
	 * Returns "" for a missing key.
	 */
	public static String loadPreferences(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");

	}

	public static int getScreenWidth(Context mContext) {
		// Get an instance of WindowManager
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int screenWidth;
		// API 13 and above fill a Point through getSize; older versions use the width getter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		} else {
			screenWidth = display.getWidth();
		}

		return screenWidth;
	}

	public static int getScreenHeight(Context mContext) {
		// Get an instance of WindowManager
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int screenHeight;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenHeight = size.y;
		} else {
			screenHeight = display.getHeight();
		}

		return screenHeight;
	}

	/**
	 * True when any character is not an ASCII letter, digit or space, e.g. "abc_1"; an empty
	 * string gives false.
	 */
	public static boolean specialChecker(String s) {
		Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(s);
		return m.find();
	}

	public static String regexRemover(String param) {

		// Replaces three backslashes followed by a quote with a quote, then every question mark
		// with a space.
		String texts = param.replaceAll("\\\\\\\\\\\\\"", "\"");
		return texts.replaceAll("\\?", " ");
	}

	public static String twitterUpdateChecker(String update) {
		String shortened = update;
		// Texts under 120 characters get the hashtag appended; longer ones, including exactly 120,
		// are cut to 120 and get ".." before the hashtag.
		if (shortened.length() < 120) {
			update = update + Cons.TW_HASHTAG;
		} else {
			shortened = shortened.substring(0, 120);
			update = shortened + ".." + Cons.TW_HASHTAG;
		}
		return update;
	}

	/**
	 * Returns 1 when the package manager finds the package and 0 when it throws
	 * NameNotFoundException.
	 */
	public static int isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
