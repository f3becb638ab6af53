package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;

import com.weltaria.jtpano.more.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The app's start as Android runs it: the launcher activity, then the screen it starts. Run on its
 * own (see README) it is the start command: it picks the five tabs and saves a screenshot of each.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	/** Builds the launcher and runs its handler until it starts the next screen. */
	static Intent launch() {
		final Activity welcome = Robolectric.buildActivity(WelocmeActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(welcome).getNextStartedActivity();
	}

	static void useCount(int count) {
		app().getSharedPreferences("com.weltaria.jtpano", Context.MODE_PRIVATE).edit()
				.putInt("use_count", count).commit();
	}

	@Test
	public void firstStartMakesFoldersAndShowsHelpThenMainTab() {
		Intent help = launch();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "JTPano/FishEyeImages").isDirectory());
		Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		helpScreen.findViewById(R.id.imagev5).performClick();
		assertEquals(MainTab.class.getName(), shadowOf(helpScreen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartOfflineShowsPublicTab() {
		useCount(1);
		Intent main = launch();
		TabHost host = (TabHost) Robolectric.buildActivity(MainTab.class, main).setup().get().findViewById(R.id.tabhost);
		assertEquals("pub", host.getCurrentTabTag());
	}

	/** The start command: logged in, each tab picked in turn, a screenshot of each. */
	@Test
	public void eachTabShowsItsScreen() throws Exception {
		useCount(1);
		logIn("ann@example.com");
		MainTab main = Robolectric.buildActivity(MainTab.class, launch()).setup().get();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		int[] buttons = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button5 };
		String[] tags = { "my", "pub", "camera", "user", "more" };
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 0; i < tags.length; i++) {
			main.findViewById(buttons[i]).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return true;
				}
			});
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
