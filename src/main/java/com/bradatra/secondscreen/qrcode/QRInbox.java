/*
 * Shows the inbox of saved QR code records and routes a tapped record to the matching screen.
 * onCreate resets the stored notification counter, then reads every record from QRCodeDAO into
 * QRInboxAdapter_v3 and reports the page view to Google Analytics. onCreate then calls
 * checkUpdateVersion, which may cover the list with a non-cancelable update dialog. onClickFeature
 * chooses the target activity: records with menus go to ProgramListSubProgram, and the rest are
 * chosen by the numeric "type" in their component JSON, where type 7 opens QRContentView. The
 * remaining public methods handle the side menu drawer and the toolbar icons.
 */
package com.bradatra.secondscreen.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.ContentList;
import com.bradatra.secondscreen.activities.ProgramListSubProgram;
import com.bradatra.secondscreen.activities.ProgramListTimeline;
import com.bradatra.secondscreen.activities.ProgramListUGC;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.adapter.QRInboxAdapter_v3;
import com.bradatra.secondscreen.mnctv.R;

import java.util.ArrayList;
import java.util.List;

import lib.services.model.DBqrcode;
import lib.services.sqlite.QRCodeDAO;

public class QRInbox extends Activity{
	
	QRInboxAdapter_v3 adapter;
	ArrayList<DBqrcode> dbQR;
	/**
	 * Created in onCreate and opened and closed around each read, so it is never left open.
	 */
	QRCodeDAO dao = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		
		// Each time the inbox opens, PREF_USR_NOTIF is stored as "0".
		savePreferences(Cons.PREF_USR_NOTIF, "0");
		
		dbQR = new ArrayList<DBqrcode>();
		// dbQR starts empty and is filled through adapter.add further down.
		adapter = new QRInboxAdapter_v3(this,this, R.layout.item_adapter_qr_v3, dbQR);
		/* Set page Title*/
		TextView pageTitle = (TextView)findViewById(R.id.pageTitle);
		pageTitle.setText(R.string.title_qr_code);
		
		ListView notices = (ListView)findViewById(R.id.notification_list);
		notices.setAdapter(adapter);
		
		/*GA Report Page*/
		Tracker easyTracker = EasyTracker.getInstance(QRInbox.this);
		easyTracker.set("&cd", "Inbox QR Code");
		easyTracker.send(MapBuilder.createAppView().build());
	
		notices.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The clicked position is used directly as the adapter index in onClickFeature.
				onClickFeature(arg2);
			
			}
		});
		
		// The first open/close pair only counts records for the log, and the second pair reads
		// them all.
		dao = new QRCodeDAO(getApplicationContext());
	    dao.open();
	    int len = dao.size();
	    dao.close();
	    Customlog.d("Len", String.valueOf(len) );
	    
	    dao.open();
	    List<DBqrcode> result = dao.getAllDBqrcodes();
	    // Records are appended in the order getAllDBqrcodes returns them. The final
	    // notifyDataSetChanged also refreshes the list when the result is empty.
	    for (DBqrcode note : result) {
	    	Customlog.d("DBase", note.title );
	    	adapter.add(note);
	    	adapter.notifyDataSetChanged();
	    }
	    adapter.notifyDataSetChanged();
	    dao.close();
	    
	    // Runs after the list is populated, so any update dialog appears over the filled inbox.
	    checkUpdateVersion(this);
		
		
	}
	
	
	/**
	 * Copies the record's fields into a bundle under the keys the target screens read, then picks
	 * the target. For example, "component" is the JSON string from which QRContentView reads "id".
	 */
	public void onClickFeature(int index) {
		int x = 0;
		int compType = 0;
		DBqrcode note = adapter.getItem(index);	            
        Bundle extrasBundle = new Bundle();
        extrasBundle.putString("id", note.id);
        extrasBundle.putString("title", note.title);
        extrasBundle.putString("description", note.description);
        extrasBundle.putString("parent", note.parent); 
        extrasBundle.putString("priority", note.priority);
        extrasBundle.putString("thumbnail_1", note.thumbnail_1);
        extrasBundle.putString("info", note.info);
        extrasBundle.putString("component", note.component);
            
		// Removing the item and reinserting it at the same index keeps the list order unchanged
		// while forcing a refresh.
		adapter.remove(note);
		adapter.insert(note, index);
		adapter.notifyDataSetChanged();
		
		final Intent i = new Intent();
		
        Customlog.d("note ID",String.valueOf(note.qr_id));
        Customlog.d("category", note.component);
        Customlog.d("category Name",  UserUtils.getJSONKey(note.component,"name"));
		Customlog.d("category Type",  UserUtils.getJSONKey(note.component,"type"));
		Customlog.d("category ID", UserUtils.getJSONKey(note.component, "id"));
		
		// If reading note.menus throws, for example when it is null, x stays 0 and routing falls
		// through to the component type.
		try{ x = note.menus.length(); }catch(Exception e){
		}
		if (x > 0) {

			Intent in = new Intent(QRInbox.this, ProgramListSubProgram.class);
			// This branch passes the raw menus value as "data", while every other branch passes
			// extrasBundle.
			in.putExtra("data", note.menus);
			in.putExtra("titleSubProgram", note.title);
			in.putExtra("parent_title","QrCode");
			startActivity(in);
		} else  {

			try {
				String comString = UserUtils.getJSONKey(note.component,
						"type");

				// A missing or non-numeric type leaves compType at 0. For example, "7" opens
				// QRContentView, while "abc" takes the compType == 0 branch.
				compType = Integer.parseInt(comString);
			} catch (Exception e) {

			}
			if (compType == 0)  Customlog.makeText(getApplicationContext(), Constant.UNKNOWN_MESSAGE2,
						Toast.LENGTH_SHORT);
			else if (compType == 1) {

				i.setClass(this, ContentList.class);
				// Only ContentList also receives a parent_program label.
				i.putExtra("parent_program","Inbox QR Code");
				i.putExtra("data", extrasBundle);
				startActivity(i);
			} else if (compType == 2) {

				i.setClass(this, ProgramListUGC.class);
				i.putExtra("data", extrasBundle);
				startActivity(i);

			} else if (compType == 3) {

				i.setClass(this, ProgramListTimeline.class);
				i.putExtra("data", extrasBundle);
				startActivity(i);
			} else if (compType == 4) {
				
				i.setClass(this, PollingActivity.class);
				i.putExtra("data", extrasBundle);
				startActivity(i);
			} else if (compType == 5) {
				
				i.setClass(this, QuizActivity.class);
				i.putExtra("data", extrasBundle);
				startActivity(i);
			} else if (compType == 6) {
				
				i.setClass(this, LeafWebview.class);
				i.putExtra("data", extrasBundle);
				i.putExtra("title", note.title);
				i.putExtra("description", note.description);
				startActivity(i);
			} else if (compType == 7) {

				// Supplies both extras that QRContentView.onCreate dereferences: "data" with its
				// "component" key, and "titleSubProgram".
				i.setClass(this, QRContentView.class);
				i.putExtra("data", extrasBundle);
				i.putExtra("titleSubProgram", note.title);
				startActivity(i);
			}
			
			else {
				// Any type outside 0 to 7, including negative values, asks the user to update the
				// app.
				Toast.makeText(getApplicationContext(),
						R.string.update_app_order, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private String loadPreferences(String key){
		return getSharedPreferences( Cons.GLOBAL_PREF , 0 ).getString( key , "" );

	}
	
	private void savePreferences(String key,String value) {
		
		SharedPreferences Shared_key = getApplicationContext().getSharedPreferences( Cons.GLOBAL_PREF , 0 );
		SharedPreferences.Editor editor = Shared_key.edit(); 
		editor.putString( key, value );
		editor.commit(); 

	}
	
	public void goBack(View v){
		finish();
	}
	
	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

	/**
	 * Each call returns a new, empty Bundle.
	 */
	public Bundle getContentAsBundle(){
		return new Bundle();
	}

	public void checkUpdateVersion(Context ctx){
		// loadPreferences returns "" for a missing key, and Integer.parseInt("") throws, so both
		// preferences must already be stored when this runs.
		final int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		final int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
		
		// The dialog is fully built up front, but it is shown only when the version check below
		// passes.
		final Dialog dialog = new Dialog(ctx,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		// Back cannot close the dialog. When the update is mandatory, the "no" button is hidden,
		// so download is the only way out.
		dialog.setCancelable(false);

		TextView MessageAlert = (TextView)dialog.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout)dialog.findViewById(R.id.buttonTwo);
		LinearLayout no_  = (LinearLayout)dialog.findViewById(R.id.buttonOne);
		( (TextView)dialog.findViewById(R.id.textButton2) ).setText(R.string.button_download);
		( (TextView)dialog.findViewById(R.id.textButton1) ).setText(R.string.button_no);
		MessageAlert.setText(R.string.popup_new_update_available);
		
		// Passing each flag as its own mask sets it while leaving other window flags alone, so
		// touches outside the dialog are not blocked and outside touches are reported.
		dialog.getWindow().setFlags( LayoutParams.FLAG_NOT_TOUCH_MODAL,
				LayoutParams.FLAG_NOT_TOUCH_MODAL);
	
		dialog.getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) ;
		
		if( updateMandatory == 1 ) no_.setVisibility(View.GONE);
		
		yes_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( dialog.isShowing() ) dialog.dismiss();
				try {
					// Cons.URI_UPDATE is tried first, and Cons.URI_UPDATE_ is used only when no
					// activity handles it. The inbox then finishes either way.
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(Cons.URI_UPDATE)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(Cons.URI_UPDATE_)));
				}
				finish();
			}
		});
		
		no_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		
		// The dialog appears only when the update flag is 1 and the installed versionCode is lower
		// than the stored one. For example, installed 12 with stored "15" shows it, while a stored
		// "" parses as 0 and does not.
		if ( updateState == 1 ) {
			try {
				int currentVC = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				int availableVC = 0;
				try{
					availableVC = Integer.parseInt( avaVC );
				}catch(Exception e){}                    
				if( currentVC < availableVC	) dialog.show();
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Hides the drawer only if it is currently visible, and takes a View so it can serve as a
	 * click handler.
	 */
	public void dismisMenu(View v){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (menu.getVisibility() == LinearLayout.VISIBLE) {
			 menu.setVisibility(LinearLayout.GONE);
		}
	}
	
	protected void selectedIndex(int position) {

		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (menu.getVisibility() == LinearLayout.VISIBLE) {
			 menu.setVisibility(LinearLayout.GONE);
		}
		
		// Only positions 0, 2 and 3 open a screen. Screens 2 and 3 take their title from
		// Constant.HOME_MENU at the same index, and any other position just closes the drawer.
		switch (position) {
		case 0:
			Intent i = new Intent(getApplicationContext(), UserProfile.class);
			startActivity(i);
			break;
		case 2:
			Intent iHelp = new Intent(getApplicationContext(), SecondScreenContact.class);
			iHelp.putExtra("title" , Constant.HOME_MENU[position]);
			iHelp.putExtra("description" , Cons.CONTACT_URL );
        	startActivity(iHelp);
			break;
		case 3:
			Intent iAbout = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			iAbout.putExtra("title" , Constant.HOME_MENU[position]);
			iAbout.putExtra("description" , Cons.ABOUT_URL );
        	startActivity(iAbout);
			break;
		default:
			break;
		}

	}
	
	public void scanQRCode(View v){
		Intent i = new Intent(getApplicationContext(), QRScanner.class); 
		startActivity(i);
	}
	
	public void notificationIcon(View v){ 
		Intent i = new Intent(getApplicationContext(), Notification.class);
		startActivity(i);
	}
	
	public void streamIcon(View v){
		Intent i = new Intent(getApplicationContext(), StremingActivity.class);
		startActivity(i);
	}
	
	/**
	 * A new MenuArrayAdapter and click listener are attached each time the drawer opens.
	 */
	public void showMenu(View v){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		menu.setVisibility(LinearLayout.VISIBLE); 
		ListView homeList = (ListView) findViewById(R.id.listMenu);
		homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
		homeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				selectedIndex(arg2);
			}
		});
	}

}
