package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradatra.secondscreen.mnctv.R;

import de.quist.app.errorreporter.ExceptionReporter;

/**
 * First screen of a new user (SplashScreen opens it while no user id is stored): shows the terms.
 * Agreeing goes on to RegistrationA; declining, or back, leaves the app.
 */
public class TermsAgreement extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_agreement);
	}

	public void agree(View view) {
		finish();
		startActivity(new Intent(this, RegistrationA.class));
	}

	public void disagree(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
