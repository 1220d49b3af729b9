package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.SplashScreen;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.RegistrationA;
import com.bradatra.secondscreen.activities.RegistrationB;
import com.bradatra.secondscreen.activities.RegistrationC;
import com.bradatra.secondscreen.activities.SecondScreenDashboard;
import com.bradatra.secondscreen.activities.TermsAgreement;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.stub.server.ContentServer;
import com.google.android.gcm.CloudRegister;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration of a new user: terms, name and phone number (RegistrationA), the SMS code
 * (RegistrationB), the profile (RegistrationC) and the push registration (CloudRegister), which
 * stores the user and opens the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private static ContentServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@Test
	public void registersFromTermsToDashboard() throws Exception {
		TermsAgreement terms = Robolectric.buildActivity(TermsAgreement.class).setup().get();
		click(terms, R.string.terms_agree);
		RegistrationA a = next(RegistrationA.class);

		// Dashes and spaces typed in the number are not sent.
		type(a, R.id.regNumber, "0812-3456 7001");
		type(a, R.id.regDisplayName, "Sari Dewi");
		click(a, R.string.button_next);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("0812-3456 7001", ((TextView) confirm.findViewById(R.id.numberMessage)).getText().toString());
		confirm.findViewById(R.id.buttonTwo).performClick();
		RegistrationB b = next(RegistrationB.class);
		assertEquals("081234567001", ((TextView) b.findViewById(R.id.userNumber)).getText().toString());

		// Other messages naming the app, with no code after a colon, leave the field to the user.
		EditText codeField = (EditText) b.findViewById(R.id.editPassword);
		receiveSms("Selamat datang di SecondScreen");
		receiveSms("Info SecondScreen:");
		assertEquals("", codeField.getText().toString());
		assertTrue(codeField.isEnabled());

		// The code comes in by SMS and fills the field.
		String code = server.smsCode("081234567001");
		receiveSms(lastSms("081234567001"));
		assertEquals(code, ((EditText) b.findViewById(R.id.editPassword)).getText().toString());
		click(b, R.string.button_next);
		RegistrationC c = next(RegistrationC.class);

		type(c, R.id.regBirthDate, "17-08-1990");
		c.findViewById(R.id.regFemale).performClick();
		click(c, R.string.button_next);
		Intent cloud = started(CloudRegister.class);
		Robolectric.buildActivity(CloudRegister.class, cloud).setup();
		next(SecondScreenDashboard.class);

		String id = cloud.getStringExtra("id");
		SharedPreferences prefs = prefs();
		assertTrue(id.length() > 0);
		assertEquals(id, prefs.getString(Cons.PREF_USR_ID, ""));
		assertEquals("Sari Dewi", prefs.getString(Cons.PREF_USR_DN, ""));
		assertEquals("081234567001", prefs.getString(Cons.PREF_USR_PHN, ""));
		assertEquals("17-08-1990", prefs.getString(Cons.PREF_USR_BOD, ""));
		assertEquals("2", prefs.getString(Cons.PREF_USR_SEX, ""));
		assertTrue(prefs.getString(Cons.PREF_USR_AVA, "").length() > 0);
		assertTrue(prefs.getString(Cons.PREF_GCM_ID, "").length() > 0);

		// The next start goes straight to the dashboard.
		Robolectric.buildActivity(SplashScreen.class).setup();
		next(SecondScreenDashboard.class);
	}

	@Test
	public void wrongSmsCodeKeepsUserOnRegistrationB() throws Exception {
		RegistrationA a = Robolectric.buildActivity(RegistrationA.class).setup().get();
		type(a, R.id.regNumber, "081234567002");
		type(a, R.id.regDisplayName, "Andi Wijaya");
		click(a, R.string.button_next);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonTwo).performClick();
		RegistrationB b = next(RegistrationB.class);

		// Codes are four digits from 1000.
		type(b, R.id.editPassword, "0000");
		click(b, R.string.button_next);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Kode verifikasi salah".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertFalse(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());

		// Resend, then cancel: the code screen comes back with the number given.
		click(b, R.string.button_resend);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
		assertEquals("081234567002", ((TextView) next(RegistrationB.class).findViewById(R.id.userNumber)).getText().toString());
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		RegistrationA a = Robolectric.buildActivity(RegistrationA.class).setup().get();
		type(a, R.id.regNumber, "081234567003");
		click(a, R.string.button_next);
		assertEquals(a.getString(R.string.popup_reg_null), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the control showing the text (the button itself or the box around it). */
	private static void click(Activity screen, int text) {
		View v = find(screen.getWindow().getDecorView(), screen.getString(text));
		assertNotNull(screen.getString(text), v);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the app to start the screen and returns the intent it was started with. */
	private static Intent started(final Class<? extends Activity> type) throws Exception {
		final Intent[] intent = new Intent[1];
		assertTrue(type.getSimpleName(), TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent().getClassName().equals(type.getName())) {
					intent[0] = next;
				}
				return intent[0] != null;
			}
		}));
		return intent[0];
	}

	/** Follows the app to the screen it starts. */
	private static <T extends Activity> T next(Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** The text of the last SMS the server sent to the number (its outbox holds "<number>: <text>"). */
	private static String lastSms(String number) {
		List<String> outbox = server.outbox();
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).startsWith(number + ": ")) {
				return outbox.get(i).substring(number.length() + 2);
			}
		}
		return null;
	}

	/** Delivers the text as the phone does: an SMS_RECEIVED broadcast with one GSM deliver PDU. */
	private static void receiveSms(String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(new byte[] { 0x05, (byte) 0x81, (byte) 0x89, 0x67, (byte) 0xf5 }); // from 98765
		pdu.write(0x00); // protocol
		pdu.write(0x08); // UCS-2 text
		pdu.write(new byte[] { 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00 }); // sent 2025-01-11 12:34:56
		byte[] text = body.getBytes("UTF-16BE");
		pdu.write(text.length);
		pdu.write(text);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		TestServer.idleFor(100);
	}
}
