/*
 * Single-method callback taking two long counts; PanoUtils2 passes it to HttpHelper2.post4.
 */
package com.weltaria.android.pano;

public interface CallBackProess {
	public void execute(long totalTransferred, long number);
}
