package com.weltaria.jtpano.play;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * The panorama shown by RenderView. Its picture is loaded through ImageLoader: from the network
 * (and kept in PanoCache), or from the local copy under Images (from the network when it has none).
 */
public class SphereBody implements IBody {

	private String panoUrl;
	private boolean fromNetwork;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap bitmap;

	public SphereBody(RenderView renderView, Context context, String panoUrl,
			boolean fromNetwork) {
		this.panoUrl = panoUrl;
		this.fromNetwork = fromNetwork;
		// content: and file: URLs are read through the application's ContentResolver.
		if (ImageLoader.application == null) {
			ImageLoader.application = (Application) context
					.getApplicationContext();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Starts loading the picture. Sizes reach the listener from the loading thread, the end on the
	 * main thread.
	 */
	void load(final IResourceLoadListener listener) {
		// ImageLoader binds its handler to the thread that first uses it, here the main thread.
		final ImageLoader loader = ImageLoader.getInstance();
		final IImageLoadCallback callback = new IImageLoadCallback() {
			public void imageLoaded(Bitmap image, String url, String path) {
			}

			public void imageForamtLoaded(ImageFormat image, String url,
					String path) {
				if (image == null && !fromNetwork && panoUrl.startsWith("http")) {
					// A pano with no copy on this device is loaded from its address.
					fromNetwork = true;
					loader.loadPano(panoUrl, this);
				} else {
					done(listener, image != null ? image.getBitmap() : null);
				}
			}

			public void setLoadedSize(int loadedSize) {
				listener.setLoadedSize(loadedSize);
			}

			public void setTotalSize(int totalSize) {
				listener.setTotalSize(totalSize);
			}

			public boolean isActive() {
				return listener.isActive();
			}
		};
		if (panoUrl == null) {
			done(listener, null);
		} else if (fromNetwork) {
			try {
				loader.loadPano(panoUrl, callback);
			} catch (Exception e) {
				e.printStackTrace();
				done(listener, null);
			}
		} else {
			new Thread() {
				public void run() {
					try {
						loader.loadPanoLocal(panoUrl, callback);
					} catch (Exception e) {
						e.printStackTrace();
						done(listener, null);
					}
				}
			}.start();
		}
	}

	private void done(final IResourceLoadListener listener, final Bitmap image) {
		handler.post(new Runnable() {
			public void run() {
				bitmap = image;
				listener.compled(SphereBody.this, image != null);
			}
		});
	}
}
