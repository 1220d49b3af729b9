/*
 * Binds a list of Content items to list rows and sends like or unlike requests for them. Ad rows
 * show only a title, an ad tag and a description. Other rows show a cleaned title, the type, like
 * and comment counts and a like or unlike label. Tapping Like picks the like or unlike URL, stores
 * it with the request kind in adapter fields, then starts MyAsyncTask. The task copies those
 * fields when it is built, posts uid and cdid as multipart form data behind a progress dialog,
 * reads status and message from the JSON reply, toasts the message and on "ok" opens
 * ActivityRefresher. Tapping Comment opens WriteCommentContent with a shortened description.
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

public class ContentAdapterList_v3 extends ArrayAdapter<Content> {
	private Activity activity;
	private ArrayList<Content> items;
	private Holder holder;
	private LayoutInflater mInflater;
	private int layoutResource;
	/**
	 * When greater than 0, thumbnails load with a transparent placeholder and a visible progress
	 * bar, and any exception from the load is swallowed; at 0 the no-image placeholder is used.
	 */
	private int round = 0;
	/**
	 * Sent as the uid form field of every like or unlike request; stays "0" unless the
	 * six-argument constructor supplies one.
	 */
	private String uid = "0";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private static final String TAG = "ImageGridFragment";
	Drawable likeDraw;
	Drawable unlikeDraw;
	String hash = "#";
	/**
	 * OK, NOK and OTHER are matched case-insensitively against the trimmed server status in
	 * onPostExecute.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	/**
	 * Request kinds stored in asc_state; only asc_likeUnlike can lead to ActivityRefresher being
	 * opened.
	 */
	int asc_likeUnlike = 1;
	int asc_abuse = 2;
	String currentAPI;
	int asc_state;
	int islike = 0;
	/**
	 * Only the six-argument constructor sets ctx, and the comment click and onPostExecute start
	 * activities and toast through it, so rows using those paths need that constructor.
	 */
	private Context ctx;
	boolean like;
	private ImageManager imageManager;
	public ImageLoader imageLoader;

	public ContentAdapterList_v3(Activity activity, Context context,
			int textResourceId, ArrayList<Content> items) {
		super(context, textResourceId, items);
		this.items = items;
		this.activity = activity;
		layoutResource = textResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		// Replaces the inflater obtained two lines above with the activity's system inflater, so
		// rows are inflated with the activity.
		mInflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(
				activity.getApplicationContext());
	}

	public ContentAdapterList_v3(Activity activity, Context context,
			int textResourceId, ArrayList<Content> items, int round) {
		super(context, textResourceId, items);
		this.items = items;
		this.activity = activity;
		layoutResource = textResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		mInflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(
				activity.getApplicationContext());
	}

	public ContentAdapterList_v3(Activity activity, Context context,
			int textResourceId, ArrayList<Content> items, int round, String uid) {
		super(context, textResourceId, items);
		this.ctx = context;
		this.items = items;
		this.activity = activity;
		layoutResource = textResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		this.uid = uid;
		mInflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(
				activity.getApplicationContext());
	}

	/**
	 * Ids are list positions, so an item's id changes whenever items are inserted or removed
	 * before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both drawables are reloaded on every getView call; likeDraw is shown when the item is
		// not yet liked, and unlikeDraw when it is.
		likeDraw = getContext().getResources().getDrawable(
				R.drawable.ic_like);
		unlikeDraw = getContext().getResources().getDrawable(
				R.drawable.ic_ulike);
		holder = new Holder();
		// Views are looked up only for a newly inflated row; recycled rows reuse the Holder stored
		// in their tag.
		if (convertView == null) {

			convertView = mInflater.inflate(layoutResource, null);
			holder.view_1 = (TextView) convertView
					.findViewById(R.id.ugcTitle);
			holder.view_1a = (TextView) convertView
					.findViewById(R.id.ugcAdsTitle);
			holder.view_ads_tag = (TextView) convertView
					.findViewById(R.id.ugcAdsTAG);
			holder.view_2 = (TextView) convertView
					.findViewById(R.id.comment_like);
			holder.img_view = (ImageView) convertView
					.findViewById(R.id.thumbnailUGC);
			holder.view_3 = (TextView) convertView
					.findViewById(R.id.uploaderPostTime);
			holder.LinearLayout_1 = (LinearLayout) convertView
					.findViewById(R.id.layoutLikeComment);
			holder.buttonComment = (LinearLayout) convertView
					.findViewById(R.id.layComment);
			holder.buttonLike = (LinearLayout) convertView
					.findViewById(R.id.layLike);
			holder.iconLike = (ImageView) convertView
					.findViewById(R.id.imageLike);
			holder.textLike = (TextView) convertView
					.findViewById(R.id.tag_like);
			holder.probar = (ProgressBar) convertView
					.findViewById(R.id.progressBarImage);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
		// Ad rows hide the like and comment bar and the poster line, and reset the shared like
		// fields so they hold no state from a previous row.
		boolean is_ads = items.get(position).getIsAds();
		if (is_ads == true) {
			holder.view_1a.setVisibility(View.VISIBLE);
			holder.view_ads_tag.setVisibility(View.VISIBLE);
			String titleContent = items.get(position).getTitle();
			holder.view_1a.setText(titleContent);
			holder.view_1.setVisibility(View.GONE);
			holder.LinearLayout_1.setVisibility(View.GONE);
			String adsDesc = items.get(position).getDescription();
			// A description containing "http:" is blanked instead of being shown as text.
			if (adsDesc.contains("http:")) {
				adsDesc = "";
			}
			holder.view_2.setText(adsDesc);
			holder.view_3.setVisibility(View.GONE);
			islike = 0;
			like = false;
			holder.textLike.setText("");
			holder.iconLike.setImageDrawable(unlikeDraw);
			asc_state = 0;
			currentAPI = Cons.unlikeContent;
		} else {
			// getLikebyme must hold an integer string or parseInt throws; 0 means not liked, and
			// any other value means liked.
			islike = Integer.parseInt(items.get(position).getLikebyme());
			holder.view_1.setVisibility(View.VISIBLE);
			String titleContent = items.get(position).getTitle();
			holder.view_1.setText(UserUtils.regexRemover(titleContent));
			holder.view_1a.setVisibility(View.GONE);
			holder.view_ads_tag.setVisibility(View.GONE);
			holder.view_2.setVisibility(View.VISIBLE);
			holder.view_3.setVisibility(View.VISIBLE);
			holder.view_3.setText(items.get(position).getType());
			// Counts and the like toggle appear only when totalLike is non-null; otherwise the
			// whole bar is hidden.
			if (items.get(position).getTotalLike() != null) {
				holder.LinearLayout_1.setVisibility(View.VISIBLE);
				String totalComment = items.get(position).getTotalComment();
				String totalLike = items.get(position).getTotalLike();
				holder.view_2.setText(UserUtils.likeCommenttext(totalLike,
						totalComment));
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
				holder.LinearLayout_1.setVisibility(View.GONE);
			}
		}
		String avatarUploader = items.get(position).getThumbnail1();
		if (items.get(position).getThumbnail1() != null) {
			// The image view's tag holds the thumbnail URL, or null when the item has none.
			holder.img_view.setTag(avatarUploader);

			if (round > 0) {
				try {
					holder.probar.setVisibility(View.VISIBLE);
                    holder.img_view.setImageResource(R.drawable.ic_transparent);
                    this.imageManager.displayImage(avatarUploader, activity, holder.img_view, R.drawable.ic_transparent, holder.probar
                    );
				} catch (Exception ex) {

				}

			} else {
                this.imageManager.displayImage(avatarUploader, activity, holder.img_view, R.drawable.ic_no_image, holder.probar);
			}
		} else {
			holder.img_view.setTag(null);
			// With no thumbnail the image is cleared and the spinner hidden, so a recycled row
			// keeps no old picture.
			holder.img_view.setImageDrawable(null);
			holder.probar.setVisibility(View.GONE);
		}

		holder.buttonLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// asc_state and currentAPI are shared by the whole adapter. Each task copies
				// asc_state when it is created.
				asc_state = asc_likeUnlike;
				// The like or unlike choice is taken from the item's data at click time, not from
				// the icon tag set during binding.
				int likeFlag = Integer.parseInt(items.get(position).getLikebyme());
				if (likeFlag == 0) {
					currentAPI = Cons.likeContent;
				} else {
					currentAPI = Cons.unlikeContent;
				}
				String cdid = items.get(position).getId();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("cdid", cdid);
				// The task must be built after asc_state and currentAPI are set, because its field
				// initializers copy both at construction.
				MyAsyncTask asynctask = new MyAsyncTask();
				asynctask.execute(params);

			}
		});

		holder.buttonComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String shortDescription = items.get(position).getDescription();

				// Example: a 200-character description is cut to its first 137 characters, then
				// back to the last space, and gets "..." appended, so it has at most 140
				// characters; with no space it is exactly 137 characters plus "...".
				if (shortDescription.length() > 140) {
					shortDescription = shortDescription.substring(0, 137);
					int lastSpace = shortDescription.lastIndexOf(" ");
					// cut at the last word boundary when there is one
					if (lastSpace >= 0) {
						shortDescription = shortDescription.substring(0, lastSpace);
					}
					shortDescription += "...";
				}
				// The comment screen receives the shortened description plus the item's id, full
				// title and thumbnail URL.
				Intent i = new Intent(ctx, WriteCommentContent.class);
				i.putExtra("description", shortDescription);
				i.putExtra("id", items.get(position).getId());
				i.putExtra("title", items.get(position).getTitle());
				i.putExtra("avatar", items.get(position).getThumbnail1());
				ctx.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Removes the given view from its container; the object must be a View or the cast throws
	 * ClassCastException.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	/**
	 * True only when the view and the object are the same instance.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private String loadPreferences(String key) {
		// Returns "" when the key is absent from the global preference file.
		return getContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE).getString(key, "");
	}

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getContext().
				getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and its success result is ignored.
		editor.commit();
	}

	/**
	 * Runs one like or unlike request off the UI thread and reports its outcome on the UI thread.
	 */
	private class MyAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, Pair> {
		/**
		 * The URL and request kind are copied from the adapter fields when the task is
		 * constructed, so later clicks that change those fields do not affect this task.
		 */
		String urlServer = currentAPI;
		int taskState = asc_state;
		protected Context applicationContext;
		Holder holders;

		/**
		 * The first argument, if any, overrides the copied URL; the click handler passes none.
		 */
		public MyAsyncTask(String... urlServers) {
			this.holders = new Holder();
			if (urlServers.length > 0) {
				this.urlServer = urlServers[0];
			}
		}

		@Override
		protected void onPreExecute() {
			Log.d("urlServer", urlServer);
			// A translucent full-screen dialog that lets touches pass to the window behind it and
			// can be dismissed with Back.
			this.holders.prodialog = new Dialog(
					getContext(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holders.prodialog
					.setContentView(R.layout.secondscreen_def_progressdialog);
			holders.prodialog
					.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holders.prodialog.setCancelable(true);
			holders.prodialog.show();
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... nameValuePairs) {

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			HashMap<String, String> map = nameValuePairs[0];
			String responseMessage = UNK_MSG;
			String responseStatus = NOK;
			// Pair starts as NOK with UNK_MSG, so a connection or I/O exception returns that
			// failure pair.
			Pair pair = new Pair();
			pair.message = responseMessage;
			pair.status = responseStatus;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(urlServer);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				DataOutputStream outputStream = new DataOutputStream(connection
						.getOutputStream());
				Set<String> keys = map.keySet();
				// Each map entry becomes one form-data part written under the fixed "*****"
				// boundary with CRLF line ends, and the body ends with the closing boundary
				// "--*****--".
				for (String key : keys) {
					Customlog.d("User SignIn", "POST- " + key);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream
							.writeBytes("Content-Disposition: form-data; name=\""
									+ key + "\"");
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(map.get(key));
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens
						+ lineEnd);

				// Reading the response code completes the request and waits for the server's
				// reply.
				int serverResponseCode = connection.getResponseCode();
				String serverResponseMessage = connection.getResponseMessage();
				Customlog.d(String.valueOf(serverResponseCode),
						serverResponseMessage);
				String responseBody = HttpUtils
						.getContentFromInputStream(connection.getInputStream());
				Customlog.d("responseMessage", responseBody);

				// If the reply is not JSON or lacks a key, the fields not yet read keep their
				// defaults; a status read before a missing message is kept.
				try {
					JSONObject dataResult = new JSONObject(responseBody);
					responseStatus = dataResult.getString("status").trim();
					responseMessage = dataResult.getString("message").trim();
				} catch (JSONException ex) {
				} catch (NullPointerException ex) {
				}
				// The output stream is closed only after the reply has been read; an exception
				// before this point leaves it to disconnect in finally.
				outputStream.flush();
				outputStream.close();

				pair.message = responseMessage;
				pair.status = responseStatus;
				return pair;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return pair;

		}

		@Override
		protected void onPostExecute(Pair pair) {

			// The dialog may already be gone because it is cancelable, so it is dismissed only
			// when still showing.
			if (holders.prodialog.isShowing())
				holders.prodialog.dismiss();
			String responseMessage = pair.message.toString();
			String responseStatus = pair.status.toString();
			responseMessage = responseMessage.trim();
			// Only "ok" has an effect beyond the toast; "unk", "nok" and any other status fall
			// through to the toast alone.
			if (responseStatus.equalsIgnoreCase(OTHER)) {
				// other error
			} else {
				if (responseStatus.equalsIgnoreCase(NOK)) {
					// failed error
				} else {
					if (responseStatus.equalsIgnoreCase(OK)) {
						// The refresher starts only for a successful like/unlike, and only if
						// asc_state equalled asc_likeUnlike when the task was created.
						if (taskState == asc_likeUnlike) {
							Intent intent = new Intent(ctx,
									ActivityRefresher.class);
							ctx.startActivity(intent);
						}
					}
				}
			}
			// The server message, or UNK_MSG on failure, is toasted whatever the status.
			Customlog.makeText(ctx, responseMessage, Toast.LENGTH_SHORT);

		}
	}

	/**
	 * Holds a status and a message string; nothing in this adapter creates or reads it.
	 */
	private class ContentHolder {
		public String status;
		public String message;
	}

	/**
	 * Carries the status and message from doInBackground to onPostExecute; both fields are always
	 * set, since doInBackground starts them from defaults.
	 */
	private class Pair {
		public String message;
		public String status;
	}

}
