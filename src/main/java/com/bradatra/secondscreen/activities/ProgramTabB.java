/*
 * Shows a program's timeline as a paged, pull-to-refresh list and opens a detail screen for a
 * tapped entry. onCreate wires the adapter and listeners. Pull-to-refresh, a scroll past the last
 * row, and onResume with Cons.doReload set all call loadContent, which fetches the next page on a
 * background thread and hands the JSON to onResult on the UI thread to append Content items.
 * lastRow, lastVisual and loadGeneration are the shared paging state: a reset clears the adapter,
 * restarts lastRow and bumps loadGeneration so replies to older requests are dropped.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.TimeLineAdapterList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.view.PullToRefreshListView;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramTabB extends Activity implements WebResultListener {
	/**
	 * Dialog id passed to showDialog in loadContent and matched in onCreateDialog.
	 */
	static final int LOADING_PROGRESS = 0;
	String compId,pId,uId,titleProgram;
	PullToRefreshListView contentList;
	public ImageLoader imageLoader;
	ProgressBar pBar;
	ProgressDialog progressDialog;
	/**
	 * Backing list handed to the adapter; the code here adds items only through the adapter.
	 */
	ArrayList<Content> contents;
	TimeLineAdapterList adapter;
	boolean featured = false;
	/**
	 * Analytics screen name "<title> | TimeLine", also forwarded to WriteComment as ga_data.
	 */
	String GA_DATA = "";
	/**
	 * Last page number sent as [rows]; 0 means nothing requested yet, so the next load asks for
	 * page 1.
	 */
	int lastRow = 0;
	/**
	 * Bumped on every reset; each request captures it, and its reply is applied only if the value
	 * still matches.
	 */
	int loadGeneration = 0;
	/**
	 * Scroll value that last started a load, so repeated onScroll calls at the same bottom
	 * position request a page only once.
	 */
	int lastVisual = 0;
	String WEB_CONTEXT = "SecondScreen";
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cons.doReload is set by ProgramTabC.onPause; clearing it first makes the reload happen
		// once per set.
		if(Cons.doReload){
			Cons.doReload = false;
			lastRow = 0;
			loadGeneration++;
			// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
			lastVisual = 1;
			adapter.clear();
			adapter.notifyDataSetChanged();
			loadContent(Cons.getTimeLine, WEB_CONTEXT);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_d);
		ExceptionReporter.register(this);

		// The launching intent must carry both componen and title, since trim() is called on each.
		String component = getIntent().getStringExtra("componen").trim();
		titleProgram = getIntent().getStringExtra("title").trim();
	
		// The component id becomes writeTimeline's ugid extra; pId replaces [program_id] in every
		// timeline URL.
		compId = UserUtils.getComponenId(component);
		pId = UserUtils.getJSONKey(component, "id");
		
		GA_DATA = titleProgram + " | " + "TimeLine";
		
		Tracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", GA_DATA);
        easyTracker.send(MapBuilder.createAppView().build());
		String uid = loadPreferences(Cons.PREF_USR_ID);
		pBar = (ProgressBar)findViewById(R.id.pbComment);
		
		imageLoader = new ImageLoader(this);
		contents = new ArrayList<Content>();
		// The stored user id is passed in, as an empty string when none is saved.
		adapter = new TimeLineAdapterList(this,this,R.layout.item_adapter_timeline,contents,5, uid);
		contentList = (PullToRefreshListView) findViewById(R.id.programListView);
		contentList.setAdapter(adapter);
		// Stops the list from saving and restoring its own view state when the activity is
		// recreated.
		contentList.setSaveEnabled(false);
		
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				timelineItemSelect(arg2);
			}
		});
		
		// Same reset as onResume, started by pulling the list down.
		contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
            	lastRow = 0;
            	loadGeneration++;
            	// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
            	lastVisual = 1;
    			adapter.clear();
    			adapter.notifyDataSetChanged();
        	    loadContent(Cons.getTimeLine,WEB_CONTEXT);
        	    // The pull indicator closes after a fixed two seconds, not when the reply arrives.
        	    contentList.postDelayed(new Runnable() {
                    public void run() {
                        contentList.onRefreshComplete();
                    }
                }, 2000);
            }
        });
		
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		contentList.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This also requests the first page: an empty list reports first 0, visible 0,
				// total 0, so vis is 1 > 0 and differs from the initial lastVisual of 0. With 10
				// rows all visible from row 0, vis is 11 > 10, so the next page loads; later calls
				// at that position give 11 again and are skipped.
				int vis = (firstVisibleItem + 1 + visibleItemCount);
				if(vis > totalItemCount && vis!=lastVisual){
					lastVisual = vis;
					loadContent(Cons.getTimeLine,WEB_CONTEXT);
				}
			}
		});
		checkUpdateVersion(this);
	}

	/**
	 * Ad entries open a screen chosen by the numeric "type" in their component JSON; other entries
	 * open WriteComment.
	 */
	protected void timelineItemSelect(int position) {
		Content content = adapter.getItem(position);
		Intent i = null;		
		boolean ads = content.getIsAds();
		int compType = 0;
		
		if(ads){
			// A missing or non-numeric type leaves compType at 0, which shows the unknown-message
			// toast and starts nothing.
			try{
				String comString = UserUtils.getJSONKey(content.getComponent(), "type");
				compType = Integer.parseInt(comString);
			}catch(Exception e){}
			if(compType==0) Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
			else if(compType==1){
				Customlog.d("compType == 1", "compType == 1");
				i = new Intent(this,ContentList.class);
				i.putExtra("parent_program", titleProgram);
				i.putExtra("data", content.getContentAsBundle());
			}else if(compType==2){
				Customlog.d("compType", "ProgramListUGC");
				i = new Intent(this,ProgramListUGC.class);
				i.putExtra("data", content.getContentAsBundle());
			}else if(compType==3){
				i = new Intent(this,ProgramListTimeline.class);
				i.putExtra("data", content.getContentAsBundle());
			}else if(compType==4){
				i = new Intent(this,PollingActivity.class);
				i.putExtra("data", content.getContentAsBundle());
			}
			else if(compType==5){
				i = new Intent(this,QuizActivity.class);
				i.putExtra("data", content.getContentAsBundle());
			}
			else if(compType==6){
				i = new Intent(this,LeafWebview.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("title", content.getTitle());
				i.putExtra("description", content.getUrl());
			}
			else if(compType==7){
				i = new Intent(this,ContentView.class);
				// Type 7 is the only case that passes the raw component string instead of the
				// content bundle.
				i.putExtra("data", content.getComponent());
				i.putExtra("titleSubProgram", content.getTitle());
			}
			else{
				// Types outside 1..7 are reset to 0, so startActivity below is skipped and only
				// the update toast shows.
				compType = 0;
				Customlog.makeText(this, R.string.update_app_order, Toast.LENGTH_SHORT);
			}
			if(compType!=0) startActivity(i);
		}else{
			// WriteComment receives the tapped item, the analytics label and every loaded item via
			// allBundle.
			Intent returnIntent = new Intent(getApplicationContext(),WriteComment.class);
			returnIntent.putExtra("data", content.getContentAsBundle());
			returnIntent.putExtra("ga_data", GA_DATA);
			returnIntent.putExtra("allData", allBundle());
			startActivity(returnIntent);
		}
	}
	
	/**
	 * Copies each loaded item into one Bundle keyed "0", "1", ... in adapter order; an empty list
	 * gives an empty Bundle.
	 */
	public Bundle allBundle(){
		Bundle allData = new Bundle();
		for(int i=0;i<adapter.getCount();i++){
			Content content = adapter.getItem(i);
			allData.putBundle(String.valueOf(i), content.getContentAsBundle());
		}
		return allData;
	}
	
	/**
	 * Substitutes [userid], [program_id] and [rows] into the URL off the UI thread; the reply
	 * comes back through runOnUiThread.
	 */
	private void loadContent(final String url,final String context) {
		showDialog(LOADING_PROGRESS);
		// The counter is advanced here on the UI thread before the URL is built, so two loads
		// started together never send the same [rows].
		final int row = lastRow = lastRow + 1;
		// Example: page 3 of the old list is in flight with gen 0, the user pulls to refresh and
		// loadGeneration becomes 1, so that reply is dropped instead of being appended to the new
		// list.
		final int gen = loadGeneration;
		new Thread() {
			public void run() {
				String tempUrl = url;
				// An unsaved user id is substituted as an empty string.
				tempUrl = tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[program_id]", pId);
				tempUrl = tempUrl.replace("[rows]", String.valueOf(row));
				Customlog.d("url", tempUrl);
				try{
					HttpUtils.webGet(tempUrl,context,new WebResultListener() {
						public void onResult(final String resData, final String resContext, final Object resAddData) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (gen == loadGeneration) {
										ProgramTabB.this.onResult(resData, resContext, resAddData);
									}
								}
							});
						}
					});
				}catch(NullPointerException e){}
			}
		}.start();
	}
	
	/**
	 * Runs on the UI thread through loadContent's callback, so the runOnUiThread calls below
	 * execute immediately.
	 */
	@Override
	public void onResult(final String data, String context, Object addData) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A null or empty reply only shows the connection-error toast; rows already loaded stay.
		if(data != null && data.length() != 0){
			runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String,String> hash = new HashMap<String,String>();
					try {
										
						// The reply is read as {"data": {"details": [...]}} with the structure
						// version at top level; updateData checks that version before the items
						// are read.
						String MainJson = new JSONObject(data).getString("data").trim();
						
						String version = UserUtils.getJSONKey(data, Cons.STRUCTURE_VERSION_TAG);
						updateData(version);
						String JSONArrayList = new JSONObject(MainJson).getString("details").trim();	
						
						String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
						String[] attributes = {"id","title","description","category","type","total_comment","url","total_like","like_by_me"
								,"user_id","user_name","avatar","program","date","is_ads","component"};
						for (int i = 0; i < arrStrJson.length; i++) {
							hash = JsonParser.fromJsonToMap(arrStrJson[i],attributes);			
							// Items that yield an empty map are skipped; adding any item hides the
							// progress bar.
							if (!hash.isEmpty())
							{
								adapter.add(new Content(hash));
								pBar.setVisibility(View.GONE);
							}
						}
					}catch (JSONException e) {
						Customlog.w("JsonParser HashMap", e);
					}catch (ConnectException e) {
						Customlog.w("JsonParser HashMap", e);
					}
				}
			});
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					Customlog.makeText(ProgramTabB.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
				}
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOADING_PROGRESS:
			// Created on the first showDialog for this id; ProgressDialog.show displays it
			// immediately, and it is cancelable so back closes it without stopping the request.
			progressDialog = ProgressDialog.show(ProgramTabB.this, "",
					Constant.USER_WAIT, true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Reads the shared global preference file, returning "" for an absent key.
	 */
	private String loadPreferences(String key){
		SharedPreferences settings = getSharedPreferences(Cons.GLOBAL_PREF,Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * When the server's structure version differs from the stored one, a ContentUpdaterTask
	 * refetches program data with Cons.NEW_MEDIA_ID as [userid]. Both values must parse as
	 * integers.
	 */
	private void updateData(final String version){
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		if(serverVersion!=currentVersion){
			String gets = Cons.getProgram;
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);
			ContentUpdaterTask get = new ContentUpdaterTask(this);
			get.execute(gets);
		}
	}

	/**
	 * Opens WriteTimeline for this program's component, titled "TIMELINE " plus the program title.
	 */
	public void writeTimeline(View v){
		Intent i = new Intent(getApplicationContext(),WriteTimeline.class);
		i.putExtra("ugid", compId);
		i.putExtra("titlePage", "TIMELINE "+titleProgram);
		startActivity(i);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	/**
	 * Builds the update prompt first but shows it only when PREF_APP_UPDATE_AVAILABLE is 1 and the
	 * stored available version code exceeds the installed one. For example, with installed version
	 * 12, a stored "13" shows it, while "12" or an unparsable value (treated as 0) does not.
	 */
	public void checkUpdateVersion(final Context ctx){

		int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
		final Dialog dialog = new Dialog(ctx,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		dialog.setCancelable(false);
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout)dialog.findViewById(R.id.buttonTwo); 
		LinearLayout no_ = (LinearLayout)dialog.findViewById(R.id.buttonOne);
		((TextView)dialog.findViewById(R.id.textButton2)).setText(R.string.button_download);
		((TextView)dialog.findViewById(R.id.textButton1)).setText(R.string.button_no);
		MessageAlert.setText(R.string.popup_new_update_available);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// For a mandatory update the dismiss button is hidden, and since the dialog is not
		// cancelable, download is the only way out.
		if(updateMandatory==1) no_.setVisibility(View.GONE);
		
		yes_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(dialog.isShowing())dialog.dismiss();
				// Opens Cons.URI_UPDATE, falls back to Cons.URI_UPDATE_ when no activity handles
				// the first, then finishes this screen.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
					}catch (ActivityNotFoundException anfe){
				  startActivity(new Intent(
				    Intent.ACTION_VIEW,
				    Uri.parse(Cons.URI_UPDATE_)));			
					}
				finish();
			}
		});
		no_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		if(updateState==1){
			PackageInfo pInfo;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
				int currentVC = pInfo.versionCode;
				String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				int availableVC = 0;
				try{
					availableVC = Integer.parseInt(avaVC);
				}catch(Exception e){}
				if(currentVC < availableVC)
				{
					dialog.show();
				}
				}catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();}
			}
		
	}
	
	
}
