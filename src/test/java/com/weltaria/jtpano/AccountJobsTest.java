/*
 * Drives the app through login, logout, the "user" tab's profile and avatar, and lens activation
 * by scanning, using the helpers of AppTest. Static helpers here set a photo on the server, wait
 * for the round avatar, feed a picked image to the tab as an activity result, and build camera
 * frames that hold a QR code. Assertions check the stored preferences, the local user table, the
 * application's state and the views. Several of them wait on the main looper because uploads and
 * downloads finish on other threads.
 */
package com.weltaria.jtpano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.more.AboutPanoActivity;
import com.weltaria.jtpano.my.LikePanoActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.FormFile;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Logging in and out, the "user" tab's profile and avatar, and the lens activation.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTest {

	/** The avatar that the "user" tab keeps. */
	static File avatarFile() {
		return new File(Environment.getExternalStorageDirectory(), "JTPano/image.jpg");
	}

	static int avatarWidth() {
		// Decoding the kept file and reading its width shows which photo is stored, since the
		// tests upload photos of different widths.
		return BitmapFactory.decodeFile(avatarFile().getPath()).getWidth();
	}

	@Test
	public void loginSavesTheProfileAndTheAutoLoginPrefs() {
		logIn("ann@example.com");
		// A successful login turns on auto-login and stores the account and password that were
		// typed in.
		assertTrue(prefs().getBoolean("auto", false));
		assertEquals(0, prefs().getInt("accounttype", -1));
		assertEquals("ann@example.com", prefs().getString("account", null));
		assertEquals("secret", prefs().getString("password", null));
		assertEquals("", prefs().getString("userid", null));
		assertTrue(app().isOnline());
		Cursor user = app().getHelper().queryUser();
		// The newest row of the user table holds the profile returned by the login.
		assertTrue(user.moveToLast());
		assertEquals("Ann", user.getString(user.getColumnIndex("NickName")));
		user.close();
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersRefusal() {
		new AccountService().register("ann@example.com", "Ann", "secret");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText("ann@example.com");
		// The password field is still empty at this point, so the click is refused with the
		// empty-field message.
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.screen_login_empty), toast());

		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		toastSays("Wrong account or password");
		assertFalse(login.isFinishing());
		assertFalse(app().isOnline());
		// A refused login leaves the app offline and writes no auto-login preference.
		assertFalse(prefs().contains("auto"));
	}

	/** Gives the logged-in account a photo of the width and colour. */
	static void photo(int width, int color) throws Exception {
		// The photo is 60 pixels high; its width is what avatarWidth reads back later.
		new AccountService().updatePhoto(new FormFile(jpeg("me.jpg", width, 60, color), "file", "image/jpeg"),
				app().getAccountID(), app().getUserKey());
	}

	/** Opens the "user" tab and waits until it shows the round avatar, the colour at its centre. */
	static int avatarShown(MainTab main) {
		final UserActivity user = openTab(main, R.id.radio_button4, "user");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Object round = user.findViewById(R.id.psimg).getBackground();
				// The round version has a transparent corner, so a see-through pixel at (0, 0)
				// tells it apart from the square photo.
				return round instanceof BitmapDrawable && ((BitmapDrawable) round).getBitmap().getPixel(0, 0) == Color.TRANSPARENT;
			}
		});
		View avatar = user.findViewById(R.id.psimg);
		// Drawing the view into a bitmap of its own size and reading the centre pixel gives the
		// colour the user actually sees.
		Bitmap shown = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
		avatar.draw(new Canvas(shown));
		return shown.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
	}

	@Test
	public void moreTabLogsOutThenOpensLogin() throws Exception {
		logIn("ann@example.com");
		photo(80, Color.RED);
		ActivityController<MainTab> controller = mainTab();
		MainTab main = controller.get();
		assertTrue(Color.red(avatarShown(main)) > 250);
		MoreActivity more = openTab(main, R.id.radio_button5, "more");
		// The logout row is found by its place in the layout: the third child of ll_main, then
		// that child's second child, then the first child twice.
		ViewGroup table = (ViewGroup) ((ViewGroup) more.findViewById(R.id.ll_main)).getChildAt(2);
		View row = ((ViewGroup) ((ViewGroup) table.getChildAt(1)).getChildAt(0)).getChildAt(0);
		TextView label = (TextView) row.findViewById(R.id.tv_list_item);
		assertEquals(more.getString(R.string.more_logout), text(label));

		row.performClick();
		assertEquals(more.getString(R.string.more_loginoutsuccess), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("auto", true));
		Cursor rows = app().getHelper().queryUser();
		// Logging out empties the local user table and deletes the kept avatar, besides clearing
		// the auto-login flag.
		assertEquals(0, rows.getCount());
		rows.close();
		assertFalse(app().isOnline());
		assertEquals(null, app().getNickName());
		assertEquals(more.getString(R.string.more_pleaselogin), text(label));
		assertFalse(avatarFile().exists());

		// With nobody logged in, the same row now opens the login screen.
		row.performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), started());
		// the next account's own photo is shown, also by a tab left and picked again once its download
		// has written the photo and before the main looper runs
		logIn("bob@example.com");
		photo(70, Color.GREEN);
		logInAgain("bob@example.com");
		Handler download = ReflectionHelpers.getField(openTab(main, R.id.radio_button4, "user"), "myHandler");
		long end = System.currentTimeMillis() + 10000;
		// The tab's download has posted its message 0, but the main looper has not run it yet.
		// Leaving the tab and picking it again at this moment must still end with the new photo
		// shown.
		while (!download.hasMessages(0)) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		openTab(main, R.id.radio_button5, "more");
		openTab(main, R.id.radio_button4, "user");
		// (35, 30) is the centre of the 70 × 60 photo uploaded for the second account.
		assertTrue(Color.green(avatarDrawn(controller).getPixel(35, 30)) > 250);
		assertTrue(Color.green(avatarShown(main)) > 250);
		assertEquals(70, avatarWidth());
	}

	@Test
	public void userTabShowsProfileAndRoundAvatar() throws Exception {
		logIn("ann@example.com");
		int id = app().getAccountID();
		String key = app().getUserKey();
		AccountService service = new AccountService();
		String tourId = serverTour(app().getGs(), "t1", "Rome", "0", "");
		// One tour is sent for the account and counted twice before the tab opens.
		service.TourCount(tourId, id, key);
		service.TourCount(tourId, id, key);
		photo(80, Color.RED);

		MainTab main = mainTab().get();
		assertTrue(Color.red(avatarShown(main)) > 250);
		UserActivity user = (UserActivity) main.getLocalActivityManager().getActivity("user");
		assertEquals("Ann", text(user.findViewById(R.id.title11)));
		assertEquals("0", text(user.findViewById(R.id.thetext1)));
		assertEquals("1", text(user.findViewById(R.id.thetext2)));
		assertEquals("2", text(user.findViewById(R.id.thetext3)));
		assertEquals(80, avatarWidth());

		user.findViewById(R.id.likepano).performClick();
		assertEquals(LikePanoActivity.class.getName(), started());
		user.findViewById(R.id.chickknow).performClick();
		Intent about = shadowOf(user).getNextStartedActivity();
		assertEquals(AboutPanoActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("gyjt", about.getStringExtra("type"));
	}

	@Test
	public void pickedAvatarIsUploadedKeptAndShown() throws Exception {
		logIn("ann@example.com");
		ActivityController<MainTab> controller = mainTab();
		UserActivity user = openTab(controller.get(), R.id.radio_button4, "user");
		user.findViewById(R.id.psimg).performClick();
		Intent pick = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		pickAvatar(controller, new FileInputStream(jpeg("picked.jpg", 90, 90, Color.BLUE)));
		// The upload runs off the main thread, and it has finished once a fresh login returns a
		// non-empty Photo.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				IResult login = new AccountService().login("ann@example.com", "secret");
				return ((JSONObject) login.getData()).getString("Photo").length() > 0;
			}
		});
		assertEquals(90, avatarWidth());
		// (45, 45) is the centre of the 90 × 90 blue picture.
		assertTrue(Color.blue(avatarDrawn(controller).getPixel(45, 45)) > 250);

		// an item that is not a picture leaves the kept avatar as it was
		byte[] before = Files.readAllBytes(avatarFile().toPath());
		// Bytes that do not decode as an image must leave both the kept file and the shown
		// drawable unchanged.
		pickAvatar(controller, new ByteArrayInputStream("not a picture".getBytes()));
		assertArrayEquals(before, Files.readAllBytes(avatarFile().toPath()));
		assertTrue(Color.blue(avatarDrawn(controller).getPixel(45, 45)) > 250);
	}

	/**
	 * Hands the "user" tab the picked item, as ActivityThread hands the result to the ActivityGroup
	 * (Robolectric's receiveResult skips ActivityGroup's dispatch to its child).
	 */
	static void pickAvatar(ActivityController<MainTab> controller, InputStream item) {
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(app().getContentResolver()).registerInputStream(picked, item);
		// Pausing before the result and resuming after it follows the platform's order, in which
		// an activity receives a result while it is paused.
		controller.pause();
		// The id "user" selects the tab's child activity, and request code 1 is passed with
		// RESULT_OK and an intent that carries the picked URI.
		ReflectionHelpers.callInstanceMethod(controller.get(), "dispatchActivityResult",
				ClassParameter.from(String.class, "user"), ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(picked)),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "picked"));
		controller.resume();
	}

	/** The avatar picture the "user" tab shows. */
	static Bitmap avatarDrawn(ActivityController<MainTab> controller) {
		UserActivity user = (UserActivity) controller.get().getLocalActivityManager().getActivity("user");
		// Reads the ImageView's drawable, which is separate from the background that avatarShown
		// waits on.
		return ((BitmapDrawable) ((ImageView) user.findViewById(R.id.psimg)).getDrawable()).getBitmap();
	}

	/** One NV21 preview frame (640x480, the camera's preview size) showing the QR code of the text. */
	static byte[] frame(String text) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane:
		// 640 × 480 × 3 / 2 = 460800 bytes, of which the first 307200 are luminance.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 128 is neutral chroma, so the bytes after the luminance plane add no colour.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The 300 × 300 code sits in the centre: (640 − 300) / 2 = 170 across and (480 −
				// 300) / 2 = 90 down, so frame pixel (170, 90) maps to code pixel (0, 0).
				boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && code.get(x - 170, y - 90);
				nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void scannedLensCodeActivatesTheLensAndHidesTheRows() throws Exception {
		TestGson bob = account("bob@example.com", "Bob");
		// Another account activates LENS-2 first, so scanning it below is refused as already in
		// use.
		new AccountService().activate("LENS-2", bob.getAccountID(), bob.getUserKey());
		logIn("ann@example.com");
		ActivityController<MainTab> controller = mainTab();
		UserActivity user = openTab(controller.get(), R.id.radio_button4, "user");
		user.findViewById(R.id.chickac).performClick();
		final CaptureActivity capture = next(CaptureActivity.class);
		final Camera camera = ReflectionHelpers.getField(capture, "camera");

		shadowOf(camera).invokePreviewCallback(frame("LENS-2"));
		toastSays("This lens code is already in use");
		assertFalse(capture.isFinishing());

		final byte[] lens = frame("LENS-1");
		// Frames are fed again and again because any that arrive while the activation is being
		// sent are dropped; the loop stops once the scan screen is finishing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(camera).invokePreviewCallback(lens);
				return capture.isFinishing();
			}
		});
		assertEquals(capture.getString(R.string.screen_capture_success), toast());
		assertEquals("1", app().getCameraLensList());
		// The rows are checked only after MainTab has been paused and resumed, so the tab's resume
		// sees the activated lens.
		controller.pause().resume();
		user = (UserActivity) controller.get().getLocalActivityManager().getActivity("user");
		assertEquals(View.GONE, user.findViewById(R.id.chickac).getVisibility());
		assertEquals(View.GONE, user.findViewById(R.id.chickknow).getVisibility());
	}
}
