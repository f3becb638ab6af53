/*
 * Runs PanoUtils2 uploads against the back end that AppTest starts for each test. One test sends
 * four one-colour shots with a progress callback and checks the progress sequence. It then polls
 * the stitch until it finishes, checks the colours in the resulting panorama and finds it first in
 * the account's list. The other test checks that the nine-argument getPano returns null within
 * five seconds.
 */
package com.weltaria.android.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.weltaria.jtpano.AppTest;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.HttpHelper;

public class PanoUtils2Test extends AppTest {

	@Test
	public void fourShotsGoInOneUploadWithProgressAndComeBackStitched() throws Exception {
		AccountService service = new AccountService();
		TestGson user = account("cam@example.com", "Cam");
		String id = String.valueOf(user.getAccountID());
		String key = user.getUserKey();

		// Each shot gets its own colour, so its place in the stitched panorama can be checked
		// further down.
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
		String[] shots = new String[4];
		long bytes = 0;
		for (int i = 0; i < 4; i++) {
			File file = jpeg("Photo_a_" + (i + 1) + ".jpg", 300, 300, colors[i].getRGB());
			shots[i] = file.getPath();
			bytes += file.length();
		}
		final List<long[]> calls = new ArrayList<long[]>();
		String reply = new PanoUtils2(app(), true).getPano(shots, "guid-1", 1, "dev",
				"en", "Photo_a", "PanoShoot", "3.6.5", "0", "0", id, key, "0", "", 0, "0", new CallBackProess() {
					public void execute(long sent, long total) {
						calls.add(new long[] { sent, total });
					}
				});

		long total = calls.get(0)[1];
		// The reported total counts more than the four files' bytes alone, and more than four
		// calls rules out one report per file.
		assertTrue(total > bytes);
		assertTrue(calls.size() > 4);
		for (int i = 1; i < calls.size(); i++) {
			assertTrue(calls.get(i)[0] > calls.get(i - 1)[0]);
		}
		assertEquals(total, calls.get(calls.size() - 1)[0]);
		assertEquals(total, calls.get(calls.size() - 1)[1]);

		// polled as MyActivity does until the stitch is finished
		String panoid = new JSONObject(reply).getJSONObject("o").getString("panoid");
		HashMap<String, String> poll = new HashMap<String, String>();
		poll.put("action", "panoprogresspano");
		poll.put("panoid", panoid);
		HttpHelper helper = new HttpHelper();
		JSONObject done = new JSONObject(helper.postProgress(poll));
		// At most four progress requests are made in all: the one above and up to three more while
		// RetState stays "0".
		for (int i = 0; i < 3 && done.getString("RetState").equals("0"); i++) {
			done = new JSONObject(helper.postProgress(poll));
		}
		assertEquals("1", done.getString("RetState"));
		BufferedImage pano = ImageIO.read(new URL(done.getJSONObject("o").getString("pano2kT1kUrl")));
		assertEquals(pano.getWidth(), 2 * pano.getHeight());
		for (int i = 0; i < 4; i++) {
			// Samples the vertical middle at the centre of each horizontal quarter, expected in
			// shot order: for a width of 2048 these are x = 256, 768, 1280 and 1792.
			Color c = new Color(pano.getRGB(pano.getWidth() * (2 * i + 1) / 8, pano.getHeight() / 2));
			// The summed difference over the three channels must stay under 40, which leaves room
			// for colour changes from JPEG coding and stitching.
			assertTrue(Math.abs(c.getRed() - colors[i].getRed()) + Math.abs(c.getGreen() - colors[i].getGreen())
					+ Math.abs(c.getBlue() - colors[i].getBlue()) < 40);
		}

		JSONArray mine = new JSONArray(service.getMyPanolist(Integer.parseInt(id), key).getJsonArray());
		assertEquals(panoid, mine.getJSONObject(0).getString("LocalPanoID"));
	}

	/** Without a key check, the overloads that wait for one upload nothing and return. */
	@Test
	public void overloadsThatWaitForTheKeyCheckReturnNullWithoutIt() throws Exception {
		final String[] shot = { jpeg("Photo_b_1.jpg", 30, 30).getPath() };
		final PanoUtils2 utils = new PanoUtils2(app(), true);
		final String[] reply = { "waiting" };
		Thread upload = new Thread() {
			public void run() {
				try {
					reply[0] = utils.getPano(shot, "key", 1, "dev", "en", "PanoShoot", "3.6.5", "0", "0");
				} catch (Exception e) {
					reply[0] = e.toString();
				}
			}
		};
		// As a daemon, a call that never returns does not keep the JVM alive. After the
		// five-second join, a reply still reading "waiting" fails the assertion, and an exception
		// leaves its text in the reply instead.
		upload.setDaemon(true);
		upload.start();
		upload.join(5000);
		assertNull(reply[0]);
	}
}
