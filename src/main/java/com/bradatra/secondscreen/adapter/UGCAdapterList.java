/*
 * Binds each Content in a list to a feed row. An ad row shows only its title; a user post shows
 * the uploader, post time, type, shortened text, an optional thumbnail, like and comment counts,
 * and a delete button on the viewer's own posts. getView reuses row views through a Holder stored
 * as the view tag and wires the avatar, comment, like, report and delete controls to the row's
 * position. The like, report and delete controls set the shared fields asc_state, currentAPI and
 * itemPos before building a MyAsyncTask, which copies them, posts the parameters as multipart form
 * data and reads a JSON status and message. On an ok status the task either starts
 * ActivityRefresher or removes the row from the list, and it always shows the server message in a
 * toast.
 */
package com.bradatra.secondscreen.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.ActivityRefresher;
import com.bradatra.secondscreen.activities.WriteComment;
import com.bradatra.secondscreen.activities.leaf.AvatarPreview;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.bradatra.secondscreen.view.BoxImageView;
import com.bradatra.secondscreen.view.SquareImageView;
import com.squareup.picasso.Picasso;
import com.utils.DateUtil;
import com.utils.HttpUtils;
import com.utils.ImageDownloader;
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

public class UGCAdapterList extends ArrayAdapter<Content> {

	/**
	 * The same list passed to the superclass constructor, so removing from it in the task's
	 * success path changes what the adapter shows.
	 */
	private ArrayList<Content> items;
	private LayoutInflater mInflater;

	private Activity activity;
	/**
	 * Set only by the constructors that take uid; getView uses it for the see-more suffix, for
	 * Picasso and for starting activities.
	 */
	private Context ctx;
	private int layoutResource;
	/**
	 * A value greater than zero selects ImageLoader and Picasso for thumbnails and avatars; the
	 * default zero selects ImageManager.
	 */
	private int round = 0;
	
	public ImageLoader imageLoader_;

	private ImageManager imageManager;
	public ImageLoader imageLoader;
	private Holder holder;

	/**
	 * The viewer's user id as a decimal string; getView parses it with Integer.parseInt and
	 * compares it to each poster's id, so it must be numeric.
	 */
	private String uid = "0";
	private final ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * These status strings are compared, ignoring case, with the server's status in onPostExecute;
	 * UNK_MSG is the message kept when no response could be read.
	 */
	String hash = "#";
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;

	/**
	 * Action codes for a MyAsyncTask; asc_state holds the current one and each task copies it when
	 * built.
	 */
	int asc_likeUnlike = 1, asc_abuse = 2, asc_deleteUGC = 3;
	int itemPos;
	int islike, asc_state;
	/**
	 * deleteVisibe is set while a post row is bound and read later in the same getView call to
	 * decide whether a delete listener is attached; showThumb false hides the thumbnail image even
	 * when a thumbnail URL exists.
	 */
	boolean like, deleteVisibe = false, showThumb = true;
	/**
	 * Endpoint URL the next MyAsyncTask posts to; each control sets it before building its task.
	 */
	String currentAPI;

	Drawable likeDraw, unlikeDraw;

	/**
	 * Leaves ctx unset and uid at "0".
	 */
	public UGCAdapterList(Activity activity, Context context, int textViewResourceId, ArrayList<Content> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.activity = activity;
		layoutResource = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);

		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		

	}

	/**
	 * Like the first constructor, but also sets round; ctx stays unset.
	 */
	public UGCAdapterList(Activity activity, Context context, int textViewResourceId, ArrayList<Content> objects, int round) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.activity = activity;
		this.layoutResource = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * Also keeps the context in ctx and the viewer id; showThumb stays true.
	 */
	public UGCAdapterList(Activity activity, Context context, int textViewResourceId, ArrayList<Content> objects, int round, String uid) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.items = objects;
		this.activity = activity;
		this.layoutResource = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		this.uid = uid;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * Passing showThumbs false keeps thumbnail images hidden on every post row.
	 */
	public UGCAdapterList(Activity activity, Context context, int textViewResourceId, ArrayList<Content> objects, int round, String uid,
			boolean showThumbs) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.items = objects;
		this.activity = activity;
		this.layoutResource = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		imageManager = new ImageManager(context);
		this.round = round;
		this.uid = uid;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		this.showThumb = showThumbs;
		
	}

	/**
	 * Row ids are positions, so an id shifts when an earlier row is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Both drawables are loaded on every bind; the like branch below picks one of them for the
		// row's like icon.
		likeDraw = getContext().getResources().getDrawable(R.drawable.ic_like);
		unlikeDraw = getContext().getResources().getDrawable(R.drawable.ic_ulike);

		// Records the last bound position; the delete click sets it again to its own position,
		// since binds of other rows overwrite it.
		itemPos = position;

		holder = new Holder();

		// A new row view is inflated, its views are looked up, and its abuse and avatar dialogs
		// are built once, then the holder is stored as the tag; a recycled view reuses that holder
		// and its dialogs.
		if (convertView == null) {

			convertView = mInflater.inflate(layoutResource, null);

			holder.view_1 = (TextView) convertView.findViewById(R.id.uploaderName);
			holder.view_1a = (TextView) convertView.findViewById(R.id.ugcAdsTitle);
			holder.view_ads_tag = (TextView) convertView.findViewById(R.id.ugcAdsTAG);
			holder.view_2 = (TextView) convertView.findViewById(R.id.uploaderPostTime);

			holder.view_3 = (TextView) convertView.findViewById(R.id.uploaderMessage);

			holder.view_5 = (TextView) convertView.findViewById(R.id.comment_like);
			holder.square_view = (SquareImageView) convertView.findViewById(R.id.imgUploader);
			holder.square_view_2 = (SquareImageView) convertView.findViewById(R.id.imgUGCThumb);
			holder.Relative_1 = (RelativeLayout) convertView.findViewById(R.id.layUGCThumb);
			holder.LinearLayout_2 = (LinearLayout) convertView.findViewById(R.id.layoutLikeComment);
			holder.buttonComment = (LinearLayout) convertView.findViewById(R.id.layComment);
			holder.buttonLike = (LinearLayout) convertView.findViewById(R.id.layLike);
			holder.buttonReport = (LinearLayout) convertView.findViewById(R.id.layAbuse);
			holder.buttonDelete_ugc = (ImageView) convertView.findViewById(R.id.deleteUGC);
			holder.iconLike = (ImageView) convertView.findViewById(R.id.imageLike);
			holder.textLike = (TextView) convertView.findViewById(R.id.tag_like);
			// The abuse dialog is fullscreen and translucent, with a reason text, an edit field
			// and two buttons read from abuse_popup.
			holder.dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
 
			holder.dialogAvatar = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holder.dialogAvatar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holder.dialogAvatar.setContentView(R.layout.avatar_show);
			holder.dialogAvatar.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holder.dialogAvatar.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			holder.box_view = (BoxImageView) holder.dialogAvatar.findViewById(R.id.boxImageAvatar);

			holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holder.dialog.setContentView(R.layout.abuse_popup);
			holder.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holder.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

			holder.buttonOne = (LinearLayout) holder.dialog.findViewById(R.id.buttonOne);
			holder.buttonTwo = (LinearLayout) holder.dialog.findViewById(R.id.buttonTwo);

			holder.dialogText = (TextView) holder.dialog.findViewById(R.id.disclaimerText);
			holder.editText = (EditText) holder.dialog.findViewById(R.id.editTextAbuse);

			holder.dialogText.setText(R.string.popup_abuse_reason);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Ad rows show the title and ad tag and hide every post field, the like bar, the thumbnail
		// and the delete button.
		boolean is_ads = items.get(position).getIsAds();
		if (is_ads) {
			holder.view_1a.setVisibility(View.VISIBLE);
			holder.view_ads_tag.setVisibility(View.VISIBLE);
			holder.view_1a.setText(items.get(position).getTitle());
			holder.view_1.setVisibility(View.GONE);
			holder.view_2.setVisibility(View.GONE);
			holder.view_3.setVisibility(View.GONE);
			holder.view_5.setVisibility(View.GONE);
			holder.LinearLayout_2.setVisibility(View.GONE);
			holder.Relative_1.setVisibility(View.GONE);
			holder.buttonDelete_ugc.setVisibility(View.GONE);
			// Resets the shared like state and clears deleteVisibe, so no delete listener is
			// attached for an ad row.
			islike = 0;
			like = false;
			holder.iconLike.setImageDrawable(likeDraw);
			holder.textLike.setText(R.string.tl_tag_like);
			
			deleteVisibe = false;
			asc_state = 0;
			currentAPI = "";
		} else {
			holder.view_1a.setVisibility(View.GONE);
			holder.view_ads_tag.setVisibility(View.GONE);
			holder.view_1.setVisibility(View.VISIBLE);
			holder.view_2.setVisibility(View.VISIBLE);
			holder.view_3.setVisibility(View.VISIBLE);
			holder.view_5.setVisibility(View.VISIBLE);
			holder.buttonDelete_ugc.setVisibility(View.VISIBLE);
			holder.LinearLayout_2.setVisibility(View.VISIBLE);
			
			// A "text" post never shows a thumbnail; other types show one only when both filepath
			// and thumbnail1 are longer than one character, so an empty thumbnail1 hides the whole
			// layout.
			if(items.get(position).getType().equalsIgnoreCase("text")) {
				holder.Relative_1.setVisibility(View.GONE);
			} else {
				holder.Relative_1.setVisibility(View.VISIBLE);
				if(items.get(position).getFilepath().length()>1) {
					if(items.get(position).getThumbnail1().length()>1) {
						String thumbUGC = items.get(position).getThumbnail1();
						if (showThumb) {
							Customlog.i("Thumbnail",thumbUGC);
							holder.square_view_2.setTag(thumbUGC);
							// ImageLoader failures are ignored so the rest of the row still binds.
							if (round > 0) {
								try {
									imageLoader.DisplayImageShadow(thumbUGC, holder.square_view_2, null);
								} catch (Exception e) {
								}
							} else {
								imageManager.displayImage(thumbUGC, activity, holder.square_view_2, R.drawable.ic_no_image);
							}
						} else {
							holder.square_view_2.setVisibility(View.GONE);
						}
					} else {
						holder.Relative_1.setVisibility(View.GONE);
					}
				} else {
					holder.Relative_1.setVisibility(View.GONE);
				}
			}
			

			holder.view_1.setText(items.get(position).getUserNameUploaderUGC());
			holder.view_1.setTag(items.get(position).getUserNameUploaderUGC());
			
			String posting = items.get(position).getDateUploaderUGC();
			
			// The formatted time goes on the first line and the content type on the second.
			holder.view_2.setText(DateUtil.secondScreenTimeStamp(posting) + "\n" + items.get(position).getType());
			holder.view_2.setTag(DateUtil.secondScreenTimeStamp(posting));
			
			// A trimmed description longer than 140 characters shows its first 130 followed by the
			// see-more string; for example, 200 characters show 130 plus the suffix. The tag keeps
			// the full untrimmed text.
			String desc = items.get(position).getDescription().trim();
			if(desc.length()>140) {
				desc = desc.substring(0,130)+ctx.getResources().getString(R.string.ugc_see_more);
			}
			holder.view_3.setText(desc);

			holder.view_3.setTag(items.get(position).getDescription());

			
			// A null total like count hides the like and comment bar. Otherwise likebyme is
			// parsed: 0 shows the like icon and label, any other number shows the unlike ones, and
			// the tags record the same choice.
			if(items.get(position).getTotalLike()!=null) {
				holder.LinearLayout_2.setVisibility(View.VISIBLE);
				String totalComment = items.get(position).getTotalComment();
				String totalLike = items.get(position).getTotalLike();
				holder.view_5.setText(UserUtils.likeCommenttext(totalLike, totalComment));
				holder.view_5.setTag(UserUtils.likeCommenttext(totalLike, totalComment));
	
				islike = Integer.parseInt(items.get(position).getLikebyme());
				if (islike ==0) {
					like = false;
					holder.iconLike.setImageDrawable(likeDraw);
					holder.textLike.setText(R.string.tl_tag_like);
					holder.iconLike.setTag(likeDraw);
					holder.textLike.setTag(R.string.tl_tag_like);
				} else {
					like = true;
					holder.textLike.setText(R.string.tl_tag_unlike);
					holder.iconLike.setImageDrawable(unlikeDraw);
					holder.textLike.setTag(R.string.tl_tag_unlike);
					holder.iconLike.setTag(unlikeDraw);
				}
				
			} else {
				holder.LinearLayout_2.setVisibility(View.GONE);
			}
				
			
			// Both ids are parsed, so a non-numeric id throws NumberFormatException. Equal ids
			// show delete; otherwise the button is INVISIBLE, which keeps its space in the layout.
			int usrID		= Integer.parseInt(uid);
			int ugcposterID = Integer.parseInt(items.get(position).getUserIDUploaderUGC());
			if (usrID==ugcposterID) {
				deleteVisibe = true;
				holder.buttonDelete_ugc.setVisibility(View.VISIBLE);
			} else {
				deleteVisibe = false;
				holder.buttonDelete_ugc.setVisibility(View.INVISIBLE);
			}
		}


		// A non-null avatar URL is loaded. A null one clears the tag, cancels any pending Picasso
		// load when round is above zero, and clears the image, so a recycled row does not keep the
		// previous avatar.
		String avatarUploader = items.get(position).getAvatarUploaderUGC();

		if (items.get(position).getAvatarUploaderUGC() != null) {
			holder.square_view.setTag(avatarUploader);
			if (round > 0) {
				try {
					Picasso.with(ctx).load(avatarUploader).placeholder(R.drawable.ic_no_image)
							.error(R.drawable.ic_contact_picture_large).into(holder.square_view);
				} catch (Exception e) {
				}
			} else {
				imageManager.displayImage(avatarUploader, activity, holder.square_view, R.drawable.ic_no_image);
			}

		} else {
			holder.square_view.setTag(null);
			if (round > 0) { Picasso.with(activity).cancelRequest(holder.square_view); }
			holder.square_view.setImageDrawable(null);
		}
		// Opens AvatarPreview with the full-size path made by removing "_thumb", so
		// ".../p_thumb.jpg" becomes ".../p.jpg"; a null avatar makes the click do nothing.
		holder.square_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (items.get(position).getAvatarUploaderUGC() == null) { return; }
				Intent i = new Intent(ctx,AvatarPreview.class);
				String image = items.get(position).getAvatarUploaderUGC().replace("_thumb", "");
				i.putExtra("filepath", image);
				ctx.startActivity(i);
			}
		});
		
		// The delete listener is attached only when the bound post belongs to the viewer.
		if(deleteVisibe) {
			holder.buttonDelete_ugc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					asc_state 	 = asc_deleteUGC;
					currentAPI   = Cons.removeUGC;
					itemPos      = position;
					
					// Delete sends the content id under "id", while like and report send it as
					// "ugdid" together with uid.
					final String ugdid = items.get(position).getId();
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", ugdid);
					
					MyAsyncTask asynctask=new MyAsyncTask();
					asynctask.execute(params);
				}
			});
		}

		// The endpoint is chosen from the item's likebyme at click time: "0" picks likeUGC and any
		// other number picks unlikeUGC. The item is not updated here; a success starts
		// ActivityRefresher instead.
		holder.buttonLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				asc_state = asc_likeUnlike;
				int likeByMe = Integer.parseInt(items.get(position).getLikebyme());
				if (likeByMe == 0) {
					currentAPI = Cons.likeUGC;
				} else {
					currentAPI = Cons.unlikeUGC;
				}
				final String ugdid = items.get(position).getId();
				

				HashMap<String, String> params = new HashMap<String, String>();
				Log.d("Like / Unlike", currentAPI);
				params.put("uid", uid);
				params.put("ugdid", ugdid);

				MyAsyncTask asynctask = new MyAsyncTask();
				asynctask.execute(params);

			}
		});

		// A final local copy is needed because the holder field is replaced by the next getView
		// call, while these listeners must keep using this row's dialog and edit field.
		final Holder rowHolder = holder;
		holder.buttonReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog belongs to the row view and is reused, so the previous reason text is
				// cleared each time it opens.
				rowHolder.editText = (EditText) rowHolder.dialog.findViewById(R.id.editTextAbuse);
				rowHolder.editText.setText("");

				rowHolder.dialogText = (TextView) rowHolder.dialog.findViewById(R.id.disclaimerText);
				rowHolder.buttonOne = (LinearLayout) rowHolder.dialog.findViewById(R.id.buttonOne);
				rowHolder.buttonTwo = (LinearLayout) rowHolder.dialog.findViewById(R.id.buttonTwo);

				rowHolder.dialogText.setText(R.string.popup_abuse_reason);

				currentAPI = Cons.reportAbuse;

				rowHolder.dialog.show();
				
				// Both button listeners are set again on every open; Cancel only dismisses.
				rowHolder.buttonOne.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						rowHolder.dialog.dismiss();
					}
				});
				
				// Send dismisses first, then posts the typed reason with the viewer and content
				// ids.
				rowHolder.buttonTwo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						rowHolder.dialog.dismiss();
						asc_state = asc_abuse;
						currentAPI = Cons.reportAbuse;
						String text = rowHolder.editText.getText().toString();
						String ugdid = items.get(position).getId();

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", uid);
						params.put("ugdid", ugdid);
						params.put("text", text);

						MyAsyncTask asynctask = new MyAsyncTask();
						asynctask.execute(params);
					}
				});

			}
		});
		
		// Passes the item's bundle as the "data" extra to WriteComment.
		holder.buttonComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ctx,WriteComment.class);
				i.putExtra("data", items.get(position).getContentAsBundle());
				String ugc_type  = items.get(position).getType();
				String user_name = items.get(position).getUserNameUploaderUGC();
				
				ctx.startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * Treats the object as the page view and removes it from the container.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {

		View view = (View) (object);
		container.removeView(view);
	}

	/**
	 * A view matches only the very object it was created as.
	 */
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	// Async class to communicate with the server
	private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair>
	{

		/**
		 * The URL is read from currentAPI when the task is constructed, so currentAPI must be set
		 * before new MyAsyncTask(). The report dialog sets it again when Send builds the task.
		 */
		String urlServer = currentAPI;
		int taskState = asc_state;
		int taskPos = itemPos;
		/**
		 * A separate Holder that only carries this task's progress dialog.
		 */
		Holder holders = new Holder();
		protected Context applicationContext;

		/**
		 * An optional first argument replaces the URL taken from currentAPI; the calls in getView
		 * pass none.
		 */
		@SuppressWarnings("unused")
		public MyAsyncTask(String... arg) {
			if (arg.length > 0) {
				urlServer = arg[0];
			}
		}

		/**
		 * The progress dialog can be cancelled by the user; onPostExecute dismisses it only if it
		 * is still showing.
		 */
		@Override
		protected void onPreExecute() {
			holders.prodialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			holders.prodialog.setContentView(R.layout.secondscreen_def_progressdialog);

			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			holders.prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

			holders.prodialog.setCancelable(true);
			holders.prodialog.show();
		}

		/**
		 * The result starts as "nok" with UNK_MSG, so a failure in connecting, writing, reading or
		 * parsing returns that pair.
		 */
		@Override
		protected Pair doInBackground(HashMap<String, String>... params) {

			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			// Only the first map is sent.
			HashMap<String, String> paramsPOST = params[0];

			String resultMessage = UNK_MSG;
			String resultStatus = NOK;
			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			Pair pair = new Pair();
			pair.message = resultMessage;
			pair.status = resultStatus;

			try {
				// ------------------ CLIENT REQUEST

				// open a URL connection
				URL url = new URL(urlServer);

				// Open a HTTP connection to the URL
				conn = (HttpURLConnection) url.openConnection();

				// Allow Inputs
				conn.setDoInput(true);

				// Allow Outputs
				conn.setDoOutput(true);

				// Don't use a cached copy.
				conn.setUseCaches(false);

				// Use a post method.
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Connection", "Keep-Alive");

				// The boundary in this header must match the delimiter lines written into the body
				// below.
				conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

				dos = new DataOutputStream(conn.getOutputStream());

				// Each entry becomes one part: "--*****", a Content-Disposition line naming the
				// key, a blank line, the UTF-8 value and a line end, then another boundary line.
				// For example, {"id":"42"} writes the id part between two "--*****" lines. Values
				// must be non-null because getBytes is called on them.
				Set keys = paramsPOST.keySet();
				Iterator keysItr = keys.iterator();
				while (keysItr.hasNext()) {
					String key = (String) keysItr.next();
					String value = (String) paramsPOST.get(key);

					Customlog.d("User SignIn", "POST- " + key + " : " + value);
					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
					dos.writeBytes(lineEnd);
					dos.writeBytes(lineEnd);
					dos.write(value.getBytes("UTF-8"));
					dos.writeBytes(lineEnd);
					dos.writeBytes(twoHyphens + boundary + lineEnd);
				}

				dos.writeBytes(lineEnd);
				// Writes the closing delimiter "--*****--" that ends the multipart body.
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Get the server response code and message
				int serverResponseCode = conn.getResponseCode();
				String serverResponseMessage = conn.getResponseMessage();

				Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);

				// For a response code of 400 or above getInputStream throws, so control reaches
				// the outer catch and the default pair is returned.
				String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());
				Customlog.d("responseMessage", responseMessage);

				// The response is expected to be a JSON object with string fields status and
				// message; invalid JSON or a missing field keeps the defaults.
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

				return pair;

			} catch (Exception e) {
				// handle the exception here
				e.printStackTrace();
			} finally {
				// Runs on both the success and the failure path, so the stream is closed and the
				// connection released either way.
				if (dos != null) {
					try {
						dos.close();
					} catch (IOException e) {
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

			if (holders.prodialog.isShowing()) {
				holders.prodialog.dismiss();
			}
			String responseMessage = pair.message.toString();

			String responseStatus = pair.status.toString();
			Customlog.d("onPostExecute", pair.status);

			responseMessage = responseMessage.trim();
			Customlog.d(Cons.APP_ALIAS, responseMessage);

			// Only an "ok" status, in any case, triggers the follow-up action; "unk", "nok" or any
			// other value goes straight to the toast.
			if (!responseStatus.equalsIgnoreCase(OTHER) && !responseStatus.equalsIgnoreCase(NOK)) {
				if (responseStatus.equalsIgnoreCase(OK)) {

					// The state and position are copied from asc_state and itemPos when the task
					// is built, so later clicks or binds do not change them.
					if (taskState == asc_likeUnlike) {
						//Like or Unlike refresh activity
						
						ctx.startActivity(new Intent(ctx, ActivityRefresher.class));
						
					} else if (taskState == asc_deleteUGC) {
						//Try to remove Data from Content Arraylist
						try {
							// Removes the row at the position copied when the task was built; if
							// that index is no longer valid the exception is ignored.
							items.remove(taskPos);
							notifyDataSetChanged();	
						} catch (Exception e) {
						}
						
					}

				}

			}
			// The toast shows the server's message, or UNK_MSG when none could be read.
			notifyDataSetChanged();
			Toast.makeText(getContext(), responseMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Result of one MyAsyncTask: the server's status and message strings.
	 */
	private class Pair {
		public String message;
		public String status;
	}
}
