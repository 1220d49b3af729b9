/*
 * Shows one quiz question's options as lettered buttons in a vertical list.
 * QuizManager.createFragment supplies the question and the answer listener before display. Only
 * the first tap in a fragment counts: it disables every button and reports the option id and
 * whether that option is the answer.
 */
package com.library.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class QuizBuilder extends Fragment{
	public Activity activity = getActivity();
	ViewGroup container;
	LayoutInflater inflater;
	LinearLayout layout;
	public QuizBuilder() {
		super();
	}
	@Override
	public void onResume() {
		// Refreshes activity from the attached fragment on each resume.
		activity = getActivity();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater =  inflater;
		this.container = container;
		// A fragment that the system restores has no question. QuizActivity loads the quiz again
		// and replaces it.
		if (question == null)
			return null;
		return generateLayout();
	}
	public Question question;
	public AnswerListener listener;
	/**
	 * Letters are assigned by position, so generateLayout handles at most eight options before it
	 * indexes past this array.
	 */
	String [] optAlias = {"A. ","B. ","C. ","D. ","E. ","F. ","G. ","H."};
	/**
	 * Counts taps on any button of this fragment; only the tap that makes it 1 is reported.
	 */
	int attmp = 0;
	@SuppressLint("NewApi")
	public LinearLayout generateLayout(){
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
		// Unlike the poll layout there is no header row, so every child of layout is an option
		// row.
		int optionIndex = 0;
		Iterator<Option> iterate = question.options.iterator();
		while(iterate.hasNext()){
			Option opt = iterate.next();
			layout.addView(generateButton(opt.id,opt.text,opt.isAnswer,optAlias[optionIndex]));
			optionIndex++;
		}
		return layout;
	}

	@SuppressLint("Override")
	public LinearLayout generateButton(final int id,String buttonName,final  boolean isAnswer,final  String optAlias) {
		LinearLayout linLayout = (LinearLayout) inflater.inflate(R.layout.button, container, false);
		// The button layout wraps an inner row: child 0 of that row is the letter and child 1 is
		// the Button. disableAllButton relies on this nesting.
		LinearLayout linRoot = (LinearLayout) linLayout.getChildAt(0);
		TextView alias = (TextView) linRoot.getChildAt(0);
		Button button = (Button) linRoot.getChildAt(1);		
		button.setId(id);
		button.setText(buttonName);
		alias.setText(optAlias);
		alias.setTextColor(getResources().getColor(R.color.button_text));
		alias.setTypeface(null, Typeface.BOLD);
		button.setTextColor(getResources().getColor(R.color.button_text));
		button.setTypeface(null, Typeface.BOLD);
		// The listener is captured now, so setting listener after this row is built does not reach
		// its click handler.
		final  AnswerListener listen = listener;
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				attmp++;
				if(attmp<2){
					disableAllButton();
					listen.onAnswer(id, isAnswer);
				}
			}
		});
		return linLayout;
	}
	
	public void disableAllButton(){
		final int len = layout.getChildCount();
		for(int i=0;i<len;i++){
			LinearLayout tempLayout = (LinearLayout) layout.getChildAt(i);
			if(tempLayout.getChildCount()>0){
				LinearLayout linRoot = (LinearLayout) tempLayout.getChildAt(0);
				Button temp = (Button) linRoot.getChildAt(1);
				temp.setEnabled(false);
			}
		}
	}
	
	/**
	 * Builds a new list by taking random elements out of a one at a time, so a is empty
	 * afterwards. Example with three options: nextInt(3) picks from three, nextInt(2) from the two
	 * left, then the last one is taken.
	 */
	public static List<Option> shuffleArray(List<Option> a)
	{
	    List<Option> temp = new ArrayList<Option>();
	    final int n = a.size();
	    Random random = new Random();
	    for (int i = 0; i < n; i++)
	    {
	        int change = random.nextInt(n - i);
	        Option helper = a.get(change);
	        temp.add(helper);
	        a.remove(change);
	    }
	    return temp;
	}
}
