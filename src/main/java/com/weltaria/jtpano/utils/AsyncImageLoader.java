/*
 * Fetches images from three kinds of source: MediaStore thumbnails by numeric id, decoded local
 * files, and HTTP downloads. It keeps the results in a memory cache, and in an ImageFileCache for
 * downloads. The media and network paths run on the shared worker thread, while loadDrawable,
 * loadDrawableNet2 and loadDrawableNet3 each start a new Thread. loadDrawableNet looks in the
 * memory cache first, then the file cache, and only then queues a load. loadDrawableNet3 also
 * writes a second stream to the SD card. A URL that ends with changeUrl skips the cache checks and
 * is reloaded.
 */
package com.weltaria.jtpano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;

import com.weltaria.jtpano.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps decoded images in a soft-reference cache keyed by URL or path. A call returns a cached
 * drawable at once, or returns null and later delivers the result through ImageCallback. Each call
 * creates a no-argument Handler, so the calling thread must have a Looper. All loaders share one
 * worker thread.
 */
public class AsyncImageLoader {
	/**
	 * These are static and set by the first constructor that finds thread null. Later instances
	 * reuse the same worker.
	 */
	private static HandlerThread thread;
	private static Handler AsycRun;
	/**
	 * A URL with this suffix is never served from cache. setChangeUrl changes the suffix, but
	 * loadDrawableNet puts it back to "123" on every call.
	 */
	private String changeUrl = "123";
	/**
	 * Worker threads write to this map while callers read it, so it is wrapped as synchronized.
	 * Soft references let the garbage collector free images when memory is low.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private ImageFileCache fileCache ;
	public Context mcontext;
	public AsyncImageLoader(Context context) {
		super();
		if (thread == null) {
			thread = new HandlerThread("asyc");
			thread.start();
			AsycRun = new Handler(thread.getLooper());
		}
		fileCache = new ImageFileCache();
		mcontext = context;
	}
	public Drawable loadDrawableMedia(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)&&!imageUrl.endsWith(changeUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// The reference may already be cleared; then drawable is null and the image is loaded
			// again below.
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The Handler is bound to the calling thread's Looper, so imageLoaded runs on the thread
		// that made the call.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		AsycRun.post(new Runnable() {
			public void run() {
				Drawable drawable = null;
				drawable = loadImageFromMedia(imageUrl,mcontext);
				// loadImageFromMedia always returns a drawable, falling back to a placeholder, so
				// the callback always gets a non-null value.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});		
		return null;
	}
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback,
			final boolean b) {
		if (imageUrl!=null&&imageCache.containsKey(imageUrl)&&!imageUrl.endsWith(changeUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		// Each call starts its own thread instead of using the shared worker.
		new Thread() {
			public void run() {
				Drawable drawable = null;
				drawable = loadImageFromUrl(imageUrl,mcontext,b);	
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}
	public Drawable loadDrawableNet(final String imageUrl,
			final ImageCallback imageCallback) {
		// Because of this reset, setChangeUrl has no effect on this method's cache checks.
		changeUrl = "123";
		Drawable d = null;
		if (imageUrl!=null&&imageCache.containsKey(imageUrl)&&!imageUrl.endsWith(changeUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			d = softReference.get();
			if (d != null) {
				return d;
			}
		}
		// The file cache is checked only after the memory cache misses; a hit is returned at once,
		// with no callback.
		if(imageUrl!=null&&!imageUrl.endsWith(changeUrl)){
			d = fileCache.getImage(imageUrl);
			if(d!=null)	return d;
		}
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		AsycRun.post(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				// no "http:" in the path means a local file
				if(imageUrl!=null&&imageUrl.indexOf("http:")==-1){
					drawable =loadImageFromUrl(imageUrl,mcontext);
					// A path that can't be decoded gives the placeholder.
					if(drawable!=null){
						imageCache
								.put(imageUrl, new SoftReference<Drawable>(drawable));
						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);		
					}					
					return;
				}
				// When the download or decode fails, drawable is null and the callback is never
				// called.
				if(imageUrl!=null){
					drawable =loadImageFromNet(imageUrl,mcontext);
					if(drawable!=null){
						imageCache
								.put(imageUrl, new SoftReference<Drawable>(drawable));
						// Only downloaded images are saved to the file cache; local files are
						// decoded again each time.
						fileCache.saveBitmap(drawable, imageUrl);
						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);		
					}					
				}
			}
		});		
		return null;
	}
	public Drawable loadDrawableNet2(final String imageUrl,
			final ImageCallback imageCallback) {
		new Thread() {
			public void run() {
				Drawable drawable = null;
				
				drawable = new BitmapDrawable(loadImageFromNet2(imageUrl,mcontext));
			}
		}.start();
		return null;
	}
	public Drawable loadDrawableNet3(final String imageUrl,final String k21,
			final ImageCallback imageCallback) {
		new Thread() {
			public void run() {
				Drawable drawable = null;
				drawable = new BitmapDrawable(loadImageFromNet2(imageUrl,mcontext));
				try {
					// Errors from opening or writing this stream are printed and swallowed, so the
					// thread simply ends.
					InputStream isk21 = PanoUtils.getImageStream(k21);
					SDCardUtil.panoToSdcard(isk21, imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}
	public static Drawable loadImageFromMedia(String url,Context context) {
		// The url must be a decimal MediaStore image id; other text throws NumberFormatException.
		int id = Integer.parseInt(url);
		Bitmap bitmap = null;
		bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		if(bitmap==null){
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.roam_thumbnail);
		}
		return new BitmapDrawable(bitmap);
	}
	public static Drawable loadImageFromUrl(String url,Context context) {
		Bitmap bmp = null;
		try {
			// decodeFile returns null rather than throwing when it cannot decode, so the null
			// check below picks the placeholder.
			bmp = BitmapFactory.decodeFile(url);
		} catch (Exception e) {
			bmp =BitmapFactory.decodeResource(context.getResources(),  R.drawable.pano_thumbnail);
		}
		if (bmp == null) bmp =BitmapFactory.decodeResource(context.getResources(),  R.drawable.pano_thumbnail);
		return new BitmapDrawable(bmp);
	}
	public static Drawable loadImageFromUrl(String url,Context context,boolean b) {
		Bitmap bmp = null;
		try {
			bmp = PanoUtils.toCorner(BitmapFactory.decodeFile(url));
		} catch (Exception e) {
			bmp =BitmapFactory.decodeResource(context.getResources(),  R.drawable.pano_thumbnail);
		}
		if (bmp == null) bmp =BitmapFactory.decodeResource(context.getResources(),  R.drawable.pano_thumbnail);
		// When b is false, the rounded bitmap, or the placeholder, is turned to grayscale.
		if(b==false) bmp = PanoUtils.toGrayscale(bmp);
		return new BitmapDrawable(bmp);
	}
	public static Drawable loadImageFromNet(String url,Context context)  {
		String s = "";
		s = url.replace("com//", "com/");
		InputStream i = null;
		Bitmap bm = null;
		try {
			URL m = new URL(s);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}catch (UnknownHostException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BitmapFactory.Options opt=new BitmapFactory.Options();
		    // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so it halves bitmap
		    // memory but drops alpha.
		    opt.inPreferredConfig=Bitmap.Config.RGB_565; 
		    bm =PanoUtils.toCorner( BitmapFactory.decodeStream(i, null, opt));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If opening the connection failed, i is null and null is returned.
			try {
				i.close();
			} catch (Exception e) {
			}
		}
		return  bm==null ? null : new BitmapDrawable(bm);
	}
	/**
	 * Unlike loadImageFromNet, the bitmap is not rounded and uses the default config. The stream
	 * is closed only when decoding finishes without an exception.
	 */
	public Bitmap loadImageFromNet2(String url,Context context)  {
		InputStream i = null;
		Bitmap bm = null;
		try {
			URL m = new URL(url);
			i = (InputStream) m.getContent();
			bm = BitmapFactory.decodeStream(i);
			i.close();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}catch (UnknownHostException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return bm;
	}
	public void setChangeUrl(String url){
		changeUrl = url;
	}
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
