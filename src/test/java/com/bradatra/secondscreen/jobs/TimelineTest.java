/*
 * Exercises the timeline screens against the content server as registered user 901: loading,
 * pull-to-reload and paging, like and unlike, deleting, commenting, posting, and a component's own
 * timeline. List loads finish on background work, so assertions go through settled(), which idles
 * in 50 ms steps until the adapter count stops changing, or through waitUntil. Screens are driven
 * through views found by their text, while post() seeds posts directly through the HTTP helper.
 * Likes and new posts bring the tab back through its lifecycle, with the static Cons.doReload flag
 * passed between screens, so each test clears it first.
 */
package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.ActivityRefresher;
import com.bradatra.secondscreen.activities.DashboardTabA;
import com.bradatra.secondscreen.activities.ProgramListTimeline;
import com.bradatra.secondscreen.activities.WriteComment;
import com.bradatra.secondscreen.activities.WriteTimeline;
import com.bradatra.secondscreen.activities.ads.AdsList;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.utils.HttpUtils;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The timeline (DashboardTabA's TIMELINE tab, a timeline component) against the stand-in server,
 * as user 901 (Budi).
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	@BeforeClass
	public static void startServer() {
		// Started once, and the handle is not kept because these tests only go through the app.
		TestServer.start();
	}

	@Before
	public void user() {
		// Registered again before each test.
		TestServer.registeredUser("901");
		// What the HOME tab leaves: the home component.
		RuntimeEnvironment.getApplication().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE).edit()
				.putString(Cons.PREF_PRT_ID, "100")
				.commit();
		// tapLike waits for this static flag, so it is cleared to keep a value left by an earlier
		// test from ending that wait.
		Cons.doReload = false;
	}

	@Test
	public void postsLoadReloadOnPullAndPage() throws Exception {
		final ListView list = timeline().get().findViewById(R.id.programListView);
		final int firstPage = settled(list);
		// The first page must hold more than one post.
		assertTrue(firstPage > 1);

		pull(list);
		// The adapter is empty right after the pull, which shows the list is reloaded rather than
		// merged.
		assertEquals(0, list.getAdapter().getCount());
		// After the reload the count settles at the same first-page size.
		assertEquals(firstPage, settled(list));

		// Selecting the last row of the first page triggers loading of the next page.
		list.setSelection(firstPage - 1);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > firstPage;
			}
		}));
	}

	@Test
	public void likeThenUnlike() throws Exception {
		ActivityController<DashboardTabA> tab = timeline();
		ListView list = tab.get().findViewById(R.id.programListView);
		settled(list);
		Content before = item(list, 0);
		// likebyme is "0" or "1". For example, a post that starts at 0 with 5 likes goes to 1 and
		// 6 after one tap, and back to 0 and 5 after the second.
		int liked = Integer.parseInt(before.getLikebyme());
		int total = Integer.parseInt(before.getTotalLike());

		Content after = tapLike(tab, list);
		assertEquals(before.getId(), after.getId());
		assertEquals(1 - liked, Integer.parseInt(after.getLikebyme()));
		assertEquals(total + (liked == 0 ? 1 : -1), Integer.parseInt(after.getTotalLike()));
		// The label afterwards offers the opposite action to the state the post is now in.
		assertEquals(liked == 0 ? "Batal suka" : "Suka", ((TextView) list.getChildAt(0).findViewById(R.id.tag_like)).getText().toString());

		after = tapLike(tab, list);
		assertEquals(liked, Integer.parseInt(after.getLikebyme()));
		assertEquals(total, Integer.parseInt(after.getTotalLike()));
	}

	@Test
	public void deleteRemovesThatPost() throws Exception {
		// The older post is sent first, so with the newest shown first it sits at position 1.
		post("Posting lama untuk dihapus");
		post("Posting baru tetap ada");
		final ListView list = timeline().get().findViewById(R.id.programListView);
		final int count = settled(list);
		String newer = item(list, 0).getId();
		String older = item(list, 1).getId();
		assertEquals("Posting lama untuk dihapus", item(list, 1).getDescription());

		// Tapping delete on row 1 opens a confirmation dialog, and its buttonTwo confirms.
		row(list, 1).findViewById(R.id.deleteUGC).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonTwo).performClick();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count - 1;
			}
		}));
		// The newer post stays at the top.
		assertEquals(newer, item(list, 0).getId());
		// Checks every remaining item, not just the first.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertFalse(older.equals(item(list, i).getId()));
		}
	}

	@Test
	public void commentPostedShowsInList() throws Exception {
		post("Siapa yang menonton malam ini?");
		ActivityController<DashboardTabA> tab = timeline();
		ListView list = tab.get().findViewById(R.id.programListView);
		settled(list);
		// Tapping a post opens WriteComment for it.
		list.performItemClick(row(list, 0), 0, 0);
		Intent open = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(WriteComment.class.getName(), open.getComponent().getClassName());
		WriteComment screen = Robolectric.buildActivity(WriteComment.class, open).setup().get();
		assertEquals("Siapa yang menonton malam ini?", ((TextView) screen.findViewById(R.id.uploaderMessage)).getText().toString());
		final ListView comments = screen.findViewById(R.id.commentListView);

		EditText text = screen.findViewById(R.id.editTextComment);
		// Two spaces fail the minimum length check and show a toast.
		text.setText("  ");
		tap(screen, "Kirim");
		assertEquals("Komentar minimal 3 karakter.", ShadowToast.getTextOfLatestToast());

		text.setText("Saya, bersama keluarga");
		tap(screen, "Kirim");
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A freshly seeded post has no comments, so exactly one means this comment
				// arrived.
				return comments.getAdapter().getCount() == 1;
			}
		}));
		assertEquals("Saya, bersama keluarga", ((Content) comments.getAdapter().getItem(0)).getText());
	}

	@Test
	public void newPostShowsOnTimeline() throws Exception {
		ActivityController<DashboardTabA> tab = timeline();
		final ListView list = tab.get().findViewById(R.id.programListView);
		settled(list);
		tap(tab.get(), "Tulis");
		Intent open = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(WriteTimeline.class.getName(), open.getComponent().getClassName());
		// The tab is paused and stopped as when another screen covers it, so the later restart
		// runs the same lifecycle as a real return.
		tab.pause().stop();
		final WriteTimeline write = Robolectric.buildActivity(WriteTimeline.class, open).setup().get();
		((EditText) write.findViewById(R.id.editTextTimeLine)).setText("Nonton bareng keluarga malam ini");
		tap(write, "Kirim");
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return write.isFinishing();
			}
		}));

		// Bringing the tab back makes it reload, and the new post must then be first.
		tab.restart().start().resume();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count check comes first so that item(list, 0) is only read on a non-empty
				// list.
				return list.getAdapter().getCount() > 0 && item(list, 0).getDescription().equals("Nonton bareng keluarga malam ini");
			}
		}));
	}

	@Test
	public void componentShowsItsOwnPostsAndItsAdOpensAdsList() throws Exception {
		Bundle data = new Bundle();
		// Component 203 has a timeline of its own.
		data.putString("component", "{\"id\":\"203\",\"name\":\"Obrolan Pemirsa\",\"type\":\"3\"}");
		data.putString("description", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListTimeline.class).putExtra("data", data);
		ProgramListTimeline screen = Robolectric.buildActivity(ProgramListTimeline.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.programListView);
		// Its one post, then the ad; not the home timeline's posts.
		assertEquals(2, settled(list));
		assertEquals("709", item(list, 0).getId());

		// Row 1 is the ad, and tapping it opens AdsList.
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(AdsList.class.getName(), open.getComponent().getClassName());
	}

	// ---------------------------------------------------------------- helpers

	private static ActivityController<DashboardTabA> timeline() {
		// setup() runs create, start and resume on a new tab.
		return Robolectric.buildActivity(DashboardTabA.class).setup();
	}

	/** Taps like on the first row, follows ActivityRefresher back to the tab and returns the reloaded first row. */
	private static Content tapLike(ActivityController<DashboardTabA> tab, ListView list) throws Exception {
		// layLike is the tappable like area of the first row.
		row(list, 0).findViewById(R.id.layLike).performClick();
		Intent refresher = null;
		// Polls up to 100 times, 50 ms apart (about 5 s), for the refresher intent, which appears
		// only after the like completes.
		for (int i = 0; i < 100 && refresher == null; i++) {
			TestServer.idleFor(50);
			refresher = shadowOf(tab.get()).getNextStartedActivity();
		}
		assertEquals(ActivityRefresher.class.getName(), refresher.getComponent().getClassName());
		// The tab is paused and stopped as when ActivityRefresher covers it.
		tab.pause().stop();
		// Runs ActivityRefresher with the intent the tab fired, and the test then expects it to
		// set Cons.doReload.
		Robolectric.buildActivity(ActivityRefresher.class, refresher).setup();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Cons.doReload;
			}
		}));
		// Returning to the tab with doReload set makes it reload the list.
		tab.restart().start().resume();
		settled(list);
		return item(list, 0);
	}

	/** Posts a text to the home timeline as user 901, as WriteTimeline sends it. */
	private static void post(String text) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "901");
		params.put("ugid", "100");
		params.put("message", text);
		// Sends the same uid, ugid and message fields to Cons.createUGC that WriteTimeline sends.
		HttpUtils.webPost(Cons.createUGC, null, params);
	}

	private static Content item(ListView list, int position) {
		return (Content) list.getAdapter().getItem(position);
	}

	private static View row(ListView list, int position) {
		// getChildAt counts only the rows on screen, so the adapter position is offset by the
		// first visible position, and a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Runs the main looper until the list's count has stopped changing after the loads. */
	private static int settled(ListView list) throws InterruptedException {
		// The count starts at -1 so that the first read never counts as unchanged.
		int count = -1;
		int still = 0;
		// Stops after 10 equal, non-zero reads in a row (about 500 ms without change) or after 200
		// steps (about 10 s). A list that stays empty never settles, so it runs all 200 steps and
		// returns 0.
		for (int i = 0; i < 200 && still < 10; i++) {
			TestServer.idleFor(50);
			int now = list.getAdapter().getCount();
			// For reads of 3, 3, 5, 5, the counter goes 0, 1, 0, 1, because any change resets it.
			still = (now == count && now > 0) ? still + 1 : 0;
			count = now;
		}
		return count;
	}

	private static void pull(ListView list) {
		// Every event shares the down time t, and event times rise so the list sees one continuous
		// gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves from y 30 to y 390 in 20-pixel steps, then lifts at y 400, a downward drag of 390
		// pixels from the down at y 10.
		for (int y = 30; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Taps the clickable view holding the given text, as a button labelled with it. */
	private static void tap(Activity activity, String label) {
		View v = find(activity.getWindow().getDecorView(), label);
		// Climbs from the matched text to its first clickable ancestor, since a label may sit
		// inside a clickable layout.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String label) {
		// Matches on text alone, unlike StreamTest's find, and tap() looks for the clickable view
		// afterwards.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
