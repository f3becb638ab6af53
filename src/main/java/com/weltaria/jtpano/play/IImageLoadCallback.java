package com.weltaria.jtpano.play;

import android.graphics.Bitmap;

/**
 * Receives the result and the progress of an ImageLoader download.
 */
public interface IImageLoadCallback {

	public void imageLoaded(Bitmap image, String url, String path);

	public void imageForamtLoaded(ImageFormat image, String url, String path);

	public void setLoadedSize(int loadedSize);

	public void setTotalSize(int totalSize);

	/**
	 * A download whose callback is no longer active is dropped.
	 */
	public boolean isActive();
}
