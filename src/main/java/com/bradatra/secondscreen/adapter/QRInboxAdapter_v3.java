/*
 * Binds stored QR-code records (DBqrcode) to rows with an ImageView thumbnail, a title, a
 * shortened description and a progress bar. getView looks up the views once, at inflation, keeps
 * them in the nested Holder stored as the row's tag, and reads them back when the list recycles
 * the row. Descriptions over 150 characters are cut to 140 and then back to the last space, and "
 * [...]" is always appended. A thumbnail string longer than one character is stored on the image
 * view's tag and loaded by ImageManager with a transparent placeholder. Otherwise the tag and
 * image are cleared.
 */
package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.mnctv.R;
import com.utils.ImageManager;

import java.util.ArrayList;

import lib.services.model.DBqrcode;

public class QRInboxAdapter_v3 extends ArrayAdapter<DBqrcode> {
	private Activity activity;
	private ArrayList<DBqrcode> items;
	private int layoutResource;
	/**
	 * A single field overwritten on each getView call with the current row's holder.
	 */
	private Holder holder;
	private LayoutInflater mInflater;
	private ImageManager imageManager;

	public QRInboxAdapter_v3(Activity act, Context context, int layoutResource,
			ArrayList<DBqrcode> objects) {
		super(context, layoutResource, objects);
		activity = act;
		items = objects;
		this.layoutResource = layoutResource;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it shifts when earlier records are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new Holder();
		if (convertView == null) {
			// With a null parent, the root layout parameters are not resolved against the list.
			convertView = mInflater.inflate(layoutResource, null);
			holder.thumb = (ImageView) convertView
					.findViewById(R.id.qrThumb);
			holder.title = (TextView) convertView.findViewById(R.id.titleQR);
			holder.summary = (TextView) convertView.findViewById(R.id.descQR);
			holder.pBar = (ProgressBar) convertView.findViewById(R.id.pbProgram);   
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A null description throws on the length check below.
		String notificationDec = items.get(position).description;
		// Example: a 160-character description keeps its first 140 characters, then is cut before
		// the last space among them; one with no space keeps all 140.
		if(notificationDec.length() > 150){			
			notificationDec = notificationDec.substring(0, 140);
			int r= notificationDec.lastIndexOf(" ");
			// cut at the last word boundary, if there is one
			if (r >= 0) {
				notificationDec = notificationDec.substring(0, r);
			}
		}
			String qrThumb = items.get(position).thumbnail_1;
	    	Customlog.d("qrThumb", qrThumb);

		 	try{	    
		 		// A length above 1 rejects null, empty and one-character strings.
		 		if(qrThumb != null && qrThumb.length() > 1){
		 		// The tag follows the current URL and is cleared in the else branch, so a recycled
		 		// row never keeps another record's tag.
		 		holder.thumb.setTag(qrThumb);
		 		imageManager.displayImage(qrThumb, activity, holder.thumb, R.drawable.ic_transparent);
		 		} else {
		 		holder.thumb.setTag(null);
		 		// A record without a usable thumbnail shows no image at all, not a placeholder.
		 		holder.thumb.setImageDrawable(null);
		 		}
		 	} catch (Exception e) {
		 		// Any exception from the load leaves the transparent drawable in place of the
		 		// image.
		 		holder.thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_transparent));
		    }
			holder.title.setText(items.get(position).title);
			// The ellipsis is added even when no shortening happened.
			holder.summary.setText(notificationDec+" [...]");
		
		return convertView;
	}

	 public void destroyItem(ViewGroup container, int position, Object object) {
	        // Casts object to View, so any other type throws ClassCastException.
	        View view = (View) object;
	        container.removeView(view);
	    }

	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    } 
	    
	/**
	 * Row views for this adapter, separate from the model Holder used by the Content adapters.
	 */
	static class Holder {
		ImageView thumb;
		ProgressBar pBar;
		TextView title;
		TextView flag;
		TextView summary;
	}
}
