/*
 * Tests the "my panoramas" jobs that act on rows already in the list, and the rules that keep the
 * list, the local database and the server's list in step. MyTabTest's helpers seed rows
 * (importPanos, uploaded, shoot) and read the server side through serverList. Each test drives the
 * UI and then polls with waitFor until background threads settle. A row's state is read from
 * getUploaded: 1 means local only, 2 means shots sent, 3 means matched with the server pano, and
 * -1 and 4 mark a delete and an edit still to be sent.
 */
package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.my.EditNameActivity;
import com.weltaria.jtpano.play.PicPlayActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.DatabaseHelper;
import com.weltaria.jtpano.utils.SDCardUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/**
 * The "my panoramas" jobs that act on rows: delete, info, push, likes, and the rules of syncing
 * rows with the server.
 */
public class MyPanoramasSyncTest extends MyTabTest {

	/** Opens the row's info screen as its info button does. */
	private EditNameActivity info(int index) {
		// next returns the EditNameActivity that the info button's click started.
		row(my.list, index).findViewById(R.id.btn_info).performClick();
		return next(EditNameActivity.class);
	}

	/**
	 * Types the new name and saves. It returns only after the info screen is finishing, which
	 * happens asynchronously once the save has run.
	 */
	private void rename(final EditNameActivity info, String name) {
		((EditText) info.findViewById(R.id.name)).setText(name);
		info.findViewById(R.id.save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
	}

	@Test
	public void swipedRowsAreDeleted() throws Exception {
		openMy();
		importPanos(jpeg("DCIM/local.jpg", 200, 100));
		// The row is kept before deleting it, because its thumbnail and pano files are checked
		// after the delete.
		PanoNet local = my.dataArray.get(0);
		// a pano not yet uploaded has no link to copy
		info(0).findViewById(R.id.right).performClick();
		// The popup opened by the right button is read through the latest popup window.
		assertEquals(View.GONE, shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_copy).getVisibility());
		deleteRow(0);
		assertEquals(0, my.dataArray.size());
		// Deleting a row that is only local also removes both of its files.
		assertFalse(new File(local.getThumbnail()).exists());
		assertFalse(new File(local.getPanoPath()).exists());

		// Deleting an uploaded row goes through the server, so the list empties only after the
		// request returns; that is why waitFor is needed.
		PanoNet pano = uploaded(1);
		deleteRow(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return my.dataArray.isEmpty();
			}
		});
		assertFalse(serverList().contains(pano.getPanoSN()));
	}

	@Test
	public void infoShowsLikersCopiesLinkSavesToGalleryAndRenames() throws Exception {
		openMy();
		PanoNet pano = uploaded(1);
		// Liking through AccountService puts a liker on the server before the info screen loads.
		// The screen then has a liker to show, which is seen when tou1 becomes visible.
		new AccountService().likePano(pano.getPanoID(), "", app().getAccountID(), app().getUserKey());
		final EditNameActivity info = info(0);
		assertEquals(pano.getPanoName(), text(info.findViewById(R.id.name2)));
		assertEquals(pano.getShootTime(), text(info.findViewById(R.id.time)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.findViewById(R.id.tou1).getVisibility() == View.VISIBLE;
			}
		});

		info.findViewById(R.id.right).performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.popup_copy).performClick();
		assertEquals(pano.getHtml5Link(), clip());
		// The thumbnail's local image file is deleted, so the next save has to fetch the image
		// again.
		File copy = new File(SDCardUtil.getImageName2(pano.getThumbnail()));
		assertTrue(copy.delete());
		// a download that breaks off keeps no part: the save fails, and the next one loads it again
		String proxy = System.getProperty("http.proxyPort");
		HttpServer host = imageHost(new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// A length of 0 means a chunked response. Writing 5000 bytes and then throwing
				// cuts the body off partway through.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(new byte[5000]);
				ex.getResponseBody().flush();
				throw new IOException("connection lost");
			}
		});
		info.findViewById(R.id.right).performClick();
		menu.findViewById(R.id.popup_save).performClick();
		toastSays(info.getString(R.string.play_saveerror));
		assertFalse(copy.exists());
		host.stop(0);
		System.setProperty("http.proxyPort", proxy);
		// With the proxy restored, the same save downloads the whole image and copies it to
		// DCIM/Camera.
		info.findViewById(R.id.right).performClick();
		menu.findViewById(R.id.popup_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// startsWith is used because the success toast carries more text after the fixed
				// message.
				return ShadowToast.getTextOfLatestToast().startsWith(info.getString(R.string.play_savehascomplete));
			}
		});
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + copy.getName()).isFile());

		rename(info, "Harbour");
		assertTrue(serverList().contains("Harbour"));
	}

	@Test
	public void pushMarksTheShotRowStitched() throws Exception {
		openMy();
		// The guid of the row for this shot ties the upload below to that row.
		File shot = shoot(1);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("UserKey", app().getUserKey());
		fields.put("guid", my.dataArray.get(0).getGuid());
		// The upload's JSON reply is also the push payload, so the row's link can be compared with
		// the reply's o.Html5Link.
		String reply = new AccountService().uploadPano(fields, app().getAccountID(), shot.getPath());
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, reply);
		// The push stand-in's broadcast, routed to TalkReceiver by the manifest.
		app().sendBroadcast(push);
		// The receiver works asynchronously. The same single row must reach state 3, with no
		// second row added.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return my.dataArray.size() == 1 && my.dataArray.get(0).getUploaded() == 3;
			}
		});
		assertEquals(new JSONObject(reply).getJSONObject("o").getString("Html5Link"), my.dataArray.get(0).getHtml5Link());
		// piliang is hidden once no shots are left waiting.
		assertEquals(View.GONE, my.findViewById(R.id.piliang).getVisibility());
	}

	/** Liking in the viewer and then unliking there brings the row's count up and down again. */
	@Test
	public void viewerLikesChangeTheRowCount() throws Exception {
		openMy();
		uploaded(1);
		for (String count : new String[] { "1", "0" }) {
			shadowOf(my.list.getRefreshableView()).performItemClick(1);
			Intent intent = shadowOf(main).getNextStartedActivity();
			// The tabs are paused while the viewer is open and resumed afterwards, and the count
			// is read only after that resume.
			tabs.pause();
			// openmore toggles the like, so the first pass takes the count to 1 and the second
			// pass takes it back to 0.
			open(PicPlayActivity.class, intent).findViewById(R.id.openmore).performClick();
			idle();
			tabs.resume();
			idle();
			assertEquals(count, text(row(my.list, 0).findViewById(R.id.panoupload)));
		}
	}

	/** A delete (-1) or an edit (4) the server did not take is sent again on the next resume. */
	@Test
	public void failedDeleteAndEditAreResentOnResume() throws Exception {
		openMy();
		uploaded(2);
		// With the network off, the delete cannot reach the server, so the row is kept in
		// DeletedArr; the rename below also stays unsent.
		network(false);
		deleteRow(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return my.DeletedArr.size() == 1;
			}
		});
		rename(info(0), "Harbour");
		network(true);
		// The resume sends both changes. The wait polls the database until a single row remains
		// and it is marked 3.
		tabs.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				DatabaseHelper db = new DatabaseHelper(app());
				Cursor rows = db.query(app().getAccountID());
				boolean sent = rows.getCount() == 1 && rows.moveToFirst() && rows.getInt(rows.getColumnIndex("Uploaded")) == 3;
				db.close();
				return sent;
			}
		});
		String list = serverList();
		// Splitting on "PanoSN" gives 2 parts when the list holds one pano, so exactly one pano,
		// the renamed one, is left on the server.
		assertEquals(2, list.split("PanoSN").length);
		assertTrue(list.contains("Harbour"));
	}

	/**
	 * Pulling the list keeps the rows that are only local and turns a row whose shots went up (2)
	 * into the server's pano instead of adding it twice.
	 */
	@Test
	public void pullKeepsLocalRowsAndCompletesSentShots() throws Exception {
		openMy();
		shoot(1);
		process();
		// pingxx closes the processing panel once the shot has been sent.
		my.findViewById(R.id.pingxx).performClick();
		idle();
		assertEquals(View.GONE, my.findViewById(R.id.pingnow).getVisibility());
		importPanos(jpeg("DCIM/local.jpg", 200, 100));
		// Row 0 is the shot row, whose shots went up (2). The imported row sits after it.
		assertEquals(2, my.dataArray.get(0).getUploaded());
		// The pull is only meaningful once the server lists the stitched pano.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return serverList().contains("PanoSN");
			}
		});
		pull(my.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return my.dataArray.get(0).getUploaded() == 3;
			}
		});
		// There are two rows, not three: the pulled pano took over the shot row, and the
		// local-only row kept state 1.
		assertEquals(2, my.dataArray.size());
		assertEquals(1, my.dataArray.get(1).getUploaded());
	}
}
