/*
 * Shows a dashboard with a cover flow of up to five featured program covers and, below it, a list
 * of child entries for the selected cover. The structure JSON comes from the cached copy in
 * `Structure` or from a background `HttpUtils` fetch that returns through `onResult`. Both paths
 * run the same selection, and each chosen entry goes through `dataSlider`, which stores its JSON
 * by cover position and rebuilds the cover adapter. Selecting a cover fills the child list and the
 * bubble indicator, and tapping a cover or a child opens the matching screen. Before every load,
 * `dataCover`, `featured` and `coverHolder` must be reset together.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfDashboardTabB extends Activity implements WebResultListener{

	/**
	 * Cover image URLs for the cover flow, made by splitting the comma-joined thumbnail string
	 * saved in preferences or built in `coverHolder`.
	 */
	private String[] urls;
	/**
	 * True until a load has taken its first, featured entry; the selection loop then switches to
	 * matching by priority.
	 */
	boolean featured = true;
	int screenWidht = 0;
	ProgressDialog progressDialog;
	String TAG_TITLE = "title";
	String TAG_MENUS ="menus";
	String TAG_COMPONENT = "component";
	String TAG_PROID ="id";
	String TAG_INFO="info";
	String TAG_COVERPAGE="thumbnail_1";
	public static Context context;
	final static int LOADING_PROGRESS = 0;
	ArrayList<Content> contents;
	static String FILENAME = Cons.FILENAME;
	public String titleFeatured;
	public String infoFeatured;
	public String idFeatured;
	public String compId;
	public String compName;
	public String compType;
	public String compFeatured;
	public String imgFeaturedDesc;
	public String imgFeaturedTiny;
	public String imgFeaturedSmall;
	public String imgFeaturedLarge = "";
	public String menusProgram;
	Bundle dataFeatured;
	int lastRow = 0;
	
	
	/**
	 * A value of 0 means the cached structure can be used at start-up; any other value forces a
	 * fetch from the server.
	 */
	int changeState;
	
	FlowImageAdapter adapter;
	FlowChildAdapter childAdapter;
	ImageView itemBubble;
	
	/**
	 * Number of covers stored so far in this load, and also the next free slot in `contentHolder`;
	 * with five selection passes it ends at 5 or less.
	 */
	int dataCover = 0;
	/**
	 * Comma-joined `thumbnail_1` URLs of the covers chosen so far, in cover order; a trailing
	 * comma is dropped when it is split.
	 */
	String coverHolder;
	/**
	 * Raw JSON of each chosen entry, indexed by cover position, so that a cover-flow position maps
	 * straight to its program data.
	 */
	String[] contentHolder;
	int coverHeight = 0,coverWidht = 0;
	/**
	 * Tag passed with each fetch request.
	 */
	String WEB_CONTEXT = "SecondScreen";
	
	
	/**
	 * Rebuilds the covers from the cached structure each time the screen comes back, and fetches
	 * again when the cached `menus` value is empty; a missing or unparsable cache is only logged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try{
			String data = Structure.loadStructure(getApplicationContext());
			JSONObject dataSource = new JSONObject(data);
			String menu = dataSource.getString(TAG_MENUS);
			if(menu.length()>0 && menu!=null){
				// `setDataPrepare` appends to `coverHolder` and writes `contentHolder[dataCover]`,
				// so without this reset a second pass would start at slot 5 and throw out of the
				// five-slot array.
				dataCover = 0;
				featured = true;
				coverHolder = "";
				setDataPrepare(data);
			}else{
				loadContent(Cons.getProgram,WEB_CONTEXT);
			}
			
		}catch(Exception e){
		 Customlog.w("DashboardTabB -> onResume", e);
		}
	}
	
	
	/**
	 * Sets the shared static reload flag on every pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Cons.doReload = true;
	}


	/**
	 * Chooses between the cached structure and a fetch, sizes the covers, then wires the child
	 * list and the cover flow to their click and selection handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.dashboard_a);
		ExceptionReporter.register(this);
		
		contentHolder = new String[5];
		// `loadPreferences` returns an empty string for a key never saved, so this parse needs the
		// change state to have been stored earlier.
		changeState = Integer.parseInt(loadPreferences(Cons.Structure_Change_State));
		coverHolder="";
		final String toPut = loadPreferences(Cons.PREF_COVER_IMAGE);
		contents = new ArrayList<Content>();
		
		// With no saved cover list there is nothing to show from the cache, so the structure is
		// treated as changed and fetched.
		if(toPut==null || toPut.length()<1){
			
			changeState = 1;
		}
		screenWidht = UserUtils.getScreenWidth(this);
		// Each cover is 70% of the screen width with a 3:2 aspect ratio, for example a 1080 px
		// screen gives 756 x 504 px.
		coverWidht = (screenWidht*7)/10;
		coverHeight =(coverWidht*2)/3;  
		
		
		
		if(changeState==0){
			
				try{
			
					String data = Structure.loadStructure(getApplicationContext());
					
					JSONObject dataSource = new JSONObject(data);
					
					String menu = dataSource.getString(TAG_MENUS);
					
					
					if(menu.length()>0 && menu!=null){
						setDataPrepare(data);
					}else{
						loadContent(Cons.getProgram,WEB_CONTEXT);
					}
					
									
				}catch(Exception e){
					// An unreadable cached structure falls back to a fresh fetch instead of
					// leaving the screen empty.
					loadContent(Cons.getProgram,WEB_CONTEXT);
				}
				
				
		}else{
				loadContent(Cons.getProgram,WEB_CONTEXT);
		}
		
		
		itemBubble = (ImageView) findViewById(R.id.itemBubble);
		beginSetup(0);
		
		
		ArrayList<Integer> bubbleImages;
		bubbleImages = imgList;
		Integer[] ints = bubbleImages.toArray(new Integer[bubbleImages.size()]);
		
		// Covers saved on the last load are shown at once, before any fetch completes;
		// `dataSlider` replaces this adapter when new data arrives.
		urls = toPut.split(",");
		
    	contents = new ArrayList<Content>();
    	childAdapter = new FlowChildAdapter(this, this,R.layout.item_flowchild_adapter, contents,5); 
    	adapter = new FlowImageAdapter(this, this,R.layout.item_adapter_cover, urls,coverWidht,coverHeight);  
    	ListView contentList = (ListView) findViewById(R.id.programListView); 
    	contentList.setAdapter(childAdapter); 
    	contentList.setSaveEnabled(false);
    	contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				childSelected(position);
				
			}
    	});
    	
    	NewCoverFlow galleryFlow = (NewCoverFlow) findViewById(R.id.coverflow); 
    	galleryFlow.setAdapter(adapter);  
    	
    	
    	// Starts on the first cover, which is the featured entry, and dims the others to 30%
    	// opacity.
    	galleryFlow.setSelection(0); 
    	galleryFlow.setUnselectedAlpha(0.30f);
    	
    	galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
	 * Opens the program list for the tapped cover, copying fields from the JSON stored at the same
	 * position in `contentHolder`; the receiving screen must read these exact extra keys.
	 */
	protected void coverClicked(int position) {
		
		
		String itemJson = contentHolder[position];
		Intent i = new Intent(getApplicationContext(),ProgramList.class);
		
		i.putExtra(TAG_TITLE,UserUtils.getJSONKey(itemJson, TAG_TITLE));
		i.putExtra("data",UserUtils.getJSONKey(itemJson, TAG_MENUS));
		i.putExtra("programId",UserUtils.getJSONKey(itemJson, TAG_PROID));
		i.putExtra("componen",UserUtils.getJSONKey(itemJson, TAG_COMPONENT));
		i.putExtra(TAG_INFO,UserUtils.getJSONKey(itemJson, TAG_INFO));
		i.putExtra("coverPage",UserUtils.getJSONKey(itemJson, TAG_COVERPAGE));
		
		startActivity(i);
		
	}

	/**
	 * Shows the title of the selected cover, loads its `menus` into the child list and moves the
	 * bubble to its position. A null slot or a missing key ends the update silently, and any step
	 * after the failure is skipped.
	 */
	protected void itemSelected(int position) {
		
		
		String data = contentHolder[position];
		
		TextView programText = (TextView) findViewById(R.id.programTitle);
		
		try{
			JSONObject dataResult = new JSONObject(data);
			programText.setText(dataResult.getString(TAG_TITLE));
			childProgramLoader(dataResult.getString(TAG_MENUS));
			
			bubbleSetup(position);
		}catch(Exception e){}
		
	}
	
	/**
	 * An entry with a non-empty `menus` string opens a sub-program list. Otherwise the numeric
	 * `type` of its component picks the screen, and a missing or unparsable type counts as 0.
	 */
	protected void childSelected(int position) {
		Content content = childAdapter.getItem(position);
		int x = 0, compType = 0;
		// A null `menus` string throws here and leaves `x` at 0, so the entry is routed by its
		// component type.
		try{ x = content.getMenus().length();  }catch(Exception e2){}

		if (x > 0) {
			Intent i = new Intent(this, ProgramListSubProgram.class);
			i.putExtra("data", content.getMenus());
			i.putExtra("titleSubProgram", content.getTitle());
			startActivity(i);
		} else {
			Intent i = null;
			try {
				String comString = UserUtils.getJSONKey(content.getComponent(),"type");
				compType = Integer.parseInt(comString);
			} catch (Exception e) { }

			// component type ids from the structure's "type" field
			switch (compType) {

			case 1:
				i = new Intent(this, ContentList.class);
				i.putExtra("data", content.getContentAsBundle());

				break;
			case 2:
				i = new Intent(this, ProgramListUGC.class);
				i.putExtra("data", content.getContentAsBundle());

				break;
			case 3:
				i = new Intent(this, ProgramListTimeline.class);
				i.putExtra("data", content.getContentAsBundle());

				break;
			case 4:
				i = new Intent(this, PollingActivity.class);

				i.putExtra("data", content.getContentAsBundle());

				break;
			case 5:
				i = new Intent(this, QuizActivity.class);
				i.putExtra("data", content.getContentAsBundle());

				break;
			case 6:
				i = new Intent(this, LeafWebview.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("title", content.getTitle());
				i.putExtra("description", content.getDescription());

				break;
			// Type 7 passes the raw component JSON string instead of the content bundle.
			case 7:
				i = new Intent(this, ContentView.class);
				i.putExtra("data", content.getComponent());
				i.putExtra("titleSubProgram", content.getTitle());

				break;
			case 0:
				Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
				compType = 0;

				break;
				
				
			// Any type outside 0 to 7 prompts the user to update the app and opens nothing.
			default:
				compType = 0;
				Customlog.makeText(this, R.string.update_app_order,  Toast.LENGTH_SHORT);
				break;
			}

			// Every branch that leaves `i` null also sets `compType` to 0, so only a created
			// intent reaches `startActivity`.
			if (compType != 0) startActivity(i);
		}
	}
	
	/**
	 * Replaces the child list with the entries of a JSON array string. Objects that map to nothing
	 * are skipped, and a parse error stops the loop and keeps whatever was added before it.
	 */
	protected void childProgramLoader(String data) {
		
		@SuppressWarnings("unused")
		HashMap<String, String> map = new HashMap<String, String>();
		
		try{
			childAdapter.clear();
			
			String[] arrStrJson = JsonParser.getJsonObjectsFromArray(data);

			
			String[] attributes = new String[] {
					"id",
					"title",
					"description",
					"parent",
					"priority",
					"thumbnail_1",
					"thumbnail_2",
					"thumbnail_3",
					"component",
					"menus"
			};

			
			for (int i = 0; i < arrStrJson.length; i++) {
				map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
				
				if(!map.isEmpty()){
				childAdapter.add(new Content(map));
				}
				
			}  
			
				
		}catch(Exception e){}
		
	}


	/**
	 * Shows the loading dialog, then runs the request on a new thread so the main thread is not
	 * blocked. The response arrives through `onResult`.
	 */
	private void loadContent( final String url ,  final String context) {
		showDialog(LOADING_PROGRESS);
		
		new Thread() {

			public void run() {
				String tempUrl = url;
				// Fills the `[userid]` placeholder in the endpoint URL with the media id from
				// `Cons`.
				tempUrl = tempUrl.replace("[userid]", Cons.NEW_MEDIA_ID);
				
				try {
					HttpUtils.webGet(tempUrl, context ,CopyOfDashboardTabB.this);
				} catch (NullPointerException e) {
				}
			}
		}.start();
	}

	/**
	 * `showDialog` calls this only the first time an id is used, so the progress dialog is created
	 * once and kept in the field for `onResult` and `dataSlider` to dismiss.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog progressDialog;
		switch (id) {
		case LOADING_PROGRESS:
			// `ProgressDialog.show` already displays the dialog; being cancelable lets the user
			// dismiss it if the request hangs.
			this.progressDialog = ProgressDialog.show(this, "", Constant.USER_WAIT, true);
			this.progressDialog.setCancelable(true);
			progressDialog = this.progressDialog;
			break;
			
		default:
			progressDialog = super.onCreateDialog(id);
			break;
		}

		return progressDialog;
	}
  
	/**
	 * Handles the fetched structure. An empty or null response only shows a connection-error
	 * toast. Otherwise the work is posted with `runOnUiThread`, so views are touched on the main
	 * thread. The body follows `setDataPrepare`, but it first saves the structure version and a
	 * change state of 0, so the next start can use the cache.
	 */
	@Override 
	public void onResult(final String data ,final String context,final Object addData){
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		} 
		
			if (data == null || data.length() == 0) {
				runOnUiThread(new Runnable() {
					public void run() { 
						Customlog
						.makeText(CopyOfDashboardTabB.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
					}
				});
			} else { 
				runOnUiThread(new Runnable() { 
					public void run() {
						
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject dataResult;
						Structure.saveStructure(getApplicationContext(), data);
						
						savePreferences(Cons.CURR_STRUCTURE_VERSION, UserUtils.getJSONKey(data,Cons.STRUCTURE_VERSION_TAG));
						// Marks the cached structure as current, so `onCreate` reads it next time
						// instead of fetching.
						savePreferences(Cons.Structure_Change_State, "0");
						Customlog.i("DATA", data);
						// Same reset as in `onResume`, so this load fills `contentHolder` from
						// slot 0 and builds a new cover string.
						dataCover = 0;
						featured = true;
						coverHolder = "";
						
						try{
							dataResult = new JSONObject(data);
							String JSONArrayList = dataResult.getString(TAG_MENUS).trim();
							
							JSONArray obj = new JSONArray(JSONArrayList);
							
							// Each top-level menu's component id overwrites the saved
							// `PREF_PRT_ID`, and `JSONArrayList` is replaced by that menu's own
							// `menus`, so only the last top-level entry's children become covers.
							for(int i=0;i<obj.length();i++){
								JSONObject mainObj =obj.getJSONObject(i);
								// Values read here are discarded, but `getString` throws
								// `JSONException` when a key is missing, which ends the whole load
								// at the catch below.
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

							
							String[] attributes = new String[] {
									"id",
									"title",
									"description",
									"parent",
									"priority",
									"thumbnail_1",
									"thumbnail_2",
									"component",
									"info",
									"menus"
							}; 
							
							
							// The priority sought in the next pass; it rises by one only when a
							// match is found, so with a gap such as no entry of priority 3, every
							// later pass also finds nothing.
							int priority = 2;
							

							// first pass takes the featured entry, later passes take entries by ascending priority
							for (int j=0;j<5;j++) {
							
							
							for (int i = 0; i < arrStrJson.length; i++) {
									
									map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
									
									// Only the first entry of the first pass can be featured;
									// after that, entry 0 is also tested by its priority like any
									// other entry.
									if(i<1 && featured){
										featured = false;
										
											if(dataCover>4){
												coverHolder =coverHolder+map.get("thumbnail_1");
												
											}else{
												coverHolder =coverHolder+map.get("thumbnail_1")+",";
												
												
											}
											
												
											System.out.println(dataCover);
												dataSlider(arrStrJson[i]);
												break;
											
										
										
									}else{
										// A missing or non-numeric `priority` on any scanned entry
										// throws and ends the load, keeping the covers already
										// added.
										int prior = Integer.parseInt(map.get("priority"));
										
										if(prior==priority){
											priority = priority+1;
										
										coverHolder =coverHolder+map.get("thumbnail_1")+",";
										
										
										dataSlider(arrStrJson[i]);
										

										System.out.println(dataCover);
											break;
										}
										
									}
									
					}
							
						
							}
							
									
						}catch(Exception e)
						{
							Customlog.w("DATA ERROR", e);
						}
						
					} 
				});
			}
	}

	/**
	 * Records one chosen entry at the next cover slot, then refreshes the whole cover flow from
	 * the growing `coverHolder`, so covers appear one by one during a load.
	 */
	protected void dataSlider(String responseString) { 
		
		Customlog.d("coverHolder", coverHolder);
		
		contentHolder[dataCover] = responseString;
		
		// This runs on every entry, so fewer than five covers are still shown. coverHolder already
		// holds this entry's thumbnail, because callers append before calling. itemSelected(0)
		// reads slot 0, which is filled by this point.
		if(dataCover<5){
			
			itemSelected(0);
			// `String.split` drops trailing empty strings, so "a,b," gives two URLs, not three.
			urls = coverHolder.split(",");
			// The saved list is what `onCreate` shows on the next start, before any fetch
			// completes.
			savePreferences(Cons.PREF_COVER_IMAGE,coverHolder);
			adapter = new FlowImageAdapter(this, this,R.layout.item_adapter_cover, urls,coverWidht,coverHeight);
	    	 
        	NewCoverFlow galleryFlow = (NewCoverFlow) findViewById(R.id.coverflow); 
        	 
        	galleryFlow.setAdapter(adapter);  
        	
        	
        	galleryFlow.setSelection(0); 
        	galleryFlow.setUnselectedAlpha(0.30f);
        	// The dialog field is set only after `onCreateDialog` has run, so on the cached path
        	// it is null and this try absorbs the failure.
        	try{
	        	if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
        	}catch(Exception e){}
		}
		Customlog.d("TAG","Insert data : "+String.valueOf(dataCover)); 
		
		// Moves to the next slot; the callers' five passes keep this at 5 or less, within
		// `contentHolder`.
		dataCover++;
		
	}
	
	/**
	 * Saves the given structure and picks up to five covers from it, in the same way as
	 * `onResult`. The first entry is the featured cover, and entries with priority 2, 3, 4 and 5
	 * follow in that order, each sent to `dataSlider`. For example, priorities [x, 2, 4, 3] give
	 * the cover order entry 0, 1, 3, 2. The caller must reset `dataCover`, `featured` and
	 * `coverHolder` first.
	 */
	private  void setDataPrepare(String data){
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject dataResult;
		Structure.saveStructure(getApplicationContext(), data);
		
		try{
			dataResult = new JSONObject(data);
			String JSONArrayList = dataResult.getString(TAG_MENUS).trim();
			
			JSONArray obj = new JSONArray(JSONArrayList);
			
			// As in `onResult`, only the `menus` of the last top-level entry survive this loop,
			// and the missing-key reads below abort the load.
			for(int i=0;i<obj.length();i++){
				JSONObject mainObj =obj.getJSONObject(i);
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

			
			String[] attributes = new String[] {
					"id",
					"title",
					"description",
					"parent",
					"priority",
					"thumbnail_1",
					"url", 
					"thumbnail_2",
					"component",
					"info",
					"menus"
			}; 
			
			
			// Starts at 2 because the featured entry fills the first cover whatever its priority.
			int priority = 2;
			
			
			// first pass takes the featured entry, later passes take entries by ascending priority
			for (int j=0;j<5;j++) {
				
			for (int i = 0; i < arrStrJson.length; i++) {
					
					map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
					
					
					if(i<1 && featured){
						featured = false;
						
							if(dataCover>4){
								coverHolder =coverHolder+map.get("thumbnail_1");
								
							}else{
								coverHolder =coverHolder+map.get("thumbnail_1")+",";
								
								
							}
							
								
							System.out.println(dataCover);
								dataSlider(arrStrJson[i]);
								break;
							
						
						
					}else{
						int prior = Integer.parseInt(map.get("priority"));
						
						if(prior==priority){
							priority = priority+1;
						
						coverHolder =coverHolder+map.get("thumbnail_1")+",";
						
						
						dataSlider(arrStrJson[i]);
						

						System.out.println(dataCover);
							break;
						}
						
					}
					
	}
			
		
			}
			
					
		}catch(Exception e)
		{
			Customlog.w("DATA ERROR", e);
			Customlog.i("DATA ERROR", e.getMessage());
		}
		
	}
	
	
	/**
	 * Reads from the shared app preferences file, returning an empty string when the key is
	 * absent.
	 */
	private String loadPreferences(String key) {
		SharedPreferences preferences = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// `commit` writes synchronously, so the value is on disk before the next read.
		editor.commit();

	}

	/**
	 * Replaces the default back action with a confirmation popup; only the yes button finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {

	
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_popup_two);
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		 LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		 LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		 TextView yesText = (TextView)dialog.findViewById(R.id.textButton2);
		 TextView noText = (TextView)dialog.findViewById(R.id.textButton1);
		 yesText.setText(R.string.button_yes);
		 noText.setText(R.string.button_no);
		 MessageAlert.setText(R.string.popup_quit_message);
		 // Touches outside the popup are passed to windows behind it instead of being blocked.
		 dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		 dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH); 
		 
		 yes_.setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View v) {
				 
				 if(dialog.isShowing())
					 dialog.dismiss();

				 CopyOfDashboardTabB.this.finish();
			 
			 }
		 });

		
		 no_.setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View v) {
				 dialog.dismiss();
			 }
		 });
		 dialog.show();
	}

	
	/**
	 * Builds an update prompt and shows it only when the stored update flag is 1 and the installed
	 * version code is lower than the stored available one. For example, installed 12 and stored
	 * "15" shows it, while an unparsable stored value stays 0 and never does. Both flag keys must
	 * hold integers.
	 */
	public void checkUpdateVersion(Context ctx){
		int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		// Not cancelable, so back cannot close the prompt; with the no button hidden, a mandatory
		// update leaves download as the only choice.
		dialog.setCancelable(false);
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		 LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		 LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		 TextView yesText = (TextView)dialog.findViewById(R.id.textButton2);
		 TextView noText = (TextView)dialog.findViewById(R.id.textButton1);
		 yesText.setText(R.string.button_download);
		 noText.setText(R.string.button_no);
		 MessageAlert.setText(R.string.popup_new_update_available);
		 dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		 dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);  
		 
	 	if(updateMandatory == 1){
	 		no_.setVisibility(View.GONE);
	 	}
		 yes_.setOnClickListener(new View.OnClickListener() {
			 	
			 public void onClick(View v) {
				 
				 if(dialog.isShowing())
					 dialog.dismiss();
				 
				// Opens the primary update URI, falls back to the second one when no activity can
				// handle it, and then closes the dashboard either way.
				try{
					   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
				  
				  } catch (ActivityNotFoundException anfe){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE_)));
	
				  }
				CopyOfDashboardTabB.this.finish();
			 }
		 });
		 no_.setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View v) {
				 dialog.dismiss();
				 
			 }
		 });
		 
		 if(updateState==1){
			 try {
					int currentVC = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
					 String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
					int availableVC = 0;
					try{
					availableVC = Integer.parseInt(avaVC);
					}catch(Exception e){}
					if(currentVC<availableVC){
						dialog.show();
						
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		 }
		
	}
	
	/**
	 * Fits the featured image's bitmap inside a 250 dp square, keeping its aspect ratio, then
	 * sizes the view to match. The drawable must be a `BitmapDrawable` and the view's parent must
	 * use `LinearLayout` parameters, otherwise the casts throw.
	 */
	private void scaleImage() {
		BoxImageView imageView = (BoxImageView) findViewById(R.id.imgProgramFeatured);
		Drawable drawing = imageView.getDrawable();
		if (drawing == null) {
		return; // nothing to scale
		}
		Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

		// Get current dimensions AND the desired bounding box

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int bounding = dpToPx(250);

		// Determine how much to scale: the dimension requiring less scaling is
		// closer to the its side. This way the image always stays inside your
		// bounding box AND either x/y axis touches it.  
		float xScale = ((float) bounding) / width; 
		// The smaller ratio wins, so the longer side touches the box. For example, at density 2
		// the box is 500 px, and a 1000 x 400 bitmap scales by 0.5 to 500 x 200.
		float yScale = ((float) bounding) / height;
		float scale = (xScale <= yScale) ? xScale : yScale;

		// Create a matrix for the scaling and add the scaling data
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// Create a new bitmap and convert it to a format understood by the
		// ImageView
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		width = scaledBitmap.getWidth(); // re-use
		height = scaledBitmap.getHeight(); // re-use
		BitmapDrawable result = new BitmapDrawable(scaledBitmap);  
		imageView.setImageDrawable(result);

		  
		// Now change ImageView's dimensions to match the scaled image
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Layout size is set to the scaled bitmap, so the view does not stretch it back.
		params.width = width;
		params.height = height;
		imageView.setLayoutParams(params);

		}

		/**
		 * Rounds dp times the display density, for example 250 dp at density 1.5 gives 375 px.
		 */
		private int dpToPx(int dp) {
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
		}

		/**
		 * Bubble indicator for the selected cover.
		 */
		
		
		private ArrayList<Integer> imgList = new ArrayList<Integer>();
		
		/**
		 * One bubble drawable per cover position, 0 to 4, which matches the limit of five covers.
		 */
		int[] myImageList = new int[]{R.drawable.bub_1,R.drawable.bub_2,R.drawable.bub_3,R.drawable.bub_4,R.drawable.bub_5};
		
		
		private void beginSetup(int i){
			bubbleSetup(i);
		}
		/**
		 * The index must be a cover position from 0 to 4; a larger value is outside this array.
		 */
		private void bubbleSetup(int i){
	        itemBubble.setImageResource(myImageList[i]);    
		}
}
