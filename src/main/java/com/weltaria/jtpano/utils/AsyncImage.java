package com.weltaria.jtpano.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads a network image on a worker thread, through the file cache, and calls back on the main
 * thread, so the callback may set it on a view.
 */
public class AsyncImage {
	private ImageFileCache fileCache = new ImageFileCache();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawableNet2(final String imageUrl,
			final AsyncImageLoader.ImageCallback imageCallback) {
		new Thread() {
			public void run() {
				Drawable drawable = null;
				if (imageUrl != null) {
					drawable = fileCache.getImage(imageUrl);
					if (drawable == null) {
						drawable = AsyncImageLoader.loadImageFromNet(imageUrl, null);
						if (drawable != null) {
							fileCache.saveBitmap(drawable, imageUrl);
						}
					}
				}
				final Drawable result = drawable;
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(result, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}
}
