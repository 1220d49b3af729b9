package com.bradatra.secondscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.ContentList;
import com.bradatra.secondscreen.mnctv.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The content list (ContentList) on a PullToRefreshListView: its first page is loaded from the
 * list's scroll callback, and pulling the list down loads it again from page 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void firstPageComesFromScrollAndPullReloads() throws Exception {
		// What the structure service has stored on a registered device: no update offered.
		RuntimeEnvironment.getApplication().getSharedPreferences(Cons.GLOBAL_PREF, Context.MODE_PRIVATE).edit()
				.putString(Cons.PREF_USR_ID, "1")
				.putString(Cons.PREF_APP_UPDATE_AVAILABLE, "0")
				.putString(Cons.PREF_APP_MANDATORY, "0")
				.commit();
		Bundle data = new Bundle();
		data.putString("component", "{\"id\":\"201\",\"name\":\"Berita Terkini\",\"type\":\"1\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentList.class).putExtra("data", data);
		ContentList screen = Robolectric.buildActivity(ContentList.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.programListView);

		// ContentList makes no load call of its own: the list's first scroll callback asks.
		int loaded = settledCount(list);
		assertTrue(loaded > 0);

		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
		// onRefresh cleared the list and asked for page 1 again.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(loaded, settledCount(list));
	}

	/** Runs the main looper until the list's count has stopped changing after the loads. */
	private static int settledCount(PullToRefreshListView list) throws InterruptedException {
		int count = -1;
		int still = 0;
		for (int i = 0; i < 200 && still < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			int now = list.getAdapter().getCount();
			still = (now == count && now > 0) ? still + 1 : 0;
			count = now;
		}
		return count;
	}
}
