/*
 * Shows one image from a URL passed in the launching intent, with an optional button that saves
 * the file to the app's folder in external storage. onCreate reads the extras, sends an analytics
 * screen view and starts the display through ImageLoader. A tap on the button names the file by
 * timestamp and starts a DownloaderThread. That thread reports back through the handler returned
 * by getHandler, whose messages drive the progress bar and the isDownload and isFinish flags, and
 * on completion ask the media scanner to index the file. The remaining methods run the slide-out
 * menu and open other app screens.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.utils.Downloader;
import com.utils.DownloaderListener;
import com.utils.DownloaderThread;
import com.utils.FileUtils;
import com.utils.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 
 * @Name : LeafImage_v3.java
 * @Package : com.bradatra.secondscreen.activities.leaf
 * @Description : Leaf Image UGC (V.3)
 */

public class LeafImage_v3 extends Activity implements DownloaderListener  {

	/**
	 * Analytics label from the "ga_data" extra; it stays empty when the extra is absent, and the
	 * download click handler then falls back to a default label.
	 */
	String GA_DATA = "";
	String title,targetUri,realFileName,fileExt;
	/**
	 * Stays 0 unless the "isDownloadable" extra parses as an integer; 0 hides the download button.
	 */
	int isDownloadable = 0;
	LinearLayout  buttonDownload;
	ImageLoader imageLoader;
	Tracker easyTracker;
	/**
	 * isDownload is true from the start of a download until a complete, cancel or error message
	 * arrives, and it blocks repeat taps. isFinish is set only on completion, so downloadDisturbed
	 * can tell a partial file from a finished one.
	 */
	boolean isDownload = false, isFinish = false;

	/**
	 * activityHandler dispatches on these values in msg.what.
	 */
	public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
	public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
	public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
	public static final int MESSAGE_CONNECTING_STARTED = 1004;
	public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;

	private Thread downloaderThread;
	private ProgressDialog progressDialog;
	/**
	 * Lets the anonymous handler reach string resources through the activity; it is set first
	 * thing in onCreate.
	 */
	private LeafImage_v3 thisActivity;	

	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaf_image_v3);
		this.thisActivity = this;
		imageLoader = new ImageLoader(this);

		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		ImageView frameImage = (ImageView) findViewById(R.id.imageFrame);
		TextView titleImage = (TextView) findViewById(R.id.ugcHeadTitle);		

		// Both extras are required: a missing one makes trim throw before the layout is filled in.
		targetUri = getIntent().getStringExtra("filepath").trim();
		title = getIntent().getStringExtra("title").trim();
		// The full title, prefix included, is shown here before the prefix is cut below for
		// analytics only.
		titleImage.setText(title.toUpperCase());	

		try {
			// A missing or non-numeric extra is swallowed, which leaves isDownloadable at 0.
			String downloadable = getIntent().getStringExtra("isDownloadable").trim();
			isDownloadable = Integer.parseInt(downloadable);
		}catch (Exception e) {	}

		fileExt = FileUtils.getFileExt(targetUri);
		// The name is built from day, month, four-digit year, 12-hour hour, minute and second,
		// plus the URL's extension, so it changes once per second.
		realFileName = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + "." + fileExt;
		buttonDownload = (LinearLayout) findViewById(R.id.downloadButton);
		if(isDownloadable==0){
			buttonDownload.setVisibility(View.GONE);
		}

		easyTracker = EasyTracker.getInstance(this);	
		// Cuts as many leading characters as the FileUGC constant is long; because this runs after
		// setText, only the analytics label loses them.
		if(title.contains(Constant.FileUGC)){
			title=title.substring(Constant.FileUGC.length());
		}

		System.out.println("GA "+GA_DATA+" | "+title);
		// A missing "ga_data" extra throws on trim, and the catch falls back to a fixed
		// content/image label.
		try{GA_DATA = getIntent().getStringExtra("ga_data").trim();
		easyTracker.set("&cd", (GA_DATA + " | " + title));
		}catch (Exception e) {
			easyTracker.set("&cd", "CONTENT | IMAGE" + " | " + title);
		}
		easyTracker.send(MapBuilder.createAppView().build());

		try{
			// The task does no work in the background; its onPostExecute passes the URL to
			// ImageLoader. If starting it throws, the activity shows an error and closes.
			new DownloadImagesTask(targetUri,frameImage,pb).execute();
		}catch (Exception e) {
			cancelThead();
		}

		//Plain download button
		if( targetUri!=null && !targetUri.trim().equals("")){
			String savedFileName = Environment.getExternalStorageDirectory() + "/" + Cons.APP_STORAGE+"/"+realFileName;
			// If a file with this name is already present, the button is hidden so no second save
			// is offered.
			if(FileUtils.fileExists(savedFileName)){
				buttonDownload.setVisibility(View.GONE);
			}else{
				buttonDownload.setTag(R.id.urlDownload, targetUri);
				buttonDownload.setTag(R.id.urlFile, targetUri);
				buttonDownload.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {	
						// Ignores taps while a download runs; doActualDownload sets the flag and
						// the handler clears it.
						if(isDownload){
							return;
						}

						// For example, with no "ga_data" extra GA_DATA is empty, so the label
						// becomes "CONTENT | IMAGE | <title> | Download".
						if(GA_DATA.length()>1){
							easyTracker.set("&cd", GA_DATA+" | "+title+" | "+"Download");	
						}else{
							easyTracker.set("&cd","CONTENT | IMAGE"+" | "+title+" | "+"Download");	
						}
						easyTracker.send(MapBuilder.createAppView().build());

						String filepath = Environment.getExternalStorageDirectory().getPath();
						File myoudir = new File(filepath,Cons.APP_STORAGE);
						// Creates the app folder first so the download has a directory to write
						// into.
						if(!myoudir.exists()) {
							myoudir.mkdirs();
						}

						// Each tap takes a fresh name. galleryAddPic and downloadDisturbed rebuild
						// the path from this field, and the isDownload guard keeps it from
						// changing while a download runs.
						realFileName = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + "." + fileExt;
						beginDownload( targetUri,realFileName);
					}
				});
			}
		}
	}

	/**
	 * Shows a generic error toast, then finishes the activity from a separate thread after two
	 * seconds so the toast is visible before the screen closes.
	 */
	private void cancelThead(){

		Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);

		Thread closeActivity = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
					finish();
				}
				catch (Exception e) {} 
			}
		});
		closeActivity.start();
	}
	
	public void goBack( View view ){
		finish();
	}

	/**
	 * Every download uses id 0.
	 */
	protected void beginDownload(String targetUri,String fileName) {
		final int downloadId = 0;
		doActualDownload(targetUri,fileName,downloadId);
	}

	/**
	 * The flags are set before the thread starts, so a tap that arrives during start-up is already
	 * ignored.
	 */
	void doActualDownload(String target, String fileName, int downloadId) {
		isDownload = true;
		isFinish = false;
		downloaderThread = new DownloaderThread( this, target,  fileName,  downloadId);
		downloaderThread.start();
	}	

	/**
	 * Builds the same app folder path as the click handler, creates an empty file under the
	 * current realFileName and passes it to Downloader. An IOException from createNewFile is only
	 * printed, and the download is still attempted.
	 */
	public void doDownload(View view){

		String filepath = Environment.getExternalStorageDirectory().getPath();
		File myoudir = new File(filepath,Cons.APP_STORAGE);
		if(!myoudir.exists()) {
			myoudir.mkdirs();
		}
		File file   =  new File(myoudir , realFileName);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Downloader.DownloaderFile(targetUri, file);
	}	

	/**
	 * Hides and dismisses the dialog, then nulls the field so a second call does nothing.
	 */
	public  void dismissCurrentProgressDialog() {		
		if  (progressDialog!= null) {			
			progressDialog.hide();	
			progressDialog.dismiss();			
			progressDialog = null;		
		}	
	}

	public  void displayMessage(String message) {
		if  (message != null) {
			Customlog.makeText(this, message, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Deletes the file under the current realFileName only when a download started but no
	 * completion message arrived; a finished file is kept.
	 */
	public void downloadDisturbed(){
		String savedFileName = Environment.getExternalStorageDirectory() + "/" + Cons.APP_STORAGE+"/"+realFileName;
		if(isDownload && !isFinish){
			if(FileUtils.fileExists(savedFileName)){
				try{
					File file = new File(savedFileName);
					file.delete();
				}catch (Exception e){}
			}
		}
	}

	/**
	 * getHandler hands this handler out through DownloaderListener, and the switch below turns
	 * each message code into progress bar, button and flag changes.
	 */
	public Handler activityHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public  void  handleMessage(Message  msg) { 

			// The bar is looked up by resource name at runtime and may not exist in this layout,
			// so every case checks it for null.
			ProgressBar pb = (ProgressBar) findViewById(getResources().getIdentifier("com.bradatra.secondscreen:id/progressBarm", null, null));
			
			String pdTitle = null;			
			String pdMsg = null;
			String pdMsgPrefix = null;
			int maxValue = 0;

			switch(msg.what) {

			case MESSAGE_DOWNLOAD_STARTED:

				// arg1 carries the total used as the bar's maximum and obj carries the file name;
				// a message without a String obj leaves the bar untouched.
				if  (msg.obj != null && msg.obj instanceof String) {
					maxValue = msg.arg1;
					String fileName = (String)msg.obj;					
					pdTitle = thisActivity.getString(R.string.progress_dialog_title_downloading);
					pdMsgPrefix = thisActivity.getString(R.string.progress_dialog_message_prefix_downloading);
					pdMsg = pdMsgPrefix + " " + fileName;	
					
					if (pb!=null) {
						pb.setIndeterminate(false);
						pb.setVisibility(View.VISIBLE);
						pb.setProgress(0);
						pb.setMax(maxValue);
					}					
				}								

				break;
			case MESSAGE_DOWNLOAD_COMPLETE:
				
				// The finish flag is set before isDownload is cleared. Failures in galleryAddPic
				// are only printed, and the completion toast still shows.
				isFinish = true;
				isDownload = false;
				if (pb!=null) {
					pb.setVisibility(View.GONE);
				}
				
				try {
					galleryAddPic();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				displayMessage(getString(R.string.user_message_download_complete));
				
				break;
			case MESSAGE_UPDATE_PROGRESS_BAR:
				if (pb!=null) {
					int currentProg = msg.arg1;				
					pb.setProgress(currentProg);
				}
				break;
			case MESSAGE_DOWNLOAD_CANCELED:
				// Interrupts the worker and puts the button back so the user can try again.
				if  (downloaderThread != null) {
					downloaderThread.interrupt();
				}
				
				dismissCurrentProgressDialog();
				displayMessage(getString(R.string.user_message_download_canceled));
				buttonDownload.setVisibility(View.VISIBLE);
				isDownload = false;
				break;

			case MESSAGE_CONNECTING_STARTED:

				if  (msg.obj != null && msg.obj instanceof String) {

					String url = (String) msg.obj;

					// Shortens long URLs: a 20-character URL becomes its first 15 characters plus
					// "...", 18 in all, while a 16-character one is kept whole.
					if  (url.length() > 16) {									
						String tUrl = url.substring(0, 15);
						tUrl += "...";
						url = tUrl;
					}

					pdTitle = thisActivity.getString(R.string.progress_dialog_title_connecting);
					pdMsgPrefix = thisActivity.getString(R.string.progress_dialog_message_prefix_connecting);
					pdMsg = pdMsgPrefix + " " + url;	
					
					if (pb!=null) {
						// The bar is indeterminate while connecting, because no total is known
						// until the started message.
						pb.setIndeterminate(true);
						pb.setVisibility(View.VISIBLE);	
					}
				}

				break;									
			case MESSAGE_ENCOUNTERED_ERROR:
				
				// The button and the flag are reset for any error message; the bar, dialog and
				// toast are handled only when obj carries the text.
				isDownload = false;
				buttonDownload.setVisibility(View.VISIBLE);
				if  (msg.obj != null && msg.obj instanceof String) {
					String errorMessage = (String) msg.obj;
					if (pb!=null) {
						pb.setVisibility(View.GONE);
					}
					dismissCurrentProgressDialog();
					displayMessage(errorMessage);
				}
				break;
			}
		}
	};

	
	@Override
	public Handler getHandler() {
		return activityHandler;
	}

	@Override
	public  String getBadUrlMsg() {
		return getString(R.string.error_message_bad_url);
	}

	@Override
	public  String getFileNotFoundMsg() {
		// Picks the message by storage state: the not-found text when external storage is mounted,
		// the no-card text otherwise.
		Boolean mSDcheck= Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(mSDcheck){
			return getString(R.string.error_message_file_not_found);
		}else{
			return getString(R.string.error_message_no_mmc);
		}
	}

	@Override
	public  String getGeneralErrorMsg() {
		return getString(R.string.error_message_general);
	}
	
	/**
	 * doInBackground returns an empty string at once. onPostExecute runs on the UI thread and
	 * hands the URL, the view and the optional bar to ImageLoader. The two-argument constructor
	 * leaves the bar null.
	 */
	public class DownloadImagesTask extends AsyncTask<String, Void, String> {

		ImageView  imageView  =  null;
		String imageURL = "";
		ProgressBar imagepBar = null;
		protected DownloadImagesTask(String contentImageThumb,ImageView imageThumbDownload) {
			this.imageURL = contentImageThumb;
			this.imageView=imageThumbDownload;
		}
		
		protected DownloadImagesTask(String contentImageThumb,ImageView imageThumbDownload,ProgressBar pb) {
			this.imageURL = contentImageThumb;
			this.imageView=imageThumbDownload;
			this.imagepBar=pb;
		}
		
		@Override
		protected String  doInBackground(String  ...  imageViews)  { 
			return  ""; 
		} 
			
		@Override 
		protected  void  onPostExecute(String  result)  { 
			imageLoader.DisplayImage(imageURL, imageView,imagepBar);
		} 
	}
	
	public void dismisMenu(View view){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		// 0 equals View.VISIBLE, so the menu is hidden only when it is showing.
		if(menu.getVisibility()==0){
			menu.setVisibility(View.GONE);
		}
	}

	protected void selectedIndex(int position) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		if(menu.getVisibility()==0){
			menu.setVisibility(View.GONE);
		}

		// Positions 0 to 3 open the profile, QR inbox, contact and about screens; any other
		// position only closes the menu. Contact and about take their title from HOME_MENU at the
		// same index.
		switch (position) {
		case 0:
			startActivity(new Intent(getApplicationContext(),UserProfile.class));
			break;
		case 1:
		    startActivity(new Intent(getApplicationContext(),QRInbox.class));
			break;
		case 2:
			Intent i = new Intent(getApplicationContext(), SecondScreenContact.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.CONTACT_URL);
			startActivity(i);			
			break;
		case 3:
			Intent ss = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			ss.putExtra("title", Constant.HOME_MENU[position]);
			ss.putExtra("description", Cons.ABOUT_URL);
			startActivity(ss);		
			break;
		default:
			break;
		}
	}

	public void scanQRCode(View view){
		startActivity(new Intent(getApplicationContext(),QRScanner.class));
	}

	public void notificationIcon(View view){
		startActivity(new Intent(getApplicationContext(),Notification.class));
	}
	
	public void streamIcon(View view){
		startActivity(new Intent(getApplicationContext(),StremingActivity.class));
	}
	
	public void showMenu(View view){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		menu.setVisibility(View.VISIBLE);	
		ListView homeList = (ListView)  findViewById(R.id.listMenu);
		// A new adapter and click listener are attached each time the menu opens; a click passes
		// the row position to selectedIndex.
		MenuArrayAdapter dataAdapter = new  MenuArrayAdapter(this,  Constant.HOME_MENU);					
		homeList.setAdapter(dataAdapter);
		homeList.setOnItemClickListener(new  AdapterView.OnItemClickListener() {    	   	
			@Override	  			
			public  void onItemClick(AdapterView<?>  arg0,  View  arg1,  int  arg2,  long  arg3)  { 				
				selectedIndex(arg2);
			}
		});		
	}
	
	private void galleryAddPic() {
	    // Broadcasts a media scan request for the saved file so it appears in the gallery. The
	    // path is rebuilt from realFileName the same way as in onCreate.
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    String mCurrentPath =Environment.getExternalStorageDirectory() + "/" + Cons.APP_STORAGE+"/"+realFileName;
	    File f = new File(mCurrentPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
}
