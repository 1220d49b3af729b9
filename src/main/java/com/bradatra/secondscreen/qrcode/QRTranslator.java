/*
 * Shows the list of items behind a scanned QR code and routes a tapped item to the screen for its
 * kind. onCreate reads the program id from the launching intent, sets up the list and calls
 * loadContent, which shows the loading dialog and fetches the program URL with the id filled in on
 * a worker thread. The reply comes back through onResult, which dismisses the dialog built in
 * onCreateDialog, adds each parsed item to the adapter and stores its raw JSON through the DAO.
 * The drawer methods and icon handlers open the app's other screens.
 */
package com.bradatra.secondscreen.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.bradatra.secondscreen.adapter.QRScanAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import lib.services.sqlite.QRCodeDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class QRTranslator extends Activity implements WebResultListener {
	String programId;
	/**
	 * Tag passed to HttpUtils.webGet and handed back to onResult as its context argument.
	 */
	String WEB_CONTEXT = "SecondScreen";
	ArrayList<Content> contents;
	QRScanAdapter adapter;
	public ImageLoader imageLoader;
	/**
	 * Set in onCreateDialog; onResult reads it to dismiss the loading dialog, so it relies on
	 * showDialog having run first.
	 */
	ProgressDialog progressDialog;
	static final int LOADING_PROGRESS = 0;
    private QRCodeDAO dao = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subprogram_v2);

		// The id later replaces the [userid] placeholder in the request URL.
		programId = getIntent().getStringExtra("id").trim();
		String programTitle = getIntent().getStringExtra("apps").trim();
        // Used only for the analytics screen name; the try keeps this fallback when the title
        // extra is missing.
        String qrTitle = "No Title";
        try
        {
            qrTitle = getIntent().getStringExtra("title").trim();
        }
        catch(Exception e){;}

		//<-- google analytic -->
		Tracker tracker = EasyTracker.getInstance(this);
		// &cd is the analytics screen-name parameter, so each QR code is reported as its own
		// screen.
		tracker.set("&cd", "QrCode | "+qrTitle);
		// Send a screen view.
		tracker.send(MapBuilder.createAppView().build());
		//<-- end of google analytic -->

		TextView ugcTitle = (TextView) findViewById(R.id.ugcHeadTitle);
		ugcTitle.setText(programTitle.toUpperCase());

        // Opens the QR store only to log how many entries it holds, then closes it again.
        dao = new  QRCodeDAO(getApplicationContext());
        dao.open();
        Customlog.d("length",String.valueOf(dao.size()));
        dao.close();


		imageLoader = new ImageLoader(this);
		contents = new ArrayList<Content>();
		// The adapter wraps contents, which starts empty and is filled through adapter.add in
		// onResult.
		adapter = new QRScanAdapter(this,this,R.layout.item_adapter_program_list_v3,contents,5);
		ListView contentList = (ListView) findViewById(R.id.programListView);
		contentList.setAdapter(adapter);
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				showDetailScreen(arg2);
			}
		});

		loadContent(Cons.getProgram,WEB_CONTEXT);
	}

	private void loadContent(final String url, final String context) {
		// The dialog is created through onCreateDialog, which also sets the progressDialog field
		// that onResult dismisses.
		showDialog(LOADING_PROGRESS);
		new Thread() {
			public void run() {
				String tempUrl = url;
				// For example, with programId 42 the [userid] part of the URL becomes 42; the
				// network call runs off the UI thread.
				tempUrl = tempUrl.replace("[userid]", programId);
				try {
					// This activity is the listener, so the reply arrives in onResult with context
					// echoed back.
					HttpUtils.webGet(tempUrl, context, QRTranslator.this);
				} catch (NullPointerException e) {}
			}
		}.start();
	}

	/**
	 * Items with a non-empty menus value open as a sub-list; others are routed by the numeric type
	 * field in their component JSON.
	 */
	protected void showDetailScreen(int position) {
		Content content = adapter.getItem(position);
		int x = 0;
		try {
			// Any failure reading menus leaves x at 0, so the item is treated as having no
			// submenu.
			x = content.getMenus().length();
		}catch (Exception e) {;}
		Intent i = null;
		
		int compType = 0;	
		if (x > 0) { //contain submenu
			i = new Intent(this,ProgramListSubProgram.class);
			i.putExtra("data",content.getMenus());
			i.putExtra("titleSubProgram", content.getTitle());
			
			i.putExtra("parent_title","QrCode");
			startActivity(i);
		}else { // not contain menu
			try{
				String comString = UserUtils.getJSONKey(content.getComponent(), "type");			
				Customlog.d("Componen Type", comString);
				// A missing component, missing type or non-numeric value leaves compType at 0,
				// which takes the error toast branch below.
				compType = Integer.parseInt(comString);
				}catch (Exception e) { ; }
			
			// Types 1 to 7 each pick a screen; for example a component with type "6" opens
			// LeafWebview with the item's title and description.
			if (compType == 0) {
			    // parsing message error
			    Customlog.makeText(this,Constant.UNKNOWN_MESSAGE2,Toast.LENGTH_SHORT);
			}else if (compType == 1) { //menu
				i = new Intent(this,ContentList.class);
				i.putExtra("parent_program","QrCode");
				i.putExtra("data",content.getContentAsBundle());
			}else if (compType == 2) { //gallery		
				i = new Intent(this,ProgramListUGC.class);
				i.putExtra("data",content.getContentAsBundle());
			}else if (compType == 3) { //timeline
				i = new Intent(this,ProgramListTimeline.class);
				i.putExtra("data",content.getContentAsBundle());
			}else if (compType == 4) { //polling
				i = new Intent(this,PollingActivity.class);
				i.putExtra("data",content.getContentAsBundle());
			}else if (compType == 5) { //quis
				i = new Intent(this,QuizActivity.class);
				i.putExtra("data",content.getContentAsBundle());
			}else if (compType == 6) { //leaf 
				i = new Intent(this,LeafWebview.class);
				i.putExtra("data",content.getContentAsBundle());
				i.putExtra("title",content.getTitle());
				i.putExtra("description",content.getDescription());
			}else if (compType == 7) { //Content
				i = new Intent(this,ContentView.class);
                // Unlike the other types, this passes the raw component rather than the content
                // bundle.
                i.putExtra("data", content.getComponent());
                i.putExtra("titleSubProgram", content.getTitle());

			}else {
				// Reset to 0 so the check below skips startActivity, since i is still null here.
				compType = 0; 
				Customlog.makeText(this,R.string.update_app_order,Toast.LENGTH_SHORT);
			}
			
			if (compType != 0) {
				startActivity(i);			
			}
		}//EOF else
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case LOADING_PROGRESS:
			// Cancelable, so the user can close it before the reply arrives.
			progressDialog = ProgressDialog.show(this, "", Constant.USER_WAIT,true);
			progressDialog.setCancelable(true);
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	public void goBack(View view) {
		finish();
	}

	public void onResult(final String data, final String context,Object addData) {
		// Dismissed before switching to the UI thread.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// Null or empty data is treated as a connection failure and only shows a toast.
		if (data != null && data.length() != 0) {
			runOnUiThread(new Runnable() {
				HashMap<String, String> dbMap = new HashMap<String, String>();
				public void run() {
					try {
						JSONObject dataResult = new JSONObject(data);
						// menus holds a JSON array as text; each element becomes one list row.
						String JSONArrayList = dataResult.getString("menus").trim();
						if (JSONArrayList.length() > 1) {
							String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
							// Only these keys are copied from each element into the map given to
							// Content.
							String[] attributes = {"id","title","description","parent","priority","url","thumbnail_1","thumbnail_2","component","info","menus"};
							for (int i = 0; i < arrStrJson.length; i++) {
								HashMap<String, String> map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
								// Elements that yield an empty map are neither shown nor saved.
								if (!map.isEmpty()) {
									adapter.add(new Content(map));
									try {
										Customlog.d("Save Database", "Save Database");
										// The store is opened and closed for each saved element; a
										// failed save is ignored and later rows still load.
										dao.open();
										dao.saveQR(arrStrJson[i]);
										dao.close();
									}catch (Exception e) {; }
								}
							}
						}else {
							JSONObject dataUser = null;
							try {
								// Parses the whole reply again and copies its top-level fields
								// into dbMap; a failure on any key stops the copy there, keeping
								// the earlier keys.
								dataUser = new JSONObject(data);
							}catch (Exception e) {
								return;
							}							
							try {	
								dbMap.put("id", dataUser.getString("id").trim());
								dbMap.put("description", dataUser.getString("description").trim());
								dbMap.put("parent", dataUser.getString("parent").trim());
								dbMap.put("priority", dataUser.getString("priority").trim());
								dbMap.put("thumbnail_1", dataUser.getString("thumbnail_1").trim());
								dbMap.put("thumbnail_2", dataUser.getString("thumbnail_2").trim());
								dbMap.put("info", dataUser.getString("info").trim());
								dbMap.put("component",dataUser.getString("component").trim());
							}catch (Exception e) { ; }
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}catch (ConnectException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),R.string.toast_error_connection,Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public void dismisMenu(View view)
	{
		LinearLayout menuLl = (LinearLayout)findViewById(R.id.menuDrawers);
		if (menuLl.getVisibility() == View.VISIBLE)
			menuLl.setVisibility(View.GONE);
	}
	
	/**
	 * Indices follow Constant.HOME_MENU as shown by showMenu; an index outside 0 to 3 starts
	 * nothing, though the drawer is still hidden.
	 */
	protected void selectedIndex(int index) {
		Intent i = null;
		
		LinearLayout menuLl = (LinearLayout)findViewById(R.id.menuDrawers);
		if (menuLl.getVisibility() == View.VISIBLE)
			menuLl.setVisibility(View.GONE);
		
		switch (index) {
		case 0: //profile
			i = new Intent(this,UserProfile.class);
			startActivity(i);
			break;
		case 1: //inbox
			i = new Intent(this,QRInbox.class);
			startActivity(i);
			break;
		case 2: //Contact
			i = new Intent(this,SecondScreenContact.class);
			// The menu label at the same index becomes the screen's title.
			i.putExtra("title",Constant.HOME_MENU[index]);
			i.putExtra("description",Cons.CONTACT_URL);
			startActivity(i);
			break;
		case 3: //About Us
			i = new Intent(this,SecondScreenAboutUs.class);
			i.putExtra("title",Constant.HOME_MENU[index]);
			i.putExtra("description",Cons.ABOUT_URL);
			startActivity(i);
			break;
		}
	}

	public void scanQRCode(View view) {
		Intent i = new Intent(this,QRScanner.class);
		startActivity(i);
	}

	public void notificationIcon(View view) {
		Intent i = new Intent(this,Notification.class);
		startActivity(i);
	}

	public void streamIcon(View view) {
		Intent i = new Intent(this,StremingActivity.class);
		startActivity(i);
	}
	
	public void showMenu(View view)
	{		
		LinearLayout menuLl = (LinearLayout)findViewById(R.id.menuDrawers);
		menuLl.setVisibility(View.VISIBLE);
		
		ListView homeList = (ListView)findViewById(R.id.listMenu);
		// The adapter and listener are rebuilt each time the drawer opens.
		homeList.setAdapter(new MenuArrayAdapter(QRTranslator.this,Constant.HOME_MENU));
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				selectedIndex(arg2);
			}
		});
	}
}
