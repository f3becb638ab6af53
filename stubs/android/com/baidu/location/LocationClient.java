// Stand-in for the Baidu location SDK's LocationClient. It answers from Android's
// LocationManager: the last known fix of the enabled providers, GPS first when the option
// opens it. The answer goes to the listeners on the main thread after start() or
// requestLocation(); a listener may call stop() from inside its callback.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	/** No Baidu service is reached, so the key is not needed. */
	public void setAccessKey(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		post();
	}

	/** Asks for one more answer while the client is started. */
	public void requestLocation() {
		if (started) {
			post();
		}
	}

	public void stop() {
		started = false;
	}

	private void post() {
		if (!pending) {
			pending = true;
			handler.post(deliver);
		}
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		List<String> providers = new ArrayList<String>(manager.getProviders(true));
		if (providers.remove(LocationManager.GPS_PROVIDER) && option.openGps) {
			providers.add(0, LocationManager.GPS_PROVIDER);
		}
		for (String provider : providers) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return new BDLocation(fix.getLatitude(), fix.getLongitude());
				}
			} catch (SecurityException e) {
				// No location permission: the provider gives no answer.
			}
		}
		return null;
	}
}
