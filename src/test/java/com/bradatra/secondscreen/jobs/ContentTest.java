package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.ActivityRefresher;
import com.bradatra.secondscreen.activities.ContentList;
import com.bradatra.secondscreen.activities.ProgramListSubProgram;
import com.bradatra.secondscreen.activities.WriteCommentContent;
import com.bradatra.secondscreen.activities.WriteCommentVideo;
import com.bradatra.secondscreen.activities.ads.AdsList;
import com.bradatra.secondscreen.activities.leaf.ContentView;
import com.bradatra.secondscreen.activities.leaf.LeafImage_v3;
import com.bradatra.secondscreen.activities.leaf.LeafText;
import com.bradatra.secondscreen.activities.leaf.LeafVideoNew;
import com.bradatra.secondscreen.activities.leaf.LeafWebview;
import com.bradatra.secondscreen.mnctv.R;
import com.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Content lists (ContentList), the leaf viewers they and the sub-menus open, downloads, content
 * comments and the ads list, from a programme's sub-menu as ProgramTabA hands it over.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	@BeforeClass
	public static void startServer() {
		// The server must be running before any class that reads Cons loads, because Cons takes
		// the server address from a system property when it loads.
		TestServer.start();
	}

	@Before
	public void user() {
		// Rewrites the preferences before every test, so each test starts as the same registered
		// user whatever an earlier test changed.
		TestServer.registeredUser("901");
		// No reload left asked for by another class's screens.
		Cons.doReload = false;
	}

	@Test
	public void contentListLoadsPagesAndLikes() throws Exception {
		// The controller, not just the activity, is kept so the list screen can later be paused
		// and resumed around ActivityRefresher.
		ActivityController<ContentList> controller = openController(item("Musik Pagi", "Video Klip"));
		final ListView list = (ListView) controller.get().findViewById(R.id.programListView);
		// Page 1: five clips and the ad; scrolling to its end asks for page 2 (the sixth clip).
		assertTrue(waitForCount(list, 6));
		list.setSelection(5);
		// Seven rows are five clips, the ad and the sixth clip from page 2.
		assertTrue(waitForCount(list, 7));
		assertEquals("Klip 6: Lagu Penutup", content(list, 6).getTitle());

		list.setSelection(0);
		TestServer.idleFor(200);
		// The starting label is read rather than assumed, so whichever state the server holds, the
		// first toggle flips it and the second flips it back.
		boolean liked = rowLikeText(list).equals(string(R.string.tl_tag_unlike));
		// -1 means no other row is bound while the like request is in flight.
		toggleLike(controller, list, liked ? R.string.tl_tag_like : R.string.tl_tag_unlike, -1);
		// This time the user scrolls on to the ad (row 5) before the server answers.
		assertTrue(content(list, 5).getIsAds());
		// Row 5 is bound while the request is in flight, and row 0 must still end up offering the
		// opposite action.
		toggleLike(controller, list, liked ? R.string.tl_tag_unlike : R.string.tl_tag_like, 5);
	}

	@Test
	public void contentListItemsOpenTheirLeaves() throws Exception {
		ContentList screen = open(item("Berita Malam", "Berita Terkini"));
		ListView list = (ListView) screen.findViewById(R.id.programListView);
		// Four rows are tapped below as positions 0 to 3: text, image, video and the closing ad.
		assertTrue(waitForCount(list, 4));

		LeafText text = open(tap(screen, list, 0));
		assertEquals("Banjir di Ibu Kota Mulai Surut", text(text, R.id.infoTitle));
		assertEquals("Air mulai surut di sebagian besar wilayah sejak pagi tadi. Warga mulai membersihkan rumah.", text(text, R.id.infoDesc));

		final LeafImage_v3 image = open(tap(screen, list, 1));
		assertEquals("FOTO: PASAR MALAM RAMAI PENGUNJUNG", text(image, R.id.ugcHeadTitle));
		// The picture loads on a background thread, so the check waits until the frame has a
		// drawable.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) image.findViewById(R.id.imageFrame)).getDrawable() != null;
			}
		}));
		assertEquals(View.VISIBLE, image.findViewById(R.id.downloadButton).getVisibility());

		LeafVideoNew video = open(tap(screen, list, 2));
		VideoView player = (VideoView) video.findViewById(R.id.VideoView1);
		assertEquals(Cons.BASE_URL + "/media/video_503.mp4", shadowOf(player).getVideoURIString());
		// The video is expected to be playing as soon as the leaf opens, without a tap.
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		// The ad closing the page opens the content list its component names.
		ContentList promo = open(tap(screen, list, 3));
		ListView promoList = (ListView) promo.findViewById(R.id.programListView);
		// Waiting for exactly one row means the promo list holds only the discount item.
		assertTrue(waitForCount(promoList, 1));
		assertEquals("Diskon Akhir Pekan", content(promoList, 0).getTitle());
	}

	@Test
	public void subMenuOpensTheWebPageWithItsToastBridge() throws Exception {
		LeafWebview web = open(item("Sinetron Keluarga", "Situs Resmi"));
		WebView page = (WebView) web.findViewById(R.id.webviewLeaf);
		assertEquals(Cons.BASE_URL + "/page/web", shadowOf(page).getLastLoadedUrl());
		// What the page's script calls, on the bridge's own thread.
		final LeafWebview.WebAppInterface bridge = (LeafWebview.WebAppInterface) shadowOf(page).getJavascriptInterface("WebAppInterface");
		// The bridge is called from a thread other than main, as a page script would call it. The
		// toast shows only after the main looper runs, hence the join followed by idleFor.
		Thread script = new Thread() {
			public void run() {
				bridge.showToast("Pengingat tayang pukul 19.00 telah dipasang");
			}
		};
		script.start();
		script.join();
		TestServer.idleFor(100);
		assertEquals("Pengingat tayang pukul 19.00 telah dipasang", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contentViewOpensTheLeafOfItsInfo() throws Exception {
		LeafText text = open(contentView(item("Sinetron Keluarga", "Sinopsis")));
		assertEquals("Sinopsis", text(text, R.id.infoTitle));
		assertEquals("Keluarga Pak Harun menghadapi ujian baru ketika anak sulungnya pulang dari rantau.", text(text, R.id.infoDesc));

		Intent image = contentView(item("Episode", "Foto Episode 1"));
		assertEquals(LeafImage_v3.class.getName(), image.getComponent().getClassName());
		// The image leaf receives the picture's full url in the "filepath" extra.
		assertEquals(Cons.BASE_URL + "/img/photo_208.png", image.getStringExtra("filepath"));
		assertEquals("FOTO EPISODE 1", text(open(image), R.id.ugcHeadTitle));

		LeafVideoNew video = open(contentView(item("Episode", "Video Episode 2")));
		assertEquals(Cons.BASE_URL + "/media/video_209.mp4", shadowOf((VideoView) video.findViewById(R.id.VideoView1)).getVideoURIString());
		// For this video the download button is hidden, unlike the clip opened from the content
		// list.
		assertEquals(View.GONE, video.findViewById(R.id.downloadButton).getVisibility());

		// An item with no leaf screen (audio, timeline) closes the screen all the same.
		for (String id : new String[] { "210", "212" }) {
			// Null means ContentView finished without starting any activity; the ids are given
			// directly, since no menu item leads to them.
			assertNull(contentView(new Intent(RuntimeEnvironment.getApplication(), ContentView.class).putExtra("data", "{\"id\":\"" + id + "\"}").putExtra("titleSubProgram", "Sinetron Keluarga")));
		}
	}

	@Test
	public void timelineAdOpensItsAdsList() throws Exception {
		Activity timeline = open(item("Berita Malam", "Obrolan Pemirsa"));
		final ListView posts = (ListView) timeline.findViewById(R.id.programListView);
		// Rows arrive as posts load, so the check waits until the last row is an ad rather than
		// for a fixed count.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return posts.getAdapter().getCount() > 0 && content(posts, posts.getAdapter().getCount() - 1).getIsAds();
			}
		}));
		AdsList ads = open(tap(timeline, posts, posts.getAdapter().getCount() - 1));
		assertEquals("Promo Spesial", text(ads, R.id.ugcHeadTitle));
		ListView list = (ListView) ads.findViewById(R.id.programListView);
		assertTrue(waitForCount(list, 1));
		LeafText leaf = open(tap(ads, list, 0));
		assertEquals("Diskon Akhir Pekan", text(leaf, R.id.infoTitle));
		assertEquals("Belanja hemat hingga 50% setiap akhir pekan.", text(leaf, R.id.infoDesc));
	}

	@Test
	public void downloadWritesTheFileAndTellsTheScanner() throws Exception {
		ContentList screen = open(item("Berita Malam", "Berita Terkini"));
		ListView list = (ListView) screen.findViewById(R.id.programListView);
		assertTrue(waitForCount(list, 4));
		// Row 1 opens the image leaf and row 2 the video leaf; both share the same download flow.
		File photo = download(open(tap(screen, list, 1)));
		// The size is compared with the byte count read directly from the server, which shows the
		// whole file was written.
		assertEquals(served(Cons.BASE_URL + "/img/photo_502.png"), photo.length());
		File clip = download(open(tap(screen, list, 2)));
		assertEquals(served(Cons.BASE_URL + "/media/video_503.mp4"), clip.length());
	}

	@Test
	public void contentCommentIsPostedAndListed() throws Exception {
		ContentList screen = open(item("Berita Malam", "Berita Terkini"));
		ListView list = (ListView) screen.findViewById(R.id.programListView);
		assertTrue(waitForCount(list, 4));
		// Taps the comment action on row 0, which is expected to start WriteCommentContent.
		list.getChildAt(0).findViewById(R.id.layComment).performClick();
		WriteCommentContent write = open(shadowOf(screen).getNextStartedActivity());
		final ListView comments = (ListView) write.findViewById(R.id.commentListView);
		// The item's comments are on screen before the user writes.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter().getCount() > 0;
			}
		}));

		// Text made only of spaces must be refused with the warning toast.
		send(write, "  ");
		assertEquals(string(R.string.tl_comment_warn), ShadowToast.getTextOfLatestToast());
		send(write, "Semoga cepat surut");
		// The new comment is expected at position 0, ahead of the comments already listed.
		assertTrue(waitForText(comments, 0, "Semoga cepat surut"));
	}

	@Test
	public void videoCommentIsPostedAndListedUnderTheVideo() throws Exception {
		ContentList clips = open(item("Musik Pagi", "Video Klip"));
		ListView list = (ListView) clips.findViewById(R.id.programListView);
		assertTrue(waitForCount(list, 6));
		ActivityController<LeafVideoNew> controller = openController(tap(clips, list, 0));
		final ListView comments = (ListView) controller.get().findViewById(R.id.commentListView);
		((ViewGroup) controller.get().findViewById(R.id.editTextComment).getParent()).getChildAt(1).performClick();
		WriteCommentVideo write = open(shadowOf(controller.get()).getNextStartedActivity());
		send(write, "Lagunya enak sekali");
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Komentar Anda telah terkirim".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		write.onBackPressed();
		// This lifecycle round trip stands for returning from the write screen; only after it is
		// the new comment expected in the list.
		controller.pause().stop().restart().start().resume();
		// Row 0 is the comment header.
		assertTrue(waitForText(comments, 1, "Lagunya enak sekali"));

		// The user leaves the video and comes back to it: it plays again.
		controller.pause().stop().restart().start().resume();
		VideoView player = (VideoView) controller.get().findViewById(R.id.VideoView1);
		// After the second round trip the player must be back in the START state.
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
	}

	// ---- a user's steps

	/** Opens the sub-menu holding the given title, as its parent hands it over, and taps that item. */
	private static Intent item(String parent, String title) throws Exception {
		// Fetches the programme list for NEW_MEDIA_ID and takes the menus array under the parent
		// title, which becomes the sub-menu's "data" extra.
		JSONArray menus = menusOf(new JSONObject(HttpUtils.getWebContent(Cons.getProgram.replace("[userid]", Cons.NEW_MEDIA_ID))).getJSONArray("menus"), parent);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListSubProgram.class)
				.putExtra("data", menus.toString()).putExtra("titleSubProgram", parent);
		ProgramListSubProgram sub = Robolectric.buildActivity(ProgramListSubProgram.class, intent).setup().get();
		ListView list = (ListView) sub.findViewById(R.id.programListView);
		// The first row whose title matches is tapped; if no row matches, the test fails with an
		// AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (content(list, i).getTitle().equals(title)) {
				return tap(sub, list, i);
			}
		}
		throw new AssertionError(title + " not under " + parent);
	}

	/**
	 * Searches depth first in document order and returns the menus of the first item with the
	 * given title, or null. Items without a menus array are neither matched nor searched.
	 */
	private static JSONArray menusOf(JSONArray items, String title) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// opt returns null for a missing key, so a missing key and a value that is not an
			// array are both skipped.
			if (!(item.opt("menus") instanceof JSONArray)) {
				continue;
			}
			if (item.getString("title").equals(title)) {
				return item.getJSONArray("menus");
			}
			JSONArray found = menusOf(item.getJSONArray("menus"), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Intent tap(Activity screen, ListView list, int position) {
		// The null view is accepted; the position doubles as the row id.
		list.performItemClick(null, position, position);
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this tap.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** ContentView fetches its item's info, then finishes and starts the leaf: the leaf's intent. */
	private static Intent contentView(Intent intent) throws Exception {
		// Checks that the tapped item really leads to ContentView before waiting on it.
		assertEquals(ContentView.class.getName(), intent.getComponent().getClassName());
		final ContentView screen = open(intent);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		}));
		// Null when ContentView finished without starting a leaf.
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Taps row 0's like (the list then shows row bound, unless -1, before the reply arrives), lets
	 * ActivityRefresher run, comes back to the list and sees row 0 offer the other action.
	 */
	private static void toggleLike(final ActivityController<ContentList> controller, final ListView list, final int offered, int bound) throws Exception {
		list.getChildAt(0).findViewById(R.id.layLike).performClick();
		if (bound >= 0) {
			// Binding the row with no view to reuse stands in for the user scrolling to it.
			list.getAdapter().getView(bound, null, list);
		}
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place, so getNextStartedActivity below returns the
				// same one.
				return shadowOf(controller.get()).peekNextStartedActivity() != null;
			}
		}));
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ActivityRefresher.class.getName(), next.getComponent().getClassName());
		// Pausing the list matches the refresher coming to the front; the list is resumed once the
		// refresher finishes.
		controller.pause();
		final ActivityRefresher refresher = open(next);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return refresher.isFinishing();
			}
		}));
		controller.resume();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The child count is checked first because the rows may be rebuilt while the list
				// reloads.
				return list.getChildCount() > 0 && rowLikeText(list).equals(string(offered));
			}
		}));
	}

	/** Types the comment in the box the user sees and taps its send button. */
	private static void send(Activity write, String text) {
		// isShown requires the box and all its parents to be visible, so a box that exists but is
		// hidden fails here.
		assertTrue(write.findViewById(R.id.editTextComment).isShown());
		((TextView) write.findViewById(R.id.editTextComment)).setText(text);
		((ViewGroup) write.findViewById(R.id.editTextComment).getParent()).getChildAt(1).performClick();
	}

	private static File download(Activity leaf) throws Exception {
		// Clearing old broadcasts makes the first broadcast after the click this download's scan
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		leaf.findViewById(R.id.downloadButton).performClick();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty();
			}
		}));
		assertEquals(string(R.string.user_message_download_complete), ShadowToast.getTextOfLatestToast());
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File file = new File(scan.getData().getPath());
		// The file must sit directly in the app's folder on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), Cons.APP_STORAGE), file.getParentFile());
		assertTrue(file.isFile());
		return file;
	}

	// ---- plumbing

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> openController(Intent intent) throws Exception {
		// The class comes from the intent's component, and the unchecked cast means a wrong T only
		// fails where the result is used.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The explicit type argument passes the caller's expected activity type on to
		// openController.
		return ContentTest.<T>openController(intent).get();
	}

	private static com.bradatra.secondscreen.model.Content content(ListView list, int position) {
		return (com.bradatra.secondscreen.model.Content) list.getAdapter().getItem(position);
	}

	private static String rowLikeText(ListView list) {
		// Child 0 is the first row on screen, which is row 0 only while the list is scrolled to
		// the top, as the like checks ensure.
		return ((TextView) list.getChildAt(0).findViewById(R.id.tag_like)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static long served(String url) throws Exception {
		java.io.InputStream in = new java.net.URL(url).openStream();
		long n = 0;
		// Counts the bytes one read at a time straight from the url, without going through the
		// app's download code.
		while (in.read() >= 0) {
			n++;
		}
		in.close();
		return n;
	}

	private static boolean waitForCount(final ListView list, final int count) throws Exception {
		return TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly, so a list that loads too many rows never passes.
				return list.getAdapter().getCount() == count;
			}
		});
	}

	private static boolean waitForText(final ListView list, final int position, final String text) throws Exception {
		return TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count guard keeps getItem from being called past the end while rows are
				// still arriving.
				return list.getAdapter().getCount() > position && text.equals(content(list, position).getText());
			}
		});
	}
}
