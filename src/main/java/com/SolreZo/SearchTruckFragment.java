/*
 * Shows a pull-to-refresh list of nearby drivers, fetched from a web service using the device's
 * location, and opens a request screen or a map from it. onResume and pull-to-refresh both go
 * through call(): if a location is available it reads the coordinates and starts
 * AsyncTaskParseJson, and otherwise GpsEnable asks Play services to prompt the user to turn on
 * location. When that prompt returns OK, onActivityResult polls once a second until a fix exists,
 * then either reloads the list or opens the map, depending on openMapAfterFix. The twelve driver
 * lists are parallel: index i in every list describes the same driver, and all of them are
 * replaced together on each response.
 */
package com.SolreZo;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Extras.PullToRefreshMenuListAdapter;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.GPSTracker;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;
import com.actionbarsherlock.app.SherlockFragment;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Play services connection callbacks only so that GpsEnable can pass this fragment
 * to the client builder.
 */
public class SearchTruckFragment extends SherlockFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	
	private PullToRefreshListView listView;
	private PullToRefreshMenuListAdapter adapter;
	private GPSTracker gps;
	private ConnectionDetector cd;
	/**
	 * Row lists, filled in response order in onPostExecute; the item click and the map intent read
	 * them by the same index, so they must stay the same length.
	 */
	private ArrayList<String> driverId=new ArrayList<String>();
	private ArrayList<String> drivername=new ArrayList<String>();
	private ArrayList<String> driverlocation=new ArrayList<String>();
	private ArrayList<String> driverNumber=new ArrayList<String>();
	private ArrayList<String> certification=new ArrayList<String>();
	private ArrayList<String> approval=new ArrayList<String>();
	private ArrayList<String> driverMailId=new ArrayList<String>();
	private ArrayList<String> images=new ArrayList<String>();
	private ArrayList<String> Truckimages=new ArrayList<String>();
	private ArrayList<String> distance=new ArrayList<String>();
	private ArrayList<String> driverLat=new ArrayList<String>();
	private ArrayList<String> driverLong=new ArrayList<String>();
	
	/**
	 * 0.0 means no fix has been read yet. The retry runnable in onActivityResult keeps polling
	 * while the device has no fix.
	 */
	private double CUSTOMERLAT=0.0;
	private double CUSTOMERLONG=0.0;
	/**
	 * Stays 1 until the first response arrives, so the blocking progress dialog appears only on
	 * the first load; later refreshes show only the pull-to-refresh indicator.
	 */
	private int IsLoading=1;
	/**
	 * Created lazily and only once in GpsEnable, so the location settings prompt is offered at
	 * most once for each fragment instance.
	 */
	private GoogleApiClient googleApiClient;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.menu_fragment, container, false);
		listView=(PullToRefreshListView)view.findViewById(R.id.pull_to_refresh_listview);
		cd=new ConnectionDetector(getActivity());
		gps=new GPSTracker(getActivity());
		// Pulling down reloads both the location and the driver list through call().
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				call();
				
			}});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent i=new Intent(getActivity(),IceCreamTruckRequestActivity.class);
				// The list positions are one higher than the list indexes, so position 1 reads
				// index 0 from every parallel list.
				i.putExtra("driverid", driverId.get(position-1));
				i.putExtra("drivermail", driverMailId.get(position-1));
				i.putExtra("name", drivername.get(position-1));
				i.putExtra("address", driverlocation.get(position-1));
				i.putExtra("number", driverNumber.get(position-1));
				i.putExtra("certification", certification.get(position-1));
				i.putExtra("approval", approval.get(position-1));
				i.putExtra("image", images.get(position-1));
				i.putExtra("TrickImage", Truckimages.get(position-1));
				i.putExtra("lat", driverLat.get(position-1));
				i.putExtra("long", driverLong.get(position-1));
				i.putExtra("distance", distance.get(position-1));
				
				
				// onActivityResult only reacts to code 1000, so nothing is handled here on return;
				// onResume still runs and reloads the list.
				startActivityForResult(i,1);
			}});
		registerForContextMenu(listView);
		
		return view;
	}
	
	protected void call() {
		
		
		// Availability is checked on the existing tracker, then a new tracker is built so the
		// coordinates come from a fresh instance.
		if(gps.canGetLocation())
		{
			gps=new GPSTracker(getActivity());
			CUSTOMERLAT=gps.getLatitude();
			CUSTOMERLONG=gps.getLongitude();
			// The coordinates are stored in fields before the task starts because doInBackground
			// reads CUSTOMERLAT and CUSTOMERLONG from there.
			new AsyncTaskParseJson().execute();
		}else
		{
			GpsEnable();
		}
		
	}
	
	
	
	/**
	 * Set to 1 by gotoMap when no location is available, so the fix loop below opens the map
	 * instead of reloading the list; it is reset to 0 after the map opens.
	 */
	int openMapAfterFix=0;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    // 1000 matches the request code passed to startResolutionForResult.
	    if (requestCode == 1000) {
	    	if (resultCode == Activity.RESULT_OK) {
			    // The handler is created on the main thread, so each pass of the runnable runs
			    // there and can show toasts, dialogs and start activities.
			    Handler handler = new Handler();
			    // Kept in the field run so the runnable can repost itself by reference.
			    run = new Runnable() {
			        public void run() {
			            // Reposts itself every 1000 ms while the device has no fix yet, showing a
			            // toast on each pass.
			            if(new GPSTracker(getActivity()).getLatitude()==0)
			            {
			            	Global.showToast(getActivity(), "Getting Location");
			            	handler.postDelayed(run,1000);
			            }else
			            {
			            	gps = new GPSTracker(getActivity());
        					// If the new tracker reports no location, neither the list nor the map
        					// is touched and the loop still ends, since this branch does not
        					// repost.
        					if (gps.canGetLocation()) {
        						CUSTOMERLAT = gps.getLatitude();
        						CUSTOMERLONG = gps.getLongitude();
        						
        						if(openMapAfterFix==0)
			        			{
			            	    if(cd.isConnectingToInternet())
			            	    {
			            	    	call();
			            	    	// call() only starts the task; the reloaded rows reach the
			            	    	// screen when onPostExecute installs a new adapter.
			            	    	adapter.notifyDataSetChanged();
			            	    	
			            	    }else
			            	    {
			            	    	Global.showDialog(getActivity(), "No Internet Connection Available!", "Alert!");
			            	    }
			        			}else if(openMapAfterFix==1)
			        			{
			        				openMapAfterFix=0;
			        				Intent intent = new Intent(getActivity(),MapActivity.class);
			        				// The map gets the driver lists as last loaded, which are
			        				// empty if no response has finished yet.
			        				intent.putStringArrayListExtra("dlats", driverLat);
			        			    intent.putStringArrayListExtra("dlongs", driverLong);
			        			    intent.putStringArrayListExtra("dadds", driverlocation);
			        			    intent.putStringArrayListExtra("dnames", drivername);
			        			    intent.putExtra("from", "profile");
			        				intent.putExtra("clat", CUSTOMERLAT);
			            			intent.putExtra("clong", CUSTOMERLONG);
			            			startActivity(intent);
			        			}
        					}
        					handler.removeCallbacks(run);
			            	
			            }

		            }
		        };
		        // The first check runs one second after the user accepts the settings prompt.
		        handler.postDelayed(run,1000);
			}
	    }

	}
	
	/**
	 * Opens the map at once when a location can be read; otherwise it records the pending map
	 * request and asks for location, so the fix loop in onActivityResult opens the map later.
	 */
	public void gotoMap()
	{
	    gps=new GPSTracker(getActivity());
		if(gps.canGetLocation())
		{
			CUSTOMERLAT=gps.getLatitude();
			CUSTOMERLONG=gps.getLongitude();
			Intent intent = new Intent(getActivity(),MapActivity.class);
			intent.putStringArrayListExtra("dlats", driverLat);
		    intent.putStringArrayListExtra("dlongs", driverLong);
		    intent.putStringArrayListExtra("dadds", driverlocation);
		    intent.putStringArrayListExtra("dnames", drivername);
		    intent.putExtra("from", "profile");
			intent.putExtra("clat", CUSTOMERLAT);
			intent.putExtra("clong", CUSTOMERLONG);
			startActivity(intent);
		}else
		{
			openMapAfterFix=1;
			GpsEnable();
		}
		
	}
	
	
	
	/**
	 * Builds the client, connects it and asks Play services whether the high-accuracy settings are
	 * met; only the RESOLUTION_REQUIRED case does anything, by showing the system prompt whose
	 * answer returns to onActivityResult with code 1000.
	 */
	private void GpsEnable() {
		
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(getActivity())
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			googleApiClient.connect();
			LocationRequest locationRequest = LocationRequest.create();
		
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Intervals of 30 s and 5 s only describe the request for the settings check; no
			// location updates are subscribed here.
			locationRequest.setInterval(30 * 1000);
			locationRequest.setFastestInterval(5 * 1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
					.addLocationRequest(locationRequest);

			// show the settings dialog without a "never" option
			builder.setAlwaysShow(true);
			PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
					.checkLocationSettings(googleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(LocationSettingsResult result) {
					final Status status = result.getStatus();
					switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						// All location settings are satisfied. The client can initialize location
						// requests here.
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be fixed by showing the user
						// a dialog.
						try {
							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(getActivity(), 1000);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// Location settings are not satisfied. However, we have no way to fix the
						// settings so we won't show the dialog.
						break;
					}
				}
			});

		}

	}
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
		
	}
	@Override
	public void onConnected(Bundle arg0) {
		
		
	}
	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects after a suspension; this only runs once the client exists, since the
		// callbacks are registered on it.
		googleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		if (googleApiClient != null) {
			// The client is created only by GpsEnable, so it can still be null here.
			googleApiClient.disconnect();
		}
		super.onDestroy();
	}
	
	Runnable run;
	@Override
	public void onResume() {
		// Runs on first display and on every return to the fragment, so the list is reloaded each
		// time the screen becomes visible.
		if(cd.isConnectingToInternet())
   	    {
   	    	call();
   	    	
   	    }else
   	    {
   	    	Global.showDialog(getActivity(), "No Internet Connection Available!", "Alert!");
   	    }
		super.onResume();
	}
	
	/**
	 * Posts the stored coordinates in the background and, on the main thread, rebuilds the row
	 * lists and the adapter; the response text is passed through the jsonStr field rather than the
	 * task result.
	 */
	public class AsyncTaskParseJson extends AsyncTask<String, String, String> {

		final String TAG = "AsyncTaskParseJson.java";
		String jsonStr;
		JSONObject json;
		private CustomProgressDialog Dialog;
		public AsyncTaskParseJson() {
			Dialog = new CustomProgressDialog(getActivity());
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please Wait loading..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			// Only the first load shows the dialog; the cancel settings above keep it from being
			// dismissed by the user.
			if(IsLoading==1)
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			JsonParser jParser = new JsonParser();
			
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("CustomerLatitude",String.valueOf(CUSTOMERLAT)));
			postParameters.add(new BasicNameValuePair("CustomerLongitude",String.valueOf(CUSTOMERLONG)));
			postParameters.add(new BasicNameValuePair("DriverID","0"));
			

			// AsyncTask makes this field write visible to onPostExecute, which parses it on the
			// main thread.
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL
					+ "SearchNearByDriverByCustomer?", postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			// IsLoading is cleared here, so every later task skips both showing and dismissing the
			// dialog.
			if(IsLoading==1)
			{
				Dialog.dismiss();
				IsLoading=0;
			}
			
			try{

			// Fresh lists replace the old ones, so a failed or empty response leaves no stale
			// drivers. If getString throws partway through a row, that row is dropped below from
			// the lists filled before that key.
			drivername=new ArrayList<String>();
			distance=new ArrayList<String>();
			images=new ArrayList<String>();
			Truckimages=new ArrayList<String>();
			driverId=new ArrayList<String>();
			driverMailId=new ArrayList<String>();
			driverlocation=new ArrayList<String>();
			driverNumber=new ArrayList<String>();
			certification=new ArrayList<String>();
			approval=new ArrayList<String>();
			driverLat=new ArrayList<String>();
			driverLong=new ArrayList<String>();
			
			// A null or non-array response throws here, before any row is added, so the catch
			// shows the error with all lists empty.
			JSONArray jarr = new JSONArray(jsonStr);
			for(int i=0;i < jarr.length();i++){

				driverId.add(jarr.getJSONObject(i).getString("DriverID"));
				drivername.add(jarr.getJSONObject(i).getString("PrintedName"));
				distance.add(jarr.getJSONObject(i).getString("distance"));
				images.add(jarr.getJSONObject(i).getString("DriverImage"));
				Truckimages.add(jarr.getJSONObject(i).getString("TruckImage"));
				driverMailId.add(jarr.getJSONObject(i).getString("UserName"));
				driverlocation.add(jarr.getJSONObject(i).getString("DriverLocation"));
				driverNumber.add(jarr.getJSONObject(i).getString("PhoneNumber"));
				certification.add(jarr.getJSONObject(i).getString("Certification"));
				approval.add(jarr.getJSONObject(i).getString("CheckApproved"));
				driverLat.add(jarr.getJSONObject(i).getString("DriverLatitude"));
				driverLong.add(jarr.getJSONObject(i).getString("DriverLongitude"));
				
			}
			
			
			
			}catch(Exception e)
			{
				e.printStackTrace();
				Global.dropUnfinishedRow(driverLong, driverId, drivername, distance, images, Truckimages,
						driverMailId, driverlocation, driverNumber, certification, approval, driverLat);
				Global.showDialog(getActivity(), "Could not load the trucks near you.", "Sorry!");
			}
			// A new adapter is installed even after a failure, so the list shows exactly the rows
			// parsed so far; it uses only the name, image and distance lists.
			adapter=new PullToRefreshMenuListAdapter(getActivity(),drivername,images,distance);
			listView.setAdapter(adapter);
			// Ends the pull-to-refresh spinner whether the load succeeded or failed.
			listView.onRefreshComplete();
			
		}
	}

}
