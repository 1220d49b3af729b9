/*
 * Runs a setup screen that gets a cloud messaging registration ID from Google Play Services and
 * posts it, with the user ID from the launch intent, to the server address in Cons.GCMReg.
 * onCreate reads the user fields from the intent, shows a blocking spinner and, if Play Services
 * is usable, starts registerInBackground. That task's onPostExecute either launches
 * VerificationTask with the ID or gives up and opens the dashboard. VerificationTask posts a
 * multipart form and reads a JSON status back. On "ok", regSuccess stores the intent fields and
 * the ID in shared preferences before opening the dashboard.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.activities.SecondScreenDashboard;
import com.utils.HttpUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This code will setup GCM IDs and send to the Connect Server for futher Processing
 * </p>
 * 
 */
public class CloudRegister extends Activity {
	/**
	 * Carries the server's reply from the worker thread to onPostExecute; message and status start
	 * as the unknown-message text and "nok", and are overwritten only when the response parses as
	 * JSON with both keys.
	 */
	private class Pair {
		public String message;
		public String status;
		public String data;
	}
	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "GCM Demo";

	EditText edText;
	TextView mDisplay;
	GoogleCloudMessaging gcm;
	Context context;
	String SENDER_ID = Cons.GCM_SENDER_ID;
	String OS_ID = "1";
	/**
	 * registered is the start of registeredPrefix, so onPostExecute uses it to tell a successful
	 * result string from one starting with "Error :".
	 */
	String registered = "Device registered,", failed_register = "Google decline your device. Please try again.";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String registeredPrefix = "Device registered, registration ID=";
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * Starts empty and is never loaded from storage, so every onCreate asks for a new
	 * registration; it is set on the worker thread by register and again on the UI thread from the
	 * result string.
	 */
	String regid = "";

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	ProgressDialog dialog_;
	String _id;
	String _name;
	String _msisdn;
	String _birth_date;
	String _gender;
	String _status;
	String _avatar;
	String _real_image;
	/**
	 * Status values the server may return in its JSON "status" field; they are compared ignoring
	 * case in VerificationTask.onPostExecute.
	 */
	String OK = "ok";
	String NOK = "nok",OTHER = "unk" ;
    String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_id  = getIntent().getStringExtra("id");
		_name  = getIntent().getStringExtra("name");
		_msisdn  = getIntent().getStringExtra("msisdn");
		_birth_date  = getIntent().getStringExtra("birth_date");
		_gender  = getIntent().getStringExtra("gender");
		_status  = getIntent().getStringExtra("status");
		_avatar  = getIntent().getStringExtra("avatar");
		_real_image  = getIntent().getStringExtra("real_image");
		
		// This spinner cannot be cancelled and covers the whole registration; it is dismissed in
		// both outcomes of registerInBackground, or at once when Play Services is missing.
		dialog_ = new ProgressDialog(CloudRegister.this);
		dialog_.setCancelable(false);
		dialog_.setMessage(Constant.APP_SETUP);
		dialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog_.setProgress(0);
		dialog_.show();
		
		// Check device for Play Services APK.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			if (regid.length() == 0) {
				registerInBackground();
			}
		} else {
			dialog_.dismiss();
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// A recoverable result shows Play Services' fix dialog and keeps this activity open, while
		// an unrecoverable one finishes it; either way false stops registration in onCreate.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Registers the application with GCM servers asynchronously and sends the
	 * registration ID to the server.
	 */
	private void registerInBackground() {
		// register blocks on the network, so it runs in doInBackground; the outcome is flattened
		// to one string and decoded again in onPostExecute.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}
					// An IOException here leaves regid unchanged and yields "Error :" plus the
					// exception message, which takes the failure branch below.
					regid = gcm.register(SENDER_ID);
					msg = registeredPrefix + regid;
				} catch (IOException ex) {
					
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.d("ID", msg);
				dialog_.dismiss();
				// Example: regid "abc" gives "Device registered, registration ID=abc", which
				// contains the registered text, so the success branch runs.
				if (msg.contains(registered)) {
					Toast.makeText(getApplicationContext(), registered,
							Toast.LENGTH_SHORT).show();
					// Strips the prefix added in doInBackground to get the bare registration ID back.
					regid = msg.replace(registeredPrefix, "");

					// Only the user id, the registration ID and the fixed OS code 1 go to the
					// server; the other intent fields are saved locally on success.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id",_id);
					params.put("client_id", regid);
					params.put("os_id",OS_ID);

					VerificationTask uploadData = new VerificationTask();
					uploadData.execute(params);
				} else {
					// On failure the dashboard is still opened, so the app goes on without a
					// stored registration ID.
					CloudRegister.this.finish();
					Toast.makeText(getApplicationContext(), failed_register,
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(CloudRegister.this,SecondScreenDashboard.class));
					
				}
			}
		}.execute(null, null, null);
	}

	 /**
	  * Posts the map it receives to urlServer and turns the JSON reply into a Pair; only the first
	  * map passed to execute is used.
	  */
	 private class VerificationTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
			protected Context applicationContext;
			String urlServer = Cons.GCMReg;
			private ProgressDialog dialog;

			/**
			 * An optional first argument replaces the default server URL; registerInBackground
			 * creates the task with none.
			 */
			public VerificationTask(String... param) {
				if (param.length > 0)
					urlServer = param[0];
			}

			@Override
			protected void onPreExecute() {
				// Unlike dialog_, this spinner can be cancelled by the user; onPostExecute cancels
				// it when the request ends.
				dialog = new ProgressDialog(CloudRegister.this);
				dialog.setCancelable(true);
				dialog.setMessage(Constant.USER_WAIT);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setProgress(0);
				dialog.show();
			}

			Pair pair;
			@Override
			protected Pair doInBackground(HashMap<String, String>... parameters) {
				String lineEnd = "\r\n";
				String twoHyphens = "--";
				String boundary = "*****";
                String resultMessage = UNK_MSG;
                String resultStatus = NOK;
				HashMap<String, String> params = (HashMap<String, String>) parameters[0];
				// pair is built before any I/O so that every failure below still returns the "nok"
				// default instead of null.
				pair = new Pair();
				pair.message = resultMessage;
				pair.status = resultStatus;
					
				HttpURLConnection conn = null;
				DataOutputStream dos = null;
				InputStream is = null;
				try {
					URL url = new URL(urlServer);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);

					conn.setRequestMethod("POST");

					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);

					dos = new DataOutputStream(conn.getOutputStream());

					// Get all keys of the post parameter
					Set<String> keys = params.keySet();

					// Each entry becomes a form part: boundary line, a Content-Disposition header
					// naming the key, a blank line, then the value; HashMap gives no fixed order
					// of parts. A null value makes writeBytes throw, which the outer catch turns
					// into the default pair.
					for (String key : keys) {
						// Write each parameter
						Customlog.d("User SignIn","POST- " + key);
						dos.writeBytes(twoHyphens + boundary + lineEnd);
						dos.writeBytes("Content-Disposition: form-data; name=\"" + key+ "\"");
						dos.writeBytes(lineEnd);
						dos.writeBytes(lineEnd);
						dos.writeBytes(params.get(key));
						dos.writeBytes(lineEnd);
						dos.writeBytes(twoHyphens + boundary + lineEnd);
					}

					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

					// getResponseCode completes the request; for error status codes getInputStream
					// then throws, which also ends in the default pair.
					int serverResponseCode = conn.getResponseCode();
					String serverResponseMessage = conn.getResponseMessage();

					Customlog.d(String.valueOf(serverResponseCode),serverResponseMessage);

					is = conn.getInputStream();

					String responseMessage = HttpUtils.getContentFromInputStream(is);

					Customlog.d("responseMessage", responseMessage);
					
						JSONObject dataResult = null;
						try {
							// Both fields are copied into pair only after both parse, so a reply
							// that is not JSON or lacks either key leaves the defaults in place.
							dataResult = new JSONObject(responseMessage);
							resultMessage = dataResult.getString("message").trim();
							resultStatus = dataResult.getString("status").trim();
							pair.message = resultMessage;
							pair.status = resultStatus;
							Customlog.d("VerificationTask JSON message", resultMessage);
							Customlog.d("VerificationTask JSON status", resultStatus);
						
						} catch (JSONException je) {

						}catch (NullPointerException e) {
							
					      }

					dos.flush();
					dos.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null) is.close();
					} catch (IOException ignored) {
					}
					try {
						if (dos != null) dos.close();
					} catch (IOException ignored) {
					}
					if (conn != null) conn.disconnect();
				}

				return pair;
			}

			@Override
			protected void onPostExecute(Pair result) {
				
				dialog.cancel();
				// Branches on the trimmed status: "unk" and unrecognised values show the generic
				// unknown text, "nok" shows the server's own message, and "ok" calls regSuccess.
				// finish only schedules closing, so regSuccess can still write preferences and
				// start the dashboard afterwards.
				String resultMessage = result.message.toString().trim();
				String resultStatus = result.status.toString().trim();
				if(resultStatus.equalsIgnoreCase(OTHER)){
					CloudRegister.this.finish();
					Toast.makeText(getApplicationContext(), UNK_MSG, Toast.LENGTH_SHORT).show();
				}
				else if(resultStatus.equalsIgnoreCase(NOK)){
				
					CloudRegister.this.finish();
					Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
				}
				else if(resultStatus.equalsIgnoreCase(OK)){
				
					CloudRegister.this.finish();
					regSuccess();
				}
				else {
					Toast.makeText(getApplicationContext(), UNK_MSG, Toast.LENGTH_SHORT).show();
					CloudRegister.this.finish();
				}
				
			}

		}
	 
	 private void savePreference(String PrefName, String Value){
			// commit writes synchronously on the calling thread, and its boolean result is
			// ignored.
			SharedPreferences pref = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);			
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(PrefName, Value);
			edit.commit();
		}
	
	private String loadPreferences(String key)	{
		SharedPreferences pref = getSharedPreferences(Cons.GLOBAL_PREF,	MODE_PRIVATE);
		// Returns an empty string when the key was never saved.
		return pref.getString(key, "");	
	}
	/**
	 * Reached from VerificationTask when the server answered "ok"; it saves the intent fields and
	 * regid under the Cons preference keys, then opens the dashboard.
	 */
	public void regSuccess() {
		
		savePreference(Cons.PREF_USR_ID, _id);
		savePreference(Cons.PREF_USR_DN, _name);
		savePreference(Cons.PREF_USR_PHN, _msisdn);
		savePreference(Cons.PREF_USR_BOD, _birth_date);
		savePreference(Cons.PREF_USR_SEX, _gender);
		savePreference(Cons.PREF_USR_STS, _status);
		savePreference(Cons.PREF_USR_AVA, _avatar);
		savePreference(Cons.PREF_USR_REAL_AVA, _real_image);
		savePreference(Cons.PREF_GCM_ID, regid);
		startActivity(new Intent(CloudRegister.this,SecondScreenDashboard.class));
		
	}
}
