/*
 * Stand-in for the Baidu location SDK's client (a device service no registry serves).
 * start() and requestLocation() deliver one fix (BDLocation.current()) to the listeners
 * on the main thread, as the SDK does; stop() drops a pending one.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		if (pending) {
			return;
		}
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				if (started) {
					BDLocation location = BDLocation.current();
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	/** Converts a BD09 fix to GCJ02 ("bd09ll2gcj"); other types come back unchanged. */
	public static BDLocation getBDLocationInCoorType(BDLocation location, String type) {
		BDLocation result = new BDLocation();
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		if ("bd09ll2gcj".equals(type)) {
			double x = lon - 0.0065, y = lat - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
			lon = z * Math.cos(theta);
			lat = z * Math.sin(theta);
		}
		result.setLatitude(lat);
		result.setLongitude(lon);
		return result;
	}
}
