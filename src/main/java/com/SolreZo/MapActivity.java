/*
 * Draws a map with a green "You" marker at the customer's position and truck-icon markers for
 * drivers. It accepts two intent shapes: string lists dlats, dlongs, dadds and dnames for many
 * drivers, or single doubles dlat and dlong with dname and dadd for one driver, as
 * IceCreamTruckRequestActivity sends. initilizeMap picks the path by checking the latitude and
 * longitude lists for null. It runs from onCreate and onResume but draws only while googleMap is
 * null, so markers are added once.
 */
package com.SolreZo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.SolreZo.Global.FontsOverride;
import com.SolreZo.Global.MyInfoWindowAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapActivity extends Activity {
	private GoogleMap googleMap;
	private MyInfoWindowAdapter infoWindow;
	private ArrayList<String> driverlat,driverlong,driverlocation;
	private ArrayList<String> drivername;
	private Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontsOverride.setDefaultFont(this, "MONOSPACE",
				"Noteworthy-Bold.otf");
		setContentView(R.layout.map_layout);
		NotifyApp.setPendingNotificationsText("");
		i = getIntent();

		// Cleared first so that an intent with no extras, or without the lists, takes the
		// single-driver path.
		driverlat = null;
		driverlong = null;
		driverlocation = null;
		drivername = null;

		if (i.getExtras() != null) {
			driverlat = i.getStringArrayListExtra("dlats");
			driverlong = i.getStringArrayListExtra("dlongs");
			driverlocation = i.getStringArrayListExtra("dadds");
			drivername = i.getStringArrayListExtra("dnames");
		}

		initilizeMap();
	}

	/**
	 * function to load map If map is not created it will create it for you
	 * */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initilizeMap() {
		if (googleMap == null) {
			infoWindow = new MyInfoWindowAdapter(this);

			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
				// googleMap stays null, so the next onResume tries to get the map again.
				return;
			}

			googleMap.setInfoWindowAdapter(infoWindow);
			if (driverlat != null && driverlong != null) {
				placeMultipleMarker();
			} else {
				placeMarker();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initilizeMap();
	}

	void placeMarker() {
		Intent i = getIntent();
		// Missing extras default to 0, which places that marker at latitude 0, longitude 0.
		double clatitude = i.getDoubleExtra("clat", 0);
		double clongitude = i.getDoubleExtra("clong", 0);
		double dlatitude = i.getDoubleExtra("dlat", 0);
		double dlongitude = i.getDoubleExtra("dlong", 0);

		MarkerOptions cmarker = new MarkerOptions()
				.position(new LatLng(clatitude, clongitude)).title("You")
				.snippet("");
		MarkerOptions dmarker = new MarkerOptions()
				.position(new LatLng(dlatitude, dlongitude))
				.title(i.getStringExtra("dname"))
				.snippet(i.getStringExtra("dadd"));
		cmarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		dmarker.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.truck_icn));
		googleMap.addMarker(cmarker);
		googleMap.addMarker(dmarker);
		// Centred on the customer at zoom 15, closer than the 11.5 used for several drivers.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				clatitude, clongitude), 15));

	}

	void placeMultipleMarker() {

		double clatitude = i.getDoubleExtra("clat", 0);
		double clongitude = i.getDoubleExtra("clong", 0);

		MarkerOptions cmarker = new MarkerOptions()
				.position(new LatLng(clatitude, clongitude)).title("You")
				.snippet("");

		cmarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

		googleMap.addMarker(cmarker);
		if (driverlat != null && driverlong != null) {

			// The count comes from driverlat, and the same index reads the other three lists, so
			// they must be at least as long and match entry for entry; each coordinate is a string
			// such as "34.05" parsed to a double.
			for (int i = 0; i < driverlat.size(); i++) {

				double dlatitude = Double.parseDouble(driverlat.get(i));
				double dlongitude = Double.parseDouble(driverlong.get(i));

				MarkerOptions dmarker = new MarkerOptions()
						.position(new LatLng(dlatitude, dlongitude))
						.title(drivername.get(i))
						.snippet(driverlocation.get(i));

				dmarker.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.truck_icn));
				googleMap.addMarker(dmarker);
			}

		}

		// The camera centres on the customer, not the trucks, at a wider zoom so nearby markers
		// can show.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				clatitude, clongitude), 11.5f));

	}
}
