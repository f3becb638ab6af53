package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.my.EditName2Activity;
import com.weltaria.jtpano.my.LikePanoActivity;
import com.weltaria.jtpano.play.PicPlayActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.FormFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The public gallery (panos and tours), the public pano detail and the liked panos.
 */
public class PublicGalleryTest extends AppTest {

	/** Registers another account through AccountService and logs it in there. */
	public static TestGson author(String account) {
		AccountService service = new AccountService();
		assertEquals(1, service.register(account, "Bob", "secret").getRetState());
		return new Gson().fromJson(service.login(account, "secret").getData().toString(), TestGson.class);
	}

	/** Uploads a pano as the app's upload does; returns its PanoID. */
	public static String upload(TestGson user, String name, String isPublic) throws Exception {
		File file = File.createTempFile("pano", ".jpg");
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", file);
		Map params = new HashMap();
		params.put("LocalPanoID", name);
		params.put("panoname", name);
		params.put("panodesc", "About " + name);
		params.put("IsPublic", isPublic);
		params.put("UserKey", user.getUserKey());
		return new JSONObject(new AccountService().uploadPano(params, user.getAccountID(), file.getPath()))
				.getJSONObject("o").getString("ID");
	}

	private static void tour(TestGson user, String name, String isPublic) {
		Map params = new HashMap();
		params.put("TourName", name);
		params.put("TourDetail", "");
		params.put("TourType", "0");
		params.put("LocalTourID", name);
		params.put("IsPublic", isPublic);
		assertEquals(1, new AccountService().SyncTour(params, user.getAccountID(), user.getUserKey()).getRetState());
	}

	/** The pub tab as MainTab starts it, after its first refresh. */
	public static PubActivity openPub(final int rows) {
		final PubActivity pub = Robolectric.buildActivity(PubActivity.class).setup().get();
		waitForRows(pub.list, rows);
		return pub;
	}

	static void waitForRows(final PullToRefreshSwipeListView list, final int rows) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getRefreshableView().getCount() == rows + 1;
			}
		});
	}

	/** Pulls the list down, lets go and waits until the spinner stops. */
	static void refresh(final PullToRefreshSwipeListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
		assertEquals(View.VISIBLE, list.getLoadingLayoutProxy().getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getLoadingLayoutProxy().getVisibility() == View.GONE;
			}
		});
	}

	/** Scrolls to the last row and stops there. */
	static void reachEnd(PullToRefreshSwipeListView list) {
		ListView view = list.getRefreshableView();
		AbsListView.OnScrollListener scroll = shadowOf(view).getOnScrollListener();
		scroll.onScroll(view, 0, view.getCount(), view.getCount());
		scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScroll(view, 0, 1, view.getCount());
	}

	static View row(PullToRefreshSwipeListView list, int position) {
		ListView view = list.getRefreshableView();
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	public static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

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
		TestGson bob = author("bob@example.com");
		for (int i = 0; i < 11; i++) {
			upload(bob, "p" + i, "1");
		}
		upload(bob, "hidden", "0");
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		PubActivity pub = (PubActivity) main.getLocalActivityManager().getActivity("pub");
		waitForRows(pub.list, 10);
		assertEquals("p10 p9 p8 p7 p6 p5 p4 p3 p2 p1", names(pub.dataArray));
		assertEquals("p10", ((TextView) row(pub.list, 1).findViewById(R.id.panoname)).getText().toString());
		reachEnd(pub.list);
		waitForRows(pub.list, 11);
		upload(bob, "newest", "1");
		refresh(pub.list);
		assertEquals("newest p10 p9 p8 p7 p6 p5 p4 p3 p2 p0", names(pub.dataArray));

		backend.stop();
		refresh(pub.list);
		assertEquals(11, pub.dataArray.size());
		PubActivity again = Robolectric.buildActivity(PubActivity.class).setup().get();
		assertEquals("newest p10 p9 p8 p7 p6 p5 p4 p3 p2", names(again.dataArray));
		reachEnd(again.list);
		waitForRows(again.list, 11);
		reachEnd(again.list);
		refresh(again.list);
		assertEquals("newest p10 p9 p8 p7 p6 p5 p4 p3 p2 p0", names(again.dataArray));
	}

	@Test
	public void publicToursPageRefreshAndComeFromTheCache() throws Exception {
		TestGson bob = author("bob@example.com");
		for (int i = 0; i < 11; i++) {
			tour(bob, "t" + i, "1");
		}
		tour(bob, "hidden", "0");
		PubActivity pub = openPub(0);
		pub.findViewById(R.id.roma).performClick();
		assertEquals(View.GONE, pub.list.getVisibility());
		waitForRows(pub.tourlist, 10);
		assertEquals("t10 t9 t8 t7 t6 t5 t4 t3 t2 t1", names(pub.Tours));
		reachEnd(pub.tourlist);
		waitForRows(pub.tourlist, 11);
		tour(bob, "newest", "1");
		refresh(pub.tourlist);
		assertEquals("newest t10 t9 t8 t7 t6 t5 t4 t3 t2 t0", names(pub.Tours));

		backend.stop();
		PubActivity again = Robolectric.buildActivity(PubActivity.class).setup().get();
		again.findViewById(R.id.roma).performClick();
		waitForRows(again.tourlist, 10);
		reachEnd(again.tourlist);
		waitForRows(again.tourlist, 11);
		assertEquals(names(pub.Tours), names(again.Tours));
	}

	@Test
	public void panoInfoShowsTheDetailCopiesTheLinkAndOpensTheViewer() throws Exception {
		String id = upload(author("bob@example.com"), "garden", "1");
		TestGson carol = author("carol@example.com");
		File photo = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		new AccountService().updatePhoto(new FormFile(photo, "file", "image/jpeg"), carol.getAccountID(), carol.getUserKey());
		new AccountService().likePano(id, "", carol.getAccountID(), carol.getUserKey());
		PubActivity pub = openPub(1);
		PanoNet pano = pub.dataArray.get(0);
		row(pub.list, 1).findViewById(R.id.btn_info).performClick();
		final EditName2Activity detail = Robolectric.buildActivity(EditName2Activity.class,
				shadowOf(app()).getNextStartedActivity()).setup().get();
		assertEquals("garden", text(detail, R.id.name));
		assertEquals(pano.getShootTime(), text(detail, R.id.time));
		assertEquals("About garden", text(detail, R.id.dizhi));
		assertEquals("0", text(detail, R.id.viewcount));
		assertEquals("1 likes", text(detail, R.id.zcount));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.tou1)).getDrawable() != null;
			}
		});
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tou1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tou2).getVisibility());

		detail.findViewById(R.id.right).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(pano.getHtml5Link(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app().getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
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
		TestGson bob = author("bob@example.com");
		upload(bob, "other", "1");
		for (int i = 0; i < 11; i++) {
			new AccountService().likePano(upload(bob, "p" + i, "1"), "", app().getAccountID(), app().getUserKey());
		}
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.likepano).performClick();
		LikePanoActivity likes = Robolectric.buildActivity(LikePanoActivity.class,
				shadowOf(user).getNextStartedActivity()).setup().get();
		PullToRefreshSwipeListView list = (PullToRefreshSwipeListView) likes.findViewById(R.id.likelist);
		waitForRows(list, 10);
		reachEnd(list);
		waitForRows(list, 11);
		assertEquals("p10 p9 p8 p7 p6 p5 p4 p3 p2 p1 p0", names(likes.dataArray));

		shadowOf(list.getRefreshableView()).performItemClick(2);
		Intent play = shadowOf(app()).getNextStartedActivity();
		assertEquals("p9", ((PanoNet) play.getSerializableExtra("pano")).getPanoName());
		assertFalse(play.getBooleanExtra("local", true));
		row(list, 1).findViewById(R.id.btn_info).performClick();
		Intent info = shadowOf(app()).getNextStartedActivity();
		assertEquals(EditName2Activity.class.getName(), info.getComponent().getClassName());
		assertEquals("p10", ((PanoNet) info.getSerializableExtra("pano")).getPanoName());
	}
}
