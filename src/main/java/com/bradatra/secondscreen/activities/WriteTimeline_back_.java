/*
 * Screen for composing a timeline post: it checks the typed text, sends it with the user id,
 * component id and category id as multipart form fields, and reports the server's answer.
 * sendTimeline hands a field map to MyAsyncTask, which shows a progress overlay, runs the HTTP
 * POST off the UI thread and turns the JSON reply into a Pair. The enablepost flag is cleared
 * before a post starts and set again in onPostExecute, so a second tap cannot start a parallel
 * post. On status "ok" the screen finishes, Cons.doReload is raised, and updateData starts a
 * ContentUpdaterTask when the reply's structure version differs from the stored one. The rest of
 * the class handles the menu drawer, the share-icon toggles and buttons that open other screens.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.ImageLoader;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteTimeline_back_ extends Activity {

	/**
	 * Last trimmed message taken from the edit box by sendTimeline.
	 */
	String text = "";
	ImageLoader imageLoader;
	EditText timelineMessage;
	/**
	 * True when a new post may start. It is cleared just before execute and restored in
	 * onPostExecute.
	 */
	Boolean enablepost = true;
	/**
	 * Compared to the reply's "status" ignoring case; NOK doubles as the result when sending or
	 * parsing fails.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	/**
	 * Fallback text shown when the reply has no readable "message".
	 */
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	/**
	 * Taken from shared preferences; it is "" when nothing has been stored under the user-id key.
	 */
	String uid;
	String compId;
	String ugcId;
	/**
	 * x and y each alternate between 0 and 1 on taps of their share icon, and they are read only
	 * by their toggle methods.
	 */
	int x = 0;
	int y = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_timeline);
		this.uid = this.loadPreferences(Cons.PREF_USR_ID);
		// The caller must supply a "ugid" extra, since trim is called on it directly. It becomes
		// the "ugid" field of each post.
		this.compId = getIntent().getStringExtra("ugid").trim();

		this.timelineMessage = (EditText) findViewById(R.id.editTextTimeLine);
		TextView timelineTitle = (TextView) findViewById(R.id.writeTimelineTitle);

		// A missing "titlePage" extra makes trim throw; the empty catch keeps the title already in
		// the layout.
		try {
			String titlePage = getIntent().getStringExtra("titlePage").trim();
			timelineTitle.setText(titlePage.toUpperCase());
		} catch (Exception e) {}

	}

	
	public void goBack(View view){
		// Raising doReload before finish tells the screen below to refresh; the back key path does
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
	 * Integer.parseInt needs both strings to be numbers, so an empty stored version throws.
	 * Example: reply "12" against stored "11" fetches new content, while equal values skip it.
	 */
	private void updateData(String version) {

		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(this
				.loadPreferences(Cons.CURR_STRUCTURE_VERSION));

		if (serverVersion != currentVersion) {
			// The template's "[userid]" marker is swapped for Cons.NEW_MEDIA_ID, and the resulting
			// URL is what the updater task loads.
			String gets = Cons.getProgram;
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);

			ContentUpdaterTask get = new ContentUpdaterTask(this);
			get.execute(gets);
		}
	}


	public void sendTimeline(View view) {

		// Whitespace is trimmed first so it cannot satisfy the length rule.
		this.text = this.timelineMessage.getText().toString().trim();
		String catId = UserUtils.getComponenTypeId("timeline");
		 
		 
		// The trimmed text must be at least 4 characters: "test" is posted, while "ok!" or a blank
		// box shows the warning instead.
		if (text.length() > 3) {
			// The map's order is irrelevant because the task writes each entry as a separate form
			// part.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", this.uid);
			params.put("ugid", this.compId);
			params.put("catId", catId);
			params.put("message", this.text);
			params.put("upload_file ", "false");
			
			MyAsyncTask asynctask = new MyAsyncTask();
			// While a post is pending, a further tap creates a task but never runs it.
			if (enablepost) {
				enablepost = false;
				asynctask.execute(params);
			}
		} else {
			Customlog.makeText(WriteTimeline_back_.this,
					R.string.tl_comment_warn, Toast.LENGTH_SHORT);
		}
	}
	


	/* #################################################################### */
	// TODO Menu drawers
	/* #################################################################### */

	private String loadPreferences(String key) {
		// A missing key yields "", which callers then send or parse without a check.
		return getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE).getString(
				key, "");
	}

	// CLOSE DRAWER MENU
	
	public void dismisMenu(View view){
		
		// Hides the drawer if it is open and leaves it as it is otherwise.
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
    	if (menu.getVisibility() == View.VISIBLE) {
    		menu.setVisibility(View.GONE);
    	}
		
	}
	
	/*
	 * 0:PROFILE 1:QR INBOX 2:CONTACT 3:ABOUT
	 */
	protected void selectedIndex(int position) {

    	// Closing the drawer first means it is not left open behind the next screen.
    	LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
    	if (menu.getVisibility() == View.VISIBLE) {
    		menu.setVisibility(View.GONE);
    	}

        // Only 0 to 3 lead anywhere. The contact and about screens receive the HOME_MENU label at
        // that index as the title and a URL constant as the description.
        switch (position) {
		case 0:
			startActivity(new Intent(getApplicationContext(),UserProfile.class));
			break;
		case 1:
			startActivity(new Intent(getApplicationContext(), QRInbox.class));
			break;
		case 2:
			/*
			default contact us
			 */
			Intent myIntent = new Intent(getApplicationContext(),SecondScreenContact.class);
			myIntent.putExtra("title", Constant.HOME_MENU[position]);
			myIntent.putExtra("description", Cons.CONTACT_URL);
			startActivity(myIntent);
			break;
		case 3:
			/*
			 * default about 
			 */
			Intent intent = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			intent.putExtra("title", Constant.HOME_MENU[position]);
			intent.putExtra("description", Cons.ABOUT_URL);
			startActivity(intent);
			  
			break;	
		default:
			break;
		}
    	
    }
	
	/* #################################################################### */
	// TODO Share
	/* #################################################################### */
	
	public void twitterLogin(View view){
		
		// A tap alternates x and the icon between on and off; no other state is touched.
		ImageView img = (ImageView) findViewById(R.id.btnTwitter);
		if(x == 0){
			x = 1;
			img.setImageDrawable(getResources().getDrawable(R.drawable.sharing_twitter_on));
		}else{
			x = 0;
			img.setImageDrawable(getResources().getDrawable(R.drawable.sharing_twitter_off));
		}
	}
	
	public void facebookLogin(View view){
		
		ImageView img = (ImageView) findViewById(R.id.btnFacebook);
		// Mirrors twitterLogin, using y and its own pair of drawables.
		if(y == 0){
			y = 1;
			img.setImageDrawable(getResources().getDrawable(R.drawable.sharing_facebook_on));
		}else{
			y = 0;
			img.setImageDrawable(getResources().getDrawable(R.drawable.sharing_facebook_off));
		}
	}

	/*
	 * QR code scanner
	 */
	public void scanQRCode(View view) {
		startActivity(new Intent(getApplicationContext(), QRScanner.class));	
	}
	
	/*
	 * Notification
	 * 
	 */
	
	public void notificationIcon(View view){
		startActivity(new Intent(getApplicationContext(), Notification.class));
	}
	
	/*
	 * Streaming
	 * 
	 */
	
	public void streamIcon(View view){
		startActivity(new Intent(getApplicationContext(), StremingActivity.class));
	}

	/**
	 * The adapter and listener are replaced on every call, so the menu list is rebuilt from
	 * Constant.HOME_MENU each time it opens.
	 */
	public void showMenu(View view) {

		((LinearLayout) findViewById(R.id.menuDrawers))
				.setVisibility(View.VISIBLE);
		ListView homeList = (ListView) findViewById(R.id.listMenu);
		homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
		
		homeList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The clicked row index is passed straight through, so row order in HOME_MENU
					// must match the switch in selectedIndex.
					selectedIndex(position);
				}
		});

	}

	// #################################
	// TODO INterne class
	// #################################

	private class Pair {
		/**
		 * Moves the upload outcome from doInBackground to onPostExecute. Each field holds a
		 * default before the request, so none is null.
		 */
		public String message;
		public String status;
		public String version;
	}

	/* ################### MY ASYNC TASK ############################## */

	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {

		/**
		 * Shown before the upload and dismissed when the result arrives.
		 */
		Dialog prodialog;
		protected Context applicationContext;
		String urlServer = Cons.createUGC;

		/**
		 * The varargs let a caller override the Cons.createUGC target with its first argument;
		 * sendTimeline passes none.
		 */
		public MyAsyncTask(String... urlServer) {
			if (urlServer.length > 0)
				this.urlServer = urlServer[0];
		}

		@Override
		protected void onPreExecute() {
			Customlog.d("urlServer", urlServer);
			// Translucent full-screen overlay. NOT_TOUCH_MODAL lets outside touches reach windows
			// underneath, and WATCH_OUTSIDE_TOUCH reports them. setCancelable(true) lets back
			// close the overlay, though the post still completes.
			prodialog = new Dialog(WriteTimeline_back_.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			prodialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			prodialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			prodialog.setCancelable(true);
			prodialog.show();
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {

			HttpURLConnection conn = null;
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			// Only the first map handed to execute is read.
			HashMap<String, String> paramsHash = params[0];
			// These defaults (NOK, unknown message, stored version) are returned unless the whole
			// exchange and the parsing succeed.
			String message = UNK_MSG;
			String status = NOK;
			String newStructureVersion = loadPreferences(Cons.CURR_STRUCTURE_VERSION);
			Pair dataPair = new Pair();
			dataPair.message = message;
			dataPair.status = status;
			dataPair.version = newStructureVersion;
			try {

				// ------------------ CLIENT REQUEST
				URL url = new URL(urlServer);
				// Open a HTTP connection to the URL
				conn = (HttpURLConnection) url.openConnection();
				// Allow Inputs
				conn.setDoInput(true);
				// Allow Outputs
				conn.setDoOutput(true);
				// Don't use a cached copy.
				conn.setUseCaches(false);
				// Use a post method.
				conn.setRequestMethod("POST");
				// The same boundary string appears in every part separator written below, and the
				// two must agree.
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());

				Set<String> keys = paramsHash.keySet();
				Iterator<String> i = keys.iterator();

				// while for FIELDS
				while (i.hasNext()) {
					// HashMap order is unspecified, so the field order varies. For uid "42" a part
					// is: --*****, then Content-Disposition: form-data; name="uid", then an empty
					// line, then 42, each followed by CRLF. Values are written as UTF-8 bytes; the
					// other lines use writeBytes, which writes only the low byte of each char.
					String key = i.next();
					Customlog.d("User SignIn", "POST- " + key + " : "
							+ paramsHash.get(key));
					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\""
							+ key + "\"" + "");
					dos.writeBytes(lineEnd);
					dos.writeBytes(lineEnd);
					dos.write(paramsHash.get(key).getBytes("UTF-8"));
					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + lineEnd);

				}

				// closing boundary of the multipart form data
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// ------------------ read the SERVER RESPONSE
				int serverResponseCode = conn.getResponseCode();
				String serverResponseMessage = conn.getResponseMessage();

				Customlog.d(String.valueOf(serverResponseCode),
						serverResponseMessage);

				// For HTTP error codes getInputStream throws IOException, which lands in the outer
				// catch and keeps the defaults.
				String responseMessage = HttpUtils
						.getContentFromInputStream(conn.getInputStream());

				// #################################################
				Customlog.d("responseMessage", responseMessage);

				// The reads run in order, and a missing key stops at that point. Example: a reply
				// with status "nok" and no "message" keeps nok but shows the unknown-message text.
				try {
					JSONObject dataResult = new JSONObject(responseMessage);
					status = dataResult.getString("status").trim();
					message = dataResult.getString("message").trim();
					newStructureVersion = dataResult
							.getString(Cons.STRUCTURE_VERSION_TAG);
				} catch (JSONException e) {
				} catch (NullPointerException e) {
				}

				dos.flush();
				dos.close();

				// Reached only when no exception was thrown; otherwise the Pair keeps its
				// defaults.
				dataPair.message = message;
				dataPair.status = status;
				dataPair.version = newStructureVersion;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block disconnects whether the post worked or not.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return dataPair;

		}// End doInBackground

		@Override
		protected void onPostExecute(Pair dataPair) {

			// The user may have cancelled the overlay already, so it is dismissed only if still
			// showing.
			if (prodialog.isShowing()) {
				prodialog.dismiss();
			}
			// Reset on every outcome so the user can try again after a failure.
			enablepost = true;
			String message = dataPair.message.toString().trim();
			String status = dataPair.status.toString().trim();
			String newStructureVersion = dataPair.version.toString().trim();

			Customlog.d("onPostExecute", dataPair.status);

			message = message.trim();
			Customlog.d(Cons.APP_ALIAS, message);

			// All outcomes display the reply message; "ok" additionally finishes and may trigger a
			// content update.
			if (status.equalsIgnoreCase(OTHER)) {
				Customlog
						.makeText(WriteTimeline_back_.this, message, Toast.LENGTH_SHORT);
			} else if (status.equalsIgnoreCase(NOK)) {
				Customlog
						.makeText(WriteTimeline_back_.this, message, Toast.LENGTH_SHORT);
			} else if (status.equalsIgnoreCase(OK)) {
				// finish does not stop this method, so updateData and the message below still run.
				finish();
				Cons.doReload = true;
				// If the reply had no version tag this is the stored value, the comparison finds
				// them equal, and no update starts.
				updateData(newStructureVersion);
				Customlog
						.makeText(WriteTimeline_back_.this, message, Toast.LENGTH_SHORT);
			} else {
				Customlog
						.makeText(WriteTimeline_back_.this, message, Toast.LENGTH_SHORT);
			}

		}

	}
}
