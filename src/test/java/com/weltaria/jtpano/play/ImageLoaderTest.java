/*
 * Checks under Robolectric that ImageLoader can write a bitmap to its block file and read every
 * block back, that it keeps and drops cached downloads per folder, and that it rounds corners to
 * transparency; it also checks that FIFOCache evicts in insertion order. The tests read and write
 * files through SDCardUtil under the JTPano root and share the ImageLoader singleton. In the cache
 * test, refreshCache with bytes must run before the reads it checks.
 */
package com.weltaria.jtpano.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.weltaria.jtpano.utils.SDCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * Native graphics mode makes Canvas drawing and getPixel work on real pixels, so the colours
 * compared below are the ones actually drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	@Test
	public void formatBitmapThenLoadPanoGivesBackEveryBlock() {
		// 600x300 makes 3 columns and 2 rows of 256x256 blocks; the last column and row are partial.
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
				Color.CYAN, Color.MAGENTA };
		Bitmap image = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		Paint paint = new Paint();
		for (int k = 0; k < colors.length; k++) {
			paint.setColor(colors[k]);
			// Block k sits at column k % 3 and row k / 3; for k = 4 the rectangle spans x 256..512
			// and y 256..512, and the 300-high bitmap clips it to y 256..300.
			canvas.drawRect(k % 3 * 256, k / 3 * 256, k % 3 * 256 + 256,
					k / 3 * 256 + 256, paint);
		}

		// formatBitmap writes to this relative path, and loadPano reads the same path through
		// SDCardUtil under JTPano, so the two strings must match.
		ImageLoader.formatBitmap(image, "PanoCache/test.panoeasy");
		ImageFormat format = ImageLoader.getInstance().loadPano(
				SDCardUtil.getFile("JTPano", "PanoCache/test.panoeasy", false));
		Bitmap back = format.getBitmap();

		assertEquals(600, back.getWidth());
		assertEquals(300, back.getHeight());
		for (int k = 0; k < colors.length; k++) {
			int left = k % 3 * 256;
			int top = k / 3 * 256;
			// Sampling the centre of each clipped block stays clear of the seams; for k = 5, left
			// 512 and top 256 give x = (512 + 600) / 2 = 556 and y = (256 + 300) / 2 = 278.
			int x = (left + Math.min(left + 256, 600)) / 2;
			int y = (top + Math.min(top + 256, 300)) / 2;
			assertColor(colors[k], back.getPixel(x, y));
		}
	}

	@Test
	public void aCachedImageIsFoundUnderItsFolderUntilItsRefresh() {
		String url = "http://cloud.panohost.example/pano/s/Thumbs/s_1.jpg";
		ImageLoader loader = ImageLoader.getInstance();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Storing the bytes first lets the next three asserts read them back; the expected path
		// shows the file is kept as Thumbs/s_1.jpg, the URL's last segment under the folder.
		loader.refreshCache("Thumbs", url, jpeg.toByteArray());

		assertEquals(SDCardUtil.getFile("JTPano", "Thumbs/s_1.jpg", false).getPath(), loader.getCacheSDCardFile(url, "Thumbs"));
		assertArrayEquals(jpeg.toByteArray(), loader.loadFile(url, "Thumbs"));
		assertEquals(20, loader.loadLocalImage("Thumbs", url).getWidth());
		// refreshCache without bytes removes the entry, so the local load then returns null.
		loader.refreshCache("Thumbs", url);
		assertNull(loader.loadLocalImage("Thumbs", url));
	}

	@Test
	public void roundedCornersAreTransparent() {
		Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		Bitmap round = ImageLoader.getRoundedCornerBitmap(image, 0.2f);
		// The extreme corner falls outside the rounded outline and becomes transparent, while the
		// centre keeps the red fill.
		assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
		assertEquals(Color.RED, round.getPixel(50, 25));
	}

	@Test
	public void fifoCacheDropsTheOldestEntryPastItsSize() {
		// With room for two entries, the third put evicts "a", the first one added, and keeps "b"
		// and "c".
		FIFOCache cache = new FIFOCache(2);
		cache.put("a", 1);
		cache.put("b", 2);
		cache.put("c", 3);

		assertFalse(cache.contains("a"));
		assertTrue(cache.contains("b"));
		assertEquals(3, cache.get("c"));
	}

	/**
	 * Compares only the red, green and blue channels, each within 11 steps, so small differences
	 * after the round trip still pass; alpha is not checked.
	 */
	private static void assertColor(int expected, int actual) {
		String message = Integer.toHexString(expected) + " != "
				+ Integer.toHexString(actual);
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12);
		assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 12);
		assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}
}
