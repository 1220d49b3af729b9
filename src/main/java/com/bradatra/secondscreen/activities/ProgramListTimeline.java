/*
 * Shows a paged timeline of posts for one program, fetched from the Cons.getTimeLine URL and
 * appended to a TimeLineAdapterList as the user scrolls. Paging rests on three fields: lastRow
 * counts the pages requested, lastVisual stops the scroll listener from asking twice for the same
 * position, and loadGeneration lets onResume discard replies meant for a list it has just cleared.
 * Each load runs the HTTP call on a new thread and hops back to the UI thread, and onResult then
 * parses the reply into Content items. The screen also hosts a side menu, shortcut buttons to
 * other screens, and an update prompt driven by values kept in shared preferences.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.ads.AdsList;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.adapter.TimeLineAdapterList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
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

public class ProgramListTimeline extends Activity implements WebResultListener {
	
	
	/**
	 * Created by onCreateDialog the first time LOADING_PROGRESS is shown; onResult dismisses it
	 * when a reply is applied.
	 */
	ProgressDialog progressDialog;
	/**
	 * Backing list handed to the adapter; items reach it through adapter.add and adapter.clear.
	 */
	ArrayList<Content> contents;
	TimeLineAdapterList adapter;
	ListView contentList;
	public ImageLoader imageLoader;
	
	final static int LOADING_PROGRESS = 0;
	boolean featured = false;
	String titleProgram;
	String programId;
	boolean refresh = false;
	
	/**
	 * Number of the last page requested. loadContent increments it before each request and a
	 * reload resets it to 0, so the first request after a reset sends page 1.
	 */
	int lastRow = 0;
	/**
	 * Bumped on every reload. Each request captures the value it started with, and a reply is
	 * applied only if that value still matches.
	 */
	int loadGeneration = 0;
	// last sum that asked for a page from the scroll listener
	int lastVisual = 0;
	
	/**
	 * Passed to HttpUtils.webGet as the request context and handed back to onResult, which does
	 * not read it.
	 */
	String WEB_CONTEXT = "SecondScreen";
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cons.doReload is a shared static flag; clearing it first makes each setting of it cause
		// exactly one reload.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugc_list);
		
		Log.d("Timeline", "post timeline");
		
		// The intent must carry a "data" bundle holding a "component" JSON string and a
		// "description"; if either is absent, the calls below throw NullPointerException.
		Bundle b = getIntent().getBundleExtra("data");
		
		programId = UserUtils.getJSONKey(b.getString("component"), "id");
		String layoutTitle = UserUtils.getJSONKey(b.getString("component").trim(),"name");
		
		LinearLayout labelLay = (LinearLayout) findViewById(R.id.layoutLabel);
		TextView labelText = (TextView) findViewById(R.id.ugcLabel);
		
		titleProgram = UserUtils.getJSONKey(b.getString("component"),"name");
		
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Screen name for analytics, e.g. a program named "News" is reported as "TIMELINE | News".
		easyTracker.set("&cd", "TIMELINE | "+titleProgram);
		easyTracker.send(MapBuilder
				.createAppView()
				.build()
				);
		
		String dec = b.getString("description");
		// A description of zero or one character hides the whole label row rather than showing an
		// empty label.
		if(dec.length() > 1){
			labelText.setText(dec);
		} else {
			labelLay.setVisibility(View.GONE);
		}
		
		TextView title_view = (TextView) findViewById(R.id.ugcHeadTitle);
		title_view.setText(layoutTitle);
		
		ExceptionReporter.register(this);
		String uid = loadPreferences(Cons.PREF_USR_ID);
		
		imageLoader = new ImageLoader(this);
		contents = new ArrayList<Content>();
		
		
		adapter = new TimeLineAdapterList(this, this, R.layout.item_adapter_timeline, contents, 5, uid);
		contentList = (ListView) findViewById(R.id.programListView);
		contentList.setAdapter(adapter);
		// The framework will not save or restore the list's own view state; the rows come only
		// from fresh loads.
		contentList.setSaveEnabled(false);
		
		contentList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				showDetailScreen(arg2);
			}
		});
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		
		
		// load the next page once the end of the list comes into view
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        }
	 
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount) {
	            // Example: first=5, visible=5, total=10 gives vis=11, which exceeds 10, so the
	            // next page is requested. An empty list gives 0+1+0=1 > 0, which asks for the
	            // first page.
	            int vis = firstVisibleItem+1+visibleItemCount;
	            // If a page adds no rows, total stays 10 and vis stays 11, equal to lastVisual, so
	            // the same empty page is not requested over and over.
	            if (vis > totalItemCount && vis != lastVisual) {
	            	lastVisual = vis;
	            	loadContent(Cons.getTimeLine, WEB_CONTEXT);
	            }
	        }
	    });
		
		// Runs after the list is set up; it may put an update dialog over the timeline.
		checkUpdateVersion(this);
	}
	
	/**
	 * Only ad items react to a tap, opening AdsList with the ad's component and title; other items
	 * do nothing.
	 */
	protected void showDetailScreen(int position) {
		Content content = (Content) adapter.getItem(position);
		
		boolean ads = content.getIsAds();
		if(ads){
			Intent i = new Intent(getApplicationContext(), AdsList.class);
			
			i.putExtra("data", content.getComponent());
			i.putExtra("titleAds", content.getTitle());
			startActivity(i);
			return;
		}
	}
	
	
	private void loadContent(String url, String context) {
		
		// Shown on the UI thread before the request; it stays up until onResult dismisses it.
		showDialog(LOADING_PROGRESS);
		
		// The page is counted here on the UI thread, so two loads started together never send the same [rows].
		final int row = ++lastRow;
		// Captured now, so a reload that happens while this request is in flight marks its reply
		// as stale.
		final int gen = loadGeneration;
		Thread t = new Thread() {
			public void run() {
				
				
				String tempUrl = url;
				
				// Fills the URL template: the stored user id (or "" if none), this program's id,
				// and the page number captured above.
				tempUrl = tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[program_id]", programId);
				tempUrl = tempUrl.replace("[rows]", String.valueOf(row));
				
				// A pending ad click is reported once, piggybacked on this request, then the
				// shared flag is cleared so later pages do not repeat it.
				if(Cons.adsClick){
					tempUrl += "&ads=" + Cons.adsClickID;
					tempUrl += "&uid=" + loadPreferences(Cons.PREF_USR_ID);
					Cons.adsClick = false;
				}
				
				try {
					HttpUtils.webGet(tempUrl, context,new WebResultListener() {
						public void onResult(final String resData, final String resContext, final Object resAddData) {
							// The callback may arrive off the UI thread, so the adapter is only
							// touched after runOnUiThread, and only if no reload happened since
							// the request started.
							runOnUiThread(new Runnable() {
								public void run() {
									if (gen == loadGeneration) {
										ProgramListTimeline.this.onResult(resData, resContext, resAddData);
									}
								}
							});
						}
					});
				} catch(NullPointerException e){
					
				}
			}
		};
		t.start();
	}
	
	@Override
	public void onResult(final String data, String context, Object addData) {
		// The dialog is closed for failed replies too, so an error never leaves the spinner up.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		
		
		// An empty reply adds nothing and only shows a toast; lastRow has already moved on, so the
		// next request asks for the following page.
		if (data == null || data.length() == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					Customlog.makeText(ProgramListTimeline
									.this,
									R.string.toast_error_connection,
									Toast.LENGTH_SHORT);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						// parser yang utama
						String MainJson = null;
						// Reads the "data" object, then its "details" array, and splits that array
						// into one JSON string per post.
						MainJson = new JSONObject(data).getString("data").trim();
						String JSONArrayList = new JSONObject(MainJson).getString("details").trim();
						String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
						String[] attributes = { "id",
						        "title",
						        "description",
						        "date",
						        "category",
						        "type",
						        "total_comment",
						        "total_like",
						        "like_by_me",
						        "user_id",
						        "user_name",
						        "avatar",
						        "is_ads",
						        "component", };

						Content content;
						for (int i = 0; i < arrStrJson.length; i++) {
							// Each post becomes a map keyed by the attributes above; a post that
							// yields an empty map is skipped instead of becoming an empty Content.
							map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
							if (!map.isEmpty()) {
								content = new Content(map);
								adapter.add(content);
							}
						}

					} catch (JSONException e) {
						// A malformed reply adds no rows, but the page counter has still advanced.
						e.printStackTrace();
					} catch (ConnectException e) {
						e.printStackTrace();
					}
					
					return;
				}
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		
	        case LOADING_PROGRESS:
	        	// Indeterminate and cancellable; the Activity keeps this managed dialog, so later
	        	// showDialog calls reuse the same instance.
	        	progressDialog = ProgressDialog.show(this, "", Constant.USER_WAIT, true);
	     	   	progressDialog.setCancelable(true);
	            d = progressDialog;
	            break;
	        default:
	            d = super.onCreateDialog(id);
	            break;
		}
		return d;
	}
	
	
	private String loadPreferences(String key) {
		SharedPreferences prefs = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		// Returns "" when the key was never stored.
		return prefs.getString(key, "");
	}
	
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(key, value);
		// commit writes synchronously; its success result is not checked here.
		editor.commit();
	}
	
	private void updateData(String version){
		// Both the server value and the stored structure version must be integer strings, or
		// parseInt throws NumberFormatException. Example: server "7" against stored "6" starts a
		// refresh; "6" against "6" does nothing.
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		
		
		if(serverVersion != currentVersion){
			String gets = Cons.getProgram;
			// The program URL's [userid] gets Cons.NEW_MEDIA_ID, not the stored user id used
			// elsewhere in this class.
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);
			
			ContentUpdaterTask get = new ContentUpdaterTask(this);
			get.execute(gets);
		}
		
		
	}
	
	public void uploadUGC(View view){
		Intent i = new Intent(getApplicationContext(), WriteTimeline.class);
		// Passes the program id under the key "ugid" and the program title as the page title of
		// the write screen.
		i.putExtra("ugid", programId);
		i.putExtra("titlePage", titleProgram);
		startActivity(i);
	}
	
	public void checkUpdateVersion(Context ctx){
		// Both preferences must hold integer strings; an unset preference returns "", and parseInt
		// then throws NumberFormatException.
		int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
		
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		dialog.setCancelable(false);
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		
		TextView dynamicText = (TextView) dialog.findViewById(R.id.textButton2);
		dynamicText.setText(R.string.button_download);
		
		dynamicText = (TextView) dialog.findViewById(R.id.textButton1);
		dynamicText.setText(R.string.button_no);
		
		MessageAlert.setText(R.string.popup_new_update_available);
		
		// Touches outside the dialog go to the window behind it, and outside touches are reported
		// to the dialog.
		dialog.getWindow().setFlags(
		        LayoutParams.FLAG_NOT_TOUCH_MODAL,
		        LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		dialog.getWindow().setFlags(
		        LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
		        LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		
		// Since the dialog is not cancelable, hiding the "no" button leaves download as the only
		// way out of a mandatory update.
		if(updateMandatory == 1){
			no_.setVisibility(View.GONE);
		}
		
		yes_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
				 try {
		            	
		      		  // Tries Cons.URI_UPDATE first; if no app can handle it, falls back to
		      		  // Cons.URI_UPDATE_.
		      		  startActivity(new Intent(Intent.ACTION_VIEW,
		                            Uri.parse(Cons.URI_UPDATE)));
		      		 
		      	 } catch (ActivityNotFoundException anfe) {
		      		 
		             startActivity(new Intent(
		                     Intent.ACTION_VIEW,
		                     Uri.parse(Cons.URI_UPDATE_)));
		      	 }
				
				// The activity closes after the update link is launched, whichever URI was used.
				finish();
			}
		});
		
		no_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		if(updateState == 1){
			try {
				int currentVC = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				
				int availableVC = 0;
				// An unparsable available version stays 0, so no prompt appears for any
				// non-negative installed version code.
				try {
					availableVC = Integer.parseInt(avaVC);
				} catch(Exception e){
					
				}
				
				// Example: installed 12, available 14 shows the dialog; installed 14 or higher
				// does not.
				if(currentVC < availableVC){
					dialog.show();
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	public void dismisMenu(View view){
		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		if(menu.getVisibility() == View.VISIBLE){
			menu.setVisibility(View.GONE);
		}
	}
	
	protected void selectedIndex(int position){
		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		if(menu.getVisibility() == View.VISIBLE){
			menu.setVisibility(View.GONE);
		}
		
		Intent i;
		// Positions 0–3 open profile, QR inbox, contact and about; any other position only closes
		// the menu.
		switch(position){
		case 0 : 
			startActivity(new Intent(getApplicationContext(), UserProfile.class));
			break;
		case 1 : 
			startActivity(new Intent(getApplicationContext(), QRInbox.class));
			break;
		case 2 : 
			i = new Intent(getApplicationContext(), SecondScreenContact.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.CONTACT_URL);
			startActivity(i);
			break;
		case 3 : 
			i = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.ABOUT_URL);
			startActivity(i);
			break;
		}
		
	}
	
	public void scanQRCode(View view){
		startActivity(new Intent(getApplicationContext(), QRScanner.class));
	}
	
	public void notificationIcon(View view){
		startActivity(new Intent(getApplicationContext(), Notification.class));
	}
	
	public void streamIcon(View view){
		startActivity(new Intent(getApplicationContext(), StremingActivity.class));
	}
	
	public void showMenu(View view){
		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		menu.setVisibility(View.VISIBLE);
		
		ListView homeList = (ListView) findViewById(R.id.listMenu);
		// A new local adapter is built each time the menu opens; it shadows the timeline adapter
		// field within this method only.
		MenuArrayAdapter adapter = new MenuArrayAdapter(this, Constant.HOME_MENU);
		
		homeList.setAdapter(adapter);
		
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectedIndex(arg2);
			}
		});
		
	}
	
	
}
