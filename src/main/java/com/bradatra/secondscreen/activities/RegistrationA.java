/*
 * Registration screen that collects a phone number and a display name and registers them with a
 * server. doNext checks that both fields are filled and shows dialogVerify so the user can confirm
 * the number. Confirming calls sendData, which normalizes and validates the input and then starts
 * MyAsyncTask. The task posts the values as a multipart form and parses the JSON reply into a
 * Pair. onPostExecute shows an error popup or, on success, opens RegistrationB with the returned
 * user details.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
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

public class RegistrationA extends Activity {

	/**
	 * valueA is the phone number field and valueB the display name field; both are bound in
	 * onCreate and re-read by doNext and sendData.
	 */
	private EditText valueA, valueB;
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	/**
	 * OK, NOK and OTHER are the status strings that onPostExecute compares, ignoring case, against
	 * the server's status field.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	/**
	 * Sent as the os_id form field with every registration.
	 */
	String OS_ID = "1";

	boolean expand = false;
	String usrPhone;
	String usrDisplayName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_a);

		valueA = (EditText) findViewById(R.id.regNumber);
		valueB = (EditText) findViewById(R.id.regDisplayName);

	}

	/**
	 * When state is 2 the dialog shows the alert text as given; for any other state it shows the
	 * string resource popUpMessage.
	 */
	public void popUpOne(final int state, int popUpMessage, int result,
			String alert) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_one);

		TextView MessageAlert = (TextView) dialog
				.findViewById(R.id.messagePopUp);

		LinearLayout buttonOne = (LinearLayout) dialog
				.findViewById(R.id.buttonOne);

		if (state == 2) {
			MessageAlert.setText(alert);
		} else {
			MessageAlert.setText(getApplicationContext().getResources().getText(
					popUpMessage));
		}

		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it, and
		// FLAG_WATCH_OUTSIDE_TOUCH reports those touches to the dialog.
		dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL,
				LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(
				LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		buttonOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Cancel clears the number field so the user must enter it again, while send calls sendData,
	 * which reads both fields again rather than using Number.
	 */
	public void dialogVerify(String Number) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.verify_sms);

		TextView numberText = (TextView) dialog.findViewById(R.id.numberMessage);
		numberText.setText(Number);
		
		LinearLayout cancel = (LinearLayout) dialog
				.findViewById(R.id.buttonOne);

		LinearLayout send = (LinearLayout) dialog
				.findViewById(R.id.buttonTwo);

		dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL,
				LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(
				LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				valueA.setText("");
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				sendData();
			}
		});
		
		dialog.show();
	}
	
	// ------------------------------------------------- //
	// -------------------- SEND DATA ------------------ //
	// ------------------------------------------------- //

	protected void sendData() {

		// Dashes and spaces are removed from the number, so "0812-345 678" becomes "0812345678".
		String no = valueA.getText().toString().trim();
		String nm = valueB.getText().toString().trim();
		no = no.replaceAll("-", "");
		no = no.replaceAll(" ", "");

		// The name is checked for special characters before anything else, and a match shows a
		// toast and sends nothing.
		Boolean containRegex = UserUtils.specialChecker(nm);

		if (containRegex) {
			Customlog.makeText(this, R.string.popup_reg_name_regex, Toast.LENGTH_SHORT);
		} else {
			if (no.length() < 1 || nm.length() < 1) {
				Customlog.makeText(this, R.string.popup_reg_null, Toast.LENGTH_SHORT);
			} else {
				// Names shorter than four characters are rejected, so "Ann" (3) fails and "Anna"
				// (4) passes.
				if (nm.length() < 4) {
					Customlog.makeText(this, R.string.popup_reg_name_limit, Toast.LENGTH_SHORT);
				} else {
					if (no.length() < 1) {
						Customlog.makeText(this, R.string.popup_reg_null, Toast.LENGTH_SHORT);
					} else {

						usrPhone = no;
						usrDisplayName = valueB.getText().toString().trim();

						// Every plus sign is removed, so "+62812345678" is sent as "62812345678".
						usrPhone = usrPhone.replace("+", "");
						Customlog.d("msisdn", usrPhone);

						// Each key becomes a multipart part name; because HashMap has no fixed
						// iteration order, the parts may be written in any order.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("msisdn", usrPhone);
						params.put("name", usrDisplayName);
						params.put("os_id", OS_ID);
						params.put("root_id", Cons.NEW_MEDIA_ID);

						// A new task is created for each submission because an AsyncTask instance
						// can be executed only once.
						MyAsyncTask logging = new MyAsyncTask();
						logging.execute(params);
					}
				}
			}

		}
	}

	/**
	 * The params map goes in, is sent on a background thread, and comes back as a Pair; the
	 * progress dialog is shown and dismissed on the UI thread.
	 */
	private class MyAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, Pair> {

		protected Context applicationContext;
		private ProgressDialog dialog;
		String urlServer = Cons.playerReg;

		/**
		 * An optional URL argument replaces Cons.playerReg as the target; sendData passes none.
		 */
		public MyAsyncTask(String... url) {
			if (url.length > 0)
				urlServer = url[0];

		}

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(RegistrationA.this);
			// The spinner can be dismissed by the user, but the request keeps running and
			// onPostExecute still fires.
			dialog.setCancelable(true);
			dialog.setMessage(Constant.USER_WAIT);

			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setProgress(0);
			dialog.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Pair doInBackground(HashMap<String, String>... data) {
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			HashMap<String, String> map = data[0];

			String resultMessage = UNK_MSG;
			String resultStatus = NOK;
			String resultData = OTHER;

			Pair result = new Pair();

			result.message = resultMessage;
			result.status = resultStatus;
			result.data = resultData;

			HttpURLConnection connection = null;
			DataOutputStream dos = null;
			try {
				URL url = new URL(urlServer);
				connection = (HttpURLConnection) url
						.openConnection();

				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setRequestMethod("POST");

				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				dos = new DataOutputStream(
						connection.getOutputStream());

				Set<String> nm = map.keySet();
				// Each part is written as a boundary line, a Content-Disposition header naming the
				// key, a blank line, the value and a line end, followed by another boundary line.
				for (String key : nm) {

					Customlog.d("User SignIn", "POST- " + key);

					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\""
							+ key + "\"");
					dos.writeBytes(lineEnd);
					dos.writeBytes(lineEnd);
					dos.writeBytes(map.get(key));
					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + lineEnd);
				}
				dos.writeBytes(lineEnd);
				// The closing delimiter is the boundary with a trailing "--".
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// ------------------ read the SERVER RESPONSE
				int serverResponseCode = connection.getResponseCode();
				String serverResponseMessage = connection.getResponseMessage();

				Customlog
						.d(String.valueOf(serverResponseCode),
								serverResponseMessage);

				// HttpURLConnection's getInputStream throws an IOException for 4xx and 5xx
				// responses, so those reach the outer catch and the defaults are returned.
				String responseMessage = HttpUtils
						.getContentFromInputStream(connection
								.getInputStream());

				Customlog.d("responseMessage", responseMessage);

				// getString throws when a key is missing, which leaves the remaining fields at
				// their defaults. For example, a reply with status "ok" but no message or data
				// field still returns status "ok" with data "unk".
				try {
					JSONObject jObject = new JSONObject(responseMessage);
					resultStatus = jObject.getString("status").trim();
					resultMessage = jObject.getString("message").trim();
					resultData = jObject.getString("data").trim();
				} catch (JSONException e) {
				} catch (NullPointerException e) {
				}

				dos.flush();
				dos.close();

				result.message = resultMessage;
				result.status = resultStatus;
				result.data = resultData;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (dos != null)
						dos.close();
				} catch (Exception e) {
				}
				if (connection != null)
					connection.disconnect();
			}
			// Returns the parsed values, or the defaults set above when the request failed.
			return result;
		}

		@Override
		protected void onPostExecute(Pair data) {
			try {
				// Any exception thrown while dismissing the progress dialog is ignored so that the
				// response is still handled.
				dialog.cancel();
			} catch (Exception e) {
			}

			String responseMessage = data.message.toString();
			String responseStatus = data.status.toString();
			String responseData = data.data.toString();

			Customlog.d("onPostExecute", data.status);
			responseMessage = responseMessage.trim();
			Customlog.d(Cons.APP_ALIAS, responseMessage);

			// "unk" shows the generic connection error, "nok" shows the server's own message, and
			// "ok" parses data as a JSON object with id, status, name and msisdn fields.
			if (responseStatus.equalsIgnoreCase(OTHER)) {
				popUpOne(1, R.string.toast_error_connection, 0, "");
			} else if (responseStatus.equalsIgnoreCase(NOK)) {
				// Displaying Message From Server
				popUpOne(2, R.string.toast_error_connection, 0, responseMessage);
				
			} else if (responseStatus.equalsIgnoreCase(OK)) {

				String userID = "";
				String userStatus = "";
				String userName = "";
				String userMSISDN = "";

				try {
					final JSONObject jObject = new JSONObject(responseData);

					userID = jObject.getString("id");
					userStatus = jObject.getString("status");
					userName = jObject.getString("name");
					userMSISDN = jObject.getString("msisdn");

					Customlog.d("JSON USER ID", userID);
					Customlog.d("JSON USER STATUS", userStatus);
					Customlog.d("JSON USER NAME", userName);
					Customlog.d("JSON USER MSISDN", userMSISDN);

					// A user status of 99 is treated as a failure. A non-numeric status makes
					// parseInt throw, and the catch below shows a toast instead.
					if (Integer.parseInt(userStatus) == 99) {

						popUpOne(1, R.string.toast_error_connection, 0, "");
					} else {
						// This screen is finished only when the MSISDN is valid, so the user can
						// retry here otherwise.
						Intent i = new Intent(RegistrationA.this,
								RegistrationB.class);
						i.putExtra("msisdn", userMSISDN);
						i.putExtra("userid", userID);
						i.putExtra("name", userName);
						// Registration continues only when the returned MSISDN is non-empty and is
						// not the text "null".
						if (userMSISDN.length() < 1 || userMSISDN == null
								|| userMSISDN.equalsIgnoreCase("null")) {

							popUpOne(1, R.string.toast_error_connection, 0, "");

						} else {
							// The activity is finished before RegistrationB starts, so pressing
							// back there does not return to this screen.
							finish();
							startActivity(i);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Customlog.makeText(RegistrationA.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
				}

			} else {
				Customlog.makeText(RegistrationA.this,
						R.string.toast_error_connection, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Pair carries the server's message, status and data strings from doInBackground to
	 * onPostExecute.
	 */
	private class Pair {
		public String message;
		public String status;
		public String data;
		
		public Pair() {
		}
	}

	/**
	 * Stores the value in the Cons.GLOBAL_PREF file and writes it synchronously with commit.
	 */
	private void savePreference(String PrefName, String Value) {
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PrefName, Value);
		editor.commit();
	}

	private String loadPreferences(String key) {
		SharedPreferences sp = getSharedPreferences(Cons.GLOBAL_PREF,
				Activity.MODE_PRIVATE);

		// An empty string is returned when the key has never been stored.
		return sp.getString(key, "");
	}

	/**
	 * clear, goBack and doNext take a View so they can be bound as onClick handlers in the layout.
	 */
	public void clear(View view) {
		valueA.setText("");
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Only emptiness is checked here; the character and length checks run in sendData after the
	 * user confirms.
	 */
	public void doNext(View view) {

		String no = valueA.getText().toString().trim();
		String nm = valueB.getText().toString().trim();
		no = no.replaceAll("-", "");
		no = no.replaceAll(" ", "");

		if (no.length() < 1 || nm.length() < 1) {
			 Customlog.makeText(this, R.string.popup_reg_null, Toast.LENGTH_SHORT);
		}
		else {

            // The confirmation dialog shows the trimmed text as typed, dashes and spaces included,
            // while sendData sends the stripped form.
            String numberInput = valueA.getText().toString().trim();

            dialogVerify(numberInput);
		}
	}
}
