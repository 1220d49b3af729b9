/*
 * Hosts the tabbed screen for one program. onCreate reads the title, data, programId, componen,
 * info and coverPage extras from the launching intent, then adds a HOME tab, a TIMELINE tab or
 * both, depending on flags in Cons. Each tab launches a child activity that receives those same
 * values plus the "type" and "id" read out of info. A slide-out drawer (menuDrawers) lists menu
 * entries that open the profile, QR inbox, contact and about screens, and toolbar handlers open
 * the QR scanner, notifications and streaming. The static slideMenu points other code to the
 * current drawer and is cleared in onDestroy.
 */
package com.bradatra.secondscreen.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ProgramList extends TabActivity {

	/**
	 * Set once in onCreate from intent extras and then copied into every tab's intent by setupTab.
	 */
	String componen, info, coverPage, programId, titleProgramList, dataProgramList;
	private TabHost tabHost;
	public static LinearLayout slideMenu;
	
	private void setupTabHost(){
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
	}
	
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.dashboard_program2 );
		// slideMenu is static and reassigned on every onCreate, so it refers to the drawer of the
		// most recently created instance until that instance is destroyed.
		slideMenu = (LinearLayout) findViewById(R.id.menuDrawers);
		
		TextView proTitle = (TextView) findViewById(R.id.programTitleName);
		// All six extras are required: getStringExtra returns null for a missing key, and trim
		// then throws, which aborts onCreate.
		titleProgramList = getIntent().getStringExtra("title").trim();
		dataProgramList  = getIntent().getStringExtra("data").trim();
		programId 		 = getIntent().getStringExtra("programId").trim();
		componen 	     = getIntent().getStringExtra("componen").trim();
		info 		     = getIntent().getStringExtra("info").trim();
		coverPage 		 = getIntent().getStringExtra("coverPage").trim();
		proTitle.setText(titleProgramList);
		
		// setupTabHost must run before any setupTab call, because setupTab builds specs from
		// tabHost.
		setupTabHost();
		// Tabs appear in call order; if both flags are false, no tab is added.
		if(Cons.level1A){
			setupTab(new TextView(this), "HOME",1);
		}
		if(Cons.level1B){
			setupTab(new TextView(this), "TIMELINE",2);
		}		
	}
	
	/**
	 * state selects the child activity: 1 opens ProgramTabA, 2 opens ProgramTabB, 3 opens
	 * ProgramTabC, and any other value falls back to ProgramTabA.
	 */
	private void setupTab(final View view, final String tag, int state){
		View tabview = createTabView(tabHost.getContext(), tag);
		Bundle bundle = new Bundle();
		Intent iProgramTabA = new Intent();
		// The TabContentFactory view set here is replaced later, because the second setContent
		// call with the intent sets the spec's content again.
		setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent( new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {return view;}
		});
		
		if(state == 1){
			iProgramTabA = new Intent(getApplicationContext(),ProgramTabA.class);
		} else if(state == 2){
			iProgramTabA = new Intent(getApplicationContext(),ProgramTabB.class);
		} else if(state == 3){
			iProgramTabA = new Intent(getApplicationContext(),ProgramTabC.class);
		} else{
			iProgramTabA = new Intent(getApplicationContext(),ProgramTabA.class);
			}
		// The type and id are read out of the info JSON here so each child tab receives them as
		// plain extras.
		String infoType = UserUtils.getJSONKey(info, "type");
		String infoProgramId = UserUtils.getJSONKey(info, "id");
		// The bundle is empty, so this adds no extras; the putExtra calls that follow supply all
		// the data.
		iProgramTabA.putExtras( bundle );
		iProgramTabA.putExtra("data",dataProgramList);
		iProgramTabA.putExtra("programId",programId);
		iProgramTabA.putExtra("info",info);
		iProgramTabA.putExtra("componen",componen);
		iProgramTabA.putExtra("infoType",infoType);
		iProgramTabA.putExtra("infoProgramId",infoProgramId);
		iProgramTabA.putExtra("title",titleProgramList);
		iProgramTabA.putExtra("coverPage",coverPage);
        setContent.setContent(iProgramTabA);
        tabHost.addTab(setContent);
	}
	
	/**
	 * Inflates tab_program and sets its label to the tab tag, for example "HOME".
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_program, null);
		TextView tv = (TextView) view.findViewById( R.id.tabsText );
		tv.setText(text);
		return view;
	}
	
	protected void onDestroy() {
		// The static field is cleared only if it still points to this instance's drawer, so a
		// newer instance's drawer reference survives this one being destroyed.
		if (slideMenu == findViewById(R.id.menuDrawers)) {
			slideMenu = null;
		}
		super.onDestroy();
	}
	
	private String loadPreferences(String key) {
		SharedPreferences sharedPreferences = this.getSharedPreferences(Cons.GLOBAL_PREF, android.content.Context.MODE_PRIVATE);
		// Returns "" when the key is absent.
		return sharedPreferences.getString(key,"");
	}
	private void savePreferences( String key, String value ) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}
	
	
	
	TabHost.TabSpec setContent;
	
	@SuppressWarnings("deprecation")
	public void dismisMenu(View v) {
		LinearLayout m = (LinearLayout) findViewById(R.id.menuDrawers);
		if (m.getVisibility() == View.VISIBLE) {
			m.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes the drawer first, then maps positions 0 to 3 of Constant.HOME_MENU to the profile, QR
	 * inbox, contact and about screens; any other position does nothing. Contact and about get the
	 * menu label as their title and a URL from Cons as their "description".
	 */
	protected void selectedIndex(int i) {
		@SuppressWarnings("deprecation")
		LinearLayout m = (LinearLayout) findViewById(R.id.menuDrawers);
		if (m.getVisibility() == View.VISIBLE) {
			m.setVisibility(View.GONE);
		}
	
		switch (i) {
		case 0:
			startActivity(new Intent(this, UserProfile.class));
			break;
		case 1:
			startActivity(new Intent(this, QRInbox.class));
			break;
		case 2:
			Intent hal2 = new Intent(this, SecondScreenContact.class);
			hal2.putExtra("title", Constant.HOME_MENU[i]);
			hal2.putExtra("description", Cons.CONTACT_URL);
			startActivity(hal2);
			break;
		case 3:
			Intent hal = new Intent(this, SecondScreenAboutUs.class);
			hal.putExtra("title", Constant.HOME_MENU[i]);
			hal.putExtra("description", Cons.ABOUT_URL);
			startActivity(hal);
			break;
		
		default:
			break;
		}
	}
	
	public void scanQRCode( View view ){
		startActivity(new Intent(this, QRScanner.class));
	}
	
	public void notificationIcon( View view ){
		startActivity(new Intent(this, Notification.class));
	}
	
	public void streamIcon( View view ){
		startActivity(new Intent(this, StremingActivity.class));
	}
	
	/**
	 * Each call sets a fresh MenuArrayAdapter and click listener on the list before it is shown.
	 */
	public void showMenu( View view ){
		@SuppressWarnings("deprecation")
		LinearLayout m = (LinearLayout) findViewById( R.id.menuDrawers);
			m.setVisibility(View.VISIBLE);
			ListView listMain = ( ListView ) findViewById( R.id.listMenu );
		listMain.setAdapter( new MenuArrayAdapter( this, Constant.HOME_MENU ) );
		
		listMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex( position );
			}
		});
	}
}
