/*
 * Binds Content items to rows showing a title and the item's second thumbnail, with a progress bar
 * kept in the row holder. Rows are inflated once and reused through the view tag. When round is
 * above zero the image goes through ImageLoader.DisplayImageShadow with that progress bar;
 * otherwise ImageManager loads it with the launcher icon as placeholder. Items without a second
 * thumbnail get their image cleared.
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

public class FlowChildAdapter extends ArrayAdapter<Content> {
	private ArrayList<Content> items;
	private int layoutResource;
	private Activity activity;
	private int round = 0;
	private int display = 1;
	/**
	 * Used only when round is above zero.
	 */
	public ImageLoader imageLoader; 
	private ImageManager imageManager;
	private LayoutInflater mInflater;

	public FlowChildAdapter(Activity context, Context context2, int layoutResource, ArrayList<Content> items) {
		super(context2, layoutResource, items);
		this.items = items;
		this.activity = context;
		this.layoutResource = layoutResource;
		mInflater 		= LayoutInflater.from(context2);
		imageManager 	= new ImageManager(context2);
		// Replaces the inflater from context2 with the activity's, so rows inflate against the
		// activity context.
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public FlowChildAdapter(Activity context, Context context2, int layoutResource, ArrayList<Content> items, int round) {
		super(context2, layoutResource, items);
		this.items = items;
		this.activity = context;
		this.layoutResource = layoutResource;
		mInflater 		= LayoutInflater.from(context2);
		imageManager 	= new ImageManager(context2);
		this.round 		= round;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	public FlowChildAdapter(Activity context, Context context2, int layoutResource, ArrayList<Content> items, int round, int displaysize) {
		super(context2, layoutResource, items);
		this.items = items;
		this.activity = context;
		this.layoutResource = layoutResource;
		mInflater 		= LayoutInflater.from(context2);
		imageManager 	= new ImageManager(context2);
		this.round 		= round;
		this.display	= displaysize;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Replaced by the tagged holder when the view is recycled; a new holder is kept only for
		// freshly inflated rows.
		Holder holder = new Holder();

		if (convertView == null) {
			convertView = (View) mInflater.inflate(layoutResource, null);
			holder.view_1 	= ((TextView) convertView.findViewById(R.id.titleProgram));
			holder.img_view = ((ImageView)convertView.findViewById(R.id.imgProgram));
			// Handed to the shadow loader together with the image view.
			holder.probar   = ((ProgressBar)convertView.findViewById(R.id.pbProgram));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.view_1.setText(items.get(position).getTitle());
		
		if(items.get(position).getThumbnail2()!=null){
			 // The tag records which URL this image view was bound to.
			 holder.img_view.setTag(items.get(position).getThumbnail2());
			 String imageBuff=items.get(position).getThumbnail2().toString();
			 
			 if(round > 0){
				 try{
					 // Exceptions from shadow loading are swallowed, leaving the view's current
					 // image.
					 imageLoader.DisplayImageShadow(imageBuff, holder.img_view, holder.probar);
				 }catch(Exception e){
					 
				 }
				
			 }else{
				imageManager.displayImage(items.get(position).getThumbnail2(), activity, holder.img_view, com.library.R.drawable.ic_launcher);
			 }
		}else{
			// Clearing tag and drawable stops a recycled row from showing the previous item's
			// image.
			holder.img_view.setTag(null);
			holder.img_view.setImageDrawable(null);
		}

		return convertView;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the given view from the container; the object is expected to be a View.
		View view = (View) object;
		container.removeView(view);
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
