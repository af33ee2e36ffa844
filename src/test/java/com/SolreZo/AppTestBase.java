package com.SolreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SolreZo.Global.Global;
import com.SolreZo.Global.Webservices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebServiceStub;

/** Starts the web service stand-in for each test and gives the device a location fix. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected WebServiceStub stub;
	protected Application app;

	@Before
	public void startStub() throws Exception {
		stub = new WebServiceStub(0, "stubs/webservice/data.json");
		Webservices.MAINURL = stub.mainUrl();
		app = RuntimeEnvironment.getApplication();
		NotifyApp.setPendingNotificationsText("");
		ProfileActivity.IsAccepted = false;
		ProfileActivity.iscomplited = false;
		ProfileActivity.isPayment = false;
		setLocation(app, 32.7157, -117.1611);
	}

	/** Lets the requests still under way finish in this test, not in the next one. */
	@After
	public void stopStub() {
		finishRequests();
		stub.stop();
	}

	/** Waits for the requests under way and lets their replies reach the screens. */
	static void finishRequests() {
		FutureTask<Void> drained = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		waitFor(drained::isDone);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's part: location on, with this last fix. */
	static void setLocation(Context context, double latitude, double longitude) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** The stand-in's first customer, stored as the login screen stores one. */
	void storeLogin() {
		app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("CustomerIDKey", "1")
				.putString("nameKey", "Anna Smith").putString("usernameKey", "anna@example.com")
				.putString("passwordKey", Global.passwordHash("icecream1")).putString("phoneKey", "5550101")
				.putString("notificationKey", "true").commit();
	}

	/** Runs the main looper until the condition holds (replies come from real threads). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Builds the screen that from started last, as the device would, after checking which it is. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The message of the app's message box shown last. */
	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString();
	}

	/** Opens a request list from the side menu and waits for its rows. */
	static ListView openList(ProfileActivity profile, int menuItem) {
		profile.findViewById(menuItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> list(profile, R.id.receivedrequest_pull_to_refresh_listview).getAdapter() != null);
		return list(profile, R.id.receivedrequest_pull_to_refresh_listview);
	}

	/** The row view of data position (after the list's headers). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** A field of a row the stand-in keeps. */
	String stored(String table, String idKey, String id, String key) {
		try {
			return stub.find(table, idKey, id).optString(key);
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the search screen's trucks: a screen switched before its reply would lose it. */
	static void waitForTrucks(ProfileActivity profile) {
		waitFor(() -> list(profile, R.id.pull_to_refresh_listview).getAdapter() != null);
	}

	/** The list inside a pull-to-refresh view. */
	static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	static GoogleMap map(Activity map) {
		return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static List<Marker> markers(Activity map) {
		return map(map).getMarkers();
	}
}
