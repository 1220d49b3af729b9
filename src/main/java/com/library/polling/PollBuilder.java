/*
 * Builds a fragment view for one poll: a header showing poll.desc, then one row per option. Each
 * row is either a vote row with a button or a result row with the vote total.
 * PollManager.createFragment sets poll, listener, activity and isresult before the fragment is
 * shown. A vote tap disables every button and reports to the listener, which can enable them
 * again. Thumbnails load on background tasks and are set into their ImageView when each finishes.
 */
package com.library.polling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

public class PollBuilder extends Fragment{
	/**
	 * Reassigned by PollManager.createFragment; generateLayout uses it to create the root layout.
	 */
	public Activity activity = getActivity();
	ViewGroup container;
	boolean isresult=false;
	
	LayoutInflater inflater;
	
	
	LinearLayout layout;
	public Poll poll;
	public VoteListener listener;
	public PollBuilder() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater =  inflater;
		this.container = container;
		return generateLayout();
	}
	
	@SuppressLint("NewApi")
	public View generateLayout(){
		// If building the layout from activity throws, the root comes from the layout_builder
		// resource instead.
		try {
			layout = new LinearLayout(activity);
		} catch (Exception e) {
			e.printStackTrace();
			layout = (LinearLayout) inflater.inflate(R.layout.layout_builder, container, false);
		}
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		layout.setLayoutParams(params);
		
		// Child 0 of the root is always this header, so disableAllButton and enableAllButton skip
		// it by starting at index 1.
		LinearLayout linLayout = (LinearLayout) inflater.inflate(R.layout.question, container, false);
		TextView textQuiz = (TextView) linLayout.findViewById(R.id.question);
		textQuiz.setText(poll.desc);
		layout.addView(linLayout);
		Iterator<Option> iterate = poll.options.iterator();
		while(iterate.hasNext()){
			Option opt = iterate.next();
			if(isresult){
				layout.addView(generateResult(opt));
			} else {
				layout.addView(generateOption(opt));
			}
			
		}
		return layout;
	}

	/**
	 * Expects the result layout's children in this order: thumbnail at 0, option text at 1, vote
	 * total at 2.
	 */
	public LinearLayout generateResult(Option option) {
		LinearLayout linLayout = (LinearLayout) inflater.inflate(R.layout.result, container, false);
		ImageView thumb = (ImageView) linLayout.getChildAt(0);
		DownloadImageTask downloader = new DownloadImageTask(thumb);
		downloader.execute(option.thumb);
		TextView text = (TextView) linLayout.getChildAt(1);
		text.setText(option.text);
		TextView totalvote = (TextView) linLayout.getChildAt(2);
		totalvote.setText(String.valueOf(option.total));
		return linLayout;
	}

	@SuppressLint("Override")
	public LinearLayout generateOption(Option option) {
		// Uses the same order as the result row, but child 2 is the vote Button, labeled with the
		// poll's button_label.
		LinearLayout linLayout = (LinearLayout) inflater.inflate(R.layout.option, container, false);
		ImageView thumb = (ImageView) linLayout.getChildAt(0);
		DownloadImageTask downloader = new DownloadImageTask(thumb);
		downloader.execute(option.thumb);
		TextView text = (TextView) linLayout.getChildAt(1);
		text.setText(option.text);
		Button button = (Button) linLayout.getChildAt(2);
		button.setText(option.buttonlabel);
		final int optionId = option.id;
		final int pollId = poll.id;
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Buttons are disabled before the vote is sent, so a second tap cannot report
				// another vote; PollManager enables them again if the post fails.
				disableAllButton();
				listener.onVote(optionId,pollId);
			}
		});
		return linLayout;
	}
	public void disableAllButton(){
		int len = layout.getChildCount();
		// Casts child 2 of each row to Button, which holds only for option rows built with
		// isresult false.
		for(int i=1;i<len;i++){
			LinearLayout tempLayout = (LinearLayout) layout.getChildAt(i);
			if(tempLayout.getChildCount()>0){
				Button temp = (Button) tempLayout.getChildAt(2);
				temp.setEnabled(false);
			}
		}
	}
	
	public void enableAllButton(){
		int len = layout.getChildCount();
		for(int i=1;i<len;i++){
			LinearLayout tempLayout = (LinearLayout) layout.getChildAt(i);
			if(tempLayout.getChildCount()>0){
				Button temp = (Button) tempLayout.getChildAt(2);
				temp.setEnabled(true);
			}
		}
	}
	/**
	 * Loads one thumbnail: doInBackground runs off the UI thread, and onPostExecute sets the
	 * bitmap on the UI thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			System.out.println(urldisplay);
			Bitmap mIcon11 = null;
			InputStream in=null;
			try {
				in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					// the stream is null when opening the URL failed
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Null when opening or decoding fails, so onPostExecute then clears the image.
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
