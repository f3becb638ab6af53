package com.weltaria.jtpano;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.SDCardUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs the "my" tab as a logged-in user does: the app started from its launcher, MainTab on "my",
 * against the back-end stand-in. Shared by the tests of the "my panoramas" jobs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MyTabTest extends AppTest {

	protected static final Callable<Boolean> IDLE = new Callable<Boolean>() {
		public Boolean call() {
			return true;
		}
	};

	protected ActivityController<MainTab> tabs;
	protected MainTab main;
	protected MyActivity my;

	protected MyActivity openMy() {
		logIn("ann@example.com");
		StartTest.useCount(1);
		tabs = Robolectric.buildActivity(MainTab.class, StartTest.launch()).setup();
		main = tabs.get();
		my = (MyActivity) main.getLocalActivityManager().getActivity("my");
		return my;
	}

	/** A JPEG of the size under the external storage. */
	protected static File jpeg(String path, int width, int height) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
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

	/** The list row that shows data row index. */
	protected View row(int index) {
		ListView list = my.list.getRefreshableView();
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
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

	/** Swipes the row open and taps its delete button. */
	protected void deleteRow(int index) {
		View row = row(index);
		float y = row.getTop() + row.getHeight() / 2;
		drag(my.list.getRefreshableView(), row.getWidth() - 5, y, 5, y);
		assertFalse(my.list.isAllclosed());
		row.findViewById(R.id.btn_delete).performClick();
		waitFor(IDLE);
	}

	/**
	 * Takes the shots in the camera tab. Robolectric's camera hands over no bytes, so a real first
	 * shot is written in place of the empty one.
	 */
	protected File shoot(int shots) throws IOException {
		main.findViewById(R.id.radio_button3).performClick();
		Activity camera = main.getLocalActivityManager().getActivity("camera");
		if (shots == 4) {
			camera.findViewById(R.id.camera_four).performClick();
		}
		for (int i = 0; i < shots; i++) {
			camera.findViewById(R.id.camera_shutter).performClick();
		}
		waitFor(IDLE);
		String shot = my.dataArray.get(0).getThumbnail().replace("Thumbs", "FishEyeImages").replace(".jpg", "_1.jpg");
		return jpeg(shot.substring(Environment.getExternalStorageDirectory().getPath().length()), 400, 400);
	}

	/** Taps the header on mobile data, confirms, and waits until the shots are polled. */
	protected void process() {
		my.findViewById(R.id.piliang).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final TextView panel = (TextView) my.findViewById(R.id.pingcount);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return panel.getText().toString().equals(my.getString(R.string.my_nowprocess, "1/1"));
			}
		});
	}
}
