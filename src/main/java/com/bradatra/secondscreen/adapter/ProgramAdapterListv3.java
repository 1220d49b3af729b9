/*
 * Binds Content items to rows showing an upper-cased title, an image from getThumbnail2 and a
 * progress bar. getView looks up the row's views once and keeps them in a Holder stored as the
 * row's tag, which it reads back when the list recycles the row. When round is above zero, getView
 * shows the progress bar, sets a transparent placeholder and passes both the image view and the
 * bar to ImageLoader.DisplayImageShadow. Otherwise ImageManager loads the image with a launcher
 * placeholder. The nested DownloadAsyncTask takes a Holder, decodes a bitmap from the URL in its
 * stringHolder on a background thread, and then on the UI thread hides the bar and shows either
 * the bitmap or the transparent drawable.
 */
package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.library.utils.Constant;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.utils.ImageLoader;
import com.utils.ImageManager;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class ProgramAdapterListv3 extends ArrayAdapter<Content> {
	private ArrayList<Content> items;
	private Activity activity;
	private int layoutResource;
	private LayoutInflater mInflater;
	private ImageManager imageManager;
	/**
	 * Any value above zero selects the DisplayImageShadow path; 0 selects ImageManager.
	 */
	private int round = 0;
	/**
	 * Stored only by the six-argument constructor; getView does not read it.
	 */
	private int display = 1;
	/**
	 * A single field that each getView call overwrites, so between calls it refers to the row
	 * bound most recently.
	 */
	private Holder holder;
	public ImageLoader imageLoader;
	private String uid = "0";
	String hash = "#";
	/**
	 * A message and status string pair; the OK, NOK and OTHER strings and the fallback message
	 * from Constant.UNKNOWN_MESSAGE below are per-instance fields.
	 */
	private class Pair {
	    public String message;
	    public String status;
	}
	String OK = "ok", NOK = "nok",OTHER = "unk",UNK_MSG = Constant.UNKNOWN_MESSAGE;
	
	public ProgramAdapterListv3(Activity activity,Context context, int layoutResource, ArrayList<Content> items) {
		super(context, layoutResource, items);
		this.items = items;
		this.activity = activity;
		this.layoutResource = layoutResource;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	public ProgramAdapterListv3(Activity activity,Context context, int layoutResource, ArrayList<Content> items,int round) {
		super(context, layoutResource, items);
		this.items = items;
		this.activity = activity;
		this.layoutResource = layoutResource;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
        this.round = round;
        this.uid = uid;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	public ProgramAdapterListv3(Activity activity,Context context, int layoutResource, ArrayList<Content> items,int round, int display) {
		super(context, layoutResource, items);
		this.items = items;
		this.activity = activity;
		this.layoutResource = layoutResource;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
        this.round = round;
        this.display = display;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it changes when earlier items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new Holder();

		if (convertView == null) {
			// With a null parent, the root layout parameters are not resolved against the list.
			convertView = mInflater.inflate(layoutResource, null);
	        holder.view_1 = (TextView) convertView.findViewById(R.id.titleProgram);
			holder.img_view = (ImageView) convertView.findViewById(R.id.imgProgram);
			holder.probar = (ProgressBar) convertView.findViewById(R.id.pbProgram);     
			convertView.setTag(holder); // menyimpan objek holder
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// toUpperCase without a locale uses the device's default locale, and a null title throws
		// here.
		holder.view_1.setText(items.get(position).getTitle().toUpperCase());
		// cek thumbnail nya ada atau tidak
		if (items.get(position).getThumbnail2() != null) {
			holder.img_view.setTag(items.get(position).getThumbnail2());
			String imageBuff = items.get(position).getThumbnail2().toString();
            // Keeps the URL text on the holder; DownloadAsyncTask reads the URL to fetch from this
            // field.
            holder.stringHolder = items.get(position).getThumbnail2().toString(); 
        	 if(round > 0){
        	    	try{
						// The bar is shown and a transparent drawable set before loading, so a
						// recycled row does not display the previous item's image while the new
						// one loads.
						holder.probar.setVisibility(View.VISIBLE);
						holder.img_view.setImageResource(com.bradatra.secondscreen.mnctv.R.drawable.ic_transparent);
						// The progress bar goes to DisplayImageShadow with the image view; getView
						// itself does not hide it again.
						imageLoader.DisplayImageShadow(imageBuff, holder.img_view, holder.probar);
    	    	}catch(Exception ex){
    	    		
    	    	}
        	 }
        	 else{
     			// This path leaves the progress bar's visibility as it was.
     			imageManager.displayImage(items.get(position).getThumbnail2(), activity, holder.img_view, com.library.R.drawable.ic_launcher);
        	 }
			  
		} else {
			// Without a thumbnail the bar is shown and the image cleared, but the image view's tag
			// keeps whatever it held before.
			holder.probar.setVisibility(View.VISIBLE);
			holder.img_view.setImageDrawable(null);
		}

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

	    private class DownloadAsyncTask extends AsyncTask<Holder, Void, Holder> {
			@Override
			protected Holder doInBackground(Holder... params) {
				// The same Holder comes back to onPostExecute, so the bitmap written here is
				// applied to that holder's own views.
				Holder holder = params[0];
	            String imageURL = params[0].stringHolder;
				// extract Bitmap from imageURL
				try {
					// MalformedURLException is an IOException, so an unparsable URL also lands in
					// the catch and yields a null bitmap.
					URL url = new URL(imageURL);
					// decodeStream returns null when the bytes are not a decodable image, which
					// onPostExecute handles like a failed download.
					holder.bitmap = BitmapFactory.decodeStream(url.openStream());
				} catch (IOException e) {
					Log.e("error", "Downloading Image Failed");
					holder.bitmap = null;
				}

				// return Holder object containing ImageView & Bitmap
				return holder;
			}

			@Override
			protected void onPostExecute(Holder holder) {
				// Runs on the UI thread, so views can be touched here; the bar is hidden whether
				// or not a bitmap arrived.
				holder.probar.setVisibility(View.GONE);
				// set imageView's bitmap
				if (holder.bitmap == null) {
					// A null bitmap, from a failed download or undecodable data, falls back to the
					// transparent drawable instead of leaving the old image.
					holder.img_view.setImageResource(com.bradatra.secondscreen.mnctv.R.drawable.ic_transparent);
				}else{ 
					holder.img_view.setImageBitmap(holder.bitmap);
				}
			}
			
		}

}
