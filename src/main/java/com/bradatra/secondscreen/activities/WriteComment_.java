/*
 * Shows one user-generated post (avatar, name, time and text taken from the launching intent)
 * above a paged list of its comments, plus a box for posting a new comment. Comment pages are
 * fetched on a background thread by loadContent, and the results are passed back on the UI thread
 * to onResult, which parses them into Content rows in the adapter. The scroll listener asks for
 * the next page when the list end comes into view. sendComment posts through MyAsyncTask, and an
 * "ok" reply clears the box and calls reloadContent, which bumps loadGeneration so results from
 * earlier page loads are discarded. The remaining methods open menu, QR, notification and
 * streaming screens.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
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
import com.utils.DateUtil;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the WebResultListener for comment pages, but loadContent only forwards results
 * whose generation still matches.
 */
public class WriteComment_ extends Activity implements WebResultListener {

	/**
	 * User id read once in onCreate and sent with each posted comment; loadContent reads the
	 * preference again for every request.
	 */
	String uid;
	/**
	 * Id of the post being commented on; it fills [ugc_id] in page URLs and the "ugdid" form
	 * field.
	 */
	String ugcId;
	ListView contentList;
	UGCCommentAdapter adapter;
	ArrayList<Content> contents;
	ProgressBar pBar;
	ImageLoader imageLoader;
	EditText commentMessage;
	/**
	 * Last trimmed text that sendComment checked.
	 */
	String text = "";
	
	/**
	 * Result of one post, filled by doInBackground and read by onPostExecute; its defaults are
	 * UNK_MSG and NOK.
	 */
	private class Pair {
		public String message;
		public String status;
	}
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.write_comment);

		// The intent must carry a "data" bundle with description, id, user_name, avatar and date;
		// ugcId keys every later request.
		Bundle b = getIntent().getBundleExtra("data");
		String description = b.getString("description");
		ugcId = b.getString("id");
		String user_name = b.getString("user_name");
		String avatar = b.getString("avatar");
		String date = b.getString("date");
		
		// Sends an analytics screen view; any exception, including a missing "ga_data" extra
		// failing on trim, is swallowed so the screen still opens.
		try {
			final String GA_DATA = getIntent().getStringExtra("ga_data").trim();
			Tracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set("&cd", GA_DATA);
			easyTracker.send(MapBuilder.createAppView().build());
		} catch (Exception e) {
		}
		
		ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarImage);
		pBar = (ProgressBar) findViewById(R.id.pbComment);

		SquareImageView timelinePosterAvatar = (SquareImageView) findViewById(R.id.imgUploader);
		Picasso.with(this)
				.load(avatar)
				.placeholder(R.color.transparent)
				.error(R.drawable.ic_no_image)
				.into(timelinePosterAvatar);

		TextView timelinePosterName = (TextView) findViewById(R.id.uploaderName);
		TextView timelinePosterDate = (TextView) findViewById(R.id.uploaderPostTime);
		TextView timelinePosterMessage = (TextView) findViewById(R.id.uploaderMessage);

		timelinePosterName.setText(user_name);
		timelinePosterDate.setText(DateUtil.secondScreenTimeStamp(date));
		timelinePosterMessage.setText(description);

		// loadPreferences returns "" when no user id is stored, so uid can be empty.
		uid = loadPreferences(Cons.PREF_USR_ID);

		commentMessage = (EditText) findViewById(R.id.editTextComment);

		contentList = (ListView) findViewById(R.id.commentListView);
		contents = new ArrayList<Content>();

		adapter = new UGCCommentAdapter(this, this, R.layout.item_adapter_timeline_comment, contents , 5);
		contentList.setAdapter(adapter);
		contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Load the next page of comments once the end of the list is reached
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Adding 1 makes vis exceed totalItemCount once the last row is on screen. For
				// example, first=5, visible=5, total=10 gives 11 > 10, so a page is requested.
				// With an empty list (0, 0, 0) vis is 1, which is above 0 and differs from the
				// initial lastVisual of 0, so page 1 is fetched. Storing vis stops repeated
				// callbacks with the same sum from requesting the same page again.
				int vis = firstVisibleItem + 1 + visibleItemCount;
				if (vis > totalItemCount && vis != lastVisual) {
					lastVisual=vis;
					loadContent(Cons.getUGCComment, WEB_CONTEXT);
				}
			}
		});

	}
	
	/**
	 * Restarts paging after a successful post. Resetting lastRow makes the next request use row 1.
	 * Incrementing loadGeneration makes pending results from earlier loads be dropped. Setting
	 * lastVisual to 1 keeps the scroll listener from also requesting page 1 for the emptied list.
	 */
	private void reloadContent() {
		lastRow = 0;
		loadGeneration++;
		// The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
		lastVisual = 1;
		adapter.clear();
		adapter.notifyDataSetChanged();	
		loadContent(Cons.getUGCComment, WEB_CONTEXT);
	}
	
	/**
	 * Value substituted for [rows]; each loadContent call pre-increments it, so requests go out as
	 * 1, 2, 3 and so on until reloadContent resets it.
	 */
	int lastRow = 0;
	/**
	 * Counts reloads; each request captures the value current when it starts.
	 */
	int loadGeneration = 0;
	// last sum that asked for a page from the scroll listener
	int lastVisual = 0;
	private void loadContent(final String url, final String context) {

		// row and generation are captured before the thread starts, so a reload that happens while
		// the request is in flight cannot change what this request sends or how its result is
		// judged.
		final int row = ++lastRow;
		final int generation = loadGeneration;
		new Thread() {
			@Override
			public void run() {
				String tempUrl = "";
				// Fills the URL template's placeholders; the user id is reread from preferences
				// here rather than taken from uid.
				tempUrl = url.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
				tempUrl = tempUrl.replace("[ugc_id]", ugcId);
				tempUrl = tempUrl.replace("[rows]", String.valueOf(row));
				try {
					HttpUtils.webGet(tempUrl, context, new WebResultListener() {
						@Override
						public void onResult(final String data, final String resultContext, final Object addData) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Results of a load started before reloadContent are dropped.
									if (generation == loadGeneration) {
										WriteComment_.this.onResult(data, resultContext, addData);
									}
								}
							});
						}
					});
				} catch (NullPointerException e) {

				}
			}
		}.start();
	}
	
    /**
     * Button handler. Text of two characters or fewer after trimming (e.g. "ok") only shows the
     * tl_comment_tag toast. While a post is running, enablepost is false, so further taps build
     * the parameters but send nothing.
     */
    public void sendComment(View view) {
    text = commentMessage.getText().toString().trim();
    if(text.length()>2) {
        HashMap<String,String>params = new HashMap<String,String>();
        params.put("uid",uid);
        params.put("ugdid",ugcId);
        params.put("text", text);

        MyAsyncTask asynctask=new MyAsyncTask();

             if (enablepost) {
                 enablepost = false;
                 asynctask.execute(params);
             }
         } else
            Customlog.makeText(this,R.string.tl_comment_tag, Toast.LENGTH_SHORT);
    }

    /**
     * Posts the comment as multipart form data and reports the server's status and message on the
     * UI thread.
     */
    private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {

         protected Context applicationContext;
         Dialog prodialog;
         String urlServer=Cons.commentUGC;

         /**
          * An optional first argument replaces the default Cons.commentUGC endpoint; sendComment
          * passes none.
          */
         public MyAsyncTask( String...urlServer){
             super();

             if(urlServer.length>0)
                 this.urlServer = urlServer[0];
         }

         @Override
         protected void onPreExecute()
         {
             // Full-screen translucent progress dialog. It lets touches pass outside it and can be
             // cancelled, but cancelling it does not stop the task.
             prodialog = new Dialog(WriteComment_.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
             prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
             prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                     WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
             prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                     WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
             prodialog.setCancelable(true);
             prodialog.show();
         }

         @Override
         protected Pair doInBackground(HashMap<String, String>... params) {

             HttpURLConnection conn = null;
             DataOutputStream dos = null;
             String lineEnd = "\r\n";
             String twoHyphens = "--";
             String boundary = "*****";

             HashMap<String, String> postData = params[0];

             // These defaults are returned whenever the connection, the write or the response read
             // fails.
             String resultMessage = UNK_MSG;
             String resultStatus = NOK;
             Pair pair = new Pair();
             pair.message = resultMessage;
             pair.status = resultStatus;

             try {
                 URL url = new URL(urlServer);
                 conn = (HttpURLConnection) url.openConnection();
                 conn.setDoInput(true);
                 conn.setDoOutput(true);
                 conn.setUseCaches(false);
                 conn.setRequestMethod("POST");
                 conn.setRequestProperty("Connection", "Keep-Alive");
                 conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                 dos = new DataOutputStream(conn.getOutputStream());

                 // Each form field becomes a part with a Content-Disposition name header, a blank
                 // line and the value encoded as UTF-8 bytes, so non-ASCII comment text is kept.
                 // Header strings go through writeBytes, which writes only the low byte of each
                 // char.
                 Set<String> keys = postData.keySet();
                 for (String key : keys) {
                     Customlog.d("User SignIn", "POST- " + key);
                     dos.writeBytes(twoHyphens + boundary + lineEnd);
                     dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
                     dos.writeBytes(lineEnd);
                     dos.writeBytes(lineEnd);
                     dos.write(postData.get(key).getBytes("UTF-8"));
                     dos.writeBytes(lineEnd);
                     dos.writeBytes(twoHyphens + boundary + lineEnd);
                 }

                 // closing boundary of the multipart form data
                 dos.writeBytes(lineEnd);
                 // The final "--*****--" line ends the multipart body.
                 dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                 // Response from the server (code and message)
                 int serverResponseCode = conn.getResponseCode();
                 String serverResponseMessage = conn.getResponseMessage();

                 Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
                 // HttpURLConnection throws from getInputStream on error response codes, so those
                 // cases jump to the outer catch with the default pair.
                 String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());
                 Customlog.d("responseMessage", responseMessage);

                 // The reply must be a JSON object with "status" and "message". If only "message"
                 // is missing, the new status is kept alongside UNK_MSG.
                 try {
                     JSONObject dataResult = new JSONObject(responseMessage);
                     resultStatus = dataResult.getString("status").trim();
                     resultMessage = dataResult.getString("message").trim();
                 } catch (JSONException e) {
                 } catch (NullPointerException e) {

                 }

                 dos.flush();
                 dos.close();

                 pair.message = resultMessage;
                 pair.status = resultStatus;
             } catch (Exception e) {
                 e.printStackTrace();
             } finally {
                 // Closes the stream and drops the connection on every path; closing an already
                 // closed stream is harmless here.
                 if (dos != null) {
                     try {
                         dos.close();
                     } catch (Exception e) {
                     }
                 }
                 if (conn != null) {
                     conn.disconnect();
                 }
             }

             return pair;
         }

         @Override
         protected void onPostExecute(Pair pair) {

             if(prodialog.isShowing())prodialog.dismiss();
             enablepost = true;
             String responseMessage = pair.message.toString();
             String responseStatus = pair.status.toString();
             Customlog.d("onPostExecute",pair.status);
             responseMessage = responseMessage.trim();
             Customlog.d(Cons.APP_ALIAS,responseMessage);

             if (responseStatus.equalsIgnoreCase(OTHER)) {
                 Customlog.makeText(WriteComment_.this, responseMessage, Toast.LENGTH_SHORT);
             } else if (responseStatus.equalsIgnoreCase(NOK)) {
                 Customlog.makeText(WriteComment_.this, responseMessage, Toast.LENGTH_SHORT);
             } else if (responseStatus.equalsIgnoreCase(OK)) {
                 commentMessage.setText("");
                 Customlog.makeText(WriteComment_.this, responseMessage, Toast.LENGTH_SHORT);
                 reloadContent();
             } else {
                 Customlog.makeText(WriteComment_.this, responseMessage, Toast.LENGTH_SHORT);
             }

         }
     }

	
	 @Override
	    public void onResult(final String data, final String context, Object addData) {
		 if(data==null || data.length() == 0){
			 runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Customlog.makeText(WriteComment_.this, R.string.toast_error_load_comment,Toast.LENGTH_SHORT);
				}
			});
		 }else{
		 		
	        runOnUiThread(new Runnable() {				
				@Override
				public void run() {					
					HashMap<String, String> toBeStored = new HashMap<String, String>();
					try {
						JSONObject jObject = new JSONObject(data);
						String JSONArrayList = jObject.getString("data").trim();
						String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
			            String[] attributes = {"id","text","date","uid","name","avatar"};
			            
			            for (int i = 0; i < arrStrJson.length; i++) {
			            	toBeStored = JsonParser.fromJsonToMap(arrStrJson[i], attributes);

		                    if (!toBeStored.isEmpty()) {
		                    	try {
		                        	pBar.setVisibility(View.GONE);
								} catch (Exception e) {
								}
		                        
		                        adapter.add(new Content(toBeStored));
		                    }
		                }
					} catch (JSONException e) {
						e.printStackTrace();
						pBar.setVisibility(View.GONE);
						Customlog.makeText(WriteComment_.this, R.string.toast_error_load_comment, Toast.LENGTH_SHORT);
					} catch (ConnectException e) {
						e.printStackTrace();
					}
				}
         });
		 }
	 }
    
     /**
      * Sets the shared static Cons.doReload flag before closing this screen.
      */
     public void goBack(View view){  
    	 Cons.doReload = true;  
         finish();  
     }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	Cons.doReload = true;  
        finish();  
    }

	/**
	 * Reads from the app's global preference file and returns "" for a missing key.
	 */
	private String loadPreferences( final String key) {
		SharedPreferences preferences = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
    // Handle http connection result status
    final String OK = "ok";
    final String NOK = "nok";
    final String OTHER = "unk";
    final String UNK_MSG = Constant.UNKNOWN_MESSAGE;
    String WEB_CONTEXT = "SecondScreen";
    /**
     * Cleared by sendComment and set again only in onPostExecute, which allows one post in flight
     * at a time.
     */
    Boolean enablepost = true;
    
    /**
     * Hides the menu drawer if it is showing; otherwise it does nothing.
     */
    public void dismisMenu(View v) {
    	final LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}
    }

    /**
     * Closes the drawer and then opens the screen for menu positions 0 to 3. Positions 2 and 3
     * also pass the HOME_MENU title and a page URL. Any other index only closes the drawer.
     */
    protected void selectedIndex(int index){
		Intent i;
		final LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		}
		switch (index) {
		case 0: i = new Intent(getApplicationContext(), UserProfile.class);
			startActivity(i);	
			break;
		case 1: i = new Intent(getApplicationContext(), QRInbox.class);
			startActivity(i);
			break;		
		case 2: i = new Intent(getApplicationContext(), SecondScreenContact.class);
			i.putExtra("title", Constant.HOME_MENU[index]); 	
			i.putExtra("description", Cons.CONTACT_URL);
			startActivity(i);
			break;
		case 3: i = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
			i.putExtra("title", Constant.HOME_MENU[index]); 	
			i.putExtra("description", Cons.ABOUT_URL);
			startActivity(i);
			break;
		default:
			break;
		}
	}

    public void scanQRCode(View v) {
    	Intent i = new Intent(getApplicationContext(),QRScanner.class);
    	startActivity(i);
    }
    
    public void notificationIcon(View v) {
    	Intent i = new Intent(getApplicationContext(),Notification.class);
		startActivity(i);
    }
    
    public void streamIcon(View v) {
    	Intent i = new Intent(getApplicationContext(),StremingActivity.class);
		startActivity(i);
    }
    
    /**
     * Shows the drawer and builds a fresh adapter and click listener on every call; a tapped row
     * goes to selectedIndex by its position.
     */
    public void showMenu(View v) {
    	final LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
		menu.setVisibility(View.VISIBLE);
		
		ListView homeList;
		homeList = (ListView) findViewById(R.id.listMenu);
		MenuArrayAdapter adapter = new MenuArrayAdapter(this, Constant.HOME_MENU);
		homeList.setAdapter(adapter);
		
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				selectedIndex(position);
			}
		});
    }
}
