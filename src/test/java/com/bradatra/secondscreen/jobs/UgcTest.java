package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.ProgramListUGC;
import com.bradatra.secondscreen.activities.UGCUpload;
import com.bradatra.secondscreen.activities.UGCUpload_text;
import com.bradatra.secondscreen.activities.UGCUpload_v;
import com.bradatra.secondscreen.activities.UGCUpload_v_scan;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.bradatra.secondscreen.qrcode.QRScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The UGC gallery (ProgramListUGC, component type 2) and its uploads. The device's gallery app is
 * the test's part: it makes a file, lets a media provider name it, and hands its uri back to the
 * screen as the picker's result.
 */
@RunWith(RobolectricTestRunner.class)
public class UgcTest {
	static final String MEDIA = "ugctest.media";

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Before
	public void registeredUser() {
		TestServer.registeredUser("901");
		Robolectric.setupContentProvider(Media.class, MEDIA);
		Cons.doReload = false;
	}

	@Test
	public void galleryLoads() throws Exception {
		final ProgramListUGC gallery = openGallery("202", "Galeri Pemirsa").get();
		assertEquals("Upload Image / Video", text(gallery, R.id.uploadTAG));
		// The seeded video is on the first page, or a later one once others have posted: the user
		// scrolls down until it shows.
		final ListView list = (ListView) gallery.findViewById(R.id.programListView);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				list.setSelection(list.getCount() - 1);
				return row(gallery, "Video banjir di jalan") != null;
			}
		}));
		assertEquals("Budi", row(gallery, "Video banjir di jalan").getUserNameUploaderUGC());
	}

	@Test
	public void videoInChunksArrivesWholeAndShows() throws Exception {
		ActivityController<ProgramListUGC> gallery = openGallery("202", "Galeri Pemirsa");
		tapUpload(gallery.get());
		tapDialog(R.id.buttonTwo); // video
		tapDialog(R.id.buttonTwo); // from the phone
		UGCUpload_v upload = started(gallery, UGCUpload_v.class);
		// A small file picked first does not make the video go in one part.
		pick(upload, deviceFile("kecil.mp4", bytes(1000)));
		// Three parts of 1 MiB at most.
		byte[] video = bytes(2 * 1024 * 1024 + 300000);
		pick(upload, deviceFile("klip.mp4", video));
		String desc = "Video tiga bagian " + System.nanoTime();
		send(upload, desc);
		Content row = shownAfterUpload(gallery, upload, desc);
		assertEquals("video", row.getType());
		assertArrayEquals(video, download(row.getFilepath()));
	}

	@Test
	public void videoFromDesktopByItsCodeShows() throws Exception {
		ActivityController<ProgramListUGC> gallery = openGallery("202", "Galeri Pemirsa");
		// Backing out of the desktop popup leaves the header's scanner in programme mode.
		tapUpload(gallery.get());
		tapDialog(R.id.buttonTwo); // video
		tapDialog(R.id.buttonThree); // from desktop
		ShadowDialog.getLatestDialog().onBackPressed();
		TestServer.idleFor(100);
		tap(gallery.get(), R.string.content_label_qr);
		Robolectric.buildActivity(QRScanner.class, shadowOf(gallery.get()).getNextStartedActivity()).setup().destroy();

		tapUpload(gallery.get());
		tapDialog(R.id.buttonTwo);
		tapDialog(R.id.buttonThree);
		tapDialog(R.id.buttonOne);
		ActivityController<QRScanner> scanner = Robolectric.buildActivity(QRScanner.class, shadowOf(gallery.get()).getNextStartedActivity()).setup();
		// The scanner's own header QR icon opens a fresh scanner, still for this upload.
		tap(scanner.get(), R.string.content_label_qr);
		QRScanner header = Robolectric.buildActivity(QRScanner.class, shadowOf(scanner.get()).getNextStartedActivity()).setup().get();
		assertEquals("202", header.getIntent().getStringExtra("ugid"));
		// A programme's code is refused. The rescan stays in upload mode, though the old scanner
		// goes only after the new one has started.
		QrTest.show(scanner.get(), "{\"apps\":\"secondscreen\",\"id\":\"103\",\"title\":\"Sinetron Keluarga\"}");
		tapDialog(R.id.buttonOne);
		scanner.get().findViewById(R.id.ScanButton).performClick();
		QRScanner rescan = Robolectric.buildActivity(QRScanner.class, shadowOf(scanner.get()).getNextStartedActivity()).setup().get();
		scanner.pause().stop().destroy();
		QrTest.show(rescan, "{\"filename\":\"banjir_desktop.mp4\",\"text\":\"Dari desktop\"}");
		Intent next = shadowOf(rescan).getNextStartedActivity();
		assertEquals(UGCUpload_v_scan.class.getName(), next.getComponent().getClassName());
		gallery.pause();
		UGCUpload_v_scan upload = Robolectric.buildActivity(UGCUpload_v_scan.class, next).setup().get();
		String desc = "Video dari desktop " + System.nanoTime();
		send(upload, desc);
		assertEquals("video", shownAfterUpload(gallery, upload, desc).getType());
	}

	@Test
	public void photoShows() throws Exception {
		ActivityController<ProgramListUGC> gallery = openGallery("202", "Galeri Pemirsa");
		tapUpload(gallery.get());
		tapDialog(R.id.buttonOne); // photo
		UGCUpload upload = started(gallery, UGCUpload.class);
		byte[] photo = bytes(40000);
		pick(upload, deviceFile("foto.jpg", photo));
		String desc = "Foto kiriman " + System.nanoTime();
		send(upload, desc);
		Content row = shownAfterUpload(gallery, upload, desc);
		assertEquals("image", row.getType());
		assertArrayEquals(photo, download(row.getFilepath()));
	}

	@Test
	public void textShows() throws Exception {
		ActivityController<ProgramListUGC> gallery = openGallery("250", "Surat Pemirsa");
		tapUpload(gallery.get());
		assertEquals("Write Text", text(gallery.get(), R.id.uploadTAG));
		UGCUpload_text upload = started(gallery, UGCUpload_text.class);
		String desc = "Teks pemirsa \u201cterkirim\u201d \u2713 " + System.nanoTime();
		send(upload, desc);
		assertEquals("text", shownAfterUpload(gallery, upload, desc).getType());
	}

	@Test
	public void emptyDescriptionRefused() throws Exception {
		ActivityController<ProgramListUGC> gallery = openGallery("202", "Galeri Pemirsa");
		tapUpload(gallery.get());
		tapDialog(R.id.buttonTwo);
		tapDialog(R.id.buttonTwo);
		UGCUpload_v upload = started(gallery, UGCUpload_v.class);
		pick(upload, deviceFile("tanpa_keterangan.mp4", bytes(1000)));
		Dialog before = ShadowDialog.getLatestDialog();
		tap(upload, R.string.content_label_upload);
		assertEquals(upload.getString(R.string.popup_ugcdesc_null), ShadowToast.getTextOfLatestToast());
		assertTrue(before == ShadowDialog.getLatestDialog());
	}

	@Test
	public void videoOverTheLimitRefused() throws Exception {
		ActivityController<ProgramListUGC> gallery = openGallery("202", "Galeri Pemirsa");
		tapUpload(gallery.get());
		tapDialog(R.id.buttonTwo);
		tapDialog(R.id.buttonTwo);
		UGCUpload_v upload = started(gallery, UGCUpload_v.class);
		File big = deviceFile("besar.mp4", new byte[0]);
		RandomAccessFile f = new RandomAccessFile(big, "rw");
		f.setLength(Cons.VIDEO_SIZE_LIMIT + 1);
		f.close();
		pick(upload, big);
		assertEquals(upload.getString(R.string.toast_error_size_exceeded), ShadowToast.getTextOfLatestToast());
		// The refused file is not sent: the screen still asks for a file.
		((EditText) upload.findViewById(R.id.etextDesc)).setText("Terlalu besar");
		tap(upload, R.string.content_label_upload);
		assertEquals(upload.getString(R.string.popup_ugc_null), ShadowToast.getTextOfLatestToast());
	}

	// ---- the user's steps

	/** Opens the gallery as the programme menu does, with the component of the tapped item. */
	private static ActivityController<ProgramListUGC> openGallery(String id, String name) {
		Bundle data = new Bundle();
		data.putString("component", "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"2\"}");
		data.putString("description", "Kirim karya Anda");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListUGC.class)
				.putExtra("data", data).putExtra("parent_program", "Berita Malam");
		return Robolectric.buildActivity(ProgramListUGC.class, intent).setup();
	}

	/** Taps the gallery's upload button once its first page has come. */
	private static void tapUpload(final ProgramListUGC gallery) throws Exception {
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) gallery.findViewById(R.id.programListView)).getCount() > 0;
			}
		}));
		((View) gallery.findViewById(R.id.uploadTAG).getParent()).performClick();
	}

	private static void tapDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Follows the screen the gallery started; the gallery goes to the background meanwhile. */
	private static <T extends Activity> T started(ActivityController<ProgramListUGC> gallery, Class<T> screen) {
		Intent next = shadowOf(gallery.get()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		gallery.pause();
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Taps browse; the device's picker hands back the file's media uri. */
	private static void pick(Activity upload, File file) {
		upload.findViewById(R.id.buttonBrowse).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://" + MEDIA + file.getAbsolutePath());
		shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Writes the description, taps upload and confirms. */
	private static void send(Activity upload, String desc) {
		((EditText) upload.findViewById(R.id.etextDesc)).setText(desc);
		tap(upload, R.string.content_label_upload);
		tapDialog(R.id.buttonTwo);
	}

	/** Taps OK on the upload's answer, comes back to the gallery and returns the post's new row. */
	private static Content shownAfterUpload(ActivityController<ProgramListUGC> gallery, Activity upload, final String desc) throws Exception {
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d.isShowing() && d.findViewById(R.id.messagePopUp) != null;
			}
		}));
		Dialog answer = ShadowDialog.getLatestDialog();
		String message = ((TextView) answer.findViewById(R.id.messagePopUp)).getText().toString();
		answer.findViewById(R.id.buttonOne).performClick();
		// Only the server's "ok" answer closes the screen.
		assertTrue(message, upload.isFinishing());
		gallery.resume();
		final ProgramListUGC screen = gallery.get();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(screen, desc) != null;
			}
		}));
		return row(screen, desc);
	}

	private static Content row(ProgramListUGC gallery, String desc) {
		ListAdapter a = ((ListView) gallery.findViewById(R.id.programListView)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Content c = (Content) a.getItem(i);
			if (desc.equals(c.getDescription())) {
				return c;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the button labelled with the given text. */
	private static void tap(Activity a, int label) {
		View v = find(a.getWindow().getDecorView(), a.getString(label));
		assertNotNull(v);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	// ---- the device's part

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	private static File deviceFile(String name, byte[] data) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The device's media store: a file's uri carries its path, and the DATA column gives it back. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
