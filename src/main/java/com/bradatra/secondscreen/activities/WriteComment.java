/*
 * Shows one user post with its comment thread, pages comments in from the server, and posts new
 * comments. onCreate fills the header from the launching intent's "data" bundle and installs a
 * scroll listener that calls loadContent whenever the list end comes into view. loadContent
 * fetches one page on a worker thread and hands the reply to onResult on the UI thread, which
 * appends each parsed comment to the adapter. sendComment starts MyAsyncTask, which posts a
 * multipart form; on an "ok" status it calls reloadContent to clear the list and refetch from the
 * first page. The fields lastRow, lastVisual and loadGeneration are shared by these paths and
 * together keep pages in order and drop stale replies.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.adapter.UGCCommentAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.view.SquareImageView;
import com.squareup.picasso.Picasso;
import com.utils.DateUtil;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the WebResultListener whose onResult receives comment pages, always invoked through
 * loadContent's generation check.
 */
public class WriteComment extends Activity implements WebResultListener {

	// custom adapter, isi listview
	UGCCommentAdapter adapter;
	// collection dari model ListItem
	ArrayList<Content> contents;
	// wadah listview
	ListView contentList;
	EditText commentMessage;
	String text = "";
	/**
	 * Gate that allows only one comment post at a time; cleared in sendComment and set again in
	 * onPostExecute.
	 */
	Boolean enablepost = true;
	/**
	 * Status values compared case-insensitively against the server's "status" field in
	 * onPostExecute.
	 */
	String OK = "ok", NOK = "nok", OTHER = "unk";
	/**
	 * Message shown when a post fails before the server's own message can be read.
	 */
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	String uid, ugcId;
	// paging
	int lastRow = 0;
	/**
	 * Bumped by each reloadContent; a page reply is applied only if it still matches the value
	 * captured when its request started.
	 */
	int loadGeneration = 0;
	// last sum that asked for a page from the scroll listener
	int lastVisual = 0;

	ProgressBar pBar;
	ImageLoader imageLoader;
	
	/**
	 * Passed as the context argument of every HttpUtils.webGet call made by loadContent.
	 */
	String WEB_CONTEXT = "SecondScreen";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comment);
	
		// The launching intent must carry a "data" bundle; if it is missing the getString calls
		// below throw.
		Bundle bundle = getIntent().getBundleExtra("data");
		
		String description = bundle.getString("description");
		ugcId = bundle.getString("id");
		String user_name = bundle.getString("user_name");
		String avatar = bundle.getString("avatar");
		String date = bundle.getString("date");
		
		////GA
		Tracker easyTracker = EasyTracker.getInstance(this);

		String GA_DATA = "";
		// A missing "ga_data" extra throws on trim() and is swallowed, leaving the empty string so
		// the stored preference is used instead.
		try {
			GA_DATA = getIntent().getStringExtra("ga_data").trim();
		} catch (Exception e) {
		}

		if (GA_DATA.length() < 1) {
			GA_DATA = loadPreferences(Cons.PREF_GA_DATA_COMMENT);
		}

		// The screen view is sent only when the name has two or more characters, tagged with the
		// poster's name, e.g. "Timeline | Budi".
		if (GA_DATA.length() > 1) {
			easyTracker.set("&cd", GA_DATA + " | " + user_name);
			easyTracker.send(MapBuilder.createAppView().build());
		}

		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarImage);

		pBar = (ProgressBar) findViewById(R.id.pbComment);

		SquareImageView timelinePosterAvatar = (SquareImageView) findViewById(R.id.imgUploader);
		Picasso.with(this).load(avatar).placeholder(R.color.transparent)
				.error(R.drawable.ic_no_image).into(timelinePosterAvatar);

		TextView timelinePosterName = (TextView) findViewById(R.id.uploaderName);
		TextView timelinePosterDate = (TextView) findViewById(R.id.uploaderPostTime);
		TextView timelinePosterMessage = (TextView) findViewById(R.id.uploaderMessage);

		timelinePosterName.setText(user_name);
		timelinePosterDate.setText(DateUtil.secondScreenTimeStamp(date));
		timelinePosterMessage.setText(description);

		// Empty string when no user id is stored; it is still sent as "uid" with each comment.
		uid = loadPreferences(Cons.PREF_USR_ID);

		commentMessage = (EditText) findViewById(R.id.editTextComment);
		contentList = (ListView) findViewById(R.id.commentListView);
		contents = new ArrayList<Content>();
		adapter = new UGCCommentAdapter(this, this, R.layout.item_adapter_timeline_comment, contents, 5);

		contentList.setAdapter(adapter);
		contentList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// No explicit first load is made; the listener requests pages, and with an empty list it
		// computes 0 + 1 + 0 = 1, which differs from the initial lastVisual of 0.
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list comes into view
				int vis = firstVisibleItem + 1 + visibleItemCount;
				// Fires once the last row is visible: with 10 rows, first 5 and 5 visible, vis is
				// 11 > 10, while first 4 gives 10 and no load; lastVisual stops repeated scroll
				// callbacks at the same position from requesting again.
				if ((vis > totalItemCount)
						&& (vis != lastVisual)) {
					lastVisual = vis;
					loadContent(Cons.getUGCComment, WEB_CONTEXT);
				}
			}
		});
	}

	/**
	 * Called after a successful post so the new comment appears; the scroll listener's duplicate
	 * request for the emptied list is suppressed by the lastVisual value set below.
	 */
	private void reloadContent() {
		lastRow = 0;
		loadGeneration++;
		// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
		lastVisual = 1;
		adapter.clear();
		adapter.notifyDataSetChanged();
		loadContent(Cons.getUGCComment, WEB_CONTEXT);
	}

	private void loadContent(final String url, final String context) {
		// This counter is incremented here on the UI thread before it goes into "[rows]", so two
		// loads started together never send the same value and the first request sends 1.
		// reloadContent resets it to 0 so the next request starts again at 1.
		final int row = ++lastRow;
		// Captured on the UI thread so the reply can be compared with the generation current when
		// it arrives.
		final int gen = loadGeneration;
		new Thread() {

			@Override
			public void run() {

				String tempUrl = url;
				// The URL template is filled on the worker thread; user id comes fresh from
				// preferences, ugcId from the intent, and row from the counter above.
				tempUrl = tempUrl.replace("[userid]",
						loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[ugc_id]", ugcId);
				tempUrl = tempUrl.replace("[rows]", String.valueOf(row));

				try {
					HttpUtils.webGet(tempUrl, context, new WebResultListener() {
						public void onResult(final String resData, final String resContext, final Object resAddData) {
							runOnUiThread(new Runnable() {
								public void run() {
									// Replies to requests started before a reloadContent are
									// dropped so old pages never mix into the refreshed list.
									if (gen == loadGeneration) {
										WriteComment.this.onResult(resData, resContext, resAddData);
									}
								}
							});
						}
					});
				} catch (NullPointerException e) {

				}
			}

		}.start();
	}

	/**
	 * Needs at least three non-space characters; shorter text only shows a hint toast.
	 */
	public void sendComment(View view) {
		text = commentMessage.getText().toString().trim();
		if (text.length() > 2) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("ugdid", ugcId);
			params.put("text", text);
			MyAsyncTask asynctask = new MyAsyncTask();
			// A second tap while a post is running builds a task but never executes it.
			if (enablepost) {
				enablepost = false;
				asynctask.execute(params);
			}
		} else {
			Customlog.makeText(this, R.string.tl_comment_tag,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResult(String data, String context, Object addData) {
		// A null or empty reply shows the load-error toast and leaves the list and progress bar
		// untouched.
		if (data != null && data.length() != 0) {
			final String dataTemp = data;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String dataArray;

					HashMap<String, String> map = new HashMap<String, String>();
					// The "data" field is read as a string holding a JSON array, split into one
					// object string per comment, and each object is reduced to the six listed
					// keys.
					try {
						dataArray = new JSONObject(dataTemp).getString("data")
								.trim();
						String[] arrStrJson = JsonParser
								.getJsonObjectsFromArray(dataArray);
						// arrStrJson juml item jsonarray
						String[] attributes = new String[] { "id", "text",
								"date", "uid", "name", "avatar" };
						for (int i = 0; i < arrStrJson.length; i++) {
							map = JsonParser.fromJsonToMap(arrStrJson[i],
									attributes);
							Content cont;
							// Objects that yield an empty map are skipped; the progress bar is
							// hidden as soon as one comment is added.
							if (!map.isEmpty()) {

								try {
									pBar.setVisibility(View.GONE);
								} catch (Exception e) {
								}

								cont = new Content(map);

								adapter.add(cont);
							}
						}
					} catch (JSONException e) {
						// A reply without a parsable "data" field hides the progress bar and shows
						// the load-error toast; comments added before the failure stay in the
						// list.
						e.printStackTrace();
						pBar.setVisibility(View.GONE);
						Customlog.makeText(WriteComment.this,
								R.string.toast_error_load_comment,
								Toast.LENGTH_SHORT);
					} catch (ConnectException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Customlog.makeText(WriteComment.this,
							R.string.toast_error_load_comment,
							Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/*
	 * ######## ################# ################### MENU
	 * ####################### ####################### ##########
	 */
	public void goBack(View v) {
		// Sets the shared Cons.doReload flag before closing this screen; onBackPressed below does
		// the same.
		Cons.doReload = true;
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Cons.doReload = true;
		finish();
	}

	/**
	 * Every preference read here uses the private global preference file and yields "" for an
	 * absent key.
	 */
	private String loadPreferences(String pref) {
		SharedPreferences prefs = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		return prefs.getString(pref, "");
	}

	public void dismisMenu(View v) {
		LinearLayout dismisMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (dismisMenu.getVisibility() == View.VISIBLE) {
			dismisMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the drawer first, then opens the screen for the tapped row; indexes 2 and 3 also take
	 * their title from the same HOME_MENU entry shown in the menu list.
	 */
	protected void selectedIndex(int index) {
		LinearLayout dismisMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (dismisMenu.getVisibility() == View.VISIBLE) {
			dismisMenu.setVisibility(View.GONE);
		}
		Intent intent;
		switch (index) {

		case 0:
			intent = new Intent(this.getApplicationContext(), UserProfile.class);
			startActivity(intent);
			break;

		case 1:
			intent = new Intent(this.getApplicationContext(), QRInbox.class);
			startActivity(intent);
			break;

		case 2:
			intent = new Intent(this.getApplicationContext(),
					SecondScreenContact.class);
			intent.putExtra("title", Constant.HOME_MENU[index]);
			intent.putExtra("description", Cons.CONTACT_URL);
			startActivity(intent);
			break;

		case 3:
			intent = new Intent(this.getApplicationContext(),
					SecondScreenAboutUs.class);
			intent.putExtra("title", Constant.HOME_MENU[index]);
			intent.putExtra("description", Cons.ABOUT_URL);
			startActivity(intent);
			break;

		default:
			break;

		}
	}

	public void scanQRCode(View v) {
		Intent intent = new Intent(this.getApplicationContext(),
				QRScanner.class);
		startActivity(intent);
	}

	public void notificationIcon(View v) {
		Intent intent = new Intent(this.getApplicationContext(),
				Notification.class);
		startActivity(intent);
	}

	public void streamIcon(View v) {
		Intent intent = new Intent(this.getApplicationContext(),
				StremingActivity.class);
		startActivity(intent);
	}

	/**
	 * A new MenuArrayAdapter and click listener are installed on each call, so list positions map
	 * directly to selectedIndex cases 0 to 3.
	 */
	public void showMenu(View v) {
		LinearLayout dismisMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		dismisMenu.setVisibility(View.VISIBLE);
		ListView homeList = (ListView) findViewById(R.id.listMenu);
		homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex(position);
			}
		});
	}
	
	/**
	 * Posts one comment in the background and reports the server's status and message back on the
	 * UI thread as a Pair.
	 */
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		Dialog prodialog;
		protected Context applicationContext;
		String urlServer = Cons.commentUGC;

		/**
		 * With no argument, as in sendComment, the post goes to Cons.commentUGC; a first argument
		 * replaces that URL.
		 */
		public MyAsyncTask(String... url) {
			if (url.length > 0) {
				urlServer = url[0];
			}
		}

		@Override
		protected void onPreExecute() {
			prodialog = new Dialog(WriteComment.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			// These flags let touches outside the dialog pass to the window behind and report
			// outside taps, while the dialog stays cancelable.
			prodialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			prodialog
					.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			prodialog.setCancelable(true);
			prodialog.show();

		}
		@Override
		protected Pair doInBackground(
				HashMap<String, String>... params) {
			Pair pair = null;
			String boundary = "*****";
			String twoHyphens = "--";
			String lineEnd = "\r\n";

			HashMap<String, String> data = params[0];

			String message = UNK_MSG;
			String status = NOK;
			String responseMessage;
			JSONObject dataResult;
			HttpURLConnection postConnection = null;
			DataOutputStream request = null;

			String msg = message;
			String sts = status;
			// Preset to status "nok" and the unknown message, so any exception or unreadable reply
			// below returns these defaults.
			pair = new Pair();
			pair.message = msg;
			pair.status = sts;

			try {
				URL url = new URL(urlServer);

				postConnection = (HttpURLConnection) url
						.openConnection();
				postConnection.setDoInput(true);
				postConnection.setDoOutput(true);
				postConnection.setUseCaches(false);
				postConnection.setRequestMethod("POST");

				postConnection.setRequestProperty("Connection", "Keep-Alive");
				postConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				request = new DataOutputStream(postConnection
						.getOutputStream());

				// one multipart form field per parameter
				Set<String> keys = data.keySet();
				// Each field is written as a boundary line, a Content-Disposition header naming
				// the key, a blank line and the UTF-8 value, followed by another boundary line.
				for (String key : keys) {
					Customlog.d("User SignIn", "POST- " + key);
					request.writeBytes(twoHyphens + boundary + lineEnd);
					request.writeBytes("Content-Disposition: form-data; name=\""
							+ key + "\"");
					request.writeBytes(lineEnd);
					request.writeBytes(lineEnd);
					request.write(data.get(key).getBytes("UTF-8"));
					request.writeBytes(lineEnd);
					request.writeBytes(twoHyphens + boundary + lineEnd);
				}

				// Ends the body with a blank line and the closing "--*****--" delimiter.
				request.writeBytes(lineEnd);
				request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				int responseStatus = postConnection.getResponseCode();
				responseMessage = postConnection.getResponseMessage();

				Customlog.d(String.valueOf(responseStatus), responseMessage);

				// If the server answers with an error code, reading the input stream throws and
				// the outer catch keeps the default pair.
				responseMessage = HttpUtils
						.getContentFromInputStream(postConnection
								.getInputStream());
				Customlog.d("responseMessage", responseMessage);

				// data fetch
				try {

					dataResult = new JSONObject(responseMessage);

					// Status is assigned before message, so a reply with "status" but no "message"
					// keeps the new status with the default message.
					sts = dataResult.getString("status").trim();
					msg = dataResult.getString("message").trim();

				} catch (JSONException e) {
				} catch (NullPointerException e) {
				}
				request.flush();
				request.close();

				pair.message = msg;
				pair.status = sts;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike so the stream and connection are released even
				// when the response could not be read.
				if (request != null) {
					try {
						request.close();
					} catch (Exception e) {
					}
				}
				if (postConnection != null) {
					postConnection.disconnect();
				}
			}
			return pair;

		}

		@Override
		protected void onPostExecute(Pair result) {
			// do Something on ui Thread
			// closing progress dialog
			if (prodialog.isShowing()) {
				prodialog.dismiss();
			}

			// Posting is re-enabled whatever the result, including failures.
			enablepost = true;

			String finalResult = result.message.toString();
			String finalStatus = result.status.toString();

			Customlog.d("onPostExecute", result.status);

			finalResult = finalResult.trim();

			Customlog.d(Cons.APP_ALIAS, finalResult);

			// Every status shows the server or default message as a toast; only "ok" also clears
			// the input box and reloads the thread.
			if (finalStatus.equalsIgnoreCase(OTHER)) {

				Customlog.makeText(WriteComment.this, finalResult,
						Toast.LENGTH_SHORT);

			} else {
				if (finalStatus.equalsIgnoreCase(NOK)) {

					Customlog.makeText(WriteComment.this, finalResult,
							Toast.LENGTH_SHORT);

				} else if (finalStatus.equalsIgnoreCase(OK)) {
					// The input is emptied before reloadContent so the new comment shows once in
					// the list and not also in the box.
					commentMessage.setText("");
					Customlog.makeText(WriteComment.this, finalResult,
							Toast.LENGTH_SHORT);

					reloadContent();

				} else {
					Customlog.makeText(WriteComment.this, finalResult,
							Toast.LENGTH_SHORT);
				}
			}

		}

	}

	/**
	 * Result carrier from doInBackground to onPostExecute; both fields are always set, to defaults
	 * at first.
	 */
	private class Pair {
		public String message;
		public String status;
	}

}
