/*
 * Shows a tab dashboard whose tabs each host an activity, DashboardTabA to DashboardTabD. TIMELINE
 * is always added, and HOME, PROGRAM and FAVORITE are added only when Cons.level0B, level0C and
 * level0D are set. A menu drawer lists Constant.HOME_MENU and opens the profile, inbox, contact or
 * about screens. The static Cons flags pro_Gold and is_Gold form a sequence that is allowed only
 * when Cons.allow_Gold is set. goldLab arms pro_Gold, showMenu then sets is_Gold instead of
 * opening the menu, and a second goldLab sets Cons.Gold. A second showMenu or scanQRCode clears
 * the sequence.
 */
package com.bradatra.secondscreen.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;

@SuppressWarnings("deprecation")
public class SecondScreenDashboard extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dashboard_rcti);
		setupTabHost();

		menuDrawer = (LinearLayout) findViewById(R.id.menuDrawers);

		setupTab(new TextView(this), "TIMELINE", 1);
		if (Cons.level0B) {
			setupTab(new TextView(this), "HOME", 2);
		}
		if (Cons.level0C) {
			setupTab(new TextView(this), "PROGRAM", 3);
		}
		if (Cons.level0D) {
			setupTab(new TextView(this), "FAVORITE", 4);
		}
		// Index 1 is the second tab added, not TIMELINE; which tab that is depends on the level
		// flags.
		tabHost.setCurrentTab(1);
	}

	TabHost.TabSpec setContent;
	ListView homeList;
	private TabHost tabHost;
	/**
	 * These values match the case numbers in selectedIndex and the positions in
	 * Constant.HOME_MENU.
	 */
	int MENU_PROFILE = 0, MENU_INBOX = 1, MENU_CONTACT = 2, MENU_ABOUT = 3;
	LinearLayout menuDrawer;

	/**
	 * index is the tapped list position. The drawer is hidden first. Contact and about use the
	 * HOME_MENU entry at the same index as their title, and an index above 3 only hides the
	 * drawer.
	 */
	protected void selectedIndex(int index) {
		Intent i;
		if (menuDrawer.getVisibility() == View.VISIBLE) {
			menuDrawer.setVisibility(View.GONE);
		}

		switch (index) {
		case 0: // profile
			startActivity(new Intent(this, UserProfile.class));
			break;

		case 1: // inbox
			startActivity(new Intent(this, QRInbox.class));
			break;

		case 2: // contact
			i = new Intent(this, SecondScreenContact.class);
			i.putExtra("title", Constant.HOME_MENU[index]);
			i.putExtra("description", Cons.CONTACT_URL);
			startActivity(i);
			break;

		case 3: // about
			i = new Intent(this, SecondScreenAboutUs.class);
			i.putExtra("title", Constant.HOME_MENU[index]);
			i.putExtra("description", Cons.ABOUT_URL);
			startActivity(i);
			break;
		}
	}

	private void setupTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
	}

	/**
	 * The placeholder view factory is replaced by an intent, so each tab hosts an activity. State
	 * values 1 to 3 select A to C, and any other value selects D. The attached Bundle is empty.
	 */
	private void setupTab(final View view, String tag, int state) {
		View tabview = createTabView(tabHost.getContext(), tag);
		Bundle bundle = new Bundle();
		Intent tabIntent = new Intent();

		setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return view;
					}
				});

		if (state == 1) {
			tabIntent = new Intent(getApplicationContext(), DashboardTabA.class);
		} else if (state == 2) {
			tabIntent = new Intent(getApplicationContext(), DashboardTabB.class);
		} else if (state == 3) {
			tabIntent = new Intent(getApplicationContext(), DashboardTabC.class);
		} else {
			tabIntent = new Intent(getApplicationContext(), DashboardTabD.class);
		}
		tabIntent.putExtras(bundle);
		setContent.setContent(tabIntent);
		tabHost.addTab(setContent);
	}

	/**
	 * The tab_program layout is inflated without a parent and only its label text is set.
	 */
	private static View createTabView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_program,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	/**
	 * Clears both flags, which cancels any gold sequence in progress before the scanner opens.
	 */
	public void scanQRCode(View view) {
		Cons.pro_Gold = false;
		Cons.is_Gold = false;
		startActivity(new Intent(this, QRScanner.class));
	}

	public void notificationIcon(View view) {
		startActivity(new Intent(this, Notification.class));
	}

	public void streamIcon(View view) {
		startActivity(new Intent(this, StremingActivity.class));
	}

	public void dismisMenu(View view) {
		if (menuDrawer.getVisibility() == View.VISIBLE) {
			menuDrawer.setVisibility(View.GONE);
		}
	}

	/**
	 * With pro_Gold armed, the first tap sets is_Gold and the second tap clears both flags, and
	 * the drawer is not shown. Otherwise the drawer opens, and a new adapter and item listener are
	 * attached on every open.
	 */
	public void showMenu(View view) {
		if (Cons.pro_Gold) {
			if (!Cons.is_Gold) {
				Cons.is_Gold = true;
			} else {
				Cons.is_Gold = false;
				Cons.pro_Gold = false;
			}
		} else {
			Cons.is_Gold = false;
			menuDrawer.setVisibility(View.VISIBLE);
			homeList = (ListView) findViewById(R.id.listMenu);
			homeList.setAdapter(new MenuArrayAdapter(SecondScreenDashboard.this,
					Constant.HOME_MENU));
			homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					selectedIndex(index);
				}
			});
		}
	}

	/**
	 * Does nothing unless allow_Gold is set. The first tap sets pro_Gold. After showMenu has set
	 * is_Gold, a tap sets Cons.Gold, shows "DEV MODE ACTIVE" and clears pro_Gold.
	 */
	public void goldLab(View view) {
		if (Cons.allow_Gold) {
			if (!Cons.is_Gold) {
				Cons.pro_Gold = true;
			} else {
				Cons.Gold = true;
				Customlog.makeText(getApplicationContext(), "DEV MODE ACTIVE");
				Cons.pro_Gold = false;
			}
		}
	}
}
