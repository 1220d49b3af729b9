/*
 * Fills the profile screen from the private preferences file Cons.GLOBAL_PREF. onCreate reads each
 * stored field through loadPreferences, turns the gender code into a label and loads the avatar
 * url with Picasso. The header title is entry 0 of Constant.HOME_MENU, the same array that fills
 * the menu drawer, so a drawer row's position is its index in that array. showMenu opens the
 * drawer and builds its list again on each call, and a tap on a row goes through selectedIndex.
 * The other header buttons start the scanner, notification and streaming screens, and back
 * finishes this activity.
 */
package com.bradatra.secondscreen.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.activities.leaf.AvatarPreview;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.squareup.picasso.Picasso;

/**
 * Shows the profile stored at registration (CloudRegister): name, phone number, birth date,
 * gender, status and avatar, under the shared header and menu drawer.
 */
public class UserProfile extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		TextView titlePage = (TextView) findViewById(R.id.ugcHeadTitle);
		titlePage.setText(Constant.HOME_MENU[0]);

		// Analytic TRACKER
		Tracker easyTracker = EasyTracker.getInstance(this);
		// The screen name is set on the tracker before the app view is sent, so the hit is
		// recorded under "Profile".
		easyTracker.set("&cd", "Profile");
		easyTracker.send(MapBuilder.createAppView().build());

		((TextView) findViewById(R.id.profileName)).setText(loadPreferences(Cons.PREF_USR_DN));
		((TextView) findViewById(R.id.profilePhone)).setText(loadPreferences(Cons.PREF_USR_PHN));
		((TextView) findViewById(R.id.profileBirthDate)).setText(loadPreferences(Cons.PREF_USR_BOD));
		((TextView) findViewById(R.id.profileStatus)).setText(loadPreferences(Cons.PREF_USR_STS));

		// Gender is stored as RegistrationC sends it: "1" male, "2" female.
		String gender = loadPreferences(Cons.PREF_USR_SEX);
		TextView genderView = (TextView) findViewById(R.id.profileGender);
		// loadPreferences gives "" for a missing key, so gender is never null here. Any value
		// other than "1" or "2", including "", is shown as it is stored.
		if (gender.equals("1")) {
			genderView.setText(R.string.reg_c_male);
		} else if (gender.equals("2")) {
			genderView.setText(R.string.reg_c_female);
		} else {
			genderView.setText(gender);
		}

		// Picasso refuses an empty path, so an unset avatar keeps the layout's picture.
		String avatar = loadPreferences(Cons.PREF_USR_AVA);
		ImageView avatarView = (ImageView) findViewById(R.id.profileAvatar);
		if (avatar.length() > 0) {
			Picasso.with(this).load(avatar)
					.placeholder(R.color.transparent)
					.error(R.drawable.ic_no_image)
					.into(avatarView);
		}
	}

	private String loadPreferences(String key) {
		// Each call opens the preferences again and returns "" when the key is absent, so every
		// field on this screen shows blank rather than failing when nothing was saved.
		SharedPreferences pref = getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/** Opens the full-size avatar. */
	public void showAvatar(View v) {
		// The full-size picture has its own key, separate from the thumbnail's PREF_USR_AVA. When
		// it is empty, a tap on the avatar does nothing.
		String image = loadPreferences(Cons.PREF_USR_REAL_AVA);
		if (image.length() > 0) {
			Intent i = new Intent(getApplicationContext(), AvatarPreview.class);
			i.putExtra("filepath", image);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Back finishes the screen even while the drawer is open; it does not close the drawer
		// first.
		finish();
	}

	/************************************/
	/** MENU **/
	// HEAD
	public void goBack(View v) {
		finish();
	}

	public void dismisMenu(View v) {
		LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		// Only hides the drawer. The list and its adapter stay as they are until showMenu rebuilds
		// them.
		if (drawerMenu.getVisibility() == View.VISIBLE) {
			drawerMenu.setVisibility(View.GONE);
		}
	}

	protected void selectedIndex(int index) {
		LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		// The drawer closes before any screen is started, so it is already shut when the user
		// comes back. Indexes above 3 only close it.
		if (drawerMenu.getVisibility() == View.VISIBLE) {
			drawerMenu.setVisibility(View.GONE);
		}
		// Position 0 is this screen, so it only closes the drawer.
		switch (index) {
			case 1:
				Intent history = new Intent(getApplicationContext(), QRInbox.class);
				startActivity(history);
				break;
			case 2:
				Intent contactus = new Intent(getApplicationContext(), SecondScreenContact.class);
				// The page title is the drawer label at the same index, so the opened page is
				// headed with the row the user tapped.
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
		Intent i = new Intent(getApplicationContext(), QRScanner.class);
		startActivity(i);
	}

	public void notificationIcon(View v) {
		Intent i = new Intent(getApplicationContext(), Notification.class);
		startActivity(i);
	}

	public void streamIcon(View v) {
		Intent i = new Intent(getApplicationContext(), StremingActivity.class);
		startActivity(i);
	}

	// SHOW MENU DRAWER
	public void showMenu(View v) {
		LinearLayout drawerMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		drawerMenu.setVisibility(View.VISIBLE);
		ListView listMenu = (ListView) findViewById(R.id.listMenu);
		// A new adapter is made each time the drawer opens, always from Constant.HOME_MENU, so
		// rows and selectedIndex cases stay in the same order.
		MenuArrayAdapter adapterMenu = new MenuArrayAdapter(this, Constant.HOME_MENU);
		listMenu.setAdapter(adapterMenu);
		listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The list position is passed on unchanged as the HOME_MENU index.
				selectedIndex(position);
			}
		});
	}

}
