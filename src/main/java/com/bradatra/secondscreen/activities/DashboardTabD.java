/*
 * Shows the signed-in user's favorite programs in a list and opens the matching screen when one is
 * tapped. onCreate seeds the subscription preference, builds the adapter and starts loadContent,
 * which runs the web request on a new thread and gets its answer through onResult. onResult parses
 * the JSON on the UI thread, fills the adapter, records each program id in the '#'-delimited
 * subscription string and may start a structure refresh. The shared Cons.doReload flag, set in
 * onPause and cleared in onResume, makes the list reload after the screen returns from being
 * paused. A version check can also show a download prompt at startup.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.FavAdapterListv3;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardTabD extends Activity implements WebResultListener{
	static final int LOADING_PROGRESS = 0;
	ProgressDialog progressDialog;
	/**
	 * Delimiter for the subscription preference, which holds ids as "#12#34#": every id has a '#'
	 * on both sides.
	 */
	String hash ="#";

	ArrayList<Content> contents;
	FavAdapterListv3 adapter;
	public ImageLoader imageLoader;
	boolean featured = false;
	int lastRow =0;
	String WEB_CONTEXT="SecondScreen";

	@Override
	protected void onResume() {
		super.onResume();
		// onPause always sets the flag, so any return from another screen reloads the list from an
		// empty adapter.
		if(Cons.doReload){
			Cons.doReload = false;
			lastRow =0;
			adapter.clear();
			adapter.notifyDataSetChanged();
			loadContent(Cons.getUserFavorite,WEB_CONTEXT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Cons.doReload = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_b_v2);
		ExceptionReporter.register(this);

		// Read before the adapter is built; an unsaved id comes back as "" because loadPreferences
		// defaults to an empty string.
		String uid = loadPreferences(Cons.PREF_USR_ID);

		// Must run before any saveSubscribeProgram call, so the stored string starts with '#' and
		// the "#id#" search can match the first id.
		setupSubscribeProgram();

		// Cleared so the onResume that follows onCreate does not load the list a second time.
		Cons.doReload = false;

		imageLoader = new ImageLoader(this);
		contents = new ArrayList<Content>();

		/* disable the gold icon */
		Cons.allow_Gold = false;

		// The adapter wraps the same contents list, so adapter.add and adapter.clear change it.
		adapter = new FavAdapterListv3(this, this, R.layout.item_adapter_fav_list_v3, contents,5,uid);

		final ListView contentList = (ListView) findViewById(R.id.programListView);
		contentList.setAdapter(adapter);
		contentList.setSaveEnabled(false);
		contentList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				showDetailScreen(arg2);
			}
		});


		// Runs after the adapter is attached, since onResult adds items to it.
		loadContent(Cons.getUserFavorite,WEB_CONTEXT);

		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastSavedFirst =-1;
			@Override

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisible,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Can open a blocking download prompt over the list.
		checkUpdateVersion(DashboardTabD.this);

		Tracker easyTracker = EasyTracker.getInstance(DashboardTabD.this);
		easyTracker.set("&cd", "home | Favorite");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Picks the target screen for the tapped row: a program with a non-empty menus array goes to
	 * ProgramList; otherwise the numeric "type" in its component JSON picks one of seven screens.
	 */
	protected void showDetailScreen(int pos) {
		Intent i = null;
		Content contentByClick = adapter.getItem(pos);
		String c = contentByClick.getComponent().toString();
		Customlog.d("Program", c.toString());
		int x = 0, compTyp = 0;

		/* jika memang punya menu */
		try {
			// A missing or null menus value throws here; the empty catch leaves x at 0, so the
			// type-based branch is used.
			x = contentByClick.getMenus().length();
		} catch (Exception e) {}
		if (x > 0){
			i = new Intent(getApplicationContext(), ProgramList.class);
			i.putExtra("title", contentByClick.getTitle().toString());
			i.putExtra("data", contentByClick.getMenus().toString());
			i.putExtra("programId", contentByClick.getId().toString());
			i.putExtra("componen", contentByClick.getComponent().toString());
			i.putExtra("info", contentByClick.getInfo().toString());
			i.putExtra("coverPage", contentByClick.getThumbnail1().toString());
			this.startActivity(i);
		}else{
			/* get type of content */
			try {
				JSONObject jsonObj = new JSONObject(c);
				// A missing key, bad JSON or non-numeric value leaves compTyp at 0, which shows
				// the unknown-content message. Example: a component of {"type":"4"} gives 4 and
				// opens PollingActivity.
				compTyp = Integer.parseInt(jsonObj.getString("type"));
			} catch (Exception e) { }

			if (compTyp == 0){
				Toast.makeText(DashboardTabD.this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT).show();
			}else if (compTyp == 1){
				Customlog.d("compTyp == 1","compTyp == 1");
				i = new Intent(DashboardTabD.this, ContentList.class);
				i.putExtra("parent_program", contentByClick.getTitle().toString());
				i.putExtra("data", contentByClick.getContentAsBundle());

			}else if (compTyp == 2){
				Customlog.d("compTyp", "ProgramListUGC");
				i = new Intent(DashboardTabD.this, ProgramListUGC.class);
				i.putExtra("data", contentByClick.getContentAsBundle());

			}else if (compTyp == 3){
				i = new Intent(DashboardTabD.this, ProgramListTimeline.class);
				i.putExtra("data", contentByClick.getContentAsBundle());

			}else if (compTyp == 4){
				i = new Intent(DashboardTabD.this, PollingActivity.class);
				i.putExtra("data", contentByClick.getContentAsBundle());

			}else if (compTyp == 5){
				i = new Intent(DashboardTabD.this, QuizActivity.class);
				i.putExtra("data", contentByClick.getContentAsBundle());

			}else if (compTyp == 6){
				i = new Intent(DashboardTabD.this, LeafWebview.class);
				i.putExtra("data", contentByClick.getContentAsBundle());
				i.putExtra("title", contentByClick.getTitle());
				i.putExtra("description",contentByClick.getDescription());

			}else if (compTyp == 7){
				i = new Intent(DashboardTabD.this, ContentView.class);
				i.putExtra("data", contentByClick.getComponent());
				i.putExtra("titleSubProgram", contentByClick.getTitle());

			}else{
				// Types above 7 (or negative) are reset to 0 so the start step below is skipped
				// and only the update-the-app message shows.
				compTyp = 0;
				Toast.makeText(DashboardTabD.this, R.string.update_app_order, Toast.LENGTH_SHORT).show();
			}

			// i is set only for types 1 to 7, so this check keeps startActivity from getting a
			// null intent.
			if (compTyp != 0){
				i.putExtra("parent_title", Cons.APP_ROOT_NAME);
				startActivity(i);
			}
		}
	}
	/**
	 * Shows the loading dialog, then fetches off the UI thread; HttpUtils.webGet reports back
	 * through onResult on this activity, with context passed along as the tag.
	 */
	private void loadContent(final String url, final String context){
		showDialog(LOADING_PROGRESS);

		// with loading wheel
		new Thread() {
			public void run() {
				String tempUrl = url;
				// Fills the URL placeholders: [userid] from preferences and [program_id] from
				// Cons.NEW_MEDIA_ID.
				tempUrl =tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
				tempUrl =tempUrl.replace("[program_id]",Cons.NEW_MEDIA_ID);
				Customlog.d("URL", tempUrl);
				try {
					HttpUtils.webGet(tempUrl,context,DashboardTabD.this);
				}catch(NullPointerException e){
					Customlog.w("loadContent NullPointerException",e);
				}catch (Exception e) {
					Customlog.w("loadContent Exception",e);
				}
			}
		}.start();
	}


	@Override
	public void onResult(String data, String context, Object addData) {
		// progressDialog is set only in onCreateDialog, so this depends on loadContent's
		// showDialog having run first.
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		// A null or empty reply shows a connection-error toast; the toast is posted to the UI
		// thread.
		if(data == null || data.length() == 0){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(DashboardTabD.this,R.string.toast_error_connection, Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			// create a very basic ui thread update
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					org.json.JSONObject dataResult = null;
					String JSONArrayList="";
					HashMap<String, String> map = new HashMap<String, String>();
					try {

						// Any exception from here on, including a failed version parse in
						// updateData, drops into the catches below and the list gets no items from
						// this reply.
						dataResult = new JSONObject(data);

						/* get menu */
						JSONArrayList = dataResult.getString("menus").trim();
						// Read before the items so a changed structure version can start a refresh
						// while the list is built.
						String version = dataResult.getString(Cons.STRUCTURE_VERSION_TAG).trim(); 
						updateData(version);

						/* get menus in menus */
						JSONArray obj = new JSONArray(JSONArrayList);
						// Each pass overwrites JSONArrayList, so only the last element's inner
						// "menus" array reaches the parser below.
						for(int i =0; i <obj.length();i++){
							JSONArrayList = obj.getJSONObject(i).getString("menus").trim();
						}

						// Splits that inner array into one JSON string per program; each is then
						// turned into a map of the listed attributes.
						String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
						String[] attributes = {"id","title","url","description",
								"parent","priority",
								"thumbnail_1","thumbnail_2","thumbnail_3",
								"component","info","menus"};

						for(int i =0; i<arrStrJson.length; i++){
							map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
							// Maps that come back empty are skipped, so malformed entries add no
							// row and no subscription.
							if(!map.isEmpty()){
								adapter.add(new Content(map));

								// Records the program id in the subscription string; ids already
								// present are not added again.
								saveSubscribeProgram(map.get("id"));

							}
						}

					} catch (JSONException e) {
						Customlog.w("runOnUiThread JSONException",e);
					}catch (ConnectException e1){
						Customlog.w("runOnUiThread ConnectException",e1);
					}catch(Exception e1){
						Customlog.w("runOnUiThread ConnectException",e1);
					}
				}
			});
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case LOADING_PROGRESS:
			// Activity.showDialog caches the dialog by id, so this runs only on the first
			// showDialog call and later loads reuse the same progressDialog.
			progressDialog = ProgressDialog.show(this, "",
					Constant.USER_WAIT, true);
			progressDialog.setCancelable(true);
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Keeps a stored value that already starts with '#'; anything else, including an empty value,
	 * is replaced by a lone '#'.
	 */
	private void setupSubscribeProgram() {
		String target = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
		if ((target != null) && (target.length() >= 1) && (target.substring(0, 1).equalsIgnoreCase(hash))) {
			Customlog.d(hash, target);
		} else {
			savePreferences(Cons.PREF_SUBSC_PROGRAM, hash);
		}
	}

	/**
	 * Removes "#id#" and puts back a single '#'. Example: "#12#34#" without 12 becomes "#34#".
	 */
	@SuppressWarnings("unused")
	private void unSubscribeProgram(String id) {
		String target = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
		target = target.replace(hash + id + hash, hash);
		savePreferences(Cons.PREF_SUBSC_PROGRAM, target);
	}

	/**
	 * Returns 1 when "#id#" occurs in the stored string, else 0. Matching both delimiters keeps id
	 * 1 from matching "#12#".
	 */
	private int isSubscribeProgram(String id) {
		int isSubscibed = 0; //TIDAK SUBSCRIBE
		String target = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
		if (target.contains(hash + id + hash)) {
			isSubscibed = 1; //SUBSCRIBE
		}
		return isSubscibed;
	}

	private void saveSubscribeProgram(String Id) {
		int isSubscirbed = isSubscribeProgram(Id);
		if (isSubscirbed == 0) {
			String data = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
			// The string already ends in '#', so adding id plus '#' keeps the format. Example:
			// "#12#" with id 34 becomes "#12#34#".
			data += Id+ hash;
			savePreferences(Cons.PREF_SUBSC_PROGRAM, data);
		}
	}

	private String loadPreferences(String key) {
		SharedPreferences sp = getSharedPreferences(Cons.GLOBAL_PREF, Activity.MODE_PRIVATE);
		// A missing key gives "", which callers that parse integers get as input.
		return sp.getString(key, "");
	}

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Compares the server's structure version with the stored one and, when they differ, runs a
	 * ContentUpdaterTask on Cons.getProgram with [userid] filled from Cons.NEW_MEDIA_ID.
	 */
	private void updateData(String strVersion) {
		int version = Integer.parseInt(strVersion);
		// Integer.parseInt throws on a non-numeric stored value, and the exception goes back to
		// onResult's catches.
		int currstructure = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));

		if (version != currstructure) {
			String gets = Cons.getProgram;
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID); 
			ContentUpdaterTask get = new ContentUpdaterTask(DashboardTabD.this);
			get.execute(gets);
		}
	}

	/**
	 * Asks before leaving instead of finishing at once: the right button (buttonTwo) finishes the
	 * activity and the left one only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);

		TextView yesText = null;
		TextView noText = null;
		TextView MessageAlert = (TextView)dialog.findViewById(R.id.messagePopUp);

		final LinearLayout yes_ = (LinearLayout)dialog.findViewById(R.id.buttonTwo);
		final LinearLayout no_ = (LinearLayout)dialog.findViewById(R.id.buttonOne);
		yesText = (TextView)dialog.findViewById(R.id.textButton2);
		noText = (TextView)dialog.findViewById(R.id.textButton1);
		yesText.setText(R.string.button_yes);
		noText.setText(R.string.button_no);

		MessageAlert.setText(R.string.popup_quit_message);

		// With these flags, touches outside the dialog go to the windows behind it.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		yes_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing())
					dialog.dismiss();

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

	/**
	 * Reads the update flags from preferences and shows the download prompt only when an update is
	 * flagged and the installed versionCode is lower than the stored available version. Example:
	 * installed 5, stored "7" shows it; stored "5" does not.
	 */
	public void checkUpdateVersion(final Context ctx){
		/* check update*/

		int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));

		final Dialog dialog = new Dialog(ctx,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		// Back cannot dismiss it; with a mandatory update the no button is hidden as well, leaving
		// download as the only choice.
		dialog.setCancelable(false);

		TextView yesText = null;
		TextView noText = null;
		TextView MessageAlert = (TextView)dialog.findViewById(R.id.messagePopUp);

		final LinearLayout yes_ = (LinearLayout)dialog.findViewById(R.id.buttonTwo);
		final LinearLayout no_ = (LinearLayout)dialog.findViewById(R.id.buttonOne);
		yesText = (TextView)dialog.findViewById(R.id.textButton2);
		noText = (TextView)dialog.findViewById(R.id.textButton1);
		yesText.setText(R.string.button_download);
		noText.setText(R.string.button_no);

		MessageAlert.setText(R.string.popup_new_update_available);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		/* if mandatory, hide no button */
		if(updateMandatory==1)
			no_.setVisibility(View.GONE);

		yes_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing())
					dialog.dismiss();

				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
				} catch (ActivityNotFoundException anfe) {
					// Runs when no app handles Cons.URI_UPDATE; the second URI is then tried. The
					// activity finishes after either one.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE_)));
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

		/* if there is update available*/
		if( updateState == 1){
			try {
				int i = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

				String str = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				int availableVersion =0;
				try{
					// A value that does not parse stays 0, so the check below fails and no prompt
					// is shown.
					availableVersion = Integer.parseInt (str);	
				}catch(Exception e){}
				if(i < availableVersion )
					dialog.show();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
