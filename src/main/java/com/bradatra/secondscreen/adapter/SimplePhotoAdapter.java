/*
 * Adapter that fills list rows from Content items, showing each title cut to at most 30 characters
 * and its second thumbnail loaded through ImageManager. Row views are recycled: the text and image
 * views are found once, kept in a Holder stored as the row's tag, and read back when Android
 * passes a previously used row.
 */
package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.bradatra.secondscreen.view.ImageWebView;
import com.utils.ImageManager;

import java.util.ArrayList;

public class SimplePhotoAdapter extends ArrayAdapter<Content> {

	private ArrayList<Content> items;
	private Activity activity;
	private LayoutInflater mInflater;
	private int layoutResource;
	private ImageManager imageManager;
	/**
	 * Stays 0 with the first constructor; a positive value selects the displayImage overload that
	 * also receives it.
	 */
	private int round = 0;

	public SimplePhotoAdapter(Activity activity, Context context, int textViewResourceId, ArrayList<Content> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.activity = activity;
        layoutResource = textViewResourceId;
        mInflater = LayoutInflater.from(context);
        imageManager = new ImageManager(context);
    }

    public SimplePhotoAdapter(Activity activity, Context context, int textViewResourceId, ArrayList<Content> objects,int round) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.activity = activity;
        layoutResource = textViewResourceId;
        mInflater = LayoutInflater.from(context);
        imageManager = new ImageManager(context);
        this.round = round;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh Holder is only used for newly inflated rows; a recycled row replaces it with the
		// one stored in its tag.
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = mInflater.inflate(layoutResource, null);
			holder.view_1 = (TextView) convertView.findViewById(R.id.titleProgram);
			holder.img = (ImageWebView) convertView.findViewById(R.id.imgProgram);
			convertView.setTag(holder);

		} else // reuse existing view
		{
			holder = (Holder) convertView.getTag();
		}

		String shortTitle = items.get(position).getTitle();
		// For example, a 45-character title is shown as its first 30 characters; titles of 30 or
		// fewer stay unchanged.
		if (shortTitle.length() > 30)
			shortTitle = shortTitle.substring(0, 30);

		holder.view_1.setText(shortTitle);

		if (items.get(position).getThumbnail2() != null) {
			// The image view is tagged with the thumbnail it is meant to show before loading
			// starts.
			holder.img.setTag(items.get(position).getThumbnail2());
            if(round>0)
                imageManager.displayImage(items.get(position).getThumbnail2(), activity, holder.img,com.library.R.drawable.ic_launcher,round);
            else
                imageManager.displayImage(items.get(position).getThumbnail2(), activity, holder.img,com.library.R.drawable.ic_launcher);
		} else {
			// Clearing both tag and drawable keeps a recycled row from still showing the previous
			// item's picture.
			holder.img.setTag(null);
			holder.img.setImageDrawable(null);
		}
		return convertView;
	}
}
