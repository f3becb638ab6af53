// Stand-in for the Baidu location SDK's BDLocation: one fix from Android's LocationManager,
// in the provider's own (WGS84) coordinates; no conversion to Baidu's coordinate system.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
