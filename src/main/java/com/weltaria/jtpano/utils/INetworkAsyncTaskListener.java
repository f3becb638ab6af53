package com.weltaria.jtpano.utils;

/**
 * Told by NetworkWeakAsyncTask before its work, after it, and of an exception it threw.
 */
public interface INetworkAsyncTaskListener {

	void beforeAsync();

	void endAsync(Object result);

	void handException(Exception e, Object[] params);
}
