/*
 * An ArrayAdapter that shows each Content item as a title and a square thumbnail, loading the
 * image through one of two loaders chosen by the round value given at construction. getView reuses
 * row views by keeping a Holder in the view's tag. A private AsyncTask posts a map of fields as
 * multipart form data and reads status and message from a JSON reply while a translucent progress
 * dialog is shown. Helpers read and rewrite a hash-delimited list of program ids in shared
 * preferences.
 */
package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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

public class AdsAdapterList extends ArrayAdapter<Content> {
	
	public ImageLoader imageLoader;
	
	/**
	 * Same list handed to the superclass; getView indexes it directly by position.
	 */
	private ArrayList<Content> items;
	private Activity activity;
	Drawable unlikeDraw;
	Drawable likeDraw;
	/**
	 * Delimiter around each stored program id, so the list looks like "#3#5#".
	 */
	String hash = "#";
	String OK = "ok";
	/**
	 * Default status of every request; it stays unless a JSON reply supplies another.
	 */
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	int asc_likeUnlike = 1;
	int asc_abuse = 2;
	/**
	 * Zero selects ImageManager with a placeholder drawable, above zero selects ImageLoader; only
	 * the five- and six-argument constructors set it.
	 */
	private int round = 0;
	private String uid = "0";
	private Context ctx;
	/**
	 * Shared field overwritten on every getView call.
	 */
	private Holder holder;
	boolean like;
	private int layoutResource;
    private LayoutInflater mInflater;
    private ImageManager imageManager;
	int asc_state;
	String currentAPI;
	/**
	 * The inflater is assigned twice; the value kept is the activity's layout inflater service.
	 */
	public AdsAdapterList(Activity act, Context pContext, int layoutResourceId,ArrayList<Content> objects) {
		super(pContext, layoutResourceId, objects);
		items = objects;
		activity = act;
		layoutResource = layoutResourceId;
		mInflater = LayoutInflater.from(pContext);
		imageManager = new ImageManager(pContext);
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
		
	}
	
	public AdsAdapterList(Activity act, Context pContext, int layoutResourceId,ArrayList<Content> objects, int userround) {
		super(pContext, layoutResourceId, objects);
		items = objects;
		activity = act;
		layoutResource = layoutResourceId;
		mInflater = LayoutInflater.from(pContext);
		imageManager = new ImageManager(pContext);
		round = userround;
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	/**
	 * Only this constructor stores ctx and uid; the others leave uid at "0".
	 */
	public AdsAdapterList(Activity act, Context pContext, int layoutResourceId,ArrayList<Content> objects, int userround, String uID) {
		super(pContext, layoutResourceId, objects);
		ctx = pContext;
		items = objects;
		activity = act;
		layoutResource = layoutResourceId;
		mInflater = LayoutInflater.from(pContext);
		imageManager = new ImageManager(pContext);
		round = userround;
		uid = uID;
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
    public long getItemId(int position) {
        return position;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh Holder is built each call but replaced by the cached one when a recycled view
        // arrives.
        holder = new Holder();
		// Views are looked up only when a row is first inflated; later calls read them from the
		// tag.
		if (convertView == null){
			convertView = mInflater.inflate(layoutResource, null);
			holder.view_1a = (TextView) convertView.findViewById(R.id.ugcAdsTitle);
			holder.square_view = (SquareImageView) convertView.findViewById(R.id.thumbnailUGC);
			convertView.setTag(holder);
			
		}else {
			holder = (Holder) convertView.getTag();
		}
		
			holder.view_1a.setText(items.get(position).getTitle());
			
			
			String url = items.get(position).getThumbnail1();
			// With a null thumbnail the image view is cleared.
			if (items.get(position).getThumbnail1() != null) {
				holder.square_view.setTag(url);
				
				// Errors from ImageLoader are swallowed, leaving the view as it was.
				if (round >0)
					try {
						imageLoader.DisplayImage(url, holder.square_view);
						}	
				catch (Exception e) {}
					else{
						imageManager.displayImage(url, activity,
								holder.square_view, R.drawable.ic_no_image);}
			} else {
				// Clearing stops a recycled row from still showing the previous item's image.
				holder.square_view.setImageDrawable(null);
			}

		return convertView;
	}
	
	

	/**
	 * Casts object to View, so any other type throws ClassCastException.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {

		View view = (View) object;
		container.removeView(view);
	}

	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	   
	/**
	 * Result carrier passed from doInBackground to onPostExecute.
	 */
	private class Pair{
		public String message;
		public String status;
	} 
	
	
	
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair>{
		/**
		 * Used when the constructor gets no argument; only the first argument is taken.
		 */
		String urlServer = Cons.removeUserFavorite;
		protected Context applicationContext;
		/**
		 * Holds only the progress dialog of this task.
		 */
		Holder holders = new Holder();
		public MyAsyncTask(String...Url) {
			if(Url.length>0){
				urlServer = Url[0];
			}
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary =  "*****";
			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			// Only the first map is sent; a null value makes writeBytes throw, which the outer
			// catch turns into the default nok result.
			HashMap<String, String> value = params[0];
			String message = UNK_MSG;
			String status = NOK;
			Pair p = new Pair();
			p.message = message;
			p.status = status;

			try{
				URL url = new URL(urlServer);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);//allow inputs
				conn.setDoOutput(true);//allow outputs
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type","multipart/form-data;boundary="+ boundary);

				dos = new DataOutputStream(conn.getOutputStream() );

				// Each key becomes one part, e.g. key id with value 7 writes "--*****", the
				// Content-Disposition line, a blank line, "7", then another "--*****" line.
				Set<String> keys = value.keySet();

				for(String key:keys){
					Customlog.d("User SignIn", "POST- "+key);
					dos.writeBytes(twoHyphens + boundary + lineEnd); 
					dos.writeBytes("Content-Disposition: form-data; name=\""+key+"\""+ lineEnd);
					dos.writeBytes(lineEnd);
					dos.writeBytes(value.get(key));
					dos.writeBytes(lineEnd);   	
					dos.writeBytes(twoHyphens + boundary + lineEnd);
				}

				dos.writeBytes(lineEnd);
				// Closing delimiter "--*****--" ends the body.
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the code sends the request and waits for the reply.
				int serverResponseCode = conn.getResponseCode();
				String serverResponseMessage = conn.getResponseMessage();
				Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
				// For error statuses getInputStream throws, so the defaults are returned.
				String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());
				Customlog.d("responseMessage", responseMessage);
				// A missing key throws JSONException; if status parsed but message did not, the
				// new status is kept with the default message.
				try{
					JSONObject jsonObject = new JSONObject(responseMessage);				

					status = jsonObject.getString("status").trim();
					message = jsonObject.getString("message").trim();

				}catch(JSONException | NullPointerException je){

				}


				dos.flush();
				dos.close();

				p.message = message;
				p.status = status;
				return p;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(dos != null){
					try{
						dos.close();
					}catch(Exception e){}
				}
				if(conn != null){
					conn.disconnect();
				}
			}


			// Reached only after an exception, with p still holding the defaults.
			return p;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, using the adapter's context.
			holders.prodialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holders.prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			// Back press can dismiss the dialog while the request keeps running.
			holders.prodialog.setCancelable(true);
			holders.prodialog.show();

		}

		@Override
		protected void onPostExecute(Pair result) {
			if(holders.prodialog.isShowing()){
	    		holders.prodialog.dismiss();
	    	}
	    	try{
	    		Log.d("Dialog", String.valueOf(holders.prodialog.isShowing()));
	    		}catch(Exception e){}
	    	
			// A null status or message from the task would throw here; every status branch below
			// is empty, so the outcome is only logged.
			String message = result.message.toString();
			String status = result.status.toString();
			Customlog.d("onPostExecute", result.status);
			message = message.trim();
			Customlog.d(Cons.APP_ALIAS, message);

			if(status.equalsIgnoreCase(OTHER)){

			}else if(status.equalsIgnoreCase(NOK)){

			}else if(status.equalsIgnoreCase(OK)){
				
			}
		}

	}
	
	/**
	 * Replaces "#id#" with "#": removing 5 from "#3#5#" gives "#3#", and an absent id leaves the
	 * string unchanged.
	 */
	private void unSubscribeProgram(String prgm_id){

		String PROGRAMS = loadPreferences(Cons.PREF_SUBSC_PROGRAM);

		PROGRAMS = PROGRAMS.replace(hash+prgm_id+hash, hash);

		savePreferences(Cons.PREF_SUBSC_PROGRAM,PROGRAMS);
	}

	private String loadPreferences(String KEY) {

		// Missing key yields an empty string, so the replace above still works.
		return getContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE).getString(KEY, "");
	}

	private void savePreferences(String KEY, String value) {

		SharedPreferences pref = getContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY, value);
		// commit writes synchronously and its boolean result is ignored.
		editor.commit(); // commit changes
	}


	
}
