/*
 * Robolectric tests that build the dashboard and the screens reached from it, click header labels
 * and drawer rows, and check which activity each click starts and what each screen shows. One
 * TestServer, started once for the class, answers every HTTP request. Before each test a user is
 * registered, a structure-change flag is written to the global preferences, and the static Cons
 * flags are cleared; they are cleared again after each test. The helpers find header views by
 * their visible label rather than by id, open the drawer and assert that it shows, and wait
 * through TestServer.waitUntil until asynchronous loads have filled the views.
 */
package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.DashboardTabA;
import com.bradatra.secondscreen.activities.DashboardTabB;
import com.bradatra.secondscreen.activities.DashboardTabC;
import com.bradatra.secondscreen.activities.DashboardTabD;
import com.bradatra.secondscreen.activities.SecondScreenDashboard;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.menu.SecondScreenAboutUs;
import com.bradatra.secondscreen.activities.menu.SecondScreenContact;
import com.bradatra.secondscreen.activities.menu.UserProfile;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.activities.polling.PollingCommentActivity;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Structure;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.library.utils.Constant;
import com.utils.HttpUtils;

import lib.services.sqlite.QRCodeDAO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard (job 5): its tabs, the header's drawer and icons on every screen that has them,
 * the profile, about, contact and notification screens, and the hidden developer mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	/**
	 * The user id registered before each test and posted as uid; the profile's name and phone come
	 * from what the server holds for this id.
	 */
	private static final String USER = "9120";

	@BeforeClass
	public static void startServer() {
		// Started once for the class rather than once per test, so every test's requests reach the
		// same server.
		TestServer.start();
	}

	/** A stored user, and what the splash screen and the structure service leave at each launch. */
	@Before
	public void userStored() {
		TestServer.registeredUser(USER);
		// commit() writes the flag synchronously, so it is stored before any activity built in the
		// test reads these preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE).edit()
				.putString(Cons.Structure_Change_State, "1")
				.commit();
		// The @After method is also run here, so flags left set by anything that ran earlier in
		// the same JVM are cleared before this class's tests start.
		resetFlags();
	}

	@After
	public void resetFlags() {
		// Static fields outlive each test's activities within the JVM, so each one is put back to
		// false rather than left for the next test.
		Cons.Gold = false;
		Cons.is_Gold = false;
		Cons.pro_Gold = false;
		Cons.allow_Gold = false;
		Cons.doReload = false;
	}

	@Test
	public void tabsOpenTheirScreensOnHome() throws Exception {
		// A saved favourite gives the FAVORITE tab at least one row, which the loop below waits
		// for.
		post(Cons.saveUserFavorite, "uid=" + USER + "&pid=103");
		SecondScreenDashboard dashboard = Robolectric.buildActivity(SecondScreenDashboard.class).setup().get();
		TabHost tabs = (TabHost) dashboard.findViewById(android.R.id.tabhost);
		// HOME is selected at start even though TIMELINE comes first in tab order.
		assertEquals("HOME", tabs.getCurrentTabTag());

		// Parallel arrays: the tab with tags[i] must host screens[i].
		String[] tags = { "TIMELINE", "HOME", "PROGRAM", "FAVORITE" };
		Class<?>[] screens = { DashboardTabA.class, DashboardTabB.class, DashboardTabC.class, DashboardTabD.class };
		for (int i = 0; i < tags.length; i++) {
			// The tab spec's content intent names the activity class the tab would host; the same
			// intent is reused to build that activity.
			Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			// Robolectric's TabHost starts no tab activity: start it as the TabHost would.
			Activity tab = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), content).setup().get();
			final ListView list = (ListView) tab.findViewById(R.id.programListView);
			// The tag is the failure message, so a tab whose list never fills is named in the
			// report.
			assertTrue(tags[i], TestServer.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter().getCount() > 0;
				}
			}));
			// HOME is the only tab checked for covers.
			if (tab instanceof DashboardTabB) {
				coversShow(tab);
			}
		}
		// Reopened, HOME starts from the covers it saved.
		coversShow(Robolectric.buildActivity(DashboardTabB.class).setup().get());
	}

	@Test
	public void homeShowsTheSavedStructureThenTheServersOne() throws Exception {
		// Saved at an earlier launch: three programmes, the first one under its old title.
		JSONObject saved = new JSONObject(HttpUtils.getWebContent(Cons.getProgram.replace("[userid]", Cons.NEW_MEDIA_ID)));
		// The first menu's programmes; index 4 is removed before index 3 so that removing 4 does
		// not shift the element meant for 3, and the five programmes become three.
		JSONArray programmes = saved.getJSONArray("menus").getJSONObject(0).getJSONArray("menus");
		// The server's title is kept to recognise when the server's structure has replaced the
		// saved one.
		final String title = programmes.getJSONObject(0).getString("title");
		programmes.getJSONObject(0).put("title", "Berita Lama");
		programmes.remove(4);
		programmes.remove(3);
		// HOME reads this saved structure when it is created, before any server reply.
		Structure.saveStructure(RuntimeEnvironment.getApplication(), saved.toString());

		// HOME opens and shows the saved programmes (the server's reply waits for the main looper), then the server's.
		ActivityController<DashboardTabB> home = Robolectric.buildActivity(DashboardTabB.class).create().start().resume();
		final TextView programTitle = (TextView) home.get().findViewById(R.id.programTitle);
		// Three covers, matching the three programmes left in the saved structure, not the
		// server's five.
		assertEquals(3, ((AdapterView<?>) home.get().findViewById(R.id.coverflow)).getAdapter().getCount());
		assertEquals("Berita Lama", programTitle.getText().toString());
		// The saved state has been checked before this point; only now is the activity made
		// visible, after which the server's reply is expected to replace the title.
		home.visible();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(programTitle.getText().toString());
			}
		}));
		coversShow(home.get());
	}

	/** Each of HOME's covers shows its picture, not the placeholder. */
	private static void coversShow(Activity home) throws Exception {
		// Polls until every cover's image was created from a resource other than ic_no_image and
		// there are at least two covers; an empty or single-cover flow keeps waiting until
		// waitUntil gives up and the assertion fails.
		final ViewGroup covers = (ViewGroup) home.findViewById(R.id.coverflow);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < covers.getChildCount(); i++) {
					ImageView cover = (ImageView) covers.getChildAt(i).findViewById(R.id.imgProgram);
					if (shadowOf(cover.getDrawable()).getCreatedFromResId() == R.drawable.ic_no_image) {
						return false;
					}
				}
				return covers.getChildCount() > 1;
			}
		}));
	}

	@Test
	public void drawerItemsOpenTheirScreensWithStoredData() throws Exception {
		// A code scanned earlier, stored as QRTranslator stores it.
		QRCodeDAO inbox = new QRCodeDAO(RuntimeEnvironment.getApplication());
		// The DAO is opened and closed around the save so the entry is stored before the QR inbox
		// screen opens and reads it.
		inbox.open();
		// The component field holds a JSON string inside the JSON text, so its quotes are escaped
		// once for JSON and once more for Java.
		inbox.saveQR("{\"id\":\"131\",\"title\":\"Situs Resmi\",\"description\":\"\",\"parent\":\"103\",\"priority\":\"1\","
				+ "\"thumbnail_1\":\"\",\"info\":\"\",\"component\":\"{\\\"id\\\":\\\"206\\\",\\\"type\\\":\\\"6\\\"}\",\"menus\":\"\",\"url\":\"\"}");
		inbox.close();
		SecondScreenDashboard dashboard = Robolectric.buildActivity(SecondScreenDashboard.class).setup().get();

		ListView menu = openDrawer(dashboard);
		// One drawer row per entry of Constant.HOME_MENU.
		assertEquals(Constant.HOME_MENU.length, menu.getAdapter().getCount());
		// Icons in drawer order: profile, QR inbox, contact, about, matching rows 0 to 3.
		int[] icons = { R.drawable.ic_menu_profile, R.drawable.ic_menu_inboxqr, R.drawable.ic_menu_contact, R.drawable.ic_menu_about };
		for (int i = 0; i < icons.length; i++) {
			// A null convertView makes the adapter build a new row, so the check does not depend
			// on the list having been laid out.
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(Constant.HOME_MENU[i], ((TextView) row.findViewById(R.id.menuTitle)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.menuImage)).getDrawable()).getCreatedFromResId());
		}

		UserProfile profile = (UserProfile) openFromDrawer(dashboard, 0, UserProfile.class);
		assertEquals("Budi", text(profile, R.id.profileName));
		assertEquals("081200000901", text(profile, R.id.profilePhone));

		QRInbox qrInbox = (QRInbox) openFromDrawer(dashboard, 1, QRInbox.class);
		ListView qrList = (ListView) qrInbox.findViewById(R.id.notification_list);
		// Exactly one row: the code saved at the start of this test.
		assertEquals(1, qrList.getAdapter().getCount());

		Activity contact = openFromDrawer(dashboard, 2, SecondScreenContact.class);
		WebView contactPage = (WebView) contact.findViewById(R.id.webviewLeaf);
		assertEquals(Cons.CONTACT_URL, shadowOf(contactPage).getLastLoadedUrl());

		Activity about = openFromDrawer(dashboard, 3, SecondScreenAboutUs.class);
		WebView aboutPage = (WebView) about.findViewById(R.id.webviewLeaf);
		assertEquals(Cons.ABOUT_URL, shadowOf(aboutPage).getLastLoadedUrl());
		// The page can't load: the local page from the app's assets takes its place.
		shadowOf(aboutPage).getWebViewClient().onReceivedError(aboutPage, -2, "net::ERR_NAME_NOT_RESOLVED", Cons.ABOUT_URL);
		// After the error the WebView's client loads the page from the app's assets.
		assertEquals("file:///android_asset/a.html", shadowOf(aboutPage).getLastLoadedUrl());
		// AssetManager.open throws when the file is absent, so this checks that the fallback page
		// exists.
		about.getAssets().open("a.html").close();
	}

	/** Every screen with the shared header: its icons and its drawer open their screens. */
	@Test
	public void headerAndDrawerWorkOnEveryScreenThatHasThem() throws Exception {
		// The comment screen is built with the pollingId, title and votebyMe extras it reads.
		Intent comments = new Intent(RuntimeEnvironment.getApplication(), PollingCommentActivity.class)
				.putExtra("pollingId", "1").putExtra("title", "Polling").putExtra("votebyMe", "0");
		Activity[] screens = {
				Robolectric.buildActivity(SecondScreenDashboard.class).setup().get(),
				Robolectric.buildActivity(UserProfile.class).setup().get(),
				Robolectric.buildActivity(QRInbox.class).setup().get(),
				Robolectric.buildActivity(SecondScreenContact.class).setup().get(),
				Robolectric.buildActivity(SecondScreenAboutUs.class).setup().get(),
				Robolectric.buildActivity(Notification.class).setup().get(),
				Robolectric.buildActivity(PollingCommentActivity.class, comments).setup().get() };
		// Drawer rows 0 to 3 in order, each paired with the activity it starts.
		Class<?>[] items = { UserProfile.class, QRInbox.class, SecondScreenContact.class, SecondScreenAboutUs.class };
		for (Activity screen : screens) {
			String name = screen.getClass().getSimpleName();
			// The screen's simple name is the failure message, so the screen whose header failed
			// is named.
			assertEquals(name, QRScanner.class.getName(), started(screen, button(screen, R.string.content_label_qr)));
			assertEquals(name, Notification.class.getName(), started(screen, button(screen, R.string.content_label_notif)));
			assertEquals(name, StremingActivity.class.getName(), started(screen, button(screen, R.string.content_label_live)));

			for (int item = 0; item < items.length; item++) {
				ListView menu = openDrawer(screen);
				// Position and id are both the row index.
				menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
				assertEquals(name, View.GONE, screen.findViewById(R.id.menuDrawers).getVisibility());
				// getNextStartedActivity consumes the recorded intent and returns null when none
				// was started, so each pass sees only this row's result.
				Intent next = shadowOf(screen).getNextStartedActivity();
				// The item of the screen itself only closes the drawer.
				assertEquals(name + " " + item, screen.getClass() == items[item] ? null : items[item].getName(),
						next == null ? null : next.getComponent().getClassName());
			}
			// A tap beside the list closes the drawer.
			openDrawer(screen);
			// The drawer container itself is the area beside the list; clicking it closes the
			// drawer.
			screen.findViewById(R.id.menuDrawers).performClick();
			assertEquals(name, View.GONE, screen.findViewById(R.id.menuDrawers).getVisibility());
		}
	}

	@Test
	public void developerModeSwitchesTheProgrammeListSource() throws Exception {
		SecondScreenDashboard dashboard = Robolectric.buildActivity(SecondScreenDashboard.class).setup().get();
		// Built separately because Robolectric's TabHost starts no tab activity; the list is read
		// from this instance.
		ActivityController<DashboardTabC> programTab = Robolectric.buildActivity(DashboardTabC.class).setup();
		final ListView list = (ListView) programTab.get().findViewById(R.id.programListView);
		// Five programmes come from the normal structure.
		assertEquals(5, settledCount(list));

		// With the PROGRAM tab open: title, menu (the drawer stays closed), title.
		View title = button(dashboard, R.string.app_name);
		title.performClick();
		button(dashboard, R.string.content_label_menu).performClick();
		// Within the title, menu, title sequence the menu tap does not open the drawer.
		assertEquals(View.GONE, dashboard.findViewById(R.id.menuDrawers).getVisibility());
		title.performClick();
		assertEquals("DEV MODE ACTIVE", ShadowToast.getTextOfLatestToast());

		// Back on the PROGRAM tab the list comes from the developers' structure, which is not cached.
		programTab.pause().resume();
		// Six programmes once developer mode is on.
		assertEquals(6, settledCount(list));
		// The saved structure still lacks the developers' programme, so the developer list is not
		// written to the structure cache.
		assertFalse(Structure.loadStructure(programTab.get()).contains("Program Uji Coba"));
		// The next tap on the menu opens the drawer again.
		button(dashboard, R.string.content_label_menu).performClick();
		// Once the sequence is over, the menu opens the drawer as usual.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.menuDrawers).getVisibility());
	}

	/**
	 * Clicks the header's menu label, asserts that the drawer shows, and returns its list; the
	 * drawer is left open for the caller.
	 */
	private static ListView openDrawer(Activity screen) {
		button(screen, R.string.content_label_menu).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.menuDrawers).getVisibility());
		return (ListView) screen.findViewById(R.id.listMenu);
	}

	/**
	 * Taps the drawer row, checks the class of the activity it starts, then builds that activity
	 * from the same intent so any extras reach it.
	 */
	private static Activity openFromDrawer(Activity screen, int item, Class<? extends Activity> expected) {
		ListView menu = openDrawer(screen);
		menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Clicks the view and returns the class name of the activity the click started.
	 */
	private static String started(Activity screen, View button) {
		button.performClick();
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/** The header's view showing the label. */
	private static View button(Activity screen, int label) {
		// Searches the whole window from the decor view, and the assertion names the missing
		// label.
		View found = find(screen.getWindow().getDecorView(), screen.getString(label));
		assertNotNull(screen.getString(label), found);
		return found;
	}

	private static View find(View view, String label) {
		// Only a clickable TextView matches; contentEquals compares the text as a CharSequence, so
		// styled text with the same characters still matches.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isClickable()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, so the first matching view found wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing in this subtree matches; button() turns that into an assertion
		// failure.
		return null;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the list's count has stopped changing after its load. */
	private static int settledCount(final ListView list) throws Exception {
		// last[0] holds the previous count and last[1] the number of consecutive equal non-zero
		// reads; an array lets the inner class change them. For counts 0, 5, 5, ..., the first 5
		// sets last[1] to 0 and each later 5 adds one, so the wait stops at the eleventh read of
		// 5.
		final int[] last = { -1, 0 };
		TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				int now = list.getAdapter().getCount();
				last[1] = (now == last[0] && now > 0) ? last[1] + 1 : 0;
				last[0] = now;
				return last[1] >= 10;
			}
		});
		// The last count read is returned whether or not the wait succeeded; the caller's
		// assertEquals catches a count that never settled.
		return last[0];
	}

	/** What another screen of the app sends the server: here a saved favourite. */
	private static void post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the body written below.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// getResponseCode sends the request and reads the status; anything other than 200 fails
		// the test.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
