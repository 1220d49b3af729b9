/*
 * Binds a list of Content items to row views, showing ads rows and regular rows differently,
 * loading thumbnails through ImageManager, and wiring each row's like and comment buttons. A like
 * tap writes the target API and task state into adapter fields, then starts MyAsyncTask. The task
 * copies those fields when it is built, shows a progress dialog, posts uid and cdid as multipart
 * form data, and parses a JSON status and message. A successful like or unlike opens
 * ActivityRefresher, and every result ends in a toast. A comment tap opens WriteCommentContent
 * with a shortened description.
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
import android.view.WindowManager.LayoutParams;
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
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentAdapterList extends ArrayAdapter<Content> {
	private static final String TAG = "ImageGridFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private Activity activity;
	/**
	 * This is the same list handed to super, so getView reads exactly the items the adapter
	 * counts.
	 */
	private ArrayList<Content> items;
	private LayoutInflater mInflater;
	private int layoutResource;
	private Holder holder;
	public ImageLoader imageLoader;
	private ImageManager imageManager;
	/**
	 * Only its sign matters here: above zero selects the transparent placeholder and swallows
	 * image-loading exceptions.
	 */
	private int round = 0;
	/**
	 * Sent as the "uid" form field on like requests; it stays "0" unless the six-argument
	 * constructor supplies one.
	 */
	private String uid = "0";
	private Context ctx;
	Drawable likeDraw;
	Drawable unlikeDraw;

	/**
	 * Leaves round at 0 and uid at "0", so rows use the no-image placeholder and like requests
	 * carry uid "0".
	 */
	public ContentAdapterList(Activity activity, Context context,
			int textViewResourceId, ArrayList<Content> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		items = objects;
		this.activity = activity;
		layoutResource = textViewResourceId;

		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);

		// The activity's inflater replaces the one taken from context, and getView inflates with
		// this one.
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public ContentAdapterList(Activity activity, Context context,
			int textViewResourceId, ArrayList<Content> objects, int round) {
		super(context, textViewResourceId, objects);
		ctx = context;
		items = objects;
		this.activity = activity;
		layoutResource = textViewResourceId;

		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);

		this.round = round;

		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public ContentAdapterList(Activity activity, Context context,
			int textViewResourceId, ArrayList<Content> objects, int round,
			String uid) {
		super(context, textViewResourceId, objects);
		ctx = context;
		items = objects;
		this.activity = activity;
		layoutResource = textViewResourceId;

		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);

		this.round = round;
		this.uid = uid;

		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// likeDraw marks a row not yet liked, and unlikeDraw marks one already liked.
		likeDraw = getContext().getResources().getDrawable(
				R.drawable.ic_like);
		unlikeDraw = getContext().getResources().getDrawable(
				R.drawable.ic_ulike);
		holder = new Holder();
		// A fresh row looks up its child views once and stores them as a tag, while a recycled row
		// reuses that Holder. Every visibility set below must therefore be made in both branches,
		// or a reused row keeps the previous item's state.
		if (convertView == null) {
			convertView = mInflater.inflate(layoutResource, null);
			holder.view_1 = (TextView) convertView.findViewById(R.id.ugcTitle);
			holder.view_1a = (TextView) convertView
					.findViewById(R.id.ugcAdsTitle);
			holder.view_ads_tag = (TextView) convertView
					.findViewById(R.id.ugcAdsTAG);
			holder.view_2 = (TextView) convertView
					.findViewById(R.id.comment_like);
			holder.square_view = (SquareImageView) convertView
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

		// ********** Add Title
		boolean is_ads = items.get(position).getIsAds();
		// Ads rows show the ads title and tag, hide the normal title, the like/comment bar and the
		// type line, and put the description where the counts would go.
		if (is_ads == true) {
			holder.view_1a.setVisibility(View.VISIBLE);
			holder.view_ads_tag.setVisibility(View.VISIBLE);
			holder.view_1a.setText(items.get(position).getTitle());
			holder.view_1.setVisibility(View.GONE);
			holder.LinearLayout_1.setVisibility(View.GONE);
			holder.view_2.setText(items.get(position).getDescription());

			holder.view_3.setVisibility(View.GONE);

			// Resets the shared like fields, so a task created before the next tap would start
			// with the unlike API and state 0.
			islike = 0;
			like = false;
			holder.textLike.setText("");
			holder.iconLike.setImageDrawable(unlikeDraw);
			asc_state = 0;
			currentAPI = Cons.unlikeContent;

		} else {
			// getLikebyme must hold an integer string, because parseInt throws on null or other
			// text; zero means not liked.
			islike = Integer.parseInt(items.get(position).getLikebyme());
			holder.view_1.setVisibility(View.VISIBLE);
			holder.view_1.setText(items.get(position).getTitle());
			holder.view_1a.setVisibility(View.GONE);
			holder.view_ads_tag.setVisibility(View.GONE);

			holder.view_2.setVisibility(View.VISIBLE);

			holder.view_3.setVisibility(View.VISIBLE);
			holder.view_3.setText(items.get(position).getType());
			// Rows with no like count hide the whole like/comment bar.
			if ((items.get(position).getTotalLike() != null)) {
				holder.LinearLayout_1.setVisibility(View.VISIBLE);
				String totalComment = items.get(position).getTotalComment();
				String totalLike = items.get(position).getTotalLike();
				holder.view_2.setText(UserUtils.likeCommenttext(totalLike,
						totalComment));
				// For example, likebyme "0" shows likeDraw with tl_tag_like and icon tag 0, while
				// "1" shows unlikeDraw with tl_tag_unlike and tag 1.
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
			holder.square_view.setTag(avatarUploader);
			// With round above zero a load failure is ignored and the placeholder is transparent;
			// otherwise ic_no_image is the placeholder.
			if (round > 0) {
				try {
					imageManager.displayImage(avatarUploader, activity,
							holder.square_view,
							R.drawable.ic_transparent, holder.probar);
				} catch (Exception ex) {

				}

			} else {
				imageManager.displayImage(avatarUploader, activity,
						holder.square_view, R.drawable.ic_no_image, holder.probar);
			}
		} else {
			// Clearing both the tag and the drawable stops a recycled row from showing the
			// previous item's thumbnail.
			holder.square_view.setTag(null);
			holder.square_view.setImageDrawable(null);
		}
		holder.buttonLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// These writes must come before new MyAsyncTask(), because the task copies
				// currentAPI and asc_state into its own fields when it is constructed.
				asc_state = asc_likeUnlike;
				int islike = Integer.parseInt(items.get(position)
						.getLikebyme());
				// The choice follows the item's likebyme value at click time, not the icon tag. A
				// value of 0 sends a like, and anything else sends an unlike.
				if (islike == 0) {
					currentAPI = Cons.likeContent;
				} else {
					currentAPI = Cons.unlikeContent;
				}
				String cdid = items.get(position).getId();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("cdid", cdid);
				MyAsyncTask asynctask = new MyAsyncTask();
				asynctask.execute(params);

			}
		});
		holder.buttonComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shortDescription = items.get(position).getDescription();
				// For example, a 200-character description is cut to 137 characters, then back to
				// its last space if that lies past index 0, then "..." is added, so the result is
				// at most 140 characters. A 140-character description passes whole.
				if (shortDescription.length() > 140) {
					shortDescription = shortDescription.substring(0, 137);
					int lastSpace = shortDescription.lastIndexOf(" ");
					if (lastSpace > 0) {
						shortDescription = shortDescription.substring(0, lastSpace);
					}
					shortDescription = shortDescription + "...";
				}
				// The item's id, title and thumbnail URL travel with the shortened description as
				// extras.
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
	 * Removes the given view from the container; the object must be a View or the cast throws.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	/**
	 * Matches only by identity, never by equality.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * Shared by getView, the click listeners and MyAsyncTask; currentAPI and asc_state hold
	 * whatever the last row bound or tapped wrote.
	 */
	String hash = "#";
	String currentAPI;
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	int asc_state;
	/**
	 * These are the values for asc_state, and onPostExecute acts only on asc_likeUnlike.
	 */
	int asc_likeUnlike = 1;
	int asc_abuse = 2;
	boolean like;
	int islike = 0;

	private class ContentHolder {
		public String message;
		public String status;
	}

	private class Pair {
		public String message;
		public String status;
	}

	private class MyAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, Pair> {

		/**
		 * Field initializers run at construction, so each task keeps the URL and state current
		 * when it was built, even if another row changes them later.
		 */
		String urlServer = currentAPI;
		int state = asc_state;
		Holder holders = new Holder();
		protected Context applicationContext;

		/**
		 * An optional argument overrides the captured URL; the like click passes none.
		 */
		public MyAsyncTask(String... urlServer) {
			if (urlServer.length > 0) {
				this.urlServer = urlServer[0];
			}

		}

		@Override
		protected void onPreExecute() {
			Log.d("urlServer", urlServer);
			// A full-screen translucent dialog; the not-touch-modal and watch-outside flags let
			// touches outside it reach windows behind, and back can cancel it.
			holders.prodialog = new Dialog(getContext(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holders.prodialog
					.setContentView(R.layout.secondscreen_def_progressdialog);
			holders.prodialog.getWindow().setFlags(
					LayoutParams.FLAG_NOT_TOUCH_MODAL,
					LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog.getWindow().setFlags(
					LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holders.prodialog.setCancelable(true);
			holders.prodialog.show();

		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			// Only the first map is read.
			HashMap<String, String> p = params[0];

			// If anything throws before the return inside try, the pair keeps these defaults: the
			// unknown message and "nok".
			String responseMessage = UNK_MSG;
			String response = NOK;
			final Pair pair = new Pair();
			pair.message = responseMessage;
			pair.status = response;
			HttpURLConnection conn = null;
			DataOutputStream dos = null;

			try {

				// ------------------ CLIENT REQUEST

				URL url = new URL(urlServer);

				// Open a HTTP connection to the URL

				conn = (HttpURLConnection) url
						.openConnection();

				// Allow Inputs

				conn.setDoInput(true);

				// Allow Outputs

				conn.setDoOutput(true);

				// Don't use a cached copy.

				conn.setUseCaches(false);

				// Use a post method.

				conn.setRequestMethod("POST");

				conn.setRequestProperty("Connection", "Keep-Alive");

				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				dos = new DataOutputStream(
						conn.getOutputStream());

				// Each key becomes one part: a boundary line, a disposition header, a blank line,
				// the value, CRLF, then another boundary line. Part order follows HashMap
				// iteration, not insertion.
				Set<String> set = p.keySet();

				Iterator<String> i = set.iterator();

				while (i.hasNext()) {

					String key = i.next();

					Customlog.d("User SignIn", "POST- " + key);

					dos.writeBytes(twoHyphens + boundary + lineEnd);

					dos.writeBytes("Content-Disposition: form-data; name=\""
							+ key + "\"");

					dos.writeBytes(lineEnd);

					dos.writeBytes(lineEnd);

					dos.writeBytes(p.get(key));

					dos.writeBytes(lineEnd);

					dos.writeBytes(twoHyphens + boundary + lineEnd);

				}

				// closing multipart boundary

				dos.writeBytes(lineEnd);

				// The closing boundary ends with two extra hyphens.
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the response code sends the request; it is only logged, but an error
				// status makes getInputStream throw, which lands in the outer catch with the
				// default pair.
				int serverResponseCode = conn.getResponseCode();

				String serverResponseMessage = conn.getResponseMessage();

				Customlog.d(String.valueOf(serverResponseCode),
						serverResponseMessage);

				responseMessage = HttpUtils.getContentFromInputStream(conn
						.getInputStream());

				Customlog.d("responseMessage", responseMessage);

				// If the body is not JSON, response stays "nok" and the raw body becomes the
				// message. If status parses but message is missing, the status is kept with the
				// raw body as message.
				try {
					JSONObject dataResult = new JSONObject(responseMessage);
					response = dataResult.getString("status").trim();
					responseMessage = dataResult.getString("message").trim();
				} catch (JSONException ex) {

				} catch (NullPointerException npe) {

				}

				dos.flush();
				dos.close();
				pair.message = responseMessage;
				pair.status = response;
				return pair;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dos != null) {
					try {
						dos.close();
					} catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return pair;

		}

		@Override
		protected void onPostExecute(final Pair pair) {
			// The check is needed because the user may already have cancelled the dialog.
			if (holders.prodialog.isShowing())
				holders.prodialog.dismiss();
			String responseMessage = pair.message.toString();
			String responseStatus = pair.status.toString();

			responseMessage = responseMessage.trim();
			// Statuses compare ignoring case; "unk" and "nok" lead to nothing beyond the toast.
			if (responseStatus.equalsIgnoreCase(OTHER)) {

			} else if (responseStatus.equalsIgnoreCase(NOK)) {

			} else if (responseStatus.equalsIgnoreCase(OK)) {

				// Only a successful like or unlike opens ActivityRefresher; any other state just
				// toasts.
				if (state == asc_likeUnlike) {
					Intent ia = new Intent(ctx, ActivityRefresher.class);
					ctx.startActivity(ia);
				}

			}
			// Every outcome ends in a toast with the server message, the raw body or the unknown
			// message.
			Customlog.makeText(ctx, responseMessage, Toast.LENGTH_SHORT);

		}

	}

	private String loadPreferences(String key) {
		SharedPreferences preferences = getContext().getSharedPreferences(
				Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		// Returns an empty string when the key is absent.
		return preferences.getString(key, "");
	}

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getContext()
				.getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

}
