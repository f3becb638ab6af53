/*
 * Fetches image bytes from content or file URIs or over HTTP, stores them under a JTPano folder
 * through SDCardUtil, and hands decoded bitmaps to IImageLoadCallback listeners. One shared
 * instance holds a five-thread download pool, a Handler that delivers results, a small in-memory
 * bitmap cache, a set of URLs whose last download gave nothing, and a map of in-flight URLs so
 * that concurrent requests for one URL share a single download. loadImage tries memory and disk
 * first and otherwise queues readNetImage on the pool. The loadPano methods then cut a bitmap into
 * JPEG blocks with formatBitmap, write an ImageFormat file under PanoCache, and reuse that file on
 * later calls.
 */
package com.weltaria.jtpano.play;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.weltaria.jtpano.utils.SDCardUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Codes returned by getTypeByStream, which returns -1 when no signature matches.
	 */
	public static final int JPG = 1;
	public static final int PNG = 2;
	public static final int GIF = 3;
	public static final int BMP = 4;
	public static final int TIF = 5;

	public static final String PANO_FORMAT_EXT = ".panoeasy";

	public static IHttpChannel httpChannel;
	/**
	 * Must be set before asByteArray handles a content or file URL, because it supplies the
	 * ContentResolver.
	 */
	public static Application application;

	/**
	 * Created when the class is initialised, so the Handler below binds to the Looper of that
	 * thread, and that thread must have one.
	 */
	private static ImageLoader instance = new ImageLoader();

	/**
	 * At most five downloads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final Handler handler = new Handler();
	/**
	 * Keyed by relative path, or by the back-prefixed path for resized copies; cacheImage only
	 * admits small bitmaps.
	 */
	public ICache imageCache = new FIFOCache(10);
	/**
	 * Marks URLs whose last download returned no usable image; a later successful download removes
	 * the mark, and isNull reads it.
	 */
	private ICache nullCache = new FIFOCache(15);
	/**
	 * Maps a URL being downloaded to every callback waiting on it. Check-then-insert and removal
	 * both synchronize on this map, so only one download starts per URL.
	 */
	private Map<String, List<IImageLoadCallback>> loaddings = new ConcurrentHashMap<String, List<IImageLoadCallback>>();

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * Returns null when external storage is not mounted. A failure to create the file is only
	 * logged, so the returned File may not exist.
	 */
	public static File createTempFile(String fileName) {
		String state = Environment.getExternalStorageState();
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "JTPano"
					+ File.separator + "temp" + File.separator + fileName);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * Names the file after the URL's hash plus the text from its last dot, for example
	 * "-123456.png"; hashCode may be negative. The url must contain a '.', because otherwise
	 * substring(-1) throws.
	 */
	public static File downLoad(String folder, String url) {
		String ext = url.substring(url.lastIndexOf('.'));
		String n = String.valueOf(url.hashCode());
		String fileName = n + ext;
		String relativePath = folder + File.separator + fileName;
		File file = SDCardUtil.getFile("JTPano", relativePath,
				false);
		// Downloads only when no regular file is present yet. If the download fails, whatever
		// getFile returned is passed back unchanged.
		if (file == null || !file.exists() || !file.isFile()) {
			byte[] b = asByteArray(url, null);
			if (b != null) {
				InputStream input = new ByteArrayInputStream(b);
				SDCardUtil.writeFile("JTPano", relativePath,
						input);
				file = SDCardUtil.getFile("JTPano",
						relativePath, false);
			}
		}
		return file;
	}

	public byte[] loadFile(String url) {
		byte[] data = null;
		try {
			InputStream input = null;
			if (url.startsWith("file:///mnt/sdcard")) {
				url = url.substring("file:///mnt/sdcard".length());
			}
			if (url.startsWith("/")) {
				File file = SDCardUtil.getFile(url);
				input = new FileInputStream(file);
				data = SDCardUtil.readFile(input);
			} else {
				data = asByteArray(url, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Builds the path the image would have under JTPano/folder, named the same way loadFile and
	 * loadLocalImage name it.
	 */
	public String getCacheSDCardFile(String url, String folder) {
		String imageName = getImageName(url);
		File file = SDCardUtil.getFile("JTPano",
				folder + File.separator + imageName, false);
		return file.getAbsolutePath();
	}

	/**
	 * Falls back to the network only when readFile returns null. If opening the file throws, for
	 * example because it is missing, the catch returns null and no download is attempted.
	 */
	public byte[] loadFile(String url, String folder) {
		String imageName = getImageName(url);
		String relativePath = folder + File.separator + imageName;
		byte[] data = null;
		try {
			File file = SDCardUtil.getFile("JTPano",
					relativePath, false);
			InputStream input = new FileInputStream(file);
			data = SDCardUtil.readFile(input);
			if (data == null) {
				data = asByteArray(url, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	public Bitmap loadLocalImage(String folder, String url) {
		return loadLocalImage(folder, url, 1);
	}

	public Bitmap loadLocalImage(String folder, String url, int sampleSize) {
		return loadLocalImage(folder, url, sampleSize, null);
	}

	/**
	 * With back set, reads the resized copy stored as "<back>_<name>": folder "Images", url
	 * ".../Images/a.jpg" and back "s" give "Images/s_a.jpg". sampleSize only affects a disk read,
	 * so a bitmap already in memory is returned whatever sampleSize was asked for.
	 */
	public Bitmap loadLocalImage(String folder, String url, int sampleSize,
			String back) {
		Bitmap img = null;
		if (url == null) {
			return null;
		}
		String imageName = getImageName(url);
		String relativePath = folder + File.separator + imageName;
		// Built even when back is null, but used only when back is non-null.
		String backPath = folder + File.separator + back + "_" + imageName;
		if (back != null) {
			img = (Bitmap) imageCache.get(backPath);
		} else {
			img = (Bitmap) imageCache.get(relativePath);
		}
		if (img == null) {
			if (back != null) {
				img = SDCardUtil.readBitmap("JTPano", backPath,
						sampleSize);
				if (img != null) {
					cacheImage(backPath, img);
				}
			} else {
				img = SDCardUtil.readBitmap("JTPano",
						relativePath, sampleSize);
				if (img != null) {
					cacheImage(relativePath, img);
				}
			}
		}
		return img;
	}

	public boolean isNull(String url) {
		return nullCache.contains(url);
	}

	public void loadImage(final String folder, final String url,
			final IImageLoadCallback callback) {
		loadImage(folder, url, callback, 1, null, 0, 0);
	}

	public void loadImage(final String folder, final String url,
			final IImageLoadCallback callback, final int sampleSize) {
		loadImage(folder, url, callback, sampleSize, null, 0, 0);
	}

	/**
	 * Both paths report through the callback on the Handler's thread. A memory or disk hit is read
	 * on the caller's thread before posting, while a miss is queued on the pool.
	 */
	public void loadImage(final String folder, final String url,
			final IImageLoadCallback callback, final int sampleSize,
			final String back, final int backWidth, final int backHeight) {
		final Bitmap image = loadLocalImage(folder, url, sampleSize, back);
		if (image != null) {
			handler.post(new Runnable() {
				public void run() {
					// The path reported is folder plus image name, even when the resized back copy
					// was what got loaded.
					String imageName = getImageName(url);
					String relativePath = folder + File.separator + imageName;
					callback.imageLoaded(image, url, relativePath);
				}
			});
		} else {
			executorService.submit(new Runnable() {
				public void run() {
					try {
						readNetImage(folder, url, callback, sampleSize, back,
								backWidth, backHeight);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Admits bitmaps under 80,000 pixels: 300×250 = 75,000 is cached, while 320×250 = 80,000 is
	 * not and lives only on disk.
	 */
	private void cacheImage(String relativePath, Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		if (w * h < 320 * 250) {
			imageCache.put(relativePath, image);
		}
	}

	public void loadNetImage(final String folder, final String url,
			final IImageLoadCallback callback) {
		loadNetImage(folder, url, callback, 1);
	}

	public void loadNetImage(final String folder, final String url,
			final IImageLoadCallback callback, final int sampleSize) {
		loadNetImage(folder, url, callback, sampleSize, null, 0, 0);
	}

	/**
	 * Skips the memory and disk checks and always downloads, though readNetImage still merges it
	 * with a download already running for the same URL.
	 */
	public void loadNetImage(final String folder, final String url,
			final IImageLoadCallback callback, final int sampleSize,
			final String back, final int backWidth, final int backHeight) {
		executorService.submit(new Runnable() {
			public void run() {
				try {
					readNetImage(folder, url, callback, sampleSize, back,
							backWidth, backHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on a pool thread. The first caller for a URL creates the waiter list and downloads;
	 * later callers only append to that list and return. Downloads are always saved under Images,
	 * whatever folder is passed in.
	 */
	private void readNetImage(final String folder, final String url,
			final IImageLoadCallback callback, final int sampleSize,
			final String back, final int backWidth, final int backHeight) {
		if (url != null) {
			List<IImageLoadCallback> loadding;
			synchronized (loaddings) {
				loadding = loaddings.get(url);
				if (loadding == null) {
					loadding = new CopyOnWriteArrayList<IImageLoadCallback>();
					loaddings.put(url, loadding);
				} else {
					loadding.add(callback);
					return;
				}
			}
			loadding.add(callback);
			String imageName = getImageName2(url).replace("_jpg", ".jpg");
			String relativePath = "Images" + File.separator + imageName;
			String backPath = "Images" + File.separator + back + "_"
					+ imageName;
			Bitmap bitmap = null;
			// Only the first caller's callback drives progress and cancellation. If it turns
			// inactive, data is null and the URL is marked failed for every waiter.
			byte[] data = asByteArray(url, callback);
			if (data != null) {
				InputStream input = new ByteArrayInputStream(data);
				// The original bytes are written before any decoding, so the disk keeps the full
				// download even when a resized copy is what gets returned.
				SDCardUtil.writeFile("JTPano", relativePath,
						input);
				if (back != null) {
					// The resized JPEG is written first and then read back, so the bitmap returned
					// is the resized one.
					saveBackImage(data, backWidth, backHeight, backPath);
					bitmap = SDCardUtil.readBitmap("JTPano",
							backPath, sampleSize);
					if (bitmap != null) {
						cacheImage(backPath, bitmap);
					}
				} else {
					bitmap = SDCardUtil.readBitmap("JTPano",
							relativePath, sampleSize);
					if (bitmap != null) {
						cacheImage(relativePath, bitmap);
					}
				}
				nullCache.remove(url);
			} else {
				nullCache.put(url, true);
			}
			// Every waiter receives the same bitmap, which may be null, and the same Images path.
			final List<IImageLoadCallback> fLoadding = loadding;
			final Bitmap fImage = bitmap;
			handler.post(new Runnable() {
				public void run() {
					// The entry is removed under the lock that appends waiters, before they are
					// called: a waiter appended until then is called, a later request starts a fresh
					// download.
					synchronized (loaddings) {
						loaddings.remove(url);
					}
					for (IImageLoadCallback c : fLoadding) {
						c.imageLoaded(fImage, url, relativePath);
					}
				}
			});
		}
	}

	/**
	 * Stretches the whole image to backWidth × backHeight without keeping its aspect ratio;
	 * 800×600 into 200×200 squeezes it horizontally. Both sizes must be positive for createBitmap.
	 * If decoding fails, nothing is written.
	 */
	private void saveBackImage(byte[] imageByte, int backWidth,
			int backHeight, String backPath) {
		Bitmap bm = BitmapFactory.decodeByteArray(imageByte, 0,
				imageByte.length);
		if (bm == null) {
			return;
		}
		Bitmap.Config conf = Bitmap.Config.RGB_565;
		Bitmap newbm = Bitmap.createBitmap(backWidth, backHeight, conf);
		Canvas pCanvas = new Canvas(newbm);

		Rect dst = new Rect();
		dst.left = 0;
		dst.top = 0;
		dst.right = dst.left + backWidth;
		dst.bottom = dst.top + backHeight;

		Rect src = new Rect();
		src.left = 0;
		src.top = 0;
		src.right = src.left + bm.getWidth();
		src.bottom = src.top + bm.getHeight();

		pCanvas.drawBitmap(bm, src, dst, null);
		// The decoded source is released as soon as it has been drawn, because only the scaled
		// copy is saved.
		bm.recycle();

		try {
			File file = SDCardUtil.getFile("JTPano", backPath,
					false);
			FileOutputStream output = new FileOutputStream(file);
			newbm.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.close();
			newbm.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty url is ignored. Only the plain relative path is dropped; back-prefixed
	 * copies stay on disk and in memory.
	 */
	public void refreshCache(String folder, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		String imageName = getImageName(url);
		String relativePath = folder + File.separator + imageName;
		File file = SDCardUtil.getFile("JTPano", relativePath,
				false);
		// The file and the memory entry are dropped at once, so the next load reads the image anew.
		file.delete();
		imageCache.remove(relativePath);
	}

	/**
	 * Decodes the given bytes for the memory cache and writes the same bytes to disk. This
	 * bypasses cacheImage's size limit.
	 */
	public void refreshCache(String folder, String url, byte[] data) {
		if (url == null || url.length() == 0) {
			return;
		}
		String imageName = getImageName(url);
		String relativePath = folder + File.separator + imageName;
		InputStream input = new ByteArrayInputStream(data);
		Bitmap image = BitmapFactory.decodeStream(input);
		// A fresh stream is needed because decodeStream consumed the first one.
		input = new ByteArrayInputStream(data);
		SDCardUtil.writeFile("JTPano", folder + File.separator
				+ imageName, input);
		imageCache.put(relativePath, image);
	}

	/**
	 * content and file URLs go through the ContentResolver; anything else opens a URLConnection
	 * with 5-second connect and read timeouts and reports getContentLength, which is -1 when
	 * unknown. Only IOException is caught here, so other exceptions reach the caller.
	 */
	public static byte[] asByteArray(String url, IImageLoadCallback callback) {
		try {
			Log.e("asByteArray ", url + " 11");
			InputStream input = null;
			if (url.startsWith("content") || url.startsWith("file")) {
				Uri uri = Uri.parse(url);
				input = application.getContentResolver().openInputStream(uri);
			} else {
				URL imageUrl = new URL(url);
				URLConnection conn = imageUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				input = conn.getInputStream();
				if (callback != null) {
					callback.setTotalSize(conn.getContentLength());
				}
			}
			Log.e("asByteArray ", url + " 22");
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// A null stream from the resolver skips reading and returns null.
			if (input != null) {
				byte[] b = new byte[1024];
				int len = 0;
				while (true) {
					int num = input.read(b);
					if (num == -1) {
						break;
					}
					// Cancellation is checked after each 1 KB read, and an inactive callback gets
					// null just like a failed download.
					if (callback != null && !callback.isActive()) {
						input.close();
						return null;
					}
					output.write(b, 0, num);
					len += num;
					if (callback != null) {
						callback.setLoadedSize(len);
					}
				}
				Log.e("Read Image from net", "success " + len + " " + url);
				byte[] header = new byte[4];
				byte[] img = output.toByteArray();
				if (img.length < 4) {
					input.close();
					return null;
				}
				// the first four bytes carry the image format signature
				header[0] = img[0];
				header[1] = img[1];
				header[2] = img[2];
				header[3] = img[3];
				input.close();

				// JPG, PNG, GIF and BMP pass; TIF and unknown data are rejected.
				if (!isPicture(header)) {
					Log.e("Read Image from net", "is not a picture");
					img = null;
				}
				return img;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Two lowercase hex digits per byte, zero-padded: {0x0A, 0xFF} gives "0aff". The mask turns
	 * byte -1 into 255, so it gives "ff" rather than a sign-extended value. Null or empty input
	 * gives null.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Signatures are searched anywhere in the hex string, in the order JPG, PNG, GIF, TIF, BMP,
	 * and the first match wins: {0x42, 0x4D, 0, 0} gives "424D0000" and so BMP. Input must be
	 * non-empty, because a null hex string fails at toUpperCase.
	 */
	public static int getTypeByStream(byte[] bytes) {
		String type = bytesToHexString(bytes).toUpperCase();
		if (type.contains("FFD8FF")) {
			return JPG;
		} else if (type.contains("89504E47")) {
			return PNG;
		} else if (type.contains("47494638")) {
			return GIF;
		} else if (type.contains("49492A00")) {
			return TIF;
		} else if (type.contains("424D")) {
			return BMP;
		}
		return -1;
	}

	public static boolean isPicture(byte[] b) {
		int type = getTypeByStream(b);
		if (type == JPG || type == PNG || type == GIF || type == BMP) {
			return true;
		}
		return false;
	}

	/**
	 * A null file gives null; otherwise the ImageFormat is built from the absolute path.
	 */
	public ImageFormat loadPano(File file) {
		if (file == null) {
			return null;
		}
		Log.e("Load ImageFormat", file.getAbsolutePath());
		ImageFormat format = new ImageFormat(file.getAbsolutePath());
		return format;
	}

	/**
	 * The config must be read before the data, from the same buffered stream. Any exception gives
	 * null, and the finally block closes the buffer, which also closes the stream passed in.
	 */
	public ImageFormat loadPano(InputStream input) {
		InputStream bufferInput = null;
		try {
			bufferInput = new BufferedInputStream(input);
			ImageFormat format = new ImageFormat("");
			format.readConfig(bufferInput);
			format.readData(bufferInput);
			return format;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bufferInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String getImageName(String url) {
		String url2 = url.replace("Thumbs", "Images");
		int startPos = url2.indexOf("/Images/") + 8;
		String imageName = url2.substring(startPos, url2.length());
		return imageName;
	}

	public static String getImageName2(String url) {
		String imageName = "";
		String s = url.replace('?', '_').replace('=', '_');
		int pos = s.lastIndexOf('/');
		s = s.replace('.', '_');
		int count = 0;
		while (pos != -1 && pos != 0 && pos != s.length() - 1 && count < 4) {
			imageName = s.substring(pos + 1) + imageName;
			s = s.substring(0, pos);
			pos = s.lastIndexOf('/');
			count++;
		}
		return imageName;
	}

	/**
	 * Works entirely on the caller's thread and calls the callback once on every path. A cached
	 * block file is reused; otherwise Images/<name> is decoded as RGB_565 and converted.
	 */
	public void loadPanoLocal(final String url,
			final IImageLoadCallback callback) {
		String imageName = getImageName(url);
		final String relativePath = "PanoCache" + File.separator
				+ imageName.replace(".jpg", PANO_FORMAT_EXT);
		File file = SDCardUtil.getFile("JTPano", relativePath,
				false);
		if (file != null && file.exists() && file.isFile()) {
			ImageFormat imf = loadPano(file);
			callback.imageForamtLoaded(imf, url, relativePath);
		} else {
			String relativePathReal = "Images" + File.separator + imageName;
			File fileReal = SDCardUtil.getFile("JTPano",
					relativePathReal, false);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory
					.decodeFile(fileReal.getPath(), options);
			if (bitmap != null) {
				formatBitmap(bitmap, relativePath);
				// The File made before the conversion holds only a path, so it now names the file
				// formatBitmap has just written.
				ImageFormat imf = loadPano(file);
				callback.imageForamtLoaded(imf, url, relativePath);
				bitmap.recycle();
			} else {
				callback.imageForamtLoaded(null, url, relativePath);
			}
		}
	}

	public void loadPano(final String url, final IImageLoadCallback callback) {
		String imageName = getImageName2(url);
		final String relativePath = "PanoCache" + File.separator + imageName
				+ PANO_FORMAT_EXT;
		File file = SDCardUtil.getFile("JTPano", relativePath,
				false);
		if (file != null && file.exists() && file.isFile()) {
			ImageFormat imf = loadPano(file);
			callback.imageForamtLoaded(imf, url, relativePath);
		} else {
			loadNetImage("PanoCache", url, new IImageLoadCallback() {
				public void setLoadedSize(int loadedSize) {
					callback.setLoadedSize(loadedSize);
				}

				public boolean isActive() {
					return callback.isActive();
				}

				public void imageLoaded(Bitmap image, String url, String path) {
					if (image != null) {
						formatBitmap(image, relativePath);
						ImageFormat imf = loadPano(file);
						callback.imageForamtLoaded(imf, url, relativePath);
					} else {
						callback.imageForamtLoaded(null, url, relativePath);
					}
				}

				// Left empty because readNetImage only ever calls imageLoaded on this wrapper.
				@Override
				public void imageForamtLoaded(ImageFormat image, String url,
						String path) {
				}

				@Override
				public void setTotalSize(int totalSize) {
					callback.setTotalSize(totalSize);
				}
			});
		}
	}

	/**
	 * Same as the two-argument loadPano, but with deleteSource it removes the downloaded Images
	 * copy after the callback. That path is rebuilt with the same "_jpg" to ".jpg" step that
	 * readNetImage uses when saving.
	 */
	public void loadPano(final String url, final IImageLoadCallback callback,
			final boolean deleteSource) {
		String imageName = getImageName2(url);
		final String relativePath = "PanoCache" + File.separator + imageName
				+ PANO_FORMAT_EXT;
		File file = SDCardUtil.getFile("JTPano", relativePath,
				false);
		if (file != null && file.exists() && file.isFile()) {
			ImageFormat imf = loadPano(file);
			callback.imageForamtLoaded(imf, url, relativePath);
		} else {
			loadNetImage("PanoCache", url, new IImageLoadCallback() {
				public void setLoadedSize(int loadedSize) {
					callback.setLoadedSize(loadedSize);
				}

				public boolean isActive() {
					return callback.isActive();
				}

				public void imageLoaded(Bitmap image, String url, String path) {
					File deleteFile = SDCardUtil.getFile(
							"JTPano",
							"Images" + File.separator
									+ imageName.replace("_jpg", ".jpg"), false);
					if (image != null) {
						formatBitmap(image, relativePath);
						ImageFormat imf = loadPano(file);
						callback.imageForamtLoaded(imf, url, relativePath);
					} else {
						callback.imageForamtLoaded(null, url, relativePath);
					}
					if (deleteSource && deleteFile != null
							&& deleteFile.exists()) {
						deleteFile.delete();
					}
				}

				@Override
				public void imageForamtLoaded(ImageFormat image, String url,
						String path) {
				}

				@Override
				public void setTotalSize(int totalSize) {
					callback.setTotalSize(totalSize);
				}
			});
		}
	}

	/**
	 * Here url is a path relative to JTPano, not a web address. The grid rounds up: width 1000
	 * with block width 256 gives 1000/256 = 3 plus 1 = 4 columns, and the last column is 1000 −
	 * 768 = 232 pixels wide.
	 */
	public static void formatBitmap(Bitmap image, String url) {
		if (image == null) {
			return;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		ImageFormat imf = new ImageFormat("", width, height);
		int blockWidth = imf.getBlockWidth();
		int blockHeight = imf.getBlockHeight();
		int wLen = width / blockWidth;
		int hLen = height / blockHeight;
		if (width % blockWidth != 0) {
			wLen++;
		}
		if (height % blockHeight != 0) {
			hLen++;
		}
		int w, h;
		ByteArrayOutputStream output;
		for (int j = 0; j < hLen; j++) {
			for (int i = 0; i < wLen; i++) {
				w = blockWidth;
				h = blockHeight;
				if (i == wLen - 1) {
					w = width - i * blockWidth;
				}
				if (j == hLen - 1) {
					h = height - j * blockHeight;
				}
				output = new ByteArrayOutputStream();
				Bitmap.Config conf = Bitmap.Config.RGB_565;
				// Every tile is a full block in size; an edge block only fills its top-left w × h
				// area.
				Bitmap newbm = Bitmap.createBitmap(blockWidth, blockHeight, conf);
				Canvas pCanvas = new Canvas(newbm);

				Rect src = new Rect();
				src.left = i * blockWidth;
				src.top = j * blockHeight;
				src.right = src.left + w;
				src.bottom = src.top + h;

				Rect dst = new Rect();
				dst.left = 0;
				dst.top = 0;
				dst.right = dst.left + w;
				dst.bottom = dst.top + h;

				pCanvas.drawBitmap(image, src, dst, null);
				newbm.compress(Bitmap.CompressFormat.JPEG, 100, output);
				// Each block is stored with its JPEG byte length, its bytes and the index i * wLen
				// + j.
				imf.addBlock(new ImageFormat.ImageBlock(output.size(), output
						.toByteArray(), i * wLen + j));
				newbm.recycle();
			}
		}
		OutputStream ouput = null;
		try {
			// Exceptions while writing are logged, and the stream is closed in finally whether or
			// not output succeeded.
			File file = SDCardUtil.getFile("JTPano", url, false);
			Log.e("FormatImage", file.getAbsolutePath() + " " + url);
			ouput = new FileOutputStream(file);
			imf.output(ouput);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ouput != null) {
				try {
					ouput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The corner radius is ratio times the width, so 0.1 on a 200-pixel-wide bitmap gives a
	 * 20-pixel radius on both axes. A null ratio throws on unboxing.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, Float ratio) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xFF424242;
		final Paint paint = new Paint();
		paint.setFilterBitmap(false);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = ratio * bitmap.getWidth();
		paint.setAntiAlias(true);
		// The ARGB_8888 canvas starts fully transparent, so the area outside the rounded shape
		// stays transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, which clips the
		// image to that shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		paint.setXfermode(null);
		return output;
	}
}
