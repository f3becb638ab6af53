package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.more.HelpActivity;
import com.weltaria.jtpano.more.IndictorView;
import com.weltaria.jtpano.utils.AccountService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, the help pages, the tabs of MainTab and the location it stores.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest extends AppTest {

	/** Drags across the view from one x to another, as a finger does. */
	static void swipe(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 50, 0));
	}

	/** The x of the highlighted page dot. */
	static int litDot(IndictorView dots) {
		Bitmap shot = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(shot));
		for (int x = 0; x < shot.getWidth(); x++) {
			if (shot.getPixel(x, dots.getHeight() - 12) == Color.rgb(7, 210, 124)) {
				return x;
			}
		}
		return -1;
	}

	static ActivityController<MainTab> mainTab() {
		StartTest.useCount(1);
		return Robolectric.buildActivity(MainTab.class, StartTest.launch()).setup();
	}

	static String tab(MainTab main) {
		return ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag();
	}

	static void broadcast(String key, Object value) {
		Intent intent = new Intent(MainTab.class.getName());
		if (value instanceof String) {
			intent.putExtra(key, (String) value);
		} else {
			intent.putExtra(key, (Integer) value);
		}
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartCountsAddsShortcutAndHelpPagesSwipeWithTheDots() {
		Intent help = StartTest.launch();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app()).getBroadcastIntents().get(0).getAction());
		assertEquals(1, app().getSharedPreferences("com.weltaria.jtpano", Context.MODE_PRIVATE).getInt("use_count", 0));

		HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View pages = screen.findViewById(R.id.scorllView);
		IndictorView dots = (IndictorView) screen.findViewById(R.id.indictorView);
		int width = pages.getWidth();
		int[] lit = new int[5];
		lit[0] = litDot(dots);
		for (int i = 1; i < 5; i++) {
			swipe(pages, width * 0.8f, width * 0.2f);
			lit[i] = litDot(dots);
			assertTrue(lit[i] > lit[i - 1]);
		}
		swipe(pages, width * 0.8f, width * 0.2f);
		assertEquals(lit[4], litDot(dots));
		swipe(pages, width * 0.2f, width * 0.8f);
		assertEquals(lit[3], litDot(dots));

		screen.findViewById(R.id.button1).performClick();
		assertEquals(MainTab.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void laterStartWithAutoLoginLogsInAgainAndSavesTheProfile() {
		logIn("ann@example.com");
		new AccountService().updateProfile("Bea", app().getAccountID(), app().getUserKey());
		// the process starts again: the app restores the stored account and sets the login flag
		app().setGs(new TestGson());
		app().setOnline(false);
		app().onCreate();

		StartTest.useCount(1);
		assertEquals(MainTab.class.getName(), StartTest.launch().getComponent().getClassName());
		assertEquals("Bea", app().getNickName());
		assertFalse(app().isLogin());
		assertTrue(app().isReflash());
		Cursor user = app().getHelper().queryUser();
		assertTrue(user.moveToLast());
		assertEquals("Bea", user.getString(user.getColumnIndex("NickName")));
		user.close();
	}

	@Test
	public void offlineMyAndUserTabsOpenLogin() {
		MainTab main = mainTab().get();
		int[] gated = { R.id.radio_button1, R.id.radio_button4 };
		for (int button : gated) {
			main.findViewById(button).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertEquals("pub", tab(main));
		}
		broadcast("id", "user");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("pub", tab(main));
	}

	@Test
	public void onlineTabsCameraReturnAndBroadcasts() {
		logIn("ann@example.com");
		ActivityController<MainTab> controller = mainTab();
		MainTab main = controller.get();
		assertEquals("my", tab(main));

		main.findViewById(R.id.radio_button3).performClick();
		assertEquals("camera", tab(main));
		assertTrue(main.getLocalActivityManager().getActivity("camera") instanceof CameraChoseActivity);
		controller.pause().resume();
		assertEquals("my", tab(main));

		broadcast("id", "pub");
		assertEquals("pub", tab(main));
		broadcast("id", "user");
		assertEquals("user", tab(main));
		broadcast("display", 0);
		assertEquals(View.GONE, main.findViewById(R.id.main_radio).getVisibility());
		broadcast("display", 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_radio).getVisibility());
	}

	@Test
	public void mainTabStoresTheLastKnownFixOnce() {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(11.25);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<MainTab> controller = mainTab();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("48.5", app().getLat());
		assertEquals("11.25", app().getLng());

		fix.setLatitude(1.0);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("48.5", app().getLat());
	}
}
