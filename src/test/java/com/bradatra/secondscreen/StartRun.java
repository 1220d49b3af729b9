package com.bradatra.secondscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): does the device's part only. Starts the stand-in server,
 * launches SplashScreen, runs the main looper and clock, and builds each activity the app starts;
 * each screen's class and visible text go to target/screens/screens.txt, its picture to
 * target/screens/<n>-<screen>.png; a tab screen's current tab is built from its intent, as the
 * device's TabHost would (Robolectric's does not). Ends when a screen starts nothing for 8 seconds.
 * With -Dstart.user=ID the device holds that registered user, as the registration leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRun {
	private final File dir = new File("target/screens");
	private PrintStream out;

	@Test
	public void start() throws Exception {
		TestServer.start();
		if (System.getProperty("start.user") != null) {
			TestServer.registeredUser(System.getProperty("start.user"));
		}
		dir.mkdirs();
		out = new PrintStream(new FileOutputStream(new File(dir, "screens.txt")), true, "UTF-8");
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		for (int n = 1; screen != null; n++) {
			TestServer.idleFor(1000);
			show(n, screen);
			if (screen instanceof TabActivity) {
				TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
				Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
				Activity content = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
				TestServer.idleFor(1000);
				show(n, content);
			}
			screen = next();
		}
		out.close();
	}

	/** The activity the app starts next, built as the device would; null when none comes. */
	private Activity next() throws Exception {
		for (int waited = 0; waited < 8000; waited += 100) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				out.println("started " + intent);
				return null;
			} else if (intent != null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				return Robolectric.buildActivity(screen, intent).setup().get();
			}
			TestServer.idleFor(100);
		}
		return null;
	}

	private void show(int n, Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		out.println(n + ". " + screen.getClass().getName());
		printText(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
		FileOutputStream file = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		out.println("   -> " + png.getPath());
	}

	private void printText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
