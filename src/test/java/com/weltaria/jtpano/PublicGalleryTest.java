/*
 * Exercises the public gallery screens. Each test fills the server with panos or tours from a
 * second account, then opens the gallery and checks paging in pages of ten, pull-to-refresh, and
 * what a new PubActivity shows once the back end is stopped. reachEnd drives the list's scroll
 * listener to ask for the next page. names flattens PanoNet or TourView rows into one
 * space-separated string that the assertions compare. Other tests open the pano detail screen and
 * the liked panos list and read the intents they start.
 */
package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.my.EditName2Activity;
import com.weltaria.jtpano.my.LikePanoActivity;
import com.weltaria.jtpano.play.PicPlayActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.FormFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The public gallery (panos and tours), the public pano detail and the liked panos.
 */
public class PublicGalleryTest extends AppTest {

	/** Scrolls to the last row and stops there. */
	static void reachEnd(PullToRefreshSwipeListView list) {
		// The scroll listener is read from the inner ListView that the pull-to-refresh wrapper
		// holds.
		ListView view = list.getRefreshableView();
		AbsListView.OnScrollListener scroll = shadowOf(view).getOnScrollListener();
		// The listener is first told that every row, from 0 to getCount(), is visible, so the last
		// one is in view.
		scroll.onScroll(view, 0, view.getCount(), view.getCount());
		// The scroll then stops in the idle state while the end is still in view.
		scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// It ends with a scroll that shows a single row, so the listener no longer has the last
		// row in view when the next reachEnd call begins.
		scroll.onScroll(view, 0, 1, view.getCount());
	}

	/**
	 * Any row that isn't a PanoNet is cast to TourView, so a list of other objects throws
	 * ClassCastException. An empty list gives an empty string after the trim.
	 */
	private static String names(List<?> rows) {
		StringBuilder s = new StringBuilder();
		for (Object row : rows) {
			s.append(row instanceof PanoNet ? ((PanoNet) row).getPanoName()
					: ((TourView) row).getTourName()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void publicPanosPageRefreshAndComeFromTheCacheWithTheBackEndGone() throws Exception {
		TestGson bob = account("bob@example.com", "Bob");
		for (int i = 0; i < 11; i++) {
			upload(bob, "p" + i, "1");
		}
		// This pano is uploaded with "0" and never appears in any list asserted below.
		upload(bob, "hidden", "0");
		PubActivity pub = openPub(10);
		// The first page holds ten rows, newest first, so p0 is left for page 2.
		assertEquals("p10 p9 p8 p7 p6 p5 p4 p3 p2 p1", names(pub.dataArray));
		assertEquals("p10", text(row(pub.list, 0).findViewById(R.id.panoname)));
		// Reaching the end loads page 2, which holds only p0.
		reachEnd(pub.list);
		waitForRows(pub.list, 11);
		upload(bob, "newest", "1");
		pull(pub.list);
		// After the pull the newest pano is at the top, p1 is gone and p0 stays. The refresh
		// replaces only the first ten rows and keeps the row that page 2 brought.
		assertEquals("newest p10 p9 p8 p7 p6 p5 p4 p3 p2 p0", names(pub.dataArray));

		backend.stop();
		// With the back end stopped, a pull leaves all 11 rows in place.
		pull(pub.list);
		assertEquals(11, pub.dataArray.size());
		PubActivity again = Robolectric.buildActivity(PubActivity.class).setup().get();
		// A new PubActivity with no back end shows the ten rows of the last refresh, so the first
		// page comes from what was stored then.
		assertEquals("newest p10 p9 p8 p7 p6 p5 p4 p3 p2", names(again.dataArray));
		reachEnd(again.list);
		// Page 2 comes back without the back end as well. After a second reachEnd and a pull, the
		// names match the live list before the stop.
		waitForRows(again.list, 11);
		reachEnd(again.list);
		pull(again.list);
		assertEquals("newest p10 p9 p8 p7 p6 p5 p4 p3 p2 p0", names(again.dataArray));
	}

	@Test
	public void publicToursPageRefreshAndComeFromTheCache() throws Exception {
		TestGson bob = account("bob@example.com", "Bob");
		for (int i = 0; i < 11; i++) {
			serverTour(bob, "t" + i, "t" + i, "1", "");
		}
		serverTour(bob, "hidden", "hidden", "0", "");
		PubActivity pub = openPub(0);
		// The roma button switches the screen to the tours list and hides the pano list.
		pub.findViewById(R.id.roma).performClick();
		assertEquals(View.GONE, pub.list.getVisibility());
		waitForRows(pub.tourlist, 10);
		assertEquals("t10 t9 t8 t7 t6 t5 t4 t3 t2 t1", names(pub.Tours));
		reachEnd(pub.tourlist);
		waitForRows(pub.tourlist, 11);
		serverTour(bob, "newest", "newest", "1", "");
		pull(pub.tourlist);
		// The tours page the same way the panos do: ten newest tours, then t0 on page 2, then a
		// pull that adds the newest tour and drops t1.
		assertEquals("newest t10 t9 t8 t7 t6 t5 t4 t3 t2 t0", names(pub.Tours));

		backend.stop();
		PubActivity again = Robolectric.buildActivity(PubActivity.class).setup().get();
		again.findViewById(R.id.roma).performClick();
		// Without the back end a new screen rebuilds both tour pages with the same names the live
		// list showed.
		waitForRows(again.tourlist, 10);
		reachEnd(again.tourlist);
		waitForRows(again.tourlist, 11);
		assertEquals(names(pub.Tours), names(again.Tours));
	}

	@Test
	public void panoInfoShowsTheDetailCopiesTheLinkAndOpensTheViewer() throws Exception {
		String id = upload(account("bob@example.com", "Bob"), "garden", "1");
		TestGson carol = account("carol@example.com", "Carol");
		// The second account sets a profile photo and likes the pano, so the detail screen has one
		// like and one liker's photo to show.
		new AccountService().updatePhoto(new FormFile(jpeg("photo.jpg", 16, 16), "file", "image/jpeg"), carol.getAccountID(), carol.getUserKey());
		new AccountService().likePano(id, "", carol.getAccountID(), carol.getUserKey());
		PubActivity pub = openPub(1);
		PanoNet pano = pub.dataArray.get(0);
		row(pub.list, 0).findViewById(R.id.btn_info).performClick();
		final EditName2Activity detail = next(EditName2Activity.class);
		assertEquals("garden", text(detail.findViewById(R.id.name)));
		assertEquals(pano.getShootTime(), text(detail.findViewById(R.id.time)));
		assertEquals("About garden", text(detail.findViewById(R.id.dizhi)));
		assertEquals("0", text(detail.findViewById(R.id.viewcount)));
		assertEquals("1 likes", text(detail.findViewById(R.id.zcount)));
		// The liker's photo is loaded off the main thread, so the test waits for the drawable
		// before checking visibility. With one liker only the first avatar slot shows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.tou1)).getDrawable() != null;
			}
		});
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tou1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tou2).getVisibility());

		// The right button copies the pano's HTML5 link to the clipboard and confirms with a
		// toast.
		detail.findViewById(R.id.right).performClick();
		assertEquals(pano.getHtml5Link(), clip());
		assertEquals(app().getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
		// Tapping the image starts the player with the pano as a Serializable extra and local set
		// to false, and it finishes the detail screen.
		detail.findViewById(R.id.image).performClick();
		Intent play = shadowOf(app()).getNextStartedActivity();
		assertEquals(PicPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(id, ((PanoNet) play.getSerializableExtra("pano")).getPanoID());
		assertFalse(play.getBooleanExtra("local", true));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void likedPanosAreListedByPagesAndOpenTheViewerOrTheDetail() throws Exception {
		logIn("ann@example.com");
		TestGson bob = account("bob@example.com", "Bob");
		// One pano the user doesn't like plus eleven liked ones, so the list holds exactly the
		// liked eleven, p10 first.
		upload(bob, "other", "1");
		for (int i = 0; i < 11; i++) {
			new AccountService().likePano(upload(bob, "p" + i, "1"), "", app().getAccountID(), app().getUserKey());
		}
		UserActivity user = openTab(mainTab().get(), R.id.radio_button4, "user");
		// The liked list is reached through the user tab's likepano button.
		user.findViewById(R.id.likepano).performClick();
		LikePanoActivity likes = next(LikePanoActivity.class);
		PullToRefreshSwipeListView list = (PullToRefreshSwipeListView) likes.findViewById(R.id.likelist);
		waitForRows(list, 10);
		// the end seen again while page 2 loads asks for it once
		reachEnd(list);
		reachEnd(list);
		waitForRows(list, 11);
		// An empty AsyncTask runs only after every task queued before it on the default serial
		// executor. Once it is FINISHED, the page loads are done and the names check sees the
		// final list.
		final AsyncTask<Void, Void, Void> queued = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return queued.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		// Exactly eleven names with none repeated shows that page 2 was appended once, despite the
		// two reachEnd calls.
		assertEquals("p10 p9 p8 p7 p6 p5 p4 p3 p2 p1 p0", names(likes.dataArray));

		// The ListView position runs one ahead of dataArray, so position 2 opens p9, the second
		// row.
		shadowOf(list.getRefreshableView()).performItemClick(2);
		Intent play = shadowOf(app()).getNextStartedActivity();
		assertEquals("p9", ((PanoNet) play.getSerializableExtra("pano")).getPanoName());
		assertFalse(play.getBooleanExtra("local", true));
		// The info button opens the detail screen with its row's pano as the extra.
		row(list, 0).findViewById(R.id.btn_info).performClick();
		Intent info = shadowOf(app()).getNextStartedActivity();
		assertEquals(EditName2Activity.class.getName(), info.getComponent().getClassName());
		assertEquals("p10", ((PanoNet) info.getSerializableExtra("pano")).getPanoName());
	}
}
