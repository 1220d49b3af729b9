/*
 * Copies the bytes at a url into a file on a new thread and returns at once. A failure is only
 * logged and never reported to the caller. A file that was opened but not finished is deleted.
 */
package com.utils;

import com.bradatra.secondscreen.Customlog;

import java.io.FileOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves a url into a file on its own thread, since callers are click handlers.
 */
public class Downloader {

	public static void DownloaderFile(final String url, final File target) {
		new Thread() {
			public void run() {
				InputStream in = null;
				FileOutputStream out = null;
				try {
					in = new URL(url).openStream();
					out = new FileOutputStream(target);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
					out.close();
					// Nulling the stream marks success, so the finally block neither closes it
					// twice nor deletes the finished file.
					out = null;
					in.close();
					in = null;
				} catch (Exception e) {
					Customlog.d("Downloader", url + ": " + e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception ignored) {
						}
						// Reached only when the copy failed after the file was opened, so the
						// partial file is removed.
						target.delete();
					}
					if (in != null) {
						try {
							in.close();
						} catch (Exception ignored) {
						}
					}
				}
			}
		}.start();
	}
}
