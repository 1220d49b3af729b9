/*
 * Shows a grid of program entries fetched from a web API, with the first returned entry handled
 * separately as the featured item. onCreate binds a ProgramAdapter to an empty list, wires grid
 * taps to showDetailScreen and calls loadContent. loadContent shows the loading dialog and runs
 * the HTTP GET on a background thread, with this activity as the WebResultListener. onResult
 * dismisses the dialog and then, on the UI thread, pulls out the "menus" payload, saves it to a
 * private file, passes the first object to loadFeatured and adds the rest to the adapter. The
 * progressDialog field is assigned only in onCreateDialog, so showDialog must run before any
 * result arrives.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.adapter.ProgramAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu extends Activity implements WebResultListener {
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the loading spinner.
	 */
	static final int LOADING_PROGRESS = 0;
	 
	ProgressDialog progressDialog;
	ProgramAdapter adapter;
	ArrayList<Content> contents;
	public ImageLoader imageLoader;
	/**
	 * Name of the file in app-private storage that saveJSON overwrites with each successful
	 * response.
	 */
	static String FILENAME = ".scrjs";
 
	
	/**
	 * When true, the next parsed object goes to loadFeatured instead of the adapter; the parse
	 * loop resets it after one use.
	 */
	boolean featured = false;
	int lastRow = 0;
	String WEB_CONTEXT = "SecondScreen";
	/**
	 * Request URL: the program endpoint from Cons with its "[userid]" placeholder replaced by "1".
	 */
	String API = com.bradatra.secondscreen.Cons.getProgram.replace("[userid]", "1");
	String JSON_NAME = "secondscreen.json";
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.dashboard );
		ExceptionReporter.register(this);
		imageLoader = new ImageLoader( this );
		contents = new ArrayList<Content>();
		// The adapter wraps the same contents list, so each adapter.add in onResult also grows
		// that list.
		adapter = new ProgramAdapter( this, this, R.layout.item_adapter_program, contents, 5 );
		
		GridView contentList = 	(GridView) findViewById( R.id.programListView );
		contentList.setAdapter( adapter );
		contentList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View itemView, int position, long id ) {
				showDetailScreen(position);
			}
		});
		
		loadContent( API, WEB_CONTEXT );
		 
		contentList.setOnScrollListener( new AbsListView.OnScrollListener() {
            private int lastSavedFirst = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
		}
	});

	}

	/**
	 * Toasts the tapped entry's description and the length of its menus; x stays 0 if getMenus
	 * throws, for example when the entry has no menus.
	 */
	protected void showDetailScreen(int position) {
		Content content = adapter.getItem( position );
		int x = 0;
		try {
			x = content.getMenus().length();
		} catch (Exception e) { }
		
		Toast.makeText(getApplicationContext(), content.getDescription() + " Panjang Menus : " + x, Toast.LENGTH_SHORT ).show();
	}
	
	private void loadContent( final  String url, final  String context ) {
		 
		
		// This must come before the request starts: the first showDialog call runs onCreateDialog
		// synchronously, which assigns progressDialog before onResult reads it.
		showDialog( LOADING_PROGRESS );
		
		// The network call runs off the UI thread, and HttpUtils reports back through onResult. A
		// NullPointerException thrown by webGet is swallowed here.
		Thread t = new Thread() {
			public void run() {
				try {
					HttpUtils.webGet( url, context, MainMenu.this );
				} catch (NullPointerException e) { }
			}
		};
		t.start();
	}

	@Override
	public void onResult(final String data, String context, Object addData) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		
		// A null or empty body is treated as a connection failure and only shows a toast; the
		// adapter is left unchanged.
		if(data==null || data.length()==0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText( getApplicationContext(), R.string.toast_error_connection, Toast.LENGTH_SHORT ).show();
				}
			});
		} else {
			// Parsing and adapter.add run on the UI thread because adapter changes must happen
			// there.
			runOnUiThread( new Runnable() {
				@SuppressWarnings("unused")
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					String JSONArrayList = "";
			    	try {
			    		// The root object's "menus" string is saved to disk before any further
			    		// parsing, so it is stored even if a later step throws.
			    		JSONArrayList = new JSONObject( data).getString("menus").trim();
			    		saveJSON(getApplicationContext(), JSONArrayList);
			    		Customlog.d("Coba",JSONArrayList);
						JSONArray obj = new JSONArray(JSONArrayList);
						// Each pass overwrites JSONArrayList, so only the last element's "menus"
						// is kept; with three elements, the third one's menus is parsed below.
						for(int i = 0; i<obj.length();i++){
							JSONArrayList = obj.getJSONObject(i).getString("menus").trim();
						}
						String[] arrStrJson = JsonParser.getJsonObjectsFromArray( JSONArrayList );
						String[] attributes = { "id", "title", "description", "parent", "priority", "thumbnail_1", "thumbnail_2", "menus" };
						
						// Index 0 always goes to loadFeatured and never reaches the grid; with
						// five objects, [0] becomes the featured item and four tiles are added.
						// Even when featured triggers at a later index, loadFeatured still
						// receives arrStrJson[0].
						for( int i = 0 ; i < arrStrJson.length ; i++) {
							if(i==0 || featured ){
								Customlog.d("Json", arrStrJson[i]);
								featured = false;
								loadFeatured(arrStrJson[0]);
							} else {
									map = JsonParser.fromJsonToMap( arrStrJson[i], attributes );
									// Empty maps are skipped, so no blank Content is added.
									if( !map.isEmpty() ){
										adapter.add( new Content( map )  ); 
									}
							}
						}	
			            } catch (JSONException e) {
			                e.printStackTrace();
			            } catch (ConnectException e) {
			                e.printStackTrace();
			            }
				}
			});
		}
		
	}
	
	
	/**
	 * Reads the featured object's fields and its nested "component"; getString throws on any
	 * missing key, which ends the method silently in the catch. Only thumbnail_2 and the component
	 * name are logged.
	 */
	protected void loadFeatured(String responseString) {
		String TAG_COMPONENT = "component";
		ImageView imgProgramFeaturedSmall = (ImageView) findViewById( R.id.imgProgramFeatured);
		JSONObject dataResult;
		try {
			dataResult = new JSONObject( responseString );
			dataResult.getString("id").trim();
			dataResult.getString("title").trim();
			dataResult.getString("description").trim();
			dataResult.getString("thumbnail_1").trim();
			String imgFeaturedLarge = 		dataResult.getString("thumbnail_2").trim();
			Customlog.d("Componen : ", imgFeaturedLarge );
			JSONObject comp = dataResult.getJSONObject( TAG_COMPONENT );
			comp.getString( "id" ).trim();
			comp.getString( "type" ).trim();
			String compName = comp.getString( "name" ).trim();	
			Customlog.d("Componen : ", compName );
		}
		catch ( Exception e ) {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case LOADING_PROGRESS:
			// ProgressDialog.show already displays the dialog; making it cancelable lets the user
			// close it with Back.
			progressDialog  = ProgressDialog.show(this, "", Constant.USER_WAIT,true);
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
	 * Writes the response to a file named params under /data/data/<package>/; close runs in
	 * finally even if write or flush throws.
	 */
	public void mCreateAndSaveFile(String params,String mJsonResponse) {

	    try {

	        FileWriter file = new FileWriter("/data/data/"+ getApplicationContext().getPackageName()+ "/"+params);

	        try {
	            file.write(mJsonResponse);

	            file.flush();

	        } finally {
	            file.close();
	        }

	    } catch (IOException e) {

	        e.printStackTrace();

	    }

	}
	
	/**
	 * Each call replaces the contents of FILENAME in the app's internal private storage, because
	 * MODE_PRIVATE truncates the file instead of appending.
	 */
	public void saveJSON(Context context, String json) {

		   Customlog.d("Creating JSON File", "Creating JSON File into SD Card");

		   try {

		       // Creates the file and enables it for writing

		       FileOutputStream fos = context.openFileOutput(FILENAME,

		               MODE_PRIVATE);

		       try {
		           // getBytes uses the platform default charset.
		           fos.write(json.getBytes());
		       } finally {

		           fos.close();
		       }

		       Customlog.d("Creating JSON File", "Success create file");

		   } catch (FileNotFoundException e) {

		       Customlog.d("Creating JSON File", "Failed File Not found");

		       e.printStackTrace();

		   } catch (IOException e) {

		       Customlog.d("Creating JSON File", "IOException");

		       e.printStackTrace();

		   }

		}

}
