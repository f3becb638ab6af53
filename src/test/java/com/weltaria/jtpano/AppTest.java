package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.IResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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
		logInAgain(account);
	}

	/** Logs the registered account in through LoginActivity. */
	protected static void logInAgain(String account) {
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

	/** Runs the main looper's messages that are due. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static SharedPreferences prefs() {
		return app().getSharedPreferences("com.weltaria.jtpano", Context.MODE_PRIVATE);
	}

	/** The app's start count, as the launcher stores it. */
	protected static void useCount(int count) {
		prefs().edit().putInt("use_count", count).commit();
	}

	/** Builds the launcher and runs its handler until it starts the next screen. */
	protected static Intent launch() {
		final Activity welcome = Robolectric.buildActivity(WelocmeActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(welcome).getNextStartedActivity();
	}

	/** MainTab as a later start of the app (not the first) reaches it from the launcher. */
	protected static ActivityController<MainTab> mainTab() {
		useCount(1);
		Intent intent = launch();
		assertEquals(MainTab.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainTab.class, intent).setup();
	}

	/** Picks a tab with its radio button and returns the activity that the tab hosts. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openTab(MainTab main, int button, String tag) {
		main.findViewById(button).performClick();
		return (T) main.getLocalActivityManager().getActivity(tag);
	}

	protected static String currentTab(MainTab main) {
		return ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag();
	}

	/** The class name of the next screen the app started. */
	protected static String started() {
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Builds the screen from the intent the app sent, once it is seen to be that screen. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next screen the app starts and builds it from its intent. */
	protected static <T extends Activity> T next(Class<T> type) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		return open(type, shadowOf(app()).getNextStartedActivity());
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The latest toast's text, once the due messages have run. */
	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast says the text. */
	protected static void toastSays(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The text on the clipboard. */
	protected static String clip() {
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** A JPEG of the size in one colour (RGB), under the external storage. */
	protected static File jpeg(String path, int width, int height, int color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(color));
		g.fillRect(0, 0, width, height);
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** A black JPEG of the size under the external storage. */
	protected static File jpeg(String path, int width, int height) throws IOException {
		return jpeg(path, width, height, 0);
	}

	/** Registers an account through AccountService and logs it in there (not in the app). */
	protected static TestGson account(String account, String nickName) {
		AccountService service = new AccountService();
		assertEquals(1, service.register(account, nickName, "secret").getRetState());
		IResult login = service.AllLogin(0, account, "secret", "", "", "");
		assertEquals(1, login.getRetState());
		return new Gson().fromJson(login.getData().toString(), TestGson.class);
	}

	/** Uploads a pano made on a device, as the app's upload does; returns its PanoID. */
	protected static String upload(TestGson user, String localId, String name, String isPublic) throws Exception {
		Map params = new HashMap();
		params.put("guid", localId);
		params.put("LocalPanoID", localId);
		params.put("panoname", name);
		params.put("panodesc", "About " + name);
		params.put("IsPublic", isPublic);
		params.put("UserKey", user.getUserKey());
		String reply = new AccountService().uploadPano(params, user.getAccountID(), jpeg(localId + ".jpg", 64, 32).getPath());
		assertEquals("1", new JSONObject(reply).getString("RetState"));
		return new JSONObject(reply).getJSONObject("o").getString("ID");
	}

	protected static String upload(TestGson user, String name, String isPublic) throws Exception {
		return upload(user, name, name, isPublic);
	}

	/** A tour made on another device, sent through AccountService; returns its TourID. */
	protected static String serverTour(TestGson user, String localId, String name, String isPublic, String panoList) throws Exception {
		Map params = new HashMap();
		params.put("LocalTourID", localId);
		params.put("TourName", name);
		params.put("TourDetail", "");
		params.put("TourType", "0");
		params.put("IsPublic", isPublic);
		params.put("PanoList", panoList);
		IResult sent = new AccountService().SyncTour(params, user.getAccountID(), user.getUserKey());
		assertEquals(1, sent.getRetState());
		return new JSONObject(sent.getData().toString()).getString("TourID");
	}

	/** One touch event on the view at (x, y). */
	protected static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	protected static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
	}

	/** A finger moved over the view from (x0, y0) to (x1, y1), held still before it lifts. */
	protected static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Pulls the list down, lets go and waits until the spinner stops. */
	protected static void pull(final PullToRefreshSwipeListView list) {
		drag(list, 100, 10, 100, 400);
		assertEquals(View.VISIBLE, list.getLoadingLayoutProxy().getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getLoadingLayoutProxy().getVisibility() == View.GONE;
			}
		});
	}

	/** The list row that shows data row index (the list's first row is its header). */
	protected static View row(PullToRefreshSwipeListView list, int index) {
		idle();
		ListView view = list.getRefreshableView();
		return view.getChildAt(index + 1 - view.getFirstVisiblePosition());
	}

	/** The pub tab of MainTab, after its first refresh. */
	protected static PubActivity openPub(int rows) {
		PubActivity pub = openTab(mainTab().get(), R.id.radio_button2, "pub");
		waitForRows(pub.list, rows);
		return pub;
	}

	/** Waits until the list shows the rows (and its header). */
	protected static void waitForRows(final PullToRefreshSwipeListView list, final int rows) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getRefreshableView().getCount() == rows + 1;
			}
		});
	}
}
