/*
 * Opens the live stream screen from the notifications screen's header, then follows Robolectric's
 * media player through preparing, playing, time-out, rotation and closing. A create listener
 * registered before each test stores the latest MediaPlayer and its shadow in fields, which the
 * tests and playing() read. openStream clears the player field and registers media info for the
 * stream address with a chosen prepare time. That one helper therefore gives either a stream that
 * gets ready or one that is never ready in time. The content server is shared by the class and is
 * put back on air after each test.
 */
package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.leaf.StremingActivity;
import com.bradatra.secondscreen.activities.notif.Notification;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.stub.server.ContentServer;
import com.library.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Watching the live stream (job 22): the header's live icon opens the stream screen, which asks the
 * server for the stream's address (a 302 redirect) and plays it in its surface.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {
	/**
	 * Shared by the class. One test takes the stream off the air, and streamBackOnAir undoes it.
	 */
	private static ContentServer server;
	/**
	 * Stays null until the screen creates a player. openStream resets it so a test can tell
	 * whether this screen made one.
	 */
	private MediaPlayer player;
	private ShadowMediaPlayer playerState;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	@Before
	public void watchPlayers() {
		// Robolectric calls this for each MediaPlayer created, so the fields always hold the most
		// recent player.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player = mp;
				playerState = shadow;
			}
		});
	}

	@After
	public void streamBackOnAir() {
		// Puts the stream back on air so the off-air test cannot affect later tests.
		server.streamOffAir(false);
	}

	@Test
	public void resolvesTheAddressFromTheServerAndPlaysIt() throws Exception {
		// A prepare time of 500 ms is short enough for playing() to see the player prepared.
		final StremingActivity stream = playing(openStream(500)).get();

		// The player was given exactly the address the server resolved.
		assertEquals(DataSource.toDataSource(address()), playerState.getDataSource());
		// The buffering progress bar is hidden once playback starts.
		assertEquals(View.GONE, stream.findViewById(R.id.progressBarBuffer).getVisibility());
		assertTrue((stream.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Once playing, the screen's 100 s time-out no longer closes it.
		ShadowLooper.idleMainLooper(101, TimeUnit.SECONDS);
		assertFalse(stream.isFinishing());
	}

	/** The shared server is not stopped: it takes the stream off the air, and the address can't be resolved. */
	@Test
	public void withoutTheStreamAddressItShowsTheMessageAndCloses() throws Exception {
		// While the stream is off the air, the server cannot resolve the address.
		server.streamOffAir(true);
		final StremingActivity stream = openStream(500).get();

		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return stream.isFinishing();
			}
		}));
		assertEquals(Constant.UNKNOWN_MESSAGE2, ShadowToast.getTextOfLatestToast());
		// No player was created, because the address never resolved.
		assertNull(player);
	}

	@Test
	public void aStreamNotReadyWithin100SecondsShowsTheMessageAndCloses() throws Exception {
		// A prepare time of 200000 ms (200 s) keeps the stream unprepared past the 100 s limit.
		final StremingActivity stream = openStream(200000).get();
		// Waits until the player exists, so the address is already resolved before the clock is
		// moved on.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return player != null;
			}
		}));

		// Moving the clock 101 s reaches the time-out while the stream is still preparing.
		ShadowLooper.idleMainLooper(101, TimeUnit.SECONDS);
		assertTrue(stream.isFinishing());
		// Here the message is UNKNOWN_MESSAGE, unlike the off-air case, which shows
		// UNKNOWN_MESSAGE2.
		assertEquals(Constant.UNKNOWN_MESSAGE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turnedSidewaysItPlaysFullScreen() throws Exception {
		ActivityController<StremingActivity> controller = playing(openStream(500));
		StremingActivity stream = controller.get();

		// In landscape the title bar and bottom bar are hidden and the window becomes fullscreen.
		turn(controller, "+land");
		assertEquals(View.GONE, stream.findViewById(R.id.layTitle).getVisibility());
		assertEquals(View.GONE, stream.findViewById(R.id.layBo).getVisibility());
		assertTrue((stream.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// Turning back to portrait shows both bars again and clears the fullscreen flag.
		turn(controller, "+port");
		assertEquals(View.VISIBLE, stream.findViewById(R.id.layTitle).getVisibility());
		assertEquals(View.VISIBLE, stream.findViewById(R.id.layBo).getVisibility());
		assertEquals(0, stream.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The screen handles the turn itself: the same player goes on.
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState.getState());
	}

	@Test
	public void backClosesTheScreenAndStopsThePlayer() throws Exception {
		ActivityController<StremingActivity> controller = playing(openStream(500));
		// The Back label is found by its string resource and tapped.
		label(controller.get(), R.string.content_label_back).performClick();
		assertTrue(controller.get().isFinishing());
		// The player is checked after pause(), so the test expects it to be released by the time
		// the screen pauses.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, playerState.getState());

		// A second stream checks that the system Back button also closes the screen.
		controller = playing(openStream(500));
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	private static String address() {
		// The same address is used to register media info and to check the data source, on the
		// server's port.
		return "http://127.0.0.1:" + server.port() + "/media/live.mp4";
	}

	/** Taps the live icon in a screen's header and opens the stream screen it starts; its stream takes prepareMillis to get ready. */
	private ActivityController<StremingActivity> openStream(int prepareMillis) {
		// Registers a 600000 ms (10 minute) duration and the given prepare time for this address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address()), new MediaInfo(600000, prepareMillis));
		player = null;
		// The notifications screen supplies a header with the live icon.
		Activity notifications = Robolectric.buildActivity(Notification.class).setup().get();
		label(notifications, R.string.content_label_live).performClick();
		// Starts the stream screen with exactly the intent the live icon fired.
		ActivityController<StremingActivity> controller = Robolectric.buildActivity(StremingActivity.class,
				shadowOf(notifications).getNextStartedActivity()).setup();
		// The device creates the video surface once the screen shows.
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.surface);
		// Robolectric does not create the surface itself, so each callback the screen registered
		// is given surfaceCreated by hand.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return controller;
	}

	/** Waits until the stream is prepared and reports the video's size, as the device's player does; then it plays. */
	private ActivityController<StremingActivity> playing(ActivityController<StremingActivity> controller) throws Exception {
		// Both fields must be set and the shadow must report prepared before the size is handed
		// over.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return playerState != null && player != null && playerState.isPrepared();
			}
		}));
		// Robolectric's player reports no video size: the test hands it to the listener the screen set.
		MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		// Passes a 640 by 360 video size, after which the screen is expected to be playing.
		sizeListener.onVideoSizeChanged(player, 640, 360);
		assertEquals(ShadowMediaPlayer.State.STARTED, playerState.getState());
		return controller;
	}

	private static void turn(ActivityController<StremingActivity> controller, String orientation) {
		// "+land" and "+port" change only the orientation and keep the other qualifiers.
		RuntimeEnvironment.setQualifiers(orientation);
		// Delivers a copy of the new resources configuration, and the tests keep using
		// controller.get() afterwards.
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		// Runs the layout and visibility work posted by the change.
		ShadowLooper.idleMainLooper();
	}

	private static View label(Activity screen, int text) {
		// Resolves the label from the screen's string resource, so it matches whatever locale the
		// screen uses.
		View found = find(screen.getWindow().getDecorView(), screen.getString(text));
		assertNotNull(screen.getString(text), found);
		return found;
	}

	private static View find(View view, String text) {
		// Searches depth first and matches only a clickable TextView whose text equals the label.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Returns null when nothing matches, and label() then fails with the label text as its
		// message.
		return null;
	}
}
