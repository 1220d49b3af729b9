/*
 * Runs the QR features end to end under Robolectric against the stub server. Each scan draws a
 * real QR image with ZXing and hands it to a QRScanner as a camera preview frame, then the tests
 * follow the intents the app starts, through QRTranslator and QRInbox to QRContentView.
 * Asynchronous loads are awaited with TestServer.waitUntil inside assertTrue, so a condition that
 * never holds fails the test. User 901 is registered before any scan whose result must appear in
 * the inbox.
 */
package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.ProgramListSubProgram;
import com.bradatra.secondscreen.activities.leaf.LeafText;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.qrcode.QRContentView;
import com.bradatra.secondscreen.qrcode.QRInbox;
import com.bradatra.secondscreen.qrcode.QRScanner;
import com.bradatra.secondscreen.qrcode.QRTranslator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scanning a QR code (QRScanner, through the ZBar replacement), the list it names (QRTranslator)
 * and the inbox of saved scans (QRInbox, QRContentView).
 */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

	@BeforeClass
	public static void startServer() {
		// Runs once before any test in the class; the lists, thumbnails and content fetched below
		// come from this server.
		TestServer.start();
	}

	@Test
	public void programmeCodeOpensItsProgrammeAndSavesIt() throws Exception {
		TestServer.registeredUser("901");
		// The code's text is JSON whose apps field marks it as this app's; the id travels on to
		// QRTranslator as the id extra.
		QRScanner scanner = scan("{\"apps\":\"secondscreen\",\"id\":\"103\",\"title\":\"Sinetron Keluarga\",\"public\":\"0\"}");
		Intent next = shadowOf(scanner).getNextStartedActivity();
		assertEquals(QRTranslator.class.getName(), next.getComponent().getClassName());
		assertEquals("103", next.getStringExtra("id"));
		// A valid code finishes the scanner, so each new scan needs a freshly built QRScanner, as
		// scan() does.
		assertTrue(scanner.isFinishing());

		QRTranslator translator = translate(next);
		ListView list = (ListView) translator.findViewById(R.id.programListView);
		// Code 103 resolves to a single item, whose click opens the sub-menu titled with the
		// code's title.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent sub = shadowOf(translator).getNextStartedActivity();
		assertEquals(ProgramListSubProgram.class.getName(), sub.getComponent().getClassName());
		assertEquals("Sinetron Keluarga", sub.getStringExtra("titleSubProgram"));

		QRInbox inbox = openInbox(translator);
		assertEquals("Sinetron Keluarga", title(row(inbox, 0)));

		// The user switches to another app and back while scanning: the scanner still reads the code.
		ActivityController<QRScanner> again = Robolectric.buildActivity(QRScanner.class).setup();
		// A full background and foreground round trip; show() then reads mCamera and previewCb
		// again, so the scan only succeeds if the scanner has them in place after resuming.
		again.pause().stop().restart().start().resume();
		show(again.get(), "{\"apps\":\"secondscreen\",\"id\":\"103\",\"title\":\"Sinetron Keluarga\",\"public\":\"0\"}");
		next = shadowOf(again.get()).getNextStartedActivity();
		assertEquals(QRTranslator.class.getName(), next.getComponent().getClassName());
		assertEquals("103", next.getStringExtra("id"));
	}

	@Test
	public void inboxListsSavedScansAndOpensThem() throws Exception {
		TestServer.registeredUser("901");
		// Saved first, so it sits above the second scan in the inbox.
		translate(shadowOf(scan("{\"apps\":\"secondscreen\",\"id\":\"132\",\"title\":\"Sinopsis\"}")).getNextStartedActivity());
		// The app's root code names the top menu, which has no thumbnail.
		QRTranslator translator = translate(shadowOf(scan("{\"apps\":\"secondscreen\",\"id\":\"1\",\"title\":\"Beranda\"}")).getNextStartedActivity());

		final QRInbox inbox = openInbox(translator);
		assertEquals("Sinopsis", title(row(inbox, 0)));
		// The row shows BERANDA, not the Beranda written in the code.
		assertEquals("BERANDA", title(row(inbox, 1)));
		// The scan's thumbnail is loaded; the row without one keeps its empty frame.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The thumbnail arrives asynchronously, so the wait lasts until a real bitmap is
				// set, not just any placeholder.
				return thumb(row(inbox, 0)).getDrawable() instanceof BitmapDrawable;
			}
		}));
		// No wait is needed here: a row without a thumbnail never gets a drawable.
		assertNull(thumb(row(inbox, 1)).getDrawable());

		ListView list = (ListView) inbox.findViewById(R.id.notification_list);
		list.performItemClick(null, 1, 1);
		assertEquals(ProgramListSubProgram.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
		// A content-view item: QRContentView fetches it and opens its leaf.
		list.performItemClick(null, 0, 0);
		Intent content = shadowOf(inbox).getNextStartedActivity();
		assertEquals(QRContentView.class.getName(), content.getComponent().getClassName());
		final QRContentView view = Robolectric.buildActivity(QRContentView.class, content).setup().get();
		final Intent[] leaf = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in a one-element
		// array that the anonymous class may write to, for use after the wait.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				leaf[0] = shadowOf(view).getNextStartedActivity();
				return leaf[0] != null;
			}
		}));
		assertEquals(LeafText.class.getName(), leaf[0].getComponent().getClassName());
		assertTrue(leaf[0].getStringExtra("desc").startsWith("Keluarga Pak Harun"));
	}

	@Test
	public void foreignOrNonJsonCodeIsRefusedAndScanningGoesOn() throws Exception {
		// Well-formed JSON is still refused when apps names another app.
		QRScanner scanner = scan("{\"apps\":\"aplikasilain\",\"id\":\"103\",\"title\":\"Sinetron Keluarga\",\"public\":\"0\"}");
		assertRefused(scanner);
		// The button now rescans: a fresh scanner takes over.
		scanner.findViewById(R.id.ScanButton).performClick();
		assertTrue(scanner.isFinishing());
		Intent again = shadowOf(scanner).getNextStartedActivity();
		assertEquals(QRScanner.class.getName(), again.getComponent().getClassName());

		QRScanner second = Robolectric.buildActivity(QRScanner.class, again).setup().get();
		// Text that is not JSON at all takes the same refusal path.
		show(second, "http://contoh.com/bukan-kode-aplikasi");
		assertRefused(second);
	}

	/**
	 * A refusal shows the popup, buttonOne closes it, the scanner stays open and starts nothing,
	 * and the scan button is relabelled.
	 */
	private static void assertRefused(QRScanner scanner) {
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(scanner.getString(R.string.qr_invalid_code_label), ((TextView) popup.findViewById(R.id.messagePopUp)).getText().toString());
		popup.findViewById(R.id.buttonOne).performClick();
		assertFalse(popup.isShowing());
		assertFalse(scanner.isFinishing());
		assertNull(shadowOf(scanner).getNextStartedActivity());
		assertEquals(scanner.getString(R.string.qr_rescan_label), ((TextView) scanner.findViewById(R.id.scanButtonText)).getText().toString());
	}

	private static QRScanner scan(String text) throws Exception {
		QRScanner scanner = Robolectric.buildActivity(QRScanner.class).setup().get();
		show(scanner, text);
		return scanner;
	}

	/** The device's part: the camera hands the scanner's preview callback a frame showing the code. */
	static void show(QRScanner scanner, String text) throws Exception {
		// The private fields are read by name, so renaming mCamera or previewCb in QRScanner
		// breaks every scan in this class.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		// The frame is sized from the camera's own preview size, so its length matches what a real
		// preview callback would get.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Camera.PreviewCallback callback = ReflectionHelpers.getField(scanner, "previewCb");
		// Called directly on the test thread, in place of the camera delivering a frame.
		callback.onPreviewFrame(frame(text, size.width, size.height), camera);
	}

	/** An NV21 frame: the grey (luminance) plane with the code drawn in it, then the colour plane. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code is a square of the shorter side, placed at the top left; a 640x480 preview gets
		// a 480x480 code.
		int side = Math.min(width, height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds width*height grey bytes, then half as many colour bytes: 640x480 gives 307200
		// + 153600 = 460800.
		byte[] data = new byte[width * height * 3 / 2];
		// The value 128 gives neutral colour; the grey plane is overwritten below.
		Arrays.fill(data, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules become 0 and everything else 255, including the strip beside the
				// square, so the code sits on white.
				data[y * width + x] = (x < side && y < side && code.get(x, y)) ? 0 : (byte) 255;
			}
		}
		return data;
	}

	/** QRTranslator, once it has listed what the code names. */
	private static QRTranslator translate(Intent intent) throws Exception {
		QRTranslator translator = Robolectric.buildActivity(QRTranslator.class, intent).setup().get();
		final ListView list = (ListView) translator.findViewById(R.id.programListView);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty list means the lookup has finished, so callers can click its rows at
				// once.
				return list.getAdapter().getCount() > 0;
			}
		}));
		return translator;
	}

	/** The header's menu, item 1. */
	private static QRInbox openInbox(QRTranslator screen) {
		// Opens the header menu; its item 1 starts the inbox.
		screen.showMenu(null);
		((ListView) screen.findViewById(R.id.listMenu)).performItemClick(null, 1, 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(QRInbox.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(QRInbox.class, intent).setup().get();
	}

	private static View row(Activity inbox, int position) {
		// getChildAt counts only rows that are laid out, from the first visible one, which is fine
		// for these short inbox lists.
		return ((ListView) inbox.findViewById(R.id.notification_list)).getChildAt(position);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.titleQR)).getText().toString();
	}

	private static ImageView thumb(View row) {
		return (ImageView) row.findViewById(R.id.qrThumb);
	}
}
