/*
 * Fetches one program's info record by the id passed in the intent and, when infoType is 7, shows
 * its title, description and first thumbnail; an empty reply, a parse error or infoType 0 shows a
 * reload panel instead. onCreate starts the load, onResult parses the reply into fields, and
 * infoContentView or dataNullHandler updates the views; reloadData repeats the request. onPause
 * sets Cons.doReload so ProgramTabB reloads its timeline on its next onResume.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.adapter.ProgramAdapterList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramTabC extends Activity implements WebResultListener {
	
	static final int LOADING_PROGRESS = 0;
	/**
	 * Filled by onResult from the reply's data object; infoContentView reads title, description
	 * and thumbnail_1.
	 */
	String id,title="",description="",category="",type="",thumbnail_1="",thumbnail_2="";
	ProgressDialog progressDialog;
	ArrayList<Content> contents;
	ProgramAdapterList adapter;
	boolean featured = false;
	String infoProgramId;
	public ImageLoader imageLoader;
	/**
	 * Chooses the view in onResult: 0 shows the reload panel, 7 shows the info view, and other
	 * values change nothing.
	 */
	int infoType = 0;
	String WEB_CONTEXT = "SecondScreen";
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Makes the timeline screen rebuild its list when it resumes after this one.
		Cons.doReload = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_program);
		ExceptionReporter.register(this);
		
		// Defaults stay when an extra is missing or infoType is not numeric; a failure on infoType
		// also skips reading infoProgramId, so "0" is requested.
		infoProgramId = "0";
		try{
			infoType = Integer.parseInt(getIntent().getStringExtra("infoType").trim());
			infoProgramId = getIntent().getStringExtra("infoProgramId").trim();
		}catch(Exception e){}
		
		loadContent(Cons.programInfo,WEB_CONTEXT);		
		checkUpdateVersion(this);
	}
	
	/**
	 * Only [program_id] is replaced. This activity is the listener itself, and onResult posts its
	 * view work through runOnUiThread.
	 */
	private void loadContent(final String url,final String context) {
		showDialog(LOADING_PROGRESS);
		new Thread() {
			public void run() {
				String tempUrl = url;
				tempUrl = tempUrl.replace("[program_id]", infoProgramId);
				try{
					Customlog.d("tempURL", tempUrl);
					HttpUtils.webGet(tempUrl,context,ProgramTabC.this);
				}catch(NullPointerException e){}
			}
		}.start();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOADING_PROGRESS:
			progressDialog = ProgressDialog.show(ProgramTabC.this, "",
					Constant.USER_WAIT, true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private String loadPreferences(String key){
		SharedPreferences settings = getSharedPreferences(Cons.GLOBAL_PREF,Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	@Override
	public void onResult(final String data, String context, Object addData) {
		// progressDialog is assigned in onCreateDialog when loadContent calls showDialog.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(data != null && data.length() != 0){
			runOnUiThread(new Runnable() {
				public void run() {
					Customlog.d("data", data);
					// Parse errors show the reload panel instead of the info view.
					try {    
						// Every key read below must exist in the "data" object; a missing one
						// throws and shows the reload panel.
						String dataParse = new JSONObject(data).getString("data");
						JSONObject dataResult = new JSONObject(dataParse);
						
						id = dataResult.getString("id");
						title = dataResult.getString("title");
						description = dataResult.getString("description");
						category = dataResult.getString("category");
						type = dataResult.getString("type");
						thumbnail_1 = dataResult.getString("thumbnail_1");
						thumbnail_2 = dataResult.getString("thumbnail_2");
						
					} catch (JSONException e) {
						dataNullHandler();
						return;
					} catch (Exception e) {
						dataNullHandler();
						return;
					}
					
					Customlog.d("infoType",String.valueOf(infoType));
									
					// Even after a successful parse, infoType 0 shows the reload panel.
					if(infoType==0) {
						dataNullHandler();
					}
					else if(infoType==7) {
						infoContentView();
					}
				}
			});
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					dataNullHandler();
				}
			});
		}
	}
	
	/**
	 * Shows the reload panel and a generic message toast.
	 */
	protected void dataNullHandler() {
		LinearLayout layReload = (LinearLayout) findViewById(R.id.layReload);
		layReload.setVisibility(View.VISIBLE);
		Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
	}

	/**
	 * Takes a View so it can serve as a click handler; hides the panel and requests the same
	 * program again.
	 */
	public void reloadData(View v){
		LinearLayout layReload = (LinearLayout) findViewById(R.id.layReload);
		layReload.setVisibility(View.GONE);
		loadContent(Cons.programInfo,WEB_CONTEXT);
	}
	
	/**
	 * Looks the views up on each call; a new ImageLoader is created only when thumbnail_1 is
	 * non-empty, and it is given the progress bar along with the image view.
	 */
	protected void infoContentView() {
		TextView titleText = (TextView) findViewById(R.id.infoTitle);
		TextView descText = (TextView) findViewById(R.id.infoDesc);
		RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.layoutImage);
		ImageView imageNotif = (ImageView) findViewById(R.id.imageNotif);
		ProgressBar pb = (ProgressBar)findViewById(R.id.progressBarImage);
		
		if(thumbnail_1.length()<1){
			//Remove image container if there is no Thumbnail
			imageLayout.setVisibility(View.GONE);
		}else{
			imageLayout.setVisibility(View.VISIBLE);
			imageLoader = new ImageLoader(this);
			imageLoader.DisplayImage(thumbnail_1, imageNotif, pb);
		}
		titleText.setText(title);
		descText.setText(description);
	}
	
	/**
	 * Same check as in ProgramTabB: a server structure version that differs from the stored one
	 * starts a ContentUpdaterTask with Cons.NEW_MEDIA_ID as [userid].
	 */
	private void updateData(final String version){
		int serverVersion = Integer.parseInt(version);
		int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
		if(serverVersion!=currentVersion){
			String gets = Cons.getProgram;
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);
			ContentUpdaterTask get = new ContentUpdaterTask(this);
			get.execute(gets);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	/**
	 * Same prompt as in ProgramTabB: shown only when an update is flagged and the stored available
	 * version code exceeds the installed one, with the dismiss button hidden for mandatory
	 * updates.
	 */
	public void checkUpdateVersion(final Context ctx){
		int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
		final Dialog dialog = new Dialog(ctx,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		dialog.setCancelable(false);
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout)dialog.findViewById(R.id.buttonTwo); 
		LinearLayout no_ = (LinearLayout)dialog.findViewById(R.id.buttonOne);
		((TextView)dialog.findViewById(R.id.textButton2)).setText(R.string.button_download);
		((TextView)dialog.findViewById(R.id.textButton1)).setText(R.string.button_no);
		MessageAlert.setText(R.string.popup_new_update_available);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		if(updateMandatory==1) no_.setVisibility(View.GONE);
		
		yes_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Tries Cons.URI_UPDATE, then Cons.URI_UPDATE_ if no activity handles it, and then
				// finishes this screen.
				if(dialog.isShowing())dialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
					}catch (ActivityNotFoundException anfe){
				  startActivity(new Intent(
				    Intent.ACTION_VIEW,
				    Uri.parse(Cons.URI_UPDATE_)));			
					}
				finish();
			}
		});
		no_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		if(updateState==1){
			PackageInfo pInfo;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
				int currentVC = pInfo.versionCode;
				String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				int availableVC = 0;
				try{
					availableVC = Integer.parseInt(avaVC);
				}catch(Exception e){}
				if(currentVC < availableVC)
				{
					dialog.show();
				}
				}catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();}
			}
		
	}
	
	
	
}
