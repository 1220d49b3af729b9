/*
 * Binds a list of Content comments to rows that show the poster's name, a display timestamp, the
 * message text and a square avatar, and opens AvatarPreview when an avatar is tapped. getView
 * inflates the row layout only when no view is passed for reuse, and keeps the row's widgets in a
 * Holder stored as the view's tag. The round value given at construction picks the avatar loader:
 * Picasso when it is above zero, ImageManager otherwise. The class also carries helpers for a
 * hash-delimited subscription list in shared preferences. It also has a background task that posts
 * a multipart form and reads back a JSON status and message.
 */
package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.bradatra.secondscreen.activities.leaf.AvatarPreview;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.bradatra.secondscreen.view.SquareImageView;
import com.squareup.picasso.Picasso;
import com.utils.DateUtil;
import com.utils.HttpUtils;
import com.utils.ImageDownloader;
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

public class UGCCommentAdapter extends ArrayAdapter<Content> {

	private Context ctx;
	private ArrayList<Content> items;
	/**
	 * Shared by every getView call and reassigned on each one, so it only points at the row bound
	 * last; the click listener reads items through its own captured position instead.
	 */
	private Holder holder;
	/**
	 * Position of the most recent getView call; every bind overwrites it.
	 */
	private int itemPos;
	private Activity activity;
	private int layoutResource;
	private LayoutInflater mInflater;
	/**
	 * Above zero, avatars load through Picasso, and pending Picasso requests are cancelled for
	 * rows without an avatar; zero or below uses ImageManager. Only the second and third
	 * constructors change it.
	 */
	private int round = 0;
	private ImageManager imageManager;
	/**
	 * Stays "0" unless the third constructor is used.
	 */
	private String uid = "0";
	
	private final ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Delimiter that wraps each entry of the subscription list kept in preferences; see
	 * unSubscribeProgram.
	 */
	String hash = "#";
	/**
	 * Status values that onPostExecute compares ignoring case; NOK is also the status a request
	 * reports until a reply is parsed.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	public ImageLoader imageLoader;

	/**
	 * Leaves round at 0, so avatars load through ImageManager, and leaves uid at "0".
	 */
	public UGCCommentAdapter(Activity a, Context context, int textViewResourceId, ArrayList<Content> data) {
		super(context, textViewResourceId, data);
		this.ctx = context;
		this.items = data;
		this.activity = a;
		layoutResource = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		// This inflater, taken from the activity, replaces the one built from context a few lines
		// above, so rows are inflated through the activity.
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	/**
	 * Same as the first constructor but also sets round, which decides the avatar loader.
	 */
	public UGCCommentAdapter(Activity a, Context context, int textViewResourceId, ArrayList<Content> data, int round) {
		super(context, textViewResourceId, data);
		this.items = data;
		this.activity = a;
		this.ctx = context;
		this.layoutResource = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	/**
	 * Same as the round constructor but also sets uid.
	 */
	public UGCCommentAdapter(Activity a, Context context, int textViewResourceId, ArrayList<Content> data, int round, String theUID) {
		super(context, textViewResourceId, data);
		this.ctx = context;
		this.items = data;
		this.activity = a;
		layoutResource = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		this.uid = theUID;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
    public long getItemId(int position) {
        return position;
    }
	
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.itemPos = position;
        holder = new Holder();
        // A new row is inflated and its widgets looked up once; a reused row gets its Holder back
        // from the tag, and the Holder made just above is dropped.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResource, null);

            holder.view_1 = (TextView) convertView.findViewById(R.id.uploaderName);
            holder.view_2 = (TextView) convertView.findViewById(R.id.uploaderPostTime);
            holder.view_3 = (TextView) convertView.findViewById(R.id.uploaderMessage);
            holder.square_view = (SquareImageView) convertView.findViewById(R.id.imgUploader);
            // the layout's own picture, shown again for a row without an avatar
            holder.square_view.setTag(R.id.imgUploader, holder.square_view.getDrawable());

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        String dateUGC = items.get(position).getDateUploaderUGC();

	    // The raw date is turned into a display string by DateUtil before it is bound.
	    dateUGC = DateUtil.secondScreenTimeStamp(dateUGC);
	    
        holder.view_1.setText(items.get(position).getName());
		holder.view_2.setText(dateUGC);
	    holder.view_3.setText(items.get(position).getText());
	    
	    String avatarUploader = items.get(position).getAvatarUploaderUGC();
	    
	    // A reused row may still show the previous item's avatar, so without an avatar the
	    // layout's default picture is put back. When round is above zero, any Picasso load still
	    // running for the old item is cancelled, so it cannot land on this row.
	    if(avatarUploader == null){
			if(round > 0){
				Picasso.with(ctx).cancelRequest(holder.square_view);
			}
			holder.square_view.setTag(null);
			holder.square_view.setImageDrawable((Drawable) holder.square_view.getTag(R.id.imgUploader));
		}
	    // The avatar URL is kept as the image view's plain tag; for a row without an avatar that
	    // tag is null.
	    if(items.get(position).getAvatarUploaderUGC() != null){
			holder.square_view.setTag(avatarUploader);
			if(round > 0){
				try {
					// ic_no_image shows while loading and ic_contact_picture_large if the load
					// fails; an exception thrown while starting the load is swallowed and the view
					// is left as it was.
					Picasso.with(ctx)
					.load(avatarUploader)
					.placeholder(R.drawable.ic_no_image)
					.error(R.drawable.ic_contact_picture_large)
					.into(holder.square_view);
					
				}
				catch(Exception e){
					
				}
			}
			else {
				// With round at zero or below, ImageManager loads the avatar and is handed
				// ic_no_image as its default image resource.
				imageManager.displayImage(avatarUploader, activity, holder.square_view, R.drawable.ic_no_image);
			}
			
		}
		// A new listener is set on every bind and replaces the one left by the row's previous
		// item.
		holder.square_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Read at click time from items at the captured position, so the item now at that
				// position decides what opens.
				String avatar = items.get(position).getAvatarUploaderUGC();
				// nothing to preview without an avatar
				if (avatar == null) {
					return;
				}
				Intent i = new Intent(ctx, AvatarPreview.class);
				// Removes every "_thumb" from the avatar URL before passing it as filepath; for
				// example, .../pic_thumb.jpg becomes .../pic.jpg.
				String image = avatar.replace("_thumb", "");
				Log.d("Image", image);
				i.putExtra("filepath", image);
				ctx.startActivity(i);
			}
		});
        return convertView;
    }
    	
	/**
	 * Removes the given object from container; object must be a View, or the cast throws
	 * ClassCastException.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	/**
	 * True only when both references are the same object.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * The list is stored as entries wrapped in hashes, such as "#news#sport#". Removing sport
	 * replaces "#sport#" with "#" and leaves "#news#". A program that is not in the list leaves
	 * the string unchanged, and the string is saved back either way.
	 */
	private void unSubscribeProgram(final String myprogram) {
		String mySubscribeProgram = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
		mySubscribeProgram = mySubscribeProgram.replace(hash+myprogram+hash, hash);
		savePreferences(Cons.PREF_SUBSC_PROGRAM, mySubscribeProgram);
	}

	/**
	 * An absent key yields an empty string, not null, so callers can call string methods on the
	 * result.
	 */
	private String loadPreferences(String key) {
		SharedPreferences sharedPreferences = getContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread; its success flag is ignored.
		editor.commit();
	}
	
	//async
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		protected Context applicationContext;
		/**
		 * Default endpoint; the first constructor argument replaces it when one is given, and any
		 * further arguments are ignored.
		 */
		String urlServer = Cons.removeUserFavorite;
		
		/**
		 * The task's own Holder, used only to carry the progress dialog from onPreExecute to
		 * onPostExecute.
		 */
		Holder holders;

		public MyAsyncTask(String... theUrl) {
			if (theUrl.length > 0) {
				this.urlServer = theUrl[0];
			}
			holders = new Holder();
		}

		@Override
		protected void onPreExecute() {
			holders.prodialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holders.prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows
			// behind it, and FLAG_WATCH_OUTSIDE_TOUCH reports those touches to the dialog.
			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			// Back can close the dialog early; onPostExecute checks isShowing before it dismisses.
			holders.prodialog.setCancelable(true);
			holders.prodialog.show();
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {
			String lineEnd = "\r\n";
	        String twoHyphens = "--";
	        String boundary =  "*****";
	        
	        HashMap<String, String> postParams;
	        
			// Only the first map is posted; any further maps passed to execute are ignored.
			postParams = params[0];
			String resultStringMessage = UNK_MSG;
			String resultStringStatus = NOK;

			// Starts with the unknown message and status nok, which is what the caller gets if
			// anything below throws.
			Pair pair = new Pair();
			pair.message = resultStringMessage;
			pair.status = resultStringStatus;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlServer);
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Connection", "Keep-Alive");
	            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

	            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

	            Set<String> keys = postParams.keySet();
	            // Each field is written as a boundary line, its Content-Disposition header, a
	            // blank line, the value and a line end, then another boundary line. For {a=1} the
	            // lines are "--*****", the header naming a, an empty line, "1" and "--*****", each
	            // ended by CRLF. writeBytes keeps only the low byte of each char, and a null value
	            // throws, so the default Pair comes back.
	            for (String keyName : keys) {
	            	Customlog.d("User SignIn", "POST- " + keyName);
	                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
	                outputStream
	                        .writeBytes("Content-Disposition: form-data; name=\""
	                                + keyName + "\"");
	                outputStream.writeBytes(lineEnd);
	                outputStream.writeBytes(lineEnd);
	                outputStream.writeBytes(postParams.get(keyName));
	                outputStream.writeBytes(lineEnd);
	                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
	            }


	            outputStream.writeBytes(lineEnd);
	            // Closing delimiter: the boundary followed by two hyphens.
	            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

	            // Asking for the response code sends the request; for an error code,
	            // getInputStream below throws IOException, which ends in the outer catch and
	            // returns the default Pair.
	            int serverResponseCode = conn.getResponseCode();
	            String serverResponseMessage = conn.getResponseMessage();

                Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
                
                String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());
                Customlog.d("responseMessage", responseMessage);

				// status is read before message, so a reply that has a status but no message keeps
				// the parsed status and the default message; a reply that is not a JSON object
				// keeps both defaults.
				try {
					JSONObject dataResult = new JSONObject(responseMessage);
					resultStringStatus = dataResult.getString("status").trim();
					resultStringMessage = dataResult.getString("message").trim();
				} catch (JSONException e) {
				} catch (NullPointerException e){
				}
				
	            outputStream.flush();
				outputStream.close();

				pair.message = resultStringMessage;
				pair.status = resultStringStatus;

				return pair;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on the return path and on the exception path alike.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return pair;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Pair pair) {
			// The dialog may already be gone if the user cancelled it.
			if (holders.prodialog.isShowing()) {
				holders.prodialog.dismiss();
			}
			
			try {
				Log.d("Dialog", String.valueOf(holders.prodialog.isShowing()));
			} catch (Exception e) {
			}

			// The status picks the branch below, compared ignoring case against unk, nok and ok;
			// any other status matches none of them.
			String finalResult = pair.message.toString();
			String finalResultStatus = pair.status.toString();
			Customlog.d("onPostExecute", pair.status);
			finalResult = finalResult.trim();
			Customlog.d(Cons.APP_ALIAS, finalResult);
			
			if(finalResultStatus.equalsIgnoreCase(OTHER)){
				//Do nothing
			}
			else if(finalResultStatus.equalsIgnoreCase(NOK)){
				//Do nothing
			}
			else if(finalResultStatus.equalsIgnoreCase(OK)){
				
			}
	}
	
	}
	/**
	 * Carries the result from doInBackground to onPostExecute: status is the server's status
	 * string or nok, and message is the server's message or UNK_MSG.
	 */
	private class Pair {
		public String message;
		public String status;
	}
}
