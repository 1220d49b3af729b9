package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.ContentList;
import com.bradatra.secondscreen.activities.DashboardTabB;
import com.bradatra.secondscreen.activities.DashboardTabC;
import com.bradatra.secondscreen.activities.DashboardTabD;
import com.bradatra.secondscreen.activities.ProgramList;
import com.bradatra.secondscreen.activities.ProgramListSubProgram;
import com.bradatra.secondscreen.activities.ProgramListTimeline;
import com.bradatra.secondscreen.activities.ProgramListUGC;
import com.bradatra.secondscreen.activities.ProgramTabA;
import com.bradatra.secondscreen.activities.ProgramTabB;
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.view.NewCoverFlow;
import com.library.utils.Constant;
import com.utils.HttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * HOME's cover flow and child lists, a programme's page (ProgramList with ProgramTabA and
 * ProgramTabB) and its favourite switch, the PROGRAM and FAVORITE tabs, and a sub-menu opening
 * each kind of component.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void coversAndChildListFromTheStructure() throws Exception {
		DashboardTabB home = openHome();
		NewCoverFlow flow = (NewCoverFlow) home.findViewById(R.id.coverflow);
		// The five featured programmes, by priority 1 to 5; the first one is selected.
		for (int i = 0; i < 5; i++) {
			assertTrue(((String) flow.getAdapter().getItem(i)).endsWith("/img/cover_10" + (i + 1) + ".png"));
		}
		assertEquals("Berita Malam", title(home));
		assertEquals("Berita Terkini|Galeri Pemirsa|Obrolan Pemirsa", children(home));
		// A child without menus opens its component (type 1: a content list).
		ListView list = (ListView) home.findViewById(R.id.programListView);
		list.performItemClick(null, 0, 0);
		assertEquals(ContentList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		flow.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals("Sinetron Keluarga", title(home));
		assertEquals("Situs Resmi|Sinopsis|Episode", children(home));

		// The cover opens its programme page; a child with menus opens its sub-menu.
		flow.performItemClick(flow.getSelectedView(), 2, 2);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(ProgramList.class.getName(), page.getComponent().getClassName());
		assertEquals("103", page.getStringExtra("programId"));
		list.performItemClick(null, 2, 2);
		Intent sub = shadowOf(home).getNextStartedActivity();
		assertEquals(ProgramListSubProgram.class.getName(), sub.getComponent().getClassName());
		assertEquals("Episode", sub.getStringExtra("titleSubProgram"));

		// Opened again, HOME reads the cached structure: the list is there without the server.
		DashboardTabB again = Robolectric.buildActivity(DashboardTabB.class).setup().get();
		assertEquals("Berita Malam", title(again));
		assertEquals("Berita Terkini|Galeri Pemirsa|Obrolan Pemirsa", children(again));
	}

	@Test
	public void subscribeThenSeeItUnderFavoriteAndRemoveIt() throws Exception {
		registeredUser();
		// PROGRAM tab: the programme opens its page, whose HOME tab lists its items.
		final DashboardTabC programmes = Robolectric.buildActivity(DashboardTabC.class).setup().get();
		final ListView programmeList = (ListView) programmes.findViewById(R.id.programListView);
		waitForRow(programmeList, "Musik Pagi");
		programmeList.performItemClick(null, row(programmeList, "Musik Pagi"), 0);
		ProgramTabA page = programmePage(shadowOf(programmes).getNextStartedActivity());
		assertEquals(1, row((ListView) page.findViewById(R.id.programListView), "Video Klip"));

		confirmFavouriteSwitch(page, "Musik Pagi telah menjadi program favorit anda");
		assertTrue(prefs().getString(Cons.PREF_SUBSC_PROGRAM, "").contains("#104#"));

		// FAVORITE lists it from the server, and stores the ids it lists (here after a reinstall).
		prefs().edit().remove(Cons.PREF_SUBSC_PROGRAM).commit();
		DashboardTabD favourites = Robolectric.buildActivity(DashboardTabD.class).setup().get();
		ListView favouriteList = (ListView) favourites.findViewById(R.id.programListView);
		waitForRow(favouriteList, "Musik Pagi");
		assertTrue(prefs().getString(Cons.PREF_SUBSC_PROGRAM, "").contains("#104#"));

		// Removing it, confirmed, drops the row and the id and tells the server.
		favouriteList.getChildAt(row(favouriteList, "Musik Pagi")).findViewById(R.id.layoutRemove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonTwo).performClick();
		assertEquals(-1, row(favouriteList, "Musik Pagi"));
		assertFalse(prefs().getString(Cons.PREF_SUBSC_PROGRAM, "").contains("#104#"));
		final Dialog sending = ShadowDialog.getLatestDialog();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !sending.isShowing();
			}
		}));
		assertFalse(favouritesOnServer("901").contains("Musik Pagi"));
	}

	@Test
	public void programmePageUnsubscribesAndShowsItsTimeline() throws Exception {
		DashboardTabB home = openHome();
		NewCoverFlow flow = (NewCoverFlow) home.findViewById(R.id.coverflow);
		flow.performItemClick(flow.getSelectedView(), 0, 0);
		Intent programme = shadowOf(home).getNextStartedActivity();
		ProgramTabA page = programmePage(programme);

		confirmFavouriteSwitch(page, "Berita Malam telah menjadi program favorit anda");
		assertTrue(favouritesOnServer("901").contains("Berita Malam"));
		confirmFavouriteSwitch(page, "Berita Malam sudah tidak menjadi program favorit anda");
		assertFalse(favouritesOnServer("901").contains("Berita Malam"));
		assertFalse(prefs().getString(Cons.PREF_SUBSC_PROGRAM, "").contains("#101#"));
		assertEquals(R.drawable.ic_unsubs, shadowOf(((ImageView) page.findViewById(R.id.imageSubscribe)).getDrawable()).getCreatedFromResId());

		// The TIMELINE tab shows the programme's posts (once its page loads have finished).
		ProgramList list = Robolectric.buildActivity(ProgramList.class, programme).setup().get();
		Intent timeline = shadowOf(shadowOf((TabHost) list.findViewById(android.R.id.tabhost)).getSpecByTag("TIMELINE")).getContentAsIntent();
		assertEquals(ProgramTabB.class.getName(), timeline.getComponent().getClassName());
		final ListView posts = (ListView) Robolectric.buildActivity(ProgramTabB.class, timeline).setup().get().findViewById(R.id.programListView);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			int quiet = 0;

			public Boolean call() {
				quiet = posts.getAdapter().getCount() > 1 && !ShadowDialog.getLatestDialog().isShowing() ? quiet + 1 : 0;
				return quiet >= 10;
			}
		}));
	}

	@Test
	public void subMenuOpensEachComponentType() throws Exception {
		DashboardTabB home = openHome();
		NewCoverFlow flow = (NewCoverFlow) home.findViewById(R.id.coverflow);
		flow.setSelection(4);
		ShadowLooper.idleMainLooper();
		assertEquals("Jadwal Pertandingan|Pojok Olahraga", children(home));
		((ListView) home.findViewById(R.id.programListView)).performItemClick(null, 1, 1);
		Intent subIntent = shadowOf(home).getNextStartedActivity();
		ProgramListSubProgram sub = Robolectric.buildActivity(ProgramListSubProgram.class, subIntent).setup().get();
		ListView list = (ListView) sub.findViewById(R.id.programListView);

		// Component types 1 to 7, in the sub-menu's order.
		Class<?>[] screens = { ContentList.class, ProgramListUGC.class, ProgramListTimeline.class, PollingActivity.class,
				QuizActivity.class, LeafWebview.class, ContentView.class };
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
		}
		// A type newer than the app asks for an update; type 0 is unknown. Neither opens a screen.
		list.performItemClick(null, 7, 7);
		assertEquals(sub.getString(R.string.update_app_order), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 8, 8);
		assertEquals(Constant.UNKNOWN_MESSAGE2, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sub).getNextStartedActivity());
	}

	/** A fresh launch for user 901, with the structure version and state the structure service leaves. */
	private static void registeredUser() {
		Cons.doReload = false;
		TestServer.registeredUser("901");
		prefs().edit().putString(Cons.Structure_Change_State, "0").commit();
	}

	/** HOME as first opened after the splash screen (no saved covers), once its covers have loaded. */
	private static DashboardTabB openHome() throws Exception {
		registeredUser();
		prefs().edit().putString(Cons.PREF_COVER_IMAGE, "").commit();
		final DashboardTabB home = Robolectric.buildActivity(DashboardTabB.class).setup().get();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((NewCoverFlow) home.findViewById(R.id.coverflow)).getAdapter().getCount() == 5 && title(home).length() > 0;
			}
		}));
		return home;
	}

	/** ProgramList for that intent, and the screen of its HOME tab. */
	private static ProgramTabA programmePage(Intent programme) {
		ProgramList list = Robolectric.buildActivity(ProgramList.class, programme).setup().get();
		Intent tab = shadowOf(shadowOf((TabHost) list.findViewById(android.R.id.tabhost)).getSpecByTag("HOME")).getContentAsIntent();
		return Robolectric.buildActivity(ProgramTabA.class, tab).setup().get();
	}

	/** Taps the favourite icon, confirms, and waits for the server's answer as a toast. */
	private static void confirmFavouriteSwitch(ProgramTabA page, final String toast) throws Exception {
		page.findViewById(R.id.imageSubscribe).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonTwo).performClick();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	private static String favouritesOnServer(String uid) throws Exception {
		String url = Cons.getUserFavorite.replace("[userid]", uid).replace("[program_id]", Cons.NEW_MEDIA_ID);
		return HttpUtils.getContentFromInputStream(new URL(url).openStream());
	}

	private static String title(Activity home) {
		return ((TextView) home.findViewById(R.id.programTitle)).getText().toString();
	}

	private static String children(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.programListView);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(i == 0 ? "" : "|").append(((Content) list.getAdapter().getItem(i)).getTitle());
		}
		return s.toString();
	}

	/** The position of the row with that title (a header row is no Content), or -1. */
	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Content && title.equals(((Content) item).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	private static void waitForRow(final ListView list, final String title) throws Exception {
		assertTrue(title, TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, title) >= 0;
			}
		}));
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE);
	}
}
