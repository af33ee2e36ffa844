// Stand-in for Google Play services' SettingsApi: the check reads the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

	/**
	 * This ignores the request, unlike Play services, and reports SUCCESS whenever the GPS or
	 * network provider is on.
	 */
	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
			LocationSettingsRequest request) {
		LocationManager manager = (LocationManager) client.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		int code = gps || network ? LocationSettingsStatusCodes.SUCCESS
				: LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(
				new Status(code)));
	}
}
