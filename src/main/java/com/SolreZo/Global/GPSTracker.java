/*
 * Reads the last known location once, when built: from GPS first, then from the network provider
 * if GPS gave nothing. Both coordinates stay 0.0 when no provider is enabled or neither has a fix,
 * and canGetLocation only says whether a provider is enabled, not whether a fix was found.
 */
package com.SolreZo.Global;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's location once: whether a provider is on, and the last known fix.
 */
public class GPSTracker {

	private boolean canGetLocation = false;
	private double latitude = 0.0, longitude = 0.0;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		Location location = null;
		if (isGPSEnabled)
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The network fix is used only when GPS is off or has no last fix.
		if (location == null && isNetworkEnabled)
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
