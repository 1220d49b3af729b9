/*
 * Shows a notice that this screen works only on an Android device and closes itself once the
 * notice is dismissed, while keeping the menu drawer and top-bar navigation of the other screens.
 * parseQRData turns a scanned QR payload into the next screen, choosing its JSON keys and target
 * by the global Cons.scanUGC flag, which onDestroy resets. popUpOne serves both the start-up
 * notice and invalid-code errors, and its isGoBack argument decides whether dismissing also
 * finishes the activity.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.activities.UGCUpload_v_scan;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRTranslator;

import net.sourceforge.zbar.ImageScanner;

import org.json.JSONObject;

public class Emu_StremingActivity extends Activity  {

	ImageScanner scanner;
	TextView scanText;
	LinearLayout scanButton;

	/**
	 * compId and titlePage start empty and are sent only as the "ugid" and "titlePage" extras in
	 * the UGC branch of parseQRData.
	 */
	String compId ="";
	String titlePage = "";
	private boolean barcodeScanned = false;
	private boolean previewing = true;

	static {
		// Runs once when the class loads, before any instance exists; if the native library cannot
		// be found the class fails to load with an UnsatisfiedLinkError.
		System.loadLibrary("iconv");
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.streaming_new);

		// Tells the user this feature is only available on an Android device, then closes on dismiss
		popUpOne(true, 0, 1, "Fitur ini hanya bisa anda nikmati melalui perangkat Android Anda");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the global UGC flag so a later scan screen starts in plain QR mode unless a
		// caller sets it again.
		Cons.scanUGC = false;
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Any failure opening the camera is swallowed, so callers must handle a null return.
			c = Camera.open();
		} catch (Exception e) {
		}
		return c; 
	}

	public void onBackPressed() {

		backState();
	}

	public void goBack(View view) {

		backState();
	}

	protected void parseQRData(String data) {


		// With the flag false the payload must be a JSON object holding "apps", "id" and "title";
		// a missing key or malformed JSON lands in the catch, which shows the invalid-code dialog
		// and keeps this screen open.
		if(Cons.scanUGC == false) {

			try {
				JSONObject qrdata = new JSONObject(data);

				String qrApps = qrdata.getString("apps");
				String qrID = qrdata.getString("id");
				String qrTitle = qrdata.getString("title");

				Intent i = new Intent(this, QRTranslator.class);
				i.putExtra("id", qrID);
				i.putExtra("apps", qrApps);
				i.putExtra("title", qrTitle);
				startActivity(i);
				finish();
			} 
			catch (Exception e) {
				popUpOne(false, R.string.qr_invalid_code_label, 0, "");
			}

		}
		else {


			try {
				JSONObject qrdata = new JSONObject(data);

				// In UGC mode the JSON needs "filename" and "text" instead, e.g.
				// {"filename":"a.jpg","text":"hi"} opens UGCUpload_v_scan with those two values.
				String ugcFileName = qrdata.getString("filename");
				String ugcText = qrdata.getString("text");

				Intent i = new Intent(this, UGCUpload_v_scan.class);
				i.putExtra("ugc_filename", ugcFileName);
				i.putExtra("ugc_text", ugcText);
				i.putExtra("ugid", compId);
				i.putExtra("titlePage", titlePage);
				startActivity(i);
				finish();
			} 
			catch (Exception e) {
				popUpOne(false, R.string.qr_invalid_code_label, 0, "");
			}


		}
	}

	private void backState() {	
		finish();
	}

	public void popUpOne(boolean customAlert, int popUpMessage, final int isGoBack, String alert) {

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_one);

		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout buttonOne = (LinearLayout) dialog.findViewById(R.id.buttonOne);

		// customAlert picks the literal alert text and ignores popUpMessage, which is why the
		// start-up call can pass 0 as the resource id.
		if (customAlert) {
			MessageAlert.setText(alert);
		}
		else {
			MessageAlert.setText(getApplicationContext().getResources().getText(popUpMessage));
		}

		// These flags let touches outside the dialog reach the windows behind it instead of being
		// blocked.
		dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		buttonOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				// Only 1 closes the activity; the invalid-code calls pass 0, so the user stays on
				// this screen.
				if (isGoBack == 1) {
					backState();
				}

			}
		});

		dialog.show();

	}

	//====MENU====//

	public void dismisMenu(View view) {

		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		if(menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}
	}

	protected void selectedIndex(int position) {

		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		if(menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}

		// Cases 2 and 3 index Constant.HOME_MENU with the same position the list reports;
		// positions outside 0–3 do nothing.
		switch (position) {
		case 0:
			//Profil Pengguna
			startActivity(new Intent(getApplicationContext(), UserProfile.class));				
			break;
		case 1:
			//QR Inbox
			startActivity(new Intent(getApplicationContext(), QRInbox.class));		
			break;
		case 2:
			//Contact
			Intent i = new Intent(getApplicationContext(), SecondScreenContact.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.CONTACT_URL);
			startActivity(i);				
			break;
		case 3:
			//About Us
			i = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			i.putExtra("title", Constant.HOME_MENU[position]);
			i.putExtra("description", Cons.ABOUT_URL);
			startActivity(i);				
			break;		
		default:
			break;
		}

	}

	//==============//


	//====TOP BAR====//

	public void scanQRCode(View view) {
		// Both this and streamIcon start another instance of this same activity on top, which
		// shows the notice again.
		startActivity(new Intent(getApplicationContext(), Emu_StremingActivity.class));
	}

	public void notificationIcon(View view) {
		startActivity(new Intent(getApplicationContext(), Notification.class));
	}

	public void streamIcon(View view) {
		startActivity(new Intent(getApplicationContext(), Emu_StremingActivity.class));
	}

	public void showMenu(View view) {

		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		menu.setVisibility(View.VISIBLE);

		ListView homeList = (ListView)findViewById(R.id.listMenu);
		// Each call installs a fresh adapter and listener; a click hides the drawer in
		// selectedIndex before navigating.
		homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));

		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedIndex(arg2);
			}

		});



	}

	//==============//

}
