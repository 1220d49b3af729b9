/*
 * Fetches one content item for a QR code and opens the screen for its type. onCreate reads the
 * program id from the "component" JSON inside the launching intent's "data" bundle. loadContent
 * shows a progress dialog and runs HttpUtils.webGet on a worker thread, with this activity as the
 * WebResultListener. onResult closes the dialog, parses the response and, on the UI thread, starts
 * the text, image or video leaf screen, or shows an error toast.
 */
package com.bradatra.secondscreen.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.LeafImage_v3;
import com.bradatra.secondscreen.activities.leaf.LeafText;
import com.bradatra.secondscreen.activities.leaf.LeafVideoNew;
import com.bradatra.secondscreen.mnctv.R;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QRContentView extends Activity implements WebResultListener{

	String subTitle;
	String programId;
	/**
	 * Assigned in onCreateDialog the first time showDialog(LOADING_PROGRESS) runs, and dismissed
	 * in onResult.
	 */
	ProgressDialog progressDialog;
	
	public ImageLoader imageLoader;
	static final int LOADING_PROGRESS = 0;
	boolean featured = false;
	
	int lastRow = 0;
	String WEB_CONTEXT = "SecondScreen";
	String JSONList = "";
	
	/**
	 * onResult branches only on CAT_TEXT, CAT_IMAGE, CAT_VIDEO and the literal 2, comparing them
	 * with the integer parsed from UserUtils.getUGCTypeId.
	 */
	int CAT_INIT = 0 , CAT_TEXT = 1 , CAT_IMAGE = 3 , CAT_VIDEO = 4 , CAT_AUDIO = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list);
		ExceptionReporter.register(this);
		
		// Both the "data" bundle and the "titleSubProgram" string must be present, because their
		// results are dereferenced directly. The "id" key of the component JSON becomes the
		// program id substituted into the request URL.
		programId = UserUtils.getJSONKey(getIntent().getBundleExtra("data").getString("component"),"id");
		subTitle = getIntent().getStringExtra("titleSubProgram").trim();
		
		TextView subProgramTitle = (TextView) findViewById(R.id.ugcHeadTitle);
		subProgramTitle.setText(subTitle.toUpperCase());
	
		// Cons.programInfo is a URL template, and WEB_CONTEXT is passed through to webGet as the
		// context argument.
		loadContent(Cons.programInfo, WEB_CONTEXT);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		    case LOADING_PROGRESS: // we set this to 0
		    	progressDialog = ProgressDialog.show(this, "", Constant.USER_WAIT, true);
				progressDialog.setCancelable(true);
				return progressDialog;
		    default:
		        return super.onCreateDialog(id);
		}
	}
	
	
	private void loadContent(final String url, final String context){
		// showDialog calls onCreateDialog synchronously on first use, so progressDialog is
		// assigned before the worker thread starts.
		showDialog(LOADING_PROGRESS);
		new Thread(){
    		public void run(){
    			Customlog.d("loadContent","loadContent");
    			lastRow++;
   		
    			String tempUrl = url ;
    			// String.replace substitutes every occurrence, so a template such as
    			// ".../program/[program_id]" with id "42" becomes ".../program/42".
    			tempUrl = tempUrl.replace("[program_id]", programId);
    			try {
    				// The response arrives through onResult, which posts its UI work with
    				// runOnUiThread and so does not depend on the calling thread.
    				HttpUtils.webGet( tempUrl, context , QRContentView.this);
    			}
    			catch ( NullPointerException npe ) {}
    		}
    	}.start();
	}
	
	/**
	 * Returns "" when the key has never been stored in Cons.GLOBAL_PREF.
	 */
	private String loadPreferences(String key){
		return getSharedPreferences( Cons.GLOBAL_PREF , 0 ).getString( key , "" );

	}
	
	/**
	 * commit writes the value synchronously before returning.
	 */
	private void savePreferences(String key,String value) {
		
		SharedPreferences Shared_key = getApplicationContext().getSharedPreferences( Cons.GLOBAL_PREF , 0 );
		SharedPreferences.Editor editor = Shared_key.edit(); 
		editor.putString( key, value );
		editor.commit(); 

	}
	
	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
	
	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void goBack(View v){
		finish();
	}
	
	@Override
	public void onResult(final String data, final String context, Object addData) {
		// The spinner is dismissed before the data check, so it closes on both success and
		// failure.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// A null or empty response is treated as a connection failure, and the else branch shows a
		// toast.
		if (data!=null && data.length() != 0){
			runOnUiThread(new Runnable() {

				public void run() {
					String isDownloadable = "0";
					HashMap<String, String> row = new HashMap<String, String>();
					JSONObject object;
					JSONObject dataResult;
					try {
						object = new JSONObject(data);
						// The "data" field holds JSON encoded as a string, so it is parsed a
						// second time into dataResult.
						String JSONData = object.getString("data").trim();
						dataResult = new JSONObject(JSONData);
						String typeCategory = dataResult.getString("type");
						int category = Integer.parseInt(UserUtils.getUGCTypeId(typeCategory));
					
						if(category == CAT_TEXT){
							Intent i = new Intent(getApplicationContext(), LeafText.class);
							// Unlike the image and video branches, this one leaves the current
							// screen open beneath LeafText.
							i.putExtra("scr", "1");
							i.putExtra("title", dataResult.getString("title").trim());
							i.putExtra("image", dataResult.getString("thumbnail_2").trim());
							i.putExtra("desc", dataResult.getString("description").trim());
							startActivity(i);
						}else if(category == 2){
							/* Do nothing */
						}else if(category == CAT_IMAGE ){
							// finish() only schedules the close, so the startActivity below still
							// runs, and Back from the image screen skips this one.
							finish();
							try{
								isDownloadable = dataResult.getString("isDownloadable").trim() ;
								// A missing key (getString throws and the catch keeps "0"), the
								// text "null" or an empty value all become "0". For example, " 1 "
								// becomes "1".
								if( isDownloadable == null || isDownloadable.equalsIgnoreCase("null") || isDownloadable.length() < 1 ) isDownloadable = "0" ;
							}catch(Exception e){}
							Intent i = new Intent(QRContentView.this , LeafImage_v3.class);
							i.putExtra("thumbnail", dataResult.getString("thumbnail_2").trim());
							i.putExtra("title", dataResult.getString("title").trim());
							i.putExtra("description", dataResult.getString("description").trim());
							i.putExtra("filepath", dataResult.getString("filepath_3").trim());
							// The category is sent as the string id returned by getUGCTypeId, not
							// as the parsed int.
							i.putExtra("category",UserUtils.getUGCTypeId(dataResult.getString("type").trim()));
							i.putExtra("isDownloadable", isDownloadable);
							i.putExtra("titleContent", subTitle);
							startActivity(i);
						}
						else if( category == CAT_VIDEO ){
							finish();
							try{
								isDownloadable = dataResult.getString("isDownloadable").trim() ;
								if( isDownloadable == null || isDownloadable.equalsIgnoreCase("null") || isDownloadable.length() < 1 ) isDownloadable = "0" ;
							}catch(Exception e){}
							Intent i = new Intent(QRContentView.this , LeafVideoNew.class);
							// The video branch also sends the item id and file_src "0", and it
							// uses filepath_1 where the image branch uses filepath_3.
							i.putExtra("fileid", dataResult.getString("id").trim());
							i.putExtra("file_src", "0");
							i.putExtra("thumbnail", dataResult.getString("thumbnail_2").trim());
							i.putExtra("title", dataResult.getString("title").trim());
							i.putExtra("description", dataResult.getString("description").trim());
							i.putExtra("filepath", dataResult.getString("filepath_1").trim());
							i.putExtra("isDownloadable", isDownloadable);
							i.putExtra("category",UserUtils.getUGCTypeId(dataResult.getString("type").trim()));
							i.putExtra("titleContent", subTitle);
							startActivity(i);
						}
					} catch (JSONException  e) {
						e.printStackTrace();
						// Malformed JSON, or a missing required key such as "title" or
						// "thumbnail_2", ends up here.
						Toast.makeText(getApplicationContext(), R.string.toast_error_connection, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			
			runOnUiThread(new Runnable() {

				public void run() {
					Toast.makeText(getApplicationContext(), R.string.toast_error_connection, Toast.LENGTH_SHORT).show();;
				}
			});
		}
	}


}
