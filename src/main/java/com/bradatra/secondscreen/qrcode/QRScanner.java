/*
 * Reads a QR code through the camera with the ZBar scanner and forwards its JSON payload to the
 * next screen. The camera preview feeds each frame to previewCb, which scans the frame as a Y800
 * grayscale image. The first hit stops the preview and hands the decoded text to parseQRData.
 * Autofocus runs as a loop: each focus callback posts doAutoFocus one second later, and
 * doAutoFocus focuses again while previewing is true. The static Cons.scanUGC flag picks the mode:
 * program codes go to QRTranslator, and UGC codes go to UGCUpload_v_scan together with the extras
 * given to this activity.
 */
package com.bradatra.secondscreen.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.activities.UGCUpload_v_scan;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONObject;

public class QRScanner extends Activity {
	
	TextView scanText;
	LinearLayout scanButton;

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	/**
	 * compId and titlePage are filled only in UGC mode and are forwarded unchanged with a scanned
	 * UGC code.
	 */
	String compId="";
	String titlePage="";
	/**
	 * Starts at 1, so a code with no readable "public" value is handled as public.
	 */
	int allowAll = 1;
	
	ImageScanner scanner;
	
	/**
	 * Set once a code has been read; it stops onResume from reopening the camera and makes the
	 * scan button act as a rescan.
	 */
	private boolean barcodeScanned = false;
	private boolean rescan = false;
	/**
	 * Gates doAutoFocus so that no focus call is made after the preview is stopped or the camera
	 * is released.
	 */
	private boolean previewing = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView( R.layout.qrcode_scan );
		// In UGC mode the "ugid" and "titlePage" extras must be present, since each is trimmed as
		// soon as it is read.
		if(Cons.scanUGC){
			compId = getIntent().getStringExtra("ugid").trim();
			titlePage = getIntent().getStringExtra("titlePage").trim();
		}
		
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();
		scanner = new ImageScanner();
		// Density 3 makes ZBar scan every third row and column of a frame; symbol type 0 applies
		// the setting to all symbol types.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		
		// If building or attaching the preview throws, an error popup opens whose button closes
		// the activity (isGoBack 1).
		try{
			mPreview = new CameraPreview(QRScanner.this, mCamera, previewCb,autoFocusCB);
			FrameLayout preview = (FrameLayout)findViewById(R.id.cameraPreview);
			preview.addView(mPreview);
		}catch (Exception e) {
			popUpOne(false, R.string.popup_qr_code_error,1,"");
		}
		scanText = (TextView)findViewById(R.id.scanButtonText);
		
		TextView header = (TextView)findViewById(R.id.ugcHeadTitle);
		  header.setText(R.string.title_qr_code);
		scanButton = (LinearLayout)findViewById(R.id.ScanButton);
		scanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Preview was stopped after the hit, so a rescan restarts the whole activity, in
				// the same mode and with the same extras, to get a fresh camera.
				if (barcodeScanned) {
					rescan = true;
					finish(); //exit Activity
					startActivity(new Intent(QRScanner.this,QRScanner.class).putExtras(getIntent()));
				}
			}
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released on every pause and is opened again in onResume.
		releaseCamera();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reopens the camera released in onPause, unless a code was already read.
		if (mCamera == null && mPreview != null && !barcodeScanned) {
			autoFocusHandler.removeCallbacks(doAutoFocus);
			mCamera = getCameraInstance();
			previewing = true;
			try{
				FrameLayout preview = (FrameLayout)findViewById(R.id.cameraPreview);
				preview.removeView(mPreview);
				mPreview = new CameraPreview(QRScanner.this, mCamera, previewCb,autoFocusCB);
				preview.addView(mPreview);
			}catch (Exception e) {
				popUpOne(false, R.string.popup_qr_code_error,1,"");
			}
		}
	}
	
	@Override
    protected void onDestroy() {
      super.onDestroy();
      // Clears UGC mode so the next scanner start defaults to program mode. A rescan keeps it: its
      // new scanner has already started.
      if (!rescan) Cons.scanUGC=false;
    }
	
	/**
	 * Camera.open returns the first back-facing camera or null when there is none; a throw, for
	 * example when the camera is in use, also gives null.
	 */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			c = Camera.open();
		}
		catch (Exception e){
		}
		return c;
	}
	
	/**
	 * previewing is cleared first so a pending doAutoFocus skips the camera, and the preview
	 * callback is detached before release. Setting mCamera to null is what onResume tests when it
	 * decides to reopen.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing){
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};
	
	/**
	 * Wraps the raw frame bytes as a Y800 image of the current preview size; a 640x480 preview
	 * gives a 640x480 grayscale image built from the frame's luminance bytes.
	 */
	PreviewCallback previewCb = new PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Parameters parameters = camera.getParameters();
			Size size = parameters.getPreviewSize();
			
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);
			
			// A non-zero result means at least one symbol was decoded. The callback is removed and
			// the preview stopped before parsing, so no later frame triggers a second parse.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();
				// Every decoded symbol is passed to parseQRData. Parse errors are swallowed, and
				// the button label still switches to rescan.
				for (Symbol sym : syms){
					try{
						parseQRData(sym.getData());
					}catch(Exception e){}
					
					scanText.setText(R.string.qr_rescan_label);
					barcodeScanned = true;
					
				}
			}
		}
	};

	/**
	 * Re-arms focus one second after every attempt, whether it succeeded or not, which keeps
	 * focusing continuously while previewing.
	 */
	AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};
	
	@Override
	public void onBackPressed() {
		backState();
	}

	public void goBack(View view) {
		backState();
	}


	
	/**
	 * In program mode the JSON must hold "apps", "id" and "title". Text that is not JSON, or lacks
	 * one of these keys, shows the invalid-code popup, which leaves the scanner open (isGoBack 0).
	 */
	protected void parseQRData(String data) {
		if(!Cons.scanUGC){
			try{
				JSONObject qrdata = new JSONObject(data);
				String qrApps = qrdata.getString("apps");
				String qrID = qrdata.getString("id");
				String qrTitle = qrdata.getString("title");
				try{
					allowAll = Integer.parseInt(qrdata.getString("public"));	
				} catch (Exception e){}
				
				// A public code goes through regardless of app. Otherwise "apps" must equal
				// Cons.APP_ALIAS ignoring case; for example, "public":"0" with a different alias
				// shows the invalid-code popup.
				if (allowAll==1) {
					Intent qrTranslator = new Intent(this, QRTranslator.class);
					qrTranslator.putExtra("id", qrID);
					qrTranslator.putExtra("apps", qrApps);
					qrTranslator.putExtra("title", qrTitle);
					startActivity(qrTranslator);
					finish();
				}else {
					if (qrApps.equalsIgnoreCase(Cons.APP_ALIAS)) {
						Intent qrTranslator = new Intent(this, QRTranslator.class);
						qrTranslator.putExtra("id", qrID);
						qrTranslator.putExtra("apps", qrApps);
						qrTranslator.putExtra("title", qrTitle);
						startActivity(qrTranslator);
						finish();
					}else {
						popUpOne(false, R.string.qr_invalid_code_label,0,"");
					}
					
				}
				
			}catch(Exception e){
				popUpOne(false, R.string.qr_invalid_code_label,0,"");
			}
		}else{
			// UGC mode needs "filename" and "text" and forwards them with the compId and titlePage
			// read in onCreate.
			try{
				JSONObject qrdata = new JSONObject(data);
				String ugcFileName = qrdata.getString("filename");
				String ugcText = qrdata.getString("text");
				Intent ugc = new Intent(this, UGCUpload_v_scan.class);
				ugc.putExtra("ugc_filename", ugcFileName);
				ugc.putExtra("ugc_text", ugcText);
				ugc.putExtra("ugid", compId);
				ugc.putExtra("titlePage", titlePage);
				startActivity(ugc);
				finish();
			}catch(Exception e){
				popUpOne(false, R.string.qr_invalid_code_label,0,"");
			}
		}
	}
	
	
	private void backState() {
		finish(); 
	}
	
	/**
	 * Shows the alert string when customAlert is true, otherwise the resource popUpMessage. An
	 * isGoBack of 1 closes the activity when the dialog's button is tapped.
	 */
	public void popUpOne(boolean customAlert, int popUpMessage, final int isGoBack, String alert) {
		
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView( R.layout.dialog_popup_one );
        
        TextView MessageAlert = (TextView)dialog.findViewById(R.id.messagePopUp);
        LinearLayout no_ = (LinearLayout)dialog.findViewById(R.id.buttonOne);

        if(customAlert){
        	MessageAlert.setText(alert);
        }else{
        	MessageAlert.setText(getApplicationContext().getResources().getText(popUpMessage));
        }
        
        // make activity under dialog still can touch
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); 
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        
        no_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if(isGoBack == 1){
                	backState();
                }
            }
        });
		dialog.show();
	}
	
	
	public void dismisMenu(View view){
		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		 if (menu.getVisibility() == LinearLayout.VISIBLE) {
			 menu.setVisibility(LinearLayout.GONE);
		 }
	}
	
	
	protected void selectedIndex(int position){
		
		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		 if (menu.getVisibility() == LinearLayout.VISIBLE) {
			 menu.setVisibility(LinearLayout.GONE);
		 }
		
		 switch (position)
	        {
	        
	        case 0:
	        	Intent coin = new Intent(getApplicationContext(), UserProfile.class);
	        	startActivity(coin);
	             break;
	             
	        case 1:
	            Intent inbox = new Intent(getApplicationContext(), QRInbox.class);
	        	startActivity(inbox);
	            break;
	            
	        case 2:
	        	Intent contact = new Intent(getApplicationContext(), SecondScreenContact.class);
	        	contact.putExtra("title", Constant.HOME_MENU[position]);
	        	contact.putExtra("description", Cons.CONTACT_URL);
	        	startActivity(contact);
	            break;
	            
	        case 3:
	        	Intent about = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
	        	about.putExtra("title", Constant.HOME_MENU[position]);
	        	about.putExtra("description", Cons.ABOUT_URL);
	        	startActivity(about);
	            break;
    	
         default:
         break;	            
	        }
		
	}
	
	/**
	 * Copies this activity's extras so that a scanner started from here in UGC mode still receives
	 * "ugid" and "titlePage".
	 */
	public void scanQRCode(View view)
	{
		Intent qrScanner = new Intent(getApplicationContext(), QRScanner.class);
		qrScanner.putExtras(getIntent());
		startActivity(qrScanner);
	}
	
	public void notificationIcon(View view) {
		Intent notification = new Intent(getApplicationContext(), Notification.class);
		startActivity(notification);
	}
	
	public void streamIcon(View view) {
		Intent streaming = new Intent(getApplicationContext(), StremingActivity.class);
		startActivity(streaming);
	}
	
	/**
	 * A new adapter and click listener are bound each time the drawer is opened.
	 */
	public void showMenu(View view){
		 LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		 menu.setVisibility(LinearLayout.VISIBLE);

		 ListView HomeList=(ListView) findViewById( R.id.listMenu );
		 HomeList.setAdapter( new MenuArrayAdapter(QRScanner.this, Constant.HOME_MENU) );
		 HomeList.setOnItemClickListener(new OnItemClickListener() {
		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		    		selectedIndex(position);
		    	}
		    });
	}
}
