/*
 * Screen where the user writes a text comment on a poll and posts it, together with the stored
 * user id and the poll id from the launching intent, as a multipart form request on a background
 * AsyncTask. The enablepost flag lets only one post run at a time: sendTimeline clears it and
 * onPostExecute sets it again. An "ok" reply closes the screen, raises Cons.doReload and starts a
 * content update when the server's structure version differs from the stored one; other replies
 * only show the server message. The class also drives a menu drawer and shortcut icons that open
 * other activities.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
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

public class WriteTimelinePolling extends Activity{
	EditText timelineMessage;
	String text="",uid,ugcId,pollId;
	/**
	 * Status words matched case-insensitively against the server's "status" field in
	 * onPostExecute.
	 */
	String OK="ok", NOK="nok", OTHER="unk", UNK_MSG=Constant.UNKNOWN_MESSAGE;
	ImageLoader imageLoader;
	/**
	 * True while no post is running; a tap on send while it is false is ignored.
	 */
	Boolean enablepost=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_timeline);
		uid=loadPreferences(Cons.PREF_USR_ID);
		// The launching intent must carry "ugid"; its trimmed value is sent as the "pid" form
		// field.
		pollId = getIntent().getStringExtra("ugid").trim();
		
		timelineMessage = (EditText) findViewById(R.id.editTextTimeLine);
		TextView timelineTitle = (TextView) findViewById(R.id.writeTimelineTitle);
		((TextView)findViewById(R.id.postTag)).setText(R.string.write_poll_comment_tag);
		// The title extra is optional: if it is missing, the thrown exception is swallowed and the
		// layout's own title stays.
		try{
			String titlePage = getIntent().getStringExtra("titlePage").trim();
			timelineTitle.setText(titlePage);
		}catch(Exception e){}
	}
	public void goBack(View v) {
	    Cons.doReload=true;
	    finish();
	  }
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    Cons.doReload=true;
	    finish();
	}
	private void updateData(String version) {
		// Both versions must parse as integers. For example, server "5" against stored "4" differ,
		// so the program URL, with [userid] replaced by Cons.NEW_MEDIA_ID, is fetched by
		// ContentUpdaterTask; equal values do nothing.
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		if(serverVersion!=currentVersion){
			String gets=Cons.getProgram;
			gets=gets.replace("[userid]", Cons.NEW_MEDIA_ID);
			ContentUpdaterTask get=new ContentUpdaterTask(this);
			get.execute(new String[]{gets});
		}
		
	}
	public void sendTimeline(View v){
		
		text=timelineMessage.getText().toString().trim();

		// Only trimmed text longer than three characters is posted: "abcd" is sent, while "abc"
		// shows the warning toast.
		if(text.length()>3){

			HashMap<String, String> params= new HashMap<String, String>();
			params.put("uid", uid);
			params.put("pid", pollId);
			params.put("text", text);

			// A task object is built on every tap, but it runs only if no earlier post is still
			// pending.
			MyAsyncTask asynctask=new MyAsyncTask();
			
			if (enablepost){
				enablepost=false;
				asynctask.execute(params);
			}
		}else 
			Customlog.makeText(this, R.string.tl_comment_warn, Toast.LENGTH_SHORT);
		
	}

	/**
	 * Returns an empty string when the key has never been stored.
	 */
	private String loadPreferences(String keyPref){
		return getSharedPreferences(Cons.GLOBAL_PREF, Activity.MODE_PRIVATE).getString(keyPref, "");
	}
	public void dismisMenu(View v){
		LinearLayout menu=(LinearLayout)findViewById(R.id.menuDrawers);
		if(menu.getVisibility()==View.VISIBLE){
			menu.setVisibility(View.GONE);
		}
	}
	/**
	 * Closes the drawer first, then maps the list position to a screen: 0 profile, 1 QR inbox, 2
	 * contact, 3 about us. The last two also pass the menu label and a page URL. Other positions
	 * do nothing.
	 */
	protected void selectedIndex(int position) {
		LinearLayout menu=(LinearLayout)findViewById(R.id.menuDrawers);
		if(menu.getVisibility()==View.VISIBLE){
			menu.setVisibility(View.GONE);
		}
		switch (position) {
	
		case 0:
			startActivity(new Intent(getApplicationContext(),UserProfile.class));
			break;
		case 1:
			startActivity(new Intent(getApplicationContext(),QRInbox.class));
			break;
		case 2:
			Intent i = new Intent(getApplicationContext(),SecondScreenContact.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.CONTACT_URL);
			startActivity(i);
			break;
		case 3:
			i = new Intent(getApplicationContext(),SecondScreenAboutUs.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.ABOUT_URL);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	public void scanQRCode(View v){
		startActivity(new Intent(getApplicationContext(),QRScanner.class));
	}
	public void notificationIcon(View v){
		startActivity(new Intent(getApplicationContext(),Notification.class));
	}
	public void streamIcon(View v){
		startActivity(new Intent(getApplicationContext(),StremingActivity.class));
	}
	/**
	 * Shows the drawer and rebuilds the adapter and click listener each time it is opened.
	 */
	public void showMenu(View v){
		((LinearLayout)findViewById(R.id.menuDrawers)).setVisibility(View.VISIBLE);
		ListView homeList=(ListView)findViewById(R.id.listMenu);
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
	 * Carries the parsed reply from doInBackground to onPostExecute on the UI thread.
	 */
	private class Pair {
		public String message;
		public String status;
		public String version;
		
	}
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		protected Context applicationContext;
		/**
		 * Default endpoint, replaced only when a URL is passed to the constructor; sendTimeline
		 * passes none.
		 */
		String urlServer=Cons.commentPolling;
		Dialog prodialog;
		
		public MyAsyncTask(String... urlServer) {
			super();
			if (urlServer.length>0) this.urlServer=urlServer[0];
		
		}
		
			@Override
			protected void onPreExecute() {
				Customlog.d("urlServer", urlServer);
				
				// Full-screen translucent progress overlay. The not-touch-modal and watch-outside
				// flags let touches outside its window reach the activity underneath.
				prodialog=new Dialog(WriteTimelinePolling.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
				prodialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				prodialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

				// Back can dismiss the overlay early, which is why onPostExecute checks isShowing
				// before dismissing.
				prodialog.setCancelable(true);
				prodialog.show();
				
			}
	
			@SuppressWarnings("unchecked")
			@Override
			protected Pair doInBackground(HashMap<String, String>... maps) {
				String newLine = "\r\n";
				String twoHyphens = "--";
				String boundary = "*****";
				
				HashMap<String, String> map =maps[0];
				
				// Fallback values returned unchanged if the connection, the upload or the parsing
				// fails: unknown message, "nok" status and the stored structure version.
				String resultMessage=UNK_MSG;
				String resultStatus=NOK;
				String resultVersion = loadPreferences(Cons.CURR_STRUCTURE_VERSION); 
				
				Pair pair = new Pair();
				pair.message=resultMessage;
				pair.status=resultStatus;
				pair.version=resultVersion;
				
				HttpURLConnection connection = null;
				try {

					URL urlcon = new URL(urlServer);
					connection = (HttpURLConnection) urlcon
							.openConnection();

					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);

					DataOutputStream dstream = new DataOutputStream(connection
							.getOutputStream());

					Set<String> set = map.keySet();
					Iterator<String> it = set.iterator();
					// Each map entry becomes one form part: a boundary line, a Content-Disposition
					// header naming the key, a blank line, the UTF-8 bytes of the value, then a
					// line break and another boundary line.
					while (it.hasNext()) {
						String key = it.next();
						Customlog.d("User SignIn", "POST- " + key + " : "
								+ map.get(key));
						dstream.writeBytes(twoHyphens + boundary + newLine);
						dstream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
						dstream.writeBytes(newLine);
						dstream.writeBytes(newLine);
						dstream.write(map.get(key).getBytes("UTF-8"));
						dstream.writeBytes(newLine);
						dstream.writeBytes(twoHyphens + boundary + newLine);
					}

					// The closing delimiter is the boundary with trailing hyphens, "--*****--".
					dstream.writeBytes(newLine);
					dstream.writeBytes(twoHyphens + boundary + twoHyphens
							+ newLine);

					// The request body is fully written before this call, which sends the request
					// and waits for the status line.
					int serverResponseCode = connection.getResponseCode();
					String serverResponseMessage = connection.getResponseMessage();
					Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
					
					String responseMessage = HttpUtils.getContentFromInputStream(connection.getInputStream());
					Customlog.d("responseMessage", responseMessage);
					
					// Fields are read in order, so a missing key stops the rest. For example, a
					// reply with "status" but no "message" keeps the new status and the
					// unknown-message fallback.
					try {
						JSONObject dataResult=new JSONObject(responseMessage);
						resultStatus=dataResult.getString("status").trim();
						resultMessage=dataResult.getString("message").trim();
						resultVersion=dataResult.getString(Cons.STRUCTURE_VERSION_TAG);
					} catch (JSONException e) {
					} catch (NullPointerException e) {}

					dstream.flush();
					dstream.close();
					
					pair.message=resultMessage;
					pair.status=resultStatus;
					pair.version=resultVersion;
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) connection.disconnect();
				}
					
				return pair;
			}
	
			@Override
			protected void onPostExecute(Pair aPair) {
			
				// The flag is reset here on every completion, so the user can retry after a failed
				// post.
				if (prodialog.isShowing()) prodialog.dismiss();
				enablepost=true;
				String responseMessage = aPair.message.toString().trim();
				String responseStatus = aPair.status.toString().trim();
				String responseVersion =aPair.version.toString().trim();
				
				Customlog.d("onPostExecute", aPair.status);
			
				responseMessage=responseMessage.trim();
				Customlog.d(Cons.APP_ALIAS, responseMessage);

				// "unk", "nok" and any unrecognised status only show the message and keep the
				// screen open, so the text can be sent again.
				if (responseStatus.equalsIgnoreCase(OTHER)) {
					Customlog.makeText(WriteTimelinePolling.this,responseMessage,Toast.LENGTH_SHORT);		
				} else if (responseStatus.equalsIgnoreCase(NOK)) {
					Customlog.makeText(WriteTimelinePolling.this, responseMessage, Toast.LENGTH_SHORT);
				} else if (responseStatus.equalsIgnoreCase(OK)) {
					// After finish() the activity is still a valid context, so the update task and
					// the toast below can use it.
					finish();
					Cons.doReload=true;
					updateData(responseVersion);
					Customlog.makeText(WriteTimelinePolling.this, responseMessage, Toast.LENGTH_SHORT);
				} else {
					Customlog.makeText(WriteTimelinePolling.this, responseMessage, Toast.LENGTH_SHORT);
				}
			
			
				
			}
			
		}
}
