/*
 * Binds a list of Content items into list rows, showing each row either as an ad (title and tag
 * only) or as content with a like/comment bar and a thumbnail. Tapping a row's like button sends
 * the stored uid and the item id as multipart form data to a like or unlike endpoint on a
 * background task, chosen by the item's liked-by-me flag. The task shows a progress dialog, then a
 * toast with the server message, and after a successful like or unlike it starts
 * ActivityRefresher. The adapter fields currentAPI and asc_state are copied into each task when it
 * is constructed, so the click handler sets them first. The comment button opens
 * WriteCommentContent with the item's details.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.ActivityRefresher;
import com.bradatra.secondscreen.activities.WriteCommentContent;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.bradatra.secondscreen.view.SquareImageView;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.ImageManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentAdapterListRecycle extends ArrayAdapter<Content> {

	private static final String TAG = "ImageGridFragment";
	private ArrayList<Content> items;
	private Context ctx;
	private Activity activity;
	private ImageManager imageManager;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Endpoint URL that MyAsyncTask copies when constructed; getView sets it to the unlike
	 * endpoint for ad rows, and the like click sets it again before each request.
	 */
	String currentAPI;
	private LayoutInflater mInflater;
	private int layoutResource;

	/**
	 * Request kind copied into MyAsyncTask.state; onPostExecute compares it with asc_likeUnlike to
	 * decide whether to start ActivityRefresher.
	 */
	int asc_state;
	public ImageLoader imageLoader;
	/**
	 * When above zero, the progress bar is hidden before the thumbnail loads, and any exception
	 * from the image load is swallowed.
	 */
	private int round = 0;
	/**
	 * Posted as the "uid" form field; it stays "0" unless the six-argument constructor is used.
	 */
	private String uid = "0";

	private Holder holder;

	/**
	 * Server "status" values are compared case-insensitively with OK, NOK and OTHER; UNK_MSG is
	 * the toast text when no message could be read.
	 */
	String hash = "#";
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	/**
	 * Codes stored in asc_state to tell request kinds apart.
	 */
	int asc_likeUnlike = 1;
	int asc_abuse = 2;
	/**
	 * Loaded again on every getView call and shared by all rows.
	 */
	Drawable likeDraw;
	Drawable unlikeDraw;

	/**
	 * Leaves round at 0 and uid at "0", so likes from this adapter post uid "0".
	 */
	public ContentAdapterListRecycle(Activity activity, Context context,
			int textViewResourceId, ArrayList<Content> objects) {
		super(context, textViewResourceId, objects);

		this.ctx = context;
		this.items = objects;

		this.activity = activity;
		this.layoutResource = textViewResourceId;

		this.mInflater = LayoutInflater.from(context);

		imageManager = new ImageManager(context);

		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());

	}

	/**
	 * Sets round but leaves uid at "0".
	 */
	public ContentAdapterListRecycle(Activity activity, Context context,
			int textViewResourceId, ArrayList<Content> objects, int round) {
		super(context, textViewResourceId, objects);

		this.ctx = context;
		this.items = objects;

		this.activity = activity;
		this.layoutResource = textViewResourceId;

		this.mInflater = LayoutInflater.from(context);

		imageManager = new ImageManager(context);
		this.round = round;

		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());

	}
	
	public ContentAdapterListRecycle(Activity activity, Context context,
			int textViewResourceId, ArrayList<Content> objects, int round,String uid) {
		super(context, textViewResourceId, objects);

		this.ctx = context;
		this.items = objects;

		this.activity = activity;
		this.layoutResource = textViewResourceId;

		this.mInflater = LayoutInflater.from(context);

		imageManager = new ImageManager(context);
		this.round = round;
		this.uid = uid;
		

		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());

	}

	

	/**
	 * Uses the position as the id, so ids move when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView with its ContentHolder stored as the tag. Both branches set visibility
	 * and text for every shared view, because a recycled row may still carry the state of the
	 * other branch.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ContentHolder holder;

		if (row == null) {

			LayoutInflater inflator = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflator.inflate(layoutResource, parent, false);

			holder = new ContentHolder(row);
			row.setTag(holder);

		} else {
			holder = (ContentHolder) row.getTag();
		}
		likeDraw = getContext().getResources().getDrawable(
				R.drawable.ic_like);
		unlikeDraw = getContext().getResources().getDrawable(
				R.drawable.ic_ulike);
		// Ad rows hide the content title and like/comment bar and reset the like widgets, so a
		// recycled content row shows no like state.
		boolean is_ads = items.get(position).getIsAds();
		if (is_ads == true) {

			holder.adsTitle.setVisibility(View.VISIBLE);
			holder.adsTag.setVisibility(View.VISIBLE);
			holder.adsTitle.setText(items.get(position).getTitle());

			holder.contentTitle.setVisibility(View.GONE);

			holder.layoutLikeComment.setVisibility(View.GONE);
			holder.contentCommentLike.setVisibility(View.GONE);

			holder.adsTitle.setVisibility(View.VISIBLE);
			holder.adsTag.setVisibility(View.VISIBLE);
			holder.adsTitle.setText(items.get(position).getTitle());

			holder.contentTitle.setVisibility(View.GONE);

			holder.layoutLikeComment.setVisibility(View.GONE);
			holder.contentCommentLike.setVisibility(View.GONE);

			// set tag untuk text like di ads
			islike = 0;
			like = false;
			holder.textLike.setText("");
			holder.iconLike.setImageDrawable(unlikeDraw);

			// These fields are shared by the whole adapter; the like click handler overwrites both
			// before it builds a task.
			asc_state = 0;
			currentAPI = Cons.unlikeContent;

		} else {

			// getLikebyme must hold an integer string: "0" means not liked, any other number means
			// liked.
			islike = Integer.parseInt(items.get(position).getLikebyme());
			holder.contentTitle.setVisibility(View.VISIBLE);
			holder.contentTitle.setText(items.get(position).getTitle());

			holder.adsTitle.setVisibility(View.GONE);
			holder.adsTag.setVisibility(View.GONE);

			holder.contentCommentLike.setVisibility(View.VISIBLE);

			// A null like total hides the whole like/comment bar; the counts go through
			// UserUtils.likeCommenttext.
			if (items.get(position).getTotalLike() != null) {
				holder.layoutLikeComment.setVisibility(View.VISIBLE);

				String totalComment = items.get(position).getTotalComment();
				String totalLike = items.get(position).getTotalLike();
				holder.contentCommentLike
						.setText(UserUtils.likeCommenttext(
								totalLike,
								totalComment));

				// islike 0 shows ic_like with tag 0 and the "like" label; any other value shows
				// ic_ulike with tag 1 and the "unlike" label.
				if (islike == 0) {

					like = false;
					holder.iconLike.setImageDrawable(likeDraw);
					holder.iconLike.setTag(0);
					holder.textLike.setText(R.string.tl_tag_like);
				} else {
					like = true;
					holder.textLike.setText(R.string.tl_tag_unlike);
					holder.iconLike.setImageDrawable(unlikeDraw);
					holder.iconLike.setTag(1);
				}
			} else {
				holder.layoutLikeComment.setVisibility(View.GONE);
			}

		}
		
		String avatarUploader = items.get(position).getThumbnail1();

		if (items.get(position).getThumbnail1() != null) {

			// A null thumbnail clears both the tag and the drawable, so a recycled row does not
			// keep the previous item's image.
			holder.contentThumb.setTag(avatarUploader);

			if (round > 0) {

				try {

					holder.probar.setVisibility(View.GONE);
					imageManager.displayImage(avatarUploader, activity,
							holder.contentThumb, R.drawable.ic_no_image);

					
				} catch (Exception e) {
				}

			} else
				imageManager.displayImage(avatarUploader, activity,
						holder.contentThumb, R.drawable.ic_no_image);
		} else {
			holder.contentThumb.setTag(null);
			holder.contentThumb.setImageDrawable(null);
		}

		// Reads likebyme again when clicked; for example "1" selects Cons.unlikeContent and "0"
		// selects Cons.likeContent.
		holder.buttonLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Must come before new MyAsyncTask(), whose field initializers copy asc_state and
				// currentAPI.
				asc_state = asc_likeUnlike;

				int like = Integer.parseInt(items.get(position).getLikebyme());

				if (like == 0) {
					currentAPI = Cons.likeContent;
				} else {
					currentAPI = Cons.unlikeContent;
				}

				String cdid = items.get(position).getId();

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("cdid", cdid);

				// Built with no arguments, so urlServer stays the currentAPI value set just above.
				MyAsyncTask asynctask = new MyAsyncTask();

				asynctask.execute(params);

			}
		});

		// Passes the item's description, id, title and thumbnail URL as extras, started from the
		// adapter's Context.
		holder.buttonComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(ctx, WriteCommentContent.class);
				i.putExtra("description", items.get(position).getDescription());
				i.putExtra("id", items.get(position).getId());
				i.putExtra("title", items.get(position).getTitle());
				i.putExtra("avatar", items.get(position).getThumbnail1());
				ctx.startActivity(i);

			}
		});
		
		
		return row;

	}

	/**
	 * Holds the row's child views, looked up once per inflated row and kept in the row tag.
	 */
	private class ContentHolder {
		TextView contentTitle;
		TextView adsTitle;
		TextView adsTag;
		TextView contentCommentLike;
		
		SquareImageView contentThumb;
		LinearLayout buttonComment;
		LinearLayout buttonLike;
		LinearLayout layoutLikeComment;
		ImageView iconLike;
		TextView textLike;
		ProgressBar probar;

		ContentHolder(View v) {
			this.contentTitle = (TextView) v.findViewById(R.id.ugcTitle);
			this.adsTitle = (TextView) v.findViewById(R.id.ugcAdsTitle);
			this.adsTag = (TextView) v.findViewById(R.id.ugcAdsTAG);
			this.contentCommentLike = (TextView) v
					.findViewById(R.id.comment_like);
			this.contentThumb = (SquareImageView) v
					.findViewById(R.id.thumbnailUGC);
			this.layoutLikeComment = (LinearLayout) v
					.findViewById(R.id.layoutLikeComment);
			this.buttonComment = (LinearLayout) v.findViewById(R.id.layComment);
			this.buttonLike = (LinearLayout) v.findViewById(R.id.layLike);
			this.adsTitle = (TextView) v
					.findViewById(R.id.ugcAdsTitle);
			this.adsTitle = (TextView) v
					.findViewById(R.id.ugcAdsTitle);
			
			this.iconLike = (ImageView) v.findViewById(R.id.imageLike);
			this.textLike = (TextView) v.findViewById(R.id.tag_like);
			this.probar = (ProgressBar) v.findViewById(R.id.progressBarImage);
		}
	}

	/**
	 * Removes the given object, cast to View, from the container.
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
	 * Adapter-wide like flags that getView overwrites for each row it binds; they hold the state
	 * of the row bound most recently.
	 */
	boolean like;
	int islike = 0;

	/**
	 * Posts one form to urlServer and returns the server's status and message as a Pair for the UI
	 * thread.
	 */
	private class MyAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, Pair> {

		protected Context applicationContext;

		/**
		 * Field initializers run at construction, taking a snapshot of currentAPI and asc_state at
		 * that moment.
		 */
		String urlServer = currentAPI;
		int state = asc_state;
		Holder holders = new Holder();

		/**
		 * A URL passed here replaces the copied currentAPI; with no arguments the copy is kept.
		 */
		public MyAsyncTask(String... urlServer) {

			if (urlServer.length > 0) {
				this.urlServer = urlServer[0];

			}
		}

		/**
		 * The full-screen translucent dialog is not touch-modal and watches outside touches; it
		 * can be cancelled, and onPostExecute checks isShowing before dismissing it.
		 */
		@Override
		protected void onPreExecute() {
			Log.d("urlServer", urlServer);

			holders.prodialog = new Dialog(getContext(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holders.prodialog
					.setContentView(R.layout.secondscreen_def_progressdialog);
			holders.prodialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holders.prodialog.setCancelable(true);
			holders.prodialog.show();

		}

		/**
		 * Writes the multipart body by hand. For uid "0" a part is "--*****", CRLF, the
		 * Content-Disposition line with name "uid", CRLF, CRLF, "0", CRLF, then "--*****" CRLF
		 * again; after all parts come a CRLF and the closing "--*****--".
		 */
		@Override
		protected Pair doInBackground(HashMap<String, String>... arg0) {

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			HashMap<String, String> parmeterPost = arg0[0];

			// The Pair starts with UNK_MSG and "nok", so any exception before the end of the try
			// returns those values.
			String resultMessage = UNK_MSG;
			String resultStatus = NOK;

			Pair pair = new Pair();
			pair.message = resultMessage;
			pair.status = resultStatus;
			HttpURLConnection conn = null;
			DataOutputStream outputStream = null;
			try {
				URL url = new URL(urlServer);

				conn = (HttpURLConnection) url
						.openConnection();

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");

				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				outputStream = new DataOutputStream(
						conn.getOutputStream());

				// write each parameter as a multipart form-data part
				Set<String> keys = parmeterPost.keySet();
				for (String key : keys) {
					Customlog.d("User SignIn", "POST- " + key);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream.writeBytes("Content-Disposition: form-data; name=\""
							+ key + "\"");
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream
							.writeBytes(parmeterPost.get(key).toString());
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}

				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens
						+ lineEnd);

				// Reading the response code completes the request; the body must be fully written
				// before this.
				int serverResponseCode = conn.getResponseCode();
				String serverResponseMessage = conn.getResponseMessage();

				Customlog.d(String.valueOf(serverResponseCode),
						serverResponseMessage);

				// HttpURLConnection.getInputStream throws an IOException for error status codes,
				// and the outer catch then returns the default Pair.
				String responseMessage = HttpUtils
						.getContentFromInputStream(conn.getInputStream());

				Customlog.d("responseMessage", responseMessage);

				// A missing key throws JSONException and is swallowed; if "status" parses but
				// "message" is absent, the new status is kept and the message stays UNK_MSG.
				try {
					JSONObject dataResult = new JSONObject(responseMessage);

					resultStatus = dataResult.getString("status").trim();
					resultMessage = dataResult.getString("message").trim();

				} catch (JSONException e) {
				} catch (NullPointerException e) {
				}

				outputStream.flush();
				outputStream.close();

				// The Pair is updated only here, after the response has been read.
				pair.message = resultMessage;
				pair.status = resultStatus;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
				// Runs on every path and releases the connection.
				if (conn != null)
					conn.disconnect();
			}
			return pair;
		}

		/**
		 * Runs on the UI thread; dismisses the dialog only if the user has not already cancelled
		 * it.
		 */
		@Override
		protected void onPostExecute(Pair aresult) {

			if (holders.prodialog.isShowing())
				holders.prodialog.dismiss();

			String messages = aresult.message.toString();

			String status = aresult.status.toString();

			messages = messages.trim();

			// Whatever the status, the message is shown as a toast below. A successful like or
			// unlike also opens ActivityRefresher, so the list reloads with the new state.
			if (status.equalsIgnoreCase(OTHER)) {

			} else if (status.equalsIgnoreCase(NOK)) {

			} else if (status.equalsIgnoreCase(OK)) {
				// Only a task whose copied state equals asc_likeUnlike starts ActivityRefresher.
				if (state == asc_likeUnlike) {
					ctx.startActivity(new Intent(ctx, ActivityRefresher.class));
				}
			}

			Toast toast = Toast.makeText(getContext(), messages,
					Toast.LENGTH_SHORT);
			toast.show();

		}
	}

	/**
	 * Carries the server's status and message from doInBackground to onPostExecute.
	 */
	private class Pair {
		public String message;
		public String status;

	}

	/**
	 * Reads from the private Cons.GLOBAL_PREF file and returns "" when the key is absent.
	 */
	private String loadPreferences(String KEY) {

		SharedPreferences prefs = getContext().getSharedPreferences(
				Cons.GLOBAL_PREF, Context.MODE_PRIVATE);

		return prefs.getString(KEY, "");
	}

	/**
	 * commit writes to disk on the calling thread before it returns.
	 */
	private void savePreferences(String KEY, String status) {
		SharedPreferences prefs = getContext().getSharedPreferences(
				Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY, status);

		editor.commit();
	}

}
