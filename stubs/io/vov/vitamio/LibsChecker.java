/*
 * Stand-in of Vitamio's LibsChecker (io.vov.vitamio), for this build. Vitamio checks for (and
 * else installs) its native decoders; the stand-in MediaPlayer plays through
 * android.media.MediaPlayer and has none to check.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
