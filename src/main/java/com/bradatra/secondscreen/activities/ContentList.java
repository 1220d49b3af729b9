/*
 * Shows a paged, pull-to-refresh list of content items for one program, whose id and name come
 * from the component JSON in the "data" bundle extra. loadContent fills the [userid], [program_id]
 * and [rows] placeholders of Cons.getContent, fetches on a background thread and hands the reply
 * to onResult on the UI thread, which parses data.details into Content rows appended to the
 * adapter. Scrolling past the end, pulling to refresh and resuming with Cons.doReload set each
 * call loadContent; the last two first bump loadGeneration, reset lastRow and clear the adapter,
 * so replies from older loads are dropped. Tapping a row opens a screen chosen by the item's ad
 * component type or its category, and onCreate also sends an analytics screen view and may show an
 * update popup.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.content.ContentManager;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafImage_v3;
import com.bradatra.secondscreen.activities.leaf.LeafText;
import com.bradatra.secondscreen.activities.leaf.LeafVideoNew;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.ContentAdapterList_v3;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.view.PullToRefreshListView;
import com.bradatra.secondscreen.view.PullToRefreshListView.OnRefreshListener;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ContentList extends Activity implements WebResultListener{
	ContentManager manager;
	ContentAdapterList_v3 adapter;
	ArrayList<Content> contents;
	PullToRefreshListView contentList;
	ProgressDialog progressDialog;
	public ImageLoader imageLoader;
	/**
	 * Dialog id passed to showDialog in loadContent and matched in onCreateDialog.
	 */
	static final int LOADING_PROGRESS = 0;
	boolean featured = false;
	boolean refresh = false;
	int lastRow = 0;
	/**
	 * Raised on every list reset; loadContent captures it, and a reply whose captured value no
	 * longer matches is discarded, so a page fetched before a refresh never lands in the cleared
	 * list.
	 */
	int loadGeneration = 0;
	// last sum that asked for a page from the scroll listener
	int lastVisual = 0;
	/**
	 * WEB_CONTEXT is the context string given to HttpUtils.webGet; parentProgram starts as "" so
	 * the length check in onCreate still works when no parent extra arrives.
	 */
	String programId, layoutTitle, WEB_CONTEXT = "SecondScreen", parentProgram = "";
	ProgressBar pBar;
	
	/**
	 * Holds "parent | title" when a parent_program extra was passed, else stays ""; it is
	 * forwarded to child screens as parent_program or ga_data.
	 */
	String GA_DATA = "";
	/**
	 * Compared with the parsed getCategoryUGC in showDetailScreen, where only the text, image and
	 * video values open a screen.
	 */
	int CAT_INIT = 0, CAT_TEXT = 1, CAT_IMAGE = 2, CAT_VIDEO = 3, CAT_AUDIO = 4; 
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cons.doReload is a static flag shared with other screens; clearing it here makes one set
		// request cause exactly one reload.
		if (Cons.doReload) {
			pBar.setVisibility(View.VISIBLE);
			Cons.doReload = false;
			// The generation is raised before the adapter is cleared so that any request still in
			// flight is ignored when its reply arrives.
			loadGeneration++;
			lastRow = 0;
			// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
			lastVisual = 1;
			adapter.clear();
			adapter.notifyDataSetChanged();
			loadContent(Cons.getContent, WEB_CONTEXT);
		}
	}
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Set layout & get id
        setContentView(R.layout.content_list_v3);
        // The "data" bundle and its "component" JSON string must be present; both the program id
        // and the title are read from that one JSON string.
        Bundle b = getIntent().getBundleExtra("data");
        programId = UserUtils.getJSONKey(b.getString("component").trim(), "id");
        layoutTitle = UserUtils.getJSONKey(b.getString("component").trim(), "name");
        
        // GA preference
        savePreferences(Cons.PREF_GA_DATA_COMMENT, "");
        try {
        	// When the extra is absent getStringExtra returns null and trim throws; the catch
        	// leaves parentProgram and GA_DATA as "".
        	parentProgram = getIntent().getStringExtra("parent_program").trim();
        	GA_DATA = parentProgram + " | " + layoutTitle;
        	savePreferences(Cons.PREF_GA_DATA_COMMENT, GA_DATA);
        } catch (Exception e) {}
        
        TextView title_view = (TextView) findViewById(R.id.ugcHeadTitle);
        String title = layoutTitle;
        
        pBar = (ProgressBar) findViewById(R.id.pbProgram);
        
        Customlog.d("Title Lenght", String.valueOf(title.length()));
        
        Tracker easyTracker = EasyTracker.getInstance(this);
        // Picks the analytics screen name: parent "News" and title "Sports" give "News | Sports",
        // while no parent gives "CONTENT | Sports".
        if (parentProgram.length() > 1) {
        	easyTracker.set("&cd", GA_DATA);
        } else {
        	easyTracker.set("&cd", "CONTENT | " + layoutTitle);
        }
        easyTracker.send(MapBuilder.createAppView().build());
                
        title_view.setText(title.toUpperCase());
        
        //bug report
        ExceptionReporter.register(this);
        String uid = loadPreferences(Cons.PREF_USR_ID);
        
        //inisialisasi
        manager = new ContentManager(this);
        imageLoader=new ImageLoader(this);
        contents = new ArrayList<Content>();
        // The adapter wraps the same contents list, so adapter add and clear calls change contents
        // too.
        adapter = new ContentAdapterList_v3(this, ContentList.this, 
        				R.layout.item_adapter_content_v3, 
        				contents, 5, uid);
        
        //build content list view
        contentList = (PullToRefreshListView) findViewById(R.id.programListView);
        contentList.setAdapter(adapter);
        // Stops the list view from saving its own state with the activity, so a recreated screen
        // starts from the list it loads itself.
        contentList.setSaveEnabled(false);
        contentList.setOnItemClickListener(new OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		showDetailScreen(position);
            }
        });
        
        contentList.setOnRefreshListener(new OnRefreshListener() {
                    public void onRefresh() {
                        // Do work to refresh the list here.
                    	loadGeneration++;
                    	lastRow = 0;
                    	// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
                    	lastVisual = 1;
						adapter.clear();
						adapter.notifyDataSetChanged();
						loadContent(Cons.getContent, WEB_CONTEXT);
                    	
                    	// The refresh spinner is closed after a fixed two seconds, whether or not
                    	// the page request has answered by then.
                    	contentList.postDelayed(new Runnable() {
                            public void run() {
                                contentList.onRefreshComplete();
                            }
                        }, 2000);
                    }
                });
        
        contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        contentList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Exceeds totalItemCount once the bottom is reached: first 5, visible 6, total 11
				// gives 12 > 11, so a page is requested. Since onScroll fires repeatedly at the
				// same position, lastVisual blocks a second request for the same sum.
				int vis = firstVisibleItem+1+visibleItemCount; 
				if(vis > totalItemCount && vis != lastVisual){
					lastVisual = vis;
					loadContent(Cons.getContent, WEB_CONTEXT);
				}
			}
		});
    
    //check update
    checkUpdateVersion(ContentList.this);
        
    }
    
    /**
     * Ads open a screen chosen by the component's numeric "type"; other items open a leaf viewer
     * chosen by their numeric UGC category.
     */
    protected void showDetailScreen(int position) {
    	//check if this content is ads
    	Content content = adapter.getItem(position);
		boolean ads = content.getIsAds();
		Intent i = null;
		int compType = 0;
		
		if(ads){
			// mark ads click
			Cons.adsClick = true;
			Cons.adsClickID = content.getId();
			try{
				String comString = UserUtils.getJSONKey(content.getComponent(), "type");
				// A missing or non-numeric type leaves compType at 0, which shows the
				// unknown-content toast below.
				compType = Integer.parseInt(comString);
			}catch(Exception ex){
				
			}
            
            if(compType == 0){
            	Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
            } else if(compType == 1){
            	// buka content
            	Customlog.d("compType == 1", "compType == 1");
            	i = new Intent(ContentList.this, ContentList.class);
            	i.putExtra("data", content.getContentAsBundle());
            	i.putExtra("parent_program", GA_DATA);
            } else if (compType == 2){
            	// buka program list UGC
            	Customlog.d("compType", "ProgramListUGC");
            	i = new Intent(ContentList.this, ProgramListUGC.class);
            	i.putExtra("data", content.getContentAsBundle());
            	i.putExtra("parent_program", GA_DATA);
            } else if(compType == 3){
            	// buka program list timeline
            	i = new Intent(ContentList.this, ProgramListTimeline.class);
            	i.putExtra("data", content.getContentAsBundle());
            	i.putExtra("parent_program", GA_DATA);
            } else if(compType == 4){
            	// buka polling
            	i = new Intent(ContentList.this, PollingActivity.class);
            	i.putExtra("data", content.getContentAsBundle());
            	i.putExtra("parent_program", GA_DATA);
            } else if (compType == 5){
            	// buka quiz
            	i = new Intent(ContentList.this, QuizActivity.class);
            	i.putExtra("data", content.getContentAsBundle());
            	i.putExtra("parent_program", GA_DATA);
            } else if(compType == 6){
            	// buka webview
            	i = new Intent(ContentList.this, LeafWebview.class);
            	i.putExtra("data", content.getContentAsBundle());
            	i.putExtra("title", content.getTitle());
            	i.putExtra("description", content.getUrl());
            	i.putExtra("parent_program", GA_DATA);
            } else if (compType == 7) {
            	// pindah ke layout content view
            	i = new Intent(ContentList.this, ContentView.class);
            	// Unlike the other branches, ContentView receives the raw component JSON string
            	// instead of the content bundle.
            	i.putExtra("data", content.getComponent());
            	i.putExtra("titleSubProgram", content.getTitle());
            	i.putExtra("parent_program", GA_DATA);
            } else {
            	// Types above 7 fall here; resetting to 0 keeps the null intent from being started
            	// and the toast asks the user to update the app.
            	compType = 0;
            	Customlog.makeText(this, R.string.update_app_order, Toast.LENGTH_SHORT);
            }
            
            if(compType != 0){
            	startActivity(i);
            }
		} else{
			String isDownloadable = "0";
			// The category must be numeric; parseInt throws NumberFormatException otherwise, and
			// values other than the text, image and video constants open nothing.
			int Category = Integer.parseInt(content.getCategoryUGC());
			Customlog.d("Category type", String.valueOf(Category));
			if (Category == CAT_TEXT) {
	        	Intent i1 = new Intent(getApplicationContext(), LeafText.class);
				i1.putExtra("titleAds", layoutTitle);
				i1.putExtra("desc", content.getDescription());
				i1.putExtra("image", content.getThumbnail2());
				i1.putExtra("title", content.getTitle());
				i1.putExtra("ga_data", GA_DATA);
				i1.putExtra("scr", "1");
				startActivity(i1);
			} else if (Category == CAT_VIDEO) {
				try {
					isDownloadable = content.getIsDownloadable();
					// A null value, the literal text "null" or an empty string is treated as not
					// downloadable, "0".
					if (isDownloadable == null || isDownloadable.equalsIgnoreCase("null") || isDownloadable.length() < 1)
						isDownloadable = "0";
        		} catch (Exception e) {}
				Intent i1 = new Intent(getApplicationContext(), LeafVideoNew.class);
				i1.putExtra("thumbnail", content.getThumbnail2());
				i1.putExtra("description", content.getDescription());
				i1.putExtra("title", content.getTitle());
				i1.putExtra("filepath", content.getFilepath3());
				i1.putExtra("fileid", content.getId());
				i1.putExtra("file_src", "0");
				i1.putExtra("isDownloadable", isDownloadable);
				i1.putExtra("category", UserUtils.getUGCTypeId(content.getType()));
				i1.putExtra("titleContent", layoutTitle);
				i1.putExtra("ga_data", GA_DATA);
				startActivity(i1);
			} else if (Category == CAT_IMAGE) {
				Intent i1 = new Intent(getApplicationContext(), LeafImage_v3.class);
				try {
					isDownloadable = content.getIsDownloadable();
					if (isDownloadable == null || isDownloadable.equalsIgnoreCase("null") || isDownloadable.length() < 1)
						isDownloadable = "0";
        		} catch (Exception e) {}
				i1.putExtra("thumbnail", content.getThumbnail2());
				i1.putExtra("description", content.getDescription());
				i1.putExtra("title", content.getTitle());
				i1.putExtra("filepath", content.getFilepath3());
				i1.putExtra("isDownloadable", isDownloadable);
				i1.putExtra("category", UserUtils.getUGCTypeId(content.getType()));
				i1.putExtra("titleContent", layoutTitle);
				i1.putExtra("ga_data", GA_DATA);
				startActivity(i1);
			}
			
		}
	}

	/**
	 * Packs every adapter item into one Bundle keyed by its position as a string, "0" through
	 * count minus one.
	 */
	public Bundle allBundle(){
    	 Bundle allData = new Bundle();
    	 for (int i = 0; i < adapter.getCount(); i++) {
			Content content = adapter.getItem(i);
			allData.putBundle(String.valueOf(i), content.getContentAsBundle());
		}
    	return allData;
    }
    
    private void loadContent(final String url, final String context){
		// The progress dialog is dismissed by onResult once a reply for the current generation
		// arrives.
		showDialog(LOADING_PROGRESS);
		// lastRow is the page counter put into [rows], counted here on the UI thread so that two
		// loads started together never send the same value. After any reset to 0, the first
		// request sends 1.
		final int row = ++lastRow;
		final int gen = loadGeneration;
		new Thread(){
			public void run(){
				String tempUrl = url;
				tempUrl = tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[program_id]", programId);
				tempUrl = tempUrl.replace("[rows]", String.valueOf(row));

                // The flag is reset after use, so only the first request after an ad tap carries
                // the ads and uid parameters.
                if(Cons.adsClick){
                    tempUrl+= "&ads="+Cons.adsClickID;
                    tempUrl+= "&uid="+loadPreferences(Cons.PREF_USR_ID);
                    Cons.adsClick = false;
                }

				try{
					HttpUtils.webGet(tempUrl, context, new WebResultListener() {
						// The reply comes back off the UI thread; it is posted to the UI thread
						// and compared against the captured generation before onResult sees it.
						public void onResult(final String resData, final String resContext, final Object resAddData) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (gen == loadGeneration) {
										ContentList.this.onResult(resData, resContext, resAddData);
									}
								}
							});
						}
					});
				}catch(NullPointerException e){}
			};
		}.start();
	}
    
	@Override
	public void onResult(final String data, String context, Object addData) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// An empty or null reply only shows a connection toast; rows already in the list stay.
		if (data == null || data.length() == 0)
		{
				runOnUiThread(new Runnable() {
					public void run() {
						Customlog.makeText(ContentList.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
					}
				});
		}
		else
		{
				runOnUiThread(new Runnable() {
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						try {
							// Expects the reply shape {"data": {"details": [...]}}; any parse
							// failure finishes the activity.
							String MainJson = new JSONObject(data).getString("data").trim();
							String JSONArrayList = new JSONObject(MainJson).getString("details").trim();
							String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
	
							String attributes[] = new String[]{"id", "title", "description", "category", "type", "thumbnail_1", "url", "thumbnail_2", "filepath_1", "filepath_2", "filepath_3", "total_comment", "total_like", "isDownloadable", "like_by_me", "is_ads", "detail", "component"};
							
							// Objects that yield an empty map are skipped; the progress bar is
							// hidden on the first added row, so it stays visible while a page adds
							// nothing.
							for (int i = 0; i < arrStrJson.length; i++) {
								map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
								if(!map.isEmpty()){
									adapter.add(new Content(map));
									pBar.setVisibility(View.GONE);
								}
							}		
						} catch (Exception e) {
							e.printStackTrace();
							ContentList.this.finish();
						}
					};
				});			
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOADING_PROGRESS:
			progressDialog = ProgressDialog.show(this, "", Constant.USER_WAIT, true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Returns "" for a key that was never saved.
	 */
	private String loadPreferences(String key){
		SharedPreferences sharedPreferences = getSharedPreferences(Cons.GLOBAL_PREF,Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	private void savePreferences(String key, String value){
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF,Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before onCreate continues.
		editor.commit();
	}
	
	public void tagAbuse(ListView list, View view, int position, long id) {
      	Customlog.d("tagAbuse", String.valueOf(position));
    }
	
	// tombol2 img
    public void writeTimeline(View view){
		Intent i = new Intent(getApplicationContext(), WriteTimeline.class);
		i.putExtra("ugid", Cons.NEW_MEDIA_ID);
		startActivity(i);
	}
    
    public void goBack(View view){
    	this.finish();
    }
    
    /**
     * Both update preferences must hold integers, since parseInt throws on anything else. The
     * popup shows only when an update is flagged and the installed versionCode is lower than the
     * stored available version; an unparsable available version stays 0 and the popup never shows.
     */
    public void checkUpdateVersion(Context ctx){
    	int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
    	int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
    	
    	// create dialog
		final Dialog dialog = new Dialog(ctx,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		dialog.setCancelable(false);

		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout yesButton = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		LinearLayout noButton = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		TextView textButton2 = (TextView) dialog.findViewById(R.id.textButton2);
		TextView textButton1 = (TextView) dialog.findViewById(R.id.textButton1);
		
		textButton2.setText(R.string.button_download);
		textButton1.setText(R.string.button_no);
		MessageAlert.setText(R.string.popup_new_update_available);
		
		// let touches outside the dialog pass through and be reported
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		// if mandatory
		if(updateMandatory == 1){
			// For a mandatory update the No button is hidden and the dialog is not cancelable, so
			// Download is the only way out of it.
			noButton.setVisibility(View.GONE);
		}
		
		// set onclick
		yesButton.setOnClickListener(new OnClickListener() {						
			public void onClick(View clicked) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try{
					// If no app handles the first update URI, the second one is opened instead;
					// the activity finishes in both cases.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
				}catch(ActivityNotFoundException e){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE_)));
				}
				finish();
			}
		});
		
		noButton.setOnClickListener(new OnClickListener() {						
			public void onClick(View clicked) {
				dialog.dismiss();
			}
		});
		
		// update availble, compare version code.
		if(updateState == 1){
			int currentVC = 0;
			try {
				currentVC = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				
				String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				
				// set availble version code
				int availableVC = 0;
				try{
					availableVC = Integer.parseInt(avaVC);
				}catch(Exception e){ }
				
				// compare vc
				if(currentVC < availableVC){
					dialog.show();
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
    }
    
    public void dismisMenu(View view){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers); 
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}
	}
    
    /**
     * Positions 0 to 3 open profile, QR inbox, contact and about screens; contact and about take
     * their title from HOME_MENU at the same position.
     */
    protected void selectedIndex(int position) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers); 
		
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}
		
		switch (position) {
		case 0:
			Intent i0 = new Intent(getApplicationContext(), UserProfile.class);
			startActivity(i0);
			break;
		case 1:
			Intent i2 = new Intent(getApplicationContext(), QRInbox.class);
			startActivity(i2);
			break;
		case 2:
			Intent i3 = new Intent (getApplicationContext(), SecondScreenContact.class);
			i3.putExtra("title", Constant.HOME_MENU[position]);
			i3.putExtra("description", Cons.CONTACT_URL);
			startActivity(i3);
			break;
		case 3:
			Intent i4 = new Intent (getApplicationContext(), SecondScreenAboutUs.class);
			i4.putExtra("title", Constant.HOME_MENU[position]);
			i4.putExtra("description", Cons.ABOUT_URL);
			startActivity(i4);
			break;
		default:
			break;
		}
	}

    public void scanQRCode(View v) {
		startActivity(new Intent(getApplicationContext(), QRScanner.class));
	}
    
	public void notificationIcon (View view) {
		startActivity(new Intent(getApplicationContext(), Notification.class));
	}
    
	public void streamIcon (View view) {
		startActivity(new Intent(getApplicationContext(), StremingActivity.class));
	    }
	
    /**
     * A new menu adapter and click listener are set each time the menu is opened; selectedIndex
     * hides the menu again before navigating.
     */
    public void showMenu(View view){
		LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		menu.setVisibility(View.VISIBLE);
		
		ListView homeList = (ListView) findViewById(R.id.listMenu);
	    homeList.setAdapter(new MenuArrayAdapter(ContentList.this, Constant.HOME_MENU));
	    homeList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectedIndex(arg2);
			}
		});
	}
}
