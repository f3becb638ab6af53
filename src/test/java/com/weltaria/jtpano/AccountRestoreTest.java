/*
 * Saves an account through AbstractActivity and switches auto-login on in the shared preferences.
 * It then creates a fresh JtApplication on the same context and checks that its onCreate restores
 * every field that was stored.
 */
package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account stored at login is the one a restarted app with auto-login comes back with.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRestoreTest {

	@Test
	public void loginIsRestoredAfterRestart() {
		AbstractActivity activity = Robolectric.buildActivity(AbstractActivity.class).create().get();
		activity.saveAccount("{\"AccountID\":42,\"NickName\":\"Ann\",\"UserKey\":\"key42\","
				+ "\"PanoCount\":3,\"HasLensCode\":true,\"CameraLensList\":[{\"LensType\":\"1\"}]}");

		final Application context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("com.weltaria.jtpano", Context.MODE_PRIVATE).edit()
				.putBoolean("auto", true).commit();
		// attachBaseContext is protected, so an anonymous subclass calls it in its initializer,
		// which gives the new application the same preferences before onCreate runs.
		JtApplication restarted = new JtApplication() {
			{
				attachBaseContext(context);
			}
		};
		restarted.onCreate();

		assertTrue(restarted.isOnline());
		assertEquals(42, restarted.getAccountID());
		assertEquals("Ann", restarted.getNickName());
		assertEquals("key42", restarted.getUserKey());
		assertEquals(3, restarted.getPanoCount());
		assertTrue(restarted.getHasLensCode());
		// The lens list, saved as a JSON array holding one type "1", reads back as "1".
		assertEquals("1", restarted.getCameraLensList());
	}
}
