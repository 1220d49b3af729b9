/*
 * Plays a video named by the starting intent, shows a paged list of comments under it, offers a
 * download of the video to external storage and reports screen views to Google Analytics. onCreate
 * reads the intent extras, picks the comment URLs from the source code in file_src, wires the
 * list's scroll listener to loadContent and starts playback through prepareVideo. Comment pages
 * are fetched on background threads and handed to onResult on the UI thread, where a generation
 * counter drops replies that predate the last reloadContent. Downloads run on a DownloaderThread
 * that reports back through activityHandler messages. The shared static Cons.doReload flag, set
 * for example by popUpOne, makes onStart or onResume clear the comments and rebuild the player.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.activities.WriteCommentVideo;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.adapter.UGCCommentAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.utils.Downloader;
import com.utils.DownloaderListener;
import com.utils.DownloaderThread;
import com.utils.FileUtils;
import com.utils.HttpUtils;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebResultListener so comment pages arrive in onResult, and DownloaderListener, whose
 * methods here supply the handler and the error strings for a download.
 */
public class LeafVideoNew extends Activity implements WebResultListener, DownloaderListener {

    /**
     * Values of msg.what that activityHandler switches on; each code selects one case there, so
     * they only need to be distinct.
     */
    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
    public static final int MESSAGE_CONNECTING_STARTED = 1004;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;
    VideoView myVideoView;
    UGCCommentAdapter adapter;
    ListView contentList;
    EditText messageText;
    EditText commentMessage;
    ArrayList<Content> contents;
    LinearLayout headerView;
    MediaController mediaController;
    ProgressBar pb;
    /**
     * Replaced in onCreate by the "fileid" extra and substituted into the comment URL as [cd_id]
     * or [ugc_id].
     */
    String ugcId = "0";
    LinearLayout topLayout;
    MediaPlayer mediaPlayer;
    String titleVideo;
    /**
     * Layout params the video had before going to landscape, kept so the portrait branch of
     * onConfigurationChanged can put them back.
     */
    RelativeLayout.LayoutParams paramsNotFullscreen;
    RelativeLayout frameVideo;
    LinearLayout buttonDownload;
    String targetUri;
    String realFileName;
    String fileExt;
    /**
     * Stays empty unless a "ga_data" extra is present; the download click uses its length to
     * choose between this prefix and the default screen name.
     */
    String GA_DATA = "";
    /**
     * Source code from the "file_src" extra: 0 and 99 use the content comment URLs, any other
     * value the UGC ones, and 99 also hides the comment header and stops all comment loading.
     */
    int ugcSrc = 0;
    Tracker easyTracker;

    @Override
    protected void onResume() {
        super.onResume();
        if (Cons.doReload) {
            reloadContent();
            prepareVideo(targetUri);
            Cons.doReload = false;
        } else if (myVideoView == null) {
            prepareVideo(targetUri);
        }
        // pb is assigned only in the first onPrepared callback, so until then this check throws
        // and the empty catch swallows it.
        try {
            if (!myVideoView.isPlaying() && !pb.isShown()) {
                pb.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads comments and rebuilds the player when another screen asked for it, then clears
        // the flag so onResume does not repeat the work.
        if (Cons.doReload) {
            reloadContent();
            prepareVideo(targetUri);
            Cons.doReload = false;

        }
        try {
            if (!myVideoView.isPlaying() && !pb.isShown()) {
                pb.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Always plays the field targetUri. It re-finds the VideoView because onPause and onStop null
     * the field, attaches the shared MediaController and registers the prepared listener that
     * resizes the frame and hides the buffering spinner. Any exception closes the activity with a
     * generic toast.
     */
    private void prepareVideo(String filepath) {

        try {


            Customlog.d("path", targetUri);
            myVideoView = (VideoView) findViewById(R.id.VideoView1);
            Uri uri = Uri.parse(targetUri);
            myVideoView.setVideoURI(uri);

            myVideoView.setMediaController(mediaController);
            myVideoView.requestFocus();
            // Each rebuild starts from position 0, since stopPlayback in the lifecycle callbacks
            // releases the previous player and its position.
            myVideoView.seekTo(0);

            myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

            myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    // Once the stream is prepared the frame is widened to the parent's width with
                    // a height that wraps the video.
                    LayoutParams frameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);

                    frameVideo.setLayoutParams(frameParams);

                    // Posts the spinner lookup to the UI thread; this is also where the pb field
                    // first gets a value for the checks in onStart and onResume.
                    LeafVideoNew.this.runOnUiThread(new Runnable() {
                        public void run() {

                            pb = (ProgressBar) findViewById(R.id.progressBarBuffer);
                            if (pb.isShown()) {
                                pb.setVisibility(View.GONE);
                            }

                        }
                    });

                }
            });

            // Called on the UI thread, so runOnUiThread runs this at once; VideoView keeps the
            // start request until the player is prepared.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myVideoView.start();
                }
            });
        } catch (Exception e) {
            // The activity is finished before the toast is shown; the toast uses the application
            // context lifetime only through Toast, so it still appears.
            finish();
            Toast.makeText(LeafVideoNew.this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player and nulls the field so onResume knows to rebuild it; when onStop
        // follows, the null field throws and the catch ignores it.
        try {
            myVideoView.stopPlayback();
            myVideoView = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            myVideoView.stopPlayback();
            myVideoView = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity is torn down; the catch covers the field already
        // being null from onPause or onStop.
        try {
            myVideoView.stopPlayback();
            myVideoView = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            topLayout.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // Saves the portrait params before they are replaced, so the next portrait change can
            // restore them.
            paramsNotFullscreen = (RelativeLayout.LayoutParams) myVideoView.getLayoutParams();
            // Copies size and margins from the current params, then overrides them to fill the
            // screen with no margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((RelativeLayout.MarginLayoutParams) paramsNotFullscreen);
            params.setMargins(0, 0, 0, 0); // LEFT, TOP, RIGHT, BOTTOM
            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            myVideoView.setLayoutParams(params);

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Covers a portrait change that arrives before any landscape one; the current params
            // are saved and simply set again.
            if (paramsNotFullscreen == null) {
                paramsNotFullscreen = (RelativeLayout.LayoutParams) myVideoView.getLayoutParams();
            }
            topLayout.setVisibility(View.VISIBLE);
            myVideoView.setLayoutParams(paramsNotFullscreen);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_video_layout);
        thisActivity = this;

        myVideoView = (VideoView) findViewById(R.id.VideoView1);
        topLayout = (LinearLayout) findViewById(R.id.layTitle);
        frameVideo = (RelativeLayout) findViewById(R.id.frameVideo);
        // title, filepath and fileid are trimmed without a null check, so a missing extra throws
        // here and the activity fails to start; isDownloadable, ga_data and file_src are guarded
        // instead.
        titleVideo = getIntent().getStringExtra("title").trim();

        targetUri = getIntent().getStringExtra("filepath").trim();
        try {
            // A missing or non-numeric value leaves isDownloadable at 0, which hides the download
            // button below.
            isDownloadable = Integer.parseInt(getIntent().getStringExtra("isDownloadable").trim());
        } catch (Exception e) {

        }

        // Drops as many leading characters as Constant.FileUGC has; when the marker begins the
        // title this removes exactly the marker.
        if (titleVideo.contains(Constant.FileUGC)) {
            titleVideo = titleVideo.substring(Constant.FileUGC.length());
        }

        System.out.println("GA " + GA_DATA + " | " + titleVideo);

        easyTracker = EasyTracker.getInstance(this);
        // With no ga_data extra the trim throws, and the screen name falls back to "CONTENT |
        // VIDEO | " plus the title.
        try{
            GA_DATA = getIntent().getStringExtra("ga_data").trim();
            easyTracker.set(Fields.SCREEN_NAME, GA_DATA + " | " + titleVideo);
        } catch (Exception e){
            easyTracker.set(Fields.SCREEN_NAME, "CONTENT | VIDEO | " + titleVideo);
        }
        easyTracker.send(MapBuilder.createAppView().build());

        // The local file name is the current time formatted as ddMMyyyyhhmmss (12-hour clock) plus
        // the URL's extension, so two downloads in different seconds never share a name.
        fileExt = FileUtils.getFileExt(targetUri);
        realFileName = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + "." + fileExt;

        buttonDownload = (LinearLayout) findViewById(R.id.downloadButton);

        if (isDownloadable == 0) {
            buttonDownload.setVisibility(View.GONE);
        }

        if (targetUri != null && !targetUri.trim().equals("")) {
            String savedFileName = Environment.getExternalStorageDirectory() + "/" + Cons.APP_STORAGE + "/" + realFileName;
            // The name was just built from the current second, so this finds an existing file only
            // if one carries that exact timestamp; otherwise the download button is wired.
            if (FileUtils.fileExists(savedFileName)) {
                System.out.println("File Exist");
                buttonDownload.setVisibility(View.GONE);
            } else {
                System.out.println("File Not Exist");
                buttonDownload.setTag(R.id.urlDownload, targetUri);
                buttonDownload.setTag(R.id.urlFile, targetUri);

                buttonDownload.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // A GA_DATA of zero or one character counts as absent and uses the default
                        // "CONTENT | VIDEO" prefix.
                        if (GA_DATA.length() > 1){
                            easyTracker.set(Fields.SCREEN_NAME, GA_DATA + " | " + titleVideo + " | " + "Download");
                        } else {
                            easyTracker.set(Fields.SCREEN_NAME, "CONTENT | VIDEO | " + titleVideo + " | Download");
                        }
                        easyTracker.send(MapBuilder.createAppView().build());

                        String filepath = Environment.getExternalStorageDirectory().getPath();
                        File storageDir = new File(filepath, Cons.APP_STORAGE);
                        if (!storageDir.exists()) {
                            storageDir.mkdirs();
                        }
                        // Rebuilds the name at click time; downloadDisturbed and galleryAddPic
                        // later rebuild the same path from this field, so it must not change while
                        // a download runs.
                        fileExt = FileUtils.getFileExt(targetUri);
                        realFileName = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + "." + fileExt;
                        beginDownload(targetUri, realFileName);
                    }
                });

            }
        }

        TextView headText = (TextView) findViewById(R.id.ugcHeadTitle);
        String upperTitle = titleVideo;
        headText.setText(upperTitle.toUpperCase());

        ugcId = getIntent().getStringExtra("fileid").trim();
        mediaController = new MediaController(this);
        // The controller is anchored now but attached to the VideoView in prepareVideo, which also
        // runs after each rebuild.
        mediaController.setAnchorView(myVideoView);

        try{
            ugcSrc = Integer.parseInt(getIntent().getStringExtra("file_src").trim());
        } catch (Exception e){

        }
        // 99 falls into the else branch and gets the content URLs, though comment loading is
        // skipped for it anyway.
        if (ugcSrc != 0 && ugcSrc != 99){
            urlGet = Cons.getUGCComment;
            urlPost = Cons.commentUGC;
        } else {
            urlGet = Cons.getContentComment;
            urlPost = Cons.commentContent;
        }

        // loadPreferences returns "" when no user id is stored, so [userid] becomes empty in the
        // comment URL.
        uid = loadPreferences(Cons.PREF_USR_ID);
        commentMessage = (EditText) findViewById(R.id.editTextComment);
        contentList = (ListView) findViewById(R.id.commentListView);

        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.comment_div, null);

        // For source 99 the comment header is hidden, because no comments are loaded.
        if (ugcSrc == 99){
            headerView.setVisibility(View.GONE);
        }

        contents = new ArrayList<Content>();
        adapter = new UGCCommentAdapter(this,
                this, R.layout.item_adapter_timeline_comment, contents, 5);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        contentList.addHeaderView(headerView);
        contentList.setAdapter(adapter);
        contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        contentList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The sum passes totalItemCount only when the last row is on screen. Example:
                // header plus 10 comments gives total 11; with first visible 5 and 6 visible, vis
                // is 12, so the next page loads. An empty list shows only the header (0 + 1 + 1 =
                // 2 > 1), which is how page 1 is first requested.
                int vis = (firstVisibleItem + 1) + visibleItemCount;
                // load the next page of comments once the end of the list is reached
                if (vis > totalItemCount && vis != lastVisual) {

                    // Remembering the sum stops repeated scroll callbacks at the same position
                    // from asking for the same page again.
                    lastVisual = vis;
                    if (ugcSrc != 99){
                        loadContent(urlGet, WEB_CONTEXT);
                    }
                }
            }
        });
        prepareVideo(targetUri);
    }

    int lastRow = 0;
    int loadGeneration = 0;
    // last sum that asked for a page from the scroll listener
    int lastVisual = 0;
    String WEB_CONTEXT = "SecondScreen";
    /**
     * Builds the comment URL off the UI thread and fetches one page, whose number comes from
     * lastRow. The generation captured here lets replies that arrive after a reloadContent be
     * dropped, so stale pages never join the fresh list.
     */
    private void loadContent(final String url, final String context) {
        // Counted here on the UI thread, so two loads started together never send the same [rows].
        final int row = lastRow = lastRow + 1;
        final int gen = loadGeneration;

        Thread thread = new Thread() {
            public void run() {
                String tempUrl = url;
                // Placeholders are filled in order: [userid] from preferences, the id by source (0
                // uses [cd_id], 1 uses [ugc_id], any other value replaces neither), then [rows]
                // with the page number.
                tempUrl = tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
                if (ugcSrc == 0){
                    tempUrl = tempUrl.replace("[cd_id]", ugcId);
                } else if (ugcSrc == 1){
                    tempUrl = tempUrl.replace("[ugc_id]", ugcId);
                }

                // The page number counts from 1 again after each reloadContent, because that
                // resets lastRow to 0.
                tempUrl = tempUrl.replace("[rows]", String.valueOf(row));
                try {
                    HttpUtils.webGet(tempUrl, context, new WebResultListener() {
                        public void onResult(final String resData, final String resContext, final Object resAddData) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Compared on the UI thread, where reloadContent changes
                                    // loadGeneration, so the check cannot race with a reload.
                                    if (gen == loadGeneration) {
                                        LeafVideoNew.this.onResult(resData, resContext, resAddData);
                                    }
                                }
                            });
                        }
                    });
                } catch (NullPointerException ex) {

                }
            }
        };
        thread.start();

    }

    /**
     * Starts the comment list over: the page counter goes back to 0, the generation bump makes
     * replies still in flight be ignored, and page 1 is requested directly unless comments are off
     * for source 99.
     */
    private void reloadContent() {
        lastRow = 0;
        loadGeneration++;
        // The cleared list still holds the header, so it reports 0 + 1 + 1 = 2 to the scroll
        // listener; page 1 is requested below.
        lastVisual = 2;
        adapter.clear();
        adapter.notifyDataSetChanged();
        if (ugcSrc != 99){
            loadContent(urlGet, WEB_CONTEXT);
        }

    }

    /**
     * Opens the comment editor with the same user, source and id that the comment URLs use here.
     */
    public void sendComment(View view) {
        Intent i = new Intent(this, WriteCommentVideo.class);
        i.putExtra("uid", uid);
        i.putExtra("ugc_src", String.valueOf(ugcSrc));
        i.putExtra("ugc_id", ugcId);
        i.putExtra("title", titleVideo);
        startActivity(i);
    }

    /**
     * The three status strings are matched, ignoring case, against the "status" field of a post
     * reply in MyAsyncTask.onPostExecute.
     */
    String urlGet = "";
    String urlPost = "";
    String OK = "ok";
    String uid = "";
    String NOK = "nok";
    String OTHER = "unk";
    String UNK_MSG = Constant.UNKNOWN_MESSAGE;

    @Override
    public void onResult(final String data, final String context, Object addData) {

        if (data != null && data.length() != 0) {
            LeafVideoNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] arrStrJson;
                    HashMap<String, String> jsonMap = new HashMap<String, String>();
                    try {

                        String JSONArrayList = new JSONObject(data).getString("data").trim();
                        arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
                        String[] attributes = {"id", "text", "date", "uid", "name", "avatar"};
                        for (int i = 0; i < arrStrJson.length; i++) {
                            jsonMap = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
                            // Elements that yield no attributes are skipped rather than shown as
                            // blank rows.
                            if (!jsonMap.isEmpty()) {
                                adapter.add(new Content(jsonMap));
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ConnectException e) {
                        e.printStackTrace();
                    }

                }
            });

        } else {
            LeafVideoNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Customlog
                        .makeText(LeafVideoNew.this, R.string.toast_error_load_comment, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Shows a one-button fullscreen translucent dialog with either the given text or the string
     * resource. When isGoBack is 1, the button also closes the activity and sets Cons.doReload,
     * which onStart and onResume act on.
     */
    public void popUpOne(boolean customAlert, int popUpMessage, final int isGoBack, String alert) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_one);

        TextView messageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
        LinearLayout buttonOne = (LinearLayout) dialog.findViewById(R.id.buttonOne);

        if (customAlert) {
            messageAlert.setText(alert);
        } else {
            messageAlert.setText(this.getApplicationContext().getResources().getText(popUpMessage));
        }

        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        buttonOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (isGoBack == 1) {
                    LeafVideoNew.this.finish();
                    Cons.doReload = true;
                }
            }
        });

        dialog.show();

    }

    /**
     * Reads from the app's private global preferences; a missing key gives "" rather than null.
     */
    private String loadPreferences(String key) {
        SharedPreferences prefs = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
        return (prefs.getString(key, ""));
    }

    /**
     * Shows the generic error, then closes the activity after two seconds from a separate thread
     * so the user can read the message first.
     */
    private void cancelThead() {
        Customlog.makeText(this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
        Thread closeActivity = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    finish();
                } catch (Exception e) {
                }
            }
        });

        closeActivity.start();

    }

    public void goBack(View view) {
        finish();
    }


    /**
     * Start a background thread to download a file
     */
    protected void beginDownload(String downloadUrl, String newFileName) {

        // fileType 0 is passed on to DownloaderThread unchanged.
        doActualDownload(downloadUrl, newFileName, 0);

    }


    /**
     * Actually start background thread to download a file
     */
    void doActualDownload(String desUrl, String newFileName, int fileType) {
        // isDownload true and isFinish false mark a download in progress; downloadDisturbed
        // deletes the file only in that state, and the COMPLETE message sets isFinish.
        isDownload = true;
        isFinish = false;
        downloaderThread = new DownloaderThread(this, desUrl, newFileName, fileType);
        downloaderThread.start();
    }


    /**
     * Downloads on the calling thread instead of a DownloaderThread: it creates the storage folder
     * and an empty target file named by the current realFileName, then lets Downloader fill it.
     */
    public void doDownload(View view){
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File mFilesDir = new File(filepath, Cons.APP_STORAGE);
        if (!mFilesDir.exists()) {
            mFilesDir.mkdirs();
        }
        File mFile = new File(mFilesDir, realFileName);

        try {
            mFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Downloader.DownloaderFile(targetUri, mFile);
    }

    private ProgressDialog progressDialog;

    /**
     * Hides and dismisses the dialog, then nulls it so a second call does nothing.
     */
    public void dismissCurrentProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    public void displayMessage(String message) {
        if (message != null) {
            Customlog.makeText(this, message, Toast.LENGTH_SHORT);
        }
    }

    private Thread downloaderThread;
    boolean isDownload;
    boolean isFinish = false;
    int isDownloadable = 0;
    private LeafVideoNew thisActivity;

    /**
     * Deletes the partly written file only while a download has started and not finished; a
     * finished download or none leaves the file alone.
     */
    public void downloadDisturbed() {
        String savedFileName = Environment.getExternalStorageDirectory() + "/" + Cons.APP_STORAGE + "/" + realFileName;

        if (isDownload && !isFinish) {
            // remove the partially downloaded file
            if (FileUtils.fileExists(savedFileName)) {
                try {
                    File file = new File(savedFileName);
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Created during construction on the main thread, so messages from the download thread are
     * handled on the UI thread where views may be touched. The progress bar is found by its
     * resource name each time, and every use checks it for null.
     */
    public Handler activityHandler = new Handler() {
        public void handleMessage(Message msg) {

            ProgressBar pb = (ProgressBar) findViewById(getResources().getIdentifier(
                    "com.bradatra.secondscreen:id/progressBarm", null, null));
            switch (msg.what) {

                // arg1 carries the total size used as the bar's maximum and obj the file name; the
                // bar switches from the spinning connecting mode to a determinate one starting at
                // 0.
                case MESSAGE_DOWNLOAD_STARTED: {
                    // values will be available in the message's data object
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        int maxValue = msg.arg1;
                        String fileName = (String) msg.obj;

                        String pdTitle = thisActivity.getString(R.string.progress_dialog_title_downloading);
                        String pdMsg = thisActivity
                                .getString(R.string.progress_dialog_message_prefix_downloading);
                        pdMsg = pdMsg + " " + fileName;

                        // new progress bar invocation
                        if (pb != null) {
                            pb.setIndeterminate(false);
                            pb.setVisibility(View.VISIBLE);
                            pb.setProgress(0);
                            pb.setMax(maxValue);
                        }
                    }
                    break;
                }
                case MESSAGE_DOWNLOAD_COMPLETE:
                    // Marking the download finished keeps downloadDisturbed from deleting the
                    // completed file.
                    isFinish = true;
                    isDownload = false;

                    // new progress bar invocation
                    if (pb != null) {
                        pb.setVisibility(View.GONE);
                    }

                    // Asks the media scanner to index the new file; a failure there does not block
                    // the completion message.
                    try {
                        galleryAddPic();
                    } catch (Exception e) {
                    }

                    displayMessage(getString(R.string.user_message_download_complete));

                    break;

                case MESSAGE_UPDATE_PROGRESS_BAR:
                    if (pb != null) {
                        // arg1 is an absolute amount against the maximum set at start, not a
                        // percentage.
                        int currentProg = msg.arg1;
                        pb.setProgress(currentProg);
                    }
                    break;

                case MESSAGE_DOWNLOAD_CANCELED:
                    // Shows the download button again and interrupts the worker so it can stop.
                    buttonDownload.setVisibility(View.VISIBLE);
                    if (downloaderThread != null) {
                        downloaderThread.interrupt();
                    }
                    dismissCurrentProgressDialog();
                    displayMessage(getString(R.string.user_message_download_canceled));
                    isDownload = false;

                    break;

                case MESSAGE_CONNECTING_STARTED:
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        String url = (String) msg.obj;

                        // truncate the url
                        if (url.length() > 16) {
                            String tUrl = url.substring(0, 15);
                            tUrl += "...";
                            url = tUrl;
                        }

                        String pdTitle = thisActivity.getString(R.string.progress_dialog_title_connecting);
                        String pdMsg = thisActivity
                                .getString(R.string.progress_dialog_message_prefix_connecting);
                        pdMsg = pdMsg + " " + url;

                        if (pb != null) {
                            pb.setIndeterminate(true);
                            pb.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case MESSAGE_ENCOUNTERED_ERROR:

                    // Clears the in-progress flag and shows the button again for a retry; the bar
                    // is hidden and the message shown only when obj carries a String.
                    isDownload = false;

                    buttonDownload.setVisibility(View.VISIBLE);

                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        String errorMessage = (String) msg.obj;
                        if (pb != null) {
                            pb.setVisibility(View.GONE);
                        }
                        dismissCurrentProgressDialog();
                        displayMessage(errorMessage);

                    }
                    break;

                default:
                    break;
            }
        }
    };

    public Handler getHandler() {
        return activityHandler;
    }

    @Override
    public String getBadUrlMsg() {
        return getString(R.string.error_message_bad_url);
    }

    @Override
    public String getFileNotFoundMsg() {
        Boolean mSDcheck = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (mSDcheck) {
            return getString(R.string.error_message_file_not_found);
        } else {
            return getString(R.string.error_message_no_mmc);
        }
    }

    @Override
    public String getGeneralErrorMsg() {
        return getString(R.string.error_message_general);
    }

    public void dismisMenu(View view){
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if (menu.getVisibility() == View.VISIBLE){
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the drawer, then opens the screen for positions 0 to 3; any other position opens
     * nothing. Positions 2 and 3 also pass their Constant.HOME_MENU label as the title.
     */
    protected void selectedIndex(int position){
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if (menu.getVisibility() == View.VISIBLE){
            menu.setVisibility(View.GONE);
        }
        switch (position){
            case 0:{
                startActivity(new Intent(getApplicationContext(), UserProfile.class));
                break;
            }
            case 1:{
                startActivity(new Intent(getApplicationContext(), QRInbox.class));
                break;
            }
            case 2:{
                Intent i = new Intent(getApplicationContext(), SecondScreenContact.class);
                i.putExtra("title", Constant.HOME_MENU[position]);
                i.putExtra("description", Cons.CONTACT_URL);
                startActivity(i);
                break;
            }
            case 3:{
                Intent i = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
                i.putExtra("title", Constant.HOME_MENU[position]);
                i.putExtra("description", Cons.ABOUT_URL);
                startActivity(i);
                break;
            }
        }
    }

    public void scanQRCode(View view){
        Intent i = new Intent(this, QRScanner.class);
        i.putExtra("uid", uid);
        i.putExtra("ugc_src", String.valueOf(ugcSrc));
        i.putExtra("ugc_id", ugcId);
        i.putExtra("title", titleVideo);
        startActivity(i);
    }

    public void notificationIcon(View view){
        Intent i = new Intent(getApplicationContext(), Notification.class);
        startActivity(i);
    }

    public void streamIcon(View view){
        Intent i = new Intent(getApplicationContext(), StremingActivity.class);
        startActivity(i);
    }

    /**
     * Builds a new menu adapter each time the drawer opens and sends item clicks to selectedIndex.
     */
    public void showMenu(View view){
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        menu.setVisibility(View.VISIBLE);
        ListView homeList = (ListView) findViewById(R.id.listMenu);
        MenuArrayAdapter adapter = new MenuArrayAdapter(this, Constant.HOME_MENU);
        homeList.setAdapter(adapter);
        homeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedIndex(arg2);
            }
        });
    }

    /**
     * Builds the same path downloadDisturbed uses and broadcasts a media scanner request for it so
     * gallery apps list the file.
     */
    private void galleryAddPic() {

        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        String mCurrentPath = Environment.getExternalStorageDirectory() + "/" + Cons.APP_STORAGE + "/" + realFileName;

        File f = new File(mCurrentPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Posts a map of form fields as multipart data and reports the server's status and message as
     * a Pair. The target URL is the first constructor argument, or urlPost when none is given.
     */
    private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
        String urlServer;
        protected Context applicationContext;

        public MyAsyncTask(String... url) {
            this.urlServer = urlPost;
            if (url.length > 0) {
                this.urlServer = url[0];
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Pair doInBackground(HashMap<String, String>... arg0) {
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary =  "*****";
            HashMap<String, String> map = arg0[0];
            // Defaults to "nok" with the generic message, so a network error, an unreadable reply
            // or a reply without both fields all give a failure status.
            String resultMessage = UNK_MSG;
            String resultStatus = NOK;
            Pair pair = new Pair();
            pair.message = resultMessage;
            pair.status = resultStatus;
            try {
                URL url = new URL(urlServer);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Allow Inputs & Outputs
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                        + boundary);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                Set<String> keys = map.keySet();
                // For each field the body gets a boundary line, a form-data header naming the
                // field, a blank line, the value and a line end, followed by another boundary
                // line; the closing boundary ends with two hyphens.
                for (String key : keys) {
                    Customlog.d("User SignIn", "POST- " + key);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");

                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(map.get(key));
                    outputStream.writeBytes(lineEnd);

                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                }
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                // Responses from the server (code and message)
                int serverResponseCode = connection.getResponseCode();
                String serverResponseMessage = connection.getResponseMessage();
                Customlog.d(String.valueOf(serverResponseCode), serverResponseMessage);
                String responseMessage = HttpUtils.getContentFromInputStream(connection.getInputStream());
                Customlog.d("responseMessage", responseMessage);
                try {
                    // Both fields are needed: if "message" is missing, the status already read is
                    // kept but the message stays generic.
                    JSONObject dataResult = new JSONObject(responseMessage);
                    resultStatus = dataResult.getString("status").trim();
                    resultMessage = dataResult.getString("message").trim();
                } catch (JSONException | NullPointerException e) {
                }

                outputStream.flush();
                outputStream.close();
                pair.message = resultMessage;
                pair.status = resultStatus;
                return pair;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pair;
        }

        @Override
        protected void onPostExecute(Pair pair) {
            String responseMessage = pair.message.toString();
            String responseStatus = pair.status.toString();
            enablepost = true;
            Customlog.d("onPostExecute", pair.status);
            responseMessage = responseMessage.trim();
            Customlog.d(Cons.APP_ALIAS, responseMessage);
            if (responseStatus.equalsIgnoreCase(OTHER)) {
                Customlog.makeText(LeafVideoNew.this, responseMessage,
                        Toast.LENGTH_SHORT);
            } else if (responseStatus.equalsIgnoreCase(NOK)) {
                Customlog.makeText(LeafVideoNew.this, responseMessage,
                        Toast.LENGTH_SHORT);

            } else if (responseStatus.equalsIgnoreCase(OK)) {
                commentMessage.setText("");
                messageText.setText("");
                Customlog.makeText(LeafVideoNew.this, responseMessage, Toast.LENGTH_SHORT);
                reloadContent();
            } else {
                Customlog.makeText(LeafVideoNew.this, responseMessage,
                        Toast.LENGTH_SHORT);
            }
        }

    }
    /**
     * Reset to true when a post finishes, whatever its result.
     */
    Boolean enablepost = true;

    /**
     * Holds the status and message of one post reply, passed from doInBackground to onPostExecute.
     */
    private class Pair {
        public String message;
        public String status;
    }

}
