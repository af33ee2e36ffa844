/*
 * Login screen. The button checks that both fields are filled and a network is up, then
 * LoginAsyncTask registers the device for push messages, posts username, password, registration id
 * and "Android" to CustomerLogin and reads the reply. A reply whose first object has CustomerID is
 * saved to the shared preferences and opens ProfileActivity, closing this screen; one with Value
 * shows that text in a dialog.
 */
package com.SolreZo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.FontsOverride;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen. A successful login stores the customer in MyPrefs and opens the search
 * screen.
 */
public class HomeScreenActivity extends Activity implements View.OnClickListener {

	/**
	 * Static and set in onCreate, so it is null until this screen has been created once.
	 */
	public static SharedPreferences sharedpreferences;
	private EditText edtUsername, edtPassword;
	private Button btnLogin;
	private ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before setContentView, so the views inflated there already get the replaced
		// monospace typeface.
		FontsOverride.setDefaultFont(this, "MONOSPACE", "Noteworthy-Bold.otf");
		setContentView(R.layout.homescreen_layout);
		// Clears the pending notification text each time this screen is created.
		NotifyApp.setPendingNotificationsText("");
		sharedpreferences = getSharedPreferences(Global.MyPREFERENCES, Context.MODE_PRIVATE);
		cd = new ConnectionDetector(this);
		edtUsername = (EditText) findViewById(R.id.edtUsername);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLogin) {
			Global.hideKeyboard(this, btnLogin);
			boolean filled = true;
			// The username is trimmed, so spaces alone count as empty, while the password is
			// checked as typed. Both fields are checked, so each empty one gets its own error.
			if (edtUsername.getText().toString().trim().equalsIgnoreCase("")) {
				edtUsername.setError("Empty!!");
				filled = false;
			}
			if (edtPassword.getText().toString().equalsIgnoreCase("")) {
				edtPassword.setError("Empty!!");
				filled = false;
			}
			if (filled) {
				if (cd.isConnectingToInternet()) {
					new LoginAsyncTask().execute();
				} else {
					Global.showDialog(this, "No Internet Connection Available!", "Alert!");
				}
			}
		}
	}

	/**
	 * Runs the login off the main thread behind a progress dialog that cannot be cancelled. The
	 * fields are read in onPreExecute on the main thread, and the reply is kept in jsonStr for
	 * onPostExecute.
	 */
	public class LoginAsyncTask extends AsyncTask<String, String, String> {

		private CustomProgressDialog Dialog = new CustomProgressDialog(HomeScreenActivity.this);
		String jsonStr, username, password;
		JSONObject json;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please Wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
			username = edtUsername.getText().toString().trim();
			password = edtPassword.getText().toString();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// If registration throws IOException, the login still goes ahead with an empty device
			// id.
			String regid = "";
			try {
				regid = GoogleCloudMessaging.getInstance(HomeScreenActivity.this).register(Global.SENDER_ID);
			} catch (IOException e) {
				e.printStackTrace();
			}
			JsonParser jParser = new JsonParser();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(Webservices.CUSTOMERLOGIN_USERNAME, username));
			postParameters.add(new BasicNameValuePair(Webservices.CUSTOMERLOGIN_PASSWORD, password));
			postParameters.add(new BasicNameValuePair(Webservices.CUSTOMERLOGIN_DEVICEID, regid));
			postParameters.add(new BasicNameValuePair(Webservices.CUSTOMERLOGIN_DEVICEOS, "Android"));
			// getJSONFromUrl returns "" on failure; parsing that below throws JSONException, which
			// is only printed, so the progress dialog closes with no message.
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL + "CustomerLogin?", postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			Dialog.dismiss();
			try {
				// Only the first element of the reply array is read.
				JSONArray jarr = new JSONArray(jsonStr);
				JSONObject customer = jarr.getJSONObject(0);
				if (customer.has("CustomerID")) {
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString(Global.customerId, customer.getString("CustomerID"));
					editor.putString(Global.name, customer.getString("Name"));
					editor.putString(Global.uname, customer.getString("UserName"));
					// Stores the result of Global.passwordHash, not the typed password.
					editor.putString(Global.pass, Global.passwordHash(password));
					editor.putString(Global.phone, customer.getString("PhoneNumber"));
					editor.putString(Global.notification, customer.getString("Notification"));
					editor.putString(Global.customerImageUrl, customer.getString("CustomerImage"));
					// commit writes at once, before ProfileActivity is started to read the saved
					// customer.
					editor.commit();
					startActivity(new Intent(HomeScreenActivity.this, ProfileActivity.class));
					finish();
				} else if (customer.has("Value")) {
					Global.showDialog(HomeScreenActivity.this, customer.getString("Value"), "Sorry!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
