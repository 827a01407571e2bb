package com.telvolia.yslpublicapp.component;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

/**
 * One location fix from the platform LocationManager, handed to a callback. The last known
 * location is used when there is one; otherwise updates are requested from the enabled GPS and
 * network providers until the first fix arrives.
 */
public class MyLocationManager {

	public interface LocationCallBack {
		void onCurrentLocation(AMapLocation location);
	}

	private static MyLocationManager instance;

	private LocationManager locationManager;
	private LocationCallBack callBack;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean delivered = false;

	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private MyLocationManager(Context context, LocationCallBack callBack) {
		this.callBack = callBack;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts a new location request; a request still running from an earlier init is stopped.
	 */
	public static synchronized void init(Context context, LocationCallBack callBack) {
		if (instance != null) {
			instance.stopLocation();
		}
		instance = new MyLocationManager(context.getApplicationContext(), callBack);
		instance.startLocation();
	}

	public static synchronized MyLocationManager getInstance() {
		return instance;
	}

	private void startLocation() {
		if (locationManager == null)
			return;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		Location last = null;
		for (String provider : providers) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		if (last != null) {
			final Location location = last;
			// Posted, so the callback runs after init has returned, as it would for a new fix.
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(location);
				}
			});
			return;
		}
		for (String provider : providers) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 2000, 0, listener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
	}

	private void deliver(Location location) {
		if (delivered || location == null)
			return;
		delivered = true;
		stopLocation();
		if (callBack != null) {
			AMapLocation aMapLocation = new AMapLocation(location);
			// Callers read getExtras() without a null check.
			if (aMapLocation.getExtras() == null)
				aMapLocation.setExtras(new Bundle());
			callBack.onCurrentLocation(aMapLocation);
		}
	}

	/**
	 * Stops the request; no callback follows.
	 */
	public void stopLocation() {
		delivered = true;
		if (locationManager == null)
			return;
		try {
			locationManager.removeUpdates(listener);
		} catch (Exception e) {
		}
	}
}
