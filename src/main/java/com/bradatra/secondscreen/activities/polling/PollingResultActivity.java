/*
 * Shows the outcome of one poll. onCreate sets the header and analytics screen name, then starts a
 * PrepareNewGame task. That task shows a fullscreen progress dialog, calls PollManager.getPolling
 * for the poll and user off the UI thread, and afterwards posts loadQuestion to the handler.
 * loadQuestion places the fragment that the same PollManager creates into content_frame, so
 * getPolling runs before it. onDestroy cancels the task, closes its dialog and removes pending
 * handler posts, so none of them touches the activity after it is gone.
 */
package com.bradatra.secondscreen.activities.polling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;

import de.quist.app.errorreporter.ExceptionReporter;

public class PollingResultActivity extends FragmentActivity {
	String layoutTitle;
	/**
	 * The same instance serves the background fetch in PrepareNewGame and loadQuestion afterwards.
	 */
	PollManager manager;
	int score;
	String pollingId;
	/**
	 * uid is read from preferences in onCreate and sent with the poll request; it is empty if no
	 * user is stored.
	 */
	String uid, answer="", choice = "";
	String GA_DATA = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.polling_result_layout);
		
		pollingId = getIntent().getStringExtra("pollingId");
		layoutTitle = getIntent().getStringExtra("title");
		try {
			// getStringExtra returns null when ga_data is absent, which is why the check below
			// tests for null.
			GA_DATA = this.getIntent().getStringExtra("ga_data");
		} catch (Exception e) {}
		// header title
		TextView title_view = (TextView) findViewById(R.id.quizHeadTitle);
		String headerTitle = "RESULT - " + layoutTitle;
		title_view.setText(headerTitle.toUpperCase());
		
		ExceptionReporter.register(this);
		
		Tracker easyTracker = EasyTracker.getInstance(this);
		// A null or one-character GA_DATA falls back to POLLING | RESULT | title.
		if (GA_DATA != null && GA_DATA.length() > 1) {
			easyTracker.set("&cd", GA_DATA + " | " + "Result");
        } else {
        	easyTracker.set("&cd", "POLLING | RESULT | " + layoutTitle);	
        }
		easyTracker.send(MapBuilder.createAppView().build());
		
		uid = loadPreferences(Cons.PREF_USR_ID);
		
		manager = new PollManager(this);
		// Created on the main thread before the task starts, so onPostExecute has a handler to
		// post to.
		mHandler = new Handler();
		
		prepareTask = new PrepareNewGame();
		prepareTask.execute();
	}
	
	private PrepareNewGame prepareTask;
	
	@Override
	protected void onDestroy() {
		// The task is cancelled and its dialog closed, so a fetch that finishes after the user
		// leaves does not load into a destroyed activity.
		if (prepareTask != null) {
			prepareTask.cancel(true);
			if (prepareTask.prodialog != null && prepareTask.prodialog.isShowing()) prepareTask.prodialog.dismiss();
		}
		// Removing all callbacks drops any loadQuestion still queued by onPostExecute.
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void showResult(){
		// Starts a fresh copy of this screen for the same poll and closes this one. ga_data is not
		// passed on, so the copy uses the fallback analytics name.
		Intent intent = new Intent(getApplicationContext(), PollingResultActivity.class);
		intent.putExtra("pollingId", pollingId);
		intent.putExtra("title", layoutTitle);
		startActivity(intent);
		finish();
	}
	
	 private Handler mHandler;

	 public void loadQuestion(){
		 	System.out.println("load Question");
			Fragment fragment;
			// createFragment(true) may return null, in which case the frame keeps its current
			// content.
			fragment = manager.createFragment(true);
			if (fragment != null) {
			    // commitAllowingStateLoss lets the replace go through even after the activity
			    // state was saved, at the cost of the change being lost on restore.
			    getSupportFragmentManager().beginTransaction()
			        .replace(R.id.content_frame, fragment).commitAllowingStateLoss();
			}else{
				System.out.println("fragment is null");
			}
	 }
	 
	private String loadPreferences (String key) {
		SharedPreferences pref = getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		return pref.getString(key, "");
	}
	
	FragmentManager fragmentManager;
	public void goBack(View v){
		finish();
	}
	
	public void dismisMenu(View v) {
		LinearLayout menu = (LinearLayout) this.findViewById(R.id.menuDrawers);
		if(menu.getVisibility() == View.VISIBLE) menu.setVisibility(View.GONE);		
	}
	
	//------------------------------------------------------
	protected void selectedIndex(int index) {
	//------------------------------------------------------
		LinearLayout menu = (LinearLayout) this.findViewById(R.id.menuDrawers);
		// The drawer is closed first; indexes outside 0 to 3 only close it.
		if(menu.getVisibility() == View.VISIBLE) menu.setVisibility(View.GONE);		
		
		switch (index) {
		case 0:
			Intent profile = new Intent(getApplicationContext(), UserProfile.class);
			startActivity(profile);
			break;
		case 1:
			Intent inbox = new Intent(getApplicationContext(), QRInbox.class);
			startActivity(inbox);
			break;
		case 2:
			// Contact us
			Intent contact = new Intent(getApplicationContext(), SecondScreenContact.class);
			contact.putExtra("title", Constant.HOME_MENU[index]);
			contact.putExtra("description", Cons.CONTACT_URL);
			startActivity(contact);
			break;
		case 3:
			// About us
			Intent aboutUs = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			aboutUs.putExtra("title", Constant.HOME_MENU[index]);	
			aboutUs.putExtra("description", Cons.ABOUT_URL);
			startActivity(aboutUs);
			break;
		}
	}
	//--------------------------------------------------------
	public void scanQRCode(View v) {
	//--------------------------------------------------------
		Intent qrscanner = new Intent(getApplicationContext(), QRScanner.class);
		startActivity(qrscanner);
	}
	//--------------------------------------------------------
	public void notificationIcon(View v)
	//--------------------------------------------------------
	{
		Intent notification = new Intent(getApplicationContext(), Notification.class);
		startActivity(notification);
	}
	//--------------------------------------------------------
	public void streamIcon(View v) {
	//--------------------------------------------------------
		Intent stream = new Intent(getApplicationContext(), StremingActivity.class);
		startActivity(stream);
	}
	//--------------------------------------------------------
	public void showMenu(View v) {
	//--------------------------------------------------------
		LinearLayout menu = (LinearLayout) this.findViewById(R.id.menuDrawers);
		menu.setVisibility(View.VISIBLE);
		
		ListView homeList = (ListView) this.findViewById(R.id.listMenu);
		// The adapter is rebuilt on each opening; the row position maps straight to the cases in
		// selectedIndex.
		MenuArrayAdapter adapter = new MenuArrayAdapter(this, Constant.HOME_MENU);
		homeList.setAdapter(adapter);
		
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectedIndex(arg2);		
			}
			
		});
	}
	
	
	class PrepareNewGame extends AsyncTask<String, Void, String>
	{
		Dialog prodialog;
		protected Context applicationContext;
		@Override
	    protected void onPreExecute() {
	        // The dialog is fullscreen and translucent. NOT_TOUCH_MODAL passes touches outside its
	        // window to the windows behind it, and WATCH_OUTSIDE_TOUCH still reports those touches
	        // to the dialog.
	        prodialog = new Dialog(PollingResultActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	        prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
	        prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	        prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	        prodialog.setCancelable(true);
	        prodialog.show();
	    }
		
	    @Override
		protected String doInBackground(String... urls) {
			// Runs on a worker thread. The urls argument is ignored because the poll id and uid
			// come from the activity fields, and the empty result is not used.
			manager.getPolling(pollingId,uid);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("on post");
			System.out.println(manager.desc);
			// loadQuestion is posted rather than called, so the fragment transaction runs in a
			// later main-thread message, after the dialog below is dismissed.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadQuestion();
				}
			});
			if(prodialog.isShowing()) prodialog.dismiss();
			
		}

	}


	
		
}
