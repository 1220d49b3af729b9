/*
 * A fragment that draws one poll as a vertical stack of rows. Each row is either a result, showing
 * an answer's share of all votes, or an option with a numbered vote area whose clicks go to
 * VoteListener. PollManager sets poll, listener, activity and isresult directly on the fields
 * after construction. onCreateView saves the inflater and container that every row builder
 * inflates with, so the generate methods need it to have run first. disableAllButton and
 * enableAllButton work on the rows that generateLayout put into layout.
 */
package com.bradatra.secondscreen.activities.polling;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatra.secondscreen.mnctv.R;
import com.utils.ImageLoader;

public class PollBuilder extends Fragment{
	/**
	 * Read from getActivity() while the object is being built; PollManager assigns its own
	 * activity here right afterwards.
	 */
	public Activity activity=getActivity();
	public Poll poll;
	LayoutInflater inflater;
	/**
	 * isresult draws result rows and takes precedence over isDisable, which hides the vote areas.
	 */
	boolean isresult=false;
	boolean isDisable=false;
	LinearLayout layout;
	public VoteListener listener;
	ViewGroup container;
	public ImageLoader imageLoader;
	public PollBuilder()
	{
		imageLoader = new ImageLoader(activity);
	}
	public PollBuilder(Boolean disable)
	{
		isDisable=disable;
		imageLoader = new ImageLoader(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// Kept for generateResult and generateOption, which inflate their rows with these.
		this.inflater=inflater;
		this.container=container;
		// A fragment that the system restores has no poll. PollingActivity loads the poll again
		// and replaces it.
		if(poll==null)
			return null;
	    return generateLayout();
	  }
	
	public View generateLayout()
	{	
		
		try {
			layout = new LinearLayout(activity);
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback used if building the LinearLayout in code throws.
			layout = (LinearLayout) inflater.inflate(R.layout.layout_builder,
					container, false);
		}
		// The rows stack top to bottom.
		layout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		layout.setLayoutParams(params);
		// Row numbers start at 1 and are shown in each option row.
		int i=1;
		for(Option opt : poll.options)
		{
			if(isresult)
				layout.addView(generateResult(opt));
			else if(isDisable)
				layout.addView(generateOption(opt, isDisable,String.valueOf(i)));
			else
				layout.addView(generateOption(opt,String.valueOf(i)));
			i++;
		}
		
		return layout;
	}
	public RelativeLayout generateResult(Option option)
	{
		// Relies on the child order of polling_result: 0 is the thumbnail, 1 is the answer text,
		// and 2 is a container whose child 1 holds the vote text at position 0.
		RelativeLayout linLayout = (RelativeLayout) inflater.inflate(
				R.layout.polling_result, container, false);
		
		ImageView thumb = (ImageView) linLayout.getChildAt(0);
		imageLoader.DisplayImage(option.thumb, thumb);
		
		TextView text = (TextView) linLayout.getChildAt(1);
		text.setText(option.text);
		
		LinearLayout contentLayout = (LinearLayout) linLayout.getChildAt(2);
		LinearLayout voteLayout = (LinearLayout) contentLayout.getChildAt(1);
		TextView totalvote= (TextView) voteLayout.getChildAt(0);
		// Stays 0 when nobody has voted, which avoids dividing by zero.
		float percent=0;
		if(poll.accumulateVote>0)
		 percent = ((float)option.total/poll.accumulateVote)*100;
		try {
			// Keeps the first four characters and drops a trailing dot. Examples: 2 of 3 votes
			// gives 66.666664, shown as "66.6%", and 100.0 gives "100.", shown as "100%". A short
			// value such as 5.0 or 0.0 makes substring throw, so the catch shows " 5.0% ".
			totalvote.setText(String.valueOf(percent).substring(0, 4).replaceAll("\\.$", "")+"%");
		} catch (Exception e) {
			totalvote.setText(" "+String.valueOf(percent)+"% ");
		}
		
		return linLayout;
	}

	@SuppressWarnings("deprecation")
	public LinearLayout generateOption(final Option option, String row)
	{
		
		LinearLayout linLayoutMaster = (LinearLayout) inflater.inflate(
				R.layout.polling_option, container, false);
		
		ImageView thumb=(ImageView) linLayoutMaster.findViewById(com.library.R.id.thumb);
		ProgressBar pb = (ProgressBar) linLayoutMaster.findViewById(R.id.progressBar1);
		imageLoader.DisplayImage(option.thumb, thumb, pb);
		TextView text=(TextView) linLayoutMaster.findViewById(com.library.R.id.text);
		TextView number=(TextView) linLayoutMaster.findViewById(R.id.number);
		
		
		
		
		text.setText(option.text);
		number.setText(row);
		
		
		LinearLayout buttonVote=(LinearLayout) linLayoutMaster.findViewById(R.id.btnVote);
		TextView button = (TextView) linLayoutMaster.findViewById(com.library.R.id.label);
		button.setText(option.buttonlabel);
		
		// Copied into finals so the click listener can capture them.
		final int optionId=option.id;
		final int pollId =poll.id;
		final String pollKeyword =option.subkeyword;
		buttonVote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs listener to be set before a click.
				listener.onVote(optionId, pollId,pollKeyword);
			}
		});
		return linLayoutMaster;
	}
	
	public LinearLayout generateOption(Option option,Boolean disable, String row)
	{
		LinearLayout linLayoutMaster = (LinearLayout) inflater.inflate(
				R.layout.polling_option, container, false);
		
		ImageView thumb=(ImageView) linLayoutMaster.findViewById(com.library.R.id.thumb);
		ProgressBar pb = (ProgressBar) linLayoutMaster.findViewById(R.id.progressBar1);
		imageLoader.DisplayImage(option.thumb, thumb, pb);
		TextView text=(TextView) linLayoutMaster.findViewById(com.library.R.id.text);
		TextView number=(TextView) linLayoutMaster.findViewById(R.id.number);
		
		
		
		
		text.setText(option.text);
		number.setText(row);
		
		
		LinearLayout buttonVote=(LinearLayout) linLayoutMaster.findViewById(R.id.btnVote);
		TextView button = (TextView) linLayoutMaster.findViewById(com.library.R.id.label);
		button.setText(option.buttonlabel);
		
		final int optionId=option.id;
		final int pollId =poll.id;
		final String pollKeyword =option.subkeyword;
		// INVISIBLE keeps the vote area's space, so disabled rows line up with normal rows.
		buttonVote.setVisibility(View.INVISIBLE);
		buttonVote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onVote(optionId, pollId,pollKeyword);
			}
		});
		return linLayoutMaster;
	}
	
	/**
	 * Expects each row to hold its vote area with id btnVote.
	 */
	public void disableAllButton()
	{
		// Needs generateLayout to have run, so that layout exists.
		int len=layout.getChildCount();
		for(int i=0;i<len;i++)
		{	
			ViewGroup tempLayout = (ViewGroup) layout.getChildAt(i);
			// Rows with no children are skipped.
			if(tempLayout.getChildCount()>0)
			{
				View voteButton = tempLayout.findViewById(R.id.btnVote);
				voteButton.setEnabled(false);
			}
		}
	}
	public void enableAllButton()
	{	
		int len=layout.getChildCount();
		for(int i=0;i<len;i++)
		{
			ViewGroup tempLayout = (ViewGroup) layout.getChildAt(i);
			if(tempLayout.getChildCount()>0)
			{
				// Undoes disableAllButton on the same rows.
				View voteButton = tempLayout.findViewById(R.id.btnVote);
				voteButton.setEnabled(true);
			}
		}
	}

}
