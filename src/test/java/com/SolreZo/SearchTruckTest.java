/*
 * Tests the search for trucks near the stored location and the screens reached from a listed
 * truck: truck request, menu, map, driver profile and sending a request. searchScreen opens
 * ProfileActivity and waits for its truck list; openNearestTruck taps the first data row and
 * follows the started intent to IceCreamTruckRequestActivity. Expected names, distances and
 * coordinates come from the stub's data. The last tests change connectivity and location providers
 * through Robolectric shadows to check what is sent or shown when either is missing.
 */
package com.SolreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTruckTest extends AppTestBase {

	@Before
	public void logIn() {
		storeLogin();
	}

	/** The search screen once its trucks are listed. */
	private ProfileActivity searchScreen() {
		ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
		waitForTrucks(profile);
		return profile;
	}

	/** The truck screen of the first (nearest) row. */
	private IceCreamTruckRequestActivity openNearestTruck() {
		ProfileActivity profile = searchScreen();
		ListView list = list(profile, R.id.pull_to_refresh_listview);
		// Position 1 is the first truck; position 0 is the list header, as the getItem indexes
		// below also show.
		list.performItemClick(null, 1, 1);
		return follow(profile, IceCreamTruckRequestActivity.class);
	}

	@Test
	public void searchListsTrucksNearestFirst() {
		ProfileActivity profile = searchScreen();
		assertEquals("SEARCH TRUCK", ((TextView) profile.findViewById(R.id.txtMainHeader)).getText().toString());
		ListView list = list(profile, R.id.pull_to_refresh_listview);
		// Item 1 is the nearest truck, then the farther ones in order.
		assertEquals("Frosty Fran", list.getAdapter().getItem(1));
		assertEquals("Sam's Softserve", list.getAdapter().getItem(2));
		assertEquals("Polar Pete", list.getAdapter().getItem(3));
	}

	@Test
	public void searchWithNoAnswerSaysSo() {
		stub.stop();
		ListView list = list(searchScreen(), R.id.pull_to_refresh_listview);
		// The adapter count minus headers and footers gives 0 truck rows.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Could not load the trucks near you.", dialogMessage());
	}

	@Test
	public void tappingRowOpensThatTruckWithItsDistance() {
		IceCreamTruckRequestActivity truck = openNearestTruck();
		// The distance is shown with two decimals and "miles".
		assertEquals("0.23 miles", ((TextView) truck.findViewById(R.id.txtMiles_pending)).getText().toString());
		// Driver 13 is Frosty Fran, the nearest truck.
		assertEquals("13", truck.getIntent().getStringExtra("driverid"));
	}

	@Test
	public void viewMenuListsThatDriversItems() {
		IceCreamTruckRequestActivity truck = openNearestTruck();
		truck.findViewById(R.id.btnViewMenu).performClick();
		MenuActivity menu = follow(truck, MenuActivity.class);
		waitFor(() -> list(menu, R.id.pull_to_refresh_listview).getAdapter() != null);
		ListView list = list(menu, R.id.pull_to_refresh_listview);
		// This driver has exactly one menu item.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Strawberry Shake", list.getAdapter().getItem(1));
	}

	@Test
	public void viewOnMapPutsCustomerAndTruck() {
		IceCreamTruckRequestActivity truck = openNearestTruck();
		truck.findViewById(R.id.btnViewOnMap).performClick();
		MapActivity map = follow(truck, MapActivity.class);
		List<Marker> markers = markers(map);
		assertEquals(2, markers.size());
		// The first marker is the customer, the second the chosen truck.
		assertEquals("You", markers.get(0).getTitle());
		// The customer's marker uses hue 120.
		assertEquals(120f, markers.get(0).getIcon().hue, 0);
		assertEquals("Frosty Fran", markers.get(1).getTitle());
		assertEquals(32.7160, markers.get(1).getPosition().latitude, 1e-9);
		// A single truck is shown at zoom 15, centered on the customer's latitude, 32.7157, not
		// the truck's.
		assertEquals(15f, map(map).getCamera().zoom, 0);
		assertEquals(32.7157, map(map).getCamera().target.latitude, 1e-9);
	}

	@Test
	public void viewProfileShowsTheDriverWithPicturesAndMap() {
		IceCreamTruckRequestActivity truck = openNearestTruck();
		truck.findViewById(R.id.btnViewProfile).performClick();
		ViewProfileActivity driver = follow(truck, ViewProfileActivity.class);
		// Opening the driver profile finishes the truck screen.
		assertTrue(truck.isFinishing());
		assertEquals("Frosty Fran", ((TextView) driver.findViewById(R.id.txtDriverName_viewprofile)).getText().toString());
		assertEquals("Horton Plaza, Downtown",
				((TextView) driver.findViewById(R.id.txtDriverAddress_viewprofile)).getText().toString());
		assertEquals("0.23 miles", ((TextView) driver.findViewById(R.id.txtMilesbutton_viewprofile)).getText().toString());
		assertTrue(((CheckBox) driver.findViewById(R.id.chkBackgroundCheck_viewprofile)).isChecked());
		assertFalse(((CheckBox) driver.findViewById(R.id.chkInsurance_viewprofile)).isChecked());
		assertEquals("SEND REQUEST", ((TextView) driver.findViewById(R.id.btnSendRequest_viewprofile)).getText().toString());
		// Tapping the truck picture opens a dialog holding an image view.
		driver.findViewById(R.id.imgTruck_viewprofile).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imgUser));
		// The miles button opens the map with this driver as the second marker.
		driver.findViewById(R.id.txtMilesbutton_viewprofile).performClick();
		assertEquals("Frosty Fran", markers(follow(driver, MapActivity.class)).get(1).getTitle());
	}

	@Test
	public void headerMapShowsEveryListedTruck() {
		ProfileActivity profile = searchScreen();
		profile.findViewById(R.id.txtSearchTruckMap).performClick();
		MapActivity map = follow(profile, MapActivity.class);
		List<Marker> markers = markers(map);
		// Four markers: the customer plus the three listed trucks, in list order; each snippet is
		// the truck's address.
		assertEquals(4, markers.size());
		assertEquals("You", markers.get(0).getTitle());
		assertEquals("Polar Pete", markers.get(3).getTitle());
		assertEquals("Pacific Beach", markers.get(3).getSnippet());
		// With every truck shown, the map uses the wider zoom 11.5.
		assertEquals(11.5f, map(map).getCamera().zoom, 0);
	}

	@Test
	public void sendRequestLeavesPendingRequestAndShowsMyRequests() throws Exception {
		IceCreamTruckRequestActivity truck = openNearestTruck();
		truck.findViewById(R.id.btnSendRequest_viewprofile).performClick();
		// Waits until sending is done and the next screen has been started.
		waitFor(() -> shadowOf(truck).peekNextStartedActivity() != null);
		JSONArray requests = stub.data.getJSONArray("requests");
		// The newest entry is the last one in the stub's request array.
		JSONObject sent = requests.getJSONObject(requests.length() - 1);
		assertEquals("13", sent.getString("DriverID"));
		assertEquals("1", sent.getString("CustomerID"));
		assertEquals("pending", sent.getString("Status"));
		ProfileActivity profile = follow(truck, ProfileActivity.class);
		assertEquals("MY REQUESTS", ((TextView) profile.findViewById(R.id.txtMainHeader)).getText().toString());
		waitFor(() -> list(profile, R.id.receivedrequest_pull_to_refresh_listview).getAdapter() != null);
		ListView list = list(profile, R.id.receivedrequest_pull_to_refresh_listview);
		// My Requests now lists 4 rows, the new pending one included.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void withoutConnectionNothingIsSent() throws Exception {
		IceCreamTruckRequestActivity truck = openNearestTruck();
		int before = stub.data.getJSONArray("requests").length();
		// A null active network means no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		truck.findViewById(R.id.btnSendRequest_viewprofile).performClick();
		assertEquals("No Internet Connection Available!", dialogMessage());
		// Gives any background send time to reach the stub before the request count is compared.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, stub.data.getJSONArray("requests").length());
		assertNull(shadowOf(truck).getNextStartedActivity());
	}

	@Test
	public void leavingTheTruckScreenStopsWaitingForALocation() {
		ProfileActivity profile = searchScreen();
		list(profile, R.id.pull_to_refresh_listview).performItemClick(null, 1, 1);
		ActivityController<IceCreamTruckRequestActivity> truck = Robolectric
				.buildActivity(IceCreamTruckRequestActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, View on map asks for the location settings and waits for their result.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		truck.get().findViewById(R.id.btnViewOnMap).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(truck.get()).getNextStartedActivityForResult();
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is back on but has no last location, so the screen keeps asking for one and shows
		// "Getting Location" after 2.5 seconds.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(truck.get()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("Getting Location", ShadowToast.getTextOfLatestToast());
		// After the screen is destroyed, five more seconds pass without any new toast.
		truck.pause().stop().destroy();
		int shown = ShadowToast.shownToastCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void locationOffAsksForSettingsThenSearchesAgain() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, startup asks for the location settings with request code 1000
		// and fills no list.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
		ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
		assertEquals(1000, asked.requestCode);
		assertNull(list(profile, R.id.pull_to_refresh_listview).getAdapter());
		// A location is set before the settings result comes back, so the search runs again and
		// lists the trucks.
		setLocation(app, 32.7157, -117.1611);
		shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> list(profile, R.id.pull_to_refresh_listview).getAdapter() != null);
		assertEquals("Frosty Fran", list(profile, R.id.pull_to_refresh_listview).getAdapter().getItem(1));
	}
}
