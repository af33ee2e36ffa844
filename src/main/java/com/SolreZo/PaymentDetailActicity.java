/*
 * Collects a payment amount and card details, checks them in a fixed order, then posts them to a
 * payment web service on a background task. When the save-card box is checked, a name dialog first
 * fills CardName and SaveAndPayment sends it as AliasName to StoreAndPay; otherwise DirectPayment
 * posts to DirectPayment. Both tasks read the form fields and the Webservices connection and
 * driver IDs, and show a progress dialog the user cannot dismiss. When the reply's flag is "1" and
 * it carries a msg, they set ProfileActivity.isPayment and close the activity. A connectivity
 * check runs before either task starts.
 */
package com.SolreZo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.FontsOverride;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentDetailActicity extends Activity {

	private EditText edtAmount, edtCreditCardNumber, edtExpiryYear,
			edtExpiryMonth, edtCVV;
	private CheckBox checkSaveCard;
	private Button btnPaymrnt;
	private Context mContext;

	private ConnectionDetector cd;

	/**
	 * p is compiled once in onCreate; m is rebuilt from the card field on every button press.
	 */
	Pattern p;
	Matcher m;

	/**
	 * Set by the name dialog's Ok handler just before SaveAndPayment is executed, and read by that
	 * task's doInBackground for AliasName.
	 */
	private String CardName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontsOverride.setDefaultFont(this, "MONOSPACE",
				"Noteworthy-Bold.otf");
		setContentView(R.layout.activity_payment_detail);
		mContext = this;
		cd = new ConnectionDetector(this);
		// The card-number pattern comes from the string resource ppp, so changing the accepted
		// format means changing that resource.
		p = Pattern.compile(getString(R.string.ppp));
		edtAmount = (EditText) findViewById(R.id.edtAmount);
		edtAmount.setHintTextColor(Color.WHITE);
		edtCreditCardNumber = (EditText) findViewById(R.id.edtCreditCardNumber);
		edtCreditCardNumber.setHintTextColor(Color.WHITE);
		edtExpiryYear = (EditText) findViewById(R.id.edtExpiryYear);
		edtExpiryYear.setHintTextColor(Color.WHITE);
		edtExpiryMonth = (EditText) findViewById(R.id.edtExpiryMonth);
		edtExpiryMonth.setHintTextColor(Color.WHITE);
		edtCVV = (EditText) findViewById(R.id.edtCVV);
		edtCVV.setHintTextColor(Color.WHITE);
		checkSaveCard = (CheckBox) findViewById(R.id.checkSaveCard);
		btnPaymrnt = (Button) findViewById(R.id.btnPaymrnt);
		btnPaymrnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// matches() requires the whole card text to fit the pattern, not just a part of
				// it.
				m = p.matcher(edtCreditCardNumber.getText().toString());
				// Checks run top to bottom and only the first failure is reported; e.g. empty
				// amount and empty card number shows just the amount message.
				if (edtAmount.length() == 0) {
					alert("Please enter amount.");
				} else if (edtCreditCardNumber.length() == 0) {
					alert("Please enter credit card number.");
				} else if (!m.matches()) {
					alert("Please enter valid credit card number.");
				} else if (edtExpiryYear.length() == 0) {
					alert("Please enter expiry year.");
				} else if (edtExpiryMonth.length() == 0) {
					alert("Please enter expiry mont.");
				} else if (edtCVV.length() == 0) {
					alert("Please enter CVV number.");
				} else if (checkSaveCard.isChecked()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle("Enter your Card Name");
					final EditText input = new EditText(mContext);
					input.setWidth(300);
					input.setHint("Enter your card name");
					alert.setView(input);
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dd,
										int whichButton) {
									// An empty name is accepted here and sent trimmed as
									// AliasName.
									CardName = input.getEditableText()
											.toString();
									// Connectivity is checked only after the name is entered, so
									// going offline leaves CardName set but starts no task.
									if (cd.isConnectingToInternet()) {
										new SaveAndPayment().execute();
									} else {
										Global.showDialog(
												PaymentDetailActicity.this,
												"No Internet Connection Available!",
												"Alert!");
									}
									// Closes the name dialog after the task has started or the
									// no-connection dialog is shown.
									dd.cancel();
								}
							});

					alert.show();
				} else {
					// Unchecked box: pay without storing the card.
					if (cd.isConnectingToInternet()) {
						new DirectPayment().execute();
					} else {
						Global.showDialog(PaymentDetailActicity.this,
								"No Internet Connection Available!", "Alert!");
					}
				}
			}
		});
	}

	/**
	 * Shows a validation message with one Ok button that also hides the soft keyboard, so the form
	 * is visible again.
	 */
	protected void alert(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		alertbox.show();
	}

	/**
	 * Posts the form without an alias to the DirectPayment endpoint; the reply is kept in jsonStr
	 * for onPostExecute rather than passed as the result.
	 */
	public class DirectPayment extends AsyncTask<String, String, String> {

		final String TAG = "AsyncTaskParseJson.java";
		/**
		 * Built with the activity context when the task object is created; shown before the
		 * request and dismissed first thing in onPostExecute whatever the outcome.
		 */
		private CustomProgressDialog Dialog = new CustomProgressDialog(
				mContext);
		String jsonStr;
		JSONObject json;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Proccessing Payment....");
			Dialog.setCanceledOnTouchOutside(false);
			// Not cancelable, so the form cannot be touched or resubmitted while the request runs.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			JsonParser jParser = new JsonParser();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Customer ID is read from HomeScreenActivity's shared preferences under
			// "CustomerIDKey", or an empty string if missing.
			postParameters.add(new BasicNameValuePair(
					Webservices.GETCONNECTIONCUSTOMER_CUSTOMERID,
					HomeScreenActivity.sharedpreferences.getString(
							"CustomerIDKey", "")));
			// Connection and driver IDs are the static values on Webservices at the moment the
			// task runs.
			postParameters.add(new BasicNameValuePair("ConnectionID",
					Webservices.PaymentConnectionID));
			postParameters.add(new BasicNameValuePair("DriverID",
					Webservices.PaymentDriverID));
			// Field values are read and trimmed on the background thread at send time.
			postParameters.add(new BasicNameValuePair("PaymentAmt", edtAmount
					.getText().toString().trim()));
			postParameters
					.add(new BasicNameValuePair("CreditCardNumber",
							edtCreditCardNumber.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("ExpiryYear",
					edtExpiryYear.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("ExpiryMonth",
					edtExpiryMonth.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("CVV", edtCVV.getText()
					.toString().trim()));
			Log.e("value...", Webservices.PaymentConnectionID + ".."
					+ Webservices.PaymentDriverID + ".."
					+ edtAmount.getText().toString().trim());
			// Request goes to MAINURL plus "DirectPayment?"; null is returned because the reply
			// lives in jsonStr.
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL
					+ "DirectPayment?", postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();

			try {

				Log.i("", jsonStr);
				// Wrapping in brackets lets a single object parse as a one-element array; e.g.
				// {"flag":"1","msg":"Done"} becomes [{"flag":"1","msg":"Done"}] and element 0 is
				// that object.
				String jsonArrayStr = "[" + jsonStr + "]";
				JSONArray jarr = new JSONArray(jsonArrayStr);
				// A reply without flag shows nothing and leaves the activity open.
				if (jarr.getJSONObject(0).has("flag")) {
					// flag is compared as the string "1"; a success without msg shows no dialog
					// and does not finish.
					if (jarr.getJSONObject(0).getString("flag").equals("1")) {
						if (jarr.getJSONObject(0).has("msg")) {
							Global.showDialog(PaymentDetailActicity.this, jarr
									.getJSONObject(0).getString("msg"),
									"Payment Success.");
							// Set before finish so ProfileActivity can see a payment was made.
							ProfileActivity.isPayment = true;
							PaymentDetailActicity.this.finish();
						}
					} else {
						if (jarr.getJSONObject(0).has("msg")) {
							Global.showDialog(PaymentDetailActicity.this, jarr
									.getJSONObject(0).getString("msg"),
									"Payment Fail.");
						}
					}
				}
			} catch (Exception e) {
				// Any exception while reading the reply, e.g. text that is not valid JSON, ends
				// here with a generic message and the activity stays open.
				Global.showDialog(PaymentDetailActicity.this,
						"No answer about this payment. Please check your completed requests before you pay again.",
						"Sorry!");
			}
		}
	}

	/**
	 * Same request and reply handling as DirectPayment, plus AliasName, sent to StoreAndPay.
	 */
	public class SaveAndPayment extends AsyncTask<String, String, String> {

		final String TAG = "AsyncTaskParseJson.java";
		private CustomProgressDialog Dialog = new CustomProgressDialog(
				mContext);
		String jsonStr;
		JSONObject json;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Proccessing Payment....");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			JsonParser jParser = new JsonParser();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(
					Webservices.GETCONNECTIONCUSTOMER_CUSTOMERID,
					HomeScreenActivity.sharedpreferences.getString(
							"CustomerIDKey", "")));
			postParameters.add(new BasicNameValuePair("ConnectionID",
					Webservices.PaymentConnectionID));
			postParameters.add(new BasicNameValuePair("DriverID",
					Webservices.PaymentDriverID));
			postParameters.add(new BasicNameValuePair("PaymentAmt", edtAmount
					.getText().toString().trim()));
			postParameters
					.add(new BasicNameValuePair("CreditCardNumber",
							edtCreditCardNumber.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("ExpiryYear",
					edtExpiryYear.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("ExpiryMonth",
					edtExpiryMonth.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("CVV", edtCVV.getText()
					.toString().trim()));
			// AliasName is CardName trimmed; e.g. " Visa " is sent as "Visa".
			postParameters.add(new BasicNameValuePair("AliasName", CardName
					.trim()));

			// Request goes to MAINURL plus "StoreAndPay?".
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL
					+ "StoreAndPay?", postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();

			try {

				Log.i("", jsonStr);
				// Same bracket wrapping as DirectPayment so the single reply object is element 0.
				String jsonArrayStr = "[" + jsonStr + "]";
				JSONArray jarr = new JSONArray(jsonArrayStr);
				if (jarr.getJSONObject(0).has("flag")) {
					if (jarr.getJSONObject(0).getString("flag").equals("1")) {
						if (jarr.getJSONObject(0).has("msg")) {
							Global.showDialog(PaymentDetailActicity.this, jarr
									.getJSONObject(0).getString("msg"),
									"Payment Success.");
							ProfileActivity.isPayment = true;
							// Closes the payment screen only after a success reply with a msg.
							PaymentDetailActicity.this.finish();
						}
					} else {
						if (jarr.getJSONObject(0).has("msg")) {
							Global.showDialog(PaymentDetailActicity.this, jarr
									.getJSONObject(0).getString("msg"),
									"Payment Fail.");
						}
					}
				}
			} catch (Exception e) {
				// Parse or read failures give the same generic message as DirectPayment.
				Global.showDialog(PaymentDetailActicity.this,
						"No answer about this payment. Please check your completed requests before you pay again.",
						"Sorry!");
			}
		}
	}
}
