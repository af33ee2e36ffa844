/*
 * Gives map markers a plain text window with the title on one line and the snippet on the next.
 */
package com.SolreZo.Global;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map's marker window: the marker's title over its snippet.
 */
public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final Activity activity;

	public MyInfoWindowAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame and puts the view from getInfoContents
		// inside it.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		TextView text = new TextView(activity);
		// A null snippet shows as the text "null".
		text.setText(marker.getTitle() + "\n" + marker.getSnippet());
		return text;
	}
}
