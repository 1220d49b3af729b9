/*
 * Binds favourite programs to list rows that show a title and a remove area, with no image.
 * Tapping the remove area opens a confirm dialog cached in the row's Holder. Confirming starts
 * MyAsyncTask, which shows a progress dialog, posts uid and pid as multipart form fields and reads
 * a JSON status and message. The same confirm step removes "#pid#" from the stored subscriptions
 * string, drops the item from the list and refreshes it, without waiting for the reply.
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
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.ImageManager;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAdapterList extends ArrayAdapter<Content> {

	public ImageLoader imageLoader; 
	private Activity activity;
	private ArrayList<Content> items;
	private Holder holder;
	private ImageManager imageManager;
	private LayoutInflater mInflater;
	private int layoutResource  ;
	/**
	 * Only the second and third constructors set it; getView here loads no images.
	 */
	private int round = 0 ;
	/**
	 * Set to the position of the row most recently bound by getView.
	 */
	private int itemPos ;
	/**
	 * Posted as the "uid" field; remains "0" unless the third constructor passes one in.
	 */
	private String uid = "0";
	/**
	 * Delimiter around each stored program id: removing 12 from "#12#34#" yields "#34#".
	 */
	String hash = "#";
	/**
	 * Matched case-insensitively against the reply status; NOK and UNK_MSG are also the defaults
	 * returned when the request fails.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	private Context ctx ;

	public FavoriteAdapterList(Activity a , Context context,int layoutResource, ArrayList<Content> item) {
		super(context, layoutResource, item);
		this.items = item;
		this.activity = a;
		this.layoutResource = layoutResource;
		this.mInflater = LayoutInflater.from(context);
		this.imageManager = new ImageManager(context);
		// This cast lookup from the activity overrides the inflater built from context just above.
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public FavoriteAdapterList(Activity a , Context context,int layoutResource, ArrayList<Content> item,int round) {
		super(context, layoutResource, item);
		this.items = item;
		this.activity = a;
		this.layoutResource = layoutResource;
		this.mInflater = LayoutInflater.from(context);
		this.imageManager = new ImageManager(context);
		this.round = round;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public FavoriteAdapterList(Activity a , Context context,int layoutResource, ArrayList<Content> item,int round , String UID ) {
		super(context, layoutResource, item);
		this.ctx = ctx ;
		this.items = item;
		this.activity = a;
		this.layoutResource = layoutResource;
		this.mInflater = LayoutInflater.from(context);
		this.imageManager = new ImageManager(context);
		this.round = round;
		this.uid = UID;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * Returns the position itself, so ids change as earlier items are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Overwritten on every bind, so it holds the last position drawn, which need not be the
		// row the user taps.
		itemPos = position ;
		holder = new Holder();
		if (convertView == null) {
			convertView = mInflater.inflate(layoutResource, null);
			holder.view_1 = (TextView) convertView.findViewById(R.id.titleProgram);
			holder.LinearLayout_1 = (LinearLayout) convertView.findViewById(R.id.layoutRemove);
			// The dialog is created only on first inflation and kept in the Holder, so scrolling
			// reuses dialogs instead of creating one per bind.
			holder.dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holder.dialog.setContentView(R.layout.secondscreen_def_dialog_two);
			// These flags let touches outside the dialog pass to the windows behind it.
			holder.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holder.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holder.buttonOne = (LinearLayout) holder.dialog.findViewById(R.id.buttonOne);
			holder.buttonTwo = (LinearLayout) holder.dialog.findViewById(R.id.buttonTwo);
			holder.dialogText = (TextView) holder.dialog.findViewById(R.id.disclaimerText);
			holder.buttonTwoText = (TextView) holder.dialog.findViewById(R.id.buttonTwoText);
			holder.dialogText.setText(R.string.popup_remove_fav);
			holder.buttonTwoText.setText(R.string.button_yes);

			convertView.setTag(holder);
		}
		else 
		{
			// Recycled views return the Holder attached when they were inflated.
			holder = (Holder) convertView.getTag();
		}

		//Program Title
		holder.view_1.setText(items.get(position).getTitle());
		// The final copy lets the listeners keep this row's Holder after the shared holder field
		// moves on.
		final Holder rowHolder = holder;

		// Replaced on each bind, so a reused view always removes the item it currently displays.
		holder.LinearLayout_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rowHolder.dialog.show();
				// The dialog buttons get fresh listeners on every show, so only the latest tapped
				// row is acted on.
				rowHolder.buttonOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rowHolder.dialog.dismiss();
					}
				});

				rowHolder.buttonTwo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the id and logs the title while the item is still at this
						// position.
						String pid = items.get(position).getId();
						Log.d("Remove","Success remove : " + items.get(position).getTitle() + " and Program Id = : " + items.get(position).getId() );
						Log.d("URL",uid + " pid : " + pid);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", uid);
						params.put("pid", pid);
						MyAsyncTask unsubscribe = new MyAsyncTask();
						unsubscribe.execute(params);
						// The stored string is changed before the server replies, and is not
						// restored if it fails.
						unSubscribeProgram(pid);
						rowHolder.dialog.dismiss();
						// remove shifts later items down; notifyDataSetChanged then re-binds rows
						// with their new positions.
						items.remove(position) ;
						notifyDataSetChanged();
					}
				});
			}
		});
		return convertView;
	}


	/**
	 * Treats the object as a View and detaches it from the container.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}


	/**
	 * True only when both refer to the same object.
	 */
	public boolean isViewFromObject(View view , Object object) {
		return view == object;
	}

	/**
	 * Reads the "#"-wrapped id list, collapses "#programId#" to "#" and writes it back; an absent
	 * id or empty value saves the same string.
	 */
	private void unSubscribeProgram(String programId) {
		String value = "";

		value = loadPreferences(Cons.PREF_SUBSC_PROGRAM);		
		value = value.replace(hash + programId + hash, hash);
		savePreferences(Cons.PREF_SUBSC_PROGRAM, value);	
	}

	private String loadPreferences(String key) {
		SharedPreferences sp = getContext().getSharedPreferences(Cons.GLOBAL_PREF, Activity.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	// store shared preferences
	private void savePreferences(String key, String value) {
		SharedPreferences sp = getContext().getSharedPreferences(Cons.GLOBAL_PREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// Synchronous write; a failed commit goes unnoticed because the result is not checked.
		editor.commit(); // commit changes    
	}

	/**
	 * Holds the reply status and message handed from doInBackground to onPostExecute.
	 */
	private class Pair {
		public String message;
		public String status;
	}

	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		protected Context applicationContext;
		String urlServer = Cons.removeUserFavorite;
		Holder holders = new Holder();
		/**
		 * Passing a URL replaces Cons.removeUserFavorite; getView constructs the task without one.
		 */
		public MyAsyncTask(String... params) {

			if (params.length > 0) {
				urlServer = params[0];
			}

		}

		/**
		 * UI-thread step before the request that shows a cancelable progress dialog over the
		 * screen.
		 */
		@Override

		protected void onPreExecute() {
			holders.prodialog = new Dialog(getContext(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			holders.prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			holders.prodialog
			.getWindow()
			.setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog
			.getWindow()
			.setFlags(
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

			holders.prodialog.setCancelable(true);

			holders.prodialog.show();

		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... arg0) {
			Pair p;
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			InputStream isr = null;
			// Only the first argument to execute is used.
			HashMap<String, String> urlParam = arg0[0];
			String messages = UNK_MSG;
			// Stored in p before the request, so a network or stream failure returns "nok" with
			// the unknown message.
			String status = NOK;
			p = new Pair();

			p.message = messages;
			p.status = status;
			try
			{
				URL url = new URL(urlServer);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
						+ boundary);

				dos = new DataOutputStream(conn.getOutputStream());

				// Part order follows HashMap iteration, which is not fixed.
				Set<String> keys = urlParam.keySet();
				for (String key : keys) {
					Customlog.d("User SignIn", "POST- " + key);
					// For "pid" this writes "--*****", the Content-Disposition header naming pid,
					// an empty line, the id, and another "--*****" line.
					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
					dos.writeBytes(lineEnd);
					dos.writeBytes(lineEnd);
					dos.writeBytes(urlParam.get(key));
					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + lineEnd);
				}

				dos.writeBytes(lineEnd);
				// Terminating delimiter "--*****--" followed by CRLF.
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the status sends the request and blocks for the reply.
				int serverResponseCode = conn.getResponseCode();
				String serverResponseMessage = conn.getResponseMessage();
				Customlog.d(serverResponseCode + "", serverResponseMessage);
				// Error statuses make getInputStream throw, so p keeps its defaults.
				isr = conn.getInputStream();
				String responseMessage = HttpUtils.getContentFromInputStream(isr);
				Customlog.d("responseMessage", responseMessage);

				try 
				{
					JSONObject jobisn = new JSONObject(responseMessage);
					// A reply lacking "message" still keeps the parsed status, with the default
					// message.
					status = jobisn.getString("status").trim();
					messages = jobisn.getString("message").trim();
				} 
				catch (JSONException e)
				{
				}
				catch (NullPointerException e)
				{

				}

				dos.flush();
				dos.close();
				p.message = messages;
				p.status = status;

			}catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Cleanup runs on both success and failure; close errors are ignored.
				if (isr != null) { try { isr.close(); } catch (Exception e) { } }
				if (dos != null) { try { dos.close(); } catch (Exception e) { } }
				if (conn != null) { conn.disconnect(); }
			}

			return p;

		}

		/**
		 * UI-thread step after the request: hides the progress dialog, then logs the status and
		 * trimmed message.
		 */
		@Override
		protected void onPostExecute(Pair response) {

			if (holders.prodialog.isShowing())
			{
				holders.prodialog.dismiss();

			}


			try
			{
				Log.d("Dialog",String.valueOf(holders.prodialog.isShowing()));

			}
			catch(Exception ex)
			{

			}
			String  response_message  = response.message.toString();
			String  response_status   = response.status.toString();
			Customlog.d("onPostExecute", response.status);
			response_message = response_message.trim();
			Customlog.d(Cons.APP_ALIAS, response_message);

			if (response_status.equalsIgnoreCase(OTHER))
			{
			}
			else if (response_status.equalsIgnoreCase(NOK))
			{
			}
			else if (response_status.equalsIgnoreCase(OK))
			{
			}
		}
	}//end async

}
