/*
 * Shows a list of favourite Content items, each row with a title, a thumbnail and a remove control
 * that opens that row's yes/no dialog. Confirming removal starts a background task that posts uid
 * and pid as multipart form data to Cons.removeUserFavorite. It also strips the id from the
 * '#'-delimited subscription string in shared preferences and drops the item from the backing list
 * before refreshing. The list handed to the superclass is the same one held in items, so removing
 * from items changes what the adapter reports. Thumbnails come from ImageLoader with rounding when
 * round is above zero, otherwise from ImageManager.
 */
package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.bradatra.secondscreen.view.SquareImageView;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.ImageManager;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAdapterListv2 extends ArrayAdapter<Content> {
	/**
	 * Same list object given to the ArrayAdapter superclass, so edits here change the adapter's
	 * count and items.
	 */
	private ArrayList<Content> items;
	private int layoutResource;
	private Activity activity;
	public ImageLoader imageLoader; 
	/**
	 * Zero keeps ImageManager loading; any positive value switches getView to rounded loading
	 * through imageLoader.
	 */
	private int round = 0;
	/**
	 * Stays "0" unless the six-argument constructor supplies one; it is posted as the "uid" field
	 * on removal.
	 */
	private String uid = "0";
	/**
	 * Passed to DisplayImageRound; nothing in this class changes it from 1.
	 */
	private int display = 1;
	/**
	 * Overwritten on every getView call, so it only ever holds the most recently bound row's
	 * holder.
	 */
	private Holder holder;
	private int itemPos;
	/**
	 * Delimiter around each program id in the saved subscription string.
	 */
	String hash = "#";
	
	/**
	 * Status values compared case-insensitively with the server's "status" field; NOK is also the
	 * default result before a response is parsed.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	/**
	 * Message kept in the result when no response message could be read.
	 */
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	
	private ImageManager imageManager;
	private LayoutInflater mInflater;
	private Context ctx;

	public FavoriteAdapterListv2(Activity context, Context context2, int layoutResource, ArrayList<Content> items) {
		super(context2, layoutResource, items);
		this.items = items;
		this.activity = context;
		this.layoutResource = layoutResource;
		mInflater 		= LayoutInflater.from(context2);
		imageManager 	= new ImageManager(context2);
		// Replaces the inflater taken from context2 with one from the activity, so rows inflate
		// against the activity context.
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public FavoriteAdapterListv2(Activity context, Context context2, int layoutResource, ArrayList<Content> items, int round) {
		super(context2, layoutResource, items);
		this.items = items;
		this.activity = context;
		this.layoutResource = layoutResource;
		mInflater 		= LayoutInflater.from(context2);
		imageManager 	= new ImageManager(context2);
		this.round 		= round;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	
	public FavoriteAdapterListv2(Activity context, Context context2, int layoutResource, ArrayList<Content> items, int round, String uid) {
		super(context2, layoutResource, items);
		this.ctx 		= ctx;
		this.items 		= items;
		this.activity 	= context;
		this.layoutResource = layoutResource;
		mInflater 		= LayoutInflater.from(context2);
		imageManager 	= new ImageManager(context2);
		this.round 		= round;
		this.uid		= uid;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so after a removal every later item's id drops by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemPos = position;
		// A fresh Holder is made even for recycled rows, then replaced by the one stored in the
		// view's tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = (View) mInflater.inflate(layoutResource, null);
			
			holder.view_1 = ((TextView) convertView.findViewById(R.id.titleProgram));
			holder.square_view = ((SquareImageView)convertView.findViewById(R.id.imgProgram));
			holder.LinearLayout_1 = ((LinearLayout)convertView.findViewById(R.id.layoutRemove));
			// One dialog is built per inflated row and kept in its holder, so recycled rows reuse
			// their dialog instead of building another.
			holder.dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holder.dialog.setContentView(R.layout.secondscreen_def_dialog_two);
			// Lets touches outside the dialog reach windows behind it and reports those outside
			// touches to the dialog.
			holder.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holder.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holder.buttonOne = (LinearLayout) holder.dialog.findViewById(R.id.buttonOne);
			holder.buttonTwo = (LinearLayout) holder.dialog.findViewById(R.id.buttonTwo);
			
			holder.dialogText = (TextView) holder.dialog.findViewById(R.id.disclaimerText);
			holder.buttonTwoText = (TextView) holder.dialog.findViewById(R.id.buttonTwoText);
			holder.dialogText.setText(R.string.popup_remove_fav);
			holder.buttonTwoText.setText(R.string.button_yes);
			
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		

		holder.view_1.setText(items.get(position).getTitle());
		// Final copy needed because the holder field is replaced on the next getView; the
		// listeners must keep pointing at this row's dialog and buttons.
		final Holder rowHolder = holder;
		// Reassigned on every bind so the listener refers to the position this row currently
		// shows.
		holder.LinearLayout_1.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				rowHolder.dialog.show();
				// Button listeners are set on each show, replacing the previous ones, so they use
				// the position from the latest bind.
				rowHolder.buttonOne.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rowHolder.dialog.dismiss();
					}
				});
				
				rowHolder.buttonTwo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Position is the one captured at bind time; after remove and
						// notifyDataSetChanged the rows rebind and pick up shifted positions.
						String pid = items.get(position).getId();
						Log.d("Remove", "Success remove : "+items.get(position).getTitle()+ " and Program Id = : "+items.get(position).getId());
						Log.d("URL", uid+" pid : "+pid);
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", uid);
						params.put("pid", pid);
						
						// The task runs without waiting; the list and preferences are changed
						// right away, whatever the server later answers.
						MyAsyncTask asyn = new MyAsyncTask();
						asyn.execute(params);
						
						unSubscribeProgram(pid);
						
						rowHolder.dialog.dismiss();
						// Removing shifts later items down one slot, e.g. removing index 2 of 5
						// leaves old index 3 at 2.
						items.remove(position);
						notifyDataSetChanged();
					}
				});
				
			}
		});
		
		// The tag records which URL this image view was bound to.
		if(items.get(position).getThumbnail3()!=null){
			 holder.square_view.setTag(items.get(position).getThumbnail3());
			 String imageBuff=items.get(position).getThumbnail3().toString();
			 
			 if(round > 0){
				 try{
					 // Any exception from rounded loading is swallowed and leaves the view's
					 // current image.
					 imageLoader.DisplayImageRound(imageBuff, holder.square_view, display);
				 }catch(Exception e){
					 
				 }
				
			 }else{
				imageManager.displayImage(items.get(position).getThumbnail3(), activity, holder.square_view, com.library.R.drawable.ic_launcher);
			 }
		} else {
			// Clearing tag and drawable stops a recycled row from keeping the previous item's
			// thumbnail.
			holder.square_view.setTag(null);
			holder.square_view.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * Takes one parameter map, posts it, and yields a Pair of status and message from the server's
	 * JSON reply.
	 */
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		protected Context applicationContext;
		String urlServer = Cons.removeUserFavorite;
		Holder holders = new Holder();
		
		/**
		 * An optional first argument overrides the URL; getView passes none, so
		 * Cons.removeUserFavorite is used.
		 */
		public MyAsyncTask(String... params) {
			if (params.length > 0)
				this.urlServer = params[0];
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the progress dialog can be cancelled by
			// the user.
			holders.prodialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holders.prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holders.prodialog.setCancelable(true);
			holders.prodialog.show();
			
		}
		
		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// Must match the boundary named in the Content-Type header.
			String boundary = "*****";

			HashMap<String, String> paramsToPost = params[0];

			String resultMessage = UNK_MSG;
			String resultStatus = NOK;
			// Preset to the unknown message and "nok", so any failure before the end returns
			// these.
			Pair p = new Pair();
			p.message = resultMessage;
			p.status = resultStatus;
			
			HttpURLConnection conn = null;
			DataOutputStream request = null;
			try {
				URL url = new URL(urlServer);
				conn = (HttpURLConnection) url.openConnection();

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);

				request = new DataOutputStream(conn.getOutputStream());

				// Now we iterate through our parameters
				Set<String> keySet = paramsToPost.keySet();
				// Each entry is written as a boundary line, a Content-Disposition header naming
				// the field, a blank line, then the value.
				for (String s : keySet) {
					Customlog.d("User SignIn", "POST- " + s);
					request.writeBytes(twoHyphens + boundary + lineEnd);
					request.writeBytes("Content-Disposition: form-data; name=\""+ s + "\"");
					request.writeBytes(lineEnd);
					request.writeBytes(lineEnd);
					request.writeBytes(paramsToPost.get(s));
					request.writeBytes(lineEnd);
					request.writeBytes(twoHyphens + boundary + lineEnd);
				}

				request.writeBytes(lineEnd);
				// Closing delimiter: the boundary followed by "--".
				request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the response code completes the request; a status of 400 or higher makes
				// getInputStream throw, which lands in the outer catch and keeps the defaults.
				int serverResponseCode = conn.getResponseCode();
				String serverResponseMessage = conn.getResponseMessage();
				Customlog.d(String.valueOf(serverResponseCode),serverResponseMessage);
				
				String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());

				Customlog.d("responseMessage", responseMessage);
				// Expects a JSON object with "status" and "message"; invalid JSON or a missing key
				// stops parsing, leaving whatever was read so far and defaults for the rest.
				try{
					JSONObject json = new JSONObject(responseMessage);
					JSONObject jsonStat = json;
					resultStatus = jsonStat.getString("status").trim();
					resultMessage = jsonStat.getString("message").trim();
				}catch(JSONException e){
					
				}catch (NullPointerException npe) {
					
				}
				request.flush();
				request.close();				
				// Reached only after a full round trip, so the Pair changes only on that path.
				p.message = resultMessage;
				p.status = resultStatus;
			} catch (Exception e) {
				e.printStackTrace();

			}
			finally {
				// Closing again after the earlier close is allowed, and disconnect releases the
				// connection on every path.
				if (request != null) {
					try {
						request.close();
					} catch (Exception e) {
					}
				}
				if (conn != null) conn.disconnect();
			}
			return p;
		}

		@Override
		protected void onPostExecute(Pair p) {
			// Dismisses the progress dialog opened in onPreExecute once the result is back on the
			// UI thread.
			if(holders.prodialog.isShowing()) holders.prodialog.dismiss();
			try{Log.d("Dialog",String.valueOf(holders.prodialog.isShowing()));}catch(Exception e){}
			
			String responseMessage = p.message.toString();
			String responseStatus = p.status.toString();
			Customlog.d("onPostExecute",p.status);
			responseMessage = responseMessage.trim();
			Customlog.d(Cons.APP_ALIAS, responseMessage);

			if (responseStatus.equalsIgnoreCase(OTHER)|| responseStatus.equalsIgnoreCase(NOK)) {
				
			}else if(responseStatus.equalsIgnoreCase(OK)){
				
			}
		}
	}//end of async class

	
	/**
	 * Simple holder for the two strings returned from doInBackground.
	 */
	private class Pair{
		public String message;
		public String status;
	}
	
	/**
	 * Removes the given view from the container; the object is expected to be a View.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison, so only the same View instance matches.
		return view == object;
	}
	
	/**
	 * Replaces "#id#" with "#", e.g. "#12#34#" with id 12 becomes "#34#"; an id not present leaves
	 * the string unchanged.
	 */
	private void unSubscribeProgram(String programId) {
		String progSubsc = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
		progSubsc = progSubsc.replace(hash+programId+hash, hash);
		savePreferences(Cons.PREF_SUBSC_PROGRAM,progSubsc);
	}

	private String loadPreferences(String label) {
		SharedPreferences mPrefs =  this.getContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		// Returns an empty string when nothing is saved, which unSubscribeProgram then writes back
		// unchanged.
		return mPrefs.getString(label, "");
	}
	
	private void savePreferences(String label, String val) {
		SharedPreferences mPrefs = this.getContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(label, val);
		// commit writes synchronously on the calling thread, here the UI thread.
		editor.commit();
	}
}
