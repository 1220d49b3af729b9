/*
 * Resolves one content item to the right detail screen. onCreate reads the component id from the
 * "data" extra and starts loadContent at once, which shows the wait dialog and requests the
 * program info on a background thread. A pending ad-click id is added to that request once.
 * onResult parses the reply, records a screen view with the analytics tracker, then closes this
 * screen and starts a text, image or video leaf screen chosen by the item's type. It then compares
 * the reply's structure version with the stored one and starts a ContentUpdaterTask when they
 * differ. Empty replies and parse failures also close this screen.
 */
package com.bradatra.secondscreen.activities.leaf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.utils.ContentUpdaterTask;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.WebResultListener;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentView extends Activity implements WebResultListener{
    boolean featured = false;
    int lastRow = 0;
    String WEB_CONTEXT = "SecondScreen";
    /**
     * parentProgram defaults to "" so the analytics branch in onResult can read its length when
     * the extra is absent.
     */
    String JSONList = "", subTitle, componenId, parentProgram = "";
    public ImageLoader imageLoader;
    /**
     * Label built from the parent program and the item title. It is passed to leaf screens as
     * "ga_data" and stays "" when no parent program is known.
     */
    String GA_DATA = "";
    Tracker easyTracker;

    /**
     * Type ids compared with the number from UserUtils.getUGCTypeId. Only 1, 3 and 4 open a leaf
     * screen, so 0, 5 and any other id just close this screen.
     */
    int CAT_INIT = 0;
    int CAT_TEXT = 1;
    int CAT_IMAGE = 3;
    int CAT_VIDEO = 4;
    int CAT_AUDIO = 5;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExceptionReporter.register(this);

        String comp = getIntent().getStringExtra("data").trim();
        // "data" and "titleSubProgram" are required, since trim on a missing extra throws.
        // "parent_program" is optional, and a missing one leaves parentProgram as "".
        subTitle = getIntent().getStringExtra("titleSubProgram").trim();
        try {
            parentProgram = getIntent().getStringExtra("parent_program").trim();
        } catch (Exception e) {
        }
        componenId = UserUtils.getJSONKey(comp, "id");

        easyTracker = EasyTracker.getInstance(this);

        // The request starts as soon as the screen is created, and the reply decides which screen
        // the user ends up on.
        loadContent(Cons.programInfo, WEB_CONTEXT);
    }

    static final int LOADING_PROGRESS = 0;
    ProgressDialog progressDialog;

    private void loadContent(final String url, final String context) {
        showDialog(LOADING_PROGRESS);
        new Thread() {
            public void run() {
                lastRow++;
                String tempUrl = url;
                tempUrl = tempUrl.replace("[userid]", loadPreferences(Cons.PREF_USR_ID));
                tempUrl = tempUrl.replace("[program_id]", componenId);

                // Cons.adsClick is static state shared across screens. Clearing it right after use
                // means only the first request after an ad click carries the ad id and the stored
                // user id.
                if (Cons.adsClick) {
                    tempUrl = tempUrl + "&ads=" + Cons.adsClickID;
                    tempUrl = tempUrl + "&uid=" + loadPreferences(Cons.PREF_USR_ID);
                    Cons.adsClick = false;
                }

                Customlog.d("url", tempUrl);
                try {
                    HttpUtils.webGet(tempUrl, context, ContentView.this);
                } catch (NullPointerException ex) {
                }
            }
        }.start();
    }

    public void onResult(final String data, String context, final Object addData) {
        // Dismissed before the reply is inspected, so the dialog closes on success and failure
        // alike.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (data != null && data.length() != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Customlog.d("Data URL", data);
                    HashMap<String, String> map = new HashMap<String, String>();
                    try {
                        // The reply wraps the item in "data". getString returns it as JSON text,
                        // which is parsed again to read type, title and the other fields.
                        String JSONData = new JSONObject(data).getString("data").trim();

                        JSONObject dataResult = new JSONObject(JSONData);
                        String typeCategory = dataResult.getString("type");
                        String layoutTitle = dataResult.getString("title");

                        // A non-numeric type id throws here. The generic catch below logs it and
                        // closes this screen, and no leaf screen opens.
                        int category = Integer.parseInt(UserUtils.getUGCTypeId(typeCategory));

                        // A length above 1 selects the "parent | title" label; for example, parent
                        // "News" and title "Flood" give "News | Flood", which also becomes
                        // GA_DATA. Otherwise the label is "CONTENTVIEW | IMAGE | Flood" for type
                        // "image", and GA_DATA stays "".
                        if (parentProgram.length() > 1) {
                            GA_DATA = new StringBuilder(String.valueOf(parentProgram)).append(" | ").append(layoutTitle).toString();
                            // "&cd" is the screen-name field of the Google Analytics v3 tracker,
                            // so the send below records an app view under that name.
                            easyTracker.set("&cd", GA_DATA);
                        } else {
                            easyTracker.set("&cd", "CONTENTVIEW | " + typeCategory.toUpperCase() + " | " + layoutTitle);
                        }
                        easyTracker.send(MapBuilder.createAppView().build());

                        String isDownloadable = "0";
                        if (category == CAT_TEXT) {
                            // finish only marks this screen to close, and the code after it still
                            // runs. The leaf screen therefore starts in its place, and back from
                            // the leaf skips this screen.
                            finish();
                            Intent i = new Intent(ContentView.this, LeafText.class);
                            i.putExtra("title", dataResult.getString("title").trim());
                            i.putExtra("image", dataResult.getString("thumbnail_2").trim());
                            i.putExtra("scr", "1");
                            i.putExtra("desc", dataResult.getString("description").trim());
                            i.putExtra("ga_data", GA_DATA);

                            startActivity(i);
                        } else if (category == CAT_IMAGE) {
                            finish();
                            try {
                                // A missing key throws and is caught, a JSON null reads as the
                                // text "null", and an empty value has length 0; all three leave
                                // isDownloadable as "0".
                                isDownloadable = dataResult.getString("isDownloadable").trim();
                                if (isDownloadable == null || isDownloadable.equalsIgnoreCase("null") || isDownloadable.length() < 1) {
                                    isDownloadable = "0";
                                }
                            } catch (Exception e) {
                            }
                            Intent i = new Intent(ContentView.this, LeafImage_v3.class);
                            i.putExtra("thumbnail", dataResult.getString("thumbnail_2").trim());
                            i.putExtra("title", dataResult.getString("title").trim());
                            i.putExtra("description", dataResult.getString("description").trim());
                            i.putExtra("filepath", dataResult.getString("filepath_3").trim());
                            // The type is converted again to its numeric id as a string, the same
                            // value that chose this branch.
                            i.putExtra("category", UserUtils.getUGCTypeId(dataResult.getString("type").trim()));
                            i.putExtra("isDownloadable", isDownloadable);
                            i.putExtra("ga_data", GA_DATA);
                            i.putExtra("titleContent", dataResult.getString("title").trim());

                            startActivity(i);
                        } else if (category == CAT_VIDEO) {
                            finish();
                            try {
                                isDownloadable = dataResult.getString("isDownloadable").trim();
                                if (isDownloadable == null || isDownloadable.equalsIgnoreCase("null") || isDownloadable.length() < 1) {
                                    isDownloadable = "0";
                                }
                            } catch (Exception e) {
                            }
                            Intent i = new Intent(ContentView.this, LeafVideoNew.class);
                            // The video screen gets the title also as "fileid", a fixed "file_src"
                            // of "99", and the sub-program title as "parent_title".
                            i.putExtra("fileid", dataResult.getString("title").trim());
                            i.putExtra("file_src", "99");
                            i.putExtra("thumbnail", dataResult.getString("thumbnail_2").trim());
                            i.putExtra("title", dataResult.getString("title").trim());
                            i.putExtra("description", dataResult.getString("description").trim());
                            i.putExtra("filepath", dataResult.getString("filepath_3").trim());
                            i.putExtra("isDownloadable", isDownloadable);
                            i.putExtra("category", UserUtils.getUGCTypeId(dataResult.getString("type").trim()));
                            i.putExtra("ga_data", GA_DATA);
                            i.putExtra("titleContent", dataResult.getString("title").trim());
                            i.putExtra("parent_title", subTitle);

                            startActivity(i);
                        } else {
                            finish();
                        }

                        // Refresh the cached program structure when its version changed
                        String version = UserUtils.getJSONKey(data, Cons.STRUCTURE_VERSION_TAG);
                        // Runs after the leaf screen was started, so a failure here reaches the
                        // catches below, which log it and call finish again.
                        updateData(version);
                    } catch (JSONException e) {
                        // Both catches close the screen without opening a leaf screen, leaving
                        // only a log entry.
                        Customlog.w("runOnUiThread JSONException", e);
                        finish();
                    } catch (Exception e) {
                        Customlog.w("runOnUiThread Exception", e);
                        finish();
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A null or empty reply shows the connection-error message and closes the
                    // screen.
                    Customlog.makeText(ContentView.this, R.string.toast_error_connection, Toast.LENGTH_SHORT);
                    finish();
                }
            });
        }
    }

    protected void parseData(String mainJson) {
    }

    /**
     * The version passed in is looked up in the whole reply, not inside "data". [userid] is filled
     * with Cons.NEW_MEDIA_ID rather than the stored user id. Both versions must be integer
     * strings, and a missing stored version reads as "", so parseInt throws NumberFormatException
     * up to onResult's generic catch. Example: server 7 and stored 6 start the update task, while
     * 7 and 7 do nothing.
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case LOADING_PROGRESS:
                // Cancelable, so back can close the wait dialog while the request runs, leaving
                // onResult to dismiss nothing.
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
     * Reads the shared GLOBAL_PREF file and returns "" for a missing key, which both loadContent
     * and updateData rely on.
     */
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void goBack(View view) {
        finish();
    }

    public void dismisMenu(View view) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * Same routing as AvatarPreview's drawer. Row 0 opens the profile, 1 the QR inbox, and 2 and 3
     * open contact and about with the row label as "title"; other rows only hide the drawer.
     */
    protected void selectedIndex(int position) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        }

        switch (position) {
            case 0:
                Intent mainIntent = new Intent(getApplicationContext(), UserProfile.class);
                startActivity(mainIntent);
                break;
            case 1:
                Intent mainIntent2 = new Intent(getApplicationContext(), QRInbox.class);
                startActivity(mainIntent2);
                break;
            case 2:
                Intent mainIntent3 = new Intent(getApplicationContext(), SecondScreenContact.class);
                mainIntent3.putExtra("title", Constant.HOME_MENU[position]);
                mainIntent3.putExtra("description", Cons.CONTACT_URL);
                startActivity(mainIntent3);
                break;
            case 3:
                Intent mainIntent4 = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
                mainIntent4.putExtra("title", Constant.HOME_MENU[position]);
                mainIntent4.putExtra("description", Cons.ABOUT_URL);
                startActivity(mainIntent4);
                break;
            default:
                break;
        }
    }

    public void scanQRCode(View view) {
        Intent i = new Intent(getApplicationContext(), QRScanner.class);
        startActivity(i);
    }

    public void notificationIcon(View view) {
        Intent i = new Intent(getApplicationContext(), Notification.class);
        startActivity(i);
    }

    public void streamIcon(View view) {
        Intent mainIntent = new Intent(getApplicationContext(), StremingActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Installs a new adapter and click listener on each call, so every opening rebuilds the rows
     * from HOME_MENU and routes clicks through selectedIndex.
     */
    public void showMenu(View view) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.menuDrawers);
        layout.setVisibility(View.VISIBLE);
        ListView homeList = (ListView) findViewById(R.id.listMenu);
        homeList.setAdapter(new MenuArrayAdapter(this, Constant.HOME_MENU));
        homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectedIndex(arg2);
            }
        });
    }
}
