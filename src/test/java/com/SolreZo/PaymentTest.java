/*
 * Tests paying for a completed request, both from the profile screen and from the card-entry
 * screen, and checks the outcome in the stub's records, in toasts and in dialogs. Every test
 * starts from a logged-in ProfileActivity whose truck search has loaded. The helpers build on each
 * other: payUnpaidRequestWith taps Pay on the first completed request, confirms, and picks a
 * payment method; savedCardAmount then picks the first saved card and types the amount;
 * payWithSavedCard confirms that amount. nextMessage waits for a message box that is new, so tests
 * can expect the same text several times in a row.
 */
package com.SolreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolreZo.Global.CustomizeDialog;
import com.SolreZo.Global.Webservices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {

	/**
	 * Kept so that a test can pause and resume the same ProfileActivity instance.
	 */
	private ActivityController<ProfileActivity> controller;
	private ProfileActivity profile;

	@Before
	public void logIn() {
		// Clears the dialog record so that a dialog left from an earlier test is never taken as
		// the latest one.
		ShadowAlertDialog.reset();
		storeLogin();
		// buildActivity with setup is used instead of setupActivity because it keeps the
		// controller, which is needed for the pause and resume at the end of the last test.
		controller = Robolectric.buildActivity(ProfileActivity.class).setup();
		profile = controller.get();
		waitForTrucks(profile);
	}

	/** Pay on the unpaid completed request (104), confirmed, then a choice of the method. */
	private void payUnpaidRequestWith(int method) {
		// Row 0 of the completed requests is request 104, the unpaid one that every payment test
		// pays for.
		ListView list = openList(profile, R.id.txtmenuitemCompletedRequests);
		row(list, 0).findViewById(R.id.btnPay).performClick();
		// The latest dialog at this point is the "pay?" confirmation, and its Yes button starts
		// the payment flow.
		ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
		// a ProgressDialog is an AlertDialog too: wait for the list of methods
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		// Index 0 leads to the saved-card list used by savedCardAmount, and index 1 opens
		// PaymentDetailActicity for a new card.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
	}

	/** The first saved card's amount dialog, with the amount entered. */
	private AlertDialog savedCardAmount(String amount) {
		payUnpaidRequestWith(0);
		// The second list dialog holds the saved cards; item 0 picks the first of them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Picking a card opens the amount dialog, whose custom view is the EditText filled in
		// below.
		AlertDialog amountDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(amountDialog).getView()).setText(amount);
		return amountDialog;
	}

	private void payWithSavedCard(String amount) {
		savedCardAmount(amount).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for a message box other than the one shown last, and gives its message. */
	private static String nextMessage() {
		// The dialog showing now is captured before waiting, so that an earlier message box with
		// the same text is not accepted again.
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog() instanceof CustomizeDialog);
		return dialogMessage();
	}

	/**
	 * Expiry and CVV are always the same valid values, so only the amount and the card number vary
	 * between tests.
	 */
	private static void fill(PaymentDetailActicity payment, String amount, String card) {
		((EditText) payment.findViewById(R.id.edtAmount)).setText(amount);
		((EditText) payment.findViewById(R.id.edtCreditCardNumber)).setText(card);
		((EditText) payment.findViewById(R.id.edtExpiryYear)).setText("2029");
		((EditText) payment.findViewById(R.id.edtExpiryMonth)).setText("07");
		((EditText) payment.findViewById(R.id.edtCVV)).setText("123");
	}

	@Test
	public void invalidCardNumberShowsItsAlertAndSendsNothing() throws Exception {
		PaymentDetailActicity payment = Robolectric.setupActivity(PaymentDetailActicity.class);
		// "4111 1111" has only eight digits and a space, which the card check rejects.
		fill(payment, "5", "4111 1111");
		payment.findViewById(R.id.btnPaymrnt).performClick();
		assertEquals("Please enter valid credit card number.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The alert is still the latest dialog, so no progress dialog or answer box followed it.
		assertEquals(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
	}

	@Test
	public void unpaidAnswerShowsPaymentFailAndRequestStaysUnpaid() throws Exception {
		// Without setBillingAccepts(true), the stub's billing answer leaves the payment unpaid.
		payWithSavedCard("7");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomizeDialog);
		assertEquals("Payment Fail.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle))
				.getText().toString());
		// The stub stores ISPAID as the text "false", not as a boolean.
		assertEquals("false", stub.find("requests", "ConnectionID", "104").getString("ISPAID"));
	}

	@Test
	public void acceptedSavedCardPaymentMarksTheRequestPaid() throws Exception {
		stub.setBillingAccepts(true);
		payWithSavedCard("7");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The RefID is read from the stub's record so that the toast and the row text can be
		// matched against it.
		String refId = stub.find("requests", "ConnectionID", "104").getString("RefID");
		assertEquals("true", stub.find("requests", "ConnectionID", "104").getString("ISPAID"));
		assertEquals("Payment of $ 7 received (Ref ID : " + refId + ").", ShadowToast.getTextOfLatestToast());
		// Waits for the received-request list to rebuild after payment, with the first row's
		// payment line visible.
		waitFor(() -> {
			ListView list = list(profile, R.id.receivedrequest_pull_to_refresh_listview);
			return list.getAdapter() != null
					&& row(list, 0).findViewById(R.id.txtPayment).getVisibility() == View.VISIBLE;
		});
		ListView list = list(profile, R.id.receivedrequest_pull_to_refresh_listview);
		// The row says "done" and has no final period, unlike the toast's "received." wording.
		assertEquals("Payment of $ 7 done (Ref ID : " + refId + ")",
				((TextView) row(list, 0).findViewById(R.id.txtPayment)).getText().toString());
	}

	@Test
	public void paymentsWithNoAnswerSaySo() {
		String noAnswer = "No answer about this payment. Please check your completed requests before you pay again.";
		// The amount dialog is prepared before the stub stops, because loading the card list still
		// needs an answer; only the payment itself goes unanswered.
		AlertDialog amountDialog = savedCardAmount("7");
		stub.stop();
		amountDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(noAnswer, nextMessage());
		// The card screen is opened directly, so it is not tied to a request from the list.
		PaymentDetailActicity payment = Robolectric.setupActivity(PaymentDetailActicity.class);
		fill(payment, "9", "4111111111111111");
		payment.findViewById(R.id.btnPaymrnt).performClick();
		assertEquals(noAnswer, nextMessage());
		((CheckBox) payment.findViewById(R.id.checkSaveCard)).setChecked(true);
		payment.findViewById(R.id.btnPaymrnt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(noAnswer, nextMessage());
	}

	@Test
	public void newCardSavedUnderItsNameAndCompletedRequestsShown() throws Exception {
		stub.setBillingAccepts(true);
		payUnpaidRequestWith(1);
		PaymentDetailActicity payment = follow(profile, PaymentDetailActicity.class);
		// Choosing method 1 stores the request's connection id, 104, in a static field before the
		// card screen is used.
		assertEquals("104", Webservices.PaymentConnectionID);
		fill(payment, "9", "4111111111111111");
		((CheckBox) payment.findViewById(R.id.checkSaveCard)).setChecked(true);
		payment.findViewById(R.id.btnPaymrnt).performClick();
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("Work Visa");
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The card screen finishing marks the end of the payment.
		waitFor(() -> payment.isFinishing());
		// The card is saved under the typed alias for customer 1, the customer of the stored
		// login.
		assertEquals("1", stub.find("cards", "Alias", "Work Visa").getString("CustomerID"));
		assertEquals("9", stub.find("requests", "ConnectionID", "104").getString("Amount"));
		// Pausing and resuming makes ProfileActivity react to the finished payment: it shows
		// completed requests and clears its static isPayment flag.
		controller.pause().resume();
		assertEquals("COMPLETED REQUESTS", ((TextView) profile.findViewById(R.id.txtMainHeader)).getText().toString());
		assertTrue(!ProfileActivity.isPayment);
	}
}
