/*
 * Runs the home dashboard: a cover flow of up to five featured programs above a list of the
 * selected program's child menus. The program structure comes either from the cached copy in
 * Structure or from a network fetch through HttpUtils, whose reply is handled in onResult. Both
 * paths pick entries by priority 1 to 5 and hand each one to dataSlider, which stores its JSON in
 * contentHolder, saves the joined thumbnail URLs as the cover preference and rebuilds the cover
 * flow. Selecting a cover fills the child list and swaps the bubble image for that position;
 * clicking a cover opens ProgramList, and clicking a child opens a screen chosen by its menus or
 * its component type. On creation it also shows an update prompt when preferences record a newer
 * version.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.FlowImageAdapter;
import com.bradatra.secondscreen.adapter.ProgramAdapterListv3;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Structure;
import com.bradatra.secondscreen.view.BoxImageView;
import com.bradatra.secondscreen.view.NewCoverFlow;
import com.utils.HttpUtils;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the WebResultListener passed to HttpUtils.webGet, so fetched structure data
 * comes back through onResult.
 */
public class DashboardTabB extends Activity implements WebResultListener{
	public static Context context;
	ProgramAdapterListv3 childAdapter;
	String currentTitle = "";
	public String compId, compName, compType;
	ArrayList<Content> contents;
	FlowImageAdapter adapter;
	boolean featured=true;
	/**
	 * JSON text of each featured program, indexed by cover position 0 to 4. dataSlider fills it in
	 * priority order, and coverClicked and itemSelected read it.
	 */
	String[] contentHolder;
	/**
	 * changeState holds the Structure_Change_State preference as an int. A value of 0 lets
	 * onCreate use the cached structure, and any other value forces a fetch. screenWidht sizes the
	 * covers.
	 */
	int changeState, screenWidht=0;
	String TAG_TITLE = "title";
	  String TAG_MENUS = "menus";
	  public String menusProgram,idFeatured,titleFeatured,infoFeatured,compFeatured,imgFeaturedTiny,imgFeaturedSmall,imgFeaturedDesc,imgFeaturedLarge = "";
	  Bundle dataFeatured;
	  String TAG_COMPONENT = "component";
	  String TAG_PROID = "id";
	  String TAG_INFO = "info";
	  String TAG_COVERPAGE = "thumbnail_1";	  
	/**
	 * Comma-joined thumbnail URLs of the featured entries. It is split into urls for the cover
	 * adapter and stored as the cover preference.
	 */
	String coverHolder;
	/**
	 * dataCover counts the entries dataSlider has stored. coverWidht and coverHeight are the cover
	 * size in pixels, set in onCreate.
	 */
	int lastRow=0,dataCover=0,coverHeight=0,coverWidht=0;
	ProgressDialog progressDialog;
	  /**
	   * Id passed to showDialog; onCreateDialog builds the progress dialog for it.
	   */
	  static final int LOADING_PROGRESS = 0;
	  /**
	   * Context tag sent with each request made by loadContent.
	   */
	  String WEB_CONTEXT="SecondScreen";
	  static String FILENAME = Cons.FILENAME;
		ImageView itemBubble;
		private ArrayList<Integer> imgList = new ArrayList<Integer>();
		/**
		 * One bubble image per cover position, so its five entries line up with the five slots of
		 * contentHolder.
		 */
		int[] myImageList = new int[]{R.drawable.bub_1,R.drawable.bub_2,R.drawable.bub_3 ,R.drawable.bub_4,R.drawable.bub_5};
		private String[] urls;
		
		/**
		 * Re-reads the cached structure on each resume and runs setDataPrepare again when it holds
		 * menus. An empty menus string starts a fetch instead, and any exception, including a
		 * missing menus key, is ignored.
		 */
		protected void onResume() {
			super.onResume();
				  try{
					  
					  String data = Structure.loadStructure(getApplicationContext()); 
					  JSONObject dataSource= new JSONObject(data);
					  String menu = dataSource.getString(TAG_MENUS);
					  if(menu.length()>0 && menu!=null){
						  setDataPrepare(data);
					  }else{
						  loadContent(Cons.getProgram,WEB_CONTEXT);
					  }
		        	}
		        	catch(Exception e){
		        	}
		}
		
	  protected void onPause() {
		  super.onPause();
		  Cons.doReload=true;
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_a);
		ExceptionReporter.register(DashboardTabB.this);	
		// Five slots, one per featured priority 1 to 5.
		contentHolder = new String[5];
		Cons.allow_Gold = false;
        // Needs the change-state preference to hold an integer. loadPreferences returns "" for a
        // missing key, and parseInt then throws NumberFormatException.
        changeState = Integer.parseInt(loadPreferences(Cons.Structure_Change_State));
		coverHolder="";
        String coverPref = loadPreferences(Cons.PREF_COVER_IMAGE);
        contents=new ArrayList<Content>();
        // With no saved covers there is nothing to show from the cache, so a network fetch is
        // forced.
        if(coverPref == null|| coverPref.length()<1){
        	changeState=1;
        }
        screenWidht = UserUtils.getScreenWidth(this);
      // Covers take 70 percent of the screen width at a 3:2 ratio; a 1080 px screen gives 756 by
      // 504 px.
      coverWidht = (screenWidht*7)/10;
      coverHeight= (coverWidht*2)/3;		
		        // The cached path is used only when the structure is unchanged and covers were
		        // saved. An empty menus string or any parse failure falls back to a fetch.
		        if(changeState==0){  
					  try{
						  
						  String data = Structure.loadStructure(getApplicationContext()); 
						  JSONObject dataSource= new JSONObject(data);
						  String menu = dataSource.getString(TAG_MENUS);
						  if(menu.length()>0 && menu!=null){
							  setDataPrepare(data);
						  }else{
							  loadContent(Cons.getProgram,WEB_CONTEXT);
						  }
			        	}
			        	catch(Exception e){
			        		loadContent(Cons.getProgram,WEB_CONTEXT);
			        	}
		        	}else{						
						loadContent(Cons.getProgram,WEB_CONTEXT);
			        }
        
        
        
		itemBubble = (ImageView)findViewById(R.id.itemBubble);
		// Shows the bubble image for the first cover position before any cover is selected.
		beginSetup(0);
        
        
		Integer[] integers = (Integer[])imgList.toArray(new Integer[imgList.size()]);		
		// Seeds the cover flow with the cover URLs that were saved in preferences when onCreate
		// began.
		urls= coverPref.split(",");
		
        
        contents=new ArrayList<Content>();
        // Starts empty. itemSelected refills it through childProgramLoader when a cover is
        // selected.
        childAdapter = new ProgramAdapterListv3(this, this, R.layout.item_adapter_program_list_v3, contents,5);
		adapter = new FlowImageAdapter(this, this, R.layout.item_adapter_cover, urls,coverWidht,coverHeight);
		
		ListView contentList = (ListView)findViewById(R.id.programListView);
		contentList.setAdapter(childAdapter);
		contentList.setSaveEnabled(false);
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				childSelected(position);
			}
		});
		
		NewCoverFlow galleryFlow = (NewCoverFlow)findViewById(R.id.coverflow);
        galleryFlow.setAdapter(adapter);
        // Starts on the first cover and dims the others to 30 percent opacity.
        galleryFlow.setSelection(0);
        galleryFlow.setUnselectedAlpha(0.3f);
        galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				coverClicked(position);
			}
        });
		// A selection change, unlike a click, only updates the title, the child list and the
		// bubble in place.
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				itemSelected(position);
			}public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
		
        // Runs after the views are set up. The dialog appears only when preferences record a newer
        // version.
        checkUpdateVersion(DashboardTabB.this);
        
        // Reports a screen view named home to Google Analytics.
        Tracker easyTracker = EasyTracker.getInstance(DashboardTabB.this);
        easyTracker.set("&cd", "home");
        easyTracker.send(MapBuilder
            .createAppView()
            .build()
        );
        
	}//EOF::onCreate
	
	
	/**
	 * Opens ProgramList for the clicked cover, passing fields read from that cover's JSON in
	 * contentHolder. It expects a position that dataSlider has filled.
	 */
	protected void coverClicked(int position) {
		String json = contentHolder[position];
		Intent i = new Intent(getApplicationContext(), ProgramList.class);
		i.putExtra(TAG_TITLE, UserUtils.getJSONKey(json, TAG_TITLE));
		i.putExtra("data", UserUtils.getJSONKey(json, TAG_MENUS));
		i.putExtra("programId", UserUtils.getJSONKey(json, TAG_PROID));
		i.putExtra("componen", UserUtils.getJSONKey(json, TAG_COMPONENT));
		i.putExtra(TAG_INFO, UserUtils.getJSONKey(json, TAG_INFO));
		i.putExtra("coverPage", UserUtils.getJSONKey(json, TAG_COVERPAGE));		
		startActivity(i);
		
	}


	
	
	@SuppressWarnings("unused")
	protected void itemSelected(int position) {
		String data = contentHolder[position];
		TextView programText = (TextView)findViewById(R.id.programTitle);
		try {
			JSONObject dataResult = new JSONObject(data);
			// Kept in currentTitle so childSelected can pass it as the parent title of whatever it
			// opens.
			currentTitle = dataResult.getString(TAG_TITLE);
			programText.setText(currentTitle);
			childProgramLoader(dataResult.getString(TAG_MENUS));
			bubbleSetup(position);
		} catch (Exception e) {}
	}
	
	/**
	 * A child entry with nested menus opens ProgramListSubProgram. A leaf entry opens a screen
	 * chosen by its component type.
	 */
	protected void childSelected(int position) {
		Content content = childAdapter.getItem(position);
		int menuCount=0;
		try{
			// A missing menus value throws here and leaves the count at 0, so the entry is treated
			// as a leaf.
			menuCount=content.getMenus().length();
		}catch(Exception e){}
		if(menuCount>0){
			Intent i = new Intent(this, ProgramListSubProgram.class);
			i.putExtra("data", content.getMenus());
			i.putExtra("titleSubProgram", content.getTitle());
			i.putExtra("parent_title", currentTitle);
			startActivity(i);
		}else{
		Intent i = null;
		int compType=0;
			// A missing or non-numeric type leaves compType at 0, which leads to the
			// unknown-content message.
			try{
				String comString=UserUtils.getJSONKey(content.getComponent(), "type");
				compType= Integer.parseInt(comString);
			}catch(Exception e){}
			
			// Type 0 means unknown content, and types 1 to 7 each map to one screen; for example,
			// a component whose type is "4" opens PollingActivity. Any other value asks the user
			// to update the app.
			if (compType == 0) {
				Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
			} else if (compType == 1) {
				i = new Intent(this, ContentList.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", currentTitle);
			} else if (compType == 2) {
				i = new Intent(this, ProgramListUGC.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", currentTitle);
			} else if (compType == 3) {
				i = new Intent(this, ProgramListTimeline.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", currentTitle);
			} else if (compType == 4) {
				i = new Intent(this, PollingActivity.class);
				i.putExtra("parent_program", currentTitle);
				i.putExtra("data", content.getContentAsBundle());
			} else if (compType == 5) {
				i = new Intent(this, QuizActivity.class);
				i.putExtra("parent_program", currentTitle);
				i.putExtra("data", content.getContentAsBundle());
			} else if (compType == 6) {
				i = new Intent(this, LeafWebview.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra(TAG_TITLE,content.getTitle());
				i.putExtra("description",content.getDescription());
				i.putExtra("parent_program", currentTitle);
			} else if (compType == 7) {
				// Type 7 passes the raw component JSON rather than the content bundle.
				i = new Intent(this, ContentView.class);
				i.putExtra("data", content.getComponent());
				i.putExtra("titleSubProgram", content.getTitle());
				i.putExtra("parent_program", currentTitle);
			} else {
				// Reset to 0 so the intent, which is still null here, is not started.
				compType=0;
				Customlog.makeText(this, R.string.update_app_order, Toast.LENGTH_SHORT);
			}
			if(compType!=0){			
			i.putExtra("parent_title", currentTitle);
			startActivity(i);
			}
			
		}
	}
	
	
	

	/**
	 * Replaces the child list with the entries of a JSON array string, one Content per object.
	 * Objects that yield an empty map are skipped, and any failure stops the filling partway with
	 * no message shown.
	 */
	protected void childProgramLoader(String data) {
		@SuppressWarnings("unused")
		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			childAdapter.clear();
			String[] arrStrJson = JsonParser.getJsonObjectsFromArray(data);
			String[] attributes = new String[] { "id", "title", "description", "parent", "priority", "thumbnail_1", "url", "thumbnail_2", "thumbnail_3", "component", "menus"};
			for(int i = 0; i < arrStrJson.length; i++) {
				HashMap<String, String> map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
				if(!map.isEmpty()) {
					childAdapter.add(new Content(map));
				}
			}
		} catch (Exception e) {}
		
	}
	
	/**
	 * Shows the progress dialog, then requests the URL off the main thread with [userid] replaced
	 * by Cons.NEW_MEDIA_ID. This activity is passed as the listener for the result.
	 */
	private void loadContent(String url, String context) {
		showDialog(LOADING_PROGRESS);
		
		final String tempUrl=url;
		final String WEB_COntext=context;
		Thread thread = new Thread() {
			@Override
			public void run() {
				String tempUrl2 = tempUrl;
				tempUrl2 = tempUrl2.replace("[userid]", Cons.NEW_MEDIA_ID);
				try {
					
					HttpUtils.webGet(tempUrl2, WEB_COntext, DashboardTabB.this);
				}catch(NullPointerException npe){}
			}//EOF: run
		};//EOF: Thread
		
		
		thread.start();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOADING_PROGRESS:
			progressDialog = ProgressDialog.show(this, "",  Constant.USER_WAIT, true);
			// Cancelable, so the back key can dismiss it if no reply arrives.
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}//EOF: switch
		return dialog;
	}	
	
	
	
	/* Implement for WebResultListener =================================================================================================*/	
	@Override
	public void onResult(String data, String context, Object object) {
		// Dismisses the loading dialog, then moves all view and parse work onto the UI thread,
		// because loadContent issues the request from a worker thread.
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}//EOF: if
		// A null or empty reply only shows an error toast; the cached structure is kept.
		if(data == null || data.length() == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					Customlog.makeText(DashboardTabB.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
				}//EOF: run
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// Caches the raw reply first, so the next launch's cached path can use it even
					// if the parsing below fails.
					Structure.saveStructure(getApplicationContext(), data);
					try {
						JSONObject dataResult = new JSONObject(data);
						String menusJson = dataResult.getString(TAG_MENUS).trim();
						//menus
						  JSONArray menuArray = new JSONArray(menusJson);
						  // Each pass overwrites menusJson and the saved PREF_PRT_ID, so after the
						  // loop both come from the last top-level menu. Its nested menus are the
						  // featured entries.
						  for(int i = 0; i < menuArray.length(); i++) {
						    JSONObject mainObj = menuArray.getJSONObject(i);
						    String proTitle = mainObj.getString(TAG_TITLE);
						    String proDesc = mainObj.getString("description");
						    String component = mainObj.getString(TAG_COMPONENT);
						    
						    JSONObject componentObject = new JSONObject(component);
						    String componentId = componentObject.getString("id").trim();
						    String componentName = componentObject.getString("name").trim();
						    String componentType = componentObject.getString("type").trim();
						    
						      savePreferences(Cons.PREF_PRT_ID, componentId);
						      
						    menusJson = mainObj.getString(TAG_MENUS).trim();
						    
						  }//EOF: for
							  
						  String[] arrStrJson = JsonParser.getJsonObjectsFromArray(menusJson);
							String[] attributes = new String[] { "id", "title", "description", "parent", "priority", "thumbnail_1", "url", "thumbnail_2", TAG_COMPONENT, TAG_INFO,"menus"};
							int priority = 1;
							// The fresh structure replaces the covers taken from the cached one.
							dataCover = 0;
							coverHolder = "";
							// Takes entries in priority order 1 to 5. Each pass scans for the
							// entry whose priority equals the next expected value, hands it to
							// dataSlider and advances. If a priority is absent, later passes keep
							// looking for it, so entries with priorities 1, 2 and 4 give two
							// covers.
							for(int i = 0; i < 5; i++) {
								inner: for(int j = 0; j < arrStrJson.length; j++) {
									HashMap<String, String> map = JsonParser.fromJsonToMap(arrStrJson[j], attributes);
									// A missing or non-numeric priority throws outside the inner
									// try and ends the whole selection in the outer catch.
									final int prior = Integer.parseInt(map.get("priority"));
									if(prior != priority) 
										continue inner;
									try {
										// Priorities 1 to 4 append a trailing comma and priority 5
										// does not, so five entries give "a,b,c,d,e". A shorter
										// run ends in a comma, which split drops.
										if(priority < 5) {
											coverHolder += map.get("thumbnail_1") + ",";
										} else if(priority == 5) {
											coverHolder += map.get("thumbnail_1");
										}
										dataSlider(arrStrJson[j]);
										
									} catch(Exception e) {}

									priority++;
									break inner;
								}//EOF: inner 
							}//EOF: for
							
										
						
					} catch (Exception e) {
						// Parse failures are only logged. Covers already handed to dataSlider stay
						// shown.
						Customlog.w("DATA ERROR", e);
						Customlog.i("DATA ERROR", e.getMessage());
					}//EOF: catch
				}
			});//EOF: runOnUIThread
		}//EOF: else
	}


	

	/**
	 * Called once per featured entry with that entry's JSON. The entry's thumbnail must already be
	 * appended to coverHolder, because the cover flow is built from that string.
	 */
	protected void dataSlider(String responseString) {
		Customlog.d("coverHolder", coverHolder);
		// dataCover counts stored entries and caps them at five. Only onResult resets it, so a
		// cached structure parsed again in onResume stores nothing.
		if(dataCover<5){
			contentHolder[dataCover]=responseString;
			// On every entry the cover flow is rebuilt from coverHolder and saved as the cover
			// preference, so fewer than five entries are shown too.
				itemSelected(0);
				urls= coverHolder.split(",");
		        // Saving here lets onCreate's cached path seed the cover flow on the next launch.
		        savePreferences(Cons.PREF_COVER_IMAGE, coverHolder);
				adapter = new FlowImageAdapter(this, this, R.layout.item_adapter_cover, urls,coverWidht,coverHeight);
				NewCoverFlow galleryFlow = (NewCoverFlow)findViewById(R.id.coverflow);
		        galleryFlow.setAdapter(adapter);
		        galleryFlow.setSelection(0);
		        galleryFlow.setUnselectedAlpha(0.3f);
		        try{
				// On the cached path no loading dialog may have been created, so a null
				// progressDialog is caught here.
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				  }//EOF: if
		        }catch(Exception e){}
				
			dataCover++;
		}
	}
	
	
	/**
	 * Runs the same selection as onResult on a cached structure string, on the calling thread and
	 * without a loading dialog. Unlike onResult, it does not reset dataCover or coverHolder first.
	 */
	private void setDataPrepare(String data) {
		Structure.saveStructure(getApplicationContext(), data);
		try {
			JSONObject dataResult = new JSONObject(data);
			String menusJson = dataResult.getString(TAG_MENUS).trim();
			//menus
			  JSONArray menuArray = new JSONArray(menusJson);
			  // As in onResult, only the last top-level menu's component id and nested menus
			  // survive this loop.
			  for(int i = 0; i < menuArray.length(); i++) {
			    JSONObject mainObj = menuArray.getJSONObject(i);
			    String proTitle = mainObj.getString(TAG_TITLE);
			    String proDesc = mainObj.getString("description");
			    String component = mainObj.getString(TAG_COMPONENT);
			    
			    JSONObject componentObject = new JSONObject(component);
			    String componentId = componentObject.getString("id").trim();
			    String componentName = componentObject.getString("name").trim();
			    String componentType = componentObject.getString("type").trim();
			    
			      savePreferences(Cons.PREF_PRT_ID, componentId);
			      
			    menusJson = mainObj.getString(TAG_MENUS).trim();
			    
			  }//EOF: for
				  
			  
			  String[] arrStrJson = JsonParser.getJsonObjectsFromArray(menusJson);
				String[] attributes = new String[] { "id", "title", "description", "parent", "priority", "thumbnail_1", "url", "thumbnail_2", TAG_COMPONENT, TAG_INFO, "menus"};
				int priority = 1;
				// Five passes, one per featured priority. A gap in the priorities stops the
				// sequence at that gap.
				for(int i = 0; i < 5; i++) {
					inner: for(int j = 0; j < arrStrJson.length; j++) {
						HashMap<String, String> map = JsonParser.fromJsonToMap(arrStrJson[j], attributes);
						final int prior = Integer.parseInt(map.get("priority"));
						if(prior != priority) 
							continue inner;
						try {
							if(priority < 5) {
								coverHolder += map.get("thumbnail_1") + ",";
							} else if(priority == 5) {
								coverHolder += map.get("thumbnail_1");
							}
							dataSlider(arrStrJson[j]);
						} catch(Exception e) {}
						priority++;
						break inner;
					}//EOF: inner 
				}//EOF: for
				
							
			
		} catch (Exception e) {
			Customlog.w("DATA ERROR", e);
			Customlog.i("DATA ERROR", e.getMessage());
		}//EOF: catch
	}
	
	/**
	 * Reads a string from the private global preferences and returns "" when the key is absent.
	 */
	private String loadPreferences(String key) {		
		return getSharedPreferences(Cons.GLOBAL_PREF, Activity.MODE_PRIVATE).getString(key, "");
	}
	
	/**
	 * commit writes synchronously on the calling thread, so the value is stored when this returns.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	
	 //exit popup
	 @Override
	 public void onBackPressed() {		 

		  // Replaces the default back action with a quit confirmation; only Yes finishes the
		  // activity.
		  final Dialog dialog = new Dialog(DashboardTabB.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(R.layout.dialog_popup_two);		    
		    
		  TextView MessageAlert= (TextView) dialog.findViewById(R.id.messagePopUp);
		  // buttonTwo carries the Yes label and buttonOne the No label, matching the texts set
		  // below.
		  LinearLayout yes_= (LinearLayout)dialog.findViewById(R.id.buttonTwo);
		  LinearLayout no_ = (LinearLayout)dialog.findViewById(R.id.buttonOne);
		  ((TextView)dialog.findViewById(R.id.textButton2)).setText(R.string.button_yes);
		  ((TextView)dialog.findViewById(R.id.textButton1)).setText(R.string.button_no);
		  MessageAlert.setText(R.string.popup_quit_message);		    
		  // Lets touches outside the popup reach the window behind it and reports them as outside
		  // touches.
		  dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		  dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		  
		  yes_.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(dialog.isShowing()) {
					    dialog.dismiss();
					}	
					DashboardTabB.this.finish();
				}		       
			}); 	        
		  
		  no_.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		  dialog.show();
	 }
	
	 /**
	  * Builds an update prompt and shows it only when the update flag is 1 and the installed
	  * versionCode is below the stored available version. Both flag preferences must hold
	  * integers, or parseInt throws.
	  */
	 public void checkUpdateVersion(final Context ctx) {
			
			int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
			int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
			
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_popup_two);
			// Not cancelable, so the back key cannot close it. With a mandatory update, Download
			// is the only way out, and it finishes the activity.
			dialog.setCancelable(false);
		    
		    TextView MessageAlert= (TextView) dialog.findViewById(R.id.messagePopUp);
		    LinearLayout yes_= (LinearLayout)dialog.findViewById(R.id.buttonTwo);
		    LinearLayout no_ = (LinearLayout)dialog.findViewById(R.id.buttonOne);
		    ((TextView)dialog.findViewById(R.id.textButton2)).setText(R.string.button_download);
		    ((TextView)dialog.findViewById(R.id.textButton1)).setText(R.string.button_no);
		    MessageAlert.setText(R.string.popup_new_update_available);
		    
		    
		    
		    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		    // A mandatory update hides No.
		    if(updateMandatory == 1){
		    	no_.setVisibility(View.GONE);
		    }
		    
		    
		    
		    
		    yes_.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(dialog.isShowing()) {
					    dialog.dismiss();
					}
		            
					// Tries the primary update URI first and falls back to the second when no
					// activity can open it. The dashboard then finishes either way.
					try {
					     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
					}
					catch (ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE_)));
					}
					DashboardTabB.this.finish();
					
				}
		       
		    }); 	        
		    
		    no_.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	
			
			if(updateState == 1) {
				int currentVC = 0;
				try {
					currentVC = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					final String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
					int availableVC = 0;
					// A missing or non-numeric available version stays 0, which a positive
					// versionCode is never below, so the prompt stays hidden.
					try{
						availableVC = Integer.parseInt(avaVC);
					}catch(Exception e){}
					if(currentVC<availableVC){
						dialog.show();
					}
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				
				
				
			}
		}
	
	 
	 /**
	  * Fits the featured image into a 250 dp square while keeping its aspect ratio, then sizes the
	  * view to the scaled bitmap. It does nothing when the view has no drawable.
	  */
	 private void scaleImage()
	    {   
	        BoxImageView view = (BoxImageView) findViewById(R.id.imgProgramFeatured);
	        // Get the ImageView and its bitmap
	        Drawable drawing = view.getDrawable();
	        int bounding = dpToPx(250);
	        if(drawing!=null){
	        // Requires the drawable to be a BitmapDrawable; the cast fails otherwise.
	        Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap();

	        // Get current dimensions

	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();

	        // Determine how much to scale: the dimension requiring less scaling is
	        // closer to the its side. This way the image always stays inside your
	        // bounding box AND either x/y axis touches it.  

	        float xScale = ((float) bounding) / width;
	        float yScale = ((float) bounding) / height;
	        // The smaller factor wins so both sides fit. At density 2 the box is 500 px, and a
	        // 1000 by 400 bitmap gives xScale 0.5 and yScale 1.25, so it becomes 500 by 200.
	        float scale = (xScale <= yScale) ? xScale : yScale;

	        // Create a matrix for the scaling and add the scaling data

	        Matrix matrix = new Matrix();
	        matrix.postScale(scale, scale);

	        // Create a new bitmap and convert it to a format understood by the ImageView 

	        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	        width = scaledBitmap.getWidth(); // re-use
	        height = scaledBitmap.getHeight(); // re-use
	        BitmapDrawable result = new BitmapDrawable(scaledBitmap);

	        // Apply the scaled bitmap

	        view.setImageDrawable(result);
	        
	      // Assumes the view sits in a LinearLayout. The layout size is set to the scaled bitmap
	      // so the view wraps it exactly.
	      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
	      params.width = width;
	      params.height = height;
	      view.setLayoutParams(params);
	        
	        }
	    }
	    
	    // Converts dp into its equivalent px

	    private int dpToPx(int dip) 
	    {
	        // Rounds dip times the display density; for example, 250 dp at density 1.5 gives 375
	        // px.
	        Context context = getApplicationContext();
	     // Get the screen's density scale
	     final float scale = context.getResources().getDisplayMetrics().density;
	     // Convert the dps to pixels, based on density scale
	     return Math.round(dip * scale);
	    }
	  
	    private void beginSetup(int aX){  		  

	  		bubbleSetup(aX);

	  	}//EOF::beginSetup
	  	  	
	  	private void bubbleSetup(int aX){  		
	  	
	  		
	  		// aX indexes myImageList, so it must be 0 to 4 or the lookup throws.
	  		itemBubble.setImageResource(myImageList[aX]);
	  	}
	  	
	  	/**
	  	 * Opens StremingActivity with no extras. It is public and takes a View, so it can serve as
	  	 * a layout onClick handler.
	  	 */
	  	public void streamIcon(View v){
	  		
	  		Intent i = new Intent(DashboardTabB.this, StremingActivity.class);
			startActivity(i);
	  	}
	  	
}
