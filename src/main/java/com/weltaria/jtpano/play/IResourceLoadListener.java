package com.weltaria.jtpano.play;

/**
 * Told how loading the resource of a body goes.
 */
public interface IResourceLoadListener {

	/**
	 * Called on the main thread when the body has finished loading.
	 */
	public void compled(IBody body, boolean success);

	/**
	 * May be called from any thread.
	 */
	public void setLoadedSize(int loadedSize);

	/**
	 * May be called from any thread.
	 */
	public void setTotalSize(int totalSize);

	public boolean isActive();
}
