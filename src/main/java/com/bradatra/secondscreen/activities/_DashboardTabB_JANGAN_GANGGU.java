/*
 * Shows a dashboard with a five-slot cover flow of programs, plus a title and a list of child menu
 * entries for the cover in focus. A JSON structure comes either from the Structure cache or from
 * HttpUtils.webGet. setDataPrepare or onResult reduces it to five entries: the child at index 0,
 * then the children with priority 2, 3, 4 and 5. dataSlider stores each chosen entry's JSON in
 * contentHolder, and the caller appends its thumbnail to coverHolder; the fifth entry triggers a
 * rebuild of the cover flow. Focusing a cover fills the list, tapping a list row opens an activity
 * chosen by its component type, and SharedPreferences carries state between runs.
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

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.FlowChildAdapter;
import com.bradatra.secondscreen.adapter.FlowImageAdapter;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WebResultListener so HttpUtils can deliver the structure response to onResult.
 */
public class _DashboardTabB_JANGAN_GANGGU extends Activity implements WebResultListener{
	
	/**
	 * Cover flow adapter; dataSlider replaces it once five covers have been collected.
	 */
	FlowImageAdapter adapter;
	/**
	 * True until the entry at index 0 is taken as featured in a scan; resetCovers sets it back to
	 * true.
	 */
	boolean featured=true;
	
	/**
	 * Screen width in pixels from UserUtils, used to size the covers.
	 */
	int screenWidht=0;
	
	String TAG_TITLE = "title";
	String TAG_MENUS = "menus";
	String TAG_COMPONENT = "component";
	String TAG_PROID = "id";
	String TAG_INFO = "info";
	String TAG_COVERPAGE = "thumbnail_1";

	static final int LOADING_PROGRESS = 0;
	ProgressDialog progressDialog;
	/**
	 * Read from Cons.Structure_Change_State. 0 lets onCreate use the cached structure, and any
	 * other value forces a network load; onResult writes 0 after saving a fresh structure.
	 */
	int changeState;
	
	public String titleFeatured;
	public String imgFeaturedLarge="";
	public String imgFeaturedSmall;
	public String imgFeaturedTiny;
	public String menusProgram;
	public String compId;
	public String compName;
	public String compType;
	public String compFeatured;
	public String imgFeaturedDesc;
	public String idFeatured;
	public String infoFeatured;
	Bundle dataFeatured;
	
	static String FILENAME = Cons.FILENAME;
	
	FlowChildAdapter childAdapter;
	
	int lastRow = 0;
	
	public static Context context;
	
	/**
	 * JSON of each chosen cover entry, indexed by cover position 0 to 4; coverClicked and
	 * itemSelected read it back.
	 */
	String [] contentHolder;
	/**
	 * Comma-joined thumbnail URLs in cover order, saved as Cons.PREF_COVER_IMAGE once all five are
	 * collected.
	 */
	String coverHolder;
	
	/**
	 * Next free slot in contentHolder, which also counts the entries picked in the current scan.
	 */
	int dataCover = 0;
	
	int coverHeight = 0;
	
	int coverWidht = 0;
	
	/**
	 * Context tag handed to HttpUtils.webGet and passed back to onResult.
	 */
	String WEB_CONTEXT = "SecondScreen";
	

	private ArrayList<Integer> imgList = new ArrayList<Integer>();	

	/**
	 * Bubble images, one per cover position; bubbleSetup indexes this array, so valid positions
	 * are 0 to 4.
	 */
	int[] myImageList = new int[] { R.drawable.bub_1, R.drawable.bub_2,
			R.drawable.bub_3, R.drawable.bub_4, R.drawable.bub_5 };
	
	/**
	 * Repeats the cached-structure check from onCreate, so the covers and list are rebuilt from
	 * Structure each time the activity returns to the foreground. They are fetched again when the
	 * cached menus string is empty, and any failure is only logged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try{
			String data = Structure.loadStructure(getApplicationContext());
			
			JSONObject dataSource = new JSONObject(data);
			
			String menu = dataSource.getString(TAG_MENUS);
			
			if((menu.length() > 0) && (menu != null)){
				setDataPrepare(data);
			}else{
				loadContent(Cons.getProgram, WEB_CONTEXT);
			}
		} catch(Exception e){
			Customlog.w("DashboardTabB -> onResume",e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the shared Cons.doReload flag every time this activity is paused.
		Cons.doReload = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_a);
		
		ExceptionReporter.register(this);
		
		contentHolder = new String[5];

		changeState = Integer.parseInt(loadPreferences(Cons.Structure_Change_State));

		coverHolder = "";
		String toPut = loadPreferences(Cons.PREF_COVER_IMAGE);
		
		contents = new ArrayList<Content>();
		
		// With no saved cover list there is nothing to show at once, so a network load is forced
		// whatever the stored change state says.
		if ((toPut == null) || (toPut.length() < 1))
			changeState = 1;

		screenWidht = UserUtils.getScreenWidth(this);

		// Covers take 70% of the screen width at a 3:2 ratio; a 1080 px wide screen gives 756 x
		// 504 px covers.
		coverWidht = (screenWidht * 7) / 10;

		coverHeight = coverWidht * 2 / 3;

		if (changeState == 0) {
			try{

				String data = Structure.loadStructure(getApplicationContext());
				
				JSONObject dataSource = new JSONObject(data);
				
				String menu = dataSource.getString(TAG_MENUS);
				
				if((menu.length() > 0) && (menu != null)){
					setDataPrepare(data);
				}else{
					loadContent(Cons.getProgram, WEB_CONTEXT);
				}
			} catch (Exception e) {
			}

		} else {
			
			loadContent(Cons.getProgram, WEB_CONTEXT);
			
		}

		itemBubble = (ImageView) findViewById(R.id.itemBubble);

		// Shows the bubble for position 0 as the initial selection; itemBubble must be looked up
		// first.
		beginSetup(0);	
		
		Integer[] integers = imgList.toArray(new Integer[imgList.size()]);

		// Shows the previously saved covers at once. Java's split drops the trailing empty piece,
		// so a saved value of five URLs each followed by a comma yields exactly five URLs.
		urls = toPut.split(",");
		
		contents = new ArrayList<Content>();

		// The list starts empty; childProgramLoader fills it when a cover gets focus.
		childAdapter = new FlowChildAdapter(this, this, 
				R.layout.item_flowchild_adapter,
				contents, 5);
		
		adapter = new FlowImageAdapter(this, this, R.layout.item_adapter_cover,
				urls, coverWidht, coverHeight);

		ListView contentList = (ListView)findViewById(R.id.programListView);

		contentList.setAdapter(childAdapter);
		contentList.setSaveEnabled(false);
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		contentList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						childSelected(position);
						
					}
				});
		
		NewCoverFlow galleryFlow = (NewCoverFlow) findViewById(R.id.coverflow);

		galleryFlow.setAdapter(adapter);

		galleryFlow.setSelection(0);

		galleryFlow.setUnselectedAlpha(0.3f);

		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						coverClicked(position);

					}
				});

		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				itemSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		checkUpdateVersion(this);

	}

	/**
	 * Opens ProgramList for the cover at this position, passing fields of its stored JSON as
	 * separate string extras: title; menus as data; id as programId; component as componen; info;
	 * and thumbnail_1 as coverPage. The position indexes contentHolder, so it must be 0 to 4.
	 */
	protected void coverClicked(int position) {
		String itemJson = contentHolder[position];
		Intent i = new Intent(getApplicationContext(), ProgramList.class);

		// Send whole JSON data
		i.putExtra(TAG_TITLE, UserUtils.getJSONKey(itemJson, TAG_TITLE));
		i.putExtra("data", UserUtils.getJSONKey(itemJson, TAG_MENUS));
		i.putExtra("programId", UserUtils.getJSONKey(itemJson, TAG_PROID));
		
		i.putExtra("componen", UserUtils.getJSONKey(itemJson, TAG_COMPONENT));
		i.putExtra(TAG_INFO, UserUtils.getJSONKey(itemJson, TAG_INFO));
		i.putExtra("coverPage", UserUtils.getJSONKey(itemJson, TAG_COVERPAGE));

		startActivity(i);
	}

	/**
	 * Called when a cover gains focus, and by dataSlider with 0 once the fifth cover is reached.
	 * It shows the entry's title, reloads the child list from its menus and swaps the bubble
	 * image. An exception, for example from an empty slot, is swallowed and skips the remaining
	 * steps.
	 */
	protected void itemSelected(int position) {
		String data = contentHolder[position];

		TextView programText = (TextView) findViewById(R.id.programTitle);

		try {
			JSONObject dataResult = new JSONObject(data);

			// Give value to the textview and ready to use
			programText.setText(dataResult.getString(TAG_TITLE));

			// Load the data into ListView
			childProgramLoader(dataResult.getString(TAG_MENUS));

			bubbleSetup(position);
		} catch (Exception e) {

		}

	}

	/**
	 * An entry with a non-empty menus string opens ProgramListSubProgram. Otherwise the integer
	 * type inside the entry's component picks the target activity; for example a component with
	 * type 4 opens PollingActivity with the content bundle. A missing or unparsable type stays 0
	 * and only shows a toast.
	 */
	protected void childSelected(int position) {
		Content content = childAdapter.getItem(position);
		

		int x = 0;
		int compType = 0;
		try{
			// Any exception here, such as null menus, leaves x at 0, so the component branch below
			// is taken.
			x = content.getMenus().length();
		}catch(Exception e){
			
		}

		if (x > 0) {
			Intent i = new Intent(this, ProgramListSubProgram.class);
			i.putExtra("data", content.getMenus());
			i.putExtra("titleSubProgram", content.getTitle());
			startActivity(i);
		} else {
			Intent i = null;
			try {
				String comString=UserUtils.getJSONKey(content.getComponent(),
						"type");
				compType=Integer.parseInt(comString);

			}catch(Exception e){
				
			}

			if (compType == 0) {
				Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2,
						Toast.LENGTH_SHORT);

			} else if (compType == 1) {
				i = new Intent(this, ContentList.class);
				i.putExtra("data", content.getContentAsBundle());
			} else if (compType == 2) {
				i = new Intent(this, ProgramListUGC.class);
				i.putExtra("data", content.getContentAsBundle());
			} else if (compType == 3) {
				i = new Intent(this, ProgramListTimeline.class);
				i.putExtra("data", content.getContentAsBundle());
			} else if (compType == 4) {
				i = new Intent(this, PollingActivity.class);
				i.putExtra("data", content.getContentAsBundle());

			} else if (compType == 5) {
				i = new Intent(this, QuizActivity.class);
				i.putExtra("data", content.getContentAsBundle());
			} else if (compType == 6) {
				// Type 6 also sends the entry URL, under the description key.
				i = new Intent(this, LeafWebview.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra(TAG_TITLE, content.getTitle());
				i.putExtra("description",content.getUrl());
				
			} else if (compType == 7) {
				// Type 7 passes the raw component JSON string instead of the content bundle.
				i = new Intent(this, ContentView.class);
				i.putExtra("data", content.getComponent());
				i.putExtra("titleSubProgram", content.getTitle());
			}else {
				// Types outside 1 to 7 are reset to 0 so the null intent below is never started.
				compType = 0;
				//Component bukan termasuk yang diset
				Customlog.makeText(this,R.string.update_app_order,Toast.LENGTH_SHORT);
			}
			if (compType != 0)
				startActivity(i);
		}
	}

	/**
	 * Replaces the list contents with one Content per object in the given JSON array string,
	 * copying only the listed attributes and skipping empty maps. An exception stops the loop and
	 * keeps the rows added so far.
	 */
	protected void childProgramLoader(String data) {
		

		HashMap<String, String> map = new HashMap<String, String>();
		
		try {

			childAdapter.clear();
			
			String[]arrStrJson = JsonParser.getJsonObjectsFromArray(data);
			
			String[] attributes = {"id","title","description","parent","priority","thumbnail_1","url","thumbnail_2","thumbnail_3","component","menus"};
			
			for (int i=0;i<arrStrJson.length;i++) {

				map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
				
				if(!map.isEmpty())
					childAdapter.add(new Content(map));

			}

		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Shows the loading dialog first, because onResult dismisses the progressDialog created for
	 * it. The request then runs on a new thread, off the UI thread, after [userid] in the URL is
	 * replaced with Cons.NEW_MEDIA_ID. The response comes back through onResult, with this
	 * activity as listener.
	 */
	private void loadContent(String url, String context) {
		showDialog(LOADING_PROGRESS);
	    new Thread() {
	        public void run() {
	            String tempUrl = url;
	        	tempUrl=tempUrl.replace("[userid]",Cons.NEW_MEDIA_ID);
	        
	            try {
	                HttpUtils.webGet(tempUrl, context,_DashboardTabB_JANGAN_GANGGU.this);  
	            } catch (NullPointerException e) {                    
	            }
	        }
	    }.start();
	}
	
	private String[] urls;
	
	ImageView itemBubble;

	/**
	 * The dialog is kept in progressDialog so onResult and dataSlider can dismiss it; it is
	 * cancelable, so the user can close it before the response arrives.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case LOADING_PROGRESS:
	        progressDialog = ProgressDialog.show(this, "", Constant.USER_WAIT, true);
	        progressDialog.setCancelable(true);
	        return progressDialog;
	    default:
	        return super.onCreateDialog(id);
	    }
	}
	
	

	ArrayList<Content> contents;
	
	/**
	 * Callback from HttpUtils.webGet, possibly on the worker thread, which is why the parsing and
	 * view work are posted with runOnUiThread. A non-empty response is cached with Structure, and
	 * its version and change state 0 are saved. Five entries are then picked as in setDataPrepare.
	 * A null or empty response only shows a connection-error toast.
	 */
	@Override
	public void onResult(String data, String context, Object addData) {
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if ((data != null) && (data.length() != 0)){
			 runOnUiThread(new Runnable() {
			     public void run() {
			    	HashMap<String, String> map = new HashMap<String, String>();
			    	 
			    	Structure.saveStructure(getApplicationContext(), data);
			    	
			    	savePreferences(Cons.CURR_STRUCTURE_VERSION, UserUtils.getJSONKey(data, Cons.STRUCTURE_VERSION_TAG));
			    	
			    	savePreferences(Cons.Structure_Change_State, "0");
			    	
			    	Customlog.i("DATA",data);
				    	
					try{	
						
						// data ini adalah root dari JSON
						JSONObject dataResult = new JSONObject(data);
						
						// data ini adalah attribute menu dari JSON  
						String JSONArrayList = dataResult.getString(TAG_MENUS).trim();
						
						// data ini adalah attribute menu yang dijadikan array
						JSONArray obj = new JSONArray(JSONArrayList);

						// Walks the top-level menus. Each pass saves its component id and replaces
						// JSONArrayList with that menu's own menus, so after the loop only the
						// last top-level menu's children remain. With no top-level menus the root
						// menus string is kept.
						for (int i = 0; i < obj.length(); i++) {
							JSONObject mainObj = obj.getJSONObject(i);
							// These getString calls throw if a key is missing, which sends the
							// whole parse to the catch below.
							mainObj.getString(TAG_TITLE);
							mainObj.getString("description");
							String component = mainObj
									.getString(TAG_COMPONENT);

							JSONObject componentObject = new JSONObject(component);

							String componentId = componentObject.getString(
									"id").trim();
							componentObject.getString("name")
									.trim();
							componentObject.getString("type")
									.trim();

							savePreferences(Cons.PREF_PRT_ID, componentId);

							JSONArrayList = mainObj.getString(TAG_MENUS)
									.trim();

						}
						
						String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
						
						String[] attributes = {"id","title","description","parent","priority","thumbnail_1","url","thumbnail_2","component","info","menus"};

						// Starts a new scan by resetting the slot index, the cover string and the
						// featured flag.
						resetCovers();

						
						// Priority wanted after the featured entry; it advances by one each time a
						// match is found.
						int priority = 2;

						

						// Up to five passes, each adding at most one entry. The first pass takes
						// entry 0 as featured, and later passes take the first entry whose
						// priority equals the wanted value. For example, priorities [1,3,2,4,5]
						// give the order index 0, 2, 1, 3, 4. If no entry has the wanted priority,
						// it never advances and the remaining passes add nothing, so dataSlider
						// never reaches the fifth slot and the cover flow is not rebuilt.
						for (int i = 0; i < 5; i++) {
							for (int j=0;j<arrStrJson.length;j++) {
								
								map = JsonParser.fromJsonToMap(arrStrJson[j], attributes);
								
								// featured is set back to true before each scan, so the featured
								// entry is taken only once per scan.
								if ((j < 1) && (featured)){
									featured = false;
								
									// dataCover is always 0 right after resetCovers, so the
									// featured thumbnail always gets a trailing comma.
									if (dataCover > 4) {
										coverHolder += map.get("thumbnail_1");
									} else {
										coverHolder += map.get("thumbnail_1")+",";
									}
									
									System.out.println(dataCover);
									
									dataSlider(arrStrJson[j]);
									
									break;
								} else {

									// A missing or non-numeric priority throws here and ends the
									// scan in the catch.
									int prior = Integer.parseInt(map.get("priority"));

									if (prior == priority) {
										// Priority only started for 2
										priority++;

										coverHolder += map.get("thumbnail_1") + ",";

										dataSlider(arrStrJson[j]);

										System.out.println(dataCover);
										
										break;
									}
								}
							}

						}
					} catch (Exception e) {
						Customlog.w("DATA ERROR",e);
					}
			     }
			 });
		}else{
			 runOnUiThread(new Runnable() {
			     public void run() {
			    	 Customlog.makeText(_DashboardTabB_JANGAN_GANGGU.this, R.string.toast_error_connection,
			    	 		Toast.LENGTH_SHORT);
			     }
			 });
			
		}
	}
	
	
	/**
	 * Records one slider entry per call. The JSON goes into contentHolder at index dataCover, so
	 * at most five calls fit per scan. On the fifth call (dataCover == 4) the cover
	 * flow is rebuilt from the accumulated coverHolder and the list is filled from entry 0. The
	 * fifth entry itself is stored after that rebuild.
	 */
	protected void dataSlider(String responseString) {

		Customlog.d("coverHolder",coverHolder);
		
		
		// Slot 0 is already filled at this point, so itemSelected(0) shows the title and list of
		// the featured entry.
		if (dataCover == 4) {
			itemSelected(0);

			// coverHolder already holds the fifth thumbnail, because the caller appends it before
			// calling.
			urls = coverHolder.split(",");
			

			// Saved so the next onCreate can show these covers before any parsing happens.
			savePreferences(Cons.PREF_COVER_IMAGE, coverHolder);

			adapter = new FlowImageAdapter(this, this,
					R.layout.item_adapter_cover, urls,
					coverWidht, coverHeight);

			NewCoverFlow galleryFlow = (NewCoverFlow) findViewById(R.id.coverflow);
			galleryFlow.setAdapter(adapter);
			galleryFlow.setSelection(0);
			galleryFlow.setUnselectedAlpha(0.3f);
			
			try{
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}catch(Exception e){

			}
		}

		Customlog.d("TAG", "Insert data : "+String.valueOf(dataCover));
		// Each pass of the caller's five-pass loop calls this at most once after resetCovers, so
		// dataCover stays within the five slots.
		contentHolder[dataCover] = responseString;
		dataCover++;
	}
	
	
	/**
	 * Makes the same selection as onResult, but runs synchronously on the cached structure. It
	 * re-saves the structure but not its version or change state, and its attribute list leaves
	 * out url.
	 */
	private void setDataPrepare(String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		Structure.saveStructure(getApplicationContext(), data);
		
		try{	
			
			// data ini adalah root dari JSON
			JSONObject dataResult = new JSONObject(data);
			
			// data ini adalah attribute menu dari JSON  
			String JSONArrayList = dataResult.getString(TAG_MENUS).trim();
			
			// data ini adalah attribute menu yang dijadikan array
			JSONArray obj = new JSONArray(JSONArrayList);
			

			for (int i = 0; i < obj.length(); i++) {
				JSONObject mainObj = obj.getJSONObject(i);
				mainObj.getString(TAG_TITLE);
				mainObj.getString("description");
				
				String component = mainObj.getString(TAG_COMPONENT);

				JSONObject componentObject = new JSONObject(component);

				String componentId = componentObject.getString("id").trim();
				componentObject.getString("name").trim();
				componentObject.getString("type").trim();
				
				savePreferences(Cons.PREF_PRT_ID, componentId);

				JSONArrayList = mainObj.getString(TAG_MENUS).trim();

			}
			
			String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
			
			String[] attributes = {"id","title","description","parent","priority","thumbnail_1","thumbnail_2","component","info","menus"};

			resetCovers();

			
			int priority = 2;

			

			for (int i = 0; i < 5; i++) {
				for (int j=0;j<arrStrJson.length;j++) {
					
					map = JsonParser.fromJsonToMap(arrStrJson[j], attributes);
					
					if ((j < 1) && (featured)){
						featured = false;
					
						if (dataCover > 4) {
							coverHolder += map.get("thumbnail_1");
						} else {
							coverHolder += map.get("thumbnail_1")+",";
						}
						
						System.out.println(dataCover);
						
						dataSlider(arrStrJson[j]);
						
						break;
					} else {

						int prior = Integer.parseInt(map.get("priority"));

						if (prior == priority) {
							// Priority only started for 2
							priority++;

							coverHolder += map.get("thumbnail_1") + ",";

							dataSlider(arrStrJson[j]);

							System.out.println(dataCover);
							
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Customlog.w("DATA ERROR",e);
			Customlog.i("DATA ERROR",e.getMessage());
			
		}
	
	}
	
	
	/**
	 * Must run before each scan; otherwise dataCover would run past slot 4 and coverHolder would
	 * keep the previous scan's URLs.
	 */
	private void resetCovers() {
		dataCover = 0;
		coverHolder = "";
		featured = true;
	}
	
	// Untuk membaca share preferences
	private String loadPreferences(String key) {
		SharedPreferences sp = getSharedPreferences(Cons.GLOBAL_PREF, Activity.MODE_PRIVATE);
		// Returns an empty string when the key was never saved.
		return sp.getString(key, "");
	}
	
	// Untuk membuat share preferences
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before the next read.
		editor.commit();
	}
	
	/**
	 * Replaces the default back action with a yes/no quit dialog. Since super is not called, back
	 * alone never closes the activity. Yes dismisses the dialog and finishes, while no only
	 * dismisses it.
	 */
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(_DashboardTabB_JANGAN_GANGGU.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		
		TextView yes = (TextView) dialog.findViewById(R.id.textButton2);
		yes.setText(R.string.button_yes);
		
		TextView no = (TextView) dialog.findViewById(R.id.textButton1);
		no.setText(R.string.button_no);
		
		MessageAlert.setText(R.string.popup_quit_message);
		
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		yes_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
				_DashboardTabB_JANGAN_GANGGU.this.finish();
				
			}
		});
		
		no_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	
	/**
	 * Builds a non-cancelable download prompt and shows it only when the update flag is 1 and the
	 * installed versionCode is below the stored available version. For example, installed 12 with
	 * stored 15 shows it. A non-numeric stored version leaves availableVC at 0, so the prompt is
	 * not shown.
	 */
	public void checkUpdateVersion(Context ctx){
		int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
		
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		dialog.setCancelable(false);
		
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		
		TextView yes = (TextView) dialog.findViewById(R.id.textButton2);
		yes.setText(R.string.button_download);
		
		TextView no = (TextView) dialog.findViewById(R.id.textButton1);
		no.setText(R.string.button_no);
		
		MessageAlert.setText(R.string.popup_new_update_available);
		
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		// A mandatory update hides the no button, and since the dialog can't be cancelled,
		// download is the only way out.
		if(updateMandatory==1){
			no_.setVisibility(View.GONE);
		}
		
		yes_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				
				// Falls back to the second update URI when no app handles the first; either way
				// the activity then finishes.
				try{ 
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE))); 
				}catch(ActivityNotFoundException anfe){ 
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE_))); 
				}

				_DashboardTabB_JANGAN_GANGGU.this.finish();
			}
		});
		
		no_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		
		if(updateState==1){
			try {
				int currentVC = (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode); 
				String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				int availableVC=0;
				try{
					availableVC = Integer.parseInt(avaVC);
				}catch(Exception e){
					
				}
				
				if(currentVC < availableVC){
					dialog.show();
				}
				
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Scales the featured image to fit inside a 250 x 250 dp box, keeping its aspect ratio by
	 * using the smaller of the two scale factors, then sizes the view to match. For example, at
	 * density 2 a 1000 x 500 bitmap gets factors 0.5 and 1.0, and scale 0.5 gives 500 x 250 px.
	 * The drawable must be a BitmapDrawable and the layout params LinearLayout params, or the
	 * casts throw.
	 */
	private void scaleImage (){
		BoxImageView programImage = (BoxImageView)findViewById(R.id.imgProgramFeatured);
		
		Drawable drawing = programImage.getDrawable();
		

		if(drawing  != null) {
			Bitmap mBitmap = ((BitmapDrawable)drawing ).getBitmap();
			
			int width = mBitmap.getWidth();
	        int height = mBitmap.getHeight();
	        int newWidth = dpToPx(250);
	        int newHeight = dpToPx(250);

	        float scaleWidth = ((float) newWidth) / width;
	        float scaleHeight = ((float) newHeight) / height;
	        
	        float scale;
	        
	        if(scaleWidth > scaleHeight){
	        	scale = scaleHeight;
	        }else{
	        	scale = scaleWidth;
	        }

	        // createa matrix for the manipulation
	        Matrix matrix = new Matrix();
	        // resize the bit map
	        matrix.postScale(scale, scale);

	        // recreate the new Bitmap
	        Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
	                        width, height, matrix, true);
	        
	        int imgWidth = resizedBitmap.getWidth();
	        int imgHeight = resizedBitmap.getHeight();
	        
	        // make a Drawable from Bitmap to allow to set the BitMap
            // to the ImageView, ImageButton or what ever
            BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);

            // set the Drawable on the ImageView
            programImage.setImageDrawable(bmd);
            
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) programImage.getLayoutParams();
	        params.width = imgWidth;
	        params.height = imgHeight;
	        programImage.setLayoutParams(params);
		}
		
		
	}
	
	/**
	 * Rounds dp times the screen density; 250 dp at density 1.5 is 375 px.
	 */
	private int dpToPx(int dp) {
	    float density = getApplicationContext().getResources().getDisplayMetrics().density;
	    return Math.round((float) dp * density);
	}
	
	
	private void beginSetup(int i) {
		bubbleSetup(i);
	}
	
	/**
	 * Shows the bubble image for a cover position; a position outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void bubbleSetup(int i) {
		itemBubble.setImageResource(myImageList[i]);
	}
	
}
