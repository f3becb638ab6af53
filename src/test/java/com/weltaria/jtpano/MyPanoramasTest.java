/*
 * Tests how panos enter the "my" list: picking them in the album screen, importing files,
 * uploading, shooting, stitching shots, and pulling and paging the server's lists. MediaProvider
 * serves an in-memory image table under the media authority, so the album picker has rows to show.
 * Tests drive my, the MyActivity inside main, through MyTabTest's helpers and poll with waitFor
 * for work done on other threads. One test holds the lock on my.helper to stop the processing
 * thread at its database write and delete a row meanwhile.
 */
package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.weltaria.jtpano.album.AlbumActivity;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.utils.SDCardUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The "my panoramas" jobs that bring panos in: import, upload, shoot, process shots, refresh and
 * paging (the others are in MyPanoramasSyncTest).
 */
public class MyPanoramasTest extends MyTabTest {

	/**
	 * MediaStore's image table, which Robolectric does not provide: rows inserted through the
	 * ContentResolver and queried back.
	 */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			// A null path opens an in-memory database, so each provider starts with an empty
			// table.
			db = SQLiteDatabase.create(null);
			// The column names are the values of the MediaStore constants the test inserts with:
			// DATA, MIME_TYPE and BUCKET_DISPLAY_NAME.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, bucket_display_name TEXT)");
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri is ignored, so every query reads the single images table.
			return db.query("images", projection, selection, args, null, null, sort);
		}

		public Uri insert(Uri uri, ContentValues values) {
			// The new row's id (or -1 if the insert fails) is appended to the uri to give the
			// inserted item's URI.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			// Deletes and updates change nothing and report zero rows; the tests here only insert
			// and query.
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void albumImportsPickedPanoramas() throws Exception {
		// "media" is MediaStore's authority, so EXTERNAL_CONTENT_URI resolves to this provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// 400 by 200 is a 2:1 pano and 300 by 200 is not. Both are in the Camera bucket, so the
		// folder's count reads 2.
		for (File file : new File[] { jpeg("DCIM/Camera/pano.jpg", 400, 200), jpeg("DCIM/Camera/photo.jpg", 300, 200) }) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		openMy().findViewById(R.id.localleft).performClick();
		// The picker's intent is taken from MainTab and used to build AlbumActivity apart from it.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<AlbumActivity> picker = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
		AlbumActivity album = picker.get();
		ListView folders = (ListView) album.findViewById(R.id.list_view);
		assertEquals("Camera", text(folders.getChildAt(0).findViewById(R.id.album_item_name)));
		assertEquals("2", text(folders.getChildAt(0).findViewById(R.id.album_item_num)));
		shadowOf(folders).performItemClick(0);
		idle();
		GridView grid = (GridView) album.findViewById(R.id.grid_view);
		// Toggling the second grid item is refused with the my_getpano toast. The first item is
		// then taken, leaving one thumbnail in the selected strip.
		grid.getChildAt(1).findViewById(R.id.grid_item_toggle).performClick();
		assertEquals(album.getString(R.string.my_getpano), ShadowToast.getTextOfLatestToast());
		grid.getChildAt(0).findViewById(R.id.grid_item_toggle).performClick();
		assertEquals(1, ((ViewGroup) album.findViewById(R.id.selected_image_layout)).getChildCount());
		album.findViewById(R.id.ok_button).performClick();
		// closed within a second: no tip shows on the closed picker, which leaves the event bus
		picker.pause().stop().destroy();
		// Two seconds of looper time runs past any delayed tip, so a popup would exist by now if
		// the destroyed picker had still shown it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(app()).getLatestPopupWindow());
		assertFalse(EventBus.getDefault().isRegistered(album));

		// The picker was built apart from MainTab, so its result is handed to MyActivity by hand
		// under request code 3.
		shadowOf(my).callOnActivityResult(3, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		idle();
		assertEquals(my.getString(R.string.my_daosuccess, 1), ShadowToast.getTextOfLatestToast());
		PanoNet pano = my.dataArray.get(0);
		assertEquals(1, my.dataArray.size());
		// A fresh import is in state 1, local only, and owns its thumbnail and pano files.
		assertEquals(1, pano.getUploaded());
		assertTrue(new File(pano.getThumbnail()).isFile());
		assertTrue(new File(pano.getPanoPath()).isFile());
	}

	/** MyActivity checks the pictures it is handed again: exactly twice as wide as high. */
	@Test
	public void importTakesOnlyExactlyTwoToOne() throws Exception {
		openMy();
		// 400 by 200 is exactly 2:1. 402 by 200 is close but not exact, and 200 by 200 is square.
		// So one of the three files is taken.
		importPanos(jpeg("DCIM/a.jpg", 400, 200), jpeg("DCIM/b.jpg", 402, 200), jpeg("DCIM/c.jpg", 200, 200));
		assertEquals(my.getString(R.string.my_daosuccess, 1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, my.dataArray.size());
	}

	@Test
	public void importsUploadOnWifi() throws Exception {
		openMy();
		PanoNet pano = uploaded(1);
		// After the upload, the thumbnail and link are server URLs, and the thumbnail is also
		// cached as a local file.
		assertTrue(pano.getThumbnail().startsWith("http://cloud.panohost.example/"));
		assertTrue(pano.getHtml5Link().startsWith("http://cloud.panohost.example/"));
		assertTrue(new File(SDCardUtil.getImageName2(pano.getThumbnail())).isFile());
		assertTrue(serverList().contains(pano.getPanoSN()));
	}

	@Test
	public void fourShotsWaitInMyTab() throws Exception {
		openMy().findViewById(R.id.roma).performClick();
		shoot(4);
		assertEquals("my", currentTab(main));
		assertEquals(View.VISIBLE, my.list.getVisibility());
		PanoNet pano = my.dataArray.get(0);
		// A shot row starts in state 0 with Single 0, and its name is the pano string followed by
		// the counter 1.
		assertEquals(0, pano.getUploaded());
		assertEquals(0, pano.getSingle());
		assertEquals(my.getString(R.string.pano) + 1, pano.getPanoName());
		for (int i = 1; i <= 4; i++) {
			// Each shot file's path is the thumbnail path with Thumbs changed to FishEyeImages and
			// _i put before .jpg. For example, Thumbs/x.jpg becomes FishEyeImages/x_2.jpg for i =
			// 2.
			assertTrue(new File(pano.getThumbnail().replace("Thumbs", "FishEyeImages").replace(".jpg", "_" + i + ".jpg")).isFile());
		}
		assertTrue(new File(pano.getThumbnail()).isFile());
		assertEquals(View.VISIBLE, my.findViewById(R.id.piliang).getVisibility());
		assertEquals(my.getString(R.string.my_haswaitingforprocessing, 1), text(my.findViewById(R.id.picount)));

		// Started again with the shots waiting, the panel shows; its X has no run to stop yet.
		startMy();
		assertEquals(View.VISIBLE, my.findViewById(R.id.pingnow).getVisibility());
		my.findViewById(R.id.pingxx).performClick();
		idle();
		assertEquals(View.GONE, my.findViewById(R.id.pingnow).getVisibility());
	}

	@Test
	public void shotsAreStitchedAndDownloaded() throws Exception {
		openMy();
		File shot = shoot(1);
		assertTrue(new File(my.dataArray.get(0).getThumbnail()).isFile());
		// Stitching ends when the panel is hidden, the row is in state 3 and its thumbnail has
		// become a URL.
		process();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PanoNet pano = my.dataArray.get(0);
				return my.findViewById(R.id.pingnow).getVisibility() == View.GONE && pano.getUploaded() == 3
						&& pano.getThumbnail().startsWith("http");
			}
		});
		assertEquals(my.getString(R.string.local_stitchsuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(my.dataArray.get(0).getHtml5Link().startsWith("http://cloud.panohost.example/"));
		// The shot file is removed once the pano has been stitched and fetched.
		assertFalse(shot.exists());
		assertTrue(new File(SDCardUtil.getImageName2(my.dataArray.get(0).getThumbnail())).isFile());
	}

	/** A row deleted while the shots are being sent leaves them to be stitched and downloaded. */
	@Test
	public void rowDeletedWhileShotsAreSentLeavesThemToBeStitched() throws Exception {
		openMy();
		importPanos(jpeg("DCIM/local.jpg", 200, 100));
		shoot(1);
		// piliang opens a dialog, and its negative button starts the processing run below.
		my.findViewById(R.id.piliang).performClick();
		// Holding the database keeps the sending thread at its write until the row is gone.
		synchronized (my.helper) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			// Returns once MyThread is blocked entering DatabaseHelper.update on the held lock, so
			// the row is deleted between the send and the write.
			waitForSentShots();
			deleteRow(0);
		}
		// Leaving the synchronized block lets the thread finish its write. The list must end with
		// one row, marked 3.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return my.dataArray.size() == 1 && my.dataArray.get(0).getUploaded() == 3;
			}
		});
	}

	/** Waits until the processing thread, its shots sent, waits for the database. */
	private static void waitForSentShots() throws InterruptedException {
		// 500 tries 20 ms apart give the thread about ten seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// A thread waiting to enter a synchronized section is BLOCKED. The stack trace
				// containing DatabaseHelper.update shows it is the write being held.
				if (t.getKey().getName().equals("MyThread") && t.getKey().getState() == Thread.State.BLOCKED
						&& Arrays.toString(t.getValue()).contains("DatabaseHelper.update")) {
					return;
				}
			}
			Thread.sleep(20);
		}
		fail("the shots were not sent");
	}

	@Test
	public void pullsBringServerListsAndListEndShowsMore() throws Exception {
		openMy();
		// Eleven local panos are one more than the ten rows that nowArray shows on the first page.
		File[] files = new File[11];
		for (int i = 0; i < files.length; i++) {
			files[i] = jpeg("DCIM/p" + i + ".jpg", 200, 100);
		}
		importPanos(files);
		// A pano and a tour are made on the server under getGs, so the app learns of them only
		// through a pull.
		upload(app().getGs(), "made-elsewhere", "0");
		serverTour(app().getGs(), "tour-elsewhere", "Elsewhere", "0", "");
		assertEquals(10, my.nowArray.size());

		pull(my.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 11 local panos plus the one pulled from the server make 12 rows.
				return my.dataArray.size() == 12;
			}
		});
		ListView list = my.list.getRefreshableView();
		// Dragging from near the bottom to the top reaches the list's end, which brings in the
		// next page: all 12 rows show.
		drag(list, 100, list.getHeight() - 5, 100, 5);
		idle();
		assertEquals(12, my.nowArray.size());

		my.findViewById(R.id.roma).performClick();
		// Pulling the tour list brings the one tour made on the server.
		pull(my.tourlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return my.Tours.size() == 1;
			}
		});
	}
}
