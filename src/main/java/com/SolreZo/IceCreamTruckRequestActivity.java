/*
 * Shows one truck driver's details, passed in the launching intent, and offers four actions: open
 * the driver's menu, open the full profile, show driver and customer on a map, or send a
 * connection request to the web service. The map and request paths read the customer's position
 * from GPSTracker into CUSTOMERLAT and CUSTOMERLONG, which onClick, the async task and the polling
 * runnable all share. When no location can be read, GpsEnable asks the user to turn on location
 * settings, and onActivityResult then polls for a fix before opening the map. onDestroy stops the
 * polling and disconnects the client.
 */
package com.SolreZo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.FontsOverride;
import com.SolreZo.Global.GPSTracker;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IceCreamTruckRequestActivity extends Activity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private Button btnViewProfile;
	private Button btnViewMenu;
	private Button btnMap;
	private Button btnSendRequest;
	private TextView txtMiles;
	private ConnectionDetector cd;
	/**
	 * Filled from intent extras in onCreate and passed on unchanged to the menu, profile and map
	 * screens; driverLat and driverLong stay strings until the map is opened, where they are
	 * parsed to doubles.
	 */
	private String DriverId, DriverMail, DriverName, DriverAddress,
	DriverImage, TruckImage, DriverNumber, distance, Certification,
	Approval,driverLat,driverLong;
	GPSTracker gps;
	/**
	 * Stay 0 until a GPS reading succeeds, and a failed reading keeps the previous values, so the
	 * request can send 0 and 0; the polling runnable treats a latitude of 0 as no fix.
	 */
	private double CUSTOMERLAT = 0;
	private double CUSTOMERLONG = 0;
	/**
	 * Non-null from the first settings prompt until the user declines it (onActivityResult) or the
	 * screen is destroyed.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * run posts itself again through this handler, so both fields must stay set while polling and
	 * are read by onDestroy to stop it.
	 */
	private Handler handler;
	Runnable run;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontsOverride.setDefaultFont(this, "MONOSPACE",
				"Noteworthy-Bold.otf");
		setContentView(R.layout.pendingrequestactivity_layout);
		NotifyApp.setPendingNotificationsText("");
		// Must run before registerComponents and before txtMiles is set below, since both use the
		// views found here.
		getComponentIds();
		registerComponents();
		cd = new ConnectionDetector(this);
		Intent i = getIntent();
		DriverId = i.getStringExtra("driverid");
		DriverMail = i.getStringExtra("drivermail");
		DriverName = i.getStringExtra("name");
		DriverAddress = i.getStringExtra("address");
		DriverImage = i.getStringExtra("image");
		// The extra key is spelled TrickImage, and the profile button passes it on under that same
		// key.
		TruckImage = i.getStringExtra("TrickImage");
		DriverNumber = i.getStringExtra("number");
		Certification = i.getStringExtra("certification");
		Approval = i.getStringExtra("approval");
		distance = i.getStringExtra("distance");
		driverLat = i.getStringExtra("lat");
		driverLong = i.getStringExtra("long");
		// For a distance extra of "2.5" the label reads "2.5 miles"; a missing extra is
		// concatenated as "null miles".
		txtMiles.setText(distance + " miles");
		
	}

	void getComponentIds() {
		txtMiles = (TextView) findViewById(R.id.txtMiles_pending);

		btnViewProfile = (Button) findViewById(R.id.btnViewProfile);

		btnViewMenu = (Button) findViewById(R.id.btnViewMenu);

		btnMap = (Button) findViewById(R.id.btnViewOnMap);

		btnSendRequest = (Button) findViewById(R.id.btnSendRequest_viewprofile);
	}

	void registerComponents() {
		btnViewMenu.setOnClickListener(this);
		btnViewProfile.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnSendRequest.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Separate if blocks rather than else-if, but a view has one id, so each click takes at
		// most one branch.
		if (v.getId() == R.id.btnViewMenu) {
			Intent i = new Intent(this, MenuActivity.class);
			i.putExtra("driverid", DriverId);
			startActivity(i);
		}
		if (v.getId() == R.id.btnViewProfile) {
			Intent i = new Intent(this, ViewProfileActivity.class);
			i.putExtra("driverid", DriverId);
			i.putExtra("name", DriverName);

			i.putExtra("address", DriverAddress);
			i.putExtra("distance", distance);
			i.putExtra("email", DriverMail);
			i.putExtra("number", DriverNumber);
			i.putExtra("certification", Certification);
			i.putExtra("approval", Approval);
			i.putExtra("image", DriverImage);
			i.putExtra("TrickImage", TruckImage);
			i.putExtra("lat", driverLat);
			i.putExtra("long", driverLong);

			startActivity(i);
			// Only the profile path closes this screen; after the menu or the map, Back returns
			// here.
			finish();
		}
		if (v.getId() == R.id.btnViewOnMap) {
			gps = new GPSTracker(IceCreamTruckRequestActivity.this);
			// Without a location, the map is not opened on this press; GpsEnable shows the prompt,
			// and if the user accepts, onActivityResult opens the map once a fix arrives.
			if(gps.canGetLocation()){
				// Start activity		

				CUSTOMERLAT = gps.getLatitude();

				CUSTOMERLONG = gps.getLongitude();
				Intent i = new Intent(this, MapActivity.class);
				// Parsing happens only here and in the polling runnable, for example "34.05"
				// becomes 34.05.
				i.putExtra("dlat", Double.parseDouble(driverLat));
				i.putExtra("dlong", Double.parseDouble(driverLong));
				i.putExtra("clat", CUSTOMERLAT);
				i.putExtra("dname", DriverName);
				i.putExtra("clong", CUSTOMERLONG);
				i.putExtra("dadd", DriverAddress);
				startActivity(i);
			}
			else{
				GpsEnable();
			}
			
		}
		if (v.getId() == R.id.btnSendRequest_viewprofile) {

			// The request is sent only with a connection; otherwise a dialog is shown and nothing
			// else happens.
			if (cd.isConnectingToInternet()) {
				new SendRequestAsyncTask().execute();
			} else {
				Global.showDialog(this, "No Internet Connection Available!",
						"Alert!");
			}
		}

	}

	public class SendRequestAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Each button press runs a new task, so each gets its own dialog.
		 */
		private CustomProgressDialog Dialog = new CustomProgressDialog(
				IceCreamTruckRequestActivity.this);
		JSONObject json;

		SharedPreferences sharedpreferences;
		String jsonStr;

		@Override
		protected void onPreExecute() {

			Dialog.setMessage("Please Wait..");
			Dialog.setCanceledOnTouchOutside(false);
			// Read on the UI thread so doInBackground can use it.
			sharedpreferences = getSharedPreferences("MyPrefs",
					Context.MODE_PRIVATE);
			Dialog.setCancelable(false);
			Dialog.show();
			// Takes a fresh reading just before sending; if none is available, the previous
			// CUSTOMERLAT and CUSTOMERLONG are sent.
			gps = new GPSTracker(IceCreamTruckRequestActivity.this);
			if (gps.canGetLocation()) {
				CUSTOMERLAT = gps.getLatitude();
				CUSTOMERLONG = gps.getLongitude();
			}
		}


		@Override
		protected String doInBackground(String... arg0) {

			JsonParser jParser = new JsonParser();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONREQUEST_CUSTOMERID, sharedpreferences
							.getString("CustomerIDKey", "")));
			// A double concatenated with "" becomes its decimal text, for example 40.5 becomes
			// "40.5".
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONREQUEST_CUSTOMERLATITUDE, CUSTOMERLAT
							+ ""));
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONREQUEST_CUSTOMERLONGITUDE,
					CUSTOMERLONG + ""));
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONREQUEST_DRIVERID, DriverId));

			// The reply goes into the jsonStr field, not the return value, and onPostExecute reads
			// it from there.
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL
					+ "ConnectionRequest?", postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {

			// Dismissed before parsing, so the dialog closes on success, on a server message and
			// on a parse failure alike.
			Dialog.dismiss();

			try {
				// Only the first object of the reply array is read, either its "Sucess" message or
				// its "Value" message. A reply that is empty or not such an array says the request
				// could not be sent.
				JSONArray jarr = new JSONArray(jsonStr);

				if (jarr.getJSONObject(0).has("Sucess")) {
					Global.showToast(IceCreamTruckRequestActivity.this,
							jarr.getJSONObject(0).getString("Sucess"));
					Intent intent = new Intent(
							IceCreamTruckRequestActivity.this,
							ProfileActivity.class);
					// CLEAR_TOP closes any activities above an existing ProfileActivity in the
					// task, so that screen is brought forward rather than stacked again; this
					// screen then finishes.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("from", "viewprofile");
					startActivity(intent);
					finish();

				} else {
					Global.showToast(IceCreamTruckRequestActivity.this,
							jarr.getJSONObject(0).getString("Value"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Global.showToast(IceCreamTruckRequestActivity.this,
						"Could not send your request. Please try again.");
			}

		}
	}

	/**
	 * The client is built only while googleApiClient is null: a declined prompt drops it in
	 * onActivityResult, so the next press asks again.
	 */
	private void GpsEnable() {

		/*
		 * Asks the user to turn on location settings
		 */

		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			googleApiClient.connect();
			// High accuracy with 30 and 5 second intervals describes only the settings being
			// checked; nothing here subscribes to location updates.
			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setInterval(30 * 1000);
			locationRequest.setFastestInterval(5 * 1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
					.addLocationRequest(locationRequest);

			// Shows the dialog without the "never" option, so the user can be asked on every
			// press.
			builder.setAlwaysShow(true);

			PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
					.checkLocationSettings(googleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

				@Override
				public void onResult(LocationSettingsResult result) {
					final Status status = result.getStatus();
					switch (status.getStatusCode()) {
					// Only this status is acted on; every other status falls to default and
					// nothing is shown.
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be
						// fixed by showing the user
						// a dialog.
						try {
							// Show the dialog by calling
							// startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(
									IceCreamTruckRequestActivity.this, 1000);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Empty: the settings check is driven by the PendingResult callback rather than by these
	 * connection callbacks.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnected(Bundle arg0) {

	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects when the connection to Play services is suspended.
		googleApiClient.connect();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 must match the one passed to startResolutionForResult in GpsEnable. If
		// the user declines, the client is dropped so that the next press asks again.
		super.onActivityResult(requestCode, resultCode, data);
		// Determine which request we're responding to
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {

				// Created on the main thread, so run executes there and can show toasts and start
				// the map.
				handler = new Handler();

				// Polls every second until a location is available, then opens the map
				run = new Runnable() {
					public void run() {
						// A new tracker on every tick, so each second takes a new reading.
						gps = new GPSTracker(IceCreamTruckRequestActivity.this);
						if(gps.canGetLocation()){
							CUSTOMERLAT = gps.getLatitude();

							CUSTOMERLONG = gps.getLongitude();
						}
						// A latitude of exactly 0 counts as no fix. Polling then repeats every
						// second with a toast each time, until a fix or onDestroy.
						if (CUSTOMERLAT == 0) {
							Global.showToast(IceCreamTruckRequestActivity.this,"Getting Location");
							
						
							handler.postDelayed(run, 1000);
						} 
						else {
							// Takes a second reading before opening the map, so the position sent
							// is the most recent one; if that reading fails, the map does not open
							// and polling stops.
							gps = new GPSTracker(IceCreamTruckRequestActivity.this);
							if(gps.canGetLocation()){
								// Start activity		
								CUSTOMERLAT = gps.getLatitude();
								CUSTOMERLONG = gps.getLongitude();
								Intent i = new Intent(IceCreamTruckRequestActivity.this,
										MapActivity.class);
								i.putExtra("dlat", Double.parseDouble(driverLat));
								i.putExtra("dlong", Double.parseDouble(driverLong));
								i.putExtra("clat", CUSTOMERLAT);
								i.putExtra("dname", DriverName);
								i.putExtra("clong", CUSTOMERLONG);
								i.putExtra("dadd", DriverAddress);
								startActivity(i);
							}
							// This branch does not post run again, and this call also clears any
							// copy still waiting.
							handler.removeCallbacks(run);

						}

					}
				};
				// The first check runs one second after the user accepts the prompt.
				handler.postDelayed(run, 1000);

			} else if (googleApiClient != null) {
				// Disconnect before dropping the reference so the old client does not stay
				// connected.
				googleApiClient.disconnect();
				googleApiClient = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// handler stays null unless the user accepted a prompt, so there may be nothing to cancel.
		if (handler != null) {
			handler.removeCallbacks(run);
		}
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		super.onDestroy();
	}

	}
