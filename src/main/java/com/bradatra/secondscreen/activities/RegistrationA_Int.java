/*
 * Registration screen that takes a phone number and a display name, checks them, and asks the user
 * to confirm the number in a dialog. It then posts both, with an OS id, as a multipart form to the
 * registration server on a background task. Control runs doNext, then dialogVerify, then sendData,
 * then MyAsyncTask. Its onPostExecute either opens RegistrationB with the returned profile or
 * shows an error through popUpOne. The two EditText fields and the region array are shared across
 * these steps, and onCreate must bind them before any button handler runs.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

/**
 * Registration screen. The region spinner picks the path: position 0 (Indonesia) leads to SMS
 * number verification, and any other position leads to the international disclaimer dialog.
 */
public class RegistrationA_Int extends Activity {
	/**
	 * Set in sendData only once validation passes, just before the upload starts.
	 */
	String usrDisplayName;
	String usrPhone;
	Spinner regionalSpinner;
	/**
	 * valueA is the phone number field (regNumber) and valueB the display name field
	 * (regDisplayName).
	 */
	private EditText valueA, valueB;

	/**
	 * doInBackground starts from these status strings, and onPostExecute picks its branch by
	 * comparing the server status with OK, NOK and OTHER, ignoring case.
	 */
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	/**
	 * Sent as the os_id form field with every registration request.
	 */
	String OS_ID = "1";

	boolean expand = false;
	/**
	 * Order matters: doNext treats position 0 as the Indonesian path, and RegionAdapter reads its
	 * labels from this array by position.
	 */
	String[] region = { "Indonesia", "Lainnya" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reg_a_other);

		regionalSpinner = (Spinner) findViewById(R.id.spinnerRegional);
		RegionAdapter dataAdapter = new RegionAdapter(
				RegistrationA_Int.this, R.layout.item_spinner_adapter, region);
		regionalSpinner.setAdapter(dataAdapter);

		valueA = (EditText) findViewById(R.id.regNumber);
		valueB = (EditText) findViewById(R.id.regDisplayName);
		
		// The regional notice pops up as soon as the screen opens; state 1 makes popUpOne show the
		// resource text.
		popUpOne(1, R.string.popup_regional, 0, "");
	}

	// pop-up with a single dismiss button
	public void popUpOne(int state, final int popUpMessage, final int result,final String alert) {
		final Dialog dialog = new Dialog(RegistrationA_Int.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_one);

		TextView MessageAlert = (TextView) dialog
				.findViewById(R.id.messagePopUp);
		LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		
		if(state==2){
			MessageAlert.setText(alert);
		} else {
			MessageAlert.setText(getApplicationContext().getResources()
					.getText(popUpMessage));
		}
		
		// NOT_TOUCH_MODAL passes touches outside the dialog window to the windows behind it, and
		// WATCH_OUTSIDE_TOUCH still reports those outside touches to the dialog.
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		no_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.show();
	}
	/**
	 * Shows the number for confirmation. Cancel clears the number field so it can be typed again,
	 * and send starts sendData.
	 */
	public void dialogVerify(String Number) {

		final Dialog dialog = new Dialog(RegistrationA_Int.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.verify_sms);

		TextView numberText = (TextView) dialog
				.findViewById(R.id.numberMessage);
		numberText.setText(Number);

		LinearLayout cancel = (LinearLayout) dialog
				.findViewById(R.id.buttonOne);
		LinearLayout send = (LinearLayout) dialog.findViewById(R.id.buttonTwo);

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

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
	/**
	 * Re-reads both fields and validates in order: special characters in the name, then empty
	 * fields, then a name shorter than 4. For example, name "Bob" with number "0812" gets the
	 * name-limit message and nothing is sent.
	 */
	protected void sendData() {

		String no = valueA.getText().toString().trim();
		String nm = valueB.getText().toString().trim();

		// For example "0812-345 67" becomes "081234567" before any length check.
		no = no.replaceAll("-", "");
		no = no.replaceAll(" ", "");

		Boolean containRegex = UserUtils.specialChecker(nm);
		if (containRegex) {
			// input name consist special character
			Customlog.makeText(RegistrationA_Int.this,
					R.string.popup_reg_name_regex, Toast.LENGTH_SHORT);
			return;
		}

		/* send login information */
		if (no.length() < 1 || nm.length() < 1) {
			Customlog.makeText(RegistrationA_Int.this, R.string.popup_reg_null,
					Toast.LENGTH_SHORT);
		} else if (nm.length() < 4) {
			// input name less than 4 letters
			Customlog.makeText(RegistrationA_Int.this,
					R.string.popup_reg_name_limit, Toast.LENGTH_SHORT);
		} else if (no.length() < 1) {
			Customlog.makeText(RegistrationA_Int.this, R.string.popup_reg_null,
					Toast.LENGTH_SHORT);
		} else {

			/* get msisdn and disp_name */
			usrPhone = no;
			usrDisplayName = valueB.getText().toString().trim();
			// Dashes, spaces and '+' are stripped from the number sent; for example, " +62 812 "
			// becomes "62812".
			usrPhone = usrPhone.replace("+", "");
			Customlog.d("msisdn", usrPhone);

			/* server communication */
			HashMap<String, String> logging = new HashMap<String, String>();
			logging.put("msisdn", usrPhone);
			logging.put("name", usrDisplayName);
			logging.put("os_id", OS_ID);
			// A new task is made for each submission because an AsyncTask instance can be executed
			// only once.
			MyAsyncTask t = new MyAsyncTask();
			t.execute(logging);
		}
	}

	/**
	 * Writes into the shared Cons.GLOBAL_PREF file; commit() saves synchronously before returning.
	 */
	private void savePreference(String PrefName, String Value) {
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(PrefName, Value);
		editor.commit();
	}

	/**
	 * Returns an empty string when the key has never been saved.
	 */
	private String loadPreferences(String key) {
		SharedPreferences pref = getSharedPreferences(Cons.GLOBAL_PREF,
				MODE_PRIVATE);
		return pref.getString(key, "");
	}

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

	public void doNext(View view) {

		
		String no = valueA.getText().toString().trim();
		String nm = valueB.getText().toString().trim();

		int reg = regionalSpinner.getSelectedItemPosition();

		// Position 0 is the first entry of region (Indonesia); any other position goes to
		// InternationalMode.
		if (reg == 0) {
			// Stripping here only feeds the emptiness check; the dialog below is given the trimmed
			// field text with dashes and spaces kept.
			no = no.replaceAll("-", "");
			no = no.replaceAll(" ", "");

			if (no.length() < 1 || nm.length() < 1) {
				Customlog.makeText(RegistrationA_Int.this,
						R.string.popup_reg_null, Toast.LENGTH_SHORT);
			} else {
				String numberInput = valueA.getText().toString().trim();
				dialogVerify(numberInput);
			}
		} else {
			InternationalMode();
		}
	}

	/**
	 * Shows the disclaimer for non-Indonesian regions; confirming dismisses it and calls
	 * UploadIntenational, while cancel only dismisses.
	 */
	private void InternationalMode() {

		// custom dialog
		final Dialog dialog = new Dialog(RegistrationA_Int.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.secondscreen_def_dialog_two);

		TextView disclaimerText = (TextView) dialog
				.findViewById(R.id.disclaimerText);
		disclaimerText.setText(getApplicationContext().getResources().getText(
				R.string.reg_c_4));

		LinearLayout cancel = (LinearLayout) dialog
				.findViewById(R.id.buttonOne);
		LinearLayout send = (LinearLayout) dialog.findViewById(R.id.buttonTwo);

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UploadIntenational();
			}
		});

		dialog.show();
	}

	private void UploadIntenational() {
	
	}

	/**
	 * Runs the registration POST off the UI thread and returns a Pair of message, status and data.
	 * An optional first constructor argument replaces the default URL Cons.playerReg.
	 */
	private class MyAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, Pair> {
		private ProgressDialog dialog;
		protected Context applicationContext;

		String urlServer = Cons.playerReg;

		public MyAsyncTask(String... strings) {
			if (strings.length > 0)
				urlServer = strings[0];
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(RegistrationA_Int.this);
			// Cancelling the spinner only closes it; the request keeps running and onPostExecute
			// still runs.
			dialog.setCancelable(true);
			dialog.setMessage(Constant.USER_WAIT);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setProgress(0);
			dialog.show();
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... strings) {
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			// ------------------ CLIENT REQUEST
			HashMap<String, String> data = strings[0];
			DataOutputStream outputStream = null;
			// get data back
			String resultMessage = UNK_MSG;
			String resultStatus = NOK;
			String resultData = OTHER;
			// Defaults are preset so any failure returns message UNK_MSG, status "nok" and data
			// "unk", which onPostExecute turns into a popup showing UNK_MSG.
			Pair pair = new Pair();
			pair.message = resultMessage;
			pair.status = resultStatus;
			pair.data = resultData;
			HttpURLConnection conn = null;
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

				// Create multi the writer
				outputStream = new DataOutputStream(conn.getOutputStream());
				// Each field is written as a boundary line, a Content-Disposition header, a blank
				// line, the value and another boundary line; the closing "--*****--" follows the
				// loop. HashMap iteration sets the field order, so msisdn, name and os_id may go
				// out in any order.
				Set<String> keys = data.keySet();
				for (String key : keys) {
					Customlog.d("User SignIn", "POST- " + key);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream
							.writeBytes("Content-Disposition: form-data; name=\""
									+ key + "\"");
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(data.get(key));
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}
				
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens
						+ lineEnd);

				// Asking for the response code completes the request and waits for the server's
				// reply.
				int serverResponseCode = conn.getResponseCode();
				String serverResponseMessage = conn.getResponseMessage();
				Customlog.d(String.valueOf(serverResponseCode),
						serverResponseMessage);
				// read response from server.
				String responseMessage = HttpUtils
						.getContentFromInputStream(conn.getInputStream());
				Customlog.d("responseMessage", responseMessage);
				// Fields are read one by one, so a missing key keeps the earlier ones. For
				// example, with "status" present but no "message", status is updated and message
				// stays UNK_MSG.
				try {
					JSONObject jObject = new JSONObject(responseMessage);
					resultStatus = jObject.getString("status").trim();
					resultMessage = jObject.getString("message").trim();
					resultData = jObject.getString("data").trim();
				} catch (JSONException je) {
					// do nothing
				} catch (NullPointerException ne) {
					// do nothing
				}
				outputStream.flush();
				outputStream.close();
				pair.message = resultMessage;
				pair.status = resultStatus;
				pair.data = resultData;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success too; closing the already closed stream again is wrapped so its
				// exception is ignored, and the connection is always released.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception ce) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return pair;
		}

		@Override
		protected void onPostExecute(Pair pair) {
			try {
				// Errors from closing the progress dialog are swallowed so the result is still
				// handled.
				dialog.cancel();
			} catch (Exception ex) {
			}
			// decide what to do next
			String responseMessage = pair.message.toString();
			String responseStatus = pair.status.toString();
			String responseData = pair.data.toString();
			Customlog.d("onPostExecute", pair.status);
			responseMessage = responseMessage.trim();
			Customlog.d(Cons.APP_ALIAS, responseMessage);

			// "unk" gives the generic connection popup, and "nok" shows the server's own message
			// through state 2. "ok" parses the profile, and any other status gives a toast.
			if (responseStatus.equalsIgnoreCase(OTHER)) {
				popUpOne(1, R.string.toast_error_connection, 0, "");
			} else if (responseStatus.equalsIgnoreCase(NOK)) {
				popUpOne(2, R.string.toast_error_connection, 0, responseMessage);

			} else if (responseStatus.equalsIgnoreCase(OK)) {
				try {
					// The data field is itself a JSON string holding id, status, name and msisdn.
					JSONObject dataProfile = new JSONObject(responseData);

					String userID = dataProfile.getString("id");
					String userStatus = dataProfile.getString("status");
					String userName = dataProfile.getString("name");
					String userMSISDN = dataProfile.getString("msisdn");

					Customlog.d("JSON USER ID", userID);
					Customlog.d("JSON USER STATUS", userStatus);
					Customlog.d("JSON USER NAME", userName);
					Customlog.d("JSON USER MSISDN", userMSISDN);
					
					// A user status of 99 stops registration with a popup. A non-numeric status
					// throws, and the catch below shows the connection toast.
					if (Integer.parseInt(userStatus)==99){
						//popup message
						popUpOne(1, R.string.toast_error_connection, 0, "");
					} else {
						Intent i = new Intent(RegistrationA_Int.this,
								RegistrationB.class);
						i.putExtra("msisdn", userMSISDN);
						i.putExtra("userid", userID);
						i.putExtra("name", userName);

						// JSONObject.getString turns a JSON null into the text "null", so that
						// value is rejected together with an empty number.
						if (userMSISDN.length() < 1 || userMSISDN == null
								|| userMSISDN.equalsIgnoreCase("null")) {
							popUpOne(1, R.string.toast_error_connection, 0, "");
						} else {
							// Finishing first removes this screen from the back stack, so Back
							// from RegistrationB does not return here.
							finish();
							startActivity(i);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Customlog.makeText(RegistrationA_Int.this,
							R.string.toast_error_connection, Toast.LENGTH_SHORT);
				}
			} else {
				Customlog.makeText(RegistrationA_Int.this,
						R.string.toast_error_connection, Toast.LENGTH_SHORT);
			}
		}
	}

	/* class for return multiple data from server */

	private class Pair {
		public String message;
		public String status;
		public String data;
	}

	/**
	 * Both the closed spinner and its drop-down rows are drawn by getCustomView.
	 */
	public class RegionAdapter extends ArrayAdapter<String> {

		public RegionAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Inflates a new row on each call without reusing convertView, and takes the label from
		 * the region field by position.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.item_spinner_adapter,
					parent, false);
			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.spinnerText);
			main_text.setText(region[position]);
			return mySpinner;
		}
	}
}
