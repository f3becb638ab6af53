/*
 * Drives the "more" tab as MainTab hosts it under Robolectric. Each test opens the tab through
 * moreTab, finds a row by its visible label with the recursive row search, clicks it, and then
 * checks the intent, toast, dialog or file change that follows. The update check is steered
 * through the jtpano.appversion system property. Work that runs off the main thread is awaited
 * with waitFor, which polls until a toast or dialog appears.
 */
package com.weltaria.jtpano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltaria.jtpano.more.AboutActivity;
import com.weltaria.jtpano.more.AboutPanoActivity;
import com.weltaria.jtpano.more.ContactActivity;
import com.weltaria.jtpano.more.HelpActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The "more" tab's rows, each tapped on the tab as MainTab hosts it. */
public class MoreTabTest extends AppTest {

	@After
	public void clearVersion() {
		// checkUpdate sets this property, so it is cleared here to keep a version offered in one
		// test from reaching the next test.
		System.clearProperty("jtpano.appversion");
	}

	/** Opens MainTab, picks the "more" tab and returns the activity it hosts. */
	private static MoreActivity moreTab() {
		return openTab(mainTab().get(), R.id.radio_button5, "more");
	}

	/** Taps the row whose label is the given string and returns the screen it starts, if any. */
	private static Intent tap(MoreActivity more, int label) {
		// The click lands on the row container, not on the label's TextView. A label that cannot
		// be found yields null, which fails here with a NullPointerException.
		row(more.findViewById(R.id.ll_main), more.getString(label)).performClick();
		// This is null when the tap started nothing, which is how the review test detects the case
		// where only a toast is shown.
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Searches the view tree depth first and returns the parent of the first TextView whose text
	 * equals the label, or null.
	 */
	private static View row(View v, String label) {
		if (v instanceof TextView && label.equals(text(v))) {
			return (View) v.getParent();
		}
		// The instanceof check in the loop condition means a leaf view that is not the label skips
		// the loop and falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = row(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void feedbackHandsOverToMail() {
		// The mail intent is wrapped in a chooser, so the outer intent is checked first and the
		// SENDTO intent is then read from EXTRA_INTENT.
		Intent chooser = tap(moreTab(), R.string.more_requireandfeedback);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}

	@Test
	public void reviewOpensStoreOrToasts() {
		// With checkActivities on, an intent that no activity resolves is not recorded as started.
		// The first tap finds no market handler, so the app can only show a toast.
		shadowOf(app()).checkActivities(true);
		MoreActivity more = moreTab();
		assertNull(tap(more, R.string.more_giveusreview));
		assertEquals(more.getString(R.string.more_nofindstore), ShadowToast.getTextOfLatestToast());

		// Registers an activity whose filter takes VIEW intents with the market scheme in the
		// DEFAULT category, so the second tap's intent resolves and is recorded.
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, filter);
		Intent market = tap(more, R.string.more_giveusreview);
		// The details URI carries the app's own package name as its id.
		assertEquals("market://details?id=com.weltaria.jtpano", market.getDataString());
	}

	@Test
	public void helpRowShowsHelpPages() {
		HelpActivity help = open(HelpActivity.class, tap(moreTab(), R.string.more_help));
		help.findViewById(R.id.button1).performClick();
		// Clicking button1 on the help screen is expected to start MainTab.
		assertEquals(MainTab.class.getName(), started());
	}

	@Test
	public void aboutShowsVersionContactAndWebsite() {
		AboutActivity about = open(AboutActivity.class, tap(moreTab(), R.string.more_about));
		// 3.6.5 is the installed version name, and the update test compares offered versions
		// against it.
		assertTrue(text(about.findViewById(R.id.version)).contains("3.6.5"));
		about.findViewById(R.id.lxwm).performClick();
		// Screens started from AboutActivity are read from its own shadow rather than from the
		// application's shadow.
		ContactActivity contact = open(ContactActivity.class, shadowOf(about).getNextStartedActivity());
		contact.findViewById(R.id.contact_back).performClick();
		// contact_back finishes the contact screen instead of starting another screen.
		assertTrue(contact.isFinishing());
		about.findViewById(R.id.fwwz).performClick();
		// The website row opens the same web screen as the other-products and lens rows; only the
		// loaded page differs.
		AboutPanoActivity site = open(AboutPanoActivity.class, shadowOf(about).getNextStartedActivity());
		assertEquals("http://www.vendor.example/",
				shadowOf((WebView) site.findViewById(R.id.moreweb)).getLastLoadedUrl());
	}

	@Test
	public void lensPageGoesBackForwardAndCloses() {
		MoreActivity more = moreTab();
		AboutPanoActivity other = open(AboutPanoActivity.class, tap(more, R.string.more_otherproducts));
		assertEquals("http://www.vendor.example/android_recommend_app/",
				shadowOf((WebView) other.findViewById(R.id.moreweb)).getLastLoadedUrl());
		AboutPanoActivity lens = open(AboutPanoActivity.class, tap(more, R.string.more_aboutlens));
		WebView web = (WebView) lens.findViewById(R.id.moreweb);
		// getUrl is used here because the back and forward clicks below move it through the
		// WebView shadow's history.
		assertEquals("http://www.vendor.example/lm360/", web.getUrl());
		// With two entries pushed, the second one is current. So left steps back to the first
		// entry, and right steps forward to the second again.
		shadowOf(web).pushEntryToHistory("http://www.vendor.example/lm360/");
		shadowOf(web).pushEntryToHistory("http://www.vendor.example/lm360/buy");
		lens.findViewById(R.id.left).performClick();
		assertEquals("http://www.vendor.example/lm360/", web.getUrl());
		lens.findViewById(R.id.right).performClick();
		assertEquals("http://www.vendor.example/lm360/buy", web.getUrl());
		// webleft closes the screen rather than moving back in history.
		lens.findViewById(R.id.webleft).performClick();
		assertTrue(lens.isFinishing());
	}

	/** Taps "check for updates" with the back end offering the given version; returns the dialog, if any. */
	private static AlertDialog checkUpdate(MoreActivity more, String version) {
		System.setProperty("jtpano.appversion", version);
		// Both shadows are reset so that the wait below sees only the toast or dialog produced by
		// this tap, not one left by an earlier call.
		ShadowToast.reset();
		ShadowDialog.reset();
		tap(more, R.string.more_checkupdate);
		// The check finishes off the main thread, so the test polls until either a dialog (newer
		// version) or a toast (same version) appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null;
			}
		});
		// This is null when only the toast appeared, because the dialog shadow was reset before
		// the tap.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionsOfferDownloadAndTheSameVersionToasts() {
		MoreActivity more = moreTab();
		// 3.6.8 and 3.7.0 are newer than the installed 3.6.5, so they open a dialog. Offering
		// 3.6.5 itself gives the latest-version toast instead.
		assertTrue(checkUpdate(more, "3.6.8") != null);
		assertNull(checkUpdate(more, "3.6.5"));
		assertEquals(more.getString(R.string.more_isthelaestversion), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = checkUpdate(more, "3.7.0");
		assertEquals("Version 3.7.0", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts a view of an APK whose file name is built from the offered
		// version.
		assertEquals("http://cloud.panohost.example/apk/jtpano-3.7.0.apk",
				shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void clearCacheEmptiesBothFolders() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// One file sits directly in Imgcach and one sits in a subfolder of PanoCache, so the check
		// also covers nested files.
		File[] cached = { new File(root, "JTPano/Imgcach/a.jpg"), new File(root, "JTPano/PanoCache/b/c.jpg") };
		for (File f : cached) {
			f.getParentFile().mkdirs();
			// createNewFile returning true proves the file did not exist before, so a leftover
			// file cannot satisfy the later exists check.
			assertTrue(f.createNewFile());
		}
		MoreActivity more = moreTab();
		// The clear row first asks for confirmation. The positive button starts the deletion, and
		// the success toast appears when it ends, which is what the wait polls for.
		tap(more, R.string.more_clear);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		for (File f : cached) {
			assertFalse(f.exists());
		}
		assertEquals(more.getString(R.string.action_success), ShadowToast.getTextOfLatestToast());
	}
}
