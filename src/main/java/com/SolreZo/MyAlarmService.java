/*
 * Android service that, each time it is started, reads the device position through GPSTracker and
 * posts it with the stored customer ID to the UpdateCustomerLocation web service. onStart builds
 * the tracker before it launches the task, because the task's onPreExecute reads it. The
 * coordinates pass to the background step through the service's two fields, and the reply is only
 * logged.
 */
package com.SolreZo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.SolreZo.Global.GPSTracker;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlarmService extends Service {

	private GPSTracker gps;

	/**
	 * These stay 0.0 while the tracker reports it cannot get a location, so the request then sends
	 * "0.0" for both coordinates.
	 */
	private double CUSTOMERLAT = 0.0,
			CUSTOMERLONG = 0.0;
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

		gps = new GPSTracker(getApplicationContext());


		new SendDistanceAsyncTask().execute();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	public class SendDistanceAsyncTask extends AsyncTask<String, String, String> {

		JSONObject json;
		String jsonStr;
		SharedPreferences sharedpreferences;
		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the main thread before doInBackground, so the preferences and
			// coordinates are ready by the time the request is built.
			sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			if (gps.canGetLocation()) {
				CUSTOMERLAT = gps.getLatitude();
				CUSTOMERLONG = gps.getLongitude();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			JsonParser jParser = new JsonParser();

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// An empty string is sent when no ID is stored under CustomerIDKey.
			postParameters.add(new BasicNameValuePair("CustomerID", sharedpreferences.getString("CustomerIDKey", "")));
			postParameters.add(new BasicNameValuePair("CustomerLatitude", ""+CUSTOMERLAT));
			postParameters.add(new BasicNameValuePair("CustomerLongitude", ""+CUSTOMERLONG));

			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL+"UpdateCustomerLocation?",postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {

			try {
				// A reply that is not JSON array text makes this constructor throw JSONException,
				// which the catch below handles.
				JSONArray jarr = new JSONArray(jsonStr);
				Log.i("", jsonStr);
				// getJSONObject(0) throws JSONException on an empty array, so an empty reply ends
				// in the catch rather than the log.
				if (jarr.getJSONObject(0).has("Sucess")) {

					Log.e("aaaa....", "Customer location update successfuly");

				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

	}

}
