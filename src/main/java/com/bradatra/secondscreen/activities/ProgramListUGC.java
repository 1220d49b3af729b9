/*
 * Shows a paged list of user-submitted posts for one programme and routes taps and upload actions
 * from it. onCreate reads the programme id and name from the launching bundle, wires a
 * pull-to-refresh list whose scroll listener asks for the next page whenever the last row comes
 * into view, and checks stored update flags. Each load sends its HTTP request from a worker
 * thread, tagged with a page counter (lastRow) and a reset counter (loadGeneration), and hands the
 * reply back on the UI thread to onResult, which appends rows, sets dataType for the upload button
 * and starts a structure refresh when the server's version differs. Pull-to-refresh, onResume
 * after Cons.doReload and the scroll listener share lastRow, lastVisual and loadGeneration, so a
 * reset bumps all three before clearing the adapter. Tapping a row opens a screen chosen by the ad
 * component type or the UGC category, and uploads only proceed after a non-empty reply has
 * arrived.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafImage_v3;
import com.bradatra.secondscreen.activities.leaf.LeafText;
import com.bradatra.secondscreen.activities.leaf.LeafVideoNew;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.adapter.UGCAdapterList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.view.PullToRefreshListView;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramListUGC extends Activity implements WebResultListener {

    /**
     * Backing list handed to the adapter in onCreate; rows reach it through adapter.add in
     * onResult.
     */
    ArrayList<Content> contents;
    PullToRefreshListView ProgramListUGC_2;
    Tracker easyTracker = null;
    public ImageLoader imageLoader;
    ProgressBar pBar;
    String uid;

    boolean featured = false;
    boolean refresh = false;

    /**
     * Set false by an empty reply and true as soon as a non-empty reply starts parsing; uploadUGC
     * refuses with a connection toast while it is false.
     */
    boolean userUpload = false;
    /**
     * Server-sent text for the desktop-upload popup; it replaces the built-in string only when
     * longer than one character.
     */
    String wording_video = "";

    /**
     * These codes are compared with a row's UGC category in showDetailScreen and with dataType in
     * uploadUGC, and each also indexes postTAG: 1 shows "Write Text", 3 "Upload Image", 4 "Upload
     * Video", 5 "Upload Image / Video", while CAT_INIT 0 gives the "Upload" label shown until the
     * first reply.
     */
    int CAT_INIT = 0;
    int TEXT_CAT = 1;
    int IMAGE_CAT = 3;
    int VIDEO_CAT = 4;
    int ALL_CAT = 5;

    /**
     * Upload-button labels indexed by category code, so the entry order must stay aligned with the
     * constants above.
     */
    String[] postTAG = {"Upload", "Write Text", "Write Timeline", "Upload Image", "Upload Video", "Upload Image / Video"};
    String programId, titleProgram;
    UGCAdapterList adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // popUpOne sets Cons.doReload when it finishes a screen; the flag is cleared first so the
        // reload happens once. The adapter already exists here because onCreate runs before
        // onResume.
        if (Cons.doReload) {
            Cons.doReload = false;
            lastRow = 0;
            // Bumping loadGeneration makes loadContent's callback drop any reply still in flight
            // from before the reset, so older pages never land in the cleared list.
            loadGeneration++;
            // The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
            lastVisual = 1;
            adapter.clear();
            adapter.notifyDataSetChanged();
            loadContent(Cons.getAllUGC, WEB_CONTEXT);
        }
    }

    protected void onRestart() {
        super.onRestart();
        Customlog.d("restart", "onRestart()");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugc_list);
        easyTracker = EasyTracker.getInstance(this);

        // The "data" bundle must carry a "component" JSON string holding "id" and "name", plus a
        // "description" string.
        Bundle b = getIntent().getBundleExtra("data");
        programId = UserUtils.getJSONKey(b.getString("component").trim(), "id");
        titleProgram = UserUtils.getJSONKey(b.getString("component"), "name");

        // The analytics label is blanked first so a label left by an earlier screen does not
        // survive when this one has no parent programme.
        savePreferences(Cons.PREF_GA_DATA_COMMENT, "");

        // Without a "parent_program" extra getStringExtra gives null and trim throws; the catch
        // leaves parentProgram and GA_DATA empty, and setHeaderText then builds its own screen
        // name.
        try {
            parentProgram = getIntent().getStringExtra("parent_program").trim();
            GA_DATA = parentProgram + " | " + titleProgram;
            savePreferences(Cons.PREF_GA_DATA_COMMENT, GA_DATA);
        } catch (Exception e) {

        }

        pBar = (ProgressBar) findViewById(R.id.pbComment);

        LinearLayout labelLay = (LinearLayout) findViewById(R.id.layoutLabel);
        TextView labelText = (TextView) findViewById(R.id.ugcLabel);
        TextView uploadTAG = (TextView) findViewById(R.id.uploadTAG);
        uploadTAG.setText(postTAG[CAT_INIT]);

        // A description of one character or less hides the whole label row: "" or "-" hide it,
        // "Hi" shows.
        String dec = b.getString("description");
        if (dec.length() > 1) labelText.setText(dec);
        else labelLay.setVisibility(View.GONE);

        TextView title_view = (TextView) findViewById(R.id.ugcHeadTitle);
        title_view.setText(titleProgram.toUpperCase());

        ExceptionReporter.register(this);
        // uid is read once for the adapter, while loadContent re-reads the user id from
        // preferences for every request.
        uid = loadPreferences(Cons.PREF_USR_ID);

        imageLoader = new ImageLoader(this);
        contents = new ArrayList<Content>();
        adapter = new UGCAdapterList(this, this, R.layout.item_adapter_ugc, contents, ALL_CAT, uid);

        ProgramListUGC_2 = (PullToRefreshListView) findViewById(R.id.programListView);
        ProgramListUGC_2.setAdapter(adapter);
        // The list's own view state is neither saved nor restored when the activity is recreated.
        ProgramListUGC_2.setSaveEnabled(false);

        ProgramListUGC_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetailScreen(position);
            }
        });


        ProgramListUGC_2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Restarts at page 1 the same way onResume does; the spinner is closed after a fixed 2000
        // ms rather than when the reply arrives, so it can close before or after the rows appear.
        ProgramListUGC_2.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                lastRow = 0;
                loadGeneration++;
                // The cleared list reports 0 + 1 + 0 = 1 to the scroll listener; page 1 is requested below.
                lastVisual = 1;
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadContent(Cons.getAllUGC, WEB_CONTEXT);

                ProgramListUGC_2.postDelayed(new Runnable() {
                    public void run() {
                        ProgramListUGC_2.onRefreshComplete();
                    }
                }, 2000);
            }
        });

        ProgramListUGC_2.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // vis exceeds totalItemCount only while the last item is on screen, because first +
            // visible never passes the total. Example: 10 rows, first 3, 7 visible give 11 > 10,
            // so the next page is asked for and lastVisual becomes 11; later reports at that
            // position give 11 again and are ignored, and once the page lands the total is 20 and
            // 11 no longer passes. Since lastVisual starts at 0, the first report from the empty
            // list (1 > 0) requests page 1; onCreate makes no request of its own.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int vis = firstVisibleItem + 1 + visibleItemCount;
                if (vis > totalItemCount && vis != lastVisual) {
                    lastVisual = vis;
                    // Reached the end of the list: load the next page
                    loadContent(Cons.getAllUGC, WEB_CONTEXT);
                }


            }
        });

        checkUpdateVersion(this);
    }


    /**
     * Ad rows are routed by the numeric "type" inside their component JSON; other rows by their
     * UGC category.
     */
    protected void showDetailScreen(int position) {
        Content content = adapter.getItem(position);
        boolean ads = content.getIsAds();
        Intent i = null;
        if (ads) {
            // The stored ad id makes the next loadContent append it and the user id to its URL
            // once and then clear the flag, so the tap is reported with the next page request.
            Cons.adsClick = true;
            Cons.adsClickID = content.getId();

            // A missing, "null" or unparseable type leaves compType 0 and shows the
            // unknown-content toast; a number outside 1..7 shows the update-app toast and is
            // forced to 0, so startActivity is reached only with an intent built by one of the
            // seven branches.
            int compType = 0;
            try {
                String comString = UserUtils.getJSONKey(content.getComponent(), "type");
                if (comString != null && !comString.equalsIgnoreCase("null")) compType = Integer.parseInt(comString);
            } catch (Exception e) {}

            if (compType == 0) {
                Customlog.makeText(ProgramListUGC.this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
            } else if (compType == 1) {
                Customlog.d("compType == 1", "compType == 1");
                i = new Intent(ProgramListUGC.this, ContentList.class);
                i.putExtra("parent_program", GA_DATA);
                i.putExtra("data", content.getContentAsBundle());
            } else if (compType == 2) {
                Customlog.d("compType", "ProgramListUGC");
                // Type 2 opens another instance of this same screen for the sub-programme, passing
                // this screen's analytics label on as its parent.
                i = new Intent(ProgramListUGC.this, ProgramListUGC.class);
                i.putExtra("parent_program", GA_DATA);
                i.putExtra("data", content.getContentAsBundle());
            } else if (compType == 3) {
                i = new Intent(ProgramListUGC.this, ProgramListTimeline.class);
                i.putExtra("parent_program", GA_DATA);
                i.putExtra("data", content.getContentAsBundle());
            } else if (compType == 4) {
                i = new Intent(ProgramListUGC.this, PollingActivity.class);
                i.putExtra("parent_program", GA_DATA);
                i.putExtra("data", content.getContentAsBundle());
            } else if (compType == 5) {
                i = new Intent(ProgramListUGC.this, QuizActivity.class);
                i.putExtra("parent_program", GA_DATA);
                i.putExtra("data", content.getContentAsBundle());
            } else if (compType == 6) {
                i = new Intent(ProgramListUGC.this, LeafWebview.class);
                i.putExtra("data", content.getContentAsBundle());
                i.putExtra("title", content.getTitle());
                i.putExtra("description", content.getUrl());
                i.putExtra("parent_program", GA_DATA);
            } else if (compType == 7) {
                i = new Intent(ProgramListUGC.this, ContentView.class);
                // ContentView gets the raw component string as "data" instead of a bundle.
                i.putExtra("data", content.getComponent());
                i.putExtra("titleSubProgram", content.getTitle());
                i.putExtra("parent_program", GA_DATA);
            } else {
                compType = 0;
                Customlog.makeText(ProgramListUGC.this, R.string.update_app_order, Toast.LENGTH_SHORT);
            }

            if (compType != 0) startActivity(i);

        } else {

            String isDownloadable = "0";
            // The category must parse as an integer; only 1, 3 and 4 open a screen, and any other
            // value, for example 5, leaves the tap without effect.
            int category = Integer.parseInt(content.getCategoryUGC());
            if (category == TEXT_CAT) {
                Intent i1 = new Intent(getApplicationContext(), LeafText.class);
                // The title joins programme and uploader, e.g. "News" and "user1" give "News :
                // user1".
                i1.putExtra("title", titleProgram + " : " + content.getUserNameUploaderUGC());
                i1.putExtra("image", content.getThumbnail2());
                i1.putExtra("scr", "2");
                i1.putExtra("desc", content.getDescription());
                i1.putExtra("ga_data", GA_DATA);
                startActivity(i1);

            } else if (category == VIDEO_CAT) {

                Intent intent = new Intent(getApplicationContext(), LeafVideoNew.class);

                // A null, literal "null" or empty flag becomes "0", and an exception from the
                // getter keeps the default "0", so the leaf screen always receives a non-empty
                // value.
                try {
                    isDownloadable = content.getIsDownloadable();
                    if (isDownloadable == null || isDownloadable.equalsIgnoreCase("null") || isDownloadable.length() < 1)
                        isDownloadable = "0";
                } catch (Exception e) {}

                // Only the video path passes the file id and file_src "1"; the image path sends
                // neither.
                intent.putExtra("fileid", content.getId());
                intent.putExtra("file_src", "1");
                intent.putExtra("thumbnail", content.getThumbnail1());
                intent.putExtra("description", "");
                intent.putExtra("title", Constant.FileUGC + content.getUserNameUploaderUGC());
                intent.putExtra("filepath", content.getFilepath());
                intent.putExtra("category", UserUtils.getUGCTypeId(content.getType()));
                intent.putExtra("titleContent", titleProgram);
                intent.putExtra("isDownloadable", isDownloadable);
                intent.putExtra("ga_data", GA_DATA);
                startActivity(intent);

            } else if (category == IMAGE_CAT) {


                Intent intent = new Intent(getApplicationContext(), LeafImage_v3.class);

                try {
                    isDownloadable = content.getIsDownloadable();
                    if (isDownloadable == null || isDownloadable.equalsIgnoreCase("null") || isDownloadable.length() < 1)
                        isDownloadable = "0";
                } catch (Exception e) {}


                intent.putExtra("thumbnail", content.getThumbnail1());
                intent.putExtra("isDownloadable", isDownloadable);
                intent.putExtra("description", "");
                intent.putExtra("title", Constant.FileUGC + content.getUserNameUploaderUGC());
                intent.putExtra("filepath", content.getFilepath());
                intent.putExtra("category", UserUtils.getUGCTypeId(content.getType()));
                intent.putExtra("titleContent", titleProgram);
                intent.putExtra("ga_data", GA_DATA);
                startActivity(intent);
            }
        }
    }


    /**
     * Created by onCreateDialog the first time showDialog(LOADING_PROGRESS) runs; onResult
     * dismisses it, so it depends on a load having been started first.
     */
    ProgressDialog progressDialog;
    static final int LOADING_PROGRESS = 0;

    /**
     * lastRow is the page number of the latest request; loadGeneration counts list resets and is
     * captured by each request to spot replies that belong to an older list.
     */
    int lastRow = 0;
    int loadGeneration = 0;
    // last sum that asked for a page from the scroll listener
    int lastVisual = 0;
    String WEB_CONTEXT = "SecondScreen";
    /**
     * Shows the wait dialog, then builds and sends the request on a new thread; the reply is
     * posted to the UI thread and forwarded to onResult only if no reset happened meanwhile.
     * Example: page 3 is in flight with generation 2, a pull-to-refresh raises loadGeneration to
     * 3, so the page-3 reply is dropped while the new page-1 reply, tagged 3, goes through.
     */
    private void loadContent(String url, String context) {
        showDialog(LOADING_PROGRESS);
        final String tempUrl = url;
        final String con = context;
        // lastRow is raised before the URL is built, here on the UI thread so that two loads
        // started together never send the same value; after a reset to 0 the first request sends
        // rows=1, the next page rows=2, and so on. Every caller that wants the list from the top
        // sets lastRow to 0 first.
        final int row = ++lastRow;
        final int gen = loadGeneration;

        Thread t = new Thread() {
            public void run() {
                // The URL template's "[userid]" comes from preferences, "[program_id]" from the
                // launching component and "[rows]" is the page number.
                String data = tempUrl;
                data = data.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
                data = data.replace("[program_id]", programId);
                data = data.replace("[rows]", String.valueOf(row));
                // The ad flag is a static read and cleared on this worker thread, so only the
                // first request after an ad tap carries &ads and &uid.
                if (Cons.adsClick) {
                    data = data + "&ads=" + Cons.adsClickID;

                    data = data + "&uid=" + loadPreferences(Cons.PREF_USR_ID);
                    Cons.adsClick = false;
                }

                Customlog.d("data", data);
                try {
                    // The result may arrive on another thread; hopping to the UI thread lets the
                    // generation check read loadGeneration on the same thread that changes it.
                    HttpUtils.webGet(data, con, new WebResultListener() {
                        public void onResult(final String result, final String ctx, final Object extra) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (gen == loadGeneration) ProgramListUGC.this.onResult(result, ctx, extra);
                                }
                            });
                        }
                    });
                } catch (NullPointerException e) {}
            }
        };
        t.start();
    }

    /**
     * Reached on the UI thread through loadContent, so the inner runOnUiThread calls run at once.
     * A null or empty reply counts as a connection failure.
     */
    public void onResult(final String data, String context, Object addData) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (data == null || data.length() == 0) {
            runOnUiThread(new Runnable() {
                public void run() {

                    userUpload = false;
                    Customlog.makeText(ProgramListUGC.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
                }
            });
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                final HashMap<String, String> mappedData = new HashMap<String, String>();
                JSONObject root;
                try {
                    // userUpload is set before parsing, so a reply that then fails to parse still
                    // allows uploads.
                    userUpload = true;
                    root = new JSONObject(data);
                    // The reply is nested: the outer object carries "data", itself a JSON string,
                    // plus the structure version; the inner object carries "wording_video", "type"
                    // and "details", an array of rows.
                    String MainJson = root.getString("data").trim();

                    // The structure version check and the header update run before any row is
                    // parsed.
                    updateData(root.getString(Cons.STRUCTURE_VERSION_TAG).trim());
                    root = new JSONObject(MainJson);
                    wording_video = root.getString("wording_video");
                    setHeaderText(root.getString("type"));

                    String JSONArrayList = root.getString("details").trim();

                    final String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
                    // Keys copied from each row into the map a Content is built from; a row that
                    // yields an empty map is skipped.
                    final String[] attributes = {"id",
                            "title",
                            "description",
                            "date",
                            "category",
                            "type",
                            "url",
                            "is_ads",
                            "filepath",
                            "thumbnail_1",
                            "total_comment",
                            "total_like",
                            "like_by_me",
                            "isDownloadable",
                            "user_id",
                            "user_name",
                            "avatar",
                            "component"
                    };

                    // Rows are appended after earlier pages, never replacing them, and rows added
                    // before a JSONException stay in the list. The progress bar is hidden once a
                    // row is added, so an empty first page leaves it showing.
                    for (int i = 0; i < arrStrJson.length; i++) {
                        final HashMap<String, String> map = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
                        if (!map.isEmpty()) {
                            adapter.add(new Content(map));
                            pBar.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ConnectException e) {

                    e.printStackTrace();
                }
            }
        });
    }


    String parentProgram = "";
    String GA_DATA = "";

    /**
     * Sends one analytics app view per reply, so every page counts again. The screen name is
     * GA_DATA when a parent programme came in, else "UGC | TYPE | title", e.g. type "abc" and
     * title "News" give "UGC | ABC | News".
     */
    protected void setHeaderText(String mimeType) {

        if (parentProgram.length() > 1) {
            easyTracker.set("&cd", GA_DATA);
        } else {
            easyTracker.set("&cd", "UGC | " + mimeType.toUpperCase() + " | " + titleProgram);
        }

        easyTracker.send(MapBuilder.createAppView().build());
        TextView uploadTAG = (TextView) findViewById(R.id.uploadTAG);

        // UserUtils.getUGCTypeId turns the type into a code string; if it fails to parse, dataType
        // keeps its previous value and the label shows the exception message.
        try {
            dataType = Integer.parseInt(UserUtils.getUGCTypeId(mimeType));
            uploadTAG.setText(postTAG[dataType]);
        } catch (Exception e) {
            uploadTAG.setText(e.getMessage());
        }
    }

    /**
     * Upload kind from the latest reply; it stays 0 until one is parsed, and 0 or 2 make uploadUGC
     * do nothing.
     */
    int dataType;

    /**
     * showDialog calls this only the first time an id is shown and reuses that dialog afterwards,
     * so progressDialog keeps pointing at one instance. It is cancelable, so back hides the wait
     * dialog without stopping the request.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case LOADING_PROGRESS:
                progressDialog = ProgressDialog.show(this, "", Constant.USER_WAIT, true);
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * A missing key comes back as "".
     */
    private String loadPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * commit writes synchronously on the calling thread and its result is ignored.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value).commit();
    }


    /**
     * Both versions are parsed as int; any difference, 7 against 6 or 6 against 7, starts a
     * ContentUpdaterTask on the program URL with NEW_MEDIA_ID as the user id, and equal values do
     * nothing.
     */
    private void updateData(String version) {
        String gets = Cons.getProgram;
        gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);
        int serverVersion = Integer.parseInt(version);
        int currentVersion = Integer.parseInt(loadPreferences(Cons.CURR_STRUCTURE_VERSION));
        if (serverVersion != currentVersion) {
            ContentUpdaterTask get = new ContentUpdaterTask(this);
            get.execute(gets);
        }
    }

    /**
     * Chosen by dataType: text and image open their upload screens directly, video opens the
     * source chooser, and ALL_CAT offers a photo or video choice first.
     */
    public void uploadUGC(View view) {
        if (userUpload) {
            Customlog.d("dataType", String.valueOf(dataType));
            if (dataType == TEXT_CAT) {
                Intent i = new Intent(getApplicationContext(), UGCUpload_text.class);
                i.putExtra("ugid", programId);
                i.putExtra("titlePage", titleProgram);
                startActivity(i);
            } else if (dataType == IMAGE_CAT) {
                Intent i = new Intent(getApplicationContext(), UGCUpload.class);
                i.putExtra("ugid", programId);
                i.putExtra("titlePage", titleProgram);
                startActivity(i);
            } else if (dataType == VIDEO_CAT) {
                uploadVia();
            } else if (dataType == ALL_CAT) {
                uploadImageVideo();
            }
        } else {
            Customlog.makeText(this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Full-screen two-button chooser; the photo button opens UGCUpload and the video button leads
     * on to uploadVia, each dismissing the chooser first.
     */
    private void uploadImageVideo() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ugc_image_video);
        LinearLayout uploadPhoto = (LinearLayout) dialog.findViewById(R.id.buttonOne);
        LinearLayout uploadVideo = (LinearLayout) dialog.findViewById(R.id.buttonTwo);

        uploadPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(getApplicationContext(), UGCUpload.class);
                i.putExtra("ugid", programId);
                i.putExtra("titlePage", titleProgram);
                startActivity(i);
            }
        });

        uploadVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                uploadVia();
            }
        });
        dialog.show();
    }

    /**
     * The three buttons open UGCUpload_v_capture, UGCUpload_v, or the desktop popup that ends in a
     * QR scan.
     */
    public void uploadVia() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_ugc_switch);
        LinearLayout viaCapture = (LinearLayout) dialog.findViewById(R.id.buttonOne);
        LinearLayout viaMobile = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
        LinearLayout viaDesktop = (LinearLayout) dialog.findViewById(R.id.buttonThree);

        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows behind
        // it, and FLAG_WATCH_OUTSIDE_TOUCH reports those touches to the dialog as ACTION_OUTSIDE.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        viaMobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(getApplicationContext(), UGCUpload_v.class);
                i.putExtra("ugid", programId);
                i.putExtra("titlePage", titleProgram);
                startActivity(i);
            }
        });

        viaDesktop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                // scanUGC is set before the popup so its OK button knows to open the scanner;
                // cancelling the popup clears it again.
                Cons.scanUGC = true;
                if (wording_video.length() > 1) popUpOne(true, 0, 0, wording_video);
                else popUpOne(false, R.string.popup_upload_ugc_web_warding, 0, "");

            }
        });


        viaCapture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                Intent i = new Intent(getApplicationContext(), UGCUpload_v_capture.class);
                i.putExtra("ugid", programId);
                i.putExtra("titlePage", titleProgram);
                startActivity(i);
            }
        });

        dialog.show();
    }

    /**
     * customAlert picks the literal alert text over the string resource popUpMessage, which is
     * unused then and passed as 0. OK finishes this screen and requests a reload when isGoBack is
     * 1, and opens the scanner for this programme while scanUGC is set.
     */
    public void popUpOne(final boolean customAlert, int popUpMessage, final int isGoBack, String alert) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_popup_one);
        TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
        LinearLayout ok_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
        // Backing out of the popup gives up the scan: the scanner goes back to programme mode.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                Cons.scanUGC = false;
            }
        });

        if (customAlert) MessageAlert.setText(alert);
        else MessageAlert.setText(getApplicationContext().getResources().getText(popUpMessage));

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        ok_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (isGoBack == 1) {
                    ProgramListUGC.this.finish();
                    // doReload is raised so the list screen resumed next reloads from page 1.
                    Cons.doReload = true;
                }

                if (Cons.scanUGC) {
                    Intent i = new Intent(getApplicationContext(), QRScanner.class);
                    i.putExtra("ugid", programId);
                    i.putExtra("titlePage", titleProgram);
                    startActivity(i);
                }
            }
        });

        dialog.show();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Reads update flags stored elsewhere; the dialog is built every time but shown only when the
     * update flag is 1 and the installed versionCode is below the stored available one. Example:
     * installed 12 with stored "13" shows it; "12", or an unparseable value read as 0, does not.
     */
    public void checkUpdateVersion(Context ctx) {
        int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
        int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));

        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_popup_two);
        // Not cancelable, and with updateMandatory 1 the "no" button is gone, so the only way out
        // is the download button, which also finishes this screen.
        dialog.setCancelable(false);
        TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
        LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
        LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);

        TextView yesText = (TextView) dialog.findViewById(R.id.textButton2);
        yesText.setText(R.string.button_download);
        TextView noText = (TextView) dialog.findViewById(R.id.textButton1);
        noText.setText(R.string.button_no);

        MessageAlert.setText(R.string.popup_new_update_available);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        if (updateMandatory == 1) no_.setVisibility(View.GONE);

        yes_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // URI_UPDATE is tried first; URI_UPDATE_ is used only when no app can handle the
                // first.
                try {
                    ProgramListUGC.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
                } catch (ActivityNotFoundException anfe) {
                    ProgramListUGC.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE_)));
                }
                ProgramListUGC.this.finish();
            }
        });

        no_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        if (updateState == 1) {
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int currentVC = pinfo.versionCode;
                String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);

                int availableVC = 0;
                try {
                    availableVC = Integer.parseInt(avaVC);
                } catch (Exception e) {}

                if (currentVC < availableVC) {
                    dialog.show();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Closes the drawer if it is open; does nothing otherwise.
     */
    public void dismisMenu(View view) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if (menu.getVisibility() == View.VISIBLE) menu.setVisibility(View.GONE);
    }

    /**
     * Positions 0 to 3 open profile, QR inbox, contact and about, the last two with the menu label
     * and a page URL; any other position only closes the drawer.
     */
    protected void selectedIndex(int position) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if (menu.getVisibility() == View.VISIBLE) menu.setVisibility(View.GONE);

        switch (position) {
            case 0:
                startActivity(new Intent(getApplicationContext(), UserProfile.class));
                break;
            case 1:
                startActivity(new Intent(getApplicationContext(), QRInbox.class));
                break;
            case 2:
                Intent i = new Intent(getApplicationContext(), SecondScreenContact.class);
                i.putExtra("title", Constant.HOME_MENU[position]);
                i.putExtra("description", Cons.CONTACT_URL);
                startActivity(i);
                break;
            case 3:
                Intent i1 = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
                i1.putExtra("title", Constant.HOME_MENU[position]);
                i1.putExtra("description", Cons.ABOUT_URL);
                startActivity(i1);
                break;
        }
    }

    /**
     * Opens the scanner without the programme extras and without touching scanUGC, unlike the
     * upload path in popUpOne.
     */
    public void scanQRCode(View view) {
        startActivity(new Intent(getApplicationContext(), QRScanner.class));
    }

    public void notificationIcon(View view) {
        startActivity(new Intent(getApplicationContext(), Notification.class));
    }

    public void streamIcon(View view) {
        startActivity(new Intent(getApplicationContext(), StremingActivity.class));
    }

    /**
     * A fresh adapter and click listener are set on every call, each click going through
     * selectedIndex.
     */
    public void showMenu(View view) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        menu.setVisibility(View.VISIBLE);
        ListView homeList = (ListView) findViewById(R.id.listMenu);
        homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));

        homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex(position);
            }
        });
    }
}
