/*
 * Drives PicPlayActivity under Robolectric against the AppTest back end, covering a local pano, a
 * public pano with view counting and likes, load failures, sharing from the my tab, and the
 * CodeShareActivity and ShareActivity screens. Most tests open the viewer through view(), which
 * waits until the loading view is gone. They then check toasts, popups, started intents and
 * back-end state read through listed(). Accounts, uploads and the running back end come from
 * AppTest. A test's logIn and upload calls must therefore run before the lists that show them are
 * opened.
 */
package com.weltaria.jtpano.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.jtpano.AppTest;
import com.weltaria.jtpano.MyActivity;
import com.weltaria.jtpano.PubActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.my.CodeShareActivity;
import com.weltaria.jtpano.my.ShareActivity;
import com.weltaria.jtpano.utils.AccountService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The pano viewer, likes and sharing, and the two share screens that no screen starts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest extends AppTest {

	/** Builds the viewer from the intent a list sent and waits until its pano has loaded. */
	private static PicPlayActivity view(Intent intent) {
		// setup() takes the activity through create, start and resume; play is final so that the
		// anonymous Callable can read its loading view.
		final PicPlayActivity play = Robolectric.buildActivity(PicPlayActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.loading.getVisibility() == View.GONE;
			}
		});
		return play;
	}

	/** The public panos as the back end lists them for the logged-in account. */
	private static PanoNet listed() {
		// Asks for page 1, ten entries, of the logged-in account's public list; returning null
		// when it is empty lets the pulled-pano test assert that the pano is not public yet.
		List<PanoNet> panos = new Gson().fromJson(new AccountService().getPanolist(app().getAccountID(), 1, 10)
				.getJsonArray(), new TypeToken<List<PanoNet>>() {}.getType());
		return panos.isEmpty() ? null : panos.get(0);
	}

	private static int icon(PicPlayActivity play, int id) {
		// Reads the drawable resource id the button's image was created from, which tells the
		// selected icon from the normal one.
		return shadowOf(((ImageButton) play.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void localPanoLoadsFromItsFileAndIsNotSharedBeforeItsUpload() throws Exception {
		// a pano imported into the "my" tab, as MyActivity hands it on: local files, not uploaded
		File image = jpeg("JTPano/Images/Photo_1.jpg", 600, 300);
		// Both pano paths point at the same local JPEG, and the thumbnail path is the same path
		// with Images replaced by Thumbs.
		PanoNet pano = new PanoNet();
		pano.setPanoName("Hall");
		pano.setThumbnail(image.getPath().replace("Images", "Thumbs"));
		pano.setPanoPath(image.getPath());
		pano.setPanoPathSmall(image.getPath());
		pano.setUploaded(1);
		Intent intent = new Intent(app(), PicPlayActivity.class);
		intent.putExtra("pano", pano);
		intent.putExtra("pos", 0);

		PicPlayActivity play = view(intent);
		assertEquals("Hall", text(play.findViewById(R.id.panoname)));
		// No signature line is shown for this local pano.
		assertEquals(View.GONE, play.qianm.getVisibility());
		// Loading leaves a .panoeasy file named after the image in PanoCache, beside the Images
		// folder under the same root.
		assertTrue(new File(image.getParentFile().getParentFile(), "PanoCache/Photo_1.panoeasy").isFile());

		RenderView render = (RenderView) play.findViewById(R.id.renderView);
		// Each tap on the render view toggles the bar layout between gone and visible.
		tap(render);
		assertEquals(View.GONE, play.relativeLayout.getVisibility());
		tap(render);
		assertEquals(View.VISIBLE, play.relativeLayout.getVisibility());
		// The gyroscope button flips the render view's auto flag and swaps its icon to the
		// selected drawable; a second click turns auto off again.
		play.findViewById(R.id.gyroscope).performClick();
		assertTrue(render.auto);
		assertEquals(R.drawable.gyro_sel, icon(play, R.id.gyroscope));
		play.findViewById(R.id.gyroscope).performClick();
		assertFalse(render.auto);

		// For this pano the share button shows a toast and no popup.
		play.findViewById(R.id.right).performClick();
		assertEquals("你好！全景图尚未上传成功，请等待片刻", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app()).getLatestPopupWindow());
		// the request that makes the pano public is sent all the same; its answer is toasted too
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
	}

	@Test
	public void publicPanoLoadsFromTheNetworkCountsTheViewAndTakesLikes() throws Exception {
		// The viewer logs in as one account and opens a public pano uploaded by another, so the
		// signature names the uploader and the like is counted for the viewer.
		logIn("ann@example.com");
		upload(account("bob@example.com", "Bob"), "garden", "1");
		final PubActivity pub = openPub(1);
		// Position 1 selects the entry that is checked below as pub.dataArray.get(0).
		shadowOf(pub.list.getRefreshableView()).performItemClick(1);
		PicPlayActivity play = view(shadowOf(app()).getNextStartedActivity());
		assertEquals("100%", text(play.loading));
		assertEquals("garden", text(play.findViewById(R.id.panoname)));
		// The signature is © followed by the current year and the uploader's nickname.
		assertEquals("©" + Calendar.getInstance().get(Calendar.YEAR) + " Bob", text(play.qianm));
		// Opening the viewer raises the back end's visit count to 1; the wait allows the count to
		// arrive after the viewer is shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed().getVisitCount() == 1;
			}
		});

		// openmore works as the like button: the first click swaps to the selected icon and sets
		// the like both in PubActivity's list entry and on the back end, and the second click
		// undoes both.
		play.findViewById(R.id.openmore).performClick();
		assertEquals(R.drawable.like_btn_sel, icon(play, R.id.openmore));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pub.dataArray.get(0).getLikeCount() == 1 && listed().getIsCurrentUserLiked() == 1;
			}
		});
		play.findViewById(R.id.openmore).performClick();
		assertEquals(R.drawable.like_btn_nor, icon(play, R.id.openmore));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pub.dataArray.get(0).getLikeCount() == 0 && listed().getLikeCount() == 0;
			}
		});
	}

	@Test
	public void aFailedLoadShowsADialogThatClosesTheViewer() throws Exception {
		upload(account("bob@example.com", "Bob"), "garden", "1");
		PubActivity pub = openPub(1);
		// The back end is stopped before the click, so the viewer's load fails.
		backend.stop();
		shadowOf(pub.list.getRefreshableView()).performItemClick(1);
		// view() is not used here, since its wait is for a finished load.
		final PicPlayActivity play = next(PicPlayActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.play_downloadfailed), shadowOf(dialog).getMessage().toString());
		// The dialog's positive button finishes the viewer.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.isFinishing();
			}
		});
	}

	@Test
	public void anUndecodablePanoShowsTheFailedDialogAndItsAddressLoadsOnceItHoldsAPicture() throws Exception {
		// The valid bytes are kept so that the same file can be restored after the failing run.
		File file = jpeg("far.jpg", 600, 300);
		byte[] picture = Files.readAllBytes(file.toPath());
		// the JPEG mark, then no image
		Files.write(file.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4 });
		// Gson builds the pano from unquoted keys, with only a small-image file URI and the local
		// flag off, so the viewer loads from that address.
		PanoNet pano = new Gson().fromJson("{PanoName:Far,CreateTime:'2024-05-01',PanoPathSmall:'"
				+ Uri.fromFile(file) + "'}", PanoNet.class);
		Intent intent = new Intent(app(), PicPlayActivity.class);
		intent.putExtra("pano", pano);
		intent.putExtra("local", false);
		Robolectric.buildActivity(PicPlayActivity.class, intent).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(app().getString(R.string.play_downloadfailed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Writing the real picture back under the same address lets a second viewer, built from
		// the same intent, load it and show the name.
		Files.write(file.toPath(), picture);
		assertEquals("Far", text(view(intent).findViewById(R.id.panoname)));
	}

	@Test
	public void pulledPanoLoadsFromItsAddressAndSharingMakesItPublicThenHandsItsLinkToTheChooser() throws Exception {
		logIn("ann@example.com");
		// The pano is uploaded under the logged-in account and is not public, so listed() below
		// starts as null.
		upload(app().getGs(), "hall", "0");
		// The my tab's activity is looked up by the id my in the main tab's LocalActivityManager.
		final MyActivity my = (MyActivity) mainTab().get().getLocalActivityManager().getActivity("my");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return my.dataArray.size() == 1;
			}
		});
		// a pano made on another device: no copy here, so the viewer loads it from its address
		shadowOf(my.list.getRefreshableView()).performItemClick(1);
		PicPlayActivity play = view(shadowOf(app()).getNextStartedActivity());
		assertEquals(null, listed());

		// Here the share button opens the popup and makes the pano public; the success toast marks
		// the end of that request.
		play.findViewById(R.id.right).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app().getString(R.string.action_successpublic).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("hall", listed().getPanoName());
		// The popup's share item starts a chooser around an ACTION_SEND whose text is the share
		// text, the pano name and its HTML5 link on separate lines.
		popup.getContentView().findViewById(R.id.popup_share).performClick();
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app().getString(R.string.play_sharetext) + "\nhall\n" + listed().getHtml5Link(),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void codeShareShowsCopiesAndMailsTheCodesAndShareSwitchesFlip() throws Exception {
		// CodeShareActivity gets flash and html5 links, a password under mima, and the pano flag.
		Intent intent = new Intent(app(), CodeShareActivity.class);
		intent.putExtra("flash", "http://cloud.panohost.example/flash/pano/abc");
		intent.putExtra("html5", "http://cloud.panohost.example/sharepano/abc");
		intent.putExtra("mima", "1234");
		intent.putExtra("pano", true);
		CodeShareActivity codes = Robolectric.buildActivity(CodeShareActivity.class, intent).setup().get();
		// The expected embed code uses an embedpano path with the same key as the html5 link, and
		// a frame 600 wide and 360 high.
		String embed = "<iframe src=\"http://cloud.panohost.example/embedpano/abc/\" frameborder=\"0\" width=\"600\" height=\"360\" />";
		assertEquals(embed, text(codes.findViewById(R.id.et05)));
		assertEquals("1234", text(codes.findViewById(R.id.et02)));
		// butt4 copies the embed code to the clipboard and shows a toast; localright then starts a
		// mail intent whose body holds the password after a colon.
		codes.findViewById(R.id.butt4).performClick();
		assertEquals(embed, clip());
		assertEquals(app().getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
		codes.findViewById(R.id.localright).performClick();
		Intent mail = shadowOf(codes).getNextStartedActivity();
		assertEquals("message/rfc822", mail.getType());
		assertEquals(app().getString(R.string.code_sharetext2), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(":1234\n"));

		Intent share = new Intent(app(), ShareActivity.class);
		share.putExtra("url", jpeg("share.jpg", 400, 200).getPath());
		share.putExtra("name", "Hall");
		share.putExtra("sn", "abc");
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		// ShareActivity puts the share text before the name, and the 400x200 picture is shown with
		// an intrinsic width of 200.
		assertEquals(app().getString(R.string.play_sharetext) + "Hall", text(screen.findViewById(R.id.sharetext)));
		assertEquals(200, ((android.widget.ImageView) screen.findViewById(R.id.shareimg)).getDrawable().getIntrinsicWidth());
		View slip = screen.findViewById(R.id.slipswitch1);
		// One tap changes the colour drawn on the switch's on side, and a second tap brings it
		// back.
		int before = pixel(slip);
		tap(slip);
		assertNotEquals(before, pixel(slip));
		tap(slip);
		assertEquals(before, pixel(slip));
	}

	/** The colour drawn at the right quarter of the switch, where the slider sits when it is on. */
	private static int pixel(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// For a view 200 wide and 40 high, this samples the pixel at (150, 20).
		return bitmap.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2);
	}
}
