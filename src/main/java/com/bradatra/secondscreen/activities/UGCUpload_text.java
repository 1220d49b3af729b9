/*
 * uploadFile checks the description, then the subclass's checkFields, then asks for confirmation;
 * only the dialog's send button reaches beginUpload, which builds the fields and, while enablepost
 * allows it, starts MyAsyncTask. The task calls the overridable post() on a worker thread, which
 * fills a Pair with status, message and structure version; onPostExecute turns that into a popup
 * and, on "ok", may fetch the structure again through updateData. Back, goBack and the success
 * popup each raise Cons.doReload. The drawer-menu and icon methods only open other screens.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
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

import de.quist.app.errorreporter.ExceptionReporter;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a text to the programme's UGC gallery: one multipart POST to Cons.createUGC with no
 * file, confirmed and answered the way UGCUpload_v's upload is. On "ok" the popup closes the
 * screen and the gallery reloads. UGCUpload_v_scan and UGCUpload keep the dialogs, menu and
 * handlers and override the hooks below (layout, extras, checks, fields, URL, request).
 */
public class UGCUpload_text extends Activity {
	/**
	 * uId comes from preferences in onCreate and is empty when no user id is stored; compId and
	 * titlePage come from the intent in readExtras.
	 */
	String uId, compId, titlePage;
	EditText etextDesc;
	/**
	 * False from the moment the post task is executed until onPostExecute runs, so one post runs
	 * at a time.
	 */
	Boolean enablepost = true;
	/**
	 * Status strings the reply is compared with, ignoring case; UNK_MSG is the text shown when no
	 * message could be read.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before any view lookup and readExtras runs last, so an override can
		// find its own views, as UGCUpload finds its path field.
		setContentView(layoutId());
		ExceptionReporter.register(this);
		uId = loadPreferences(Cons.PREF_USR_ID);
		etextDesc = (EditText) findViewById(R.id.etextDesc);
		readExtras();
	}

	/** The screen's layout; its android:onClick names must be public methods of the class. */
	protected int layoutId() {
		return R.layout.ugc_upload_text;
	}

	/** Reads the extras ProgramListUGC sends, ugid and titlePage, and shows the title. */
	protected void readExtras() {
		// Both extras are required: a missing one makes getStringExtra return null and trim throw,
		// so the screen fails to open.
		compId = getIntent().getStringExtra("ugid").trim();
		titlePage = getIntent().getStringExtra("titlePage").trim();
		TextView title_view = (TextView) findViewById(R.id.ugcHeadTitle);
		title_view.setText(titlePage.toUpperCase());
	}

	private String loadPreferences(String key) {
		SharedPreferences sp = getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		// Missing keys read as an empty string.
		return sp.getString(key, "");
	}

	/** Upload Data to Server */
	public void uploadFile(View view) {
		// A blank description stops here with a toast before the subclass checks run.
		if (etextDesc.getText().toString().trim().length() < 1) {
			Customlog.makeText(UGCUpload_text.this, R.string.popup_ugcdesc_null, Toast.LENGTH_SHORT);
		} else if (checkFields()) {
			confirmation();
		}
	}

	/** Checks after the description's; false once one has shown its toast. The text needs none. */
	protected boolean checkFields() {
		return true;
	}

	/** Confirmation */
	public void confirmation() {
		final Dialog dialog = new Dialog(UGCUpload_text.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.secondscreen_def_dialog_two);

		TextView numberText = (TextView) dialog.findViewById(R.id.disclaimerText);
		numberText.setText(getApplicationContext().getResources().getText(R.string.reg_c_4));

		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		LinearLayout send = (LinearLayout) dialog.findViewById(R.id.buttonTwo);

		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows behind
		// it, and FLAG_WATCH_OUTSIDE_TOUCH reports such touches to the dialog as outside events.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				beginUpload();
			}
		});
		dialog.show();
	}

	private void beginUpload() {
		// The fields are built even while a post is running; they are simply dropped then.
		HashMap<String, String> params = uploadFields();
		if (enablepost) {
			enablepost = false;
			new MyAsyncTask().execute(params);
		}
	}

	/** The form fields posted: a text, with no file. */
	protected HashMap<String, String> uploadFields() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uId);
		// "false" tells the server no file part follows; UGCUpload overrides this to "true" and
		// adds the image type.
		params.put("upload_file", "false");
		params.put("message", etextDesc.getText().toString().trim());
		params.put("catId", UserUtils.getUGCTypeId("text"));
		params.put("ugid", compId);
		return params;
	}

	/** The URL the fields are posted to. */
	protected String uploadUrl() {
		return Cons.createUGC;
	}

	/**
	 * Posts the fields as multipart/form-data to uploadUrl() in one request and reads the reply's
	 * status, message and structure version into process.
	 */
	protected void post(HashMap<String, String> parameter, Pair process) throws Exception {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		URL url = new URL(uploadUrl());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		// HashMap has no fixed order, so the parts may go out in any order. Values are written as
		// UTF-8 bytes, but names and headers go through writeBytes, which keeps only the low byte
		// of each char, so field names must be ASCII.
		for (String key : parameter.keySet()) {
			Customlog.d("User SignIn", "POST- " + key + " Value : " + parameter.get(key));
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
			dos.writeBytes(lineEnd);
			dos.writeBytes(lineEnd);
			dos.write(parameter.get(key).getBytes("UTF-8"));
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + lineEnd);
		}
		// A blank line, then the closing boundary with its two trailing hyphens, ends the body.
		dos.writeBytes(lineEnd);
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		// getResponseCode sends the request; getInputStream throws for an error status, and the
		// exception reaches doInBackground, which keeps the defaults.
		int serverResponseCode = conn.getResponseCode();
		Customlog.d(String.valueOf(serverResponseCode), conn.getResponseMessage());
		String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());
		Customlog.d("responseMessage", responseMessage);
		try {
			JSONObject dataResult = new JSONObject(responseMessage);
			// Keys are read in the order status, message, version. If message is missing, status
			// is already set, so an "ok" reply keeps the unknown-message text; a missing version
			// leaves the stored one, which updateData then finds equal.
			process.status = dataResult.getString("status").trim();
			process.message = dataResult.getString("message").trim();
			process.version = dataResult.getString(Cons.STRUCTURE_VERSION_TAG).trim();
		} catch (JSONException e) {
		}
		dos.flush();
		dos.close();
	}

	/**
	 * customAlert true shows alert as given and ignores popUpMessage; false shows the popUpMessage
	 * string resource.
	 */
	public void popUpOne(boolean customAlert, int popUpMessage, final int isGoBack, final String alert) {
		final Dialog dialog = new Dialog(UGCUpload_text.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_one);
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);

		LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		if (customAlert) {
			MessageAlert.setText(alert);
		} else {
			MessageAlert.setText(getApplicationContext().getResources().getText(popUpMessage));
		}
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		no_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the success popup (isGoBack == 1) closes the screen and asks the gallery
				// to reload.
				if (isGoBack == 1) {
					finish();
					Cons.doReload = true;
				}
			}
		});
		dialog.show();
	}

	public void goBack(View view) {
		// Raised even when nothing was posted.
		Cons.doReload = true;
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Cons.doReload = true;
		finish();
	}

	private void updateData(String version) {
		// The structure is fetched again when the server's version differs from the stored one.
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		if (serverVersion != currentVersion) {
			String gets = Cons.getProgram;
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);
			new ContentUpdaterTask(UGCUpload_text.this).execute(gets);
		}
	}

	//-- Drawer Menu Utilities
	public void dismisMenu(View v) {
		LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (layoutMenu.getVisibility() == View.VISIBLE) {
			layoutMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * index is the tapped list position; entries 2 and 3 also pass the menu title at that position
	 * and the page's address. Any index outside 0 to 3 only closes the drawer.
	 */
	protected void selectedIndex(int index) {
		LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (layoutMenu.getVisibility() == View.VISIBLE) {
			layoutMenu.setVisibility(View.GONE);
		}
		Intent doIntent;
		switch (index) {
			case 0:
				doIntent = new Intent(getApplicationContext(), UserProfile.class);
				startActivity(doIntent);
			 break;
			case 1:
				doIntent = new Intent(getApplicationContext(), QRInbox.class);
				startActivity(doIntent);
			 break;
			case 2:
				doIntent = new Intent(getApplicationContext(), SecondScreenContact.class);
				doIntent.putExtra("title", Constant.HOME_MENU[index]);
				doIntent.putExtra("description", Cons.CONTACT_URL);
				startActivity(doIntent);
			 break;
			case 3:
				doIntent = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
				doIntent.putExtra("title", Constant.HOME_MENU[index]);
				doIntent.putExtra("description", Cons.ABOUT_URL);
				startActivity(doIntent);
			 break;
		}
	}

	public void scanQRCode(View w) {
		startActivity(new Intent(getApplicationContext(), QRScanner.class));
	}

	public void notificationIcon(View w) {
		startActivity(new Intent(getApplicationContext(), Notification.class));
	}

	public void streamIcon(View w) {
		startActivity(new Intent(getApplicationContext(), StremingActivity.class));
	}

	public void showMenu(View v) {
		LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		layoutMenu.setVisibility(View.VISIBLE);
		ListView homeList = (ListView) findViewById(R.id.listMenu);
		// A new adapter and listener are set each time the drawer opens.
		homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
		homeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectedIndex(arg2);
			}
		});
	}

	/** Runs post() off the main thread with a progress dialog and answers with a popup. */
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(UGCUpload_text.this);
			// Cancelling hides the spinner only; post() keeps running and onPostExecute still
			// shows the answer.
			dialog.setCancelable(true);
			dialog.setMessage(Constant.USER_WAIT);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setProgress(0);
			dialog.show();
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {
			Pair process = new Pair();
			// Defaults for a post that throws: a "nok" popup with the unknown-message text, and
			// the stored version.
			process.message = UNK_MSG;
			process.status = NOK;
			process.version = loadPreferences(Cons.CURR_STRUCTURE_VERSION);
			try {
				// Exceptions from post() are logged and swallowed; whatever post() had put into
				// process before the failure is kept.
				post(params[0], process);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return process;
		}

		@Override
		protected void onPostExecute(Pair data) {
			dialog.cancel();
			// Re-enables posting whatever the outcome, so the user can retry.
			enablepost = true;
			String responseMessage = data.message.trim();
			String responseStatus = data.status.trim();
			Customlog.d(Cons.APP_ALIAS, responseMessage);
			if (responseStatus.equalsIgnoreCase(OTHER)) {
				popUpOne(false, R.string.toast_error_connection, 0, "");
			} else if (responseStatus.equalsIgnoreCase(NOK)) {
				popUpOne(true, R.string.toast_zero, 0, responseMessage);
			} else if (responseStatus.equalsIgnoreCase(OK)) {
				updateData(data.version);
				// The success popup gets isGoBack 1, so its button closes the screen.
				popUpOne(true, R.string.toast_zero, 1, responseMessage);
			} else {
				// Any other status gets a short connection-error toast, and the screen stays open.
				Customlog.makeText(UGCUpload_text.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
			}
		}
	}

	/** Parsed status, message and structure version of the reply. */
	protected class Pair {
		public String message;
		public String status;
		/**
		 * Starts as the stored structure version and is overwritten only by a reply that carries
		 * the tag.
		 */
		public String version;
	}
}
