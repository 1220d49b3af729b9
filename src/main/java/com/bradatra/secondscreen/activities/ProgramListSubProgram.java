/*
 * Lists the children of one program menu node, received as a JSON array string in the "data"
 * extra, and opens whatever a tapped child points to. onCreate reads the title and the optional
 * parent title, reports a screen view to Google Analytics under a path label, and fills the
 * adapter through loadContent. showDetailScreen either opens another instance of this activity for
 * a child that has its own menus, passing the accumulated label down, or chooses a leaf screen
 * from the numeric "type" in the child's component JSON. The drawer and toolbar handlers route to
 * the same screens as in ProgramList.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ProgramListSubProgram extends Activity {

	static final int LOADING_PROGRESS = 0;
	
	ProgramAdapterListv3 adapter;
	ArrayList<Content> contents;
	public ImageLoader imageLoader;
	
	boolean featured = false;
	/**
	 * Title shown in the header, upper-cased, and used as the last part of the analytics path.
	 */
	String subTitle = "";
	int lastRow = 0;
	String WEB_CONTEXT = "SecondScreen";
	String JSONList = "";
	/**
	 * Stays "" when no parent_title extra was passed, which marks this as a top-level list.
	 */
	String parentProgram = "";
	LinearLayout menu;
	ProgressDialog progressDialog;
	/**
	 * Analytics path "parent | sub", passed to child screens as parent_program or parent_title.
	 */
	String GA_DATA = "";
	
	
	protected void onResume () {
		super.onResume();

	}
	
	@Override
    public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.subprogram_v2 );
		menu = (LinearLayout) findViewById( R.id.menuDrawers ); 
		ExceptionReporter.register(this);
		// "data" and "titleSubProgram" are required; a missing one makes trim throw and aborts
		// onCreate.
		String data = getIntent().getStringExtra("data").trim();
		subTitle	= getIntent().getStringExtra("titleSubProgram").trim();
		// parent_title is optional: if it is missing, trim throws inside the try, and
		// parentProgram and GA_DATA both stay "".
		try { // for sub menu
			parentProgram = getIntent().getStringExtra("parent_title").trim();
			GA_DATA = parentProgram + " | " + subTitle;
		} catch (Exception e) { }
		
		imageLoader = new ImageLoader( this );
		
		contents = new ArrayList<Content>();
		adapter = new ProgramAdapterListv3( this, this, R.layout.item_adapter_program_list_v3, contents, 5 );

		TextView subProgramTitle = (TextView) findViewById( R.id.ugcHeadTitle );
		
		Tracker easyTracker = EasyTracker.getInstance( this ); 
		// The check is length > 1, so a one-character parent title counts as absent. For example,
		// parent "News" and sub "Sport" send "News | Sport"; with no parent, the label is "PROGRAM
		// | Sport".
		if(parentProgram.length() > 1){
			easyTracker.set("&cd", GA_DATA);
		}else{
			easyTracker.set("&cd", "PROGRAM | " + subTitle);
		}
		// Sends a screen view carrying the custom dimension set just above.
		easyTracker.send(MapBuilder.createAppView().build());
		subProgramTitle.setText(subTitle.toUpperCase());

		final ListView contentList = (ListView) findViewById( R.id.programListView );
		contentList.setAdapter( adapter );
		contentList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View itemView, int position, long id ) {
				showDetailScreen(position);
			}
		});

		try {
			// loadContent declares JSONException but catches every exception internally, so this
			// catch block is not reached by the code shown.
			loadContent(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	/**
	 * Splits the array string into object strings, maps each one's listed attributes, and adds any
	 * non-empty map as a Content. Any exception stops the loop silently and keeps the items added
	 * so far.
	 */
	private void loadContent( final String data ) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] arrStrJson;
		try {
			arrStrJson = JsonParser.getJsonObjectsFromArray( data );
			String[] attributes = { "id", "title", "description", "url", 
					"parent", "priority", "thumbnail_1", "thumbnail_2", 
					"component", "menus"};
			  for(int i = 0 ; i<arrStrJson.length ; i++){
				  map = JsonParser.fromJsonToMap(arrStrJson[i], attributes );
				  if(!map.isEmpty()){
			          adapter.add( new Content( map ) );
			      }
			  }
		} catch( Exception e ) {
		}
	}
	
	protected void showDetailScreen( int position ) {
		Content content = adapter.getItem( position );
		Intent i = null;
		
		int x = 0; 
		int compType = 0; 
		
		try {
			// x stays 0 when getMenus throws, which sends the tap down the leaf branch.
			x = content.getMenus().length();
		}catch (Exception e) {  }
		
		// A child with a non-empty menus array opens another instance of this activity, one level
		// deeper.
		if( x > 0 ) {
			i = new Intent( this, ProgramListSubProgram.class );
			i.putExtra( "data", content.getMenus() );
			i.putExtra( "titleSubProgram", content.getTitle() );
			// Nested lists pass the full path: with GA_DATA "News | Sport" and child "Football",
			// the child's GA_DATA becomes "News | Sport | Football". At top level, only subTitle
			// is passed.
			if(parentProgram.length() > 1){ // nested sub list keeps the full GA path
				i.putExtra("parent_title", GA_DATA);
			}else{
				i.putExtra("parent_title", subTitle);
			}
			startActivity(i);
		}else{
			try {
				// compType stays 0 if the component is missing or its "type" is not an integer.
				String comString = UserUtils.getJSONKey(content.getComponent(), "type");
				Customlog.d("Componen Type", comString);
				compType =	Integer.parseInt( comString );
			} catch (Exception e) { }
			
			// Type 0 only shows the unknown-content message and starts no activity.
			if( compType == 0 ) {
		    	Customlog.makeText( this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT );
		    } else if( compType == 1 ) {
		    	i = new Intent( this, ContentList.class );
		    	i.putExtra("parent_program", GA_DATA);
				i.putExtra( "data", content.getContentAsBundle() );
		    } else if( compType == 2 ) {
		    	i = new Intent( this, ProgramListUGC.class );
		    	i.putExtra( "data", content.getContentAsBundle() );
		    	i.putExtra("parent_program", GA_DATA);
		    } else if( compType == 3 ){ // TimeLine
		    	i = new Intent( this, ProgramListTimeline.class );
		    	i.putExtra("data", content.getContentAsBundle() );
		    	i.putExtra("parent_program", GA_DATA);
		    }  else if( compType == 4 ) { // polling
		    	i = new Intent( this, PollingActivity.class );
		    	i.putExtra( "data", content.getContentAsBundle() );
		    	i.putExtra("parent_program", GA_DATA);
			}  else if( compType == 5 ) { // quiz
			    i = new Intent( this, QuizActivity.class );
			    i.putExtra( "data", content.getContentAsBundle() );
			    i.putExtra("parent_program", GA_DATA);
			}  else if ( compType == 6 ) { // web view
				i = new Intent( this, LeafWebview.class );
				i.putExtra("data", content.getContentAsBundle() );
				i.putExtra("parent_program", GA_DATA);
				i.putExtra("title",content.getTitle());
				i.putExtra("description",content.getDescription());
			} else if ( compType == 7 ) { // Content View
				// Type 7 passes the raw component string instead of the content bundle.
				i = new Intent( this, ContentView.class );
				i.putExtra( "data", content.getComponent() );
				i.putExtra( "titleSubProgram", content.getTitle() );
				i.putExtra("parent_program", GA_DATA);
			} else {
		    	compType = 0;
		    	Customlog.makeText( this, R.string.update_app_order, Toast.LENGTH_SHORT );
		    }
			
			// i is non-null exactly when compType is between 1 and 7.
			if( compType!=0 ) 
				startActivity( i );
		}
	}
	
	
	/**
	 * Maps the keys "0", "1" and onward, in adapter order, to each entry's content bundle.
	 */
	public Bundle allBundle(){
		Bundle allData = new Bundle();
		for( int i = 0; i < adapter.getCount(); i++ ) {
			Content content  = adapter.getItem( i );
			allData.putBundle( String.valueOf( i ), content.getContentAsBundle() );
		}
		return allData;
	}
	
	private String loadPreferences( String key ) {
		SharedPreferences sharedPreferences = this.getSharedPreferences( Cons.GLOBAL_PREF, android.content.Context.MODE_PRIVATE );
		return sharedPreferences.getString( key, "" );
	}
	
	private void savePreferences( String key, String value ) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences( Cons.GLOBAL_PREF, android.content.Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString( key, value );
		editor.commit();
	}
	
	/**
	 * Back closes an open drawer first; only a second press finishes the activity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		} else {
			finish();
		}
	}
	
	public void goBack( View view ){
		finish();
	}
	
	@SuppressWarnings("deprecation")
	public void dismisMenu( View v ) {
		if( menu.getVisibility() == View.VISIBLE ) {
			menu.setVisibility( View.GONE );
		}
	}
	
	/**
	 * Closes the drawer, then uses the same position-to-screen mapping as
	 * ProgramList.selectedIndex.
	 */
	@SuppressWarnings("deprecation")
	protected void selectedIndex( int i ) {
		if( menu.getVisibility() == View.VISIBLE ) {
			menu.setVisibility( View.GONE );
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
	
	public void scanQRCode( View view ) {
		startActivity( new Intent( this, QRScanner.class ) );
	}
	
	public void notificationIcon( View view ) {
		startActivity( new Intent( this, Notification.class ) );
	}
	
	public void streamIcon( View view ) {
		startActivity( new Intent( this, StremingActivity.class ) );
	}
	
	@SuppressWarnings("deprecation")
	public void showMenu( View view ) {
		LinearLayout m = ( LinearLayout ) findViewById( R.id.menuDrawers );
		m.setVisibility( View.VISIBLE );
		ListView listMain = ( ListView ) findViewById( R.id.listMenu );
		listMain.setAdapter( new MenuArrayAdapter( this, Constant.HOME_MENU ) );
		
		listMain.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				selectedIndex( position );
			}
		});
	}
}
