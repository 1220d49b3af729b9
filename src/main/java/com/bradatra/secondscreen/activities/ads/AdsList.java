/*
 * Shows a paged list of items for one program, chosen by the JSON text in the "data" extra, and
 * opens a text detail screen for a tapped row. When the last row comes into view, the scroll
 * listener calls loadContent, which shows the wait dialog and fetches the next page on a
 * background thread. That request fills the user id, the program id and the page counter lastRow
 * into the URL. HttpUtils answers through onResult, which dismisses the dialog and, on the UI
 * thread, turns data.details into Content rows appended to the adapter. The adapter's list is the
 * only store of loaded rows, and showDetailScreen and allBundle read it by position.
 */
package com.bradatra.secondscreen.activities.ads;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.LeafText;
import com.bradatra.secondscreen.adapter.AdsAdapterList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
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

public class AdsList extends Activity implements WebResultListener{
    String programId;
    String titleAds;
    ArrayList<Content> contents;
    AdsAdapterList adapter;
    boolean featured = false;
    /**
     * Page counter sent as [rows]. It is incremented before every request, so the first request
     * sends 1 and the next sends 2.
     */
    int lastRow = 0;
    /**
     * Context tag handed to HttpUtils.webGet with each request and passed back to onResult.
     */
    String WEB_CONTEXT = "SecondScreen";
    public ImageLoader imageLoader;
    static final int LOADING_PROGRESS = 0;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_list);

        ExceptionReporter.register(this);

        // The "data" extra is required, since trim on a missing extra throws and the screen fails
        // to start. Its "id" fills [program_id] in every request and its "name" becomes the header
        // text.
        String comp = getIntent().getStringExtra("data").trim();
        programId = UserUtils.getJSONKey(comp, "id");
        titleAds = UserUtils.getJSONKey(comp, "name");
        TextView adsTitle = (TextView) findViewById(R.id.ugcHeadTitle);
        adsTitle.setText(titleAds);

        imageLoader = new ImageLoader(this);
        contents = new ArrayList<Content>();
        adapter = new AdsAdapterList(this, this, R.layout.item_adapter_ads, contents, 5);
        ListView contentList = (ListView) findViewById(R.id.programListView);
        contentList.setAdapter(adapter);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                showDetailScreen(arg2);
            }
        });
        contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The vis value at the last load, so repeated callbacks at the same position start
            // only one request.
            int lastVisual = 0;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // first plus visible equals total exactly when the last row is in view, so the +1
                // makes vis exceed total only then. Example: an empty list (0,0,0) gives vis 1 > 0
                // and loads. After five rows are all shown, (0,5,5) gives 6 > 5, and since 6
                // differs from the stored 1 the next page loads. A further (0,5,5) callback
                // repeats 6 and is ignored.
                int vis = (firstVisibleItem + 1) + visibleItemCount;
                if (vis > totalItemCount) {
                    if (!(vis == lastVisual)) {
                        lastVisual = vis;
                        loadContent(Cons.getContent, WEB_CONTEXT);
                    }
                }
            }
        });
        contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void loadContent(final String url, final String context) {
        // Called from the UI thread. showDialog builds the dialog through onCreateDialog, which
        // also sets the progressDialog field that onResult later dismisses.
        showDialog(LOADING_PROGRESS);
        new Thread() {
            public void run() {
                // Incremented on the worker thread before the URL is built, so each request asks
                // for one more than the last.
                lastRow++;
                String tempUrl = url;
                // A missing stored user id is substituted as an empty string.
                tempUrl = tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
                tempUrl = tempUrl.replace("[program_id]", programId);
                tempUrl = tempUrl.replace("[rows]", String.valueOf(lastRow));
                try {
                    // A NullPointerException from the request is caught here and simply ends this
                    // thread.
                    HttpUtils.webGet(tempUrl, context, AdsList.this);
                }
                catch(NullPointerException ex) {
                }
            }
        }.start();
    }

    /**
     * Parses a bare JSON array string. Each element becomes a map over the ten listed keys, and
     * only non-empty maps become Content rows. Any exception, including a malformed array, is
     * swallowed, and rows added before it stay.
     */
    private void loadContent(String data) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            String[] arrStrJson = JsonParser.getJsonObjectsFromArray(data);
            String keys[] = new String[]{"id", "title", "description", "category", "type", "thumbnail_1", "thumbnail_2", "filepath_1", "filepath_2", "filepath_3"};
            for (int i = 0; i < arrStrJson.length; i++) {
                map = JsonParser.fromJsonToMap(arrStrJson[i], keys);
                if (!(map.isEmpty())) {
                    adapter.add(new Content(map));
                }
            }
        }
        catch(Exception ex) {
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case LOADING_PROGRESS:
                // Cancelable, so back can close the wait dialog while a request is still running.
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
     * position comes straight from the list click, so it indexes the adapter. The title goes under
     * both "titleAds" and "title", thumbnail_2 goes under "image", and "scr" is "1", matching the
     * extras ContentView sends for text items.
     */
    protected void showDetailScreen(int position) {
        Content content = adapter.getItem(position);
        Intent i = new Intent(this, LeafText.class);
        i.putExtra("titleAds",content.getTitle());
        i.putExtra("desc", content.getDescription());
        i.putExtra("image", content.getThumbnail2());
        i.putExtra("title", content.getTitle());
        i.putExtra("scr", "1");
        startActivity(i);
    }

    /**
     * Each loaded item becomes a nested Bundle keyed by its position as a string, "0", "1" and so
     * on, in adapter order.
     */
    public Bundle allBundle() {
        Bundle allData = new Bundle();
        for (int i = 0; i < adapter.getCount(); i++) {
            Content content = adapter.getItem(i);
            allData.putBundle(String.valueOf(i), content.getContentAsBundle());
        }
        return allData;
    }

    private String loadPreferences(String key) {
        SharedPreferences settings = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void onResult(final String data, String context, final Object addData) {
        // Runs on whatever thread HttpUtils calls back on, and the dialog is dismissed before any
        // parsing.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(data != null && data.length() != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    HashMap<String, String> map = new HashMap<String, String>();

                    try {
                        // Expects {"data": {"details": [...]}}. getString returns each nested
                        // value as JSON text, which is parsed again one level down. A missing
                        // "data" or "details" key throws JSONException before any row is added;
                        // the exception is printed and the list keeps its rows.
                        String mainJson = new JSONObject(data).getString("data").trim();
                        String JSONArrayList = new JSONObject(mainJson).getString("details").trim();
                        String[] arrStrJson = JsonParser.getJsonObjectsFromArray(JSONArrayList);
                        // Fourteen keys, four more than the other parser, so comment counts, like
                        // counts and the like flag reach each Content.
                        String keys[] = new String[]{"id", "title", "description", "category", "type", "thumbnail_1", "thumbnail_2", "filepath_1", "filepath_2", "filepath_3", "total_comment", "total_like", "like_by_me", "detail"};
                        for (int i = 0; i < arrStrJson.length; i++) {
                            map = JsonParser.fromJsonToMap(arrStrJson[i], keys);
                            if (!(map.isEmpty())) {
                                adapter.add(new Content(map));
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    catch (ConnectException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.toast_error_connection, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void goBack(View view) {
        finish();
    }
}
