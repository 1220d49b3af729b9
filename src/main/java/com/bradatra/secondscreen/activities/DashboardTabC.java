/*
 * Shows a list of programs from a JSON menu structure and opens the screen that matches each
 * tapped item. At creation the list is filled from the saved structure. If that fails, and on each
 * resume after a pause, the list is fetched through HttpUtils on a worker thread, and onResult
 * parses the reply into the adapter. Static flags in Cons decide when to reload and which URL to
 * use (Cons.Gold). loadContent must run before onResult, because onResult dismisses the progress
 * dialog that showDialog creates. At startup, stored preferences may raise a download prompt for a
 * newer app version.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.ProgramAdapterListv3;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Structure;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardTabC extends Activity implements WebResultListener
{
	/**
	 * Wraps the contents list, so adapter.add and adapter.clear change the same backing list.
	 */
	ProgramAdapterListv3 adapter;
	ArrayList<Content> contents;
	public ImageLoader imageLoader;
	ProgressDialog pd;
	boolean featured = false;
	/**
	 * Reset to zero on each reload in onResume; nothing else in this class reads it.
	 */
	int lastRow=0;
	/**
	 * Tag passed with every request to HttpUtils.webGet alongside the URL.
	 */
	String WEB_CONTEXT="SecondScreen";
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onPause always sets this flag, so every return from a pause clears the list and
		// refetches it from the network. The first onResume after onCreate reloads only if the
		// flag was already true.
		if(Cons.doReload)
		{
			Cons.doReload =false;
			lastRow=0;
			// Clearing first keeps the refetched items from being appended after the old ones,
			// because onResult only adds.
			adapter.clear();
			adapter.notifyDataSetChanged();
			
			if(Cons.Gold)
				loadContent(Cons.getProgram_,WEB_CONTEXT);
			else
				loadContent(Cons.getProgram,WEB_CONTEXT);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Cons.doReload = true;
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_b_v2);
		// Sets the static flag Cons.allow_Gold to true each time this activity is created.
		Cons.allow_Gold=true;
		ExceptionReporter.register(this);

		imageLoader = new ImageLoader(this);
		contents = new ArrayList<Content>();
		UserUtils.getSizeName(this);
		// The trailing 5 is passed to the adapter unchanged; its meaning lives in
		// ProgramAdapterListv3.
		adapter = new ProgramAdapterListv3(this, this, R.layout.item_adapter_program_list_v3, contents,5);
		final ListView contentList = (ListView) findViewById(R.id.programListView);
		contentList.setAdapter(adapter);
		// Disables the list's own saved-state restore, so a recreated activity starts from the
		// list rebuilt here.
		contentList.setSaveEnabled(false);
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
				@Override
				public void onItemClick(AdapterView<?> parent_, View view, int position, long id) 
				{
					// Any exception thrown while routing a tap is caught here, logged and shown as
					// a short generic toast instead of crashing the activity.
					try	{
						programSelected(position);
					} 
					catch (Exception e)
					{
						Customlog.d("ERROR",e.getMessage());
						Customlog.i("ERROR",e);
						Customlog.makeText(DashboardTabC.this,Constant.UNKNOWN_MESSAGE2 , Toast.LENGTH_SHORT);
					}
				}
		});

		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    contentList.setOnScrollListener(new AbsListView.OnScrollListener()
	    {
            private int lastSavedFirst = -1 ;
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItems)
            {
                /* Nothing */
            }
            
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                /* Nothing */
            }
        });
			
		try {
			// Reads the copy that onResult saves when Cons.Gold is false. Any exception here falls
			// through to a network fetch.
			String data = Structure.loadStructure(getApplicationContext());
			setDataPrepare(data);
		} catch (Exception e) {
			if(Cons.Gold)
				loadContent(Cons.getProgram_,WEB_CONTEXT);
			else
				loadContent(Cons.getProgram,WEB_CONTEXT);
		}
		
		checkUpdateVersion(this);
		
		// Analytics
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Sets the screen name that the app-view hit below is reported under.
		easyTracker.set("&cd", "home | Program");
		easyTracker.send(MapBuilder.createAppView()
	    	.build()
		);
	}
	
	/**
	 * Parses a saved structure string and adds one Content per non-empty menu entry. It does not
	 * clear the adapter, so calling it twice duplicates the rows.
	 */
	private void setDataPrepare(String data){
		 String[] arrStrJson  = null;
		 HashMap<String, String> items = new HashMap<String, String>();	
		 
		 try
		 {
		
			JSONObject jsonObject = new JSONObject(data);
			
			// Throws JSONException when "menus" is missing. That is caught below and leaves the
			// list unchanged.
			String menusJson = jsonObject.getString("menus").trim();
			Customlog.d("Coba", menusJson);
			
			// keeps the menus of the last top-level entry
			JSONArray obj = new JSONArray(menusJson);
			for(int i=0; i< obj.length(); i++)
			{
			    JSONObject jo_inside = obj.getJSONObject(i);
			    // Example: for a top-level array [{"menus":A},{"menus":B}], only B is parsed. If
			    // the array is empty, menusJson stays the top-level "menus" string and that string
			    // is parsed as the item list.
			    menusJson = jo_inside.getString("menus").trim();
			 }
		    
			arrStrJson = JsonParser.getJsonObjectsFromArray(menusJson);
		    String[] attributes = { 
		    		"id", 
		    		"title", 
		    		"description", 
		    		"parent", 
		    		"priority", 
		    		"thumbnail_1", 
		    		"thumbnail_2",
		    		"thumbnail_3",
		    		"component", 
		    		"info",
		    		"menus"};
		    
		    for(int i=0; i<arrStrJson.length;i++) {
		    	// Only the listed attributes are copied into the map. An entry that yields an
		    	// empty map is skipped rather than shown as a blank row.
		    	items = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
		    	if(!items.isEmpty()){
		    		adapter.add(new Content(items));}
			    	}
		}
	    catch (JSONException e) {Customlog.w("setDataPrepare JSONException" ,e);}
	    catch (ConnectException e){Customlog.w("setDataPrepare ConnectException" ,e);}
	}
	
	/**
	 * Routes a tap in two ways. An item with child menus opens ProgramList with its fields as
	 * extras. Any other item is routed by the integer "type" inside its component JSON.
	 */
	protected void programSelected(int position) 
	{
		Content content = adapter.getItem(position);
		String comp=content.getComponent().toString();
		Customlog.d("Program",content.getComponent().toString());
		int x=0;
		int compTyp=0;
		
		try{
			// If reading the menus throws, for example when they are absent, x stays 0 and the
			// item is routed by its component type.
			x=content.getMenus().length();
		}
		catch(Exception e)
		{
		Customlog.w("programSelected ConnectException" ,e);
		}
			
		if(x>0)
		{
			Intent i = new Intent(getApplicationContext(), ProgramList.class);
			i.putExtra("title", content.getTitle().toString());
			i.putExtra("data", content.getMenus().toString());
			i.putExtra("programId", content.getId().toString());
			i.putExtra("componen", content.getComponent().toString());
			i.putExtra("info", content.getInfo().toString());
			i.putExtra("coverPage", content.getThumbnail1().toString());
			startActivity(i);
			
		}
		else
		{
			Intent i = null;
			try{
			JSONObject itemjsonObject = new JSONObject(comp);
			// If the component is not JSON or "type" is not an integer, the exception is ignored
			// and compTyp stays 0, which shows the generic toast.
			compTyp =  Integer.parseInt(itemjsonObject.getString("type"));
			}
			catch(Exception e)
			{
			}
			if (compTyp==0)
			{
				Customlog.makeText(this,Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);		
			}
			else
			if (compTyp==1)
			{
				Customlog.d("compTyp == 1","compTyp == 1");
				i = new Intent(this, ContentList.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", content.getTitle().toString());
			}
			else
			if (compTyp==2)
			{
				Customlog.d("compTyp","ProgramListUGC");
				i = new Intent(this, ProgramListUGC.class);
				i.putExtra("data", content.getContentAsBundle());
			}
			else
			if (compTyp==3)
			{
				i = new Intent(this, ProgramListTimeline.class);
				i.putExtra("data", content.getContentAsBundle());
			}
			else
			if (compTyp==4)
			{
				i = new Intent(this, PollingActivity.class);
				i.putExtra("data", content.getContentAsBundle());
				
			}
			else
				if(compTyp==5){
					i = new Intent(this, QuizActivity.class);
					i.putExtra("data", content.getContentAsBundle());
				}
				else 
					if(compTyp==6)
					{
						
						i = new Intent(this, LeafWebview.class);
						i.putExtra("data", content.getContentAsBundle());
						i.putExtra("title", content.getTitle());
						i.putExtra("description", content.getDescription());
					}
					else
						if(compTyp==7)
						{
							i = new Intent(this, ContentView.class);
							i.putExtra("data", content.getComponent());
							i.putExtra("titleSubProgram", content.getTitle());
						}
				
			else
			{
				compTyp=0;
				Customlog.makeText(this,R.string.update_app_order, Toast.LENGTH_SHORT);
			}
			
			// Each non-zero compTyp here has built an intent, so i is set whenever this branch
			// runs.
			if(compTyp!=0){
				i.putExtra("parent_title", Cons.APP_ROOT_NAME);
				startActivity(i);
				}
		}
	}
	
	/**
	 * Shows the loading dialog on the calling thread, then runs the blocking request on a new
	 * thread. The result is delivered through this activity's onResult.
	 */
	private void loadContent(final String url, final String context)
	{
		showDialog(LOADING_PROGRESS);

		new Thread()
		{
		    public void run()
		    {

				String tempUrl = url;
				// Replaces the [userid] placeholder in the URL with Cons.NEW_MEDIA_ID before the
				// request is sent.
				tempUrl = tempUrl.replace("[userid]", Cons.NEW_MEDIA_ID);
				try
				{
					HttpUtils.webGet(tempUrl, context, DashboardTabC.this);
				}
				catch (NullPointerException e){Customlog.w("loadContent NullPointerException" ,e);}
				catch (Exception e) {Customlog.w("loadContent Exception" ,e);}
				
		    }
		}.start();
	}
	

	@Override
	public void onResult(final String data, String context,Object addData) 
	{
		// pd is set by onCreateDialog through showDialog in loadContent, so this method relies on
		// that call having happened first.
		if(pd.isShowing())
			pd.dismiss();

		// A null or empty reply shows a connection-error toast and leaves the list as it is.
		if(data == null || data.length() ==0)
		{
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					Customlog.makeText(DashboardTabC.this,R.string.toast_error_connection, Toast.LENGTH_SHORT);
				}
			});
			
			return;
		}
		// The adapter is changed only inside runOnUiThread, because this callback may arrive on
		// the worker thread started by loadContent.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				if(!Cons.Gold)
				{
					// Only the non-Gold reply is saved as the structure that onCreate reads next
					// time. A failed save is ignored.
					try{Structure.saveStructure(getApplicationContext(), data);}catch(Exception e){}
				}

				 String[] arrStrJson  = null;
				 HashMap<String, String> items = new HashMap<String, String>();	
				 
				 try
				 {
				
					JSONObject jsonObject = new JSONObject(data);
					
					String menusJson = jsonObject.getString("menus").trim();
					Customlog.d("Coba", menusJson);
					
					JSONArray obj = new JSONArray(menusJson);
					for(int i=0; i< obj.length(); i++) {
					    JSONObject jo_inside = obj.getJSONObject(i);
					    menusJson = jo_inside.getString("menus").trim();
									
					}
					
					arrStrJson = JsonParser.getJsonObjectsFromArray(menusJson);
				    // Unlike setDataPrepare, this list takes "url" and not "thumbnail_3", so items
				    // built from a network reply carry a different set of fields than those built
				    // from the saved copy.
				    String[] attributes = { 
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
				    		"menus"};
				    
				 	for(int i=0; i<arrStrJson.length;i++) 
				 	{
				    	items = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
				    	if(!items.isEmpty()){
				    		adapter.add(new Content(items));
				    	}
					}
				 }
				 catch (JSONException e) {Customlog.w("runOnUiThread JSONException" ,e);}
				 catch (ConnectException e){Customlog.w("runOnUiThread ConnectException" ,e);}
				 catch (Exception e){Customlog.w("runOnUiThread Exception" ,e);}
				
			}
		});
		
	}

	
	

	/**
	 * Id passed to showDialog. Activity creates the dialog once through onCreateDialog and then
	 * reuses it, so pd keeps referring to the same instance.
	 */
	static final int LOADING_PROGRESS    = 0x00;
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog_;
		switch(id) 
		{
	    case LOADING_PROGRESS:
	    	 pd  = ProgressDialog.show(this, "",
	    	Constant.USER_WAIT,
	                    true);
	    	 // Lets the user dismiss the loading dialog with back while the request continues.
	    	 pd.setCancelable(true);
	    	    dialog_ = pd;	    	 
	    	    break;
	
		default:
			   dialog_ = super.onCreateDialog(id);
			   break;
		}
		
		
		return dialog_;	  
	}
	
	/**
	 * Returns an empty string when the key is absent, which callers that use Integer.parseInt must
	 * handle.
	 */
	private String loadPreferences(String pref){
		String data = "";
		SharedPreferences prefs = getSharedPreferences(Cons.GLOBAL_PREF,
				Context.MODE_PRIVATE);
		data = prefs.getString(pref, "");
		return data;
	}
	
	private void savePreferences(String pref, String data) {
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(pref, data);
		// commit writes synchronously and returns whether the write succeeded; the result is not
		// checked here.
		editor.commit();
	}
	
	@Override
    public void onBackPressed()
    {
    	 final Dialog dialog = new Dialog(DashboardTabC.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.setContentView(R.layout.dialog_popup_two);
       
       TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
       LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
       LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
       TextView yesText = (TextView) dialog.findViewById(R.id.textButton2);
       TextView noText = (TextView) dialog.findViewById(R.id.textButton1);
       

       yesText.setText(R.string.button_yes);
       noText.setText(R.string.button_no);
       MessageAlert.setText(R.string.popup_quit_message);
         // These flags let touches outside the dialog window pass to the window behind it and
         // report outside touches to the dialog.
         dialog.getWindow().setFlags(
               WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
               WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
         dialog.getWindow().setFlags(
               WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
               WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
       

       yes_.setOnClickListener(new View.OnClickListener() 
       {
         public void onClick(View arg0) 
         {
              if (dialog.isShowing())
             dialog.dismiss();
                DashboardTabC.this.finish();
         }
       });
       
       no_.setOnClickListener(new View.OnClickListener() 
       {
               public void onClick(View arg0) 
               {
                   dialog.dismiss();
               }
         });
          
       
       
       dialog.show();
    }
	
	

    /**
     * Both preferences must hold integer strings. An empty or missing value makes Integer.parseInt
     * throw NumberFormatException out of onCreate.
     */
    public void checkUpdateVersion(Context ctx) {
		int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
		int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));
		
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup_two);
		// The prompt cannot be dismissed with back; it closes only through one of its buttons.
		dialog.setCancelable(false);
		
		TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
		LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
		LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
		TextView yesText = (TextView) dialog.findViewById(R.id.textButton2);
		TextView noText = (TextView) dialog.findViewById(R.id.textButton1);
		
		yesText.setText(R.string.button_download);
		noText.setText(R.string.button_no);
		MessageAlert.setText(R.string.popup_new_update_available);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		// a mandatory update cannot be declined
		if (updateMandatory==1){
			no_.setVisibility(View.GONE);
		}
		
		yes_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (dialog.isShowing())
					dialog.dismiss();
				try {
					// Opens Cons.URI_UPDATE first. If no activity can handle it, Cons.URI_UPDATE_
					// is tried instead, and then this activity finishes either way.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(Cons.URI_UPDATE)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(Cons.URI_UPDATE_)));
				}
				DashboardTabC.this.finish();
			}
		});
		
		no_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		// The prompt appears only when an update is flagged and the installed versionCode is lower
		// than the stored one. Example: installed 12 and stored "15" shows it; stored "12" does
		// not.
		if (updateState==1){
			try {
				int currentVC = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				
				String avaVC =  loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
				int availableVC = 0;
				try{
					// An unparsable stored version leaves availableVC at 0, so the prompt is never
					// shown for it.
					availableVC = Integer.parseInt(avaVC);
				}catch(Exception e){
				}
				if (currentVC < availableVC ) {
					dialog.show();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	

}
