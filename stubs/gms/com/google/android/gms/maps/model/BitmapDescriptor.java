// Stand-in for Google Play services' BitmapDescriptor: a marker's look, a hue or a drawable.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	public final float hue;
	public final int resourceId;

	BitmapDescriptor(float hue, int resourceId) {
		this.hue = hue;
		this.resourceId = resourceId;
	}
}
