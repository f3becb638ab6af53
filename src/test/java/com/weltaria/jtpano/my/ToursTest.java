/*
 * Tests the tour screens against a running back end. Each test logs in, puts panos and tours
 * straight onto the server, then opens the my tab's tour list and works through the create, pick,
 * order, edit, delete, play and public-detail screens. The helpers chain these screens: openTours
 * starts MainTab and drains the AsyncTask queue before switching to tours, addPanos goes from a
 * row's info button to CreatTourActivity and then EditPanoActivity, and result passes a finished
 * screen's outcome back to the my tab. Checks read the server's tours through AccountService, the
 * local tour table through column, and the clipboard and toasts. network(false) covers the offline
 * paths.
 */
package com.weltaria.jtpano.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scvngr.levelup.views.gallery.Gallery;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weltaria.jtpano.MyTabTest;
import com.weltaria.jtpano.PubActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.play.TourPlayActivity;
import com.weltaria.jtpano.utils.AccountService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The tour jobs, from the "my" tab and the public tours list, against the back-end stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToursTest extends MyTabTest {

	/** Server PanoIDs of "Pano 1".."Pano n". */
	private final List<String> ids = new ArrayList<String>();

	/** Logs in and uploads panos "Pano 1".."Pano n" as UploadPanoTask does. */
	private void logInWithPanos(int count) throws Exception {
		logIn("ann@example.com");
		for (int i = 1; i <= count; i++) {
			// ids keeps the returned server PanoIDs in upload order, so ids.get(0) belongs to Pano
			// 1.
			ids.add(upload(app().getGs(), "p" + i, "Pano " + i, "0"));
		}
	}

	/** The account's tours on the server, newest first. */
	private static List<TourView> serverTours() {
		String list = new AccountService().getMyTourlist(app().getAccountID(), app().getUserKey()).getJsonArray();
		// Gson parses the server's JSON array into TourView objects, and the anonymous TypeToken
		// subclass keeps the List<TourView> element type.
		return new Gson().fromJson(list, new TypeToken<List<TourView>>() {}.getType());
	}

	/** Starts the app from its launcher on the "my" tab's tours; the tab stores the server's panos and tours. */
	private void openTours() {
		startMy();
		// settle runs before the switch to tours so that the my tab's load has finished and
		// my.Tours is filled.
		settle();
		my.findViewById(R.id.roma).performClick();
	}

	/** Runs the main looper until every AsyncTask queued so far (one serial queue) is done. */
	private static void settle() {
		// A one-element array lets the anonymous task set the flag from its worker thread. Because
		// execute() queues on AsyncTask's serial executor, this task runs only after every task
		// queued before it.
		final boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				done[0] = true;
				return null;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Hands the "my" tab the result of the screen it started for request 2. */
	private void result(Activity from) {
		// The screen's own result code and intent are passed on unchanged, so both a cancelled
		// screen and one finished with RESULT_OK reach onActivityResult as they left.
		shadowOf(my).callOnActivityResult(2, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private View tourRow(int index) {
		return row(my.tourlist, index);
	}

	/** The list index of the tour with this name. */
	private int tour(String name) {
		// Tours are found by name because the list order depends on the server and local rows. An
		// unknown name fails with the name as the message.
		for (int i = 0; i < my.Tours.size(); i++) {
			if (name.equals(my.Tours.get(i).getTourName())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** A column of the local tour row, or null when there is no row. */
	private static Integer column(String uuid, String name) {
		Cursor c = app().getHelper().queryTourForuuid(uuid);
		// Reads one int column of the first row for this uuid. A null result tells a missing row
		// apart from a stored value, which is how tests check that a delete removed the row.
		Integer value = c.moveToFirst() ? c.getInt(c.getColumnIndex(name)) : null;
		c.close();
		return value;
	}

	/** Taps the pick screen's rows of these panos. */
	private static void pick(EditPanoActivity screen, String... names) {
		for (String name : names) {
			// Only rows laid out as children are searched, so a pano scrolled out of view isn't
			// tapped. A name that matches several rows taps each of them.
			for (int i = 0; i < screen.list.getChildCount(); i++) {
				if (text(screen.list.getChildAt(i).findViewById(R.id.panoname)).equals(name)) {
					tap(screen.list.getChildAt(i));
				}
			}
		}
	}

	/** Long-presses the first row of the order screen and drags it onto the second. */
	private static void dragFirstDown(DrapListActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.draglist2);
		// After idle() lays the list out, the finger goes down inside the first row and is held
		// for one second of main-looper time so the press counts as long. It then moves to 5 px
		// below the second row's top and lifts there.
		idle();
		int y = list.getChildAt(1).getTop() + 5;
		touch(list, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(list, MotionEvent.ACTION_MOVE, 5, y);
		touch(list, MotionEvent.ACTION_UP, 5, y);
	}

	/** From a tour row: info, then "add panos" on the tour screen, to the pick screen. */
	private EditPanoActivity addPanos(int index) {
		tourRow(index).findViewById(R.id.btn_info).performClick();
		next(CreatTourActivity.class).findViewById(R.id.album_btn).performClick();
		return next(EditPanoActivity.class);
	}

	/** Waits until the player's pano has loaded (the load text goes) and gives its title. */
	private static String played(final TourPlayActivity play) {
		// settle runs first so the player's loading task has run. The load text then hiding marks
		// the pano as shown.
		settle();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.findViewById(R.id.playdownload).getVisibility() == View.GONE;
			}
		});
		return text(play.findViewById(R.id.panoname));
	}

	@Test
	public void createTourFromTheMyTab() throws Exception {
		logInWithPanos(3);
		openTours();
		my.findViewById(R.id.localright).performClick();
		CreatTourActivity create = next(CreatTourActivity.class);
		EditText name = (EditText) create.findViewById(R.id.name);
		// A new tour is named with the roma string plus a number, 1 for the first tour.
		assertEquals(create.getString(R.string.roma) + "1", text(name));
		// A 21-character name is cut to 20 and a toast warns about it. A too-long description gets
		// its own toast.
		name.setText("123456789012345678901");
		assertEquals(20, name.length());
		assertEquals(create.getString(R.string.edit_biaotic), toast());
		((EditText) create.findViewById(R.id.desc)).setText("a description too long");
		assertEquals(create.getString(R.string.edit_descc), toast());
		name.setText("Walk");
		create.findViewById(R.id.save).performClick();

		EditPanoActivity pick = next(EditPanoActivity.class);
		// Saving opens the pick screen with tourid "1" as a String extra and all three panos
		// listed.
		assertEquals("1", pick.getIntent().getStringExtra("tourid"));
		assertEquals(3, pick.list.getChildCount());
		// With Pano 1 and Pano 3 picked, the order screen lists them in pick order, and the drag
		// swaps them.
		pick(pick, "Pano 1", "Pano 3");
		pick.findViewById(R.id.localright).performClick();
		DrapListActivity order = next(DrapListActivity.class);
		assertEquals("Pano 1", order.dataArray.get(0).getPanoName());
		dragFirstDown(order);
		assertEquals("Pano 3", order.dataArray.get(0).getPanoName());
		order.findViewById(R.id.localright).performClick();
		// Saving the order sends the tour, and settle waits for that upload before the result
		// reaches the my tab.
		settle();

		result(order);
		View row = tourRow(0);
		assertEquals(1, my.Tours.size());
		assertEquals("Walk", text(row.findViewById(R.id.tourName)));
		assertEquals(my.getString(R.string.tour_panocount, 2), text(row.findViewById(R.id.tourCount)));
		// The cover is the thumbnail of the first pano after reordering.
		assertEquals(order.dataArray.get(0).getThumbnail(), my.Tours.get(0).getTourFacePano());
		final ImageView cover = (ImageView) row.findViewById(R.id.image);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The cover shows the roam_thumbnail placeholder until the image is loaded off the
				// main thread. The wait ends when another drawable is set.
				return shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.roam_thumbnail;
			}
		});
		// The server keeps the new order: Pano 3's id, then Pano 1's.
		assertEquals(ids.get(2) + "," + ids.get(0), serverTours().get(0).getPanoList());
	}

	@Test
	public void editTourFromItsRow() throws Exception {
		logInWithPanos(2);
		serverTour(app().getGs(), "t1", "Harbour", "0", ids.get(0) + "," + ids.get(1));
		openTours();
		tourRow(0).findViewById(R.id.btn_info).performClick();
		CreatTourActivity edit = next(CreatTourActivity.class);
		EditText name = (EditText) edit.findViewById(R.id.name);
		assertEquals("Harbour", text(name));
		// The tour screen's gallery holds both panos, and localright copies the server's HTML5
		// link.
		assertEquals(2, ((Gallery) edit.findViewById(R.id.gallery)).getCount());
		edit.findViewById(R.id.localright).performClick();
		assertEquals(edit.getString(R.string.copy_success), toast());
		assertEquals(serverTours().get(0).getHtml5Link(), clip());
		name.setText("Harbour at dusk");
		((EditText) edit.findViewById(R.id.desc)).setText("Boats");
		edit.findViewById(R.id.save).performClick();
		settle();
		// Uploaded 3 in the local row goes with a save that reached the server, which now has the
		// new detail.
		assertEquals(3, (int) column("t1", "Uploaded"));
		assertEquals("Boats", serverTours().get(0).getTourDetail());

		// an edit that can't reach the server waits as 4 and is sent on the next resume
		tourRow(0).findViewById(R.id.btn_info).performClick();
		edit = next(CreatTourActivity.class);
		((EditText) edit.findViewById(R.id.name)).setText("Old harbour");
		network(false);
		edit.findViewById(R.id.save).performClick();
		settle();
		assertEquals(4, (int) column("t1", "Uploaded"));
		network(true);
		// Resuming MainTab retries the stored edit. Afterwards the row is back at 3 and the server
		// has the new name, with the pano list unchanged.
		tabs.pause().resume();
		settle();
		assertEquals(3, (int) column("t1", "Uploaded"));
		assertEquals("Old harbour", serverTours().get(0).getTourName());
		assertEquals(ids.get(0) + "," + ids.get(1), serverTours().get(0).getPanoList());
	}

	@Test
	public void deleteToursLocallyOrOnTheServer() throws Exception {
		logInWithPanos(0);
		serverTour(app().getGs(), "t1", "Harbour", "0", "");
		serverTour(app().getGs(), "t2", "Market", "0", "");
		openTours();
		network(false);
		// Offline, a tour that is created and then cancelled at the pick screen (localleft) still
		// joins the list as a local tour, next to the two server tours: three in all.
		my.findViewById(R.id.localright).performClick();
		next(CreatTourActivity.class).findViewById(R.id.save).performClick();
		EditPanoActivity pick = next(EditPanoActivity.class);
		pick.findViewById(R.id.localleft).performClick();
		result(pick);
		assertEquals(3, my.Tours.size());
		// the local tour has no link yet: its screen offers none to copy
		tourRow(tour("Tour1")).findViewById(R.id.btn_info).performClick();
		assertEquals(View.GONE, next(CreatTourActivity.class).findViewById(R.id.localright).getVisibility());

		String local = my.Tours.get(tour("Tour1")).getUuid();
		// Deleting the local-only tour removes its row at once, so column gives null.
		tourRow(tour("Tour1")).findViewById(R.id.btn_delete).performClick();
		assertNull(column(local, "Uploaded"));
		// Deleting a server tour while offline drops it from the list but keeps its local row,
		// marked -1, for a later delete.
		tourRow(tour("Harbour")).findViewById(R.id.btn_delete).performClick();
		assertEquals(1, my.Tours.size());
		assertEquals("Market", text(tourRow(0).findViewById(R.id.tourName)));
		settle();
		assertEquals(-1, (int) column("t1", "Uploaded"));

		network(true);
		// Back online, a delete goes through at once and removes the row. The next resume sends
		// the pending -1 delete, leaving no tours on the server or the device.
		tourRow(0).findViewById(R.id.btn_delete).performClick();
		settle();
		assertNull(column("t2", "Uploaded"));
		assertEquals(1, serverTours().size());
		tabs.pause().resume();
		settle();
		assertNull(column("t1", "Uploaded"));
		assertEquals(0, serverTours().size());
	}

	@Test
	public void offlineToursAreSentAndTheListMerges() throws Exception {
		logInWithPanos(2);
		openTours();
		// Offline, the created tour is saved locally with Uploaded 0 and its row shows the up
		// mark.
		network(false);
		my.findViewById(R.id.localright).performClick();
		next(CreatTourActivity.class).findViewById(R.id.save).performClick();
		EditPanoActivity pick = next(EditPanoActivity.class);
		assertNull(pick.getIntent().getStringExtra("tourid"));
		pick(pick, "Pano 1", "Pano 2");
		pick.findViewById(R.id.localright).performClick();
		DrapListActivity order = next(DrapListActivity.class);
		order.findViewById(R.id.localright).performClick();
		// The order screen finishes with RESULT_OK even without a network.
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		result(order);
		String uuid = my.Tours.get(0).getUuid();
		assertEquals(0, (int) column(uuid, "Uploaded"));
		assertEquals(View.VISIBLE, tourRow(0).findViewById(R.id.up).getVisibility());

		network(true);
		// Back online, and with a tour t9 made elsewhere on the server, reopening the tab sends
		// the local tour, and its row goes to 3.
		serverTour(app().getGs(), "t9", "Market", "0", ids.get(0));
		openTours();
		assertEquals(3, (int) column(uuid, "Uploaded"));
		TourView sent = serverTours().get(0);
		// The server tour records the local uuid as LocalTourID, and the list entry takes on the
		// server's TourID.
		assertEquals(uuid, sent.getLocalTourID());
		assertEquals(ids.get(0) + "," + ids.get(1), sent.getPanoList());
		assertEquals(sent.getTourID(), my.Tours.get(0).getTourID());
		// A pull merges the lists: two tours, with the sent tour listed once, and Market with its
		// one pano bound locally.
		pull(my.tourlist);
		settle();
		assertEquals(2, my.Tours.size());
		assertEquals(1, my.Tours.get(tour("Market")).getPanoCount());
		assertEquals(1, app().getHelper().queryBindUuid("t9").getCount());
	}

	@Test
	public void playTourFromItsRow() throws Exception {
		logIn("ann@example.com");
		startMy();
		// a pano imported and uploaded on this device, which keeps its local copy, and one made on
		// another device, which the pull lists with no copy here
		PanoNet here = uploaded(1);
		// This pano is uploaded without an import, so it has no local copy.
		String far = upload(app().getGs(), "far", "Far", "0");
		pull(my.list);
		settle();
		my.findViewById(R.id.roma).performClick();
		// The tour lists the local pano first, then the remote one.
		serverTour(app().getGs(), "t1", "Harbour", "0", here.getPanoID() + "," + far);
		pull(my.tourlist);
		settle();

		// Position 1 is the only tour, one past the list's first position.
		shadowOf(my.tourlist.getRefreshableView()).performItemClick(1);
		TourPlayActivity play = next(TourPlayActivity.class);
		assertTrue(play.getIntent().getBooleanExtra("local", false));
		// The title shows the pano's name and its place in the tour, for example "Far 2/2" once
		// the gallery's second item is picked.
		assertEquals(here.getPanoName() + " 1/2", played(play));
		((Gallery) play.findViewById(R.id.gallery)).performItemClick(null, 1, 1);
		assertEquals("Far 2/2", played(play));
		ImageView gyroscope = (ImageView) play.findViewById(R.id.gyroscope);
		// The gyroscope button toggles its image between gyro_sel and gyro_nor.
		gyroscope.performClick();
		assertEquals(R.drawable.gyro_sel, shadowOf(gyroscope.getDrawable()).getCreatedFromResId());
		gyroscope.performClick();
		assertEquals(R.drawable.gyro_nor, shadowOf(gyroscope.getDrawable()).getCreatedFromResId());
		// A tap on the render view hides the title bar and the gallery line, and a second tap
		// shows the title bar again.
		tap(play.findViewById(R.id.renderView));
		assertEquals(View.GONE, play.findViewById(R.id.title_bar).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.galine).getVisibility());
		tap(play.findViewById(R.id.renderView));
		assertEquals(View.VISIBLE, play.findViewById(R.id.title_bar).getVisibility());

		// The right button makes the tour public, both on the server and in the local IsPublic
		// column, and opens a popup. The popup's share item starts a chooser whose inner intent
		// carries the tour's HTML5 link in its text.
		play.findViewById(R.id.right).performClick();
		settle();
		assertEquals(play.getString(R.string.action_success), toast());
		assertEquals(1, serverTours().get(0).getIsPublic());
		assertEquals(1, (int) column("t1", "IsPublic"));
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_share).performClick();
		Intent send = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(serverTours().get(0).getHtml5Link()));

		network(false);
		// Offline, a new player for the same tour shows the no-network dialog, and its positive
		// button finishes the player.
		TourPlayActivity failed = Robolectric.buildActivity(TourPlayActivity.class, play.getIntent()).setup().get();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(play.getString(R.string.nonetwork), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(failed.isFinishing());
	}

	@Test
	public void publicTourDetailFromThePublicList() throws Exception {
		logInWithPanos(2);
		serverTour(app().getGs(), "t1", "Harbour", "1", ids.get(0) + "," + ids.get(1));
		openTours();
		// t1 was made public with "1", so the public tab's tour list shows it.
		PubActivity pub = openTab(main, R.id.radio_button2, "pub");
		pub.findViewById(R.id.roma).performClick();
		settle();
		assertEquals("Harbour", text(row(pub.tourlist, 0).findViewById(R.id.tourName)));
		row(pub.tourlist, 0).findViewById(R.id.btn_info).performClick();
		// A public tour's detail opens CreatTour2Activity. Its gallery holds both panos, and
		// localright copies the link.
		CreatTour2Activity detail = next(CreatTour2Activity.class);
		settle();
		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery);
		assertEquals(2, gallery.getCount());
		detail.findViewById(R.id.localright).performClick();
		assertEquals(serverTours().get(0).getHtml5Link(), clip());
		// Picking a gallery item finishes the detail and starts the player, not local, on Pano 1
		// of 2.
		gallery.performItemClick(null, 1, 1);
		assertTrue(detail.isFinishing());
		TourPlayActivity play = next(TourPlayActivity.class);
		assertFalse(play.getIntent().getBooleanExtra("local", true));
		assertEquals("Pano 1 1/2", played(play));
	}

	@Test
	public void fewerThanTwoPanosAreRefused() throws Exception {
		logInWithPanos(2);
		serverTour(app().getGs(), "t1", "Harbour", "0", ids.get(0) + "," + ids.get(1));
		openTours();
		EditPanoActivity pick = addPanos(0);
		// resumed once more (screen off and on): the tour's panos are selected again, once
		new Instrumentation().callActivityOnPause(pick);
		new Instrumentation().callActivityOnResume(pick);
		// The title counts two selected panos, so the extra resume didn't add the tour's panos
		// again.
		assertEquals(pick.getString(R.string.local_selectedcount, 2), text(pick.findViewById(R.id.title)));
		// Tapping Pano 1 deselects it and leaves one selected. The next step is then refused with
		// a toast, nothing is started and the pick screen stays open.
		pick(pick, "Pano 1");
		pick.findViewById(R.id.localright).performClick();
		assertEquals("新建漫游需要至少选择两张全景图！", toast());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertFalse(pick.isFinishing());
	}

	@Test
	public void orderIsKeptThroughSaveAndReload() throws Exception {
		logInWithPanos(3);
		serverTour(app().getGs(), "t1", "Harbour", "0", ids.get(0) + "," + ids.get(1));
		openTours();
		EditPanoActivity pick = addPanos(0);
		// The pick screen lists the tour's panos first, in tour order. After the drag, the server
		// list has Pano 2's id before Pano 1's.
		assertEquals("Pano 1", text(pick.list.getChildAt(0).findViewById(R.id.panoname)));
		pick.findViewById(R.id.localright).performClick();
		DrapListActivity order = next(DrapListActivity.class);
		dragFirstDown(order);
		order.findViewById(R.id.localright).performClick();
		settle();
		assertEquals(ids.get(1) + "," + ids.get(0), serverTours().get(0).getPanoList());

		pull(my.tourlist);
		settle();
		pick = addPanos(0);
		// After a pull the pick screen gets the order back as the panolist extra, short names each
		// followed by a comma, and lists Pano 2 before Pano 1.
		assertEquals("p2,p1,", pick.getIntent().getStringExtra("panolist"));
		assertEquals("Pano 2", text(pick.list.getChildAt(0).findViewById(R.id.panoname)));
		assertEquals("Pano 1", text(pick.list.getChildAt(1).findViewById(R.id.panoname)));

		// the panos deleted on another device and pulled: the order screen has none to save
		for (String id : ids) {
			new AccountService().DeletePano(app().getAccountID(), app().getUserKey(), id);
		}
		pull(my.list);
		settle();
		// With none of the tour's panos left, saving the order shows the no_pano toast, keeps the
		// screen open and leaves both local bindings of t1.
		pick.findViewById(R.id.localright).performClick();
		order = next(DrapListActivity.class);
		order.findViewById(R.id.localright).performClick();
		assertEquals(my.getString(R.string.no_pano), toast());
		assertFalse(order.isFinishing());
		assertEquals(2, app().getHelper().queryBindUuid("t1").getCount());
	}

	@Test
	public void aTourDeletedBeforeTheNextOnesCoverArrives() throws Exception {
		logInWithPanos(1);
		serverTour(app().getGs(), "t1", "Harbour", "0", ids.get(0));
		// Harbour has one pano and so gets a cover from the image host. Market has none.
		serverTour(app().getGs(), "t2", "Market", "0", "");
		// the image host answers once the tour is deleted
		final CountDownLatch deleted = new CountDownLatch(1);
		final byte[] image = Files.readAllBytes(jpeg("cover.jpg", 64, 32).toPath());
		// imageHost sets http.proxyPort to this host's port, and the handler holds every reply
		// until the latch opens.
		HttpServer host = imageHost(new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					deleted.await();
				} catch (InterruptedException e) {
				}
				ex.getResponseHeaders().set("Content-Type", "image/jpeg");
				ex.sendResponseHeaders(200, image.length);
				ex.getResponseBody().write(image);
				ex.close();
			}
		});
		openTours();
		// Harbour is at index 1, so deleting row 0 removes Market and moves Harbour up to row 0
		// while its cover request is still held.
		assertEquals(1, tour("Harbour"));
		tourRow(0).findViewById(R.id.btn_delete).performClick();
		deleted.countDown();
		// The wait ends when row 0 shows a loaded cover instead of the placeholder, meaning the
		// late image is still set after the rows shifted.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView cover = (ImageView) tourRow(0).findViewById(R.id.image);
				return shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.roam_thumbnail;
			}
		});
		settle();
		// stop(0) closes the host without waiting for open exchanges.
		host.stop(0);
	}
}
