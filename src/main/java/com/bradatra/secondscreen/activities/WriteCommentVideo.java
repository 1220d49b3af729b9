/*
 * Screen where the signed-in user writes a comment on a content item and posts it to the server.
 * onCreate reads the user id, source type and item id from the launching Intent, picks the post
 * URL from the source type, and fills the poster header from shared preferences. sendComment
 * checks the text, builds the form fields and starts MyAsyncTask, which sends them as multipart
 * form data on a background thread and reads a JSON status and message back. The enablepost flag,
 * shared by sendComment and the task, keeps a second post from starting while one is in flight.
 * The menu methods show a drawer list and open other screens for the chosen row.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.adapter.UGCCommentAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.view.SquareImageView;
import com.squareup.picasso.Picasso;
import com.utils.HttpUtils;
import com.utils.ImageLoader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class WriteCommentVideo extends Activity{

	
	ArrayList<Content> contents;	
	EditText commentMessage;
	ListView	 contentList;
	UGCCommentAdapter adapter;
	ImageLoader  imageLoader;	
	
	String text = "";
	/**
	 * Cleared when a post starts and set back in onPostExecute; while false, sendComment still
	 * builds the parameters but starts no task.
	 */
	Boolean enablepost = true;
	
	/**
	 * Matched case-insensitively against the server's "status" field; NOK is also the status
	 * reported when the request or parsing fails.
	 */
	String  OK = "ok";
	String  NOK = "nok";
	
	String OTHER = "unk"; 
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	
	int lastRow=0;
	
	String uid;
	String ugc_id;
	int ugc_src;
	
	String WEB_CONTEXT = "SecondScreen";
	String urlPost="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comment);
		
    	// All three extras must be present, because trim is called on each, and ugc_src must parse
    	// as an integer or onCreate throws.
    	uid = getIntent().getStringExtra("uid").trim();
    	String ugcSrc = getIntent().getStringExtra("ugc_src").trim();
    	
    	ugc_src = Integer.parseInt(ugcSrc);
    	
    	// 0 = Content Provider
    	// otherwise = UGC
    	
		ugc_id                     =     getIntent().getStringExtra("ugc_id").trim();
		// Only 0 selects the content-provider URL; every other value uses the UGC URL, while
		// sendComment adds an id field only for 0 or 1, so a value such as 2 posts without one.
		if(ugc_src == 0){
			//--------------------------- Comment for Content Provider
			urlPost	= Cons.commentContent;
			//---------------------------		
		}else{
			//---------------------------Comment for UGC
			urlPost	= Cons.commentUGC;
			//---------------------------
		}
		
		
	        // Returns an empty string if no avatar was saved.
	        String avatar = loadPreferences(Cons.PREF_USR_AVA);
             
	        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarImage);
	        pb.setVisibility(View.GONE);
			

	         SquareImageView timelinePosterAvatar = (SquareImageView)findViewById(R.id.imgUploader);   
	         LinearLayout layComment = (LinearLayout)findViewById(R.id.layComment);
	         layComment.setVisibility(View.GONE);
	         	         
	         // Picasso loads the avatar asynchronously, showing a transparent placeholder until it
	         // arrives and ic_no_image if the load fails.
	         Picasso.with(this).load(avatar)	
 				    .placeholder(R.color.transparent)
 				    .error(R.drawable.ic_no_image)
 		            .into(timelinePosterAvatar);
	         
	         TextView timelinePosterName = (TextView)findViewById(R.id.uploaderName);
	         timelinePosterName.setText(loadPreferences(Cons.PREF_USR_DN));
	         
	         TextView timelinePosterDate= (TextView)findViewById(R.id.uploaderPostTime);
	         TextView timelinePosterMessage= (TextView)findViewById(R.id.uploaderMessage);
	         timelinePosterDate.setVisibility(View.GONE);
	         timelinePosterMessage.setVisibility(View.GONE);
	         
	         ProgressBar pBar = (ProgressBar) findViewById(R.id.pbComment);
	         pBar.setVisibility(ProgressBar.GONE);
	         
	         commentMessage = (EditText) findViewById(R.id.editTextComment);
	         contentList     =  (ListView) findViewById(R.id.commentListView);
	         contentList.setVisibility(View.GONE);
	         
	}

	
	/**
	 * Sets the shared reload flag before closing this screen.
	 */
	public void goBack(View v){
		Cons.doReload = true;
		WriteCommentVideo.this.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Sets the same shared reload flag as goBack.
		super.onBackPressed();   		
		Cons.doReload = true;
		WriteCommentVideo.this.finish();
	} 	
	  public void sendComment(View v){
			 String text = commentMessage.getText().toString().trim();
			 Customlog.i("Inflate text", text);
			 // The trimmed text must be longer than 3 characters: "nice" (4) is posted, while
			 // "ok!" (3) only shows the warning.
			 if(text.length() > 3){
				    HashMap<String,String>params = new HashMap<String,String>();
					params.put("uid", uid);  //uid
					// ugc_src
					// 0 = Content Provider
					// 1 = UGC
					
					if(ugc_src == 0){
						params.put("cdid",  ugc_id); 
					}else if(ugc_src == 1){
						params.put("ugdid",  ugc_id);		
					}
					
					params.put("text",  text);						
					
				    // A fresh task is built on every tap because an AsyncTask can be executed only
				    // once; it runs only if no earlier post is still pending.
				    MyAsyncTask asynctask = new MyAsyncTask();						
				    if(enablepost){
				    	asynctask.execute(params);
				    	enablepost = false;
				    }				 
			 }else{
				 Customlog.makeText(WriteCommentVideo.this, R.string.tl_comment_warn,  Toast.LENGTH_SHORT);
			 }
		
	}
	
	/**
	 * Reads from the app-wide private preferences file and returns an empty string for a missing
	 * key.
	 */
	private String loadPreferences(String key){
    	SharedPreferences prf = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
    	return prf.getString(key, "");	
	}	
	
	 public void dismisMenu(View view){
    	 LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers); 		
    	 
    	 if(menu.getVisibility() == View.VISIBLE){
    		 menu.setVisibility(View.GONE);
    	 }	 
    }
    
	 /**
	  * Closes the drawer first, then opens the screen for the chosen row; rows 2 and 3 also pass
	  * the menu title at that index, and any other index only closes the drawer.
	  */
	 protected void selectedIndex(int index) {
		 LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers); 		
    	 
    	 if(menu.getVisibility() == View.VISIBLE){
    		 menu.setVisibility(View.GONE);
    	 }
		 	//--- Screen Menu
	    	
	    	switch(index){
	    		
	    		case 0:  // Profile
	    			startActivity(new Intent(getApplicationContext(), UserProfile.class));
	    		break;
	    		
	    		case 1:  //QR inbox
	    			startActivity(new Intent(getApplicationContext(), QRInbox.class));
	    		break;
	    		
	    		case 2 :    // Contact Us
					Intent i00 = new Intent(getApplicationContext(),SecondScreenContact.class);
					i00.putExtra("title",  Constant.HOME_MENU[index]);
					i00.putExtra("description",  Cons.CONTACT_URL); 
					startActivity(i00);
	    		break;
	    		case 3 :    // About Us
					Intent i01 = new Intent(getApplicationContext(),SecondScreenAboutUs.class);
					i01.putExtra("title",  Constant.HOME_MENU[index]);
					i01.putExtra("description",  Cons.ABOUT_URL); 
					startActivity(i01);
	    		break;
	    		
	    		
	    	}
		
	}

	 public void scanQRCode(View v){
	    	startActivity(new Intent(getApplicationContext(), QRScanner.class));
	 }
	    
	 public void notificationIcon(View v){
	    	startActivity(new Intent(getApplicationContext(), Notification.class));
	 }
	    
	 public void streamIcon(View v){
	    	startActivity(new Intent(getApplicationContext(), StremingActivity.class));
	 }

	 /**
	  * Each time the drawer opens it gets a new adapter and listener; the clicked row position is
	  * passed straight to selectedIndex.
	  */
	 public void showMenu(View view){
	    
	    	LinearLayout menu = (LinearLayout)findViewById(R.id.menuDrawers); 
	    	menu.setVisibility(View.VISIBLE);
	    	
	        ListView homeList        =    (ListView) findViewById(R.id.listMenu);
	        //  Set Adapter
	        homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
	        homeList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
							//- Index row selected
							selectedIndex(arg2);	
							
					}
	 
	           });		    	
	 }
	
    	
    
	/**
	 * Takes a single parameter map and returns a Pair holding the server's status and message.
	 */
	private class MyAsyncTask extends AsyncTask<HashMap<String,String>, Void, WriteCommentVideo.Pair> {
		
		/**
		 * Field initializers run before the constructor body, so the activity's urlPost is the
		 * default and a first constructor argument replaces it; sendComment passes none.
		 */
		String urlServer = WriteCommentVideo.this.urlPost;
		protected Context applicationContext;
		
		Dialog prodialog;
    	
    	 public MyAsyncTask(String... strings){
    		    if(strings.length > 0)
    			  urlServer = strings[0];
     }	
	 	@Override 
	    protected void onPreExecute() { 

	        // Full-screen translucent progress dialog; the not-touch-modal and watch-outside flags
	        // let touches outside the dialog window reach the windows behind it, and it can be
	        // cancelled with back.
	        prodialog = new Dialog(WriteCommentVideo.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	        prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	     	prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
	     	prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	     	prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);	    	 
	     	prodialog.setCancelable(true);
	     	prodialog.show();  
	 	};

	    @Override
	    protected Pair doInBackground(HashMap<String,String>... params) {
	    	
	    	// Multipart delimiters; each part starts with two hyphens plus the boundary.
	    	String lineEnd = "\r\n"; 
	        String twoHyphens = "--"; 
	    	String boundary = "*****";
	    
	    	HashMap<String,String> map = params[0];
	    	String resultMessage = UNK_MSG;  		
	    	String resultStatus = NOK;		
	    	
	 		// Preset to NOK and the unknown message, so any failure before the end of the try
	 		// block returns these defaults.
	 		Pair pair = new Pair();
	 		pair.message = 	resultMessage;
	 		pair.status =    resultStatus;		
			
			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			try {
				
				URL url = new URL(urlServer);
			    conn = (HttpURLConnection) url.openConnection();  
			    
				conn.setDoInput(true);
				conn.setDoOutput(true); 
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				
				conn.setRequestProperty("Connection", "Keep-Alive");
			    conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary); 
			    
	            dos = new DataOutputStream(conn.getOutputStream());
			        Set<String> keys = map.keySet();
			        // Each key becomes its own form-data part, in the HashMap's iteration order.
			        // Values are written as UTF-8 bytes.
			        for(String key : keys){
			        	
			        	 Customlog.d("User SignIn","POST- " + key);
				        	// For key "text" with value "hi" this writes "--*****", a name="text"
				        	// header, a blank line, "hi", then another "--*****" line; the closing
				        	// "--*****--" follows after the loop.
				        	dos.writeBytes(  (twoHyphens + boundary + lineEnd));
				 			dos.writeBytes( "Content-Disposition: form-data; name=\"" + key +"\"" ); 
				 			dos.writeBytes( lineEnd);
				 			dos.writeBytes(lineEnd); 
				 			dos.write(map.get(key).getBytes("UTF-8")); 
				 			dos.writeBytes(lineEnd);
				 			dos.writeBytes(  (twoHyphens + boundary + lineEnd)); 
	            	}				    
				        
			        dos.writeBytes(lineEnd); 
			        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd); 
			        
					 
					// Sends the request and blocks until the response status line is read.
					int serverResponseCode = conn.getResponseCode();
					String serverResponseMessage = conn.getResponseMessage();
					
					Customlog.d( String.valueOf(serverResponseCode), serverResponseMessage);
					
					// For an HTTP error status getInputStream throws, which jumps to the outer
					// catch and keeps the default pair.
					String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());
				
					Customlog.d("responseMessage", responseMessage);
					
					// A body that is not JSON or lacks a key leaves the unset values at their
					// defaults; if "status" parses but "message" is missing, the status comes from
					// the server and the message stays UNK_MSG.
					try{
						JSONObject dataResult = new JSONObject(responseMessage);
						resultStatus             =   dataResult.getString("status").trim();
						resultMessage         =  dataResult.getString("message").trim();									
						
					}catch( JSONException | NullPointerException ex){
					}						
					
					dos.flush();
					dos.close();
		 		 	// The pair is updated only here, after the whole exchange succeeded.
		 		 	pair.message = 	resultMessage;
		 		 	pair.status =    resultStatus;    				        
				
	        } catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the stream is closed and the connection released even
				// after an exception.
				if (dos != null) {
					try { dos.close(); } catch (IOException ignored) { }
				}
				if (conn != null) {
					conn.disconnect();
				}
			}		
			
	        return pair;
	    }
	 	
	    
	    @Override
	    protected void onPostExecute(Pair pair) {
	    	// Runs on the UI thread, so it is safe to touch the dialog, the flag and the views
	    	// here.
	    	if (prodialog.isShowing()){
	    		prodialog.dismiss();
	    	}	    	
	     
	    	WriteCommentVideo.this.enablepost = true;
	 		String responseMessage = pair.message.toString();
	 		String responseStatus   = pair.status.toString();
	 		
	 		Customlog.d("onPostExecute",pair.status);				
	 		
	 		responseMessage = responseMessage.trim();		
	 		Customlog.d(Cons.APP_ALIAS, responseMessage);
	        
	        // "unk", "nok" and any unrecognised status only show the message and leave the screen
	        // open so the user can retry.
	        if(responseStatus.equalsIgnoreCase(OTHER)){
            	Customlog.makeText(WriteCommentVideo.this, 
   			        responseMessage, Toast.LENGTH_SHORT);						
	        }else if(responseStatus.equalsIgnoreCase(NOK)){						        	
	        	Customlog.makeText(WriteCommentVideo.this, 
	   			        responseMessage, Toast.LENGTH_SHORT);						
	        }else if(responseStatus.equalsIgnoreCase(OK)){						     
	        	// finish only schedules the close; the lines below still run, so the reload flag
	        	// is set, the field is cleared and the message is shown.
	        	WriteCommentVideo.this.finish();
	        	
	        	Cons.doReload = true;
	            
	        	commentMessage.setText(""); 
	        	Customlog.makeText(WriteCommentVideo.this, 
	   			        responseMessage, Toast.LENGTH_SHORT);
	        }else{
	        	Customlog.makeText(WriteCommentVideo.this, 
	   			        responseMessage, Toast.LENGTH_SHORT);						
	        }
   
	 }	
	    
	}
	
	 /**
	  * Carries the result from doInBackground to onPostExecute; both fields start from the
	  * defaults set in doInBackground.
	  */
	 private class Pair{
	    	
	       public String message;
	       public String status;
	 }	

}
