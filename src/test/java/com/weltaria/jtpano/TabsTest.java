/*
 * Starts MainTab under different conditions and checks which tab it shows and what it stores.
 * broadcast sends an intent whose action is MainTab's class name, with a String or Integer extra,
 * to switch tabs or to show and hide the radio bar. Tests then read currentTab and the activity
 * started next. The tests cover a restart with a stored account, the login gate on the my and user
 * tabs when logged out, and the location saved on the first resume.
 */
package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.utils.AccountService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The later starts, the tabs of MainTab and the location it stores.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest extends AppTest {

	/**
	 * A value that isn't a String is cast to Integer, so any other type throws ClassCastException.
	 * idle() lets the receiver act before the caller asserts.
	 */
	static void broadcast(String key, Object value) {
		Intent intent = new Intent(MainTab.class.getName());
		if (value instanceof String) {
			intent.putExtra(key, (String) value);
		} else {
			intent.putExtra(key, (Integer) value);
		}
		app().sendBroadcast(intent);
		idle();
	}

	@Test
	public void laterStartWithAutoLoginLogsInAgainAndSavesTheProfile() {
		logIn("ann@example.com");
		new AccountService().updateProfile("Bea", app().getAccountID(), app().getUserKey());
		// the process starts again: the app restores the stored account and sets the login flag
		app().setGs(new TestGson());
		app().setOnline(false);
		app().onCreate();

		useCount(1);
		// On this restart the stored login runs again: the nickname set on the server is loaded,
		// the login flag stays false and the refresh flag is set.
		assertEquals(MainTab.class.getName(), launch().getComponent().getClassName());
		assertEquals("Bea", app().getNickName());
		assertFalse(app().isLogin());
		assertTrue(app().isReflash());
		// The last row of the local user table holds the new nickname too.
		Cursor user = app().getHelper().queryUser();
		assertTrue(user.moveToLast());
		assertEquals("Bea", user.getString(user.getColumnIndex("NickName")));
		user.close();
	}

	@Test
	public void laterStartOfflineShowsPublicTabAndMyAndUserTabsOpenLogin() {
		// Logged out, MainTab opens on pub. The my and user buttons, and the user broadcast, each
		// start LoginActivity and leave pub current.
		MainTab main = mainTab().get();
		assertEquals("pub", currentTab(main));
		int[] gated = { R.id.radio_button1, R.id.radio_button4 };
		for (int button : gated) {
			main.findViewById(button).performClick();
			assertEquals(LoginActivity.class.getName(), started());
			assertEquals("pub", currentTab(main));
		}
		broadcast("id", "user");
		assertEquals(LoginActivity.class.getName(), started());
		assertEquals("pub", currentTab(main));
	}

	@Test
	public void onlineTabsCameraReturnAndBroadcasts() {
		logIn("ann@example.com");
		// The loader threads are counted before MainTab starts, so they can be compared at the
		// end.
		int workers = imageWorkers();
		ActivityController<MainTab> controller = mainTab();
		MainTab main = controller.get();
		assertEquals("my", currentTab(main));

		main.findViewById(R.id.radio_button3).performClick();
		assertEquals("camera", currentTab(main));
		assertTrue(main.getLocalActivityManager().getActivity("camera") instanceof CameraChoseActivity);
		// Pausing and resuming MainTab while camera is shown brings it back to my.
		controller.pause().resume();
		assertEquals("my", currentTab(main));

		broadcast("id", "pub");
		assertEquals("pub", currentTab(main));
		broadcast("id", "user");
		assertEquals("user", currentTab(main));
		// A display extra of 0 hides the radio bar and 1 shows it again.
		broadcast("display", 0);
		assertEquals(View.GONE, main.findViewById(R.id.main_radio).getVisibility());
		broadcast("display", 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_radio).getVisibility());
		// the image loaders of the my and pub lists share one worker thread
		assertTrue(imageWorkers() <= workers + 1);
	}

	/**
	 * Counts live threads named asyc across the whole JVM, so any left running by earlier tests
	 * add to both counts alike.
	 */
	private static int imageWorkers() {
		int workers = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("asyc")) {
				workers++;
			}
		}
		return workers;
	}

	@Test
	public void mainTabStoresTheLastKnownFixOnce() {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(11.25);
		// The fix is set as the GPS last known location before MainTab starts. It is read back as
		// strings, so 48.5 becomes "48.5".
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<MainTab> controller = mainTab();
		idle();
		assertEquals("48.5", app().getLat());
		assertEquals("11.25", app().getLng());

		fix.setLatitude(1.0);
		// A new fix offered on the next resume doesn't replace the stored latitude, so the fix is
		// stored once.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		controller.pause().resume();
		idle();
		assertEquals("48.5", app().getLat());
	}
}
