/*
 * Shows where a driver currently is for one connection, passed in as the "connid" extra, and lets
 * the user call or text that driver. Each fetch runs on an AsyncTaskParseJson, which posts the
 * connection id to the driver-info web service, copies the first JSON object's fields into this
 * activity's fields, then redraws the map through initilizeMap and placeMarker. The first
 * successful reply starts a Handler loop that repeats the fetch every 30 seconds, so the fields
 * and marker are refreshed in place. onDestroy stops that loop and cancels the latest request.
 */
package com.SolreZo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.FontsOverride;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.MyInfoWindowAdapter;
import com.SolreZo.Global.Webservices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverLocationActivity extends Activity{

	private GoogleMap googleMap;

	/**
	 * Filled from the latest reply; until the first one arrives Phone is empty, so the call and
	 * SMS buttons open the dialer or messaging app with no number.
	 */
	private String RequestId="",Phone="",DriverName="",Address="";
	/**
	 * 0 means no position yet; initilizeMap skips the marker while either coordinate is exactly 0.
	 */
	private double dlatitude=0,dlongitude=0;
	private Button btnCall,btnSms;
	private Intent i;
	private TextView Title;
	/**
	 * Holds only the most recently started fetch, since every periodic tick replaces it, so
	 * onDestroy can cancel just that one.
	 */
	private AsyncTaskParseJson task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontsOverride.setDefaultFont(DriverLocationActivity.this,
				"MONOSPACE", "Noteworthy-Bold.otf");

		setContentView(R.layout.activity_driver_location);

		i = getIntent();
		if (i.getExtras() != null) {
			RequestId = i.getStringExtra("connid");
			// --------check for the internet connectivity---
			ConnectionDetector cd = new ConnectionDetector(this);
			// Without a connection the screen stays empty and no periodic refresh ever starts,
			// because that loop only begins inside onPostExecute.
			if (cd.isConnectingToInternet()) {
				(task = new AsyncTaskParseJson()).execute();
			} else {
				Global.showDialog(this,
						"No Internet Connection Available!", "Alert!");

			}
		}

		// Looking the views up after starting the task works because onPostExecute runs on the
		// main thread, so it cannot touch Title before onCreate has returned.
		Title=(TextView)findViewById(R.id.Title);
		btnCall=(Button)findViewById(R.id.btnCall);
		btnSms=(Button)findViewById(R.id.btnSms);

		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uri = "tel:" + Phone;
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
				startActivity(dialIntent);
			}
		});


		btnSms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String number =Phone;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)));
			}
		});

	}

	MyInfoWindowAdapter infoWindow;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initilizeMap() {
		// The map is set up on the first reply; each later reply moves the marker and camera to
		// the driver's new position.
		if (googleMap == null) {
			infoWindow = new MyInfoWindowAdapter(DriverLocationActivity.this);

			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// googleMap stays null here, so the next reply tries to create the map again.
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			//Add for tootip
			googleMap.setInfoWindowAdapter(infoWindow);


			if(dlatitude!=0&&dlongitude!=0) {
				placeMarker();	
			}
		} else if(dlatitude!=0&&dlongitude!=0) {
			// Removes the previous marker so each refresh leaves only one truck on the map.
			googleMap.clear();
			placeMarker();
		}
	}

	void placeMarker(){

		MarkerOptions dmarker =  new MarkerOptions().position(
				new LatLng(dlatitude,dlongitude)).title(DriverName).snippet(Address);

		dmarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.truck_icn));
		googleMap.addMarker(dmarker);
		googleMap.setMyLocationEnabled(true);

		// Zoom 15 is applied on every refresh, so any zoom or pan the user made is reset every 30
		// seconds.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dlatitude,dlongitude), 15));




	}

	public class AsyncTaskParseJson extends AsyncTask<String, String, String> {
		final String TAG = "AsyncTaskParseJson.java";
		String jsonStr;

		JSONObject json;

		private CustomProgressDialog Dialog;

		public AsyncTaskParseJson() {
			Dialog = new CustomProgressDialog(DriverLocationActivity.this);
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please Wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {

			JsonParser jParser = new JsonParser();

			// get json string from url
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("Connection",RequestId));

			// The reply is kept in the jsonStr field rather than returned, and onPostExecute reads
			// it from there.
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL+ "GetDriverCurrentInfofromConnectionID?",
					postParameters);

			return null;

		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {

			Dialog.dismiss();

			JSONArray jarr;
			try {
				jarr = new JSONArray(jsonStr);
				// An empty array changes nothing on screen, and on the first fetch it also means
				// the periodic refresh is never started.
				if(jarr.length()>0){

					// Only the first element is read; Latitude and Longitude arrive as strings and
					// are parsed to doubles.
					Title.setText(jarr.getJSONObject(0).getString("Message"));
					Phone=jarr.getJSONObject(0).getString("Phone");
					DriverName=jarr.getJSONObject(0).getString("DriverName");
					Address=jarr.getJSONObject(0).getString("Address");
					dlatitude=Double.parseDouble(jarr.getJSONObject(0).getString("Latitude"));
					dlongitude=Double.parseDouble(jarr.getJSONObject(0).getString("Longitude"));

					initilizeMap();

					// the periodic task reschedules itself, so start it only once
					if (mPeriodicEventHandler == null) {
						mPeriodicEventHandler = new Handler();
						mPeriodicEventHandler.postDelayed(doPeriodicTask, PERIODIC_EVENT_TIMEOUT);
					}


				}
			} catch (JSONException e) {
				e.printStackTrace();
				Global.showDialog(DriverLocationActivity.this,
						"Could not load the driver's location.", "Sorry!");
			}
		}

	}

	private Handler mPeriodicEventHandler;
	private Runnable doPeriodicTask;

	private final int PERIODIC_EVENT_TIMEOUT = 30 *1000; // wake up every 30 seconds

	{


		// Built in an instance initializer so it exists before any reply, and it runs on the main
		// thread because its Handler is created in onPostExecute. Each tick re-reads "connid" from
		// the launching intent and starts a new fetch, each with its own non-cancelable progress
		// dialog.
		doPeriodicTask = new Runnable() {
			public void run() {

				i=getIntent();
				if (i.getExtras() != null) {
					RequestId = i.getStringExtra("connid");
					// --------check for the internet connectivity---
					ConnectionDetector cd = new ConnectionDetector(DriverLocationActivity.this);
					if (cd.isConnectingToInternet()) {
						(task = new AsyncTaskParseJson()).execute();
					} else {
						Global.showDialog(DriverLocationActivity.this,
								"No Internet Connection Available!", "Alert!");

					}
				}



				// Rescheduled on every tick, even when offline, so the loop keeps running until
				// onDestroy removes it.
				mPeriodicEventHandler.postDelayed(doPeriodicTask, PERIODIC_EVENT_TIMEOUT);
			}
		};
	}

	@Override
	public void onDestroy() {
		if (mPeriodicEventHandler != null) {
			// Drops the pending tick.
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		}
		// A request still running is cancelled, so its reply never reaches this screen.
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();

	}


}
