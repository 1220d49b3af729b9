package com.utils;

import android.widget.ImageView;

/**
 * Downloads an image into a view off the UI thread, through ImageLoader, whatever the mode.
 */
public class ImageDownloader {
	public enum Mode { CORRECT }

	private ImageLoader loader = new ImageLoader(null);

	public void setMode(Mode mode) {
	}

	public void download(String url, ImageView imageView) {
		loader.DisplayImage(url, imageView);
	}
}
