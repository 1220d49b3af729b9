package com.utils;

import android.widget.ImageView;

/**
 * Fetches a web image into a view on a background thread, through ImageLoader.
 */
public class DrawableManager {
	private static DrawableManager instance;
	private ImageLoader loader = new ImageLoader(null);

	public static synchronized DrawableManager getInstance() {
		if (instance == null)
			instance = new DrawableManager();
		return instance;
	}

	public void fetchDrawableOnThread(String url, ImageView imageView) {
		loader.DisplayImage(url, imageView);
	}
}
