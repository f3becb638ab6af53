/*
 * Drives the app's launch through launch() and Robolectric, with native graphics so that views
 * draw real pixels. The first test checks what a first start leaves behind: the FishEyeImages
 * folder, a shortcut broadcast and a use count of 1. It then swipes the help pages and uses litDot
 * to read which page dot is lit, by rendering the indicator to a bitmap. The second test logs in,
 * clicks the five tab buttons in order and writes a PNG of the whole window for each tab.
 */
package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;

import com.weltaria.jtpano.more.HelpActivity;
import com.weltaria.jtpano.more.IndictorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as Android runs it: the launcher activity, then the screen it starts. Run on its
 * own (see README) it is the start command: it picks the five tabs and saves a screenshot of each.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	/** The x of the highlighted page dot. */
	static int litDot(IndictorView dots) {
		// The indicator is drawn into an ARGB bitmap of its own size, and one pixel row, 12 px
		// above the bottom edge, is scanned left to right for the exact lit colour. The first
		// matching x is returned, or -1 when no pixel matches, so a dot drawn higher or in a
		// slightly different shade is not found.
		Bitmap shot = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(shot));
		for (int x = 0; x < shot.getWidth(); x++) {
			if (shot.getPixel(x, dots.getHeight() - 12) == Color.rgb(7, 210, 124)) {
				return x;
			}
		}
		return -1;
	}

	@Test
	public void firstStartCountsMakesFoldersAddsShortcutAndHelpPagesSwipeWithTheDotsThenMainTab() {
		Intent help = launch();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "JTPano/FishEyeImages").isDirectory());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app()).getBroadcastIntents().get(0).getAction());
		assertEquals(1, prefs().getInt("use_count", 0));

		HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		idle();
		View pages = screen.findViewById(R.id.scorllView);
		IndictorView dots = (IndictorView) screen.findViewById(R.id.indictorView);
		int width = pages.getWidth();
		int[] lit = new int[5];
		lit[0] = litDot(dots);
		for (int i = 1; i < 5; i++) {
			// Each drag from 80% to 20% of the width moves one page forward, so the lit dot moves
			// right. Four drags cover all five pages.
			drag(pages, width * 0.8f, 50, width * 0.2f, 50);
			lit[i] = litDot(dots);
			assertTrue(lit[i] > lit[i - 1]);
		}
		// A fifth forward drag on the last page leaves the dot where it was, and one drag back
		// lights the fourth dot again.
		drag(pages, width * 0.8f, 50, width * 0.2f, 50);
		assertEquals(lit[4], litDot(dots));
		drag(pages, width * 0.2f, 50, width * 0.8f, 50);
		assertEquals(lit[3], litDot(dots));

		// Both button1 and imagev5 start MainTab. The first also finishes the help screen.
		screen.findViewById(R.id.button1).performClick();
		assertEquals(MainTab.class.getName(), started());
		assertTrue(screen.isFinishing());
		screen.findViewById(R.id.imagev5).performClick();
		assertEquals(MainTab.class.getName(), started());
	}

	/** The start command: logged in, each tab picked in turn, a screenshot of each. */
	@Test
	public void eachTabShowsItsScreen() throws Exception {
		// useCount(1) marks a start that isn't the first, so launch() leads to MainTab here.
		useCount(1);
		logIn("ann@example.com");
		MainTab main = Robolectric.buildActivity(MainTab.class, launch()).setup().get();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		int[] buttons = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button5 };
		String[] tags = { "my", "pub", "camera", "user", "more" };
		// The path is relative to the working directory. Files are named by position and tag, for
		// example 3-camera.png.
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 0; i < tags.length; i++) {
			main.findViewById(buttons[i]).performClick();
			idle();
			// Each click must switch the TabHost to the matching tag and show its view before the
			// window is drawn.
			assertEquals(tags[i], host.getCurrentTabTag());
			assertEquals(View.VISIBLE, host.getCurrentView().getVisibility());
			View root = main.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File file = new File(dir, (i + 1) + "-" + tags[i] + ".png");
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + file.getAbsolutePath());
		}
	}
}
