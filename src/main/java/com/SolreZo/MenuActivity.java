/*
 * Loads one driver's menu from the GetDriverMenuForCustomer service and shows it in a
 * pull-to-refresh list. The same task runs once at start, if a connection exists, and again on
 * every pull. onPostExecute rebuilds four parallel lists from the JSON reply and sets a new
 * adapter each time. Tapping a row does nothing.
 */
package com.SolreZo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Extras.PullToRefreshMenuListAdapter;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.FontsOverride;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MenuActivity extends Activity {
	/**
	 * Parallel lists: index i in each describes the same menu item.
	 */
	private ArrayList<String> items, images, prices,transId;
	private PullToRefreshListView listView;
	private PullToRefreshMenuListAdapter adapter;
	private ConnectionDetector cd;
	private String driverId;
	private Intent i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FontsOverride.setDefaultFont(this, "MONOSPACE",
				"Noteworthy-Bold.otf");
		setContentView(R.layout.menuactivity_layout);
		NotifyApp.setPendingNotificationsText("");
		items = new ArrayList<String>();
		images = new ArrayList<String>();
		prices = new ArrayList<String>();
		transId = new ArrayList<String>();
		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		cd = new ConnectionDetector(this);
		i = getIntent();
		driverId = i.getStringExtra("driverid");
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskParseJson().execute();
			}
		});

		if (cd.isConnectingToInternet()) {
			new AsyncTaskParseJson().execute();
		} else {
			Global.showDialog(this, "No Internet Connection Available!",
					"Alert!");
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		registerForContextMenu(listView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fonts are set again on every resume as well as in onCreate.
		FontsOverride.setDefaultFont(this, "MONOSPACE",
				"Noteworthy-Bold.otf");
	}

	public class AsyncTaskParseJson extends AsyncTask<String, String, String> {

		final String TAG = "AsyncTaskParseJson.java";
		/**
		 * Non-cancelable, so the list can only be used again after onPostExecute dismisses the
		 * dialog.
		 */
		private CustomProgressDialog Dialog = new CustomProgressDialog(
				MenuActivity.this);

		JSONObject json;

		String jsonStr;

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
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(
					Webservices.GETDRIVERMENU_DRIVERID, driverId));

			// The reply is kept in the jsonStr field, and onPostExecute parses it from there.
			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL
					+ "GetDriverMenuForCustomer?", postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {

			// Dismissed first so the dialog closes whether parsing succeeds or fails.
			Dialog.dismiss();
			try {
				// The lists are replaced before parsing, so a refresh never adds to earlier rows.
				// After a parse error, the adapter gets only the rows parsed whole before the
				// failure, possibly none, and the customer is told.
				items = new ArrayList<String>();
				prices = new ArrayList<String>();
				images = new ArrayList<String>();
				transId = new ArrayList<String>();
				JSONArray jarr = new JSONArray(jsonStr);
				// Each object needs TransactionID, Name, SalePrice and IcecreamImage; a missing
				// key makes getString throw, which ends the loop in the catch.
				for (int i = 0; i < jarr.length(); i++) {
					transId.add(jarr.getJSONObject(i).getString("TransactionID"));
					items.add(jarr.getJSONObject(i).getString("Name"));
					prices.add(jarr.getJSONObject(i).getString("SalePrice"));
					images.add(jarr.getJSONObject(i)
							.getString("IcecreamImage"));
				}

			} catch (Exception e) {
				Global.dropUnfinishedRow(images, transId, items, prices);
				Global.showDialog(MenuActivity.this, "Could not load the menu.", "Sorry!");
			}
			// Runs on both success and failure, so the list always shows the current, possibly
			// empty, rows.
			adapter = new PullToRefreshMenuListAdapter(MenuActivity.this,
					items, images, prices);
			listView.setAdapter(adapter);
			// Ends the pull indicator; it is also called after the first load, when no pull
			// started.
			listView.onRefreshComplete();

		}
	}

}
