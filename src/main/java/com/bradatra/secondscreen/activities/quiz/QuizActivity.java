/*
 * Runs one quiz screen. onCreate shows a blocking progress dialog, reads the quiz id and name from
 * the JSON in the "data" bundle and records a screen view, then PrepareNewGame asks QuizManager
 * for the quiz state off the main thread. On an "ok" reply, loadQuestion puts a question fragment
 * in place. QuizManager then calls back onAnswerCorrect or onAnswerWrong, which append to the
 * shared answer, choice, holding and holdingQ strings before loading the next question. When
 * onFinish is called, the end layout replaces the questions and PostResult sends the totals and
 * elapsed time, then writes a summary into the title.
 */
package com.bradatra.secondscreen.activities.quiz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.library.quiz.QuizBuilder;
import com.library.quiz.QuizListener;
import com.library.quiz.QuizManager;
import com.library.utils.Constant;
import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.Customlog;
import com.bradatra.secondscreen.UserUtils;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.adapter.MenuArrayAdapter;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.utils.HttpUtils;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuizActivity extends FragmentActivity implements QuizListener {
    FragmentManager fragmentManager;
    QuizManager manager;
    Dialog prodialog;
    TextView title, answerState;
    ScrollView frameLayout;
    LinearLayout layoutEnd;
    /**
     * OK is compared, ignoring case, with the server's status. NOK is what PrepareNewGame returns
     * when the request throws; it is not JSON, so parsing it fails and the error path runs.
     */
    String NOK = "nok", OK = "ok", quizId, uid, layoutTitle;
    private Handler mHandler;
    /**
     * Set once in onCreate. PostResult subtracts it from the time of posting, so the reported time
     * also covers loading and the first network wait.
     */
    long startTime = 0;
    /**
     * One is added for each correct answer and one taken away for each wrong one. For example,
     * three right and one wrong gives 2.
     */
    int score;
    String  lastTrue = "Jawaban anda sebelumnya benar",
            lastFalse = "Jawaban anda sebelumnya salah";
    /**
     * Parsed from show_result in the start reply. Only the value 2 makes PostResult add the points
     * line to the summary.
     */
    int resultState= 0;
    /**
     * True from the first loadQuestion until onFinish. The back key and goBack ask for
     * confirmation only while this is true and otherwise close at once.
     */
    boolean    quizStart = false;
    /**
     * Each answer adds "1" or "0" to answer and "id|" to choice. holding gains the two characters
     * of sym per correct answer, so its length halved is the correct count; holdingQ gains one
     * character per answer. After right, wrong, right with ids 4, 7 and 2: "101", "4|7|2|", length
     * 4 giving 2, and length 3.
     */
    String answer = "", choice = "", sym = "^#", quest = "#", holding="", holdingQ="";
    /**
     * Both stay empty when the parent_program extra is missing.
     */
    String    parentProgram = "", GA_DATA = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_layout);

        // Not cancelable, so the back key cannot remove it. It stays up until PrepareNewGame's
        // onPostExecute dismisses it on success or failure.
        prodialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
        prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        prodialog.setCancelable(false);
        prodialog.show();

        frameLayout = (ScrollView) findViewById(R.id.scrollView1);
        layoutEnd = (LinearLayout) findViewById(R.id.layoutEnd);

        startTime = System.currentTimeMillis();

        // The "data" bundle and its "component" JSON string are required; without them this line
        // or the next throws and the activity fails to start.
        Bundle b = getIntent().getBundleExtra("data");
        quizId = UserUtils.getJSONKey(b.getString("component").trim(), "id");
        layoutTitle = UserUtils.getJSONKey(b.getString("component").trim(), "name");
        // A missing parent_program extra makes getStringExtra return null and trim throw. The
        // catch then leaves parentProgram and GA_DATA empty.
        try {
            parentProgram = getIntent().getStringExtra("parent_program").trim();
            GA_DATA = parentProgram + " | " + layoutTitle;
        } catch (Exception e) { }

        title = (TextView) findViewById(R.id.title);
        Tracker easyTracker = EasyTracker.getInstance(this);
        // The screen name is "parent | quiz name" when a parent of two or more characters was
        // given, otherwise "KUIS | quiz name".
        if(parentProgram.length() > 1) {
            easyTracker.set("&cd", GA_DATA);
        } else {
            easyTracker.set("&cd", "KUIS | " + layoutTitle );
        }
        easyTracker.send(MapBuilder.createAppView().build());

        mHandler = new Handler();

        answerState = (TextView) findViewById(R.id.answerState);

        TextView title_view = (TextView) findViewById(R.id.quizHeadTitle);
        title_view.setText(layoutTitle.toUpperCase());
        ExceptionReporter.register(this);
        // Empty when no user id has been stored under that key.
        uid = loadPreferences(Cons.PREF_USR_ID);
        // This activity is passed as the listener, so QuizManager's answer and finish callbacks
        // come back to the methods below.
        manager = new QuizManager(this, this);

        // Questions load only after this task reports an "ok" status, never straight from
        // onCreate.
        new PrepareNewGame().execute();
    }

    /**
     * Asks QuizManager for the next fragment. A null fragment changes nothing on screen here,
     * though quizStart is still set to true.
     */
    public void loadQuestion() {
        quizStart = true;
        QuizBuilder fragment = manager.nextQuestion();
        if (fragment != null) {
            final String question = fragment.question.text;

            // The question text goes to the title through the handler, while the fragment takes
            // the content frame.
            mHandler.post(new Runnable() {
                public void run() {
                    title.setText(question);
                }
            });

            // commitAllowingStateLoss lets the swap go ahead even when the activity's state has
            // already been saved, where a plain commit would throw.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onAnswerCorrect(int id) {
        // The tallies are updated before loadQuestion, so they already include this answer when
        // the next question or the end summary reads them.
        score += 1;
        holding=holding+sym;
        holdingQ=holdingQ+quest;
        answer = answer.concat("1");
        choice = choice.concat(String.valueOf(id) + "|");
        answerState.setText(lastTrue);
        loadQuestion();
    }

    @Override
    public void onAnswerWrong(int id) {
        // Unlike a correct answer, this adds nothing to holding, so holding counts only correct
        // answers while holdingQ counts every answer.
        score -= 1;
        holdingQ=holdingQ+quest;
        answer = answer.concat("0");
        choice = choice.concat(String.valueOf(id) + "|");
        answerState.setText(lastFalse);
        loadQuestion();
    }

    @Override
    public void onFinish() {

        // Swaps the question area for the end layout. Clearing quizStart lets back and goBack
        // close without asking, including while the result is being posted.
        frameLayout.setVisibility(View.GONE);
        layoutEnd.setVisibility(View.VISIBLE);
        quizStart = false;
        answerState.setText("");
        new PostResult().execute();
    }

    @Override
    public void onFailed() {
    }


    @Override
    public void onBackPressed() {

        // Builds a two-button confirm dialog. buttonTwo is labelled yes and finishes the activity;
        // buttonOne is labelled no and only dismisses the dialog. The dialog is built every time
        // but shown only while quizStart is true.
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_two);

        TextView MessageAlert =
                (TextView)dialog.findViewById(R.id.messagePopUp);
        LinearLayout yes_  = (LinearLayout)dialog.findViewById(R.id.buttonTwo);
        LinearLayout no_  = (LinearLayout)dialog.findViewById(R.id.buttonOne);

        ((TextView)dialog.findViewById(R.id.textButton2)).setText(R.string.button_yes);
        ((TextView)dialog.findViewById(R.id.textButton1)).setText(R.string.button_no);
        MessageAlert.setText(R.string.popup_quit_quiz);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        yes_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing())
                    dialog.dismiss();
                finish();
            }
        });
        no_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if(quizStart) dialog.show();
        else finish();
    }

    /**
     * Click handler with the same behaviour as onBackPressed, so the on-screen back control
     * follows the same confirm rule.
     */
    public void goBack(View view){
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_two);

        TextView MessageAlert =
                (TextView)dialog.findViewById(R.id.messagePopUp);
        LinearLayout yes_  = (LinearLayout)dialog.findViewById(R.id.buttonTwo);
        LinearLayout no_  = (LinearLayout)dialog.findViewById(R.id.buttonOne);

        ((TextView)dialog.findViewById(R.id.textButton2)).setText(R.string.button_yes);
        ((TextView)dialog.findViewById(R.id.textButton1)).setText(R.string.button_no);
        MessageAlert.setText(R.string.popup_quit_quiz);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        yes_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing())
                    dialog.dismiss();
                finish();
            }
        });
        no_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if(quizStart) dialog.show();
        else finish();
    }

    /**
     * Closes without any confirmation; it is meant for the end layout, after the result has been
     * sent.
     */
    public void endQuiz(View view) {
        finish();
    }

    /**
     * Fetches the quiz state for quizId and uid and decides whether the quiz can start or the
     * screen must close.
     */
    class PrepareNewGame extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            Customlog.d("Quiz -- ID", quizId);
            Customlog.d("Quiz -- UID", uid);
            String result;
            try {
                // A pending ad click is used once: the flag is reset before the request and its id
                // is sent, otherwise "0" is sent.
                if (Cons.adsClick) {
                    Cons.adsClick = false;
                    result = manager.getQuizResult(quizId, uid, Cons.adsClickID);
                } else {
                    result = manager.getQuizResult(quizId, uid, "0");
                }
            } catch (Exception e) {
                // Any failure becomes NOK, which onPostExecute cannot parse, so it falls into the
                // close path.
                result = NOK;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // The reply must hold status and data. data is itself JSON text, from which
                // show_result is read as an integer.
                JSONObject JSONresult = new JSONObject(result);
                String JSONStatus = JSONresult.getString("status");
                String JSONdata = JSONresult.getString("data");

                if (JSONStatus.equalsIgnoreCase(OK)) {
                    resultState = Integer.parseInt(UserUtils.getJSONKey(JSONdata, "show_result"));
                    if (prodialog.isShowing()) prodialog.dismiss();
                    loadQuestion();
                } else {
                    if (prodialog.isShowing()) prodialog.dismiss();
                    Customlog.makeText(QuizActivity.this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
                    finish();
                }
            } catch (Exception e) {
                if (prodialog.isShowing()) prodialog.dismiss();
                Customlog.makeText(QuizActivity.this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
                finish();
                e.printStackTrace();
                Customlog.d("Quiz Activity", e.getMessage());
            }
        }
    }

    /**
     * Sends the finished quiz and then writes the summary into the title. failed is set on the
     * background thread and read in onPostExecute.
     */
    class PostResult extends AsyncTask<String, Void, String> {
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            // Any exception from showing the dialog is ignored, so the post still goes ahead.
            try {
                prodialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... urls) {

            System.out.println(answer);
            System.out.println(choice);
            System.out.println(String.valueOf(score));

            long endTime = System.currentTimeMillis();
            // The elapsed milliseconds since onCreate; 95,400 here is shown later as 95 seconds.
            long countTime = endTime - startTime;
            System.out.println("That took " + countTime + " milliseconds");

            // The posted fields are the quiz id, user id, the answer and choice strings, score and
            // elapsed milliseconds, all as strings.
            Map<String, String> postData = new HashMap<String, String>();
            postData.put("qid", quizId);
            postData.put("uid", uid);
            postData.put("answers", answer);
            postData.put("choices", choice);
            postData.put("score", String.valueOf(score));
            postData.put("time", String.valueOf(countTime));

            // A failed post is logged and the player is told. The elapsed time is still returned,
            // so the summary appears whether or not the server got the result.
            try {
                System.out.println("post data");
                String result = HttpUtils.webPost(Cons.POST_QUIZ_API, "", postData);
                System.out.println(result);
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
            return String.valueOf(countTime);
        }

        @Override
        protected void onPostExecute(final String result) {
            // When the post failed, the player sees the generic message but still gets the
            // summary.
            mHandler.post(new Runnable() {
                public void run() {
                    if (prodialog.isShowing()) prodialog.dismiss();
                    if (failed) Customlog.makeText(QuizActivity.this, Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT);
                    int time = 0;
                    // total is the correct count and total_ the answered count, so total_ minus
                    // total is the wrong count. With holding "^#^#" and holdingQ "###", total is 2
                    // and the wrong count is 1.
                    int total = holding.length()/2;
                    int total_ = holdingQ.length();
                    try {
                        // Integer division turns milliseconds into whole seconds, for example
                        // 95400 into 95. A result that cannot be parsed leaves time at 0.
                        time = Integer.parseInt(result);
                        time = time / 1000;
                    } catch (Exception e) {

                    }
                    String messageHead = getResources().getString(R.string.quiz_result_text);
                    String messagePoin = getResources().getString(R.string.quiz_result_text_point);


                    TextView view = (TextView) findViewById(R.id.title_);
                    view.setVisibility(View.INVISIBLE);
                    // The [title], [sym], [total] and [time] placeholders in the string resources
                    // are filled in by plain text replacement.
                    messageHead = messageHead.replace("[title]", layoutTitle);
                    messagePoin = messagePoin.replace("[sym]", String.valueOf(total));
                    messagePoin = messagePoin.replace("[total]", String.valueOf(total_-total));
                    messagePoin = messagePoin.replace("[time]", String.valueOf(time));

                    if(resultState == 2){
                        title.setText(messageHead + messagePoin);
                    }
                    else{
                        title.setText(messageHead);
                    }
                }
            });
        }

        /**
         * Builds a one-button result dialog. With no correct answers it shows the dummy text. With
         * one answered question (holdingQ shorter than 2) it uses the singular text. Otherwise it
         * uses the plural text with [sym] set to the correct count: for example "^#^#" and "###"
         * give 2.
         */
        protected void popupResult(){
            final Dialog dialog = new Dialog(QuizActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_popup_one);
            TextView MessageAlert =
                    (TextView)dialog.findViewById(R.id.messagePopUp);
            LinearLayout no_  = (LinearLayout)dialog.findViewById(R.id.buttonOne);

            ((TextView)dialog.findViewById(R.id.textButton1)).setText(R.string.button_ok);
            int total = holding.length()/2;
            String message;
            if(total == 0){
                message = getResources().getString(R.string.quiz_result_dummy);
            }
            else{
                if(holdingQ.length() < 2){
                    message = getResources().getString(R.string.quiz_result_question);

                }else{
                    message = getResources().getString(R.string.quiz_result_questions);
                    message = message.replace("[sym]" , String.valueOf(total));
                }
            }
            MessageAlert.setText(message);

            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

            no_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reads the app-wide preferences file and returns an empty string when the key is absent.
     */
    private String loadPreferences(String key) {
        SharedPreferences preferences = getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Click handler that hides the drawer only if it is showing.
     */
    public void dismisMenu(View view) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the drawer, then positions 0 to 3 open profile, QR inbox, contact and about. Other
     * positions only close the drawer. The contact and about screens take their title from
     * HOME_MENU at the same position.
     */
    protected void selectedIndex(int position) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        }

        Intent i;
        switch (position) {
            case 0:
                startActivity(new Intent(getApplicationContext(), UserProfile.class));
                break;
            case 1:
                startActivity(new Intent(getApplicationContext(), QRInbox.class));
                break;
            case 2:
                i = new Intent(getApplicationContext(), SecondScreenContact.class);
                i.putExtra("title", Constant.HOME_MENU[position]);
                i.putExtra("description", Cons.CONTACT_URL);
                startActivity(i);
                break;
            case 3:
                i = new Intent(getApplicationContext(), SecondScreenAboutUs.class);
                i.putExtra("title", Constant.HOME_MENU[position]);
                i.putExtra("description", Cons.ABOUT_URL);
                startActivity(i);
                break;

        }

    }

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
     * Shows the drawer and builds a new adapter on each call. The clicked row's position goes to
     * selectedIndex, so row order must match the switch there.
     */
    public void showMenu(View view) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
        menu.setVisibility(View.VISIBLE);
        final ListView homeList = (ListView) findViewById(R.id.listMenu);

        MenuArrayAdapter adapter = new MenuArrayAdapter(this, Constant.HOME_MENU);
        homeList.setAdapter(adapter);

        homeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                selectedIndex(arg2);
            }
        });
    }

}
