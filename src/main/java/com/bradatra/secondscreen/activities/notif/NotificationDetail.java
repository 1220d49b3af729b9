/*
 * Shows the same notification layout as the notification list screen and offers the shared header
 * and drawer navigation. onCreate only inflates that layout. Navigation runs through View-taking
 * click methods, and through showMenu, which fills the drawer from Constant.HOME_MENU and hands
 * tapped positions to selectedIndex. selectedIndex closes the drawer and then launches the
 * activity for that position.
 */
package com.bradatra.secondscreen.activities.notif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;

public class NotificationDetail extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses R.layout.notification, the layout Notification also inflates.
		setContentView(R.layout.notification);
	}

	/************************************/
	/** MENU **/
	// HEAD 
	public void goBack(View v){
		// Finishing returns to the screen that opened this one.
		finish();
	}

	/**
	 * Only acts when the drawer is visible; a second call changes nothing.
	 */
	public void dismisMenu(View v){
		LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if(drawerMenu.getVisibility() == View.VISIBLE){
			drawerMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Row position to screen: 0 opens the profile, 1 the QR inbox, 2 contact and 3 About. Any
	 * other position only closes the drawer. Contact and About also receive a title taken from
	 * HOME_MENU at that position, plus their page URL.
	 */
	protected void selectedIndex(int index) {
		LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		if(drawerMenu.getVisibility() == View.VISIBLE){
			drawerMenu.setVisibility(View.GONE);
		}
		switch(index){
		case 0:
			Intent profile = new Intent(getApplicationContext(), UserProfile.class);
			startActivity(profile);
			break;
		case 1:
			Intent history = new Intent(getApplicationContext(), QRInbox.class);
			startActivity(history);
			break;
		case 2:
			Intent contactus = new Intent(getApplicationContext(), SecondScreenContact.class);
			contactus.putExtra("title", Constant.HOME_MENU[index]);
			contactus.putExtra("description", Cons.CONTACT_URL);
			startActivity(contactus);
			break;
		case 3:
			Intent aboutus = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			aboutus.putExtra("title", Constant.HOME_MENU[index]);
			aboutus.putExtra("description", Cons.ABOUT_URL);
			startActivity(aboutus);
			break;
		} 
	}

	public void scanQRCode(View v) {
		Intent i = new Intent(getApplicationContext(),
				QRScanner.class);
		startActivity(i);
	}
	
	/**
	 * Opens the Notification screen on top of this detail screen without finishing it.
	 */
	public void notificationIcon(View v) {
		Intent i = new Intent(getApplicationContext(),
				Notification.class);
		startActivity(i);
	}
	
	public void streamIcon(View v) {
		Intent i = new Intent(getApplicationContext(),
				StremingActivity.class);
		startActivity(i);
	}

	// SHOW MENU DRAWER
	public void showMenu(View v){	
		// Each call shows the drawer and sets a new adapter and listener built from HOME_MENU,
		// replacing any from earlier calls.
		LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		drawerMenu.setVisibility(View.VISIBLE);
		ListView listMenu = (ListView) findViewById(R.id.listMenu);
		MenuArrayAdapter adapterMenu = new MenuArrayAdapter(this, Constant.HOME_MENU);
		listMenu.setAdapter(adapterMenu);
		//LISTENER
		listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row position is forwarded unchanged; it indexes HOME_MENU.
				selectedIndex(position);
			}
		});
	}
}
