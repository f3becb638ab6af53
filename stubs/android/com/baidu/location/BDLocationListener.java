// Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	/** Called on the main thread with the fix, or null when no provider has one. */
	void onReceiveLocation(BDLocation location);

	/** Points of interest are not looked up by the stand-in, so this is never called. */
	void onReceivePoi(BDLocation poiLocation);
}
