/*
 * Shows one program's screen: a header with the program title, cover image and an optional
 * subscribe button, above a list of content items parsed from the JSON array passed in the
 * launching intent. Tapping a row opens a submenu screen when the item has menus, otherwise a
 * screen chosen by the numeric "type" inside the item's component JSON. Subscription state lives
 * in shared preferences as one string of program ids, each followed by "#" and starting with "#".
 * The subscribe button opens a confirmation dialog, which starts MyAsyncTask to post a multipart
 * form; only an "ok" reply updates that string and the button icon. onCreate also checks stored
 * update flags and may show an update dialog.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.adapter.ProgramAdapterListv3;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.view.BoxImageView;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.JsonParser;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebResultListener, but its onResult callback is empty, so results delivered through
 * that interface have no effect here.
 */
public class ProgramTabA extends Activity implements WebResultListener {
    static final int LOADING_PROGRESS = 0;
    ProgressDialog progressDialog;
    ArrayList<Content> contents;
    ProgramAdapterListv3 adapter;
    ImageView subscribeButton;
    public ImageLoader imageLoader;
    String programId, titleProgramList;
    boolean featured = false;
    int lastRow = 0;
    /**
     * subsc is shown while the program is subscribed and unsubsc while it is not; onCreate sets
     * the icon from the stored state and onPostExecute swaps it after a successful request.
     */
    Drawable subsc, unsubsc;
    String WEB_CONTEXT = "SecondScreen";
    /**
     * Delimiter of the stored subscription list. Ids are kept as "#12#34#", so a lookup for "#34#"
     * cannot match an id such as 134.
     */
    String hash = "#";
    /**
     * switchA and switchB are indexed by the subscribe state, 0 for adding and 1 for removing.
     * They fill the [switch_a] and [switch_b] placeholders of the confirmation text, so the state
     * passed to confirmationDialog must be 0 or 1.
     */
    String[] switchA = { "memasukkan", "menghapus" };
    String[] switchB = { "ke dalam", "dari" };
    String UNK_MSG = Constant.UNKNOWN_MESSAGE;
    /**
     * Server status values compared case-insensitively in onPostExecute; NOK and OTHER are also
     * the defaults returned when the request or its parsing fails.
     */
    String OK = "ok";
    String NOK = "nok";
    String OTHER = "unk";

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_a);
        ExceptionReporter.register(this);

        LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.program_header, null);

        // The launching intent must carry "data", "coverPage", "title" and "programId"; if any is
        // missing, getStringExtra returns null and trim throws.
        String data = getIntent().getStringExtra("data").trim();
        String imageMaster = getIntent().getStringExtra("coverPage").trim();
        titleProgramList = getIntent().getStringExtra("title").trim();
        programId = getIntent().getStringExtra("programId").trim();

        // // Do tracker
        Tracker easyTracker = EasyTracker.getInstance(this);
        // The screen name is set to the program title before the app-view hit is built, so each
        // program is reported under its own title.
        easyTracker.set("&cd", titleProgramList);
        easyTracker.send(MapBuilder.createAppView().build());
        // // END Do tracker

        imageLoader = new ImageLoader(this);
        contents = new ArrayList<Content>();
        // The adapter is backed by contents, so rows added with adapter.add in loadContent appear
        // in the list.
        adapter = new ProgramAdapterListv3(this, this, R.layout.item_adapter_program_list_v3, contents, 5);
        TextView txtMaster = (TextView) headerView.findViewById(R.id.titleProgramMaster);
        txtMaster.setText(titleProgramList);

        BoxImageView imgMaster = (BoxImageView) headerView.findViewById(R.id.imgProgramMaster);
        ProgressBar pb = (ProgressBar) headerView.findViewById(R.id.progressBarCover);

        
        // Loads the cover image into the header asynchronously; the progress bar is passed along
        // so the loader can manage it while the image arrives.
        imageLoader.DisplayImageShadow(imageMaster, imgMaster, pb);
        
        subscribeButton = (ImageView) headerView.findViewById(R.id.imageSubscribe);
        subsc = getResources().getDrawable(R.drawable.ic_subs);
		unsubsc = getResources().getDrawable(R.drawable.ic_unsubs);
		
		// When Cons.level0C is false, the subscribe button is hidden and no subscription
		// preference is touched.
		if (Cons.level0C) {
			// Reads the state before setupSubscribeProgram runs. If the preference is empty,
			// isSubscribeProgram has already stored "#", so setup then finds a valid list and only
			// logs it.
			int subscribeState = isSubscribeProgram(programId);
			setupSubscribeProgram();
			// State 0 means not subscribed and shows the unsubscribed icon; state 1 shows the
			// subscribed icon.
			if (subscribeState == 0) {
				subscribeButton.setImageDrawable(unsubsc);
			} else { // == 1
				subscribeButton.setImageDrawable(subsc);
			}
		} else {
			subscribeButton.setVisibility(View.GONE);
		}

        ListView contentList = (ListView) findViewById(R.id.programListView);
        // The header is added before setAdapter, as older ListView versions require. It takes
        // position 0, so item positions in the click listener are one higher than adapter indexes.
        contentList.addHeaderView(headerView);
        contentList.setAdapter(adapter);
        // With saving disabled, the list does not restore its own scroll or choice state when the
        // activity is recreated.
        contentList.setSaveEnabled(false);
        contentList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position - 1 >= 0) {
                    showDetailScreen(position - 1);
                }
            }
        });

        try {
            // loadContent catches every exception internally, so a bad payload only leaves the
            // list shorter or empty.
            loadContent(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both update preferences must hold integer strings; an empty value makes Integer.parseInt
        // in checkUpdateVersion throw a NumberFormatException out of onCreate.
        checkUpdateVersion(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// The static flag is raised each time this screen pauses, whether or not anything changed.
		Cons.doReload = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
    /**
     * Splits the JSON array into object strings, maps each to the listed keys and adds each
     * non-empty map as a Content row. An exception stops the loop, but rows added before it stay
     * in the list.
     */
    private void loadContent(String data) throws JSONException {

        HashMap<String, String> content;
        try {
            String[] arrStrJson = JsonParser.getJsonObjectsFromArray(data);

            // "component" is read later for the screen type and "menus" for submenus; keys outside
            // this list are not kept in the map.
            String[] attributes = { "id", "title", "description", "url", "parent", "priority", "thumbnail_1", "thumbnail_2", "thumbnail_3", "component", "menus" };

            for (int i = 0; i < arrStrJson.length; i++) {
                content = JsonParser.fromJsonToMap(arrStrJson[i], attributes);
                if (!content.isEmpty()) {
                    adapter.add(new Content(content));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the current state and the stored user id, then asks for confirmation. State 0 posts
     * to the save-favorite URL and state 1 to the remove-favorite URL, and the same state later
     * selects the onPostExecute branch.
     */
    public void subscribeProgram(View view) {

        int subscribeState = isSubscribeProgram(programId);

        String uid = loadPreferences(Cons.PREF_USR_ID);

        if (subscribeState == 0) {
            confirmationDialog(0, programId, uid, Cons.saveUserFavorite);
        } else { // == 1
            confirmationDialog(1, programId, uid, Cons.removeUserFavorite);
        }

    }

    private void unSubscribeProgram(String programId) {
        String subscribeList = loadPreferences(Cons.PREF_SUBSC_PROGRAM);

        // Removing "#34#" from "#12#34#" by replacing it with "#" leaves "#12#", so the list keeps
        // its leading and trailing delimiter.
        subscribeList = subscribeList.replace(hash + programId + hash, hash);
        savePreferences(Cons.PREF_SUBSC_PROGRAM, subscribeList);
    }

    /**
     * Makes the stored list start with "#". A null, empty or malformed value is reset to "#",
     * discarding its contents; a valid list is only logged.
     */
    private void setupSubscribeProgram() {
        String subscribeList = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
        if (subscribeList == null || subscribeList.length() < 1 || !subscribeList.substring(0, 1).equalsIgnoreCase(hash)) {
            savePreferences(Cons.PREF_SUBSC_PROGRAM, hash);
        } else {
            Customlog.d(hash, subscribeList);
        }
    }

    /**
     * Returns 1 when "#id#" occurs in the stored list and 0 otherwise. An empty preference is
     * initialised by appending "" plus "#", so it becomes "#"; the local copy stays "" and the
     * result is 0.
     */
    private int isSubscribeProgram(String programId) {
        int state = 0;
        String subscribeList = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
        if (subscribeList.length() < 1) {
            subscribeList = "";
            saveSubscribeProgram(subscribeList);
        }
        if (subscribeList.contains(hash + programId + hash)) {
            state = 1;
        }
        return state;
    }

    /**
     * Appends the id and a closing "#", which depends on the list already ending in "#". For
     * example, "#12#" plus "34" becomes "#12#34#". No check is made for an id that is already
     * present.
     */
    private void saveSubscribeProgram(String key) {
        String subscribeList = loadPreferences(Cons.PREF_SUBSC_PROGRAM);
        subscribeList = subscribeList + key + hash;
        savePreferences(Cons.PREF_SUBSC_PROGRAM, subscribeList);
    }

    /**
     * Fills the subscribe_message template with the add or remove wording and the program title.
     * Cancel only closes the dialog; confirm closes it and starts the network request with the
     * same state, id, user and URL.
     */
    public void confirmationDialog(final int state, final String pid, final String uid, final String url) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.secondscreen_def_dialog_two);

        TextView messageText = (TextView) dialog.findViewById(R.id.disclaimerText);
        String message = getResources().getString(R.string.subscribe_message);

        message = message.replace("[switch_a]", switchA[state]);
        message = message.replace("[title]", titleProgramList);
        message = message.replace("[switch_b]", switchB[state]);
        messageText.setText(message);

        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.buttonOne);
        LinearLayout send = (LinearLayout) dialog.findViewById(R.id.buttonTwo);

        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH reports them to the dialog as outside events.
        dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                subscribeProgram(state, pid, uid, url);
            }
        });

        dialog.show();
    }

    /**
     * Sends pid and uid as form fields to the given URL on a background task. If building or
     * starting the task throws, a generic toast is shown instead.
     */
    protected void subscribeProgram(int state, String pid, String uid, String url) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pid", pid);
            params.put("uid", uid);

            MyAsyncTask subscribe = new MyAsyncTask(state, url);
            subscribe.execute(params);
        } catch (Exception e) {
            Customlog.makeText(ProgramTabA.this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
        }

    }

    /**
     * position is already an adapter index, because the click listener subtracted the header row.
     * An item with a non-empty menus value goes to the submenu screen; otherwise the component's
     * "type" picks the screen.
     */
    protected void showDetailScreen(int position) {
        Content content = adapter.getItem(position);
        int compType = 0;
        int menuLength = 0;
        Intent i = null;

		try {
			// A null menus value throws here and is caught, leaving menuLength at 0 so the
			// component path is used.
			menuLength = content.getMenus().length();
		} catch (Exception e) {
		}
		if (menuLength > 0) {
			//contains Submenu
			i = new Intent(this, ProgramListSubProgram.class);
			i.putExtra("data", content.getMenus());
			i.putExtra("titleSubProgram", content.getTitle());
			i.putExtra("parent_title", titleProgramList);
			startActivity(i);

		} else {
			// without Submenu
			try {
				String comString = UserUtils.getJSONKey(content.getComponent(), "type");
				// A missing component, missing "type" or non-numeric value leaves compType at 0,
				// which shows the generic message below. For example, {"type":"4"} gives 4 and
				// opens the polling screen.
				compType = Integer.parseInt(comString);
			} catch (Exception e) {

			}

			if (compType == 0) {
				Customlog.makeText(ProgramTabA.this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
			} else if (compType == 1) {

				// CONTENT LIST
				Customlog.d("compType == 1", "compType == 1");
				i = new Intent(this, ContentList.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", titleProgramList);

			} else if (compType == 2) { 

				// CONTENT UGC
				Customlog.d("compType", "ProgramListUGC");
				i = new Intent(this, ProgramListUGC.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", titleProgramList);

			} else if (compType == 3) {

				i = new Intent(this, ProgramListTimeline.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", titleProgramList);

			} else if (compType == 4) {

				// POLLING
				i = new Intent(this, PollingActivity.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", titleProgramList);

			} else if (compType == 5) {

				// QUIZ
				i = new Intent(this, QuizActivity.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("parent_program", titleProgramList);

			} else if (compType == 6) {

				// LEAF
				i = new Intent(this, LeafWebview.class);
				i.putExtra("data", content.getContentAsBundle());
				i.putExtra("title", content.getTitle());
				i.putExtra("description", content.getDescription());
				i.putExtra("parent_program", titleProgramList);

			} else if (compType == 7) {

				// CONTENT_VIEW
				i = new Intent(this, ContentView.class);
				// Type 7 passes the raw component string as "data", whereas types 1 to 6 pass the
				// item's bundle.
				i.putExtra("data", content.getComponent());
				i.putExtra("titleSubProgram", content.getTitle());
				i.putExtra("parent_program", titleProgramList);
				
			} else {
				// unknown component type
				compType = 0;
				Customlog.makeText(ProgramTabA.this, R.string.update_app_order, Toast.LENGTH_SHORT);
			}

			// i is only null when compType is 0, so the else branch always has an intent for types
			// 1 to 7 before it adds parent_title and starts it.
			if (compType == 0) {

			} else {
				i.putExtra("parent_title", titleProgramList);
				startActivity(i);			
			}
		}
    }

    /**
     * Packs every list item's bundle under its index as a string key, so the keys run "0", "1" and
     * so on in list order.
     */
    public Bundle allBundle() {
        Bundle allData = new Bundle();
        for (int i = 0; i < adapter.getCount(); i++) {
            Content content = adapter.getItem(i);
            allData.putBundle(String.valueOf(i), content.getContentAsBundle());
        }
        return allData;
    }

    /**
     * Returns "" for a missing key rather than null, which the subscription helpers rely on when
     * they call length and contains.
     */
    private String loadPreferences(String key) {
        SharedPreferences sharedPref = getSharedPreferences(Cons.GLOBAL_PREF, MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

    private void savePreferences(String key, String value) {
        // Uses the same named preference file as loadPreferences. commit writes synchronously, so
        // a read that follows sees the new value.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Carries the server reply from doInBackground to onPostExecute; doInBackground fills its
     * three fields with defaults before any network work.
     */
    private class Pair {
        public String message;
        public String status;
        public String data;
    }

    /**
     * Runs one subscribe or unsubscribe POST off the UI thread. subscribe_state keeps 99 only if
     * never set, but the constructor always assigns it, and only the first URL argument is used.
     */
    private class MyAsyncTask extends AsyncTask<HashMap<String, String>, Void, Pair> {
        String urlServer = "";
        int subscribe_state = 99;
        protected Context applicationContext;
        private ProgressDialog dialog;

        public MyAsyncTask(int state, String... urlServer) {
            if (urlServer.length > 0) {
                this.urlServer = urlServer[0];
            }
            subscribe_state = state;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ProgramTabA.this);
            // The spinner can be cancelled by the user, but that only hides it; the task keeps
            // running and onPostExecute still calls cancel.
            dialog.setCancelable(true);
            dialog.setMessage(Constant.USER_WAIT);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setProgress(0);
            dialog.show();
        }

        @Override
        protected Pair doInBackground(HashMap<String, String>... arg) {
            HttpURLConnection conn = null;
            DataOutputStream dos = null;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";

            // Defaults are UNK_MSG, "nok" and "unk". Any failure before the reply is parsed
            // returns these, which onPostExecute treats as a silent failure.
            HashMap<String, String> params = arg[0];
            String message = UNK_MSG;
            String status = NOK;
            String data = OTHER;
            Pair pair = new Pair();
            pair.message = message;
            pair.status = status;
            pair.data = data;

            try {
                URL url = new URL(urlServer);

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                dos = new DataOutputStream(conn.getOutputStream());

                Set<String> keys = params.keySet();
                // Each field is written as a boundary line, a Content-Disposition header with the
                // key, a blank line, the value and another boundary line. writeBytes keeps only
                // the low byte of each char, so non-Latin-1 characters in a value are altered.
                for (String key : keys) {
                    Customlog.d("User SignIn", "POST- " + key);

                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
                    dos.writeBytes(lineEnd);
                    dos.writeBytes(lineEnd);
                    // A null value throws here, and the outer catch returns the default pair.
                    dos.writeBytes(params.get(key));
                    dos.writeBytes(lineEnd);
                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                }

                // closing boundary of the multipart form
                dos.writeBytes(lineEnd);
                // The closing delimiter is the boundary followed by "--", which marks the end of
                // the multipart body.
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Reading the response code completes the request. An error status makes
                // getInputStream throw, which falls through to the outer catch and the defaults.
                int serverResponseCode = conn.getResponseCode();
                String serverResponseMessage = conn.getResponseMessage();
                Customlog.d("" + serverResponseCode, serverResponseMessage);

                String responseMessage = HttpUtils.getContentFromInputStream(conn.getInputStream());
                Customlog.d("responseMessage", responseMessage);
                JSONObject dataResult;

                // Fields are read in order, status then message then data; if a later key is
                // missing, the earlier ones keep their parsed values and the rest keep their
                // defaults.
                try {
                    dataResult = new JSONObject(responseMessage);

                    status = dataResult.getString("status").trim();
                    message = dataResult.getString("message").trim();
                    data = dataResult.getString("data").trim();

                } catch (JSONException e) {

                } catch (NullPointerException e) {

                }

                dos.flush();
                dos.close();
                pair.message = message;
                pair.status = status;
                pair.data = data;
                return pair;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return pair;
        }

        @Override
        protected void onPostExecute(Pair result) {
            // Runs on the UI thread, so it can touch the button and show toasts. The progress
            // dialog is cancelled before the reply is examined.
            dialog.cancel();
            String responseMessage = result.message.toString();
            String responseStatus = result.status.toString();

            String responseData = result.data.toString();
            Customlog.d("onPostExecute", result.status);

            responseMessage = responseMessage.trim();
            Customlog.d(Cons.APP_ALIAS, responseMessage);

            // "unk" and "nok" end silently. "ok" updates the toast, icon and stored list for state
            // 0 or 1. Any other status shows a connection-error toast.
            if (responseStatus.equalsIgnoreCase(OTHER) || responseStatus.equalsIgnoreCase(NOK)) {
                // failed requests show nothing
            } else if (responseStatus.equalsIgnoreCase(OK)) {
                if (subscribe_state == 0) {
                    Customlog.makeText(ProgramTabA.this, titleProgramList + " telah menjadi program favorit anda", Toast.LENGTH_SHORT);
                    subscribeButton.setImageDrawable(subsc);
                    // The preference is only changed after the server confirms, so a failed
                    // request leaves both the stored list and the icon as they were.
                    saveSubscribeProgram(programId);
                    Customlog.d("Subs", loadPreferences(Cons.PREF_SUBSC_PROGRAM));
                } else if (subscribe_state == 1) {
                    Customlog.makeText(ProgramTabA.this, titleProgramList + " sudah tidak menjadi program favorit anda", Toast.LENGTH_SHORT);
                    subscribeButton.setImageDrawable(unsubsc);
                    unSubscribeProgram(programId);
                    Customlog.d("Subs", loadPreferences(Cons.PREF_SUBSC_PROGRAM));
                } else {

                    Customlog.makeText(ProgramTabA.this, Constant.UNKNOWN_MESSAGE, Toast.LENGTH_SHORT);
                }
            } else {
                Customlog.makeText(ProgramTabA.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
            }
        }

    }

    @Override
    public void onResult(String result, String error, Object item) {
    }

    /**
     * Shows the update dialog when a newer app version is available.
     * 
     * @param ctx
     * 
     */

    public void checkUpdateVersion(Context ctx) {

        // Both values are parsed before the dialog is built; a non-numeric value throws here.
        int updateState = Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));
        int updateMandatory = Integer.parseInt(loadPreferences(Cons.PREF_APP_MANDATORY));

        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_two);
        // The dialog cannot be dismissed with back. When the update is mandatory, the cancel
        // button is also hidden, so download is the only way out, and it finishes this activity.
        dialog.setCancelable(false);

        TextView MessageAlert = (TextView) dialog.findViewById(R.id.messagePopUp);
        LinearLayout yes_ = (LinearLayout) dialog.findViewById(R.id.buttonTwo);
        LinearLayout no_ = (LinearLayout) dialog.findViewById(R.id.buttonOne);
        TextView tbl_yes = (TextView) dialog.findViewById(R.id.textButton2);
        TextView tbl_cancel = (TextView) dialog.findViewById(R.id.textButton1);

        tbl_yes.setText(R.string.button_download);
        tbl_cancel.setText(R.string.button_no);
        MessageAlert.setText(R.string.popup_new_update_available);

        dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        if (updateMandatory == 1)
            no_.setVisibility(View.GONE);

        yes_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    // Opens Cons.URI_UPDATE and falls back to Cons.URI_UPDATE_ if no activity can
                    // handle the first. An ActivityNotFoundException from the fallback is not
                    // caught.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Cons.URI_UPDATE_)));
                }
                finish();
            }
        });

        no_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is built every time but shown only when the flag is 1 and the installed
        // versionCode is lower than the stored one. For example, 12 against "15" shows it, while
        // an unparsable value stays 0 and never shows it.
        if (updateState == 1) {
            try {
                int currentVC = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                String avaVC = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);
                int availableVC = 0;
                try {
                    availableVC = Integer.parseInt(avaVC);
                } catch (Exception e) {
                }

                if (currentVC < availableVC) {
                    dialog.show();
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
