/*
 * Records a video with the device camera, shows its file path, and uploads it with a description
 * to a server endpoint in parts. onCreate starts the capture, onActivityResult turns the returned
 * URI into a file path, uploadFile checks the form and opens a confirmation dialog, and
 * beginUpload starts MyAsyncTask. That task posts the file one buffer per multipart request and
 * hands a status Pair to onPostExecute. The task and the activity share the part offset, the
 * last-part flag and the server's file name as fields. Results appear through popUpOne, and the
 * remaining handlers drive a side menu and navigation.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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

public class UGCUpload_v_capture extends Activity {
	
	
	private static final int ACTION_TAKE_VIDEO = 3;

	/**
	 * Both request codes are 3, so results from the camera and from browseFile's chooser both
	 * arrive in the ACTION_TAKE_VIDEO case of onActivityResult and are handled the same way.
	 */
	private static final int PICK_FROM_FILE = 3;

	/**
	 * URI returned by the camera or the picker; it is kept across recreation by
	 * onSaveInstanceState and onRestoreInstanceState.
	 */
	private Uri mVideoUri;
	
	private static final String VIDEO_STORAGE_KEY = "viewvideo";
	private static final String VIDEOVIEW_VISIBILITY_STORAGE_KEY = "videoviewvisibility";
	private static final String PATH_STORAGE_KEY = "videopath";
	
	
	SimpleDateFormat sdf;
	String today;

	String partialMessage ="";
	
	public ImageLoader imageLoader;
	ImageView thumb;

	/**
	 * Local path of the file to upload; an empty value means no file, which uploadFile rejects.
	 */
	String path2Upload = "";
	
	/**
	 * Name the server gave in its reply to the previous part, sent back as the filename field on
	 * later parts; empty until the first reply arrives.
	 */
	String fileNameResponse = "";
	/**
	 * When true, every request carries published=1 from the data map and the task leaves out the
	 * filename fields.
	 */
	Boolean oneUpload = false;

	EditText textPath;

	// APP DATA
	String uId;
	String programId;
	String compId;
	String pId;
	
	String titlePage;

	/**
	 * These upload progress fields belong to the activity. beginUpload resets the part offset,
	 * last-part flag and file name before each upload.
	 */
	Boolean completeParts = false ; 
	/**
	 * Set from a reply when the next part would reach the end of the file; the request after that
	 * carries published=1, and its reply ends the loop.
	 */
	Boolean lastParts = false ;  
	/**
	 * False from beginUpload until onPostExecute, so onDestroy cancels the task only while an
	 * upload is running.
	 */
	Boolean enablepost = true;
	
	int uploadstate = 0;
	int attemp = 0; 
	int totalSize =0;
	
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	String WEB_CONTEXT ="SecondScreen";  
	
	/**
	 * Largest part sent per request: 1,048,576 bytes.
	 */
	int  maxBufferSize = 1 * 1024 * 1024;
	/**
	 * Offset of the next part; it grows by the full buffer size on each request, even after a
	 * short final read.
	 */
	int  currentRead = 0 ;
	int  bytesRemaining = 0;
	
	boolean successCapture = false; 

	// Response status values
	String OK = "ok";
	String NOK = "nok";
	/**
	 * onPostExecute checks for OTHER, but the task produces it only when the server itself replies
	 * with that status.
	 */
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	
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
		// enablepost is false only after beginUpload has assigned uploadData, so the task is
		// non-null here.
		if(!enablepost){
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
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugc_upload);
		ExceptionReporter.register(this); 
		// LOAD from PREFERENCES
		uId = loadPreferences(Cons.PREF_USR_ID);
		// Calling trim() on a missing extra throws, so callers must supply both the ugid and
		// titlePage extras.
		compId = getIntent().getStringExtra("ugid").trim();
		titlePage = getIntent().getStringExtra("titlePage").trim();
		LinearLayout buttonBrowse = (LinearLayout)findViewById(R.id.buttonBrowse);
		// The browse button starts disabled, so at first only the camera path is offered.
		buttonBrowse.setEnabled(false);
		sdf = new SimpleDateFormat("HHmmss");
		
		// INSTANCE VIEW
		TextView titleView = (TextView)findViewById(R.id.ugcHeadTitle);
		textPath = (EditText)findViewById(R.id.etextFilePath);
		
		// INIT TITLE PAGE
		titleView.setText(titlePage.toUpperCase());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			 mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
	        } else {
	            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
	        }
		// The camera is started from onCreate only on a fresh creation. After a restore the saved
		// path is shown again.
		if(savedInstanceState == null){
			beginCapture();
		}else{
			String savedPath = savedInstanceState.getString(PATH_STORAGE_KEY);
			if(savedPath != null){
				path2Upload = savedPath;
				textPath.setText(savedPath);
			}
		}
	}
	
	private void beginCapture(){
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// The size limit extra is a long: 20,971,520 bytes. At 1 MiB per part that is at most 21
		// requests.
		takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,Cons.VIDEO_SIZE_LIMIT);
		// The result returns to onActivityResult under ACTION_TAKE_VIDEO;
		// overridePendingTransition(0, 0) removes the switch animation.
		startActivityForResult(takeVideoIntent, ACTION_TAKE_VIDEO);
		overridePendingTransition(0, 0);
	}

	private void handleCameraVideo(Intent intent) {
		mVideoUri = intent != null ? intent.getData() : null;
		String path = mVideoUri != null ? getRealPathFromURI(mVideoUri) : null;
		path2Upload = path != null ? path : "";
		// A path of zero or one character counts as no file and closes the screen; this covers a
		// null URI and a row with no path.
		if(path2Upload.length()>1){
			textPath.setText(path2Upload);
		}else{
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case ACTION_TAKE_VIDEO:
			// Only RESULT_OK is handled. If the user backs out of the camera, the screen stays
			// with an empty path, which uploadFile then reports as no file.
			if(resultCode==RESULT_OK){
				Log.d("ACTION_TAKE_VIDEO","======================= RESULT_OK ============================");
				handleCameraVideo(data);		
			}
			break;
		}
	}
	
	/**
	 * The URI and path2Upload are saved, and onCreate restores the path.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(VIDEO_STORAGE_KEY, mVideoUri);
		outState.putBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY, (mVideoUri != null) );
		outState.putString(PATH_STORAGE_KEY, path2Upload);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onStart, which follows onCreate, so the saved path is already back in
		// place and only the URI is restored here.
		mVideoUri = savedInstanceState.getParcelable(VIDEO_STORAGE_KEY);
	}
	
	// Load Preference
	private String loadPreferences(String key) {
		// A missing key reads as an empty string, so uId is empty when no user id was saved.
		SharedPreferences sharedPreferences = getSharedPreferences(Cons.GLOBAL_PREF,MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}
	
	// Save preference
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// Upload File
	public void uploadFile(View v) {
		EditText etextDesc = (EditText)findViewById(R.id.etextDesc);
		String descText =etextDesc.getText().toString();
		Log.d("path", descText);
		Log.d("path", path2Upload);
		// The description is checked before the file path, so an empty form reports the missing
		// description first.
		if(descText==null || descText.length()<1){
			// Desc Null
			Customlog.makeText(this, R.string.popup_ugcdesc_null,Toast.LENGTH_SHORT);
		} else {
			if(path2Upload.length() <1){
				// No Selected File
				Customlog.makeText(this, R.string.popup_ugc_null,Toast.LENGTH_SHORT);
			}else{
				
				int allowed = FileUtils.allowedFileVideo(path2Upload);
				
				// A result from FileUtils.allowedFileVideo below 1 is treated as a wrong format;
				// only a passing file opens the confirmation dialog.
				if(allowed < 1){
					// Wrong File Format
					Customlog.makeText(this, R.string.popup_ugc_wrong_format,Toast.LENGTH_SHORT);
				}else{
					confirmation();
				}
				
			}
		}
	}

	public void browseFile(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*");
		Intent chooser = new Intent();
		chooser.setType("video/*");
		chooser.setAction(Intent.ACTION_GET_CONTENT);

		// The chooser wraps the GET_CONTENT intent; its result uses request code 3 and goes
		// through handleCameraVideo.
		startActivityForResult(Intent.createChooser(chooser,"Complete action using"), PICK_FROM_FILE);
	}

	public void confirmation(){
		
		// Full-screen translucent dialog; the two window flags below let touches outside its
		// window reach the activity behind it.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setContentView(R.layout.secondscreen_def_dialog_two);
		TextView disclaimerView = (TextView)dialog.findViewById(R.id.disclaimerText);
		disclaimerView.setText(getApplicationContext().getResources().getText(R.string.reg_c_4));
		
		LinearLayout cancelBtn = (LinearLayout)dialog.findViewById(R.id.buttonOne);
    	LinearLayout sendBtn = (LinearLayout)dialog.findViewById(R.id.buttonTwo);
    	
    	
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		cancelBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		// Only Send starts the upload; Cancel just closes the dialog.
		sendBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
				beginUpload();
			}
		});
		
    	dialog.show();
	}
	
	/**
	 * Carries message, status and version from doInBackground to onPostExecute. doInBackground
	 * fills all three before any request, and onPostExecute calls toString on each, so none may be
	 * null.
	 */
	private class Pair{
		public String message;
		public String status;
		public String version;
	}
	
	
	/**
	 * Builds the form fields sent with every part: the user id, whether a path is set, the
	 * description, the video category id and the ugid extra.
	 */
	private void beginUpload(){
		EditText etextDesc = (EditText)findViewById(R.id.etextDesc);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("uid", uId);
		data.put("upload_file", String.valueOf((path2Upload.length() > 0)));
		data.put("message",etextDesc.getText().toString());
		data.put("catId",UserUtils.getUGCTypeId("video"));
		data.put("ugid",compId);
		if(oneUpload){
			data.put("published", "1");
		}
		enablepost = false;
		currentRead = 0;
		lastParts = false;
		fileNameResponse = "";
		uploadData = new MyAsyncTask();
		// The map holds the description as it was at this moment, and the same map goes out with
		// each part.
		uploadData.execute(data);
	
	}
	
	MyAsyncTask uploadData;
	
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		private ProgressDialog dialog;
		String urlServer=Cons.partialUGC;
		
		/**
		 * beginUpload passes no argument, so urlServer stays Cons.partialUGC.
		 */
		public MyAsyncTask(String... param){
			if (param.length > 0) {
				urlServer = param[0];
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(UGCUpload_v_capture.this);
			dialog.setCancelable(true);
			dialog.setMessage(Constant.USER_WAIT);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setProgress(0);
			dialog.show();
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {
			HashMap<String, String> data = params[0];
			// responseVersion starts as the stored version, so if no reply brings a version,
			// updateData finds the two equal and starts no refresh.
			String responseServer = UNK_MSG, responseStatus = NOK,responseVersion = loadPreferences(Cons.CURR_STRUCTURE_VERSION);
			String pathToOurFile = path2Upload;

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			
			Pair pair = new Pair();
			pair.message = responseServer;
			pair.status = responseStatus;
			pair.version = responseVersion;
			
			int bytesRead = 0, bytesAvailable, bufferSize;
			byte[] buffer;

			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(new File(pathToOurFile));
				// On a freshly opened local file, available() gives the whole file's byte count,
				// which is used as the total size.
				bytesAvailable = fileInputStream.available();
				bytesRemaining = bytesAvailable;
				// For a 2,621,440-byte file bufferSize is 1,048,576; for a 500,000-byte file it is
				// 500,000.
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				
	            fileInputStream.getChannel().size();
			    
				// Upload the file in parts, one request per buffer
				while (bytesRead != -1 && uploadstate == 0) {
					
					attemp++;
					System.out.println("Trying attemp "+attemp);
					HttpURLConnection connection = (HttpURLConnection) (new URL(urlServer)).openConnection();
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
					//REQUEST 1
					for (String key : data.keySet()) {
						Customlog.d("User SignIn", "POST- " + key + " Value : " + data.get(key));
						dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
						dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
						dataOutputStream.writeBytes(lineEnd);
						dataOutputStream.writeBytes(lineEnd);
						dataOutputStream.write(data.get(key).getBytes("UTF-8"));
						dataOutputStream.writeBytes(lineEnd);
						dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
					}

					// if already done and then fileNameResponse filled than
					
					if(!oneUpload){
						// Middle parts: the offset is past the first part and the end has not been
						// flagged, so the name from the previous reply goes with them.
						if(currentRead > 0 && currentRead < bytesAvailable && !lastParts){
							Customlog.i("currentRead", "currentRead > 0 && currentRead < bytesAvailable");
							String key = "filename";
							Customlog.d("User SignIn", "POST- " + key );
							dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
							dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes(fileNameResponse);
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
						}
						
						// lastParts was set from the previous reply, so this request sends the
						// final bytes and also sends published=1.
						if(lastParts){
							Customlog.i("currentRead", "currentRead >= bytesAvailable");
							completeParts = true;
							String key = "filename";
							String keypub = "published";
							Customlog.d("User SignIn", "POST- " + key );
							Customlog.d("User SignIn", "fileNameResponse- "+fileNameResponse );
							dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
							dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes(fileNameResponse);
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
							
							Customlog.d("User SignIn", "POST- " + keypub);
							dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
							dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + keypub + "\"");
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes("1");
							dataOutputStream.writeBytes(lineEnd);
							dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
						}
					}
					
					dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
					dataOutputStream.writeBytes(
							"Content-Disposition: form-data; name=\"file_contents\";filename=\"" + path2Upload + "\""+ lineEnd);
					dataOutputStream.writeBytes(lineEnd);
					System.out.println("CURRENT READ " + currentRead);
					System.out.println("TOTAL FILE " + bytesAvailable);
					System.out.println("bufferSize " + bufferSize );
					try{
						System.out.println("================================");
						System.out.println("bytesRead "+bytesRead);
						System.out.println("currentRead " + currentRead );
						System.out.println("bytesAvailable " + bytesAvailable );
						System.out.println("bufferSize " + bufferSize );
						System.out.println("bytesRemaining " + (bytesAvailable - currentRead));
						System.out.println("================================");
						// Reads at most bufferSize bytes; at end of file it returns -1.
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}catch(Exception e){
						
						int bumSize =  (bytesAvailable - currentRead);
						Customlog.i("bumSize",String.valueOf(bumSize));
						System.out.println("+++++++++++++++++++++++++++++++++++++++");
						System.out.println("bytesRead "+bytesRead);
						System.out.println("currentRead " + currentRead );
						System.out.println("bytesAvailable " + bytesAvailable );
						System.out.println("bytesRemaining " + (bytesAvailable - currentRead));
						System.out.println("+++++++++++++++++++++++++++++++++++++++");
						bytesRead = fileInputStream.read(buffer, currentRead, bumSize );
						
					}
					
					// Send only the bytes actually read in this part
					dataOutputStream.write(buffer, 0, bytesRead > 0 ? bytesRead : 0);
					
					// Advances by bufferSize rather than bytesRead; the look-ahead test below
					// depends on these whole-buffer steps.
					currentRead += bufferSize ;
					dataOutputStream.writeBytes(lineEnd);
					dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
					
					// getResponseCode sends the request and waits for the reply. The code is only
					// logged, but getInputStream throws on an HTTP error status, which reaches the
					// outer catch and reports nok.
					int serverResponseCode = connection.getResponseCode();
					String serverResponseMessage = connection.getResponseMessage();
					Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
					String responseMessage = HttpUtils.getContentFromInputStream(connection.getInputStream());
					Customlog.d("responseMessage", responseMessage);

					// A reply that is not JSON, or lacks status or message, is ignored, and the
					// previous status and message are reported again. The loop then goes on to the
					// next part only while that status is ok.
					try {
						JSONObject jobj = new JSONObject(responseMessage);
						responseStatus = jobj.getString("status").trim();
						responseServer = jobj.getString("message").trim();
						partialMessage = responseServer;
						// The reply to the last part ends the upload, and its status is the one
						// reported, even if it has no "filename" or version field.
						if(lastParts){
							System.out.println("<== SUCCESS ==>");
							pair.message = responseServer;
							pair.status = responseStatus;
							break;
						}
						// A reply without filename leaves fileNameResponse and lastParts as they
						// were, so the next pass builds its request the same way.
						try{
							//if success upload
							fileNameResponse = jobj.getString("filename").trim();
							bytesRemaining = bytesRemaining - bytesRead;
							System.out.println("SUCCESS <==> BytesRemaining "+bytesRemaining);
							// Looks one part ahead. With 500,000 bytes and bufferSize 500,000,
							// after part 1 currentRead is 500,000 and 500,000 + 500,000 ≥ 500,000.
							// A second request then follows whose read returns -1 and sends no
							// file bytes, only filename and published.
							if((currentRead + bufferSize) >= bytesAvailable){
								System.out.println("LASTPARTS!!!!!!");
								lastParts =  true;
							}
						}catch(Exception e){
							
						}
						
						// A reply without the version tag throws here after status and message
						// were taken, so only the version keeps its earlier value.
						responseVersion = jobj.getString(Cons.STRUCTURE_VERSION_TAG).trim();

					} catch (JSONException e) {
					} catch (NullPointerException e) {
					}catch(Exception e){
						
					}
					
					dataOutputStream.flush();
					dataOutputStream.close();
					
					pair.message = responseServer;
					pair.status = responseStatus;
					pair.version = responseVersion;
					// A part that is not answered with ok ends the upload.
					if(!OK.equalsIgnoreCase(responseStatus)){
						break;
					}
						
				}
			} catch (Exception e) {
				// Any failure in opening the file, connecting or reading a reply, in any part,
				// replaces the result with nok and the unknown message.
				e.printStackTrace();
				pair.message = UNK_MSG;
				pair.status = NOK;
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (Exception e) {
					}
				}
			}
			return pair;
		}

		@Override
		protected void onPostExecute(Pair pair) {
			dialog.cancel();
			// Resetting the flag here means onDestroy no longer cancels this finished task.
			enablepost = true;
			String responseServer = pair.message.toString();
			String responseStatus = pair.status.toString();
			String responseVersion = pair.version.toString();
			responseServer = responseServer.trim();
			Customlog.d(Cons.APP_ALIAS,responseServer);
			try {
				// nok shows the server's message and keeps the screen open with the form
				// unchanged. ok refreshes data if the version changed and closes the screen when
				// the popup is confirmed.
				if (responseStatus.equalsIgnoreCase(OTHER)) {
					popUpOne(false,R.string.toast_error_connection,0,"");
				} else if (responseStatus.equalsIgnoreCase(NOK)) {
					popUpOne(true,R.string.toast_zero,0,responseServer);
				} else if (responseStatus.equalsIgnoreCase(OK)) {
				
					// updateData throws if either version is not an integer, and the catch below
					// then finishes the activity without any popup.
					updateData(responseVersion);
					// partialMessage holds the message of the last parsed reply, and beginUpload
					// does not reset it.
					if(partialMessage.length()>0){
						popUpOne(true,R.string.toast_zero,1,partialMessage);
					}else{
						popUpOne(true,R.string.toast_zero,1,responseServer);	
					}
				} else {
					Customlog.makeText(UGCUpload_v_capture.this, R.string.toast_error_connection,Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				finish();
			}

		}

	}
	
	// Show Popup
	public void popUpOne(boolean customAlert,int popUpMessage,final int isGoBack,String alert){
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setContentView(R.layout.dialog_popup_one);
		TextView messageAlert = (TextView)dialog.findViewById(R.id.messagePopUp);
		LinearLayout okButton = (LinearLayout)dialog.findViewById(R.id.buttonOne);
		
		if(customAlert){
			messageAlert.setText(alert);
		}else{
			messageAlert.setText(getApplicationContext().getResources().getText(popUpMessage));
		}
		
		
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		okButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(isGoBack == 1){
					finish();
					Cons.doReload = true;
				}
			}
		});
		dialog.show();
	}
	
	// Go Back to Home
	public void goBack(View view) {
		// Sets the shared Cons.doReload flag before finishing.
		Cons.doReload = true;
		finish();
		
	}
	
	@Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the shared reload flag is set after
        // it.
        super.onBackPressed();        
        Cons.doReload = true;
        finish();
    }

	/**
	 * Reads the MediaStore DATA column of the first row for the URI. loadInBackground is called
	 * directly, so the query runs on the calling UI thread, and the URI must resolve to at least
	 * one row with that column.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/* Update data structure */
	private void updateData(String version) {
		// Both versions must parse as integers; a stored version equal to the server's skips the
		// refresh.
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		if (serverVersion != currentVersion) {
			/* Refresh structure data */
			String url = Cons.getProgram;
			// The [userid] placeholder in Cons.getProgram is filled with Cons.NEW_MEDIA_ID before
			// ContentUpdaterTask runs.
			url = url.replace("[userid]", Cons.NEW_MEDIA_ID);
			new ContentUpdaterTask(this).execute(url);
		}
	}

	// Side menu drawer
	
	public void dismisMenu(View view){
		LinearLayout menuDrawers = (LinearLayout)findViewById(R.id.menuDrawers);
		if(menuDrawers.getVisibility() == View.VISIBLE){
			menuDrawers.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Positions 0 to 3 open the profile, QR inbox, contact and about screens, and any other
	 * position only hides the drawer. Positions 2 and 3 also pass Constant.HOME_MENU[position] as
	 * the title.
	 */
	protected void selectedIndex(int position) {
		LinearLayout menuDrawers = (LinearLayout)findViewById(R.id.menuDrawers);
		if(menuDrawers.getVisibility() == View.VISIBLE){
			menuDrawers.setVisibility(View.GONE);
		}
		Intent y = null;

		switch (position) {
		case 0:
			y = new Intent(getApplicationContext(), UserProfile.class);
			startActivity(y);
			break;
		case 1:
			y = new Intent(getApplicationContext(), QRInbox.class);
			startActivity(y);
			break;
		case 2:
			Intent iContact = new Intent(getApplicationContext(),SecondScreenContact.class);
			iContact.putExtra("title", Constant.HOME_MENU[position]);
			iContact.putExtra("description", Cons.CONTACT_URL);
			startActivity(iContact);
	        break;
			
		case 3:
			Intent iAbout =  new Intent(getApplicationContext(),SecondScreenAboutUs.class);
			iAbout.putExtra("title", Constant.HOME_MENU[position]);
			iAbout.putExtra("description", Cons.ABOUT_URL);
			startActivity(iAbout);
	        break;
			
		}
	}

	public void scanQRCode(View view) {
		Intent y = new Intent(getApplicationContext(), QRScanner.class);
		startActivity(y);
	}

	public void notificationIcon(View view) {
		Intent y = new Intent(getApplicationContext(), Notification.class);
		startActivity(y);
	}

	public void streamIcon(View view) {
		Intent y = new Intent(getApplicationContext(), StremingActivity.class);
		startActivity(y);
	}

	public void showMenu(View view) {
		LinearLayout menuDrawers =  (LinearLayout)findViewById(R.id.menuDrawers);
		menuDrawers.setVisibility(View.VISIBLE);
		ListView listSideMenu = (ListView)findViewById(R.id.listMenu);

		// The adapter and click listener are set anew each time the menu opens. Both come from
		// Constant.HOME_MENU, so list positions line up with selectedIndex.
		listSideMenu.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
		listSideMenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				selectedIndex(position);
			}
		});
	}
}
