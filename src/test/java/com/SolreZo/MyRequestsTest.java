package com.SolreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolreZo.Global.CustomYesNoDialog;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyRequestsTest extends AppTestBase {

	private ProfileActivity profile;

	@Before
	public void logIn() {
		storeLogin();
		profile = Robolectric.setupActivity(ProfileActivity.class);
		// A screen switched before the truck reply arrives would lose it, so the test waits for it
		// here.
		waitForTrucks(profile);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Taps a row, builds the screen it started, then waits until the latest dialog exists and is
	 * no longer showing.
	 */
	private ViewProfileActivity openRow(ListView list, int position) {
		// The position counts the list's header, so position 1 is data row 0.
		list.performItemClick(null, position, position);
		ViewProfileActivity request = follow(profile, ViewProfileActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return request;
	}

	@Test
	public void myRequestsShowsTheCustomersRequestsWithStatuses() {
		ListView list = openList(profile, R.id.txtmenuitemMyRequests);
		assertEquals("MY REQUESTS", text(profile.getWindow().getDecorView(), R.id.txtMainHeader));
		// Header and footer rows are subtracted so only requests are counted.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View pending = row(list, 0), accepted = row(list, 1);
		assertEquals("Sam's Softserve", text(pending, R.id.txtRequestName));
		assertEquals("pending  - 10:15 AM", text(pending, R.id.txtRequestStatus));
		// Each status gets its own row background colour; the pending row also hides its info
		// button.
		assertEquals(0xFFFA5858, ((ColorDrawable) pending.findViewById(R.id.item_layout).getBackground()).getColor());
		assertEquals(View.GONE, pending.findViewById(R.id.btnInfo).getVisibility());
		assertEquals("accepted  - 10:40 AM", text(accepted, R.id.txtRequestStatus));
		assertEquals(0xFF82FA58, ((ColorDrawable) accepted.findViewById(R.id.item_layout).getBackground()).getColor());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.btnInfo).getVisibility());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.btnMap).getVisibility());
		assertEquals("cancelled  - 09:05 AM", text(row(list, 2), R.id.txtRequestStatus));
		// Position 3 is data row 2, the cancelled request, which shows a message instead of
		// opening.
		list.performItemClick(null, 3, 3);
		assertEquals("This request is already cancelled", dialogMessage());
	}

	@Test
	public void aPaidOpenRequestIsListedWithoutPaymentDetails() throws Exception {
		stub.find("requests", "ConnectionID", "102").put("ISPAID", "true");
		View accepted = row(openList(profile, R.id.txtmenuitemMyRequests), 1);
		assertEquals(View.GONE, accepted.findViewById(R.id.txtPayment).getVisibility());
		assertEquals(View.GONE, accepted.findViewById(R.id.btnPay).getVisibility());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.btnInfo).getVisibility());
	}

	@Test
	public void requestsWithNoAnswerSaySo() {
		stub.stop();
		ListView list = openList(profile, R.id.txtmenuitemMyRequests);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Could not load your requests.", dialogMessage());
	}

	@Test
	public void cancellingAPendingRequestCancelsIt() throws Exception {
		// Position 1 is data row 0, the pending request 101.
		ViewProfileActivity request = openRow(openList(profile, R.id.txtmenuitemMyRequests), 1);
		assertEquals("SUBMIT", text(request.getWindow().getDecorView(), R.id.btnSendRequest_viewprofile));
		assertEquals("1.59 miles", text(request.getWindow().getDecorView(), R.id.txtMilesbutton_viewprofile));
		request.findViewById(R.id.btnCancel_viewprofile).performClick();
		CustomYesNoDialog confirm = (CustomYesNoDialog) ShadowDialog.getLatestDialog();
		// Confirms the cancel; the test then waits for the screen to finish before reading the
		// stored status.
		confirm.findViewById(R.id.YesButton).performClick();
		waitFor(() -> request.isFinishing());
		assertEquals("cancelled", stub.find("requests", "ConnectionID", "101").getString("Status"));
	}

	@Test
	public void submitStoresTheRemark() throws Exception {
		ViewProfileActivity request = openRow(openList(profile, R.id.txtmenuitemMyRequests), 1);
		EditText remarks = (EditText) request.findViewById(R.id.edtRemarks_viewprofile);
		assertEquals("Two cones please", remarks.getText().toString());
		remarks.setText("Three cones please");
		request.findViewById(R.id.btnSendRequest_viewprofile).performClick();
		waitFor(() -> request.isFinishing());
		assertEquals("Three cones please", stub.find("requests", "ConnectionID", "101").getString("CustomerRemark"));
		assertEquals("pending", stub.find("requests", "ConnectionID", "101").getString("Status"));
	}

	@Test
	public void completedRequestsShowPaidAndUnpaid() {
		ListView list = openList(profile, R.id.txtmenuitemCompletedRequests);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View unpaid = row(list, 0), paid = row(list, 1);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btnPay).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.txtPayment).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.btnPay).getVisibility());
		// A paid completed row shows the amount and reference instead of the pay button.
		assertEquals("Payment of $ 12 done (Ref ID : REF9001)", text(paid, R.id.txtPayment));
	}

	@Test
	public void infoShowsCallAndMessageLinksToTheDriver() {
		ListView list = openList(profile, R.id.txtmenuitemMyRequests);
		// Data row 1 is the accepted request, whose info button opens the driver's profile.
		row(list, 1).findViewById(R.id.btnInfo).performClick();
		ViewProfileActivity request = follow(profile, ViewProfileActivity.class);
		assertEquals(View.VISIBLE, request.findViewById(R.id.txtcall_viewprofile).getVisibility());
		request.findViewById(R.id.txtcall_viewprofile).performClick();
		Intent dial = shadowOf(request).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call link opens the dialer with the driver's number; the message link below opens an
		// sms: URI for the same number.
		assertEquals("tel:5550113", dial.getData().toString());
		request.findViewById(R.id.txtEmail_viewprofile).performClick();
		assertEquals("sms:5550113", shadowOf(request).getNextStartedActivity().getData().toString());
	}

	@Test
	public void followingTheDriverPutsItsMarkerAndAsksAgainEvery30Seconds() throws Exception {
		ListView list = openList(profile, R.id.txtmenuitemMyRequests);
		row(list, 1).findViewById(R.id.btnMap).performClick();
		DriverLocationActivity follow = follow(profile, DriverLocationActivity.class);
		TextView title = (TextView) follow.findViewById(R.id.Title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("Frosty Fran is on the way to you.", title.getText().toString());
		List<Marker> markers = markers(follow);
		assertEquals(1, markers.size());
		assertEquals(32.7160, markers.get(0).getPosition().latitude, 1e-9);
		stub.find("drivers", "DriverID", "13").put("PrintedName", "Fran").put("Latitude", "32.7200");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> title.getText().toString().equals("Fran is on the way to you."));
		// The new position moves the single marker instead of adding a second one.
		assertEquals(1, markers(follow).size());
		assertEquals(32.7200, markers(follow).get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void leavingTheDriversMapBeforeItsAnswerLeavesItUnchanged() {
		Intent intent = new Intent(app, DriverLocationActivity.class).putExtra("connid", "102");
		ActivityController<DriverLocationActivity> controller;
		synchronized (stub) {
			controller = Robolectric.buildActivity(DriverLocationActivity.class, intent).setup();
			controller.pause().stop().destroy();
		}
		finishRequests();
		assertEquals("", text(controller.get().getWindow().getDecorView(), R.id.Title));
	}

	@Test
	public void notifiedProfileIsFilledFromTheServer() {
		// Extras as a notification passes them: the notified flag, driver id 12 and a distance,
		// which is shown with " miles" appended.
		Intent intent = new Intent(app, ViewProfileActivity.class).putExtra("notified", "true")
				.putExtra("driverid", "12").putExtra("distance", "7.10");
		ViewProfileActivity driver = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
		TextView name = (TextView) driver.findViewById(R.id.txtDriverName_viewprofile);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("Polar Pete", name.getText().toString());
		assertEquals("Pacific Beach", text(driver.getWindow().getDecorView(), R.id.txtDriverAddress_viewprofile));
		assertEquals("7.10 miles", text(driver.getWindow().getDecorView(), R.id.txtMilesbutton_viewprofile));
		assertFalse(((CheckBox) driver.findViewById(R.id.chkBackgroundCheck_viewprofile)).isChecked());
		assertTrue(((CheckBox) driver.findViewById(R.id.chkInsurance_viewprofile)).isChecked());
	}
}
