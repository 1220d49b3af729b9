package com.bradatra.secondscreen;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;

import com.bradatra.stub.server.ContentServer;

/**
 * Starts the stand-in content server once per JVM on a free port and points the app's server
 * setting ("secondscreen.server", read when Cons loads) at it. Call it before any app class
 * that touches Cons loads. Also runs the main looper while the app's background threads work.
 */
public class TestServer {
	private static ContentServer server;

	public static synchronized ContentServer start() {
		if (server == null) {
			server = ContentServer.start(0);
			System.setProperty("secondscreen.server", "http://127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Runs the main looper (and its clock) until the condition holds; false after 10 s. */
	public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the main looper (and its clock) for about the given time while background threads work. */
	public static void idleFor(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** Stores a registered user as CloudRegister does, and the structure's version with no update offered, as the structure service leaves them. */
	public static void registeredUser(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE).edit()
				.putString(Cons.PREF_USR_ID, id)
				.putString(Cons.PREF_USR_DN, "Budi")
				.putString(Cons.PREF_USR_PHN, "081200000901")
				.putString(Cons.PREF_USR_AVA, Cons.BASE_URL + "/img/avatar_901_thumb.png")
				.putString(Cons.CURR_STRUCTURE_VERSION, "1")
				.putString(Cons.PREF_APP_UPDATE_AVAILABLE, "0")
				.putString(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION, "1")
				.putString(Cons.PREF_APP_MANDATORY, "0")
				.commit();
	}
}
