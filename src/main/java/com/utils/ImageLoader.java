package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bradatra.secondscreen.Customlog;
import com.library.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread and shows them on it. Every instance shares one pool, one
 * memory cache (keyed by url and form: plain, shadow or round) and the record of which url each
 * view wants, so a reused view shows only its latest url. The context is not used and may be null.
 */
public class ImageLoader {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private static final int PLAIN = 0;
	private static final int SHADOW = -1;

	public ImageLoader(Context c) {
	}

	public void DisplayImage(String url, ImageView iv) {
		display(url, iv, null, PLAIN);
	}

	public void DisplayImage(String url, ImageView iv, ProgressBar pb) {
		display(url, iv, pb, PLAIN);
	}

	public void DisplayImageShadow(String url, ImageView iv, ProgressBar pb) {
		display(url, iv, pb, SHADOW);
	}

	/** Rounds the corners with radius n. */
	public void DisplayImageRound(String url, ImageView iv, int n) {
		display(url, iv, null, n);
	}

	private void display(final String url, final ImageView iv, final ProgressBar pb, final int form) {
		final String key = form + "|" + url;
		wanted.put(iv, key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			if (pb != null)
				pb.setVisibility(View.GONE);
			iv.setImageBitmap(cached);
			return;
		}
		pool.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = load(url, form);
				if (bmp != null)
					cache.put(key, bmp);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (pb != null)
							pb.setVisibility(View.GONE);
						if (!key.equals(wanted.get(iv)))
							return;
						if (bmp != null)
							iv.setImageBitmap(bmp);
						else
							iv.setImageResource(R.drawable.ic_launcher);
					}
				});
			}
		});
	}

	private static Bitmap load(String url, int form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bmp == null)
				return null;
			if (form == SHADOW)
				return ImageManager.getDropShadow(bmp);
			if (form > 0)
				return ImageHelper.getRoundedCornerBitmap(bmp, form);
			return bmp;
		} catch (Exception e) {
			Customlog.d("ImageLoader", url + ": " + e);
			return null;
		}
	}
}
