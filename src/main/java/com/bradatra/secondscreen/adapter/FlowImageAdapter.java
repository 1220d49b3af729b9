/*
 * Supplies one cover view per url for a Gallery. getView inflates layoutResource only for a view
 * that is not recycled and sizes it to width by height. It then hands a non-empty trimmed url to
 * ImageManager, with ic_no_image as the fallback, or sets that placeholder directly. getItem
 * returns the raw url string and getItemId the position.
 */
package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bradatra.secondscreen.mnctv.R;
import com.utils.ImageManager;

/**
 * Cover flow adapter: one cover per url, each width x height pixels. An empty url (an empty
 * saved cover list splits into one) shows the placeholder. The row layout must hold imgProgram.
 */
public class FlowImageAdapter extends BaseAdapter {
	private Activity activity;
	private int layoutResource;
	private String[] urls;
	private int width;
	private int height;
	private LayoutInflater mInflater;
	private ImageManager imageManager;

	public FlowImageAdapter(Activity activity, Context context, int layoutResource, String[] urls, int width, int height) {
		this.activity = activity;
		this.layoutResource = layoutResource;
		this.urls = urls;
		this.width = width;
		this.height = height;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageManager = new ImageManager(context);
	}

	public int getCount() {
		return urls.length;
	}

	public Object getItem(int position) {
		return urls[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(layoutResource, null);
			// The size is set only on a fresh inflate, because a recycled view keeps the layout
			// params it got here.
			convertView.setLayoutParams(new Gallery.LayoutParams(width, height));
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.imgProgram);
		// Every entry must be non-null, since trim is called on it. A blank entry such as " "
		// trims to "" and gets the placeholder.
		String url = urls[position].trim();
		if (url.length() > 0) {
			cover.setTag(url);
			imageManager.displayImage(url, activity, cover, R.drawable.ic_no_image);
		} else {
			// The tag is cleared so that a recycled view no longer carries the url of the cover it
			// showed before.
			cover.setTag(null);
			cover.setImageResource(R.drawable.ic_no_image);
		}
		return convertView;
	}
}
