/*
 * Drives the splash screen, the structure service and the update prompt through Robolectric
 * against a content server that is started once for the whole class. The app's global shared
 * preferences, read through prefs(), carry the update flags from the service that stores them to
 * the screens that show the prompt. openTimelineOffering writes those flags directly and opens a
 * timeline component. prompt() then picks the update dialog out of every dialog shown so far.
 * Conditions that depend on background work are polled with TestServer.waitUntil, and each is
 * asserted true, or false where nothing may happen.
 */
package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.SplashScreen;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.ProgramListTimeline;
import com.bradatra.secondscreen.activities.ProgramTabB;
import com.bradatra.secondscreen.activities.TermsAgreement;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Structure;
import com.bradatra.stub.server.ContentServer;

import java.util.concurrent.Callable;

import lib.service.structure.StructureService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (SplashScreen, the structure service it schedules) and the update prompt that the
 * dashboards and programme screens show from what the structure service stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Timeline component JSON. ProgramListTimeline receives it in a bundle under "component", and
	 * ProgramTabB receives it as an intent extra under "componen".
	 */
	private static final String COMPONENT = "{\"id\":\"301\",\"name\":\"Berita Malam\",\"type\":\"3\"}";
	/**
	 * Shared by every test in the class. Tests change what it offers through offerUpdate and read
	 * what it received through deviceLog, so its state carries from one test to the next.
	 */
	private static ContentServer server;

	@BeforeClass
	public static void startServer() {
		// Runs once before any test, and no test stops the server.
		server = TestServer.start();
	}

	@Test
	public void freshStartReachesTermsWithStructureCached() throws Exception {
		// setup() runs create, start and resume, so the splash begins its timed work straight
		// away.
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two separate signals must both hold: the splash has finished, and a change state
				// of "0" is stored in the global preferences.
				return splash.isFinishing() && "0".equals(prefs().getString(Cons.Structure_Change_State, null));
			}
		}));
		// getNextStartedActivity also removes the intent it returns, so this reads the first
		// screen the splash opened.
		assertEquals(TermsAgreement.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// The cached structure is read back and must contain the programme name served by the
		// server.
		assertTrue(Structure.loadStructure(splash).contains("Berita Malam"));
		assertEquals("1", prefs().getString(Cons.CURR_STRUCTURE_VERSION, null));

		// AutoStart scheduled the structure service hourly.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Repeats every AlarmManager.INTERVAL_HOUR, which is 3600000 ms.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		// The alarm's PendingIntent wraps an intent whose component is StructureService.
		assertEquals(StructureService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void backDuringSplashOpensNoScreen() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The user presses Back before the splash time is over.
		splash.onBackPressed();
		// Back finishes the splash at once, before its delay has run out.
		assertTrue(splash.isFinishing());
		// Because this is assertFalse, waitUntil has to give up. No next activity may be started
		// during the whole wait, even after the splash delay would have ended.
		assertFalse(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		}));
	}

	@Test
	public void structureServiceStoresUpdateFlagsAndLogsOnceADay() throws Exception {
		// Registers user 901 so that the service has a user whose number it can log.
		TestServer.registeredUser("901");
		// The log count expected after this test is one more than earlier tests left, because the
		// server is shared.
		final int logged = server.deviceLog().size() + 1;
		// Only create() is called here. Each startCommand below runs one pass with a new start id.
		ServiceController<StructureService> service = Robolectric.buildService(StructureService.class).create();

		// Offers version "2" with mandatory "1". The service is expected to store update available
		// "1", version "2" and mandatory "1".
		server.offerUpdate("2", "v.2.0", "1");
		service.startCommand(0, 1);
		// Waits on the mandatory key alone, then expects the other keys from the same pass to be
		// stored already.
		waitForPref(Cons.PREF_APP_MANDATORY, "1");
		assertEquals("1", prefs().getString(Cons.PREF_APP_UPDATE_AVAILABLE, null));
		assertEquals("2", prefs().getString(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION, null));
		assertEquals("0", prefs().getString(Cons.Structure_Change_State, null));

		// For an offer of version "1" with mandatory "0", the service stores update available "0"
		// and "99" as mandatory, not the offered "0".
		server.offerUpdate("1", "v.1.0", "0");
		service.startCommand(0, 2);
		waitForPref(Cons.PREF_APP_UPDATE_AVAILABLE, "0");
		assertEquals("99", prefs().getString(Cons.PREF_APP_MANDATORY, null));

		// The device log went once for the day, with the user's number.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// After two passes there must be exactly one new entry, so the second pass on the
				// same day adds no log.
				return server.deviceLog().size() == logged;
			}
		}));
		// The logged msisdn ends with the registered user's id, 901.
		assertEquals("081200000901", server.deviceLog().get(logged - 1).get("msisdn"));
	}

	@Test
	public void laterClosesThePrompt() throws Exception {
		// Mandatory "0" gives an optional prompt.
		Activity timeline = openTimelineOffering("0");
		Dialog prompt = prompt();
		assertTrue(prompt.isShowing());
		// buttonOne closes the prompt but leaves the timeline open.
		prompt.findViewById(R.id.buttonOne).performClick();
		assertFalse(prompt.isShowing());
		assertFalse(timeline.isFinishing());
	}

	@Test
	public void mandatoryPromptCannotBeDismissed() throws Exception {
		openTimelineOffering("1");
		Dialog prompt = prompt();
		// In a mandatory prompt buttonOne is GONE, so there is nothing to dismiss it with.
		assertEquals(View.GONE, prompt.findViewById(R.id.buttonOne).getVisibility());
		// Back on the dialog leaves it showing.
		prompt.onBackPressed();
		assertTrue(prompt.isShowing());
	}

	@Test
	public void downloadOpensTheStoreAddress() throws Exception {
		Activity timeline = openTimelineOffering("1");
		prompt().findViewById(R.id.buttonTwo).performClick();
		// buttonTwo opens the market URI built from Cons.GPLAY_PKG and then finishes the screen.
		assertEquals(Uri.parse("market://details?id=" + Cons.GPLAY_PKG), shadowOf(timeline).getNextStartedActivity().getData());
		assertTrue(timeline.isFinishing());

		// A programme's timeline tab on a device with no store app opens the web store instead.
		Application app = RuntimeEnvironment.getApplication();
		// With checkActivities(true), starting an intent that no activity resolves throws. The
		// market URI now has no handler, and only the web address registered below resolves.
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + Cons.GPLAY_PKG));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// ProgramTabB reads the component under "componen" and its title under "title".
		Intent tab = new Intent(app, ProgramTabB.class).putExtra("title", "Berita Malam").putExtra("componen", COMPONENT);
		Activity programTimeline = Robolectric.buildActivity(ProgramTabB.class, tab).setup().get();
		// The earlier prompts from this test are still in the shown list, so prompt() returns the
		// latest one, which is ProgramTabB's.
		prompt().findViewById(R.id.buttonTwo).performClick();
		// The fallback opens the web store address rather than the market URI.
		assertEquals(web.getData(), shadowOf(programTimeline).getNextStartedActivity().getData());
	}

	/** Opens a programme's timeline component, with the structure and an offered update as the structure service stores them. */
	private static Activity openTimelineOffering(String mandatory) {
		TestServer.registeredUser("901");
		// Writes the flags the structure service would store, so the screen shows the prompt
		// without a service run. commit() writes them synchronously, before the screen reads them.
		prefs().edit().putString(Cons.PREF_APP_UPDATE_AVAILABLE, "1").putString(Cons.PREF_APP_UPDATE_AVAILABLE_VERSION, "2")
				.putString(Cons.PREF_APP_MANDATORY, mandatory).commit();
		Bundle data = new Bundle();
		data.putString("component", COMPONENT);
		data.putString("description", "Berita terkini setiap malam");
		// The bundle is passed under the "data" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListTimeline.class).putExtra("data", data);
		return Robolectric.buildActivity(ProgramListTimeline.class, intent).setup().get();
	}

	/** The latest update prompt shown (ProgramTabB shows its loading dialog after it). */
	private static Dialog prompt() {
		Dialog prompt = null;
		// Scans every dialog shown so far and keeps the last one that has buttonTwo. The result is
		// null if none has it.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.buttonTwo) != null) {
				prompt = dialog;
			}
		}
		return prompt;
	}

	private static void waitForPref(final String key, final String value) throws Exception {
		// The key is used as the assertion message, so a failed wait names the preference.
		assertTrue(key, TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(prefs().getString(key, null));
			}
		}));
	}

	private static SharedPreferences prefs() {
		// Opens the private preferences file named Cons.GLOBAL_PREF, the same file these tests
		// expect the app to read and write.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
	}
}
