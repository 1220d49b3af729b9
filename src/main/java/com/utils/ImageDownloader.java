package com.utils;

import android.widget.ImageView;

/**
 * Downloads an image into a view off the UI thread, through ImageLoader. Every mode loads the
 * same way.
 */
public class ImageDownloader {
	public enum Mode { NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT }

	private Mode mode = Mode.CORRECT;
	private ImageLoader loader = new ImageLoader(null);

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(String url, ImageView imageView) {
		loader.DisplayImage(url, imageView);
	}
}
