/*
 * Stand-in of Android-Error-Reporter's ExceptionReporter (de.quist.app.errorreporter), for this
 * build: there is no report service to send to, so an uncaught exception is written to the log
 * and then passed on to the handler that was there before (which ends the app as usual).
 */
package de.quist.app.errorreporter;

import android.content.Context;
import android.util.Log;

public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final String packageName;
	private final Thread.UncaughtExceptionHandler previous;

	private ExceptionReporter(String packageName, Thread.UncaughtExceptionHandler previous) {
		this.packageName = packageName;
		this.previous = previous;
	}

	/** Installs the reporter once; later calls (every screen calls it) return the same one. */
	public static synchronized ExceptionReporter register(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof ExceptionReporter) {
			return (ExceptionReporter) current;
		}
		ExceptionReporter reporter = new ExceptionReporter(context.getPackageName(), current);
		Thread.setDefaultUncaughtExceptionHandler(reporter);
		return reporter;
	}

	public void uncaughtException(Thread thread, Throwable e) {
		Log.e("ExceptionReporter", "Uncaught exception in " + packageName + ", thread " + thread.getName(), e);
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
