/*
 * Runs the second registration step. It takes the msisdn, name and user id from the launching
 * intent and asks for a verification code, which the user types or an incoming SMS fills in. The
 * code is posted to a server, and an "ok" reply moves on to RegistrationC. VerificationTask and
 * ResendCodeTask build the same hand-written multipart POST and return their outcome in a Pair,
 * which onPostExecute turns into a toast or the next screen. The SMS receiver is registered on
 * create and on resume and unregistered on pause, so it listens only while the screen is active.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.mnctv.R;
import com.utils.HttpUtils;

import de.quist.app.errorreporter.ExceptionReporter;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationB extends Activity {

	EditText capcaBar;
	ImageView imageClear; 
	/**
	 * OK, NOK and OTHER are compared case-insensitively with the server's "status" field; OTHER
	 * marks a reply whose JSON could not be read. usrCapca holds the last code entered or taken
	 * from an SMS.
	 */
	String usrMSISDN, usrDisplayName, usrId, usrCapca, usrDN, usrPhone, usrSTS, OK = "ok", NOK = "nok", OTHER = "unk",
			UNK_MSG = Constant.UNKNOWN_MESSAGE;
	
	/**
	 * Called by the SMS receiver. It locks the field and its clear icon so an auto-filled code is
	 * not edited; the Send button of the resend dialog unlocks them again.
	 */
	public void setVerificationCode(String code) {
		capcaBar.setText(code);
		capcaBar.setEnabled(false);
		imageClear.setEnabled(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_b);
		// The launching intent must carry msisdn, name and userid extras, because each value is
		// trimmed straight away.
		usrMSISDN = getIntent().getStringExtra("msisdn").trim();
		usrDisplayName = getIntent().getStringExtra("name").trim();
		usrId = getIntent().getStringExtra("userid").trim();
		capcaBar = (EditText)findViewById(R.id.editPassword);
		
		imageClear = (ImageView)findViewById(R.id.imageClear);
		TextView userNumber = (TextView)findViewById(R.id.userNumber);
		userNumber.setText(usrMSISDN.trim());
		
		// Listens for incoming SMS so the code can be filled in automatically; priority 999 places
		// this receiver early in the ordered SMS broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(999);
		registerReceiver(mIntentReceiver, filter);
	}
	
	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so the receiver does not outlive the visible
		// screen.
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}
	
	/**
	 * Hands the same three identity extras to the next step and closes this screen, so Back from
	 * RegistrationC does not return here.
	 */
	public void registrationC() {
		finish();
		Intent i = new Intent(this, RegistrationC.class);
		i.putExtra("msisdn", usrMSISDN);
		i.putExtra("userid", usrId);
		i.putExtra("name", usrDisplayName);
		startActivity(i);
	}
	
	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(999);
		registerReceiver(mIntentReceiver, filter);
		super.onResume();
	}
	
	
	/**
	 * commit() writes synchronously to the shared Cons.GLOBAL_PREF file; loadPreferences reads the
	 * same file and returns "" for a missing key.
	 */
	private void savePreference(String PrefName, String Value) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PrefName, Value);
		editor.commit();
	}

	private String loadPreferences(String key) {
		SharedPreferences pref = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * Back always reopens RegistrationA instead of relying on the activity stack.
	 */
	@Override
	public void onBackPressed() {
		finish();
		startActivity(new Intent(this, RegistrationA.class));
		super.onBackPressed();
	}

	public void clear(View view) {
		capcaBar.setText("");
	}
	
	public void goBack(View view) {
		finish();
		startActivity(new Intent(this, RegistrationA.class));
	}
	
	/**
	 * A blank or whitespace-only entry only shows a toast; otherwise the trimmed code, msisdn and
	 * Cons.NEW_MEDIA_ID are posted as "code", "msisdn" and "root_id".
	 */
	public void doNext(View view) {
		if(capcaBar.getText().toString().trim().length()<1){
			Customlog.makeText(this, R.string.reg_b_3 , Toast.LENGTH_SHORT);
		}else{
			usrCapca = capcaBar.getText().toString().trim();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("code", usrCapca);
			params.put("msisdn", usrMSISDN);
			params.put("root_id", Cons.NEW_MEDIA_ID);
			VerificationTask verify = new VerificationTask();
			verify.execute(params);
		}
	}

	public void resend(View view) {
		dialogResend(usrMSISDN);
	}

	/**
	 * Shows a full-screen translucent confirmation. FLAG_NOT_TOUCH_MODAL lets touches outside the
	 * dialog reach the activity. Cancel finishes and restarts this activity with the same extras,
	 * which resets the code field; Send unlocks the field and posts msisdn and name to request a
	 * new code.
	 */
	public void dialogResend(String Number) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.verify_sms);
		TextView numberText = (TextView) dialog.findViewById(R.id.numberMessage);
		numberText.setText(Number);
		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		LinearLayout send = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
				startActivity(new Intent(RegistrationB.this, RegistrationB.class).putExtras(getIntent()));
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				capcaBar.setEnabled(true);
				imageClear.setEnabled(true);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("msisdn", usrMSISDN);
				params.put("name", usrDisplayName);
				ResendCodeTask resend = new ResendCodeTask();
				resend.execute(params);
			}
		});
		dialog.show();
	}
	
	/**
	 * Asks the server to send the code again. The URL defaults to Cons.playerReg, and a first
	 * constructor argument replaces it.
	 */
	private class ResendCodeTask extends AsyncTask<HashMap<String, String>, Void, Pair> {

		protected Context applicationContext;
		private ProgressDialog dialog;
		String urlServer = Cons.playerReg;
		public ResendCodeTask(String... urlServer) {
			if (urlServer.length > 0) {
				this.urlServer = urlServer[0];
			}	
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(RegistrationB.this);
			dialog.setCancelable(true);
			dialog.setMessage(Constant.USER_WAIT);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setProgress(0);
			dialog.show();
		}
		
		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			HashMap<String, String> urlparam = params[0];
			String resultMessage = UNK_MSG;
			String resultStatus = NOK;
			Pair pair = new Pair();
			pair.message = resultMessage;
			pair.status = resultStatus;
			HttpURLConnection connection = null;
			DataOutputStream outputStream = null;
			try {
				URL url = new URL(urlServer);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				outputStream = new DataOutputStream(connection.getOutputStream());
				Set<String> key = urlparam.keySet();

				for (String keys : key) {
					Customlog.d("User SignIn", "POST- " + keys);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream.writeBytes("Content-Disposition: form-data; name=\"" + keys
							+ "\"");
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(urlparam.get(keys));
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}

				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				// read response
				int serverResponseCode = connection.getResponseCode();
				String serverResponseMessage = connection.getResponseMessage();
				Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
				// getResponseCode sends the request and waits for the reply before the body is
				// read as text.
				String responseMessage = HttpUtils.getContentFromInputStream(connection
						.getInputStream());
				// A body that is not JSON, or that lacks "message" or "status", raises
				// JSONException; a null body raises NullPointerException. Both map to OTHER with
				// UNK_MSG.
				try {
					JSONObject dataResult = new JSONObject(responseMessage);
					resultMessage = dataResult.getString("message").trim();
					resultStatus = dataResult.getString("status").trim();
					Customlog.d("JSON status", resultMessage); 
					Customlog.d("JSON status", resultStatus);
				} catch (JSONException e) {
					resultMessage = UNK_MSG;
					resultStatus = OTHER;
				} catch (NullPointerException e) {
					resultMessage = UNK_MSG;
					resultStatus = OTHER;
				}
				outputStream.flush();
				outputStream.close();
				pair.message = resultMessage;
				pair.status = resultStatus;
				return pair;
			} catch (Exception e) {
				e.printStackTrace();
				pair.message = resultMessage;
				pair.status = resultStatus;
			} finally {
				// The stream may already have been closed in the try block, so errors from this
				// second close are ignored; disconnect releases the connection in every case.
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception e) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return pair;
		}
		
		@Override
		protected void onPostExecute(Pair pair) {
			try {
				dialog.cancel();
			} catch (Exception e) {

			}
			
			String responseMessage = pair.message.toString().trim();
			String responseStatus = pair.status.toString().trim();
			Customlog.d(responseMessage, responseMessage);
			Customlog.d(responseStatus, responseStatus);
			if (responseStatus.equalsIgnoreCase(OTHER)) {
				Customlog.makeText(RegistrationB.this, UNK_MSG, Toast.LENGTH_SHORT);
			} else {
				if (responseStatus.equalsIgnoreCase(NOK)) {
					Customlog.makeText(RegistrationB.this, responseMessage, Toast.LENGTH_SHORT);
				} else {
					if (responseStatus.equalsIgnoreCase(OK)) {
						String resendMessage = Constant.RESEND_PASSWORD;
						resendMessage = resendMessage.replace("[number]", usrMSISDN);
						
						Customlog.makeText(RegistrationB.this, resendMessage, Toast.LENGTH_SHORT);
					} else {
						Customlog.makeText(RegistrationB.this, UNK_MSG, Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	/**
	 * Checks the entered code. The URL defaults to Cons.playerReg_, and a first constructor
	 * argument replaces it.
	 */
	private class VerificationTask extends AsyncTask<HashMap<String, String>, Void, Pair> {

		protected Context applicationContext;
		private ProgressDialog dialog;
		String urlServer = Cons.playerReg_;
		
		public VerificationTask(String... urlServer) {
			if (urlServer.length > 0) {
				this.urlServer = urlServer[0];
			}
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(RegistrationB.this);
			dialog.setCancelable(true);
			dialog.setMessage(Constant.USER_WAIT);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setProgress(0);
			dialog.show();
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			HashMap<String, String> urlparam = params[0];
			String resultMessage = UNK_MSG;
			String resultStatus = NOK;
			Pair pair = new Pair();
			pair.message = resultMessage;
			pair.status = resultStatus;
			HttpURLConnection connection = null;
			DataOutputStream outputStream = null;
			try {
				URL url = new URL(urlServer);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				outputStream = new DataOutputStream(connection.getOutputStream());
				Set<String> key = urlparam.keySet();

				for (String keys : key) {
					Customlog.d("User SignIn", "POST- " + keys);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream.writeBytes("Content-Disposition: form-data; name=\"" + keys
							+ "\"");
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(urlparam.get(keys));
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}

				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				// read response
				int serverResponseCode = connection.getResponseCode();
				String serverResponseMessage = connection.getResponseMessage();
				Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
				String responseMessage = HttpUtils.getContentFromInputStream(connection
						.getInputStream());
				Customlog.d("responseMessage", responseMessage);
				try {
					JSONObject dataResult = new JSONObject(responseMessage);
					resultMessage = dataResult.getString("message").trim();
					resultStatus = dataResult.getString("status").trim();
					pair.message = resultMessage;
					pair.status = resultStatus;
					Customlog.d("VerificationTask JSON message", resultMessage);
					Customlog.d("VerificationTask JSON status", resultStatus);
				} catch (JSONException e) {

				} catch (NullPointerException e) {

				}
				outputStream.flush();
				outputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception e) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return pair;
		}

		@Override
		protected void onPostExecute(Pair pair) {
			// Only an "ok" status advances to RegistrationC; NOK shows the message held in the
			// Pair, and any other status shows UNK_MSG.
			dialog.cancel();
			String responseMessage = pair.message.toString().trim();
			String responseStatus = pair.status.toString().trim();
			
			if (responseStatus.equalsIgnoreCase(OTHER)) {
				Customlog.makeText(RegistrationB.this, UNK_MSG, Toast.LENGTH_SHORT);
			} else {
				if (responseStatus.equalsIgnoreCase(NOK)) {
					Customlog.makeText(RegistrationB.this, responseMessage, Toast.LENGTH_SHORT);
				} else {
					if (responseStatus.equalsIgnoreCase(OK)) {
						registrationC();
					} else {
						Customlog.makeText(RegistrationB.this, UNK_MSG, Toast.LENGTH_SHORT);
					}
				}
			}
		}
		
	}
	
	/**
	 * Result passed from doInBackground to onPostExecute; both fields are set to the task defaults
	 * before any request is made.
	 */
	private class Pair {
		public String message;
		public String status;
	}

	/**
	 * Fills in the code from an SMS. The body must contain Cons.APP_STORAGE, and the code is
	 * whatever follows the last ":" plus one character. For example, with "Code: 1234" the colon
	 * is at index 4, so start is 6 and the code is "1234".
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		
		private String filterContain = Cons.APP_STORAGE;
		private String pattern = ":";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Object[] pdusObj = (Object[]) bundle.get("pdus");
			// Only the first PDU is decoded, so only the first segment of a multi-part SMS is
			// searched.
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdusObj[0]);
			String smsBody = message.getMessageBody();
			
			Customlog.i("message", smsBody);
			
			int start = smsBody.lastIndexOf(pattern) + 2;
			// start > 1 means a colon was found, since a missing colon gives -1 + 2 = 1; start <
			// length means at least one character of code remains.
			if (smsBody.contains(filterContain) && start > 1 && start < smsBody.length()) {
				// the code follows the last separator and a space
				usrCapca = smsBody.substring(start);
				Customlog.i("verification code : " , usrCapca);
				setVerificationCode(usrCapca);
		    }
		}
		
	};
}
