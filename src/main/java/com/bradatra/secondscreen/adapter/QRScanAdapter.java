/*
 * Binds Content items to rows with a title, an ImageView filled from getThumbnail2 and a progress
 * bar. getView looks up each row's views once, at inflation, keeps them in a Holder stored as the
 * row's tag, and reads them back when the list recycles the row. When round is above zero, the
 * image view and progress bar go to ImageLoader.DisplayImageShadow. Otherwise ImageManager loads
 * the thumbnail with the launcher icon as placeholder. Items without a thumbnail get their image
 * view's tag and drawable cleared. The constructors differ only in whether round and display are
 * supplied; unsupplied, they stay at 0 and 1.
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

import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.utils.ImageLoader;
import com.utils.ImageManager;

import java.util.ArrayList;

public class QRScanAdapter extends ArrayAdapter<Content> {
	private ArrayList<Content> items;
	private Activity activity;
	private int layoutResource;
	private LayoutInflater mInflater;
	private ImageManager imageManager;
	/**
	 * Any value above zero selects DisplayImageShadow; the default 0 selects ImageManager.
	 */
	private int round = 0;
	/**
	 * Stored by the six-argument constructor but not read in getView.
	 */
	private int display = 1;
	public ImageLoader imageLoader;
	
	public QRScanAdapter(Activity activity,Context context, int layoutResource, ArrayList<Content> items) {
		super(context, layoutResource, items);
		this.items = items;
		this.activity = activity;
		this.layoutResource = layoutResource;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	public QRScanAdapter(Activity activity,Context context, int layoutResource, ArrayList<Content> items,int round) {
		super(context, layoutResource, items);
		this.items = items;
		this.activity = activity;
		this.layoutResource = layoutResource;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
        this.round = round;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	public QRScanAdapter(Activity activity,Context context, int layoutResource, ArrayList<Content> items,int round, int display) {
		super(context, layoutResource, items);
		this.items = items;
		this.activity = activity;
		this.layoutResource = layoutResource;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
        this.round = round;
        this.display = display;
		// This inflater from the activity's system service replaces the one from
		// LayoutInflater.from and is the one getView uses.
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it shifts when earlier items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row replaces this new Holder with the one stored in its tag.
		Holder holder = new Holder();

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
		
		// Unlike the shadow-loading program list, the title is shown as stored, without
		// upper-casing.
		holder.view_1.setText(items.get(position).getTitle());
		// cek thumbnail nya ada atau tidak
		if (items.get(position).getThumbnail2() != null) {
			// The tag follows the current thumbnail and is cleared in the else branch, so a
			// recycled row never keeps the previous item's tag.
			holder.img_view.setTag(items.get(position).getThumbnail2());
			
			String imageBuff = items.get(position).getThumbnail2().toString();
        	 if(round > 0){
        	    	try{
						// The progress bar goes to the loader with the image view; getView does
						// not change the bar's visibility itself, nor set a placeholder before
						// loading.
						imageLoader.DisplayImageShadow(imageBuff, holder.img_view, holder.probar);
    	    	}catch(Exception ex){
    	    		
    	    	}
        	 }
        	 else{
     			// This path leaves the progress bar as it was and passes the thumbnail object
     			// rather than its string form.
     			imageManager.displayImage(items.get(position).getThumbnail2(), activity, holder.img_view, com.library.R.drawable.ic_launcher);
        	 }
			  
		} else {
			holder.img_view.setTag(null);
			// Clearing the drawable keeps a recycled row from showing the previous item's image.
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
	        // True only when both refer to the same instance.
	        return view == object;
	    }
}
