/*
 * Shows one driver's profile and lets a customer send, update or cancel a connection request, or
 * open a map between the two positions. onCreate picks the data source: with a "notified" extra it
 * loads the driver by id through GetDriverDetails; otherwise every field comes from the launch
 * extras, and a "from" of "myrequest" switches the screen to editing an existing connection.
 * Button clicks run one of three AsyncTasks. Each task posts name/value pairs to a Webservices
 * endpoint and reads the first object of the JSON array that comes back. The activity fields
 * (coordinates, STATUS, image URLs) are shared by the tasks, the click handler and the
 * GPS-settings retry loop in onActivityResult.
 */
package com.SolreZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Extras.ImageLoader;
import com.SolreZo.Extras.RoundedImageView;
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

public class ViewProfileActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	private ConnectionDetector cd;
	private TextView txtEmail , txtCall , txtDrivername , txtDriverAddress , txtMiles;
	private Button btnCancel,btnSendRequest;
	private RoundedImageView imgDriver,imgTruck;
	private CheckBox chkBackground,chkInsurance;
	private ImageLoader imageLoader;
	private LinearLayout remarks_layout;
	/**
	 * Static, so EMAIL and CALL outlive this activity instance and are shared with any later one;
	 * CALL feeds both the message and dial actions.
	 */
	private static String EMAIL = "";
	private static String CALL = "";
	private Intent intent;
	/**
	 * Customer coordinates start at 0.0, and the retry loop in onActivityResult treats a latitude
	 * of 0.0 as "no fix yet"; they are filled from GPSTracker when a map is opened or a request is
	 * sent.
	 */
	private double CUSTOMERLAT = 0.0;
	private double CUSTOMERLONG = 0.0;
	/**
	 * Driver coordinates come from the "lat"/"long" extras or from GetDriverDetails, and are
	 * passed to MapActivity as dlat/dlong.
	 */
	private double DRIVERLAT = 0.0;
	private double DRIVERLONG = 0.0;
	private GPSTracker gps;
	/**
	 * Static like EMAIL; DriverId is read by GetDriverDetails, and the two URLs are the full-size
	 * images shown when a thumbnail is tapped.
	 */
	private static String DriverId,userImageUrl="",TruckImageUrl="";
	private EditText edtRemarks;
	/**
	 * Empty for a new request, the "status" extra in myrequest mode, and set to "cancelled" by
	 * cancelRequest; UpdateConnectionAsyncTask and the cancel button branch on it.
	 */
	private String STATUS;
	private Dialog dialog = null;
	/**
	 * Kept in a field so the runnable can remove its own pending callbacks once the map has been
	 * opened.
	 */
	Runnable run;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontsOverride.setDefaultFont(this,"MONOSPACE", "Noteworthy-Bold.otf");
		setContentView(R.layout.viewprofileactivity_layout);
		NotifyApp.setPendingNotificationsText("");
		
		// The views must be looked up before registerComponents attaches listeners and before the
		// branches below write to them.
		getComponentIds();
		registerComponents();
		
		cd = new ConnectionDetector(this);
		intent = getIntent();
		imageLoader = new ImageLoader(this);
		
		if(intent.getExtras() != null)
		{
			// Notified mode only has a driver id and distance, so every other field waits for the
			// GetDriverDetails response.
			if(intent.getExtras().containsKey("notified"))
			{
				DriverId = intent.getStringExtra("driverid");
				txtMiles.setText(intent.getStringExtra("distance") + " miles");
				new GetDriverDetails().execute();
			}
			else
			{
				EMAIL = intent.getStringExtra("email");
				CALL = intent.getStringExtra("number");
				txtDrivername.setText(intent.getStringExtra("name"));
				txtDriverAddress.setText(intent.getStringExtra("address"));
				// equalsIgnoreCase on the extra means "certification" and "approval" must be
				// present; a missing extra throws NullPointerException.
				if (intent.getStringExtra("certification").equalsIgnoreCase("true")) {
					chkBackground.setChecked(true);
				}
				
				if (intent.getStringExtra("approval").equalsIgnoreCase("true")) {
					chkInsurance.setChecked(true);
				}
				
				// The checkboxes only display the driver's flags, so they are disabled after being
				// set.
				chkBackground.setEnabled(false);
				chkInsurance.setEnabled(false);
				
				imageLoader.DisplayImage(intent.getStringExtra("image"), imgDriver);
				imageLoader.DisplayImage(intent.getStringExtra("TrickImage"), imgTruck);
				
				userImageUrl = intent.getStringExtra("image");
				TruckImageUrl = intent.getStringExtra("TrickImage");
				
				// parseDouble requires "lat" and "long" to be numeric strings; a missing or
				// non-numeric value throws and onCreate does not finish.
				DRIVERLAT = Double.parseDouble(intent.getStringExtra("lat"));
				DRIVERLONG = Double.parseDouble(intent.getStringExtra("long"));
				txtMiles.setText(intent.getStringExtra("distance") + " miles");
				
				STATUS = "";
				
				// Three cases set the button: "from" = "myrequest" gives SUBMIT with remarks, any
				// other "from" hides remarks and keeps the layout's label, and no "from" gives
				// SEND REQUEST.
				if(intent.getExtras().containsKey("from"))
				{
					if (intent.getStringExtra("from").equalsIgnoreCase("myrequest")) {
						remarks_layout.setVisibility(View.VISIBLE);
						edtRemarks.setText(intent.getStringExtra("remark"));
						btnSendRequest.setText("SUBMIT");
						STATUS = intent.getStringExtra("status");
						
						// The distance from the extras is shown first, then replaced by the
						// server's value once FetchDistanceAsyncTask returns.
						if (cd.isConnectingToInternet()) {
							new FetchDistanceAsyncTask().execute();
						} else {
							Global.showDialog(ViewProfileActivity.this, "No Internet Connection Available!", "Alert!");
						}
					}
					else
						remarks_layout.setVisibility(View.INVISIBLE);
				}
				else
				{
					btnSendRequest.setText("SEND REQUEST");
				}
			}
		}
	}
	
	void getComponentIds()
	{
		txtEmail = (TextView) findViewById(R.id.txtEmail_viewprofile);
		txtCall = (TextView) findViewById(R.id.txtcall_viewprofile);
		txtDrivername = (TextView) findViewById(R.id.txtDriverName_viewprofile);
		txtDriverAddress = (TextView) findViewById(R.id.txtDriverAddress_viewprofile);
		txtMiles = (TextView) findViewById(R.id.txtMilesbutton_viewprofile);
		chkBackground = (CheckBox) findViewById(R.id.chkBackgroundCheck_viewprofile);
		chkInsurance = (CheckBox) findViewById(R.id.chkInsurance_viewprofile);
		imgDriver = (RoundedImageView) findViewById(R.id.imgdriverpic_viewprofile);
		imgTruck = (RoundedImageView) findViewById(R.id.imgTruck_viewprofile);
		btnCancel = (Button) findViewById(R.id.btnCancel_viewprofile);
		btnSendRequest = (Button) findViewById(R.id.btnSendRequest_viewprofile);
		remarks_layout = (LinearLayout) findViewById(R.id.linear_remarks);
		edtRemarks = (EditText) findViewById(R.id.edtRemarks_viewprofile);
		
		// IsAccepted is a one-shot flag: it is cleared as soon as it is read, so the email and
		// call views show only on the first open after it was set.
		if(ProfileActivity.IsAccepted)
		{
			ProfileActivity.IsAccepted = false;
			txtEmail.setVisibility(View.VISIBLE);
			txtCall.setVisibility(View.VISIBLE);
		}
		else
		{
			txtEmail.setVisibility(View.GONE);
			txtCall.setVisibility(View.GONE);
			
		}
	}
	
	void registerComponents ()
	{
		txtMiles.setOnClickListener(this);
		txtEmail.setOnClickListener(this);
		txtCall.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSendRequest.setOnClickListener(this);
		imgDriver.setOnClickListener(this);
		imgTruck.setOnClickListener(this);
	}

	/**
	 * The checks are separate ifs rather than else-ifs, but each compares against a different id,
	 * so at most one block runs per click.
	 */
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		
		//Driver image
		
		if(v.getId() == R.id.imgdriverpic_viewprofile)
		{
			// Both image blocks record the screen width in Global.width before opening a
			// full-screen translucent dialog that shows the stored image URL; onBackPressed resets
			// it to 1.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			Global.width = size.x;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dilog_user_image, null);
			ImageView img = (ImageView) layout.findViewById(R.id.imgUser);
			imageLoader.DisplayImage(userImageUrl, img);

			dialog = new Dialog(ViewProfileActivity.this,
					android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			dialog.show();
		}
		
		//Truck image
		
		if(v.getId() == R.id.imgTruck_viewprofile)
		{
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			Global.width = size.x;
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dilog_user_image, null);
			ImageView img = (ImageView) layout.findViewById(R.id.imgUser);

			imageLoader.DisplayImage(TruckImageUrl, img);

			dialog = new Dialog(ViewProfileActivity.this,
					android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			dialog.show();
		}
		
		// If GPS can report a position, the map opens directly; otherwise GpsEnable asks for
		// location settings, and onActivityResult opens the map once a fix arrives.
		if(v.getId() == R.id.txtMilesbutton_viewprofile)
		{
			Global.hideKeyboard(ViewProfileActivity.this, btnCancel);
			gps = new GPSTracker(ViewProfileActivity.this);
			if(gps.canGetLocation())
			{
				CUSTOMERLAT = gps.getLatitude();
				CUSTOMERLONG = gps.getLongitude();
				Intent mapIntent = new Intent(ViewProfileActivity.this, MapActivity.class);
				mapIntent.putExtra("dlat", DRIVERLAT);
				mapIntent.putExtra("dlong", DRIVERLONG);
				mapIntent.putExtra("clat", CUSTOMERLAT);
				mapIntent.putExtra("clong", CUSTOMERLONG);
				// The name and address sent to the map come from the launch extras, not from what
				// GetDriverDetails put on screen.
				mapIntent.putExtra("dname", intent.getStringExtra("name"));
				mapIntent.putExtra("dadd", intent.getStringExtra("address"));
				startActivity(mapIntent);					
			}	
			else
			{
				GpsEnable();
			}
		}
		if(v.getId() == R.id.btnCancel_viewprofile)
		{
			Global.hideKeyboard(ViewProfileActivity.this, btnCancel);
			// The cancel path depends on mode: in myrequest mode an accepted connection just
			// closes, and any other status asks for confirmation under the "viewprofile" tag; with
			// no "from" it closes; any other "from" does nothing.
			if(intent.getExtras().containsKey("from"))
			{
				if (intent.getStringExtra("from").equalsIgnoreCase("myrequest")) {
				
					if (STATUS.equalsIgnoreCase("accepted"))
						this.finish();
					else
						Global.showConfirmDialog(ViewProfileActivity.this, "Are you sure you want to cancel?", "Alert", "viewprofile");	
				}
			}
			else
			{
				this.finish();
			}
		}
		if(v.getId() == R.id.txtEmail_viewprofile)
		{
			// Opens the messaging app addressed to the phone number in CALL, using the "sms"
			// scheme with no fragment.
			String number = CALL;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)));  
		}
		if(v.getId() == R.id.txtcall_viewprofile)
		{
			String phone = "tel:"+CALL;
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
			startActivity(dialIntent);
		}
		if(v.getId() == R.id.btnSendRequest_viewprofile)
		{
			Global.hideKeyboard(ViewProfileActivity.this, btnSendRequest);
			// Submit in myrequest mode updates the existing connection; with no "from" a new
			// connection request is sent; any other "from" does nothing.
			if(intent.getExtras().containsKey("from"))
			{
				if (intent.getStringExtra("from").equalsIgnoreCase("myrequest")) {
					if (cd.isConnectingToInternet()) {
						new UpdateConnectionAsyncTask().execute();
					} else {
						Global.showDialog(
								this,
								"No Internet Connection Available!",
								"Alert!");
					}
				}
			}
			else
			{
				if (cd.isConnectingToInternet()) {
					new SendRequestAsyncTask().execute();
				} else {
					Global.showDialog(
							this,
							"No Internet Connection Available!",
							"Alert!");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FontsOverride.setDefaultFont(this,"MONOSPACE", "Noteworthy-Bold.otf");
	}
	
	/**
	 * Static helper that builds an ACTION_SEND intent with recipients, subject and body, and lets
	 * the user pick the app through a chooser titled with title.
	 */
	public static void sendEmail(Context con,String[] recipientList,String title, String subject, String body) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");	
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		con.startActivity(Intent.createChooser(emailIntent, title));
	}
	
	/**
	 * Refreshes the distance for the connection named by the "connid" extra; it only runs in
	 * myrequest mode when a connection is available.
	 */
	public class FetchDistanceAsyncTask extends
	AsyncTask<String, String, String> {
		final String TAG = "AsyncTaskParseJson.java";
		String jsonStr;
		JSONObject json;
		private CustomProgressDialog Dialog = new CustomProgressDialog(ViewProfileActivity.this);

		@Override
		protected void onPreExecute() {
			// The progress dialog cannot be cancelled by touch or back, so the screen is blocked
			// until the response is handled.
			Dialog.setMessage("Please Wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JsonParser jParser = new JsonParser();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONFORCUSTOMER_CONNID, intent.getStringExtra("connid")));
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL + "GetConnectionForCustomer?",
					postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			// The dialog is dismissed before parsing, so it closes even when parsing throws.
			Dialog.dismiss();
			try {
				JSONArray jarr = new JSONArray(jsonStr);
				// An empty array makes getJSONObject(0) throw a JSONException, which is caught and
				// printed, so the distance from the extras stays.
				if(jarr.getJSONObject(0).has("Distance"))
				{
					txtMiles.setText(jarr.getJSONObject(0).getString("Distance") + " miles");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the full driver record for notified mode, where only the id and distance were passed
	 * in.
	 */
	public class GetDriverDetails extends
	AsyncTask<String, String, String> {
		final String TAG = "AsyncTaskParseJson.java";
		String jsonStr;
		JSONObject json;
		private CustomProgressDialog Dialog = new CustomProgressDialog(ViewProfileActivity.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please Wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JsonParser jParser = new JsonParser();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(
					Webservices.GETDRIVERDETAILS_DRIVERID, DriverId));
			// Customer latitude and longitude are sent as empty strings; the distance on screen
			// comes from the "distance" extra instead.
			postParameters.add(new BasicNameValuePair(
					Webservices.GETDRIVERDETAILS_CUSTOMERLATITUDE, ""));
			postParameters.add(new BasicNameValuePair(
					Webservices.GETDRIVERDETAILS_CUSTOMERLONGITUDE, ""));
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL + "GetDriverDetails?",
					postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();
			try {
				JSONArray jarr = new JSONArray(jsonStr);
				// With an empty array nothing changes on screen; a missing key in the first object
				// throws JSONException, and fields set before that key keep their new values.
				if(jarr.length() > 0)
				{
					txtDrivername.setText(jarr.getJSONObject(0).getString("PrintedName"));
					EMAIL = jarr.getJSONObject(0).getString("UserName");
					CALL = jarr.getJSONObject(0).getString("PhoneNumber");
					btnSendRequest.setText("SEND REQUEST");
					if (jarr.getJSONObject(0).getString("Certification").equalsIgnoreCase("true")) {
						chkBackground.setChecked(true);
					}
					
					if (jarr.getJSONObject(0).getString("checkapproved").equalsIgnoreCase("true")) {
						chkInsurance.setChecked(true);
					}
					
					chkBackground.setEnabled(false);
					chkInsurance.setEnabled(false);
					
					txtDriverAddress.setText(jarr.getJSONObject(0).getString("CurrentLocation"));
					// These overwrite the driver coordinates that the map button later passes to
					// MapActivity.
					DRIVERLAT = Double.parseDouble(jarr.getJSONObject(0).getString("DriverLatitude"));
					DRIVERLONG = Double.parseDouble(jarr.getJSONObject(0).getString("DriverLongitude"));
					imageLoader.DisplayImage(jarr.getJSONObject(0).getString("DriverImage"), imgDriver);	
					imageLoader.DisplayImage(jarr.getJSONObject(0).getString("TruckImage"), imgTruck);	
					userImageUrl = jarr.getJSONObject(0).getString("DriverImage");
					TruckImageUrl = jarr.getJSONObject(0).getString("TruckImage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a new connection between the stored customer id and the "driverid" extra, sending
	 * the customer's current position.
	 */
	public class SendRequestAsyncTask extends
	AsyncTask<String, String, String> {
		
		String jsonStr;
		private CustomProgressDialog Dialog = new CustomProgressDialog(ViewProfileActivity.this);
		JSONObject json;
		SharedPreferences sharedpreferences;
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please Wait..");
			Dialog.setCanceledOnTouchOutside(false);
			// Preferences and GPS are read in onPreExecute on the UI thread, so the values are
			// ready before doInBackground builds the request.
			sharedpreferences = getSharedPreferences("MyPrefs",
					Context.MODE_PRIVATE);
			Dialog.setCancelable(false);
			Dialog.show();
			
			//Getting customer latitude and longitude
			
			gps = new GPSTracker(ViewProfileActivity.this);
			
			// If GPS cannot report a position, CUSTOMERLAT and CUSTOMERLONG keep whatever they
			// held before, 0.0 if nothing set them.
			if(gps.canGetLocation())
			{
				CUSTOMERLAT = gps.getLatitude();
				CUSTOMERLONG = gps.getLongitude();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JsonParser jParser = new JsonParser();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONREQUEST_CUSTOMERID, sharedpreferences.getString("CustomerIDKey", "")));
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONREQUEST_CUSTOMERLATITUDE, CUSTOMERLAT + ""));
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONREQUEST_CUSTOMERLONGITUDE, CUSTOMERLONG + ""));
			postParameters.add(new BasicNameValuePair(
					Webservices.CONNECTIONREQUEST_DRIVERID, intent.getStringExtra("driverid")));
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL + "ConnectionRequest?",
					postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();
			try {
				JSONArray jarr = new JSONArray(jsonStr);
				// The server reports success under the key "Sucess" and failure under "Value";
				// either way the first object's message is shown as a toast.
				if(jarr.getJSONObject(0).has("Sucess"))
				{
					Global.showToast(ViewProfileActivity.this, jarr.getJSONObject(0).getString("Sucess"));
					// This local intent shadows the activity's intent field; CLEAR_TOP brings
					// ProfileActivity to the front with "from" = "viewprofile", and finish removes
					// this screen.
					Intent intent = new Intent(ViewProfileActivity.this,ProfileActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("from", "viewprofile");
					startActivity(intent);
					finish();
				}
				else
				{
					Global.showToast(ViewProfileActivity.this, jarr.getJSONObject(0).getString("Value"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Updates the connection named by "connid" with the customer's remark and, when cancelling, a
	 * status.
	 */
	public class UpdateConnectionAsyncTask extends
	AsyncTask<String, String, String> {
		
		String jsonStr;
		JSONObject json;
		private CustomProgressDialog Dialog = new CustomProgressDialog(ViewProfileActivity.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please Wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JsonParser jParser = new JsonParser();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(
					Webservices.UPDATECONNECTION_CONNECTIONID, intent.getStringExtra("connid")));
			postParameters.add(new BasicNameValuePair(
					Webservices.UPDATECONNECTION_DRIVERREMARK, ""));
			postParameters.add(new BasicNameValuePair(
					Webservices.UPDATECONNECTION_CUSTOMERREMARK, edtRemarks.getText().toString()));
			// The status is sent only when STATUS is "cancelled"; otherwise it is empty, so for
			// example a "pending" STATUS submits just the remark.
			if(STATUS.equalsIgnoreCase("cancelled"))
				postParameters.add(new BasicNameValuePair(
						Webservices.UPDATECONNECTION_STATUS, STATUS));
			else
				postParameters.add(new BasicNameValuePair(
						Webservices.UPDATECONNECTION_STATUS, ""));
			
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL + "UpdateConnection?",
					postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();
			try {
				JSONArray jarr = new JSONArray(jsonStr);
				// The two key checks are independent; a response with both "Sucess" and "Value"
				// shows two toasts and calls finish twice.
				if(jarr.getJSONObject(0).has("Sucess"))
				{
					Global.showToast(ViewProfileActivity.this, jarr.getJSONObject(0).getString("Sucess"));
					finish();
				}
				if(jarr.getJSONObject(0).has("Value"))
				{
					Global.showToast(ViewProfileActivity.this, jarr.getJSONObject(0).getString("Value"));
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Cancels only when a "from" extra exists and the "status" extra is "pending" (any case); a
	 * missing "status" extra throws NullPointerException, and other statuses do nothing.
	 */
	public void cancelRequest()
	{
		if(intent.getExtras().containsKey("from") && intent.getStringExtra("status").equalsIgnoreCase("pending"))
		{
			// STATUS must be set before the task starts, because its doInBackground reads it to
			// choose the status it sends.
			STATUS = "cancelled";
			
			if (cd.isConnectingToInternet()) {
				new UpdateConnectionAsyncTask().execute();
			} else {
				Global.showDialog(this, "No Internet Connection Available!",
						"Alert!");
			}
			
		}
	}
	
	
	private void GpsEnable()
	{
		// The client is built only once per activity instance, so a later call while
		// googleApiClient is non-null does nothing and the settings prompt is not shown again.
		if (googleApiClient == null)
		{
			 final LocationRequest locationRequest = LocationRequest.create();
			 googleApiClient = new GoogleApiClient.Builder(this)
	         .addApi(LocationServices.API)
	         .addConnectionCallbacks(this)
	         .addOnConnectionFailedListener(this).build();
			 googleApiClient.connect();

			  // High accuracy with a 30 s interval and a 5 s fastest interval; the request is used
			  // only to check whether device settings allow it, and no updates are requested here.
			  locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			  locationRequest.setInterval(30 * 1000);
			  locationRequest.setFastestInterval(5 * 1000);
			  LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

			  // Lets the settings dialog be shown to the user
			  builder.setAlwaysShow(true);

			  // The check runs asynchronously; the callback fires once with the status of the
			  // current location settings.
			  final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
			  
			  result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

				    @Override
				    public void onResult(LocationSettingsResult result) {
				        final com.google.android.gms.common.api.Status status = result.getStatus();
				        switch (status.getStatusCode()) {
				            case LocationSettingsStatusCodes.SUCCESS:
				                // All location settings are satisfied.
				                break;
				            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				                // Location settings are not satisfied. But could be fixed by showing the user
				                // a dialog.
				                try {
				                    // Show the dialog by calling startResolutionForResult(),
				                    // and check the result in onActivityResult().
				                    status.startResolutionForResult(ViewProfileActivity.this, 1000);
				                } catch (IntentSender.SendIntentException e) {
				                    // Ignore the error.
				                }
				                break;
				            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				                // Location settings are not satisfied and cannot be fixed by a dialog.
				                break;
				        }
				    }
				});
		}
	}
	
	/**
	 * Declared here but used above; Java allows a field to be used anywhere in the class.
	 */
	private GoogleApiClient googleApiClient;

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		
	}

	/**
	 * When the connection is suspended, the client reconnects right away.
	 */
	@Override
	public void onConnectionSuspended(int arg0) {
		googleApiClient.connect();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Check for the integer request code originally supplied to startResolutionForResult().
	    switch (requestCode) {
	        case 1000:
	            switch (resultCode) {
	                case Activity.RESULT_OK:
	                	// The Handler is created on the UI thread, so each run executes there and
	                	// may show toasts and start activities.
	                	final Handler handler = new Handler();
	                	
	               // Polls about once a second for a fix: each tick makes a fresh GPSTracker, and
	               // while CUSTOMERLAT is still 0.0 it shows a toast and reposts itself. For
	               // example, if the fix arrives on the third tick, two toasts appear and the map
	               // opens about 3 s after settings were accepted. A latitude carried over from
	               // earlier use skips the wait.
	               run =  new Runnable() {
	                			
	                		    @Override
	                		    public void run() {

	                		    	gps = new GPSTracker(ViewProfileActivity.this);
	                	   			if(gps.canGetLocation())
	                	   			{
	                	   				CUSTOMERLAT = gps.getLatitude();
                	   					CUSTOMERLONG = gps.getLongitude();
	                	   			}
	                	   			if(CUSTOMERLAT == 0.0)
	            	   				{
	                		    		Global.showToast(ViewProfileActivity.this, "Getting Location");
	                		            handler.postDelayed(this, 1000);
	            	   				}
	                	   			else
	                	   			{
		                		    	// A second GPSTracker re-reads the position right before
		                		    	// the map opens; if it cannot report one, no map opens,
		                		    	// but polling still stops.
		                		    	gps = new GPSTracker(ViewProfileActivity.this);
			                			if(gps.canGetLocation())
			                			{
			                				CUSTOMERLAT = gps.getLatitude();
			                				CUSTOMERLONG = gps.getLongitude();
			                				Intent mapIntent = new Intent(ViewProfileActivity.this, MapActivity.class);
			                				mapIntent.putExtra("dlat", DRIVERLAT);
			                				mapIntent.putExtra("dlong", DRIVERLONG);
			                				mapIntent.putExtra("clat", CUSTOMERLAT);
			                				mapIntent.putExtra("clong", CUSTOMERLONG);
			                				mapIntent.putExtra("dname", intent.getStringExtra("name"));
			                				mapIntent.putExtra("dadd", intent.getStringExtra("address"));
			                				startActivity(mapIntent);					
			                			}	
			                			// Removes any pending post of run, ending the loop after
			                			// this tick.
			                			handler.removeCallbacks(run);
	                	   			}
	                		    	
	                		    }
	                		};
	                		handler.postDelayed(run, 1000);
	                    // All required changes were successfully made
	                    break;
	                case Activity.RESULT_CANCELED:
	                    // The user was asked to change settings, but chose not to
	                    break;
	                default:
	                    break;
	            }
	            break;
	    }
	}
	
	@Override
	public void onBackPressed() {
		// Global.width is reset to 1 before the default back handling closes the activity; the
		// image dialogs set it to the screen width.
		Global.width = 1;
		super.onBackPressed();
	}
}
