/*
 * Shows an animated splash screen for up to 5.5 seconds, then opens the dashboard if a user id is
 * stored or the terms agreement screen if not. Before that, onCreate resets the gold flags,
 * refreshes the app-update flags in the shared preference file, starts a content update task and
 * calls AutoStart. A background thread runs the animation and the wait, while onBackPressed clears
 * the volatile _active flag so that thread finishes without opening a screen.
 */
package com.bradatra.secondscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bradatra.secondscreen.activities.SecondScreenDashboard;
import com.bradatra.secondscreen.activities.TermsAgreement;
import com.bradatra.secondscreen.mnctv.R;
import com.utils.ContentUpdaterTask;

import de.quist.app.errorreporter.ExceptionReporter;

import lib.service.structure.AutoStart;

@SuppressLint("SimpleDateFormat")
public class SplashScreen extends Activity {
	/**
	 * Volatile because onBackPressed writes it on the main thread while the splash thread reads
	 * it.
	 */
	protected volatile boolean _active = true;
	/**
	 * Total wait in milliseconds; the loop steps by 100, so up to 55 passes.
	 */
	protected int _splashTime = 5500;
	String session, struct;
	String state[] = { "No data update", "New data Available" };
	private ImageView mAnimLogo;
	private AnimationDrawable mAnimation;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen_);

		ExceptionReporter.register(this);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		Cons.is_Gold = false;
		Cons.allow_Gold = false;
		Cons.pro_Gold = false;
		Cons.Gold = false;

		// Clears the stored cover image value on each launch.
		savePreferences(Cons.PREF_COVER_IMAGE, "");

		// Null when no user id is stored, which later sends the user to the terms agreement
		// screen.
		session = loadPreferences(Cons.PREF_USR_ID);
		struct = loadPreferences(Cons.Structure_Change_State);
		if (struct == null) {
			savePreferences(Cons.Structure_Change_State, "1");
		}

		// ----------------APP UPDATE AVAILABILITY CHECKING
		// ----------------
		try {
			// Throws when no update flag has been stored yet
			Integer.parseInt(loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE));

			String currentVC = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			String currentVN = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

			// For example, version code 12 with name 1.4 gives "12.1.4", which is compared
			// case-insensitively with the stored available version.
			String VCVN = currentVC + "." + currentVN;

			String avVersion = loadPreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION);

			if ((!avVersion.equalsIgnoreCase(VCVN))) {
				// Show update
				Customlog.d("New Update", "Update Available");
				savePreferences(Cons.PREF_APP_UPDATE_AVAILABLE, "1");
			} else {
				Customlog.d("Updated", "Updated like server");
				savePreferences(Cons.PREF_APP_UPDATE_AVAILABLE, "0");
			}

		} catch (Exception e) {
			Customlog.d("No data", "No preferences");
			savePreferences(Cons.PREF_APP_UPDATE_AVAILABLE, "0");
			// On the next launch the installed version string is compared against this "1.0".
			savePreferences(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION, "1.0");
			savePreferences(Cons.PREF_APP_MANDATORY, "0");
		}
		// ------------------------------------------------------

		try {
			Customlog.d("Try Data", "Data");
			String gets = Cons.getProgram;
			// Puts Cons.NEW_MEDIA_ID in place of the "[userid]" placeholder before the string is
			// handed to the task.
			gets = gets.replace("[userid]", Cons.NEW_MEDIA_ID);
			ContentUpdaterTask get = new ContentUpdaterTask(this);
			get.execute(gets);
		} catch (Exception e) {
			Customlog.d("Try Data", "Data Exception");
			Customlog.d("Exception Data", e.getMessage());
			Customlog.i("Exception Data", e);
		}

		Integer.parseInt(loadPreferences(Cons.Structure_Change_State));
       
        AutoStart js = new AutoStart();
		js.onReceive(SplashScreen.this, null);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// Casting fails if the image's drawable is not an AnimationDrawable; the empty
					// catch then skips the animation but the wait below still runs.
					mAnimLogo = (ImageView) findViewById(R.id.loading_image);
					mAnimation = (AnimationDrawable) mAnimLogo.getDrawable();

					// Posting moves the view changes and the animation start onto the view's UI
					// thread.
					mAnimLogo.post(new Runnable() {
						@Override
						public void run() {
							mAnimLogo.setVisibility(View.VISIBLE);

							mAnimation.start();
						}
					});
				} catch (Exception e) {

				}

				try {
					int waited = 0;
					while (_active && (waited < _splashTime)) {
						sleep(100);
						// Steps taken after back is pressed are not counted, and the loop ends on
						// the next check.
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
				} finally {

					if (!_active) {
						// Back was pressed during the wait, so no screen is opened.
					} else if (session != null) {
						Intent inta = new Intent(SplashScreen.this, SecondScreenDashboard.class);
						startActivity(inta);
					} else {
						Intent inta = new Intent(SplashScreen.this, TermsAgreement.class);
						startActivity(inta);
					}
					// Runs in every branch, so the splash is always removed from the back stack.
					finish();
				}
			}
		};

		splashTread.start();
	}

	@Override
	public void onBackPressed() {
		_active = false;
		super.onBackPressed();
	}

	private String loadPreferences(String key) {

		SharedPreferences sharedPreferences = getSharedPreferences(Cons.GLOBAL_PREF, android.content.Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, null);

	}

	/**
	 * commit writes synchronously, so a value saved here is in place for the loads that follow in
	 * onCreate.
	 */
	private void savePreferences(String tag, String val) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(tag, val);
		editor.commit();
	}

}
