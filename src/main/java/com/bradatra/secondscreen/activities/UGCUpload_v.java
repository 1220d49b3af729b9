/*
 * Lets a signed-in user pick a video, add a description and post it to the server, either in one
 * request or in 1 MiB parts, then shows the server's reply. browseFile opens a video chooser, and
 * onActivityResult resolves the picked file's path and size. uploadFile checks the description and
 * format, and confirmation asks before beginUpload starts MyAsyncTask. The task sends multipart
 * POSTs in a loop, passing the server-returned filename from one part to the next, using activity
 * fields such as currentRead, lastParts and fileNameResponse that beginUpload resets.
 * onPostExecute turns the ok, nok or unk status into a popup, and the rest of the class drives the
 * menu drawer and opens other screens.
 */
package com.bradatra.secondscreen.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.utils.FileUtils;
import com.utils.HttpUtils;
import com.utils.ImageLoader;

import de.quist.app.errorreporter.ExceptionReporter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UGCUpload_v extends Activity {
	long startTime;
	String partialMessage = "";
	/**
	 * Request code for the video chooser started in browseFile.
	 */
	private static final int PICK_FROM_FILE = 3;
	/**
	 * Task of the most recent upload, kept so onDestroy can cancel it while it runs.
	 */
	MyAsyncTask uploadData;
	String uId, compId, pId;
	public ImageLoader imageLoader;
	/**
	 * path2Upload holds the picked file's path, or empty when nothing valid is picked.
	 * fileNameResponse holds the server-assigned name returned after each part, which is sent back
	 * with the following parts.
	 */
	String path2Upload = "", today,fileNameResponse = "";
	String titlePage;
	EditText textPath;
	ImageView thumb;
	/**
	 * True when the picked file is smaller than maxBufferSize, so it goes in one request that
	 * already carries published=1.
	 */
	Boolean oneUpload = false;
	Boolean completeParts = false, lastParts = false;
	/**
	 * Stays false from the moment an upload starts until onPostExecute, so a second tap cannot
	 * start a parallel upload.
	 */
	Boolean enablepost = true;
	SimpleDateFormat sdf;
	String programId;
	int attemp = 0;
	int totalSize = 0;
	/**
	 * 0 keeps the upload loop running; a single-request upload sets it to 1 after its reply.
	 */
	int uploadstate = 0;
	String WEB_CONTEXT = "SecondScreen";

	/**
	 * 1 MiB. It is both the part size and the threshold below which a file goes in one request.
	 */
	int maxBufferSize = 1048576;
	
	/**
	 * Bytes counted as sent so far, advanced by a whole bufferSize per part. It decides which
	 * extra fields a part carries.
	 */
	int currentRead = 0;
	int bytesRemaining = 0;

	/**
	 * Status values from the server's JSON, compared case-insensitively. Only "ok" lets the loop
	 * go on to the next part.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;

	// common interface
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// enablepost is false only while a task is running, so only a running upload gets
		// cancelled.
		if (!enablepost) {
			uploadData.cancel(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugc_upload);
		ExceptionReporter.register(this);
		// Missing preferences come back as an empty string, never null.
		uId = loadPreferences(Cons.PREF_USR_ID);
		// Both extras must be present; a missing one makes trim throw and onCreate fails.
		compId = getIntent().getStringExtra("ugid").trim();
		titlePage = getIntent().getStringExtra("titlePage").trim();
		sdf = new SimpleDateFormat("HHmmss");
		TextView title_view = (TextView) findViewById(R.id.ugcHeadTitle);
		textPath = (EditText) findViewById(R.id.etextFilePath);
		title_view.setText(titlePage.toUpperCase());
	}

	private String loadPreferences(String key) {
		SharedPreferences sp = getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * commit writes the value synchronously before returning.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/** Upload Data to Server */
	public void uploadFile(View view) {
		EditText etextDesc = (EditText) findViewById(R.id.etextDesc);
		String etextDesc_ = etextDesc.getText().toString();
		// A description is required first; only then are the file path and its video format
		// checked, each with its own toast.
		if (etextDesc_ != null && etextDesc_.length() >= 1) {
			if (path2Upload.length() < 1) {
				Customlog.makeText(UGCUpload_v.this, R.string.popup_ugc_null, Toast.LENGTH_SHORT);
			} else if (FileUtils.allowedFileVideo(path2Upload)< 1) {
				Customlog.makeText(UGCUpload_v.this, R.string.popup_ugc_wrong_format, Toast.LENGTH_SHORT);
			} else {
				confirmation();
			}
		} else {
			Customlog.makeText(UGCUpload_v.this, R.string.popup_ugcdesc_null, Toast.LENGTH_SHORT);
		}
	}

	/** get File */
	public void browseFile(View view) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("video/*");
		Intent intentroot = new Intent();
		intentroot.setType("video/*");
		intentroot.setAction(Intent.ACTION_GET_CONTENT);
		// Only the ACTION_GET_CONTENT intent is launched, wrapped in a chooser; the result arrives
		// in onActivityResult with PICK_FROM_FILE.
		startActivityForResult(Intent.createChooser(intentroot, "Complete action using"), PICK_FROM_FILE);

	}

	/** Confirmation */
	public void confirmation() {
		// Full-screen translucent dialog. Cancel only dismisses it, while send dismisses it and
		// starts the upload.
		final Dialog dialog = new Dialog(UGCUpload_v.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.secondscreen_def_dialog_two);

		TextView numberText = (TextView) dialog.findViewById(R.id.disclaimerText);
		numberText.setText(getApplicationContext().getResources().getText(R.string.reg_c_4));

		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		LinearLayout send = (LinearLayout) dialog.findViewById(R.id.buttonTwo);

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
		EditText etextDesc = (EditText) findViewById(R.id.etextDesc);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uId);
		// Sends "true" whenever a file path is set, which uploadFile has already required.
		params.put("upload_file", String.valueOf(path2Upload.length() > 0));
		params.put("message", etextDesc.getText().toString().trim());
		params.put("catId", UserUtils.getUGCTypeId("video"));
		params.put("ugid", compId);
		// A small file is published by its only request. Chunked uploads add published=1
		// themselves, on their last part.
		if (oneUpload) {
			params.put("published", "1");
		}
		uploadData = new MyAsyncTask();
		// The per-upload fields are reset here because they live on the activity and keep the
		// values left by any earlier upload.
		if (enablepost) {
			currentRead = 0;
			lastParts = false;
			fileNameResponse = "";
			uploadstate = 0;
			uploadData.execute(params);
			enablepost = false;
		}
	}

	/**
	 * customAlert picks the literal alert text over the popUpMessage resource. With isGoBack equal
	 * to 1, dismissing the popup also closes the screen and sets Cons.doReload.
	 */
	public void popUpOne(boolean customAlert, int popUpMessage, final int isGoBack, final String alert) {
		final Dialog dialog = new Dialog(UGCUpload_v.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
				if (isGoBack == 1) {
					finish();
					Cons.doReload = true;
				}
			}
		});
		dialog.show();
	}

	public void goBack(View view) {
		Cons.doReload = true;
        finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Cons.doReload = true;
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent intent) {
		// Any failure while resolving the picked file, such as a null cursor or a missing column,
		// lands in the catch and shows the selection-error toast.
		try {
			if (requestCode == PICK_FROM_FILE) {
				super.onActivityResult(requestCode, resultcode, intent);
			} else {
				super.onActivityResult(requestCode, resultcode, intent);
			}
			// A cancelled chooser returns a null intent, so nothing changes. The code below runs
			// for any request code.
			if (intent != null) {
				Log.d("idButSelPic Photopicker: ", intent.getDataString());
				Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
				cursor.moveToFirst();

				// Reads the MediaStore data column, which holds the file-system path that
				// FileInputStream later opens.
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				path2Upload = cursor.getString(idx);
				cursor.close();
				
				File sourceFile = new File(path2Upload);
				// Files over Cons.VIDEO_SIZE_LIMIT are refused with a toast. Smaller ones set the
				// displayed name, totalSize and oneUpload.
				if(sourceFile.length()<= Cons.VIDEO_SIZE_LIMIT){
					String filename=Uri.parse(path2Upload).getLastPathSegment();
					textPath.setText(filename);
					totalSize = (int) sourceFile.length();
					// For example, a 600 KB file gives true and goes in one request, while a 2.5
					// MiB file gives false and goes in three parts.
					oneUpload = sourceFile.length()<maxBufferSize;
				}else{
					path2Upload = "";
					Customlog.makeText(UGCUpload_v.this,R.string.toast_error_size_exceeded,Toast.LENGTH_LONG);
				}				
			}
		} catch (Exception e) {
			Customlog.makeText(UGCUpload_v.this,R.string.toast_error_file_select,Toast.LENGTH_LONG);
		}
	}
	
	private void updateData(final String version) {
		// Both versions must be numeric strings; an empty stored preference makes parseInt throw,
		// and onPostExecute's catch then finishes the activity.
		final int serverVersion = Integer.parseInt(version);
		final int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		// A refresh of program content runs only when the server's structure version differs from
		// the stored one.
		if(serverVersion!= currentVersion){
			String gets = Cons.getProgram;
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);
			ContentUpdaterTask get = new ContentUpdaterTask(UGCUpload_v.this); 
			get.execute(new String[] { gets });
		}
	}
	
	//-- Drawer Menu Utilities
	public void dismisMenu(View v) {
		LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (layoutMenu.getVisibility() == View.VISIBLE) {
			layoutMenu.setVisibility(View.GONE);
		}
	}

	protected void selectedIndex(int index) {
		LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (layoutMenu.getVisibility() == View.VISIBLE) {
			layoutMenu.setVisibility(View.GONE);
		}
		Intent doIntent;
		// Positions 0 to 3 each open a screen; any other position only hides the drawer.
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
				doIntent= new Intent(getApplicationContext(), SecondScreenContact.class);
				doIntent.putExtra("title", Constant.HOME_MENU[index]);
				doIntent.putExtra("description", Cons.CONTACT_URL);
				startActivity(doIntent);
			 break;
			case 3:
				doIntent= new Intent(getApplicationContext(), SecondScreenAboutUs.class);
				doIntent.putExtra("title", Constant.HOME_MENU[index]);
				doIntent.putExtra("description", Cons.ABOUT_URL);
				startActivity(doIntent);
			 break;
		}
	}

	//Reuseable
	public void scanQRCode(View w) {
		Intent doIntent = new Intent(getApplicationContext(), QRScanner.class);
		startActivity(doIntent);
	}

	public void notificationIcon(View w) {
		Intent doIntent = new Intent(getApplicationContext(), Notification.class);
		startActivity(doIntent);
	}

	public void streamIcon(View w) {
		Intent doIntent = new Intent(getApplicationContext(), StremingActivity.class);
		startActivity(doIntent);
	}
	
	public void showMenu(View v) {
		LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		layoutMenu.setVisibility(View.VISIBLE);
		ListView homeList = (ListView) findViewById(R.id.listMenu);
		// The adapter and the click listener are set again each time the drawer opens; a clicked
		// row's position goes to selectedIndex.
		homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
		homeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectedIndex(arg2);
			}
		});
	}
	
	

	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		private ProgressDialog dialog;

		protected Context applicationContext;
		String urlServer = Cons.partialUGC;
	
		/**
		 * With no argument the task posts to Cons.partialUGC, which is what beginUpload does.
		 */
		public MyAsyncTask(String... urls) {
			if (urls.length > 0) {
				this.urlServer = urls[0];
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the spinner shows before any network
			// work starts.
			startTime = System.currentTimeMillis();
			dialog = new ProgressDialog(UGCUpload_v.this);
			dialog.setCancelable(true);
			dialog.setMessage(Constant.USER_WAIT);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setProgress(0);
			dialog.show();
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {
			int bytesRead = 0;
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			HashMap<String, String> parameter = params[0];
			// Starts as nok with the generic message, so a failure before any parseable reply
			// reports that.
			String resultMessage = UNK_MSG;
			String resultStatus = NOK;
			String resultVersion = loadPreferences(Cons.CURR_STRUCTURE_VERSION);
			String pathToOurFile = path2Upload;
			Pair process = new Pair();
			process.message = resultMessage;
			process.status = resultStatus;
			process.version = resultVersion;
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(new File(pathToOurFile));
				// Bytes left in the freshly opened stream, which is the whole file length; it is
				// the total the part logic compares against.
				int bytesAvailable = fileInputStream.available();
				
				bytesRemaining = bytesAvailable;
				// Files under 1 MiB get a buffer of exactly their size; larger ones get 1 MiB
				// parts.
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				
				fileInputStream.getChannel().size();
				
				//UPLOAD LOOP
				while (bytesRead != -1 && uploadstate == 0){
					attemp++;
					URL url = new URL(urlServer);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					// Text form fields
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
					
					if (!oneUpload) {
						// Middle parts send back the filename the server returned for the previous
						// part. The first part has currentRead 0 and carries no filename.
						if (currentRead > 0 && currentRead < bytesAvailable && !lastParts){
							Customlog.i("currentRead", "currentRead > 0 && currentRead < bytesAvailable");						
							String key = "filename";
							Customlog.d("User SignIn", "POST- " + key);
							dos.writeBytes(twoHyphens + boundary + lineEnd);
							dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
							dos.writeBytes(lineEnd);
							dos.writeBytes(lineEnd);
							dos.writeBytes(fileNameResponse);
							dos.writeBytes(lineEnd);
							dos.writeBytes(twoHyphens + boundary + lineEnd);
						}
	
						// The final part carries the filename together with published=1. lastParts
						// was set while handling the previous reply.
						if (lastParts){
							Customlog.i("currentRead", "currentRead >= bytesAvailable");
							completeParts= true;
							String keypub = "published";
							String key = "filename";
							Customlog.d("User SignIn", "POST- " + key + " Value : " + parameter.get(key));
							Customlog.d("User SignIn", "fileNameResponse- "+fileNameResponse);
							dos.writeBytes(twoHyphens + boundary + lineEnd);
							dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
							dos.writeBytes(lineEnd);
							dos.writeBytes(lineEnd);
							dos.writeBytes(fileNameResponse);
							dos.writeBytes(lineEnd);
							dos.writeBytes(twoHyphens + boundary + lineEnd);
							
							Customlog.d("User SignIn", "POST- " + keypub);
							dos.writeBytes(twoHyphens + boundary + lineEnd);
							dos.writeBytes("Content-Disposition: form-data; name=\"" + keypub+ "\"");
							dos.writeBytes(lineEnd);
							dos.writeBytes(lineEnd);
							dos.writeBytes("1");
							dos.writeBytes(lineEnd);
							dos.writeBytes(twoHyphens + boundary + lineEnd);
						}
					}

					dos.writeBytes(twoHyphens + boundary + lineEnd);
					// The file part comes last in every request and holds only this chunk's bytes.
					dos.writeBytes("Content-Disposition: form-data; name=\"file_contents\";"+ "filename=\"" + path2Upload + "\"" + lineEnd);
					dos.writeBytes(lineEnd);
					
					try{
						// The stream is read in order, so each call returns the next chunk. The
						// last part returns fewer bytes than bufferSize.
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}catch (Exception e){
						int bumSize = bytesAvailable-currentRead;						
						Customlog.i("bumSize",String.valueOf(bumSize));
						bytesRead = fileInputStream.read(buffer,currentRead,bumSize);
					}
					
					// only send the bytes actually read for this chunk
					if (bytesRead > 0) {
						dos.write(buffer, 0, bytesRead);
					}
					// For a 2621440-byte file, currentRead goes 1048576, 2097152, then 3145728.
					currentRead = currentRead + bufferSize;
					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
					// The request body is complete here. Reading the code sends it, and
					// getInputStream throws for an error response, which ends the whole upload as
					// nok.
					int serverResponseCode = conn.getResponseCode();
					String serverResponseMessage = conn.getResponseMessage();
					Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
					String responseMessage = HttpUtils.getContentFromInputStream((conn.getInputStream()));
					Customlog.d("responseMessage", responseMessage);
					// If the reply isn't JSON or lacks status or message, the exceptions are
					// swallowed and the status from the previous reply, or the initial nok, is
					// kept.
					try {
							JSONObject dataResult = new JSONObject(responseMessage);
							resultStatus = dataResult.getString("status").trim();
							resultMessage = dataResult.getString("message").trim();
							partialMessage = resultMessage;
							if (oneUpload) {
								uploadstate = 1;
							}
							// The response to the final chunk ends the upload, and its status is
							// the one reported. The loop does not read again.
							if (lastParts) {
								process.message = resultMessage;
								process.status = resultStatus;
								return process;
							}else{
								try{
									// A reply without filename skips the rest of this block, so
									// lastParts is not updated for that part.
									fileNameResponse = dataResult.getString("filename").trim();
									bytesRemaining = bytesRemaining - bytesRead;
									// Looks one part ahead. For 2621440 bytes it is false after
									// part 1 (2097152) and true after part 2 (3145728), so part 3
									// is the last.
									if(currentRead + bufferSize >= bytesAvailable){
										lastParts = true;
									}
								}catch (Exception g){
									
								}
								// The structure version is read only when the reply is not to the
								// last part; a missing tag sends the code to the catch below.
								resultVersion = dataResult.getString(Cons.STRUCTURE_VERSION_TAG).trim();
							}	
											
					} catch (JSONException | NullPointerException e) {
					}catch (Exception k){
					}
					dos.flush();
					dos.close();					
					// Results of this part are copied out, so a later break or loop end reports
					// the latest reply.
					process.message = resultMessage;
					process.status = resultStatus;
					process.version = resultVersion;
					// A part that is not answered with ok ends the upload.
					if(!OK.equalsIgnoreCase(resultStatus)){
						break;
					}
				}

			} catch (Exception e) {
				// Any I/O or connection failure reports nok with the generic message, whatever the
				// earlier parts returned.
				e.printStackTrace();
				process.message = UNK_MSG;
				process.status = NOK;
			} finally {
				// The stream is closed on every path, including the early return after the last
				// part.
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (Exception e) {
					}
				}
			}
			
			return process;
		}

		@Override
		protected void onPostExecute(Pair data) {
			
			dialog.cancel();
			// Re-enabled before any popup, so a new upload can start even if the reply handling
			// below throws.
			enablepost = true;
			String responseMessage = data.message.toString();
			String responseStatus = data.status.toString();
			String responseVersion = data.version.toString();
			responseMessage = responseMessage.trim();
			Customlog.d(Cons.APP_ALIAS, responseMessage);
			System.currentTimeMillis();
			try {
					// unk gives a generic connection popup, nok shows the server's message, and ok
					// shows the last part's message and closes the screen on dismiss.
					if (responseStatus.equalsIgnoreCase(OTHER)) {
						popUpOne(false, R.string.toast_error_connection, 0,"");
					} else if (responseStatus.equalsIgnoreCase(NOK)) {
						popUpOne(true, R.string.toast_zero, 0,responseMessage);
					}else if (responseStatus.equalsIgnoreCase(OK)) {
						// Run before the popup; if the version is not numeric it throws, and the
						// catch below finishes the activity.
						updateData(responseVersion);
						if (partialMessage.length() > 0) {
							popUpOne(true, R.string.toast_zero, 1,partialMessage);
						} else {
							popUpOne(true, R.string.toast_zero, 1, responseMessage);
						}
					}else{
						Customlog.makeText(UGCUpload_v.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
					}
			} catch (Exception ee) {
				
				// Any failure while handling the result closes the upload screen.
				finish();
				
			}

		}
	}
	
	/**
	 * Carries the status, message and structure version from doInBackground to onPostExecute. All
	 * three are set before the task returns, so they are never null.
	 */
	private class Pair {
		public String message;
		public String status;
		public String version;
	}
	
	
}
