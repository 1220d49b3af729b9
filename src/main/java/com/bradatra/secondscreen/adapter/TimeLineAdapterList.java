/*
 * Binds each Content item to a timeline row, showing either an ad layout or a user post with
 * owner, time, source, like/comment counts and avatar, and wires the row's delete, like/unlike,
 * report-abuse and avatar-preview actions. Each action posts a multipart form to a server endpoint
 * through MyAsyncTask. Click handlers share two adapter fields, currentAPI and asc_state; each
 * handler must set both before constructing the task, because the task copies them when it is
 * created. On an "ok" reply the task removes a deleted item from the shared list or starts
 * ActivityRefresher after a like change, and every reply's message is shown to the user.
 */
package com.bradatra.secondscreen.adapter;

import android.annotation.SuppressLint;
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
import android.view.WindowManager.LayoutParams;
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
import com.bradatra.secondscreen.activities.ActivityRefresher;
import com.bradatra.secondscreen.activities.leaf.AvatarPreview;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.model.Holder;
import com.bradatra.secondscreen.view.PullToRefreshListView;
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

@SuppressLint("SimpleDateFormat")
public class TimeLineAdapterList extends ArrayAdapter<Content> {
  private Activity activity;
  /**
   * Same list object handed to the superclass, so removals here change what the list shows once
   * notifyDataSetChanged runs.
   */
  private ArrayList<Content> items;
  /**
   * round above zero makes avatars load through Picasso; zero, the value the first constructor
   * leaves, uses ImageManager instead.
   */
  private int layoutResource,round = 0;
  private LayoutInflater mInflater;
  private ImageManager imageManager;
  private Context ctx;
  /**
   * Most recently inflated row; the like handler reads its icon and label from it.
   */
  View cView;
  String uid;
  private int itemPos;
  /**
   * Endpoint URL for the next MyAsyncTask; click handlers set it before creating the task, which
   * copies it when constructed.
   */
  String currentAPI;
  Drawable likeDraw,unlikeDraw;
  boolean like;
  Holder holder,holder_;
  /**
   * Status strings matched, ignoring case, against the server's status field; NOK is also the
   * result before any reply is parsed.
   */
  String OK = "ok";
  String NOK = "nok";
  String OTHER = "unk";
  String UNK_MSG = Constant.UNKNOWN_MESSAGE;
  /**
   * Action codes that pick the follow-up in onPostExecute; asc_state starts at 0, which matches
   * none of them.
   */
  int asc_state,asc_likeUnlike=1,asc_abuse=2,asc_deleteUGC=3;
  

  /**
   * uid and ctx stay null here; non-ad rows parse uid as an integer, so lists holding user posts
   * need the six-argument constructor.
   */
  public TimeLineAdapterList(Activity parentActivity, Context context,
      int textViewResourceId, ArrayList<Content> items) {
    super(context, textViewResourceId, items);
    this.items = items;
    activity = parentActivity;
    layoutResource = textViewResourceId;
    mInflater = LayoutInflater.from(context);
    imageManager = new ImageManager(context);
    // Replaces the inflater from the line above with the activity's inflater service, which is the
    // one used to build rows.
    mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader=new ImageLoader(activity.getApplicationContext());
  }
  
  
  
  
  public TimeLineAdapterList(Activity parentActivity, Context context,
      int textViewResourceId, ArrayList<Content> items,int round) {
    super(context, textViewResourceId, items);
    this.items = items;
    activity = parentActivity;
    layoutResource = textViewResourceId;
    mInflater = LayoutInflater.from(context);
    imageManager = new ImageManager(context);
    this.round = round;
    mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader=new ImageLoader(activity.getApplicationContext());
  }
  
  public TimeLineAdapterList(Activity parentActivity, Context context,
      int textViewResourceId, ArrayList<Content> items,int round,String uid) {
    super(context, textViewResourceId, items);
    // Only this constructor sets ctx and uid, which the Picasso load, avatar preview, refresher
    // launch and owner check read.
    this.ctx =  context;
    this.items = items;
    activity = parentActivity;
    layoutResource = textViewResourceId;
    mInflater = LayoutInflater.from(context);
    imageManager = new ImageManager(context);
    this.round = round;
    this.uid = uid;
    mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    imageLoader=new ImageLoader(activity.getApplicationContext());
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so after a delete removes an item, every later row's id shifts down by
    // one.
    return position;
  }
  
  public ImageLoader imageLoader; 
  /**
   * Both are rewritten for each non-ad row in getView; deleteVisibe then decides whether the
   * delete listener gets attached.
   */
  int islike =0; 
  boolean deleteVisibe = false;

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
	  
    // Each call reloads the two drawables; a new Holder is built but replaced by the tag when a
    // row view is reused.
    this.itemPos = position;
    likeDraw = getContext().getResources().getDrawable(R.drawable.ic_like);
    unlikeDraw = getContext().getResources().getDrawable(R.drawable.ic_ulike);
    holder = new Holder();
    
    if (convertView == null) {
    	
      // Fresh rows get their child views looked up once and cached in the Holder stored as the
      // view's tag, along with a per-row dialog preloaded with the abuse layout.
      convertView = mInflater.inflate(layoutResource, null);
      cView = convertView;
      
      holder.view_1 = (TextView) convertView.findViewById(R.id.uploaderName);
      holder.view_1a = (TextView) convertView.findViewById(R.id.ugcAdsTitle);
      holder.view_ads_tag = (TextView) convertView.findViewById(R.id.ugcAdsTAG);
      holder.view_2 = (TextView) convertView.findViewById(R.id.uploaderPostTime);
      holder.view_3 = (TextView) convertView.findViewById(R.id.uploaderMessage);
      holder.view_4 = (TextView) convertView.findViewById(R.id.postSource);
      holder.view_5 = (TextView) convertView.findViewById(R.id.comment_like);
      holder.square_view = (SquareImageView) convertView.findViewById(R.id.imgUploader);
      holder.LinearLayout_1 = (LinearLayout) convertView.findViewById(R.id.sosTag);
      holder.square_view_2 = (SquareImageView) convertView.findViewById(R.id.imgUGCThumb);
      holder.LinearLayout_3 = (LinearLayout) convertView.findViewById(R.id.sourceLay);
      
      holder.buttonDelete_ugc = (ImageView) convertView.findViewById(R.id.deleteUGC);
      holder.buttonComment = (LinearLayout) convertView.findViewById(R.id.layComment);
      holder.buttonLike = (LinearLayout) convertView.findViewById(R.id.layLike);
      holder.buttonReport = (LinearLayout) convertView.findViewById(R.id.layAbuse);
      holder.iconLike = (ImageView) convertView.findViewById(R.id.imageLike);
      
      holder.textLike = (TextView) convertView.findViewById(R.id.tag_like);
      
      
      /***********DIALOGS*************/
      
      holder.dialog = new Dialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
      holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
      holder.dialog.setContentView(R.layout.abuse_popup); 
      // Non-modal and outside-touch flags let touches outside the dialog reach the windows behind
      // it.
      holder.dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL); 
      holder.dialog.getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
      holder.buttonOne = (LinearLayout) holder.dialog.findViewById(R.id.buttonOne);
      holder.buttonTwo = (LinearLayout) holder.dialog.findViewById(R.id.buttonTwo); 
      holder.dialogText = (TextView)holder.dialog.findViewById(R.id.disclaimerText); 
      holder.editText =  (EditText) holder.dialog.findViewById(R.id.editTextAbuse); 
      holder.dialogText.setText(R.string.popup_abuse_reason);
      convertView.setTag(holder);
    } 
    else {
      holder = (Holder) convertView.getTag();
    }
    
   // Ad rows show title, ad tag and description only; owner, time, like row, source and delete
   // button are hidden. Views hidden for ads are shown again in the other branch because recycled
   // rows switch between kinds.
   boolean is_ads = items.get(position).getIsAds();
    
    if(is_ads){
      
    	 
    	holder.view_1a.setVisibility(View.VISIBLE);
    	holder.view_ads_tag.setVisibility(View.VISIBLE);
        holder.view_1a.setText(items.get(position).getTitle());
        holder.view_1.setVisibility(View.GONE);
        holder.view_2.setVisibility(View.GONE);
        holder.view_3.setText(items.get(position).getDescription());
        holder.LinearLayout_1.setVisibility(View.GONE); 
        holder.LinearLayout_3.setVisibility(View.GONE); 
        holder.buttonDelete_ugc.setVisibility(View.INVISIBLE);
    }
    else{
      holder.view_1.setVisibility(View.VISIBLE); 
      holder.view_1.setText(items.get(position).getUserNameUploaderUGC());
      holder.view_1a.setVisibility(View.GONE);
      holder.view_ads_tag.setVisibility(View.GONE);
      holder.LinearLayout_1.setVisibility(View.VISIBLE); 
      holder.LinearLayout_3.setVisibility(View.VISIBLE);
      holder.view_2.setVisibility(View.VISIBLE); 
      holder.view_3.setVisibility(View.VISIBLE); 
      holder.view_3.setText(items.get(position).getDescription());
      
      String posting = items.get(position).getDateUploaderUGC();
      holder.view_2.setText(DateUtil.secondScreenTimeStamp(posting));
      
      // Both ids are compared as integers, so uid and the poster id must be numeric strings; a
      // non-number throws NumberFormatException. Example: uid "42" and poster "042" both parse to
      // 42, so the delete button shows.
      int usrID = Integer.parseInt(uid);
      int ugcposterID = Integer.parseInt(items.get(position).getUserIDUploaderUGC());
     
      if(usrID == ugcposterID)
      {
    	  deleteVisibe = true;
    	  holder.buttonDelete_ugc.setVisibility(View.VISIBLE);
      }
      else{
    	  deleteVisibe = false;
    	  holder.buttonDelete_ugc.setVisibility(View.INVISIBLE);
      }
      
      // likebyme is "0" when the user hasn't liked the post; any other integer counts as liked.
      islike = Integer.parseInt(items.get(position).getLikebyme());
      String program = items.get(position).getProgram();
      
      // A missing or one-character program name shows an empty source label, e.g. "-" yields "".
      if (program == null || program.length() <= 1) {
        holder.view_4.setText("");
      } else {
        holder.view_4.setText(program);
      }
     
      // A null total-like count hides the whole like/comment row; otherwise the label combines
      // likes and comments, and the button shows like when islike is 0 and unlike for any other
      // value.
      if(items.get(position).getTotalLike() != null)
      {
        holder.LinearLayout_1.setVisibility(View.VISIBLE);
        String totalComment = items.get(position).getTotalComment();
        String totalLike = items.get(position).getTotalLike();
        holder.view_5.setText(UserUtils.likeCommenttext(totalLike,totalComment));
        
        if (islike ==0) {
        	like =false;
        	holder.iconLike.setImageDrawable(likeDraw);
        	holder.textLike.setText(R.string.tl_tag_like);
        } else {
        	like = true;
        	holder.textLike.setText(R.string.tl_tag_unlike);
        	holder.iconLike.setImageDrawable(unlikeDraw);
        	 	
        }
      }
      else
      {
    	  holder.LinearLayout_1.setVisibility(View.GONE);
      }
       
    }
    
   String avatarUploader = items.get(position).getAvatarUploaderUGC();
   
    
   //AvatarUploader
   if (items.get(position).getAvatarUploaderUGC() != null) {
   
      // The URL stored as tag marks which image the view is meant to show.
      holder.square_view.setTag(avatarUploader);
        if(round > 0)
		 {
        // Any exception from the Picasso call is ignored, leaving the view as it was.
        try{
    	  Picasso.with(ctx)
        .load(avatarUploader)
        .placeholder(R.drawable.ic_no_image) 
        .error(R.drawable.ic_contact_picture_large)
        .into(holder.square_view);}
        catch(Exception e){}
		 }
        else{
        	  imageManager.displayImage(avatarUploader, activity,
        	          holder.square_view, R.drawable.ic_no_image);
		}
   }
   else {
      holder.square_view.setTag(null);
      // Cancelling a pending Picasso request stops an earlier row's avatar from landing in this
      // reused view after the default picture is set.
      if (round > 0) { Picasso.with(activity).cancelRequest(holder.square_view); }
      holder.square_view.setImageResource(R.drawable.ic_contact_picture_large);
   }
   
   
  

   
   // holder is a field overwritten on every getView call, so the listeners capture this final copy
   // to act on their own row's dialog and buttons.
   final Holder rowHolder = holder;
  //DeleteUGC
   if(deleteVisibe)
   {
   // Only the poster's own rows get the delete listener; the confirm button sends the post id to
   // the removal endpoint.
   holder.buttonDelete_ugc.setOnClickListener( new OnClickListener() {  
    @Override  
    public void onClick(View v) {
	 
    	  // Swapping the content view discards the old children, so the text and both buttons are
    	  // looked up again below.
    	  rowHolder.dialog.setContentView(R.layout.delete_ugc_popup);
     	  Customlog.d("position Item Adapter", String.valueOf(itemPos));
          rowHolder.dialogText = (TextView)rowHolder.dialog.findViewById(R.id.disclaimerText);
          rowHolder.dialogText.setText(R.string.popup_delete_timeline);
          currentAPI = Cons.removeUGC;   
          rowHolder.dialog.show(); 
          rowHolder.buttonOne = (LinearLayout) rowHolder.dialog.findViewById(R.id.buttonOne); 
          rowHolder.buttonTwo = (LinearLayout) rowHolder.dialog.findViewById(R.id.buttonTwo);
          
          rowHolder.buttonOne.setOnClickListener( new OnClickListener() {   
        	    @Override  
        	    public void onClick(View v) {  
        	      rowHolder.dialog.dismiss();
        	    }  
        	  });
          rowHolder.buttonTwo.setOnClickListener( new OnClickListener() {   
      	    @Override  
      	    public void onClick(View v) {
      	    	rowHolder.dialog.dismiss();
      	    	// Each task captures asc_state when it is created, and onPostExecute uses that value
      	    	// to choose the follow-up action.
      	    	asc_state = asc_deleteUGC;
      	    	String ugdid  = items.get(position).getId();
      	    	HashMap < String, String > params = new HashMap < String, String > ();
                params.put("id", ugdid); 
                MyAsyncTask asynctask = new MyAsyncTask();
                // The task keeps the Content object and removes it by equality on success, so a
                // position shift while the request runs doesn't remove the wrong row.
                asynctask.item = items.get(position);
                asynctask.execute(params);
      	    }   
      	  });
    }
   });
   }
   
	   
	   
   
  //Like / Unlike
   holder.buttonLike.setOnClickListener( new OnClickListener() {  
    @Override  
    public void onClick(View v) {
    	
    	// Chooses like or unlike from the stored likebyme value, then posts uid and post id; the
    	// icon is not changed here, since a successful reply starts ActivityRefresher instead.
    	asc_state = asc_likeUnlike;
    	int likebyme = Integer.parseInt(items.get(position).getLikebyme());
    	Holder hold = new Holder();
    	hold.iconLike = (ImageView) cView.findViewById(R.id.imageLike); 
    	hold.textLike = (TextView) cView.findViewById(R.id.tag_like);
    	
    	if(likebyme == 0){ currentAPI = Cons.likeUGC;}
    	else {  currentAPI = Cons.unlikeUGC;}
    	  
    	String ugdid  = items.get(position).getId();
    	HashMap < String, String > params = new HashMap < String, String > ();
	    Log.d("Like / Unlike", currentAPI);
        params.put("uid", uid); 
        params.put("ugdid",ugdid); 
        MyAsyncTask asynctask = new MyAsyncTask();
        asynctask.execute(params);

    }
   });
   
   
   
   //Report abuse
   holder.buttonReport.setOnClickListener( new OnClickListener() {  
    @Override  
    public void onClick(View v) {
    	
    	  // Reloads the abuse layout because the delete dialog may have replaced it, clears the
    	  // reason box, and on confirm posts uid, post id and the typed text, which may be empty.
    	  rowHolder.dialog.setContentView(R.layout.abuse_popup);  
          rowHolder.editText =  (EditText) rowHolder.dialog.findViewById(R.id.editTextAbuse); 
          rowHolder.editText.setText("");
          rowHolder.buttonOne = (LinearLayout) rowHolder.dialog.findViewById(R.id.buttonOne); 
          rowHolder.buttonTwo = (LinearLayout) rowHolder.dialog.findViewById(R.id.buttonTwo);
          rowHolder.dialogText = (TextView)rowHolder.dialog.findViewById(R.id.disclaimerText); 
          rowHolder.dialogText.setText(R.string.popup_abuse_reason);
          currentAPI = Cons.reportAbuse;   
          rowHolder.dialog.show(); 
          
          rowHolder.buttonOne.setOnClickListener( new OnClickListener() {   
        	    @Override  
        	    public void onClick(View v) {  
        	      rowHolder.dialog.dismiss();
        	    }  
        	  });
          
          rowHolder.buttonTwo.setOnClickListener( new OnClickListener() {   
      	    @Override  
      	    public void onClick(View v) {
      	      rowHolder.dialog.dismiss();
      	      asc_state = asc_abuse;
      	      String text = rowHolder.editText.getText().toString();
      	      String ugdid  = items.get(position).getId();
      	      HashMap < String, String > params = new HashMap < String, String > ();
              params.put("uid", uid); 
              params.put("ugdid", ugdid); 
              params.put("text", text); 
              MyAsyncTask asynctask = new MyAsyncTask();
              asynctask.execute(params);
      	    }   
      	  });
    }
   });

   
   
   // Opens the full-size avatar: e.g. "a_thumb.jpg" becomes "a.jpg" under the filepath extra. Rows
   // without an avatar ignore the tap.
   holder.square_view.setOnClickListener(new OnClickListener(){
    @Override
    public void onClick(View arg0) {
    	if (items.get(position).getAvatarUploaderUGC() == null) { return; }
    	
    	Intent i; 
		i = new Intent(ctx,AvatarPreview.class);
		String image = items.get(position).getAvatarUploaderUGC().replace("_thumb", "");
		i.putExtra("filepath", image);
		ctx.startActivity(i);
     
    }
   });
   
   
   
   
  return convertView;
  } 
  
  /**
   * Server status and message carried from the background step to the UI thread.
   */
  private class Pair 
  {
	  public String status;
	  public String message;
  }
	 
  /**
   * Posts one form to a server endpoint off the UI thread with a progress dialog shown meanwhile,
   * then applies the reply on the UI thread.
   */
  private class MyAsyncTask extends AsyncTask < HashMap < String, String > , Void, Pair > {

   
    protected Context applicationContext;
    /**
     * Field initializers run when the task is constructed, so urlServer and state are copies of
     * currentAPI and asc_state at that moment; later clicks don't change a running task.
     */
    String urlServer = currentAPI;
    Holder holders = new Holder();
    Content item;
    int state = asc_state;

    /**
     * An explicit URL argument overrides the copied currentAPI; the call sites here pass none.
     */
    public MyAsyncTask( String...urlServer) {  
     if (urlServer.length > 0) {
      this.urlServer = urlServer[0];
     }
    }

   @Override
    protected void onPreExecute() {
    
    holders.prodialog = new Dialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
    holders.prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    
    holders.prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
    holders.prodialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL); 
    holders.prodialog.getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    
    // Back dismisses the spinner, but the request keeps running and onPostExecute still runs.
    holders.prodialog.setCancelable(true);
    holders.prodialog.show();
    
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected Pair doInBackground(HashMap < String, String > ... paramses) {
     String lineEnd = "\r\n";
     String twoHyphens = "--";
     String boundary = "*****";
     // Only the first map is sent. The pair starts as NOK with the unknown-message text and is
     // returned unchanged on any failure.
     HashMap < String, String > params = paramses[0];
     String resultMessage = UNK_MSG;
     String resultStatus = NOK;
     Pair pair = new Pair();
     pair.message=resultMessage;
     pair.status=resultStatus;
     
     
     HttpURLConnection connection = null;
     DataOutputStream outputStream = null;
     try {
      // Enable POST method
      URL url = new URL(urlServer);
      connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true); 
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
      outputStream = new DataOutputStream(connection.getOutputStream());

      Set<String> mapSet = params.keySet();
      Iterator<String> mapIterator = mapSet.iterator();
      // Each entry becomes one part: boundary line, a Content-Disposition header naming the key, a
      // blank line, the value, a line end and another boundary line. Keys go through writeBytes,
      // which keeps only the low byte of each char, so they must be ASCII.
      while (mapIterator.hasNext()) {

       String keyValue = mapIterator.next();
       Customlog.d("User SignIn","POST- " + keyValue + " : " + params.get(keyValue));
       outputStream.writeBytes(twoHyphens + boundary + lineEnd);
       outputStream.writeBytes("Content-Disposition: form-data; name=\"" + keyValue + "\"");
       outputStream.writeBytes(lineEnd);
       outputStream.writeBytes(lineEnd);
       // Values are written as UTF-8 bytes so characters of any script are kept.
       outputStream.write(params.get(keyValue).getBytes("UTF-8"));
       outputStream.writeBytes(lineEnd);
       outputStream.writeBytes(twoHyphens + boundary + lineEnd);
      }
      // The closing delimiter, boundary followed by two hyphens, ends the body.
      outputStream.writeBytes(lineEnd);
      outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
      // Responses from the server (code and message)
      int serverResponseCode = connection.getResponseCode();
      String serverResponseMessage = connection.getResponseMessage();

      Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
      // getInputStream throws for HTTP error codes such as 404 or 500, which lands in the outer
      // catch and returns the default pair.
      String responseMessage = HttpUtils.getContentFromInputStream(connection.getInputStream());
      Customlog.d("responseMessage", responseMessage);
      
      try{
    	  // Status is read before message, so a reply with status but no message keeps that status
    	  // with UNK_MSG; unparsable JSON keeps both defaults.
    	  JSONObject dataResult = new JSONObject(responseMessage);
    	  resultStatus = dataResult.getString("status").trim();
    	  resultMessage = dataResult.getString("message").trim();
        }catch (JSONException | NullPointerException e) {}
      outputStream.flush();
      outputStream.close();
      pair.message=resultMessage;
      pair.status=resultStatus;
      return pair;
      
     } catch (Exception e) {
      e.printStackTrace();
     } finally {
      // Runs on both the success return and the failure path, releasing the stream and the
      // connection.
      if (outputStream != null) { try { outputStream.close(); } catch (IOException e) {} }
      if (connection != null) { connection.disconnect(); }
     }
     return pair;
    }
    
    @Override
    protected void onPostExecute(Pair pair) {
     
     // The progress dialog may already be gone if the user cancelled it.
     if(holders.prodialog.isShowing()){holders.prodialog.dismiss();}
     String responseMessage = pair.message.toString();
     String responseStatus = pair.status.toString();
     Customlog.d("onPostExecute" ,  pair.status);
     responseMessage = responseMessage.trim();
     Customlog.d(Cons.APP_ALIAS, responseMessage);
     
     // Any status other than OK only shows the message below; OK also triggers the follow-up
     // chosen by state.
     if(responseStatus.equalsIgnoreCase(OTHER)){}
     else if(responseStatus.equalsIgnoreCase(NOK)) {}
     else if(responseStatus.equalsIgnoreCase(OK))
     {
		// Delete removes the stored item from the shared list; like/unlike starts
		// ActivityRefresher; abuse reports need nothing more.
		if(state == asc_deleteUGC)
		{
			items.remove(item);
			notifyDataSetChanged();
		}
		else if(state == asc_likeUnlike)
		{
			Intent i = new Intent(ctx,ActivityRefresher.class); 
			ctx.startActivity(i);
		}
			
     }
    
     Customlog.d("asc_state == asc_likeUnlike",String.valueOf(asc_state==asc_likeUnlike));
     notifyDataSetChanged();
     // Every reply, failures included, shows its message, so the user sees either the server text
     // or UNK_MSG.
     Customlog.makeText(ctx,responseMessage, Toast.LENGTH_SHORT);
  } 
 }
  
  
/**
 * The background step does no work and returns an empty string; onPostExecute, on the UI thread,
 * hands the saved URL and view to the shared ImageDownloader in CORRECT mode.
 */
public class DownloadImagesTask extends AsyncTask<String, Void, String> {	
		
		ImageView imageView = null;
		String imageURL = "";
		
		protected DownloadImagesTask(String old_img_url,ImageView imgview) {
			imageURL = old_img_url;
			imageView = imgview;
			
		}
		
        @Override
        protected String doInBackground(String... imageViews) {
        	
        	String imgurl = "";
        	Log.d("doInBackground", "doInBackground");
        	return imgurl;
        }
        
        @Override
        protected void onPostExecute(String result) {
        	ImageDownloader.Mode mode = ImageDownloader.Mode.CORRECT;
        	imageDownloader.setMode(mode);
        	imageDownloader.download(imageURL, imageView);
        	
        }
    } 
  
 	/**
 	 * One downloader shared by every DownloadImagesTask of this adapter.
 	 */
 	private final ImageDownloader imageDownloader = new ImageDownloader();
 
 	/**
 	 * Pager-style hook: removes the given view from its container.
 	 */
 	public void destroyItem(ViewGroup container, int position, Object object) {
 		 
 		   View view = (View)object;
 		   container.removeView(view);
 		  }

 		 /**
 		  * Identity comparison: a page matches only the exact view object.
 		  */
 		 public boolean isViewFromObject(View view, Object object) {
 		  return view == object;
 		 }
 		
 		private void updateItemAtPosition(int position) {
 			
 			PullToRefreshListView mListView = null;
 			int visiblePosition = mListView.getFirstVisiblePosition();
     	    View view = mListView.getChildAt(position - visiblePosition);
     	    mListView.getAdapter().getView(position,view, mListView);
     	   
     	}
		
}
