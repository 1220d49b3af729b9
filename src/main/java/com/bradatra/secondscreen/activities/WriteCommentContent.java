/*
 * Shows one content item's author name, avatar and description above a paged list of comments on
 * it, and lets the user post a new comment. Comment pages are fetched on background threads by
 * loadContent; the replies come back through onResult on the UI thread and are appended to the
 * adapter. The scroll listener asks for the next page whenever the end of the list comes into
 * view. A post goes out through MyAsyncTask as a multipart POST, and an "ok" status clears the
 * input and calls reloadContent, which empties the list and starts paging again from row 1. The
 * counters lastRow, loadGeneration and lastVisual are shared by these paths and are read and
 * changed on the UI thread.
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
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebResultListener so that comment pages fetched in loadContent end up in onResult
 * below.
 */
public class WriteCommentContent extends Activity implements WebResultListener {
	EditText commentMessage;
	String text = "", cdId;
	String uid;
	ListView contentList;
	UGCCommentAdapter adapter;
	ArrayList<Content> contents;
	ImageLoader imageLoader;
	ProgressBar pBar;
	/**
	 * False while a post is in flight and set back to true in onPostExecute, so extra taps on send
	 * before the reply arrives start no second request.
	 */
	Boolean enablepost = true;

	/**
	 * Status strings the comment server answers with, compared case-insensitively in
	 * onPostExecute; NOK is also the status a post reports when it fails before a reply is parsed.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	
	/**
	 * The last [rows] value sent; 0 means no page has been asked for since start or since the last
	 * reload.
	 */
	int lastRow = 0;
	/**
	 * Bumped by reloadContent; a page reply is used only if the generation it was requested under
	 * is still the current one, so pages from before a reload never land in the cleared list.
	 */
	int loadGeneration = 0;
	// last sum that asked for a page from the scroll listener
	int lastVisual = 0;
	
	
	/**
	 * Context tag handed to HttpUtils.webGet along with each page request.
	 */
	String WEB_CONTEXT = "SecondScreen";
	
	String GA_DATA = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comment);
		
		// All four extras must be present, since each is trimmed as soon as it is read.
		String description = getIntent().getStringExtra("description").trim();
		cdId = getIntent().getStringExtra("id").trim();
		String user_name = getIntent().getStringExtra("title")
				.trim();
		String avatar = getIntent().getStringExtra("avatar").trim();
		
		//Google Analityc
		GA_DATA = loadPreferences(Cons.PREF_GA_DATA_COMMENT);
		Tracker easyTracker = EasyTracker.getInstance(this);
		// A stored analytics prefix of two or more characters gives a screen name like "prefix |
		// Comment | name"; otherwise the fixed "CONTENT | COMMENT | name" is used.
		if(GA_DATA.length() > 1){
			easyTracker.set("&cd", GA_DATA+" | "+"Comment"+" | "+user_name);	
		}else{
			easyTracker.set("&cd", "CONTENT | COMMENT | "+user_name);
		}
		easyTracker.send(MapBuilder.createAppView().build());
		//End Google Analityc
		
		if (description.length() < 1
				|| description == null
				|| description.equalsIgnoreCase("null")) {
			// Empty or literal "null" descriptions are replaced with a fixed quoted message, so
			// the description view is never left blank.
			description = "\"Gagal mengambil data\"";
		}
		
		pBar = (ProgressBar) findViewById(R.id.pbComment);
		
		ProgressBar pbar = (ProgressBar) findViewById(R.id.progressBarImage);
		SquareImageView posterAvatar = (SquareImageView) findViewById(R.id.imgUploader);
		Picasso.with(WriteCommentContent.this).load(avatar)
				.placeholder(R.color.transparent)
				.error(com.library.R.drawable.ic_launcher).into(posterAvatar);
		TextView posterName = (TextView) findViewById(R.id.uploaderName);
		TextView postDate = (TextView) findViewById(R.id.uploaderPostTime);
		TextView postMessage = (TextView) findViewById(R.id.uploaderMessage);
		posterName.setText(user_name);
		postDate.setVisibility(View.GONE);
		postMessage.setText(description);
		// Empty string when no user id is stored, and that empty value is then posted as the uid.
		uid = loadPreferences(Cons.PREF_USR_ID);
		commentMessage = (EditText) findViewById(R.id.editTextComment);
		
		contentList = (ListView) findViewById(R.id.commentListView);
		contents = new ArrayList<Content>();
		adapter = new UGCCommentAdapter(WriteCommentContent.this,
				WriteCommentContent.this,
				R.layout.item_adapter_timeline_comment, contents, 5);
		contentList.setAdapter(adapter);
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first item 0, 5 visible, 5 in total gives 6 > 5, so the next page is
				// requested; further scroll events with the same sum 6 stop at the lastVisual
				// check; once 5 more rows arrive (total 10), the sum must reach 11 to ask again.
				int vis = firstVisibleItem + 1 + visibleItemCount;

				if (vis > totalItemCount) {
					if (vis == lastVisual)
						return;

					lastVisual = vis;

					loadContent(Cons.getContentComment, WEB_CONTEXT);
				}
			}
		});
	}

	private void reloadContent(){
		lastRow = 0;
		loadGeneration++;
		// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
		lastVisual = 1;
		adapter.clear();
		adapter.notifyDataSetChanged();
		loadContent(Cons.getContentComment, WEB_CONTEXT);
	}
	
	private void loadContent(final String url,
			final String context) {
		// Each request sends the next [rows] value (1, 2, 3…). It is counted here on the UI
		// thread, so two loads started together never send the same value, and reloadContent
		// sets it back to 0 so the next request sends 1.
		final int row = ++lastRow;
		final int gen = loadGeneration;
		new Thread() {
			public void run() {
				// The URL template's [userid], [cd_id] and [rows] placeholders are filled from
				// preferences, the content id and the page counter.
				String tempUrl = url;
				tempUrl = tempUrl.replace("[userid]",
						loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[cd_id]", cdId);
				tempUrl = tempUrl.replace("[rows]",String.valueOf(row));

				Customlog.d("URL Http", tempUrl);
				try {
					HttpUtils.webGet(tempUrl, context, new WebResultListener() {
						public void onResult(final String resData, final String resContext, final Object resAddData) {
							runOnUiThread(new Runnable() {
								public void run() {
									// Replies whose generation is stale are dropped here, on the
									// UI thread, where reloadContent also changes loadGeneration,
									// so the check and the bump cannot interleave.
									if (gen == loadGeneration) {
										WriteCommentContent.this.onResult(resData, resContext, resAddData);
									}
								}
							});
						}
					});
				} catch (NullPointerException npe) {
				}

			}
		}.start();
	}

	public void goBack(View v) {
		Cons.doReload = true;
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Cons.doReload = true;
		finish();
	}

	public void sendComment(View view) {
		text = commentMessage.getText().toString().trim();
		// Only trimmed text longer than 3 characters is sent: "abc" gets the warning toast, "abcd"
		// is posted.
		if (text.length() > 3) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("cdid", cdId);
			params.put("text", text);

			MyAsyncTask asynctask = new MyAsyncTask();
			if (enablepost) {
				enablepost = false;
				asynctask.execute(params);
			}
		} else {
			Customlog.makeText(WriteCommentContent.this,
					R.string.tl_comment_warn, Toast.LENGTH_SHORT);
		}

	}

	private String loadPreferences(String key) {
		SharedPreferences preferences = getSharedPreferences(Cons.GLOBAL_PREF,
				MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	private class MyAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, Pair> {

		protected Context applicationContext;
		String urlServer = Cons.commentContent;
		Dialog prodialog;
		
		/**
		 * With no argument the task posts to Cons.commentContent, as sendComment does; a first
		 * argument replaces that URL.
		 */
		public MyAsyncTask(String... urlServer) {
			if (urlServer.length > 0) {
				this.urlServer = urlServer[0];
			}
		}

		@Override
		protected void onPreExecute() {
			// Fullscreen translucent progress dialog shown while posting; it is cancelable.
			prodialog = new Dialog(WriteCommentContent.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			prodialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			prodialog.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			prodialog.setCancelable(true);
			prodialog.show();
		}

		@Override
		protected Pair doInBackground(
				HashMap<String, String>... paramsParam) {
			int serverResponseCode = 0;
			String responseMessage = "";
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			HashMap<String, String> params = paramsParam[0];
			String resultMessage = UNK_MSG;
			String responseStatus = NOK;

			// Starts as NOK with the unknown-message text, so any exception below returns this
			// Pair and the user gets a toast instead of a crash.
			Pair p = new Pair();
			p.message = resultMessage;
			p.status = responseStatus;

			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			InputStream is = null;
			try {

				URL url = new URL(urlServer);

				conn = (HttpURLConnection) url
						.openConnection();

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Connection", "Keep-Alive");

				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				dos = new DataOutputStream(
						conn.getOutputStream());

				// Write request parameters as multipart form fields
				Set<String> keys = params.keySet();
				// Each field goes out as a boundary line, a Content-Disposition header naming the
				// field, a blank line, the value and a line end.
				for (String key : keys) {
					Customlog.d("User SignIn", "POST- " + key);
					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\""
							+ key + "\"");

					dos.writeBytes(lineEnd);
					dos.writeBytes(lineEnd);

					// The value is written as UTF-8 bytes so every character reaches the server
					// as typed.
					dos.write(params.get(key).getBytes("UTF-8"));

					dos.writeBytes(lineEnd);

					dos.writeBytes(twoHyphens + boundary + lineEnd);
				}

				dos.writeBytes(lineEnd);
				// The boundary followed by "--" marks the end of the multipart body.
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the response code completes the request; for an error status
				// getInputStream below throws, and the outer catch returns the default Pair.
				serverResponseCode = conn.getResponseCode();
				responseMessage = conn.getResponseMessage();

				Customlog.d(String.valueOf(serverResponseCode),
						responseMessage);

				is = conn.getInputStream();
				responseMessage = HttpUtils.getContentFromInputStream(is);

				Customlog.d("responseMessage", responseMessage);
				// If the reply is not JSON or lacks "status" or "message", the defaults NOK and
				// the unknown-message text are kept.
				try {
					JSONObject dataResult = new JSONObject(responseMessage);

					responseStatus = dataResult.getString("status")
							.trim();

					resultMessage = dataResult.getString(
							"message").trim();

				} catch (JSONException je) {
				} catch (NullPointerException npe) {
				}

				dos.flush();
				dos.close();
				p.message = resultMessage;
				p.status = responseStatus;

				return p;

			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				try {
					if (dos != null)
						dos.close();
				} catch (Exception e) {
				}
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
				if (conn != null)
					conn.disconnect();
			}
			return p;
		}

		@Override
		protected void onPostExecute(Pair result) {
			// The dialog is closed and posting re-enabled before the status is examined, so every
			// outcome leaves the send button usable.
			if (prodialog.isShowing())
				prodialog.dismiss();

			enablepost = true;

			String responseMessage = result.message.toString();
			String responseStatus = result.status.toString();

			Customlog.d("onPostExecute", result.status);

			responseMessage = responseMessage.trim();

			Customlog.d(Cons.APP_ALIAS, responseMessage);

			// Every branch shows the server message; only "ok" also clears the input and reloads
			// the list so the new comment appears.
			if (responseStatus.equalsIgnoreCase(OTHER)) {
				Customlog.makeText(WriteCommentContent.this, responseMessage,
						Toast.LENGTH_SHORT);
			} else if (responseStatus.equalsIgnoreCase(NOK)) {
				Customlog.makeText(WriteCommentContent.this, responseMessage,
						Toast.LENGTH_SHORT);
			} else if (responseStatus.equalsIgnoreCase(OK)) {
				
				commentMessage.setText("");
				Customlog.makeText(WriteCommentContent.this, responseMessage,
						Toast.LENGTH_SHORT);
				reloadContent();
			} else {
				Customlog.makeText(WriteCommentContent.this, responseMessage,
						Toast.LENGTH_SHORT);
			}

		}

	}

	/**
	 * Result of one post: the server's status string and the message to toast.
	 */
	private class Pair {
		public String message;
		public String status;
	}

	@Override
	public void onResult(final String data, final String context,
			final Object addData) {
		// A null or empty reply to a page request only shows the load-error toast and leaves the
		// list unchanged.
		if (data != null && data.length() != 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						JSONObject obj = new JSONObject(data);
						
						// The "data" field is read as text and split by JsonParser into one JSON
						// string per comment, each turned into a map of the six listed keys.
						String JSONArrayList = obj
								.getString("data").trim();
						String[] arrStrJson = JsonParser
								.getJsonObjectsFromArray(JSONArrayList);
						String[] keys = {
								"id",
								"text",
								"date",
								"uid",
								"name",
								"avatar"};
						
						for (int i = 0; i < arrStrJson.length; i++) {
							map = JsonParser.fromJsonToMap(arrStrJson[i],
									keys);
							// Only non-empty maps become rows; the spinner is hidden once the
							// first row is added, and also when the reply cannot be parsed.
							if (!map.isEmpty()) {
								try {
									pBar.setVisibility(View.GONE);
								}catch(Exception e){
									
								}
								adapter.add(new Content(map));
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						pBar.setVisibility(View.GONE);
						Customlog.makeText(WriteCommentContent.this,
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
					Customlog.makeText(WriteCommentContent.this,
							R.string.toast_error_load_comment,
							Toast.LENGTH_SHORT);

				}

			});
		}
	}

		/**
		 * Hides the side menu if it is showing; does nothing otherwise.
		 */
		public void dismisMenu(View view) {
			LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);

			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
			}
		}

	
	/**
	 * Closes the side menu, then opens the screen for the tapped entry: 0 user profile, 1 QR
	 * inbox, 2 contact page, 3 about page; positions 2 and 3 also pass the HOME_MENU title and a
	 * page URL as extras. Any other position only closes the menu.
	 */
	protected void selectedIndex(int position) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);

		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}

		switch (position) {
		case 0:
			Intent baseScreen = new Intent(this.getApplicationContext(),
					 UserProfile.class);
			startActivity(baseScreen);
			break;
		case 1:
			Intent scanner = new Intent(this.getApplicationContext(),
					QRInbox.class);
			startActivity(scanner);
			break;
		case 2:
			Intent goAbout = new Intent(this.getApplicationContext(),
					SecondScreenContact.class);
			goAbout.putExtra("title", Constant.HOME_MENU[position]);
			goAbout.putExtra("description", Cons.CONTACT_URL);
			startActivity(goAbout);
			break;
		case 3:
			Intent goContact = new Intent(this.getApplicationContext(),
					SecondScreenAboutUs.class);
			goContact.putExtra("title", Constant.HOME_MENU[position]);
			goContact.putExtra("description", Cons.ABOUT_URL);
			startActivity(goContact);
			break;
		default:
			break;
		}
	}

	public void scanQRCode(View view) {
		Intent scanner = new Intent(this.getApplicationContext(),
				QRScanner.class);
		startActivity(scanner);
	}

	public void notificationIcon(View view) {
		Intent notification = new Intent(this.getApplicationContext(),
				 Notification.class);
		startActivity(notification);
	}

	public void streamIcon(View view) {
		Intent streaming = new Intent(this.getApplicationContext(),
				 StremingActivity.class);
		startActivity(streaming);
	}

	/**
	 * Shows the side menu and gives its list a new adapter and click listener on each call,
	 * routing taps to selectedIndex.
	 */
	public void showMenu(View view) {
		LinearLayout ls = (LinearLayout) findViewById(R.id.menuDrawers);
		ls.setVisibility(View.VISIBLE);
		ListView list = (ListView) findViewById(R.id.listMenu);
		list.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				selectedIndex(position);
			}
		});
	}
}
