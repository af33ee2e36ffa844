/*
 * Hosts a screen with a sliding side menu over a content frame, where menu taps, the back key,
 * payment results and launch extras swap in the search-truck, profile, my-requests or
 * completed-requests fragment. onCreate sizes the panels, wires the menu, schedules a repeating
 * broadcast alarm and picks the first fragment from the intent. onResume routes again using the
 * static flags iscomplited and isPayment. Payment runs GetCustomerVault, then dialogs, then
 * TransactionFromVaultPayment, and ends on completed requests. Logout clears the shared
 * preferences and cancels the alarm. onActivityResult handles profile image picks and the
 * location-settings prompt that GpsEnable starts.
 */
package com.SolreZo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolreZo.Extras.CollapseAnimation;
import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Extras.ExpandAnimation;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.FontsOverride;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;
import com.actionbarsherlock.app.SherlockFragmentActivity;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the menu items and the map label, its own swipe listener for
 * the gesture filter, and its own connection callback for the location-settings client that
 * GpsEnable builds.
 */
public class ProfileActivity extends SherlockFragmentActivity implements
		View.OnClickListener, SimpleGestureFilter.SimpleGestureListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Top bar, stretched to the full screen width in onCreate.
	 */
	private RelativeLayout headerPanel;
	/**
	 * Holds the header and content, is made full width, and is the view the expand and collapse
	 * animations move to uncover the menu.
	 */
	private LinearLayout slidingPanel;
	/**
	 * Menu drawer that lies under the sliding panel, sized to panelWidth.
	 */
	private RelativeLayout menuPanel;
	LinearLayout.LayoutParams headerPanelParameters;
	FrameLayout.LayoutParams menuPanelParameters;
	FrameLayout.LayoutParams slidingPanelParameters;
	LinearLayout.LayoutParams listViewParameters;
	View.OnTouchListener gestureListener;
	/**
	 * True while the sliding panel is shifted to show the menu. Every toggle path flips it before
	 * starting the matching animation, so it must stay in step with where the panel really is.
	 */
	private boolean isExpanded;
	/**
	 * Three quarters of the screen width in pixels, set in onCreate; a 1080 px wide screen gives
	 * 810.
	 */
	private int panelWidth;
	private DisplayMetrics metrics;
	// *****On Screen View Components
	private ImageView menuViewButton;
	TextView txtMainHeader, txtmenuitem_MyProfile,
			txtmenuitemSearchTruck, txtmenuitemMyRequests;
	TextView txtnmenuitemExit;
	TextView txtmenuitemCompletedRequests;
	TextView txtmenuitemLogout, txtMap;
	/**
	 * Gets every touch from dispatchTouchEvent and reports swipes back through onSwipe.
	 */
	private SimpleGestureFilter detector;
	private Intent intent;
	/**
	 * Filled in LogoutAsyncTask.onPreExecute on the UI thread and read in its doInBackground.
	 */
	private String CUSTID;
	/**
	 * Set by logoutCustomer and Payment; the amount dialog in GetCustomerVault reuses the instance
	 * Payment stored.
	 */
	private ConnectionDetector cd;
	/**
	 * Static, so it outlives one activity instance; onCreate cancels any earlier Timer before
	 * making a new one.
	 */
	public static Timer myTimer;
	/**
	 * Parallel to BraintreeVaultID: index i of both comes from element i of the vault response.
	 */
	private String[] CardName;
	/**
	 * Kept so LogoutAsyncTask can cancel the same alarm that startSending scheduled.
	 */
	private PendingIntent pendingIntent;
	AlarmManager alarmManager;
	/**
	 * Written by the amount dialog just before TransactionFromVaultPayment starts, and read from
	 * its background thread.
	 */
	private String paymentAmount, paymentBTVID;
	/**
	 * Static flag read and then reset to false by onResume, where it picks completed requests over
	 * my requests.
	 */
	public static boolean iscomplited = false;
	/**
	 * Static flag that onResume reads and resets to false when the intent has no extras, then
	 * opens completed requests.
	 */
	public static boolean isPayment = false;
	/**
	 * Held in a field so the delayed Runnable in onActivityResult can name itself in
	 * removeCallbacks.
	 */
	Runnable run;
	public static boolean IsAccepted = false;

	private String[] BraintreeVaultID;
	private GoogleApiClient googleApiClient;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontsOverride.setDefaultFont(this, "MONOSPACE",
				"Noteworthy-Bold.otf");
		setTheme(R.style.AppTheme);
		setContentView(R.layout.profile_layout);
		NotifyApp.setPendingNotificationsText("");
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Same fraction as the 0.75 RELATIVE_TO_SELF shift the animations use, so the sliding
		// panel moves exactly the menu's width.
		panelWidth = (int) ((metrics.widthPixels) * 0.75);
		headerPanel = (RelativeLayout) findViewById(R.id.header);
		headerPanelParameters = (LinearLayout.LayoutParams) headerPanel
				.getLayoutParams();
		// Full-width header and sliding panel make the panel cover the whole screen until it is
		// moved aside.
		headerPanelParameters.width = metrics.widthPixels;
		headerPanel.setLayoutParams(headerPanelParameters);
		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		menuPanelParameters = (FrameLayout.LayoutParams) menuPanel
				.getLayoutParams();
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel
				.getLayoutParams();
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);
		// The views must be found before registerComponents attaches listeners and before the
		// routing below touches txtMap and txtMainHeader.
		getComponentIds();
		registerComponents();
		intent = getIntent();
		CUSTID = "";
		detector = new SimpleGestureFilter(this, this);
		if (myTimer != null)
			myTimer.cancel();
		myTimer = new Timer();
		// The async tasks read CustomerIDKey from this static field, so it must be set before any
		// of them runs.
		HomeScreenActivity.sharedpreferences = getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);
		// Runs on every create; startSending's PendingIntent matches the previous one, so the
		// alarm is replaced rather than added again.
		startSending();
		Log.e("notification...", "aaaaaaaaaaaaaaaaaaaaaaaaaa");
		Log.e("notification...", "bbbbbbbbbbbbbbbbbbbbbbbbb");
		menuViewButton = (ImageView) findViewById(R.id.menuViewButton);
		// Same toggle as handleMenu, but it leaves the soft keyboard as it is.
		menuViewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isExpanded == false) {
					isExpanded = true;
					new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				} else {
					isExpanded = false;
					new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				}
			}
		});
		Log.e("notification...", "cccccccccccccccccccccccccc");

		try {
			Log.e("notification...", "ddddddddddddddddddddddd");
			// If extras exist but carry neither "from" nor "notify", no fragment is committed here
			// and the frame keeps its layout content.
			if (intent.getExtras() != null) {
				Log.e("notification...", "1111111111111");
				if ((intent.getExtras().containsKey("from"))
						|| (intent.getExtras().containsKey("notify"))) {
					Log.e("notification...", "222222222222222222");
					// Only the presence of the "completed" key counts; its value is never read.
					if (intent.getExtras().containsKey("completed")) {

						Log.e("notification...", "333333333333333333333");

						txtMap.setVisibility(View.GONE);
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						txtMainHeader.setText("COMPLETED REQUESTS");
						MyRequestFragment fragment = new MyRequestFragment();
						Bundle b = new Bundle();
						b.putString("completed", "true");
						fragment.setArguments(b);
						ft.replace(R.id.content_frame, fragment);
						// getCurrentFragmentName reads these back-stack names, and onBackPressed
						// compares them with "SEARCH TRUCK" ignoring case.
						ft.addToBackStack("received");
						ft.commit();

						Log.e("notification...", "44444444444444444444444444");

					} else {
						txtMap.setVisibility(View.GONE);
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						MyRequestFragment fragment = new MyRequestFragment();
						txtMainHeader.setText("MY REQUESTS");
						Bundle b = new Bundle();
						b.putString("completed", "false");
						fragment.setArguments(b);
						ft.replace(R.id.content_frame, fragment);
						ft.addToBackStack("my request");
						ft.commit();
					}
				}
			} else {
				// A plain launch with no extras opens the truck search, the only fragment shown
				// together with the map label.
				txtMap.setVisibility(View.VISIBLE);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				SearchTruckFragment fragment = new SearchTruckFragment();
				txtMainHeader.setText("SEARCH TRUCK");
				ft.replace(R.id.content_frame, fragment);
				ft.addToBackStack("search truck");
				ft.commit();
				Log.e("notification...", "5555555555555555555");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// A transaction is begun for every click. Logout, exit and the map label add nothing to
		// it, so an empty transaction is committed for them.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (v.getId() == R.id.txtmenuitem_MyProfile) {
			txtMap.setVisibility(View.GONE);
			ProfileFragment fragment = new ProfileFragment();
			txtMainHeader.setText("PROFILE");
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack("profile");
		}
		if (v.getId() == R.id.txtmenuitemSearchTruck) {
			txtMap.setVisibility(View.VISIBLE);
			SearchTruckFragment fragment = new SearchTruckFragment();
			txtMainHeader.setText("SEARCH TRUCK");
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack("search truck");
		}
		if (v.getId() == R.id.txtmenuitemMyRequests) {
			txtMap.setVisibility(View.GONE);
			MyRequestFragment fragment = new MyRequestFragment();
			txtMainHeader.setText("MY REQUESTS");
			Bundle b = new Bundle();
			b.putString("completed", "false");
			fragment.setArguments(b);
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack("my request");

		}
		if (v.getId() == R.id.txtmenuitemCompletedRequests) {
			txtMap.setVisibility(View.GONE);
			txtMainHeader.setText("COMPLETED REQUESTS");
			MyRequestFragment fragment = new MyRequestFragment();
			Bundle b = new Bundle();
			b.putString("completed", "true");
			fragment.setArguments(b);
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack("received");
		}
		if (v.getId() == R.id.txtmenuitemLogout) {

			Global.showConfirmDialog(this, "Do you want to logout?", "Logout!!",
					"logout");
		}
		if (v.getId() == R.id.txtmenuitemExit) {
			Global.showConfirmDialog(this, "Are you sure you want to exit?",
					"Quit!!", "exit");
		}

		// txtMap is made visible only alongside SearchTruckFragment, and this cast relies on that
		// fragment being in the content frame.
		if (v.getId() == R.id.txtSearchTruckMap) {
			SearchTruckFragment fragment = (SearchTruckFragment) getSupportFragmentManager()
					.findFragmentById(R.id.content_frame);
			fragment.gotoMap();
		}

		// handleMenu toggles the panel, so a menu tap made with the panel open also closes it
		// before the new fragment is committed.
		handleMenu();
		ft.commit();
	}

	/**
	 * Toggles the panel and hides the soft keyboard, using the menu button's window token as a
	 * handle to the window.
	 */
	public void handleMenu() {
		if (isExpanded == false) {
			isExpanded = true;
			new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		} else {
			isExpanded = false;
			new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(menuViewButton.getWindowToken(), 0);

	}

	/**
	 * Must run before registerComponents, which dereferences every field set here.
	 */
	void getComponentIds() {
		txtMainHeader = (TextView) findViewById(R.id.txtMainHeader);
		txtmenuitem_MyProfile = (TextView) findViewById(R.id.txtmenuitem_MyProfile);
		txtmenuitemSearchTruck = (TextView) findViewById(R.id.txtmenuitemSearchTruck);
		txtmenuitemMyRequests = (TextView) findViewById(R.id.txtmenuitemMyRequests);
		txtMap = (TextView) findViewById(R.id.txtSearchTruckMap);
		txtmenuitemCompletedRequests = (TextView) findViewById(R.id.txtmenuitemCompletedRequests);
		txtmenuitemLogout = (TextView) findViewById(R.id.txtmenuitemLogout);
		txtnmenuitemExit = (TextView) findViewById(R.id.txtmenuitemExit);

	}

	/**
	 * Each listener is this activity, so all these views go through onClick and its view-id
	 * checks.
	 */
	void registerComponents() {
		txtmenuitem_MyProfile.setOnClickListener(this);
		txtmenuitemSearchTruck.setOnClickListener(this);
		txtmenuitemMyRequests.setOnClickListener(this);
		txtMap.setOnClickListener(this);
		txtmenuitemCompletedRequests.setOnClickListener(this);
		txtmenuitemLogout.setOnClickListener(this);
		txtnmenuitemExit.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {

		// The detector sees each touch before the child views do. Returning the super result keeps
		// normal delivery, so swipes never block taps.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {
		// A left swipe only collapses and a right swipe only expands, so repeated swipes in one
		// direction do nothing.
		case SimpleGestureFilter.SWIPE_LEFT:
			if (isExpanded == true) {
				isExpanded = false;
				new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

			}
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			if (isExpanded == false) {
				isExpanded = true;
				new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

			}
			break;

		}

	}

	/**
	 * Required by SimpleGestureListener; double taps do nothing here.
	 */
	@Override
	public void onDoubleTap() {

	}

	/**
	 * 
	 * logout customer from the application
	 */
	public void logoutCustomer() {
		cd = new ConnectionDetector(this);
		// The network check comes first, so LogoutAsyncTask starts only when a connection is
		// reported.
		if (cd.isConnectingToInternet()) {
			new LogoutAsyncTask().execute();
		} else {
			Global.showDialog(this, "Please connect to internet",
					"No Connectivity");
		}
	}

	public void sendNotifications() {

	}

	/**
	 * 
	 * open completed requests fragment
	 */
	public void ViewCompletedRequest() {

		// Same transaction as the completed branch in onCreate, with the same back-stack name
		// "received" that onBackPressed reads.
		txtMap.setVisibility(View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		txtMainHeader.setText("COMPLETED REQUESTS");
		MyRequestFragment fragment = new MyRequestFragment();
		Bundle b = new Bundle();
		b.putString("completed", "true");
		fragment.setArguments(b);
		ft.replace(R.id.content_frame, fragment);
		ft.addToBackStack("received");
		ft.commit();
	}

	@Override
	protected void onResume() {

		super.onResume();

		FontsOverride.setDefaultFont(this, "MONOSPACE",
				"Noteworthy-Bold.otf");

		Log.e("notification...", "on resume.....");

		try {
			// Reads the launching intent again, so routing extras still present from onCreate are
			// acted on here too.
			intent = getIntent();
			Log.e("notification...", "ddddddddddddddddddddddd");
			if (intent.getExtras() != null) {
				Log.e("notification...", "1111111111111");
				if ((intent.getExtras().containsKey("from"))
						|| (intent.getExtras().containsKey("notify"))) {
					// Removing the routing keys stops a later resume of the same intent from
					// switching the fragment again.
					intent.removeExtra("from");
					intent.removeExtra("notify");
					Log.e("notification...", "222222222222222222");
					// Unlike onCreate, the choice here comes from the static flag and not from the
					// "completed" extra.
					if (iscomplited) {
						Log.e("notification...", "333333333333333333333");
						iscomplited = false;

						txtMap.setVisibility(View.GONE);
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						txtMainHeader.setText("COMPLETED REQUESTS");
						MyRequestFragment fragment = new MyRequestFragment();
						Bundle b = new Bundle();
						b.putString("completed", "true");
						fragment.setArguments(b);
						ft.replace(R.id.content_frame, fragment);
						ft.addToBackStack("received");
						ft.commit();

						Log.e("notification...", "44444444444444444444444444");

					} else {
						txtMap.setVisibility(View.GONE);
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						MyRequestFragment fragment = new MyRequestFragment();
						txtMainHeader.setText("MY REQUESTS");
						Bundle b = new Bundle();
						b.putString("completed", "false");
						fragment.setArguments(b);
						ft.replace(R.id.content_frame, fragment);
						ft.addToBackStack("my request");
						ft.commit();
					}
				}
			} else if (isPayment) {

				Log.e("notification...", "333333333333333333333");

				isPayment = false;

				txtMap.setVisibility(View.GONE);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				txtMainHeader.setText("COMPLETED REQUESTS");
				MyRequestFragment fragment = new MyRequestFragment();
				Bundle b = new Bundle();
				b.putString("completed", "true");
				fragment.setArguments(b);
				ft.replace(R.id.content_frame, fragment);
				ft.addToBackStack("received");
				ft.commit();

				Log.e("notification...", "44444444444444444444444444");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// The hardware menu key is consumed here and toggles the panel.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isExpanded == false) {
				isExpanded = true;
				new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			} else {
				isExpanded = false;
				new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			}
		} else {
			// Every other key gets the default handling.
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {

		// If the newest back-stack entry is not "search truck", back pushes a fresh search
		// fragment instead of popping. From "profile", back shows the truck search.
		if (getCurrentFragmentName().equalsIgnoreCase("SEARCH TRUCK") == false) {
			txtMap.setVisibility(View.VISIBLE);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			SearchTruckFragment fragment = new SearchTruckFragment();
			txtMainHeader.setText("SEARCH TRUCK");
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack("search truck");
			ft.commit();
			return;
		} else if ((getFragmentManager().getBackStackEntryCount()) == 0) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle("Exit!");
			alertbox.setMessage("Are you sure want to Exit this application ?");

			alertbox.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					});

			alertbox.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertbox.show();
		} else {
			// Any other case also pushes a new search fragment, so back never pops the stack in
			// this method.
			txtMap.setVisibility(View.VISIBLE);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			SearchTruckFragment fragment = new SearchTruckFragment();
			txtMainHeader.setText("SEARCH TRUCK");
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack("search truck");
			ft.commit();
			return;
		}

	}

	/**
	 * Returns the name given in addToBackStack for the top entry, or "" when the support back
	 * stack is empty.
	 */
	private String getCurrentFragmentName() {
		String fragmentName;
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			fragmentName = getSupportFragmentManager()
					.getBackStackEntryAt(count - 1).getName();
		} else {
			fragmentName = "";
		}
		return fragmentName;
	}

	public void startSending() {
		// The calendar fields are fixed constants, so every call asks for the same first trigger
		// time.
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.YEAR, 2013);
		calendar.set(Calendar.DATE, 13);
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 48);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.PM);

		Intent myIntent = new Intent(this, MyReceiver.class);
		// Request code 0 with flags 0 returns a PendingIntent equal to any earlier one for
		// MyReceiver, which is what lets setRepeating replace the alarm and cancel remove it.
		pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device, and the interval is 60000 ms, so MyReceiver gets a
		// broadcast about once a minute.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), 60000, pendingIntent);

	}

	public void Payment() {
		// Stores cd in the field because the amount dialog opened later checks the network through
		// this same instance.
		cd = new ConnectionDetector(this);
		if (cd.isConnectingToInternet()) {
			new GetCustomerVault().execute();
		} else {
			Global.showDialog(this, "No Internet Connection Available!",
					"Alert!");
		}

	}

	// ###################################################
	// ## Class : GetCustomerVault use to get saved cards
	// ###################################################

	public class GetCustomerVault extends AsyncTask<String, String, String> {
		/**
		 * Each task owns one progress dialog made at construction; an AsyncTask executes only
		 * once, so a new task is made for each use.
		 */
		final String TAG = "AsyncTaskParseJson.java";

		private CustomProgressDialog Dialog = new CustomProgressDialog(
				ProfileActivity.this);

		String jsonStr;
		JSONObject json;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please Wait loading..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			JsonParser jParser = new JsonParser();
			// Getting JSON from URL
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// The customer ID comes from HomeScreenActivity.sharedpreferences, which onCreate
			// sets; with no stored ID an empty string is sent.
			postParameters.add(new BasicNameValuePair(
					Webservices.GETCONNECTIONCUSTOMER_CUSTOMERID,
					HomeScreenActivity.sharedpreferences.getString("CustomerIDKey",
							"")));
			// The response is kept in a field for onPostExecute, and the task's own result is
			// always null.
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL
					+ "GetCustomerVaultDetails?", postParameters);

			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();

			try {
				Log.i("", "customer vault details received");

				// The response must be a JSON array of objects with "Alias" and
				// "BraintreeVaultID". An empty array skips the choice dialog and goes straight to
				// new-card entry. Any parse error, including an empty response, says the saved
				// cards could not be loaded.
				JSONArray jarr = new JSONArray(jsonStr);
				if (jarr.length() > 0) {
					// The arrays are rebuilt on each load, so they match only the latest response.
					CardName = new String[jarr.length()];
					BraintreeVaultID = new String[jarr.length()];
					for (int i = 0; i < jarr.length(); i++) {

						Log.e("vaut..", ".....");
						CardName[i] = jarr.getJSONObject(i).getString(
								"Alias");
						BraintreeVaultID[i] = jarr.getJSONObject(i).getString(
								"BraintreeVaultID");

					}

					// The index the user taps matters: 0 means existing card and 1 means new card.
					final CharSequence[] SelectCard = { "Existing Card",
							"New card" };
					AlertDialog.Builder main = new AlertDialog.Builder(
							ProfileActivity.this);
					main.setTitle("Please select your preferred method");
					main.setItems(SelectCard,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface methodDialog,
										final int item) {

									// Choosing an existing card opens a second list of the aliases
									// in CardName.
									if (item == 0) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ProfileActivity.this);
										builder.setTitle("Select Card");
										builder.setItems(
												CardName,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															final int item) {

														AlertDialog.Builder alert = new AlertDialog.Builder(
																ProfileActivity.this);

														alert.setTitle("Enter Payment Amout in Dollar");
														final EditText input = new EditText(
																ProfileActivity.this);
														input.setWidth(300);
														// TYPE_CLASS_NUMBER without a decimal flag takes
														// digits only, so the amount is whole dollars, such
														// as "25".
														input.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
														input.setHint("Enter payment amount in $");
														alert.setView(input);
														alert.setPositiveButton(
																"Ok",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dd,
																			int whichButton) {
																		// An empty field shows a toast and starts no
																		// payment.
																		if (input
																				.length() == 0) {
																			Global.showToast(
																					ProfileActivity.this,
																					"Please enter amout in $");
																		} else {

																			InputMethodManager imm = (InputMethodManager) getSystemService(
																					Context.INPUT_METHOD_SERVICE);
																			imm.hideSoftInputFromWindow(
																					getWindow()
																							.getDecorView()
																							.getWindowToken(),
																					InputMethodManager.HIDE_NOT_ALWAYS);
																			paymentAmount = input
																					.getEditableText()
																					.toString();

																			// Here item is the card-list index, which shadows
																			// the outer method choice, so it picks the vault ID
																			// stored at the same position as the tapped alias.
																			paymentBTVID = BraintreeVaultID[item];
																			if (cd.isConnectingToInternet()) {
																				new TransactionFromVaultPayment()
																						.execute();
																				// The dialog is cancelled only after a payment task
																				// starts.
																				dd.cancel();
																			} else {
																				Global.showDialog(
																						ProfileActivity.this,
																						"No Internet Connection Available!",
																						"Alert!");
																			}
																		}

																	}
																});
														alert.show();
														dialog.dismiss();
													}
												}).show();
									} else {
										// A new card goes to PaymentDetailActicity to enter card
										// details.
										Intent i = new Intent(
												ProfileActivity.this,
												PaymentDetailActicity.class);
										startActivity(i);
									}

									methodDialog.dismiss();
								}
							}).show();

				} else {
					// An empty array skips the choice and opens new-card entry directly.
					Intent i = new Intent(ProfileActivity.this,
							PaymentDetailActicity.class);
					startActivity(i);
				}

			} catch (Exception e) {
				Global.showDialog(ProfileActivity.this,
						"Could not load your saved cards.", "Sorry!");
			}
		}
	}

	// ###################################################
	// ## Class : TransactionFromVaultPayment use to Payment
	// ###################################################

	public class TransactionFromVaultPayment extends
			AsyncTask<String, String, String> {
		final String TAG = "AsyncTaskParseJson.java";

		private CustomProgressDialog Dialog = new CustomProgressDialog(
				ProfileActivity.this);

		String jsonStr;
		JSONObject json;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Proccessing Payment..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			JsonParser jParser = new JsonParser();
			// Getting JSON from URL
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// ConnectionID and DriverID come from static fields on Webservices as they stand when
			// the background thread runs.
			postParameters.add(new BasicNameValuePair(
					Webservices.GETCONNECTIONCUSTOMER_CUSTOMERID,
					HomeScreenActivity.sharedpreferences.getString("CustomerIDKey",
							"")));
			postParameters.add(new BasicNameValuePair("ConnectionID",
					Webservices.PaymentConnectionID));
			postParameters
					.add(new BasicNameValuePair("DriverID", Webservices.PaymentDriverID));
			// paymentAmount and paymentBTVID were set by the amount dialog just before this task
			// started.
			postParameters.add(new BasicNameValuePair("PaymentAmt",
					paymentAmount));
			postParameters.add(new BasicNameValuePair("BraintreeVaultID",
					paymentBTVID));

			// The response is stored for onPostExecute, and the task's own result is always null.
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL
					+ "TransactionFromVault?", postParameters);

			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();

			try {
				Log.e("aaaaaa", jsonStr);

				// the response is a single object, wrap it into an array
				String wrappedJson = "[" + jsonStr + "]";
				// A response such as {"flag":"1","msg":"Done"} becomes a one-element array, and
				// element 0 is that object.
				JSONArray jarr = new JSONArray(wrappedJson);
				// If there is no "flag" key, nothing is shown.
				if (jarr.getJSONObject(0).has("flag")) {

					// Only the string "1" counts as success. A success without "msg" neither shows
					// a toast nor moves to completed requests.
					if (jarr.getJSONObject(0).getString("flag").equals("1")) {
						if (jarr.getJSONObject(0).has("msg")) {
							Global.showToast(ProfileActivity.this, jarr
									.getJSONObject(0).getString("msg"));

							txtMap.setVisibility(View.GONE);
							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							txtMainHeader.setText("COMPLETED REQUESTS");
							MyRequestFragment fragment = new MyRequestFragment();
							Bundle b = new Bundle();
							b.putString("completed", "true");
							fragment.setArguments(b);
							ft.replace(R.id.content_frame, fragment);
							ft.addToBackStack("received");
							ft.commit();

						}
					} else {
						// Any other flag shows the server's "msg" in a failure dialog, or nothing
						// if "msg" is absent.
						if (jarr.getJSONObject(0).has("msg")) {
							Global.showDialog(ProfileActivity.this, jarr
									.getJSONObject(0).getString("msg"),
									"Payment Fail.");
						}

					}
				}

			} catch (Exception e) {
				// Any exception lands here. A null response becomes "[null]", and getJSONObject(0)
				// then throws.
				Global.showDialog(ProfileActivity.this,
						"No answer about this payment. Please check your completed requests before you pay again.",
						"Sorry!");
			}
		}
	}

	// ###################################################
	// ## Class : LogoutAsyncTask use to logout
	// ###################################################
	public class LogoutAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Each logout runs a new task, and its dialog is made when the task is constructed.
		 */
		final String TAG = "AsyncTaskParseJson.java";

		private CustomProgressDialog Dialog = new CustomProgressDialog(
				ProfileActivity.this);
		SharedPreferences sharedpreferences;
		String jsonStr;
		JSONObject json;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please Wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
			// Reads the stored customer ID on the UI thread so doInBackground only has to send it.
			sharedpreferences = getSharedPreferences("MyPrefs",
					Context.MODE_PRIVATE);
			CUSTID = sharedpreferences.getString("CustomerIDKey", "");
		}

		@Override
		protected String doInBackground(String... arg0) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Sends CUSTID as read in onPreExecute; with no stored ID it is an empty string.
			postParameters.add(new BasicNameValuePair("CustomerID", CUSTID));

			// Creating JSON Parser instance
			JsonParser jParser = new JsonParser();
			// Getting JSON from URL
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL
					+ "LogOutCustomer?", postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();

			try {
				// The response must be a JSON array whose first object has "Value". An empty array
				// throws and goes to the catch, while a first object without "Value" leaves the
				// user logged in with no message.
				JSONArray jarr = new JSONArray(jsonStr);
				if (jarr.getJSONObject(0).has("Value")) {
					Global.showToast(ProfileActivity.this, jarr
							.getJSONObject(0).getString("Value"));
					SharedPreferences.Editor editor = sharedpreferences.edit();
					// Clears every key in MyPrefs, including CustomerIDKey, which the other tasks
					// read.
					editor.clear();
					editor.commit();
					Log.i("", "alaram cancelled");
					// Works because pendingIntent equals the one startSending gave to
					// setRepeating.
					alarmManager.cancel(pendingIntent);
					// The activity is sent back and finished first, then HomeScreenActivity starts
					// in a new task, since FLAG_ACTIVITY_NEW_TASK is set.
					moveTaskToBack(true);
					finish();
					Intent i1 = new Intent(ProfileActivity.this,
							HomeScreenActivity.class);
					i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i1);

				}
			} catch (Exception e) {
				Global.showDialog(ProfileActivity.this,
						"Could not log out. Please try again.", "Sorry!");
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Request 1 previews the photo at ProfileFragment.fileUri, request 2 decodes the Uri
			// the picker returned, and request 1000 is the location-settings prompt from
			// GpsEnable.
			if (requestCode == 1) {
				previewCapturedImage();
			} else if (requestCode == 2) {

				Uri targetUri = data.getData();
				Log.e("Image path..", "path of image from gallery..****..."
						+ targetUri);

				Bitmap thumbnail = null;
				try {
					// Decodes at full size with no sampling. On an IOException, thumbnail stays
					// null and is still handed to ProfileFragment.
					InputStream in = getContentResolver().openInputStream(targetUri);
					thumbnail = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e1) {

					e1.printStackTrace();
				}

				// Writes straight to ProfileFragment's static fields, so ProfileFragment.img must
				// already hold a view.
				ProfileFragment.FETCHED_BITMAP = thumbnail;
				ProfileFragment.img.setImageBitmap(thumbnail);

			} else if (requestCode == 1000) {
				if (resultCode == RESULT_OK) {
					// The Handler is made on the main thread, so the Runnable runs there and may
					// commit fragment transactions.
					final Handler handler = new Handler();
					run = new Runnable() {
						@Override
						public void run() {

							txtMap.setVisibility(View.VISIBLE);
							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							SearchTruckFragment fragment = new SearchTruckFragment();
							txtMainHeader.setText("SEARCH TRUCK");
							ft.replace(R.id.content_frame, fragment);
							ft.addToBackStack("search truck");
							ft.commit();
							Log.e("notification...", "5555555555555555555");

							handler.removeCallbacks(run);
						}
					};
					// After location is turned on, the truck search reopens 3000 ms later.
					handler.postDelayed(run, 3000);
				}
			}

		} else if (requestCode == 1000) {
			// GPS was not enabled, ask again
			if (googleApiClient != null)
				googleApiClient.disconnect();
			// Setting the field to null is what lets GpsEnable pass its null check and build a new
			// client. The prompt repeats each time the user declines.
			googleApiClient = null;

			GpsEnable();
		}

	}

	private void GpsEnable() {
		// Does nothing while a client exists, so only one settings check runs at a time.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(ProfileActivity.this)
					.addApi(LocationServices.API).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			googleApiClient.connect();
			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Asks for high-accuracy updates every 30 s, and no faster than every 5 s; the
			// settings check tests the device against this request.
			locationRequest.setInterval(30 * 1000);
			locationRequest.setFastestInterval(5 * 1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
					.addLocationRequest(locationRequest);

			builder.setAlwaysShow(true); // this is the key ingredient

			// The callback arrives later. Only RESOLUTION_REQUIRED starts the system dialog, and
			// its result comes back to onActivityResult as request 1000.
			PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
					.checkLocationSettings(googleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

				@Override
				public void onResult(LocationSettingsResult result) {
					final Status status = result.getStatus();
					switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be
						// fixed by showing the user
						// a dialog.
						try {
							// Show the dialog by calling
							// startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(
									ProfileActivity.this, 1000);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					// Any other status, including success, leaves the screen as it is.
					default:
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

	/**
	 * After a suspension the client reconnects; the other connection callbacks do nothing.
	 */
	@Override
	public void onConnectionSuspended(int arg0) {
		googleApiClient.connect();

	}

	/**
	 * Display image from a path to ImageView
	 */
	private void previewCapturedImage() {
		try {

			// bitmap factory
			BitmapFactory.Options options = new BitmapFactory.Options();

			// downsizing image as it throws OutOfMemory Exception for larger
			// images
			options.inSampleSize = 8;

			// inSampleSize 8 shrinks each side by 8, so a 4000x3000 photo decodes to 500x375, one
			// sixty-fourth of the pixels. If decoding fails, decodeFile returns null and the image
			// view is cleared.
			Bitmap bitmap = BitmapFactory.decodeFile(ProfileFragment.fileUri
					.getPath(), options);

			ProfileFragment.FETCHED_BITMAP = bitmap;
			ProfileFragment.img.setImageBitmap(bitmap);
		} catch (NullPointerException e) {
			// A null fileUri or a null image view ends up here, and the preview is skipped.
			e.printStackTrace();
		}
	}

}
