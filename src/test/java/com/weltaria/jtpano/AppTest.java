package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.weltaria.jtpano.utils.AccountService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import backend.PanoBackend;

/**
 * Base of the tests that run the app against the back-end stand-in: a fresh, empty back end for
 * every test, the main looper run while background work (tasks, handler threads) goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.ShadowSandboxAuthority.class, AppTest.RealTabHost.class, AppTest.RealTabSpec.class })
public abstract class AppTest {

	/**
	 * As on Android, URLConnection.getContent() gives the body stream for any type (the JVM makes
	 * an AWT image source of image/jpeg, which AsyncImageLoader casts to InputStream). Once per
	 * JVM: each Robolectric sandbox loads this class again.
	 */
	static {
		try {
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error setBySandboxBefore) {
		}
	}

	/**
	 * Robolectric's package manager can't answer the SDK-sandbox check that ActivityThread makes
	 * when MainTab's LocalActivityManager starts a tab's activity; no tab is a sandbox activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** Robolectric's own TabHost shadow keeps tabs apart from the view: run the real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected PanoBackend backend;

	@Before
	public void startBackend() {
		backend = PanoBackend.start(0);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static JtApplication app() {
		return (JtApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, with its delayed messages, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers an account and logs in through LoginActivity, as a user does. */
	protected static void logIn(String account) {
		assertEquals(1, new AccountService().register(account, "Ann", "secret").getRetState());
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}
}
