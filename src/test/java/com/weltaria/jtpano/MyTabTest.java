package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.SDCardUtil;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs the "my" tab as a logged-in user does: the app started from its launcher, MainTab on "my",
 * against the back-end stand-in. Shared by the tests of the "my panoramas" jobs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MyTabTest.ShadowShotCamera.class)
public abstract class MyTabTest extends AppTest {

	/** The picture the camera takes; Robolectric's own camera hands the callback no bytes. */
	static byte[] picture;

	@Implements(Camera.class)
	public static class ShadowShotCamera extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(picture, camera);
		}
	}

	protected ActivityController<MainTab> tabs;
	protected MainTab main;
	protected MyActivity my;

	private String server;

	@Before
	public void keepServer() {
		server = System.getProperty("jtpano.server");
	}

	protected MyActivity openMy() {
		logIn("ann@example.com");
		return startMy();
	}

	/** Starts the app from its launcher, logged in: MainTab on "my". */
	protected MyActivity startMy() {
		tabs = mainTab();
		main = tabs.get();
		my = (MyActivity) main.getLocalActivityManager().getActivity("my");
		return my;
	}

	/** Points the app at the back end, or at a closed port (no network). */
	protected void network(boolean up) {
		System.setProperty("jtpano.server", up ? server : "http://localhost:1/");
	}

	protected static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Hands MyActivity the result AlbumActivity gives for the picked files. */
	protected void importPanos(File... files) {
		ArrayList<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getPath());
		}
		ShadowToast.reset();
		shadowOf(my).callOnActivityResult(3, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	/** Imports 2:1 pictures on Wi-Fi and waits until they are on the server and downloaded. */
	protected PanoNet uploaded(final int count) throws IOException {
		wifi();
		File[] files = new File[count];
		for (int i = 0; i < count; i++) {
			files[i] = jpeg("DCIM/Camera/pano" + i + ".jpg", 400, 200);
		}
		importPanos(files);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int done = 0;
				for (PanoNet pano : my.dataArray) {
					done += pano.getUploaded() == 3 && new File(SDCardUtil.getImageName2(pano.getThumbnail())).isFile() ? 1 : 0;
				}
				return done == count;
			}
		});
		return my.dataArray.get(0);
	}

	/** The account's panos as the server lists them (JSON). */
	protected static String serverList() {
		return new AccountService().getMyPanolist(app().getAccountID(), app().getUserKey()).getJsonArray();
	}

	/** Swipes the row open and taps its delete button. */
	protected void deleteRow(int index) {
		View row = row(my.list, index);
		float y = row.getTop() + row.getHeight() / 2;
		drag(my.list.getRefreshableView(), row.getWidth() - 5, y, 5, y);
		assertFalse(my.list.isAllclosed());
		row.findViewById(R.id.btn_delete).performClick();
		idle();
	}

	/**
	 * Takes the shots in the camera tab. Robolectric's camera hands over no bytes, so a real first
	 * shot is written in place of the empty one.
	 */
	protected File shoot(int shots) throws IOException {
		picture = SDCardUtil.readFile(new FileInputStream(jpeg("shot.jpg", 400, 400, 0x3366cc)));
		Activity camera = openTab(main, R.id.radio_button3, "camera");
		if (shots == 4) {
			camera.findViewById(R.id.camera_four).performClick();
		}
		for (int i = 0; i < shots; i++) {
			camera.findViewById(R.id.camera_shutter).performClick();
		}
		idle();
		return new File(my.dataArray.get(0).getThumbnail().replace("Thumbs", "FishEyeImages").replace(".jpg", "_1.jpg"));
	}

	/** An image host that answers through the handler, in place of the back end's, until it stops. */
	protected static HttpServer imageHost(HttpHandler handler) throws IOException {
		HttpServer host = HttpServer.create(new InetSocketAddress(0), 0);
		host.createContext("/", handler);
		host.start();
		System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
		return host;
	}

	/**
	 * Taps the header on mobile data, confirms, and waits until the shots are polled; the panel shows.
	 * The main thread, busy as on a device, takes the upload's progress only after the shots are sent.
	 */
	protected void process() throws InterruptedException {
		my.findViewById(R.id.piliang).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		for (int i = 0; i < 100 && my.findViewById(R.id.piliang).getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		for (int i = 0; i < 500 && my.pieceArr.isEmpty(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		final TextView panel = (TextView) my.findViewById(R.id.pingcount);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(panel).equals(my.getString(R.string.my_nowprocess, "1/1"));
			}
		});
		assertEquals(View.VISIBLE, my.findViewById(R.id.pingnow).getVisibility());
	}
}
