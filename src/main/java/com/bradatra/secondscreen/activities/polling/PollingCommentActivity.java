/*
 * Shows the comments of one poll as a paged, pull-to-refresh list, and lets a user who has voted
 * open the comment writer. loadContent numbers each page in lastRow and fetches it on a worker
 * thread through HttpUtils. The reply comes back on the UI thread to onResult, which parses it
 * into Content rows of the adapter. The scroll listener, pull-to-refresh and onResume (when the
 * shared Cons.doReload flag is set) all start loads. The last two first clear the list, reset
 * lastRow and raise loadGeneration, so replies requested before the reset are discarded.
 */
package com.bradatra.secondscreen.activities.polling;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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
import com.bradatra.secondscreen.activities.WriteTimelinePolling;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.adapter.PollingCommentAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.view.PullToRefreshListView;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingCommentActivity extends Activity implements WebResultListener {
	String layoutTitle;
	String pollingId;
	
	/**
	 * Created in onCreateDialog for LOADING_PROGRESS and dismissed in onResult; it stays null
	 * until the first showDialog call.
	 */
	ProgressDialog progressDialog;
	static final int LOADING_PROGRESS = 0;
	ArrayList<Content> contents;
	PullToRefreshListView contentList;
	PollingCommentAdapter adapter;
	/**
	 * Number of the last page requested; loadContent pre-increments it, so the first request after
	 * a reset sends [rows] = 1, the next 2, and so on.
	 */
	int lastRow = 0;
	/**
	 * Raised on the UI thread whenever the list is reset, so results of older requests are dropped.
	 */
	int loadGeneration = 0;
	/**
	 * Last sum that asked for a page from the scroll listener.
	 */
	int lastVisual = 0;
	/**
	 * Parsed from the votebyMe extra; writeTimeline opens the comment writer only when it is
	 * non-zero.
	 */
	int isVote=0;
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // Cons.doReload is a static flag shared with other screens; clearing it before reloading
        // means a later resume reloads again only if it is set anew.
        if (Cons.doReload)
        {
        	Cons.doReload = false;
        	    
            lastRow = 0;
            loadGeneration++;
            // The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
            lastVisual = 1;
            adapter.clear();
    		adapter.notifyDataSetChanged();
        	
        	loadContent(Cons.getPollingComment, WEB_CONTEXT);
        }       
    }
	
	/**
	 * Passed to HttpUtils.webGet as the request context and handed back as the ctx argument of
	 * onResult.
	 */
	String WEB_CONTEXT = "SecondScreen";
	String GA_DATA ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_other);
		
		ExceptionReporter.register(this);
		// pollingId, title and votebyMe are trimmed without a null check, so the launching Intent
		// must carry all three, and votebyMe must be an integer string for parseInt.
		pollingId = this.getIntent().getStringExtra("pollingId").trim();
		layoutTitle = this.getIntent().getStringExtra("title").trim();
		String votebyMe = this.getIntent().getStringExtra("votebyMe").trim();
		
		isVote = Integer.parseInt(votebyMe);
		// ga_data is optional: when it is absent the exception is swallowed and GA_DATA stays
		// empty.
		try {
			GA_DATA = this.getIntent().getStringExtra("ga_data").trim();
		} catch (Exception e) {}
		
		Tracker easyTracker = EasyTracker.getInstance(this);
		// A GA_DATA of one character or less counts as absent, and the screen name falls back to
		// POLLING | COMMENT | title.
		if (GA_DATA.length() > 1) {
			easyTracker.set("&cd", GA_DATA + " | " + "Comment");
        } else {
        	easyTracker.set("&cd", "POLLING | COMMENT | " + layoutTitle);	
        }
        easyTracker.send(MapBuilder.createAppView().build());	
		
		// Customize view
		TextView postTag = (TextView)findViewById(R.id.postTag);	
		postTag.setText(R.string.write_poll_comment_tag);
		
		TextView title = (TextView)findViewById(R.id.pollingHeadTitle);
		title.setText(layoutTitle.toUpperCase());		

		String uid = loadPreferences(Cons.PREF_USR_ID);
        
		contents = new ArrayList<Content>();
		adapter = new PollingCommentAdapter(
	    		this, 
	    		this,
				R.layout.item_adapter_poll_comment,
				contents,
				5,
				uid);
		
		contentList = (PullToRefreshListView)findViewById(R.id.programListView);
		contentList.setAdapter(adapter);
		
		// Taps on a comment are accepted but do nothing.
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	 		}
	    });
		contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
		    public void onRefresh() {
		    	//Load data
		    	lastRow = 0;
		    	loadGeneration++;
		    	// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
		    	lastVisual = 1;
		        adapter.clear();
	    		adapter.notifyDataSetChanged();
	    		
	    		loadContent(Cons.getPollingComment, WEB_CONTEXT);
		    	
		        // Call onRefreshComplete when the list has been refreshed.
		        contentList.postDelayed(new Runnable() {
		            public void run() {
		            	contentList.onRefreshComplete();
		            }
		        }, 2000L);
		    }
		});
		
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
	    	public void onScrollStateChanged(AbsListView view, int scrollState) { }
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// vis is one past the last visible position, so vis > totalItemCount means the
				// last row is on screen; for example first 0, 10 visible and 10 total gives 11 >
				// 10. Comparing with lastVisual stops repeated callbacks at the same position from
				// asking for the same page again. onCreate requests no page itself, so the first
				// page comes from here, when an empty list reports 1 against the starting
				// lastVisual of 0.
				int vis = firstVisibleItem + 1+ visibleItemCount;

				if (vis > totalItemCount) {
					// Have reached the end of the list
					if (vis != lastVisual) {
						lastVisual = vis;
						loadContent(Cons.getPollingComment, WEB_CONTEXT);	
					}
				}
			}
	    });
	}
	
	private void loadContent(final String url, final String context) {
		// Initial webservice
		showDialog(LOADING_PROGRESS);
		// The page is counted here on the UI thread, so two loads started together never send the same [rows].
		final int row = ++lastRow;
		// The generation is captured now; if a reset raises loadGeneration before the reply
		// arrives, that reply is dropped.
		final int generation = loadGeneration;
		
		Thread t = new Thread() {
			@Override
			public void run() {
				Customlog.d("loadContent", "loadContent");
				String tempUrl = url;
				// Fills the URL template with the stored user id (empty if unset), the poll id and
				// the page number.
				tempUrl = tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[polling_id]", pollingId);
				tempUrl = tempUrl.replace("[rows]", String.valueOf(row));
				Customlog.d("url", tempUrl);
				try{
					HttpUtils.webGet(tempUrl, context, new WebResultListener() {
						public void onResult(final String data, final String ctx, final Object addData) {
							// The reply is moved to the UI thread before the generation check, so
							// loadGeneration is read on the same thread that raises it.
							runOnUiThread(new Runnable() {
								public void run() {
									if (generation == loadGeneration) {
										PollingCommentActivity.this.onResult(data, ctx, addData);
									}
								}
							});
						}
					});
				}catch (NullPointerException e) {
				}
			}
		};
		t.start();

	}
	
	
	@Override
	public void onResult(final String data, final String context,
			final Object addData) {
		// The dialog is dismissed before parsing, for a good reply and an empty one alike.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// Null or empty data is treated as a connection failure: only a toast is shown and nothing
		// is added to the list.
		if(data != null && data.length() != 0) {
		// onResult is reached from loadContent on the UI thread, where runOnUiThread runs the
		// block at once, so rows are added before this method returns.
		runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				HashMap<String, String> content = new HashMap();
				try {
					// The reply must be a JSON object whose data field holds a JSON array as a
					// string; each element is read into a map of the six attributes below.
					String strJSON = new JSONObject(data).getString("data").trim();
					String arrStrJson[] = JsonParser.getJsonObjectsFromArray(strJSON);

					String attributes[] = { "id", "text", "date", "uid", "name", "avatar"};
					// Parse json string to hashmap

					for (int i = 0; i < arrStrJson.length; i++) {
						content = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
						// Elements that give an empty map are skipped, so the list grows only by
						// entries that parsed.
						if (!content.isEmpty()) {
							adapter.add(new Content(content));
							Customlog.d("lastrow", String.valueOf(lastRow));
						}
					}
				} catch (JSONException e) {
					// On malformed JSON the error is logged, and rows parsed before it stay in the
					// list.
					e.printStackTrace();
				} catch (ConnectException e) {
					e.printStackTrace();
				}
			}
		});
		}
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run () {
					Toast.makeText(getApplicationContext(), R.string.toast_error_connection, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
	
	@Override
	//--------------------------------------------------------
	protected Dialog onCreateDialog(int id) {
	//--------------------------------------------------------
		Dialog dialog;
	    switch(id) {
	    case LOADING_PROGRESS:
	        // Custom progress bar
	    	progressDialog = ProgressDialog.show(this, "", Constant.USER_WAIT, true);
			// Cancelable, so the user can dismiss the spinner while a page loads.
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
	 * Reads the shared app preference file; a missing key yields an empty string.
	 */
	private String loadPreferences (String key) {
		SharedPreferences pref = getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		return pref.getString(key, "");
	}
	
	/**
	 * commit writes synchronously on the calling thread.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPrefs = this.getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * The server version and the stored Cons.CURR_STRUCTURE_VERSION are both parsed as integers.
	 * Any difference, higher or lower, starts a ContentUpdaterTask on the program URL with
	 * [userid] set to Cons.NEW_MEDIA_ID.
	 */
	private void updateData(String version) {
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION)); 
		if(serverVersion != currentVersion) {
			String gets = Cons.getProgram;
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);			
			ContentUpdaterTask get = new ContentUpdaterTask(this);
			get.execute(gets);
		}
	}
	
	public void writeTimeline(View v) {
		//Load Write comment
		if(isVote ==0){
			Toast.makeText(getApplicationContext(), R.string.polling_before_vote, Toast.LENGTH_SHORT).show();
		}else{
			Intent i = new Intent(getApplicationContext(), WriteTimelinePolling.class);
			// The poll id goes under the key ugid and the title under titlePage.
			i.putExtra("ugid", pollingId);
			i.putExtra("titlePage", layoutTitle);
			startActivity(i);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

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
		// The drawer is closed before any choice is handled; indexes outside 0 to 3 only close it.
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
			// The menu label at the same index becomes the title of the opened screen.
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
		// The drawer list and its adapter are rebuilt on every call; a tap passes the row position
		// straight to selectedIndex, so the order of HOME_MENU must match the cases there.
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
