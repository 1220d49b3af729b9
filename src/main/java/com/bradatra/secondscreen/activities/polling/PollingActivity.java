/*
 * Shows a single poll, which is identified by the JSON "component" string in the launching
 * intent's "data" bundle, and lets the user vote on it. onCreate reads the poll id and name,
 * reports a screen view to Google Analytics, and starts PrepareNewGame, which fetches the poll
 * through PollManager off the main thread. On an "ok" status, that task copies the manager's
 * settings into fields and loads either an active or a disabled question fragment. Chosen options
 * arrive in onVote and are sent either by HTTP through PostResult or by SMS through SmsAlert. The
 * shared fields votebyMe, currentPoll and resultPoll then decide whether the question is disabled
 * and whether the result button appears.
 */
package com.bradatra.secondscreen.activities.polling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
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

/**
 * onVote is where a chosen option enters this activity; the option id, poll id and option keyword
 * decide how the vote is sent.
 */
public class PollingActivity extends FragmentActivity implements VoteListener{

	FragmentManager fragmentManager;
	String layoutTitle;
	String pollingId;
	String uid;
	PollBuilder builder;
	PollManager manager;
	LinearLayout resultLayout;
	/**
	 * Server replies are matched against these status values with equalsIgnoreCase; OTHER is the
	 * default used when no status can be read.
	 */
	String OK = "ok";
	String NOK = "nok";
	String OTHER = "unk";
	String UNK_MSG = Constant.UNKNOWN_MESSAGE;
	int score;
	/**
	 * Holds manager.limit_type once the poll has loaded; it is 0 until then, which matches none of
	 * the three limit constants.
	 */
	int currentPoll = 0;
	/**
	 * Holds manager.showResult: 1 keeps the result hidden, 2 shows it at once, and 3 shows it only
	 * after this user has voted.
	 */
	int resultPoll = 0;
	/**
	 * With limit 3 the user can vote again and again; with 2 or 1 the question is swapped for its
	 * disabled form once votebyMe is 1.
	 */
	int poll_UNLIMITED = 3, poll_DAILY = 2, poll_LIMITED = 1;
	/**
	 * When this is 1, votes are posted to the server; any other value sends them by SMS after a
	 * disclaimer.
	 */
	int action = 0;
	/**
	 * Set to 1 when this user has voted, either as loaded from the manager or after a successful
	 * post or SMS send.
	 */
	int votebyMe = 0;

	/**
	 * Both stay empty until the poll loads, and SmsAlert refuses to send while either one is
	 * empty.
	 */
	String pollSDC = "";
	String pollKeyword = "";
	String answer = "";
	String choice = "";
	String parentProgram = "";
	String GA_DATA = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.polling_layout);
		
		// The intent must carry a "data" bundle with a "component" string; if either is missing,
		// trim() throws a NullPointerException.
		Bundle b = getIntent().getBundleExtra("data");
		String component = b.getString("component").trim();
		pollingId = UserUtils.getJSONKey(component, "id");
		layoutTitle = UserUtils.getJSONKey(component, "name");

		TextView title_view = (TextView) findViewById(R.id.quizHeadTitle);

		try {
			// "parent_program" is optional: when it is absent, trim() on null throws, and the
			// empty catch leaves parentProgram and GA_DATA as empty strings.
			parentProgram = getIntent().getStringExtra("parent_program").trim();
			GA_DATA = parentProgram + " | " + layoutTitle;
		} catch (Exception e) {
			
		}

		title_view.setText(layoutTitle.toUpperCase());
		
		//SAVE GOOGLE ANALYTIC DATA
		Tracker easyTracker = EasyTracker.getInstance(this);
		// A length above 1 counts as present. For example, parent "News" and title "Vote" give the
		// label "News | Vote"; without a parent the label is "POLLING | Vote".
		if ( parentProgram.length() > 1 ) {
			easyTracker.set("&cd", GA_DATA);
		} else {
			easyTracker.set("&cd", "POLLING | "+ layoutTitle);
		}
		easyTracker.send(MapBuilder.createAppView().build());

		resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
		// The result button stays hidden until the poll's showResult setting or a vote reveals it.
		resultLayout.setVisibility(View.GONE);

		ExceptionReporter.register(this);
		// uid is an empty string when no user id has been saved.
		uid = loadPreferences(Cons.PREF_USR_ID); // Get Current User
		manager = new PollManager(this, this);
		builder = new PollBuilder();

		LinearLayout btn_ = (LinearLayout) findViewById(R.id.commentLayout);
		resultLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showResult();
			}
		});
		btn_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showComment();
			}
		});
		// The handler is created on the main thread, so the Runnable posted from PrepareNewGame
		// runs on that thread.
		mHandler = new Handler();
		// Loading starts only after pollingId, uid and manager are set, because doInBackground
		// reads all three.
		new PrepareNewGame().execute();
	}

public void showResult() {
	Intent i = new Intent(getApplicationContext(),
			PollingResultActivity.class);
	i.putExtra("pollingId", pollingId);
	i.putExtra("title", layoutTitle);
	// The same length-above-1 rule as in onCreate decides whether the analytics label goes along
	// with the intent.
	if (parentProgram.length() > 1)
		i.putExtra("ga_data", GA_DATA);
	startActivity(i);
}

/**
 * Shows the server's reply to a posted vote. It is called for ok, nok and unrecognised replies
 * alike; the follow-up in the button handler runs only once votebyMe marks the vote as cast.
 */
public void popUpOne(String alert) {

	final Dialog dialog = new Dialog(PollingActivity.this,
			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_popup_one);

	TextView MessageAlert = (TextView) dialog
			.findViewById(R.id.messagePopUp);
	LinearLayout no_ = (LinearLayout) dialog
			.findViewById(R.id.buttonOne);

	MessageAlert.setText(alert);

	// Touches outside the dialog's window pass through to the windows behind it, and the dialog is
	// notified of them.
	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

	dialog.getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

	no_.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Daily and limited polls switch to the disabled question after a vote; unlimited
			// polls keep the active one.
			if (votebyMe == 1 && currentPoll != poll_UNLIMITED) {
				loadQuestionDisable();
				Toast.makeText(getApplicationContext(),
						R.string.polling_already_voted,
						Toast.LENGTH_SHORT).show();
			}
			
			// Result mode 3 reveals the result button only after a vote has been cast.
			if (votebyMe == 1 && resultPoll == 3) {
				resultLayout.setVisibility(View.VISIBLE);
			}
		}
	});

	dialog.show();
}

/**
 * Shows the SMS disclaimer. The first button only closes the dialog; the second sends keyword as
 * the message body to the number SDC.
 */
public void SmsAlert(final String keyword, final String SDC) {

	final Dialog dialog = new Dialog(PollingActivity.this,
			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_popup_two);

	TextView MessageAlert = (TextView) dialog
			.findViewById(R.id.messagePopUp);
	LinearLayout no_ = (LinearLayout) dialog
			.findViewById(R.id.buttonOne);
	LinearLayout yes_ = (LinearLayout) dialog
			.findViewById(R.id.buttonTwo);

	String disclaimer = getResources().getString(
			R.string.polling_disclaimer);

	MessageAlert.setText(disclaimer);

	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

	dialog.getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
			WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

	no_.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	});

	yes_.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			SmsManager smsMgr = SmsManager.getDefault();
			// The guard checks the loaded fields, while the message uses the parameters. onVote
			// passes pollSDC itself, and a keyword built from pollKeyword plus a space and the
			// option keyword, e.g. "POLL A".
			if (pollSDC.length() >= 1 && pollKeyword.length() >= 1) {
				smsMgr.sendTextMessage(SDC, null, keyword, null, null);
				// The vote counts as cast as soon as the message is handed to SmsManager; with
				// null sent and delivery intents, no confirmation is requested.
				votebyMe = 1;

				if (currentPoll != poll_UNLIMITED) {
					loadQuestionDisable();
					Toast.makeText(getApplicationContext(),
							R.string.polling_already_voted,
							Toast.LENGTH_SHORT).show();
				}
				if (resultPoll == 3) {
					resultLayout.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						Constant.UNKNOWN_MESSAGE2, Toast.LENGTH_SHORT)
						.show();
			}
		}
	});

	dialog.show();
}

protected void showComment() {
	Intent i = new Intent(getApplicationContext(), PollingCommentActivity.class);
	i.putExtra("pollingId", pollingId);
	i.putExtra("title", layoutTitle);
	if (parentProgram.length() > 1) 
		i.putExtra("ga_data", GA_DATA);
	// The comment screen receives the vote flag as the string "0" or "1".
	i.putExtra("votebyMe", String.valueOf(votebyMe));
	startActivity(i);
}

/**
 * Replaces whatever is in content_frame with the active question. A null fragment leaves the
 * current content in place.
 */
public void loadQuestion() {
	System.out.println("load Question");
	Fragment fragment = manager.createFragment(false);// Buat Question
	if (fragment != null) {
		// commitAllowingStateLoss lets the swap go through even when it runs after the activity's
		// state is saved, as can happen from a late dialog click or task result.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commitAllowingStateLoss();
	} else {
		System.out.println("fragment is null");
	}
}

/**
 * Same as loadQuestion, but uses the fragment from createFragmentDisable, which is shown once a
 * limited or daily vote is used up.
 */
public void loadQuestionDisable() {
	System.out.println("load Question");
	Fragment fragment = manager.createFragmentDisable(false);// Buat Question
	if (fragment != null) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commitAllowingStateLoss();
	} else {
		System.out.println("fragment is null");
	}
}

	private String loadPreferences(String params){
		// Returns an empty string when the key has never been stored.
		return getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE).getString(params, "");
	}

	@Override
	public void onVote(int optId, int pollId, String keywordOption) {
		// The ids are passed as strings in the order pollId, optId, matching ids[0] ("pid") and
		// ids[1] ("poid") in PostResult.
		if (action == 1) {
			new PostResult().execute(String.valueOf(pollId),
					String.valueOf(optId));
		} else {
			String keyword = pollKeyword + " " + keywordOption;
			SmsAlert(keyword, pollSDC);
		}
	}

	/**
	 * Posts one vote with a progress dialog up and then reports the server's reply through
	 * popUpOne.
	 */
	class PostResult extends AsyncTask<String, Void, String>{

		protected Context applicationContext;
		Dialog prodialog;
		
		
		@Override
		protected void onPreExecute() {
			prodialog =  new Dialog(PollingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			
			prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	        
	        prodialog.getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
	                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	        	        	        
	        // A cancelable dialog can be closed with the back key while the request keeps running,
	        // which is why onPostExecute checks isShowing before dismissing.
	        prodialog.setCancelable(true);
			prodialog.show();
		}
		
		@Override
		protected String doInBackground(String... ids) {
			// If webPost throws, the task returns OTHER, which later leads to the generic message.
			String result = OTHER;
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("pid", ids[0]);
			postData.put("uid", uid);
			postData.put("poid", ids[1]); // Parameter Vote
			try {
				result = HttpUtils.webPost(Cons.POST_POLL_API, "", postData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			String status = OTHER;
			System.out.println("onPostExecute"+result);
			if ( prodialog.isShowing() ) {
				prodialog.dismiss();
			}
			try {
				// If the reply cannot be parsed, status stays OTHER and the user sees UNK_MSG.
				status = UserUtils.getJSONKey(result, "status");
			} catch (Exception e) {
			}
			if ( status.equalsIgnoreCase(OK) ) {
				// votebyMe is set before popUpOne, so the dialog's button handler sees the vote. A
				// "nok" reply shows the server's message and leaves the flag unchanged.
				votebyMe = 1;
				popUpOne(UserUtils.getJSONKey(result, "message"));
			} else if ( status.equalsIgnoreCase(NOK) ) {
				popUpOne(UserUtils.getJSONKey(result, "message"));
			}  else {
				popUpOne(UNK_MSG);
			}
		}
		
	}
	
//######################################## Polling Content Load ################################################	

	private Handler mHandler;
	/**
	 * Fetches the poll while a progress dialog is shown, then either applies the poll's settings
	 * or closes the activity with a generic message.
	 */
	class PrepareNewGame extends AsyncTask<String, Void, String>{

		protected Context applicationContext;
		Dialog prodialog;
		
		
		@Override
		protected void onPreExecute() {
			prodialog =  new Dialog(PollingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			prodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			prodialog.setContentView(R.layout.secondscreen_def_progressdialog);
			
			prodialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	        
	        prodialog.getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
	                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	        	        	        
	        prodialog.setCancelable(true);
			prodialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Any exception from getPollingReturn leaves NOK, which onPostExecute treats as
			// failure and closes the activity.
			String returner = NOK;
			
			Customlog.d("pollingId",pollingId);
			Customlog.d("uid",uid);
			
			try {
				returner = manager.getPollingReturn(pollingId, uid);
			} catch (Exception e) {
			}
			return returner;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ( prodialog.isShowing() ) {
				prodialog.dismiss();
			}
			
			try {
				if ( result.equalsIgnoreCase(NOK) ) {
					Toast.makeText(getApplicationContext(),
			                Constant.UNKNOWN_MESSAGE,
			                Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// A reply that is not NOK is read as JSON, and any status other than "ok" also
					// closes the activity.
					String status = UserUtils.getJSONKey(result, "status");
					
					if ( status.equalsIgnoreCase(OK) ) {
						System.out.println("on post");
						System.out.println(manager.desc);
						
						// The posted block runs on the main thread's queue after onPostExecute
						// returns.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								TextView title = (TextView) findViewById(R.id.description);
								title.setText(manager.desc);
								
								Customlog.d("vote by me",String.valueOf(manager.vote_byMe));
								
								// These fields are copied before any fragment loads, because the
								// dialogs and onVote read them on every later vote.
								action = manager.actionPolling;
								votebyMe = manager.vote_byMe;
								pollSDC = manager.sdcPolling;
								pollKeyword = manager.keywordPolling;
								currentPoll = manager.limit_type;
								resultPoll = manager.showResult;
								
								// A limit type other than 1, 2 or 3 loads no question and only
								// shows the update_app_order message.
								if (manager.limit_type == poll_UNLIMITED) {
									loadQuestion();
								} else if (manager.limit_type == poll_DAILY || manager.limit_type == poll_LIMITED) {
									if (manager.vote_byMe == 1) {
										loadQuestionDisable();
									} else {
										loadQuestion();
									}
								} else {
									Toast.makeText(getApplicationContext(), R.string.update_app_order, Toast.LENGTH_SHORT).show();
								}
								
								// showResult 1 leaves the button hidden, 2 shows it now, and 3
								// shows it only if this user has already voted.
								if (manager.showResult == 1) {
									// result stays hidden
								} else if ( manager.showResult == 2 ) {
									resultLayout.setVisibility(View.VISIBLE);
								} else if (manager.showResult == 3) {
									if (manager.vote_byMe == 1) {
										resultLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						});
					} else {
						Toast.makeText(getApplicationContext(),
				                Constant.UNKNOWN_MESSAGE,
				                Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			} catch (Exception e) {
				// Any exception, including a null result or a reply without a status, ends in the
				// generic message and finish().
				Toast.makeText(getApplicationContext(),
		                Constant.UNKNOWN_MESSAGE,
		                Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
	}
	
	//##################################### MENU #######################################
		
		public void goBack(View view) {
			this.finish();
		}

		/**
		 * Hides the menu drawer only if it is visible; otherwise it does nothing.
		 */
		public void dismisMenu(View view) {
			LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
			}
		}

		/**
		 * Hides the drawer, then opens the screen for positions 0 to 3; any other position only
		 * closes the drawer.
		 */
		protected void selectedIndex(final int position) {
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
				// The menu label at the same position becomes the screen title, and the URL
				// constant is passed as "description".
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
			Intent inbox = new Intent(getApplicationContext(), QRScanner.class);
			startActivity(inbox);
		}

		public void notificationIcon(View view) {
			Intent notif = new Intent(getApplicationContext(),
					Notification.class);
			startActivity(notif);
		}

		public void streamIcon(View view) {
			startActivity(new Intent(getApplicationContext(), StremingActivity.class));
		}

		/**
		 * Builds a new adapter from HOME_MENU every time the drawer opens, so item positions line
		 * up with selectedIndex.
		 */
		public void showMenu(View view) {
			LinearLayout menu = (LinearLayout) findViewById(R.id.menuDrawers);
			menu.setVisibility(View.VISIBLE);
			ListView homeList = (ListView) findViewById(R.id.listMenu);
			MenuArrayAdapter adapter = new MenuArrayAdapter(this,
					Constant.HOME_MENU);
			homeList.setAdapter(adapter);
			homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the position of the tapped row in the list.
					selectedIndex(arg2);
				}
			});
		}

}
