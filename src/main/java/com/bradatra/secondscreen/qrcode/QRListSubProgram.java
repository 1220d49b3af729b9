/*
 * Shows a list of program entries parsed from the JSON array in the "data" extra. A tapped entry
 * that has nested menus opens another instance of this activity. Any other entry opens the screen
 * chosen by the numeric "type" in its component JSON. onCreate builds the adapter over the
 * contents list, fills it through loadContent and wires taps to showDetailScreen. Drilling down
 * works by passing an entry's menus string as the next instance's "data". The remaining methods
 * drive a slide-out menu drawer and header buttons that open other screens.
 */
package com.bradatra.secondscreen.qrcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.ContentList;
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
import com.bradatra.secondscreen.adapter.ProgramAdapterList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.utils.ImageLoader;
import com.utils.JsonParser;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class QRListSubProgram extends Activity{

	ProgressDialog progressDialog;
	ProgramAdapterList adapter;
	boolean featured=false;
	int lastRow=0;
	/**
	 * Backing list of the adapter; rows are appended through adapter.add in loadContent rather
	 * than directly to this list.
	 */
	ArrayList<Content> contents;
	String WEB_CONTEXT = "SecondScreen";
	static final int LOADING_PROGRESS = 0;
	public ImageLoader imageLoader;
	String JSONList="";
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		setContentView( R.layout.subprogram_v2 );
		ExceptionReporter.register(QRListSubProgram.this);
		
		// Both "data" and "titleSubProgram" must be present, since each is trimmed as soon as it
		// is read.
		String data=getIntent().getStringExtra("data").trim();
		String subTitle=getIntent().getStringExtra("titleSubProgram").trim();
		imageLoader=new ImageLoader(this);
		contents=new ArrayList<Content>();
		adapter=new ProgramAdapterList(QRListSubProgram.this, this, R.layout.item_adapter_program_list, contents,5);
		
		
		TextView subProgramTitle=(TextView)findViewById(R.id.ugcHeadTitle);
		subProgramTitle.setText(subTitle.toUpperCase());
		
		ListView contentList=(ListView)findViewById(R.id.programListView);
        contentList.setAdapter(adapter);
        contentList.setOnItemClickListener(new OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    			showDetailScreen(position);
    		}
    	});

        Customlog.d("data",data);
        // loadContent catches every exception itself, so malformed "data" leaves an empty or
        // partly filled list rather than reaching this catch.
        try {
        	loadContent(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        contentList.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        
    }
	
	
	/**
	 * Splits the array into JSON object strings and maps each onto the ten listed attributes. It
	 * appends a Content for every non-empty map and skips objects whose map comes back empty. Any
	 * exception ends the loop silently, keeping the rows already added.
	 */
	private void loadContent( String data ) throws JSONException{
		HashMap<String, String> hmContent = new HashMap<String, String>();
		try{
			String[] arrStrJson = JsonParser.getJsonObjectsFromArray( data );
		    String[] attributes = {"id", "title", "description", "url","parent","priority","thumbnail_1","thumbnail_2","component","menus"};
		    for( int i=0; i<arrStrJson.length; i++ ){
		    	hmContent = JsonParser.fromJsonToMap( arrStrJson[i], attributes );
		    	if( ! hmContent.isEmpty()){
		    		adapter.add( new Content( hmContent ) );
		    	}
		    }
			
		}catch(Exception e){
			
		}
		
	}
	
	
	
	/**
	 * Reads the tapped row back from the adapter, so the position must match the order in which
	 * loadContent added the rows.
	 */
	protected void showDetailScreen( int index ){
		Content content = adapter.getItem( index );
		int IntGetMenus = 0;
		try {
			// A null menus value or any failure here leaves the length at 0, so the row is treated
			// as a leaf.
			IntGetMenus = content.getMenus().length();
		}catch (Exception e){
		}
		
		// A non-empty menus string becomes the "data" of a new instance of this same activity,
		// which lists the next level with the row's title as its header.
		if(IntGetMenus > 0){
			Intent detail = new Intent( QRListSubProgram.this, QRListSubProgram.class );
			detail.putExtra("data", content.getMenus());
			detail.putExtra("titleSubProgram", content.getTitle());
			startActivity( detail );
		}else{
			String typeName = "";
			int compType = 0;
			try {
				typeName = UserUtils.getJSONKey(content.getComponent(), "type");
				Customlog.d("Componen Type", typeName);
				// A missing component, missing "type" or non-numeric type leaves compType at 0 and
				// shows the unknown-item toast. For example, a type of "3" opens the timeline
				// list, while "9" reaches the last branch and asks for an app update.
				compType = Integer.parseInt(typeName);
			}catch (Exception e){
			}
			if( compType == 0){
				Toast.makeText( getApplicationContext(), Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT ).show();
			}else if( compType == 1 ){					//Artikel//
				Intent menuArtikel = new Intent( QRListSubProgram.this, ContentList.class );
				menuArtikel.putExtra( "parent_program", "" );
				menuArtikel.putExtra( "data", content.getContentAsBundle() );
				startActivity( menuArtikel );
			}else if( compType == 2 ){					//UGC//
				Intent menuIndustry = new Intent( QRListSubProgram.this, ProgramListUGC.class );
				menuIndustry.putExtra( "data", content.getContentAsBundle() );
				startActivity( menuIndustry );
			}else if( compType == 3 ){  			//timeline
				Intent menuTimeline = new Intent( QRListSubProgram.this, ProgramListTimeline.class );
				menuTimeline.putExtra( "data", content.getContentAsBundle() );
				startActivity( menuTimeline );
			}else if( compType == 4 ){					//Polling//
				Intent menuPolling = new Intent( QRListSubProgram.this, PollingActivity.class );
				menuPolling.putExtra( "data", content.getContentAsBundle() );
				startActivity( menuPolling );
			}else if( compType == 5 ){					//Quiz//
				Intent menuQuiz = new Intent( QRListSubProgram.this, QuizActivity.class );
				menuQuiz.putExtra( "data", content.getContentAsBundle() );
				startActivity( menuQuiz );
			}else if( compType == 6 ){					//LeafWebView//
				// The web leaf gets the description and title as separate extras instead of the
				// content bundle.
				Intent menuWeb = new Intent( QRListSubProgram.this, LeafWebview.class );
				menuWeb.putExtra( "description", content.getDescription() );
				menuWeb.putExtra( "title", content.getTitle() );
				startActivity( menuWeb );
			}else if( compType == 7 ){					 //content view//
				// The content view receives the raw component string, not the bundle the other
				// screens get.
				Intent Content = new Intent( QRListSubProgram.this, ContentView.class );
				Content.putExtra( "data", content.getComponent() );
				Content.putExtra( "titleSubProgram", content.getTitle() );
				startActivity( Content );
			}else{
				Toast.makeText( getApplicationContext(), R.string.update_app_order, Toast.LENGTH_SHORT ).show();
			}
		}
	}
	
	/**
	 * Packs every adapter row's bundle under its position as a string key, so the third row is
	 * stored under "2"; an empty list gives an empty bundle.
	 */
	public Bundle allBundle(){
		
		Bundle b = new Bundle();
		for( int i=0; i<adapter.getCount(); i++ ){
			Content content = adapter.getItem(i);
			b.putBundle( String.valueOf(i), content.getContentAsBundle() );
		}
		return b;
		
	}
	
	private String loadPreferences(String id)
	{
		SharedPreferences sharedPreferences = getSharedPreferences( Cons.GLOBAL_PREF , Activity.MODE_PRIVATE );
		// Returns an empty string when the key has never been stored.
		return sharedPreferences.getString( id , "");
	}
	
	private void savePreferences(String id, String value)
	{
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences( Cons.GLOBAL_PREF , Activity.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(id, value);
		// commit writes the change synchronously before returning.
		editor.commit();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


	public void goBack(View view) {
		finish();
	}
	
	/**
	 * Hides the drawer only when it is visible; in any other state this does nothing.
	 */
	public void dismisMenu(View view){
		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		 if (menu.getVisibility() == LinearLayout.VISIBLE) {
			 menu.setVisibility(LinearLayout.GONE);
		 }
	}
	
	
	/**
	 * Closes the drawer, then opens the screen for menu positions 0 to 3; any other position only
	 * closes the drawer.
	 */
	protected void selectedIndex(int position){
		
		LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		 if (menu.getVisibility() == LinearLayout.VISIBLE) {
			 menu.setVisibility(LinearLayout.GONE);
		 }
		
		 switch (position)
	        {
	        
	        case 0:
	        	Intent coin = new Intent(getApplicationContext(), UserProfile.class);
	        	startActivity(coin);
	             break;
	             
	        case 1:
	            Intent inbox = new Intent(getApplicationContext(), QRInbox.class);
	        	startActivity(inbox);
	            break;
	            
	        case 2:
	        	Intent contact = new Intent(getApplicationContext(), SecondScreenContact.class);
	        	// The label comes from HOME_MENU at the same index as the tapped row.
	        	contact.putExtra("title", Constant.HOME_MENU[position]);
	        	contact.putExtra("description", Cons.CONTACT_URL);
	        	startActivity(contact);
	            break;
	            
	        case 3:
	        	Intent about = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
	        	about.putExtra("title", Constant.HOME_MENU[position]);
	        	about.putExtra("description", Cons.ABOUT_URL);
	        	startActivity(about);
	            break;
    	
         default:
             break;
        }
		
	}
	
	/**
	 * Starts the scanner without extras, so it runs in whichever mode Cons.scanUGC currently
	 * holds.
	 */
	public void scanQRCode(View view)
	{
		Intent qrScanner = new Intent(getApplicationContext(), QRScanner.class);
		startActivity(qrScanner);
	}
	
	public void notificationIcon(View view) {
		Intent notification = new Intent(getApplicationContext(), Notification.class);
		startActivity(notification);
	}
	
	public void streamIcon(View view) {
		Intent streaming = new Intent(getApplicationContext(), StremingActivity.class);
		startActivity(streaming);
	}
	
	/**
	 * A new adapter and click listener are bound each time the drawer is opened.
	 */
	public void showMenu(View view){
		 LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers);
		 menu.setVisibility(LinearLayout.VISIBLE);

		 ListView HomeList=(ListView) findViewById( R.id.listMenu );
		 HomeList.setAdapter( new MenuArrayAdapter(QRListSubProgram.this, Constant.HOME_MENU) );
		 HomeList.setOnItemClickListener(new OnItemClickListener() {
		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		    		selectedIndex(position);
		    	}
		    });
	}
}
