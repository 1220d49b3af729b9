/*
 * onCreate reads three intent extras into fields; doNext checks the typed date and gender and
 * hands the fields to ProfileTask, which posts them, with the picked photo if any, as one
 * multipart request on a worker thread. The reply travels back in a Pair: status "ok" calls
 * cloudRegister, which finishes this screen before starting the next, "nok" shows the server's
 * message, and anything else the unknown-message text. path2Upload is the only state shared by the
 * photo picker and the upload; it stays empty until a picked file passes the image check.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.CloudRegister;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.mnctv.R;
import com.utils.FileUtils;
import com.utils.HttpUtils;

import de.quist.app.errorreporter.ExceptionReporter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last registration step, after RegistrationB verified the SMS code: the user completes the
 * profile (birth date, gender and an optional photo), which is posted to Cons.playerProfile. On
 * "ok" CloudRegister is started with the profile the server answers (with the account status and
 * the avatar's addresses); it registers for push messages, stores the profile and opens the
 * dashboard.
 */
public class RegistrationC extends Activity {

	/**
	 * Request code tying onActivityResult to browseAvatar's chooser; results with other codes are
	 * ignored.
	 */
	private static final int PICK_FROM_FILE = 3;

	EditText birthDate;
	RadioGroup genderGroup;
	ImageView avatarView;
	/**
	 * path2Upload starts empty and changes only for a picked image that passes
	 * FileUtils.allowedFileImage; OTHER marks a reply that could not be parsed.
	 */
	String usrMSISDN, usrDisplayName, usrId, usrBirth, usrGender, path2Upload = "", OK = "ok", NOK = "nok", OTHER = "unk",
			UNK_MSG = Constant.UNKNOWN_MESSAGE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_c);
		// The three extras are required: getStringExtra returns null for a missing one and trim
		// then throws, so the screen cannot start.
		usrMSISDN = getIntent().getStringExtra("msisdn").trim();
		usrDisplayName = getIntent().getStringExtra("name").trim();
		usrId = getIntent().getStringExtra("userid").trim();

		TextView userName = (TextView) findViewById(R.id.userName);
		userName.setText(usrDisplayName);
		birthDate = (EditText) findViewById(R.id.regBirthDate);
		genderGroup = (RadioGroup) findViewById(R.id.regGender);
		avatarView = (ImageView) findViewById(R.id.regAvatar);
	}

	@Override
	public void onBackPressed() {
		// Back leads to RegistrationA, the start of registration, rather than to whatever screen
		// lies below in the stack.
		finish();
		startActivity(new Intent(this, RegistrationA.class));
		super.onBackPressed();
	}

	public void goBack(View view) {
		finish();
		startActivity(new Intent(this, RegistrationA.class));
	}

	/** Pick the profile photo from the gallery. */
	public void browseAvatar(View view) {
		Intent intentroot = new Intent();
		intentroot.setType("image/*");
		intentroot.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intentroot, "Complete action using"), PICK_FROM_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode != PICK_FROM_FILE || resultCode != RESULT_OK || intent == null) {
			return;
		}
		try {
			// The file path comes from the content provider's DATA column, as in UGCUpload_v.
			Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
			String path;
			try {
				// A null cursor throws here; the exception lands in the catch below, which shows
				// the file-selection error and leaves path2Upload unchanged.
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			} finally {
				cursor.close();
			}
			// A result below 1 from FileUtils.allowedFileImage rejects the file; only an accepted
			// file becomes path2Upload and appears in the avatar view.
			if (FileUtils.allowedFileImage(path) < 1) {
				Customlog.makeText(this, R.string.popup_image_wrong_format, Toast.LENGTH_SHORT);
			} else {
				path2Upload = path;
				avatarView.setImageURI(Uri.fromFile(new File(path2Upload)));
			}
		} catch (Exception e) {
			Customlog.makeText(this, R.string.toast_error_file_select, Toast.LENGTH_LONG);
		}
	}

	public void doNext(View view) {
		String birth = birthDate.getText().toString().trim();
		String gender = "";
		if (genderGroup.getCheckedRadioButtonId() == R.id.regMale) {
			gender = "1";
		} else if (genderGroup.getCheckedRadioButtonId() == R.id.regFemale) {
			gender = "2";
		}

		// The birth date is typed as dd-MM-yyyy and must be a real date.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// Non-lenient parsing rejects dates that do not exist, such as 31-02-2000, instead of
		// rolling them into March.
		sdf.setLenient(false);
		// The length test demands two-digit day and month with a four-digit year: 1-2-2000 is 8
		// characters and fails here whatever the parser makes of it.
		boolean validDate = birth.length() == 10;
		try {
			sdf.parse(birth);
		} catch (Exception e) {
			validDate = false;
		}

		if (!validDate) {
			Customlog.makeText(this, R.string.reg_c_1, Toast.LENGTH_SHORT);
		} else if (gender.length() < 1) {
			Customlog.makeText(this, R.string.reg_c_2, Toast.LENGTH_SHORT);
		} else {
			usrBirth = birth;
			usrGender = gender;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", usrId);
			params.put("name", usrDisplayName);
			params.put("msisdn", usrMSISDN);
			params.put("birth_date", usrBirth);
			params.put("gender", usrGender);
			params.put("upload_file", String.valueOf(path2Upload.length() > 0));
			ProfileTask profile = new ProfileTask();
			profile.execute(params);
		}
	}

	/**
	 * Starts CloudRegister with the extras it reads: the profile as the server answered it, or as
	 * typed where the answer lacks a field.
	 */
	private void cloudRegister(JSONObject profile) {
		finish();
		Intent i = new Intent(this, CloudRegister.class);
		// optString falls back to the typed value when the reply lacks the key; status, avatar and
		// real_image have no typed value and fall back to an empty string.
		i.putExtra("id", profile.optString("id", usrId));
		i.putExtra("name", profile.optString("name", usrDisplayName));
		i.putExtra("msisdn", profile.optString("msisdn", usrMSISDN));
		i.putExtra("birth_date", profile.optString("birth_date", usrBirth));
		i.putExtra("gender", profile.optString("gender", usrGender));
		i.putExtra("status", profile.optString("status", ""));
		i.putExtra("avatar", profile.optString("avatar", ""));
		i.putExtra("real_image", profile.optString("real_image", ""));
		startActivity(i);
	}

	private class ProfileTask extends AsyncTask<HashMap<String, String>, Void, Pair> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(RegistrationC.this);
			// The user can cancel the dialog, but that only hides it; the request goes on and
			// onPostExecute still acts on the reply.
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
			Pair pair = new Pair();
			// Defaults describe a failed request: an exception before the reply is parsed leaves
			// status "nok" with the unknown-message text, which onPostExecute then shows.
			pair.message = UNK_MSG;
			pair.status = NOK;
			pair.data = "";
			HttpURLConnection connection = null;
			DataOutputStream outputStream = null;
			try {
				URL url = new URL(Cons.playerProfile);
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

				// The photo, when one was picked, goes whole in the file_contents part.
				if (path2Upload.length() > 0) {
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream.writeBytes("Content-Disposition: form-data; name=\"file_contents\";"
							+ "filename=\"" + path2Upload + "\"" + lineEnd);
					outputStream.writeBytes(lineEnd);
					FileInputStream fileInputStream = new FileInputStream(new File(path2Upload));
					try {
						// The photo is read and written in 8 KiB pieces rather than loaded whole
						// by this code.
						byte[] buffer = new byte[8192];
						int bytesRead;
						while ((bytesRead = fileInputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, bytesRead);
						}
					} finally {
						fileInputStream.close();
					}
					outputStream.writeBytes(lineEnd);
				}

				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				// getResponseCode sends the request and waits; getInputStream below throws for an
				// error status, and the outer catch then leaves the default "nok" result.
				int serverResponseCode = connection.getResponseCode();
				String serverResponseMessage = connection.getResponseMessage();
				Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
				String responseMessage = HttpUtils.getContentFromInputStream(connection
						.getInputStream());
				Customlog.d("responseMessage", responseMessage);
				try {
					JSONObject dataResult = new JSONObject(responseMessage);
					// message and status are both required: without either, getString throws
					// JSONException and the status becomes "unk". data is optional, and when it is
					// a JSON object optString returns it as JSON text for onPostExecute to parse.
					pair.message = dataResult.getString("message").trim();
					pair.status = dataResult.getString("status").trim();
					pair.data = dataResult.optString("data", "");
				} catch (JSONException e) {
					pair.message = UNK_MSG;
					pair.status = OTHER;
				} catch (NullPointerException e) {
					pair.message = UNK_MSG;
					pair.status = OTHER;
				}
				outputStream.flush();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e) {
					}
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

			if (responseStatus.equalsIgnoreCase(OK)) {
				JSONObject profile;
				try {
					// A data field that is not a JSON object gives an empty profile, so
					// cloudRegister uses only the typed values and empty strings.
					profile = new JSONObject(pair.data);
				} catch (JSONException e) {
					profile = new JSONObject();
				}
				cloudRegister(profile);
			} else if (responseStatus.equalsIgnoreCase(NOK)) {
				// For "nok" the server's own message is shown, or the unknown-message text when
				// the request failed before any reply was parsed.
				Customlog.makeText(RegistrationC.this, responseMessage, Toast.LENGTH_SHORT);
			} else {
				Customlog.makeText(RegistrationC.this, UNK_MSG, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * One reply: message and status as trimmed strings, data as the raw text of the reply's data
	 * field or empty.
	 */
	private class Pair {
		public String message;
		public String status;
		public String data;
	}
}
