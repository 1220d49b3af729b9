/*
 * Shows one level of a program menu tree as a list and lets the user drill down through it.
 * onCreate reads a JSON array string and a title from the launching intent, reports an analytics
 * view, and loadContent turns each array element into a Content row in the adapter. A tap goes to
 * showDetailScreen, which either reopens this same activity on the row's nested "menus" JSON or,
 * when that is empty, starts the screen chosen by the numeric "type" inside the row's component
 * JSON. A side drawer, held in the menu field, is opened by showMenu and closed by back,
 * dismisMenu or a choice in selectedIndex. Its rows lead to the profile, inbox, contact and about
 * screens.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.adapter.ProgramAdapterListv3;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.utils.ImageLoader;
import com.utils.JsonParser;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ProgramListSubProgram_back extends Activity {

	static final int LOADING_PROGRESS = 0;
	boolean featured = false;
	/**
	 * Backs the list view; loadContent fills it, and showDetailScreen and allBundle read it by
	 * position.
	 */
	ProgramAdapterListv3 adapter;
	ArrayList<Content> contents;
	/**
	 * Side drawer layout; its visibility decides whether back closes the drawer or finishes the
	 * activity.
	 */
	LinearLayout menu;
	int lastRow = 0;
	public ImageLoader imageLoader;
	String WEB_CONTEXT = "SecondScreen";
	String JSONList = "";
	ProgressDialog progressDialog;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subprogram_v2);
		menu= (LinearLayout)findViewById(R.id.menuDrawers);
		ExceptionReporter.register(this);
		// Both extras are required: getStringExtra returns null when an extra is absent, so trim
		// would throw here.
		String data = getIntent().getStringExtra("data").trim();
		String subTitle = getIntent().getStringExtra("titleSubProgram").trim();
		imageLoader = new ImageLoader(this);
		contents = new ArrayList<Content>();
		adapter = new ProgramAdapterListv3(this, this,
				R.layout.item_adapter_program_list_v3, contents, 5);

		TextView ugcHeadTitle = (TextView) findViewById(R.id.ugcHeadTitle);
		
		// Reports an app-view hit tagged "PROGRAM | " plus the subtitle as passed in, e.g.
		// "PROGRAM | News", while the header shows the upper-cased form.
		Tracker eztracker = EasyTracker.getInstance(this);
		eztracker.set("&cd", "PROGRAM | "+subTitle);
		eztracker.send(MapBuilder.createAppView().build());
		ugcHeadTitle.setText(subTitle.toUpperCase());
		ListView programList = (ListView) findViewById(R.id.programListView);
		programList.setAdapter(adapter);
		programList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is used directly as the adapter index.
				showDetailScreen(arg2);
			}
		});

		Customlog.d("data", data);

		try {
			loadContent(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		programList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

	}

	/**
	 * Builds one Content per JSON array element, keeping only the listed fields and skipping
	 * elements that map to an empty map. Any exception is caught inside, so a failure part way
	 * through keeps the rows added so far and shows no error.
	 */
	private void loadContent(String JSONData) throws JSONException {
		HashMap<String, String> contentMap = new HashMap<String, String>();
		try {
			
			String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONData);
			String[] fields = { "id", "title", "description", "url", "parent",
					"priority", "thumbnail_1", "thumbnail_2", "component",
					"menus" };
			for (int i = 0; i < arrStrJson.length; i++) {
				contentMap = JsonParser.fromJsonToMap(arrStrJson[i], fields);
				if (!contentMap.isEmpty())
					adapter.add(new Content(contentMap));
				
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Routes a tapped row: a non-empty "menus" string opens another instance of this activity one
	 * level deeper, otherwise the component's "type" picks the target screen.
	 */
	protected void showDetailScreen(int paramInt) {

		Content content = adapter.getItem(paramInt);
		int isEmpty = 0;
		int compType = 0;
		Intent localIntent = null;

		try {
			// A null menus value throws and is caught, leaving isEmpty at 0 so the row is treated
			// as a leaf.
			isEmpty = content.getMenus().length();
		} catch (Exception e) {
		}

		if (isEmpty > 0) {
			localIntent = new Intent(this, ProgramListSubProgram_back.class);
			localIntent.putExtra("data", content.getMenus());
			localIntent.putExtra("titleSubProgram", content.getTitle());
			startActivity(localIntent);
		} else {

			// A missing or non-numeric "type" leaves compType at 0, which falls into the
			// unknown-component branch below.
			try {
				String ComString = UserUtils.getJSONKey(
						content.getComponent(), "type");
				Customlog.d("Componen Type", ComString);
				compType = Integer.parseInt(ComString);
			} catch (Exception e) {
			}

			if (compType == 0) { // unknown component

				Customlog.makeText(ProgramListSubProgram_back.this,
						Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);

			} else if (compType == 1) { // contentlist

				// Types 1 to 6 pass the whole row as a Bundle under "data"; type 7 passes the raw
				// component JSON string instead.
				localIntent = new Intent(this, ContentList.class);
				localIntent.putExtra("parent_program", "");
				localIntent.putExtra("data", content.getContentAsBundle());

			} else if (compType == 2) // ugclist
			{
				localIntent = new Intent(this, ProgramListUGC.class);
				localIntent.putExtra("data", content.getContentAsBundle());

			} else if (compType == 3) // Timeline activity
			{

				localIntent = new Intent(this, ProgramListTimeline.class);
				localIntent.putExtra("data", content.getContentAsBundle());

			} else if (compType == 4) // polling
			{
				localIntent = new Intent(this, PollingActivity.class);
				localIntent.putExtra("data", content.getContentAsBundle());

			} else if (compType == 5) // quiz
			{
				localIntent = new Intent(this, QuizActivity.class);
				localIntent.putExtra("data", content.getContentAsBundle());

			} else if (compType == 6) // webview
			{
				localIntent = new Intent(this, LeafWebview.class);
				localIntent.putExtra("data", content.getContentAsBundle());
				localIntent.putExtra("title", content.getTitle());
				localIntent.putExtra("description", content.getDescription());

			} else if (compType == 7) // content view
			{
				localIntent = new Intent(this, ContentView.class);
				localIntent.putExtra("data", content.getComponent());
				localIntent.putExtra("titleSubProgram", content.getTitle());
									  
			} else {
				// unsupported type: ask the user to update the app
				compType = 0;
				Customlog.makeText(ProgramListSubProgram_back.this,
						R.string.update_app_order, Toast.LENGTH_SHORT);

			}

			// Only types 1 to 7 arrive here with a nonzero compType. For example, "type": "9" is
			// reset to 0 in the last branch, so only the update toast shows and no activity
			// starts.
			if (compType != 0)
				startActivity(localIntent);

		}

	}

	/**
	 * Packs every row's bundle into one Bundle keyed by its position as a string, so three rows
	 * give keys "0", "1" and "2".
	 */
	public Bundle allBundle() {
		Bundle bundle = new Bundle();
		for (int index = 0; index < adapter.getCount(); index++) {
			Content currentCon = adapter.getItem(index);
			bundle.putBundle(String.valueOf(index), currentCon.getContentAsBundle());
		}
		return bundle;
	}
	
	
	/**
	 * Returns "" when the key has never been saved.
	 */
	private String loadPreferences(String key) {
		return getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE).getString(key, "");
	}
	
	/**
	 * commit writes synchronously before returning, so this blocks the calling thread until the
	 * write finishes.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				Cons.GLOBAL_PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
		
	
	/**
	 * A first back press only hides an open drawer; a press with the drawer closed finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		
		if(menu.getVisibility()==View.VISIBLE)
			menu.setVisibility(View.GONE);
		else
		finish();
	}
	
	
	public void goBack(View v) {
		finish();
	}
	public void dismisMenu(View v) {
		if(menu.getVisibility()==View.VISIBLE)
		  menu.setVisibility(View.GONE);
	}
	
	/**
	 * Closes the drawer before acting. Menu indexes 0 to 3 open the profile, inbox, contact and
	 * about screens, and any other index only closes the drawer.
	 */
	protected void selectedIndex(int index) {
		
		if(menu.getVisibility()==View.VISIBLE)
			menu.setVisibility(View.GONE);
		
		switch (index) {

		case 0: // user profile
			Intent intentpro = new Intent(ProgramListSubProgram_back.this,
					UserProfile.class);
			startActivity(intentpro);	
			break;

		case 1: // inbox
			Intent inbox = new Intent(ProgramListSubProgram_back.this,
					QRInbox.class);
			startActivity(inbox);	
			break;

		case 2: // contact

			Intent intent2 = new Intent(ProgramListSubProgram_back.this,
					SecondScreenContact.class);
			// The menu label at the same index becomes the screen title, and the URL constant
			// travels as "description".
			intent2.putExtra("title", Constant.HOME_MENU[index]);
			intent2.putExtra("description",Cons.CONTACT_URL);
			startActivity(intent2);
			break;

		case 3: //about us 

			Intent intent3 = new Intent(ProgramListSubProgram_back.this,
					SecondScreenAboutUs.class);
			intent3.putExtra("title", Constant.HOME_MENU[index]);
			intent3.putExtra("description",Cons.ABOUT_URL);
			startActivity(intent3);

			break;

		default:

			break;

		}

	}
	
	public void scanQRCode(View v) {
		Intent localIntent2 = new Intent(this, QRScanner.class);
		startActivity(localIntent2);
	}
	
	
	public void notificationIcon(View v) {
		Intent localIntent2 = new Intent(this, Notification.class);
		startActivity(localIntent2);
	}
	
	public void streamIcon(View v) {
		Intent localIntent2 = new Intent(this, StremingActivity.class);
		startActivity(localIntent2);
	}
	
	/**
	 * Makes the drawer visible and rebuilds its list adapter and click listener on every call. The
	 * local menu variable looks up the same view id as the menu field set in onCreate.
	 */
	public void showMenu(View v){	
		final LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		menu.setVisibility(LinearLayout.VISIBLE);

		final ListView lm = (ListView) findViewById(R.id.listMenu);
		lm.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
		lm.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedIndex(arg2);
			}
		});
	}

}
