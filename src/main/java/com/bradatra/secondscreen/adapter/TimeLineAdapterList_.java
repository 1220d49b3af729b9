/*
 * Binds a list of Content posts into timeline rows showing the uploader's name, relative post
 * time, message, program label, like and comment counts, a like or unlike toggle and an avatar.
 * getView inflates a row only when no recycled view is offered, caches its child views and an
 * abuse-report dialog in a Holder stored as the row's tag, and then fills the row from the item at
 * that position. The avatar goes through Picasso when round is above zero and through ImageManager
 * otherwise. An inner AsyncTask posts a map of fields as multipart/form-data, reads status and
 * message from a JSON reply, then dismisses its progress dialog, refreshes the list and shows the
 * message.
 */
package com.bradatra.secondscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.bradatra.secondscreen.view.SquareImageView;
import com.squareup.picasso.Picasso;
import com.utils.DateUtil;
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

/**
 * Array adapter over Content items, backed by the same list handed to ArrayAdapter, so edits to
 * that list show after notifyDataSetChanged.
 */
@SuppressLint("SimpleDateFormat")
public class TimeLineAdapterList_ extends ArrayAdapter<Content> {

	/**
	 * Assigned twice in each constructor, and the inflater from the Activity's system service is
	 * the one kept because it is assigned last.
	 */
	private LayoutInflater mInflater;
	private ArrayList<Content> items;
	private int layoutResource;
	private Activity activity;
	public ImageLoader imageLoader;

	Drawable likeDraw;
	Drawable unlikeDraw;
	/**
	 * Holder of the row most recently bound by getView; it is replaced on every call.
	 */
	Holder holder;

	private ImageManager imageManager;
	/**
	 * Stays 0 unless passed in; any value above 0 loads avatars with Picasso instead of
	 * ImageManager.
	 */
	private int round = 0;

	String uid;
	/**
	 * OK, NOK and OTHER are matched case-insensitively against the reply status; NOK and UNK_MSG
	 * are the defaults a failed request returns.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;

	/**
	 * like and islike hold the like state of the last bound row only, not of every item.
	 */
	boolean like;
	View cView;

	int islike;
	/**
	 * Read by MyAsyncTask's field initializer when a task is built, so it must be set before
	 * creating a task without a URL argument.
	 */
	String currentAPI;
	Holder holder_;

	/**
	 * Set only by the six-argument constructor; onPostExecute uses it for its message, so the
	 * other constructors leave it null.
	 */
	private Context ctx;

	/**
	 * Leaves round at 0, so avatars use ImageManager, and leaves uid and ctx null.
	 */
	public TimeLineAdapterList_(Activity act, Context context, int layoutResourceId, ArrayList<Content> items) {
		super(context, layoutResourceId, items);
		this.items = items;
		this.activity = act;
		layoutResource = layoutResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());

	}

	public TimeLineAdapterList_(Activity act, Context context, int layoutResourceId, ArrayList<Content> items,
			int round) {
		super(context, layoutResourceId, items);
		this.items = items;
		this.activity = act;
		layoutResource = layoutResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * The only constructor that sets ctx and uid.
	 */
	public TimeLineAdapterList_(Activity act, Context context, int layoutResourceId, ArrayList<Content> items,
			int round, String uid) {
		super(context, layoutResourceId, items);
		ctx = context;
		this.items = items;
		this.activity = act;
		layoutResource = layoutResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		this.uid = uid;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * Ids equal positions, so they change whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Keeps the view as passed in, which is null when a new row must be inflated.
		cView = convertView;
		likeDraw = getContext().getResources().getDrawable(R.drawable.ic_like);
		unlikeDraw = getContext().getResources().getDrawable(R.drawable.ic_ulike);
		// A new Holder is made on every call, but for a recycled row it is replaced by the one
		// stored in the tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = mInflater.inflate(layoutResource, null);
			holder.view_1 = (TextView) convertView.findViewById(R.id.uploaderName);
			holder.view_2 = (TextView) convertView.findViewById(R.id.uploaderPostTime);
			holder.view_3 = (TextView) convertView.findViewById(R.id.uploaderMessage);
			holder.view_4 = (TextView) convertView.findViewById(R.id.postSource);
			holder.view_5 = (TextView) convertView.findViewById(R.id.comment_like);
			holder.square_view = (SquareImageView) convertView.findViewById(R.id.imgUploader);
			holder.LinearLayout_1 = (LinearLayout) convertView.findViewById(R.id.layUGCThumb);
			holder.square_view_2 = (SquareImageView) convertView.findViewById(R.id.imgUGCThumb);
			holder.buttonComment = (LinearLayout) convertView.findViewById(R.id.layComment);
			holder.buttonLike = (LinearLayout) convertView.findViewById(R.id.layLike);
			holder.buttonReport = (LinearLayout) convertView.findViewById(R.id.layAbuse);
			holder.iconLike = (ImageView) convertView.findViewById(R.id.imageLike);
			holder.textLike = (TextView) convertView.findViewById(R.id.tag_like);
			// Each inflated row gets its own abuse dialog, built here but not shown; the two flags
			// let touches outside it reach the window behind and be reported to it.
			holder.dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holder.dialog.setContentView(R.layout.abuse_popup);
			holder.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holder.dialog.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holder.buttonOne = (LinearLayout) holder.dialog.findViewById(R.id.buttonOne);
			holder.buttonTwo = (LinearLayout) holder.dialog.findViewById(R.id.buttonTwo);
			holder.dialogText = (TextView) holder.dialog.findViewById(R.id.disclaimerText);
			holder.editText = (EditText) holder.dialog.findViewById(R.id.editTextAbuse);
			holder.dialogText.setText(R.string.popup_abuse_reason);
			
			// Storing the Holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// getLikebyme is text; "0" selects the like label and icon, and any other number, e.g.
		// "1", selects unlike. A null or non-numeric value makes parseInt throw
		// NumberFormatException.
		islike = Integer.parseInt(items.get(position).getLikebyme());

		/** decide which button to show, the like or unlike button */
		if (islike == 0) {
			like = false;
			holder.iconLike.setImageDrawable(likeDraw);
			holder.textLike.setText(R.string.tl_tag_like);

		} else {
			like = true;
			holder.textLike.setText(R.string.tl_tag_unlike);
			holder.iconLike.setImageDrawable(unlikeDraw);
		}

		// The thumbnail area is hidden on every bind, so a recycled row never keeps it.
		holder.LinearLayout_1.setVisibility(View.GONE);
		holder.view_1.setText(items.get(position).getUserNameUploaderUGC());
		String posting = items.get(position).getDateUploaderUGC();
		holder.view_2.setText(DateUtil.secondScreenTimeStamp(posting));
		holder.view_3.setText(items.get(position).getDescription());
			
		String program = items.get(position).getProgram();
		
		// Values shorter than two characters are shown blank, so "-" or "" display the same as
		// null.
		if(program==null||program.length()<=1)
			holder.view_4.setText("");
		else
			holder.view_4.setText(program);
		
		String totalComment = items.get(position).getTotalComment();
		String totalLike = items.get(position).getTotalLike();
		holder.view_5.setText(UserUtils.likeCommenttext(totalLike, totalComment));
		
		String avatarUploader = items.get(position).getAvatarUploaderUGC();
		// The tag records which URL this avatar view was bound to.
		if (items.get(position).getAvatarUploaderUGC() != null) {
			holder.square_view.setTag(avatarUploader);
			// Any exception thrown while starting the Picasso request is caught and ignored,
			// leaving the view unchanged.
			if (round > 0) {
				try {
					Picasso.with(getContext()).load((avatarUploader)).placeholder(R.drawable.loading_image)
							.error(R.drawable.ic_contact_picture_large).into((holder.square_view));
				} catch (Exception e) {

				}
			} else
				imageManager.displayImage(avatarUploader, activity, holder.square_view, R.drawable.ic_no_image);
		} else {
			// Cancelling the Picasso request stops a load started for the row's previous item from
			// landing after the image is cleared.
			holder.square_view.setTag(null);
			if (round > 0)
				Picasso.with(getContext()).cancelRequest(holder.square_view);
			holder.square_view.setImageDrawable(null);
		}
		
		return convertView;
	}

	/**
	 * Status and message of one request, passed from doInBackground to onPostExecute.
	 */
	private class Pair {
		public String message;
		public String status;
	}

	/**
	 * Takes a map of form field names to values and returns the server's status and message.
	 */
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
		protected Context applicationContext;
		/**
		 * Field initializers run before the constructor body, so currentAPI is read first and
		 * args[0], if given, replaces it.
		 */
		String urlServer = currentAPI;
		Holder holders = new Holder();

		public MyAsyncTask(String... args) {
			if (args.length > 0) {
				this.urlServer = args[0];
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; being cancelable, the dialog can be
			// dismissed while the request goes on.
			holders.prodialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holders.prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holders.prodialog.setCancelable(true);
			holders.prodialog.show();
		}

		@Override
		protected Pair doInBackground(HashMap<String, String>... values) {

			// Each body part is delimited by "--" plus this boundary, as declared in the
			// Content-Type header.
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			// Only the first map passed to execute is used.
			HashMap<String, String> value = values[0];

			// These defaults are returned unchanged if the connection or write fails.
			String resultMessage = UNK_MSG;
			String resultStatus = NOK;
			Pair results = new Pair();
			results.message = resultMessage;
			results.status = resultStatus;
			try {

				URL url = new URL(urlServer);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				// Allow Inputs & Outputs
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				// Enable POST method
				connection.setRequestMethod("POST");

				connection.setRequestProperty("Connection", "Keep-Alive");
				connection
						.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

				DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

				Set<String> name = value.keySet();
				// For key "id" with value "7" this writes "--*****", CRLF, the header with
				// name="id", two CRLFs, "7", CRLF, then "--*****" and CRLF again. writeBytes keeps
				// only the low eight bits of each char.
				for (String valueKeys : name) {

					Customlog.d("User SignIn", "POST- " + valueKeys + " : " + value.get(valueKeys));

					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream.writeBytes("Content-Disposition: form-data; name=\"" + valueKeys + "\"");
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(value.get(valueKeys));
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}

				outputStream.writeBytes(lineEnd);
				// The closing delimiter has "--" after the boundary.
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the response code sends the request, so all body parts must be written
				// before this call.
				int serverResponseCode = connection.getResponseCode();
				String serverResponseMessage = connection.getResponseMessage();

				Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
				// For error status codes getInputStream throws, which lands in the outer catch and
				// returns the defaults.
				String responseMessage = HttpUtils.getContentFromInputStream(connection.getInputStream());
				Customlog.d("responseMessage", responseMessage);
				JSONObject dataResult = null;
				try {
					dataResult = new JSONObject(responseMessage);

					// If "status" parses but "message" is missing, the new status is kept with the
					// default message.
					resultStatus = dataResult.getString("status").trim();
					resultMessage = dataResult.getString("message").trim();

				} catch (JSONException e) {
				} catch (NullPointerException e) {
				}

				outputStream.flush();
				outputStream.close();

				results.message = resultMessage;
				results.status = resultStatus;

				return results;

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return results;
		}

		@Override
		protected void onPostExecute(Pair result) {

			// The user may already have dismissed the dialog, so it is dismissed here only if
			// still showing.
			if (holders.prodialog.isShowing()) {
				holders.prodialog.dismiss();
			}

			String responseMessage = result.message.toString();
			String responseStatus = result.status.toString();

			Customlog.d("onPostExecute", result.status);

			responseMessage = responseMessage.trim();
			Customlog.d(Cons.APP_ALIAS, responseMessage);

			if (responseStatus.equalsIgnoreCase(OTHER)) {

			} else if (responseStatus.equalsIgnoreCase(NOK)) {

			} else if (responseStatus.equalsIgnoreCase(OK)) {

			}

			// unlike or like call
			Customlog.d("asc_state == asc_likeUnlike", String.valueOf(asc_state == asc_likeUnlike));

			// Rebinds every visible row so changes in the items, such as like state, appear.
			notifyDataSetChanged();
			Customlog.makeText(ctx, responseMessage, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * asc_state is compared with asc_likeUnlike only for the log line in onPostExecute.
	 */
	int asc_likeUnlike = 1, asc_abuse = 2;
	int asc_state;

	public void destroyItem(ViewGroup collection, int position, Object view) {
		View vi = (View) view;
		collection.removeView(vi);
	}

	/**
	 * Matches only when both refer to the same object.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
