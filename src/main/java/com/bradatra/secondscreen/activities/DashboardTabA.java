/*
 * Shows a paged, pull-to-refresh timeline of Content items fetched from a web endpoint, and sends
 * taps either to an ad's target screen or to a comment screen. loadContent requests pages from a
 * worker thread, keyed by the page counter lastRow. Replies return on the UI thread through
 * onResult, which parses the JSON, appends rows to the adapter and compares a structure version in
 * updateData. A pull-to-refresh or the Cons.doReload flag clears the adapter and bumps
 * loadGeneration, so replies to older requests are dropped. On creation the activity also records
 * an analytics screen view and may prompt for an app update.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

public class DashboardTabA extends Activity implements WebResultListener {

	/**
	 * Dialog id passed to showDialog; onCreateDialog builds the shared progressDialog for it.
	 */
	static final int LOADING_PROGRESS = 0;

	/**
	 * Holds the rows on screen: onResult appends to it, resets clear it, and item taps read from
	 * it by position.
	 */
	TimeLineAdapterList adapter;

	PullToRefreshListView contentList;
	/**
	 * Backing list handed to the adapter at construction.
	 */
	ArrayList<Content> contents;

	/**
	 * Created on the first showDialog(LOADING_PROGRESS) and reused after that; onResult relies on
	 * it existing, which holds because loadContent shows the dialog before it starts any request.
	 */
	ProgressDialog progressDialog;

	boolean featured = false;
	boolean refresh = false;

	int lastRow = 0;
	/**
	 * Bumped on every reset. Each load captures the value and its reply is applied only if the
	 * value still matches, so a page requested before a refresh (captured 0, now 1) is discarded
	 * instead of being appended to the new list.
	 */
	int loadGeneration = 0;
	// last sum that asked for a page from the scroll listener
	int lastVisual = 0;

	/**
	 * Passed as the request context to HttpUtils.webGet and handed back with the reply.
	 */
	String WEB_CONTEXT = "SecondScreen";

	ProgressBar pBar;

	public ImageLoader imageLoader;

	/**
	 * Analytics screen name, set in onCreate to "home | TimeLine" and reused as the prefix of the
	 * comment screen's name.
	 */
	String GA_DATA = "";

	@Override
	protected void onResume() {

		super.onResume();

		// Cons.doReload is a static flag shared across the app; clearing it before the reload
		// means each setting triggers only one reset.
		if (Cons.doReload) {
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

		Customlog.d("onRestart", "onRestart");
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
		Cons.allow_Gold = false;

		String uid = loadPreferences(Cons.PREF_USR_ID);

		imageLoader = new ImageLoader(this);

		contents = new ArrayList<Content>();

		adapter = new TimeLineAdapterList(DashboardTabA.this,
				DashboardTabA.this, R.layout.item_adapter_timeline, contents,
				5, uid);

		pBar = (ProgressBar) findViewById(R.id.pbComment);

		Tracker easyTracker = EasyTracker.getInstance(DashboardTabA.this);
		GA_DATA = "home | " + "TimeLine";

		// The &cd field sets the screen name, so the app view sent next is recorded under GA_DATA.
		easyTracker.set("&cd", GA_DATA);
		easyTracker.send(MapBuilder.createAppView().build());

		contentList = (PullToRefreshListView) findViewById(R.id.programListView);
		contentList.setAdapter(adapter);
		// The list does not save or restore its own view state when the activity is recreated.
		contentList.setSaveEnabled(false);
		contentList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Any failure while opening the tapped item is logged and shown as a
						// generic toast rather than crashing the activity.
						try {
							timelineItemSelect(position);
						} catch (Exception e) {
							Customlog.d("ERROR", e.getMessage());
							Customlog.i("ERROR", e);

							Customlog.makeText(DashboardTabA.this,
									Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
						}

					}

				});

		contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				lastRow = 0;
				loadGeneration++;
				// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
				lastVisual = 1;

				adapter.clear();
				adapter.notifyDataSetChanged();
				loadContent(Cons.getTimeLine, WEB_CONTEXT);

				// Ends the refresh indicator after a fixed 2000 ms, whether or not the reload has
				// answered.
				contentList.postDelayed(new Runnable() {
					@Override
					public void run() {
						contentList.onRefreshComplete();
					}
				}, 2000);
			}
		});

		contentList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// onCreate makes no load of its own; the first page comes from this listener, since an
		// empty list yields 0 + 1 + 0 = 1, which exceeds the total of 0 and differs from the
		// starting lastVisual of 0.
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Loads the next page once the end of the list comes into view
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 5, visibleItemCount 5 and totalItemCount 10 give 11 >
				// 10, so the next page is requested and lastVisual becomes 11; later callbacks
				// with the same values give 11 again and are skipped, and once 10 more rows
				// arrive, 11 is no longer above 20.
				int visual = (firstVisibleItem + 1) + visibleItemCount;
				if (visual > totalItemCount && visual != lastVisual) {
					lastVisual = visual;
					loadContent(Cons.getTimeLine, WEB_CONTEXT);
				}
			}
		});

		adapter.notifyDataSetChanged();
		contentList.invalidate();

		// Runs after the list is set up and may show a blocking update dialog over it.
		checkUpdateVersion(DashboardTabA.this);
	}

	/**
	 * Only logs which like-related view was hit; position is not used.
	 */
	protected void timelineItemSelect_(View view, int position) {
		switch (view.getId()) {
		case R.id.layLike:
			Customlog.d("Like", "layLike");
			break;
		case R.id.imageLike:
			Customlog.d("Like", "imageLike");
			break;
		case R.id.tag_like:
			Customlog.d("Like", "tag_like");
			break;

		default:
			break;
		}

	}

	protected void timelineItemSelect(int position) {

		Content content = adapter.getItem(position);

		boolean ads = content.getIsAds();
		Intent i = null;

		if (ads) {

			// The ad click flags are set before the component type is checked, so they stay set
			// even when no screen opens.
			Cons.adsClick = true;
			Cons.adsClickID = content.getId();

			int compType = 0;

			// The ad's component JSON carries a numeric type; a missing or non-numeric value
			// leaves compType at 0.
			try {
				String comString = UserUtils.getJSONKey(
						content.getComponent(), "type");
				compType = Integer.parseInt(comString);

			} catch (Exception e) {
			}

			// Types 1 to 7 each pick a target activity; 0 shows a generic error, and any other
			// number asks the user to update the app.
			if (compType == 0) {
				Customlog.makeText(DashboardTabA.this,
						Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
			} else if (compType == 1) {

				i = new Intent(DashboardTabA.this, ContentList.class);
				i.putExtra("parent_program", "home");
				i.putExtra("data", content.getContentAsBundle());

			} else if (compType == 2) {

				i = new Intent(DashboardTabA.this, ProgramListUGC.class);
				i.putExtra("parent_program", "home");
				i.putExtra("data", content.getContentAsBundle());

			} else if (compType == 3) {

				i = new Intent(DashboardTabA.this, ProgramListTimeline.class);
				i.putExtra("data", content.getContentAsBundle());

			} else if (compType == 4) {

				i = new Intent(DashboardTabA.this, PollingActivity.class);
				i.putExtra("data", content.getContentAsBundle());

			} else if (compType == 5) {

				i = new Intent(DashboardTabA.this, QuizActivity.class);
				i.putExtra("data", content.getContentAsBundle());

			} else if (compType == 6) {

				i = new Intent(DashboardTabA.this, LeafWebview.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("title", content.getTitle());
				i.putExtra("description", content.getUrl());

			} else if (compType == 7) {

				i = new Intent(DashboardTabA.this, ContentView.class);
				// Unlike the other types, this one passes the raw component string rather than a
				// bundle.
				i.putExtra("data", content.getComponent());
				i.putExtra("titleSubProgram", content.getTitle());

			} else {
				compType = 0;
				Customlog.makeText(DashboardTabA.this,
						R.string.update_app_order, Toast.LENGTH_SHORT);
			}

			// Only a non-zero compType has a built intent, which is why the else branch above
			// resets compType to 0.
			if (compType != 0) {
				i.putExtra("parent_title", Cons.APP_ROOT_NAME);
				startActivity(i);
			}

		} else {

			// Non-ad items open the comment screen with the tapped item, the analytics name "home
			// | TimeLine | Comment" and every loaded item via allBundle.
			Intent i1 = new Intent(getApplicationContext(), WriteComment.class);
			i1.putExtra("data", content.getContentAsBundle());
			i1.putExtra("ga_data", GA_DATA+" | "+"Comment");
			i1.putExtra("allData", allBundle());
			startActivity(i1);

		}

	}

	/**
	 * Packs every row now in the adapter into one Bundle keyed by position as a string ("0", "1",
	 * ...), each value being that row's own bundle; its size grows with each page loaded.
	 */
	public Bundle allBundle() {
		Bundle allData = new Bundle();
		for (int i = 0; i < adapter.getCount(); i++) {
			Content content = adapter.getItem(i);
			allData.putBundle(String.valueOf(i), content.getContentAsBundle());
		}
		return allData;
	}

	private void loadContent(final String url, final String context) {

		// Shows the progress dialog, creating it on first use, before any request is made, so
		// onResult always finds progressDialog set.
		showDialog(DashboardTabA.LOADING_PROGRESS);
		// lastRow is a page counter. It is incremented here on the UI thread before it is
		// substituted, so two loads started together never send the same value and the first
		// request after a reset sends rows=1.
		final int row = ++lastRow;
		// Captured along with the page number so the reply can be checked against resets that
		// happen while it is in flight.
		final int gen = loadGeneration;

		new Thread() {
			public void run() {

				String tempUrl = url;

				tempUrl = tempUrl.replace("[userid]",
						loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[program_id]",
						loadPreferences(Cons.PREF_PRT_ID));
				// Example: after a refresh, the first call substitutes [rows] with 1 and the next
				// scroll-triggered call with 2.
				tempUrl = tempUrl.replace("[rows]", String.valueOf(row));

				try {
					HttpUtils.webGet(tempUrl, context, new WebResultListener() {
						public void onResult(final String resData, final String resContext, final Object resAddData) {
							// The reply moves to the UI thread before the generation check, so
							// loadGeneration is read on the same thread that changes it.
							runOnUiThread(new Runnable() {
								public void run() {
									if (gen == loadGeneration) {
										DashboardTabA.this.onResult(resData, resContext, resAddData);
									}
								}
							});
						}
					});
				} catch (NullPointerException e) {
					// Exceptions from building or sending the request are only logged; nothing on
					// this path dismisses the dialog or rolls back lastRow.
					Customlog.w("loadContent NullPointerException", e);
				} catch (Exception e) {
					Customlog.w("loadContent Exception", e);
				}
			}
		}.start();
	}

	@Override
	public void onResult(final String data, String context, Object additionalData) {

		// The dialog is dismissed for any reply that reaches here, including an empty one.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Null or empty data is treated as a connection failure.
		if (data != null && data.length() !=0) {
			// When reached through loadContent this already runs on the UI thread, so
			// runOnUiThread runs the block right away.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Customlog.d("Data URL", data);

					HashMap<String, String> map = new HashMap<String, String>();
					try {
						JSONObject obj = new JSONObject(data);
						// The payload is nested: the top-level "data" field holds a JSON string
						// whose "details" field holds the row array.
						String MainJson = obj.getString("data").trim();

						String version = UserUtils.getJSONKey(data,
								Cons.STRUCTURE_VERSION_TAG);
						// updateData parses both versions as integers; if either is not a whole
						// number, the exception lands in the generic catch below and none of this
						// page's rows are added.
						updateData(version);

						obj = new JSONObject(MainJson);
						String JSONArrayList = obj.getString("details").trim();
						String[] arrStrJson = JsonParser
								.getJsonObjectsFromArray(JSONArrayList);
						// Keys copied from each row object into the map that builds a Content.
						String[] attributes = { "id", "title", "description",
								"category", "type", "total_comment", "url",
								"total_like", "like_by_me", "user_id",
								"user_name", "avatar", "program", "date",
								"is_ads", "component" };
						for (int i = 0; i < arrStrJson.length; i++) {
							map = JsonParser.fromJsonToMap(arrStrJson[i],
									attributes);
							// Rows whose map comes back empty are skipped; the first added row
							// hides the inline progress bar.
							if (!map.isEmpty()) {
								adapter.add(new Content(map));
								pBar.setVisibility(View.GONE);
							}
						}

					} catch (JSONException e) {
						Customlog.w("runOnUiThread JSONException", e);
					} catch (ConnectException e) {
						Customlog.w("runOnUiThread ConnectException", e);
					} catch (Exception e) {
						Customlog.w("runOnUiThread Exception", e);
					}

				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Customlog.makeText(DashboardTabA.this,R.string.toast_error_connection,
							Toast.LENGTH_SHORT);
				}
			});

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		case LOADING_PROGRESS:

			// ProgressDialog.show displays the dialog at once; onCreateDialog runs only once for
			// this id, so later showDialog calls reuse the same dialog.
			progressDialog = ProgressDialog.show(DashboardTabA.this, "",
					Constant.USER_WAIT, true);
			// Cancelable, so the user can close it if no reply arrives.
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);

		}
		return dialog;
	}

	/**
	 * Reads from the app-wide preference file and returns an empty string for a missing key.
	 */
	private String loadPreferences(String key) {
		SharedPreferences sp = getSharedPreferences(Cons.GLOBAL_PREF,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	@SuppressWarnings("unused")
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPrefs = this.getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

	private void updateData(String version) {
		String gets = Cons.getProgram;
		// Builds the program-structure request with Cons.NEW_MEDIA_ID substituted as the user id.
		gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);

		Customlog.d("Structure On Apps",
				loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		Customlog.d("Structure On SERVER",
				loadPreferences(Cons.CURR_STRUCTURE_VERSION));

		// Example: a server version of 7 and a stored version of 6 start a ContentUpdaterTask for
		// the program URL; equal numbers do nothing.
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));

		if (serverVersion != currentVersion) {
			Customlog.d("Updating Structure", gets);
			ContentUpdaterTask get;
			get = new ContentUpdaterTask(this);

			get.execute(gets);
		}
	}
	
	/**
	 * Opens the timeline composer for the program id stored in preferences.
	 */
	public void writeTimeline(View view) {
		Intent i = new Intent(getApplicationContext(), WriteTimeline.class);
		i.putExtra("ugid", loadPreferences(Cons.PREF_PRT_ID));
		i.putExtra("titlePage", getResources().getText(R.string.title_timeline));
		startActivity(i);
	}

	/**
	 * Back never finishes the activity directly; it shows a yes/no confirm dialog, and only Yes
	 * calls finish.
	 */
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(DashboardTabA.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);

		TextView MessageAlert = (TextView) dialog
				.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);

		TextView textButtonTwo = (TextView) dialog
				.findViewById(R.id.textButton2);
		textButtonTwo.setText(R.string.button_yes);

		TextView textButtonOne = (TextView) dialog
				.findViewById(R.id.textButton1);
		textButtonOne.setText(R.string.button_no);

		MessageAlert.setText(R.string.popup_quit_message);

		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
		// FLAG_WATCH_OUTSIDE_TOUCH reports those outside touches to the dialog.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		yes_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				finish();
			}
		});

		no_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void checkUpdateVersion(Context ctx) {

		// Both flags are stored as numeric strings; a value of 1 marks an update as available and
		// as mandatory respectively.
		int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));

		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		// Not cancelable, so back cannot close it; when the No button is hidden for a mandatory
		// update, Download is the only way out.
		dialog.setCancelable(false);

		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);

		TextView textButtonTwo = (TextView) dialog.findViewById(R.id.textButton2);
		textButtonTwo.setText(R.string.button_download);

		TextView textButtonOne = (TextView) dialog.findViewById(R.id.textButton1);
		textButtonOne.setText(R.string.button_no);

		MessageAlert.setText(R.string.popup_new_update_available);

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		if (updateMandatory == 1) {
			no_.setVisibility(View.GONE);
		}

		yes_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				try {
					// Opens the update URI; if no app can handle it, the fallback Cons.URI_UPDATE_
					// is tried instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(Cons.URI_UPDATE_)));
				}

				// The activity finishes after sending the user to the update page, whichever URI
				// was used.
				finish();
			}
		});

		no_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The dialog shows only when an update is flagged and the installed versionCode is below
		// the stored available one.
		if (updateState == 1) {
			try {
				int currentVC = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				int availableVC = 0;
				try {
					// A non-numeric stored version leaves availableVC at 0, so the dialog stays
					// hidden. Example: installed 12 with stored "15" shows it; stored "abc" does
					// not.
					availableVC = Integer.parseInt(avaVC);
				} catch (Exception e) {

				}
				if (currentVC < availableVC) {
					dialog.show();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
