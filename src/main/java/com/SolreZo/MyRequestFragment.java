/*
 * Fragment that lists a customer's requests to drivers, either all of them or only completed ones,
 * depending on the "completed" argument. AsyncTaskParseJson posts the customer ID, a one-day date
 * window and that flag to GetCustomerConnection, then rebuilds nineteen parallel lists, one per
 * reply field, and hands them to PullToRefreshRequestAdapter. A load starts when the view is
 * created (if online), on pull-to-refresh, on each resume after the first, and when an opened
 * profile returns RESULT_OK. Tapping a pending or accepted row opens ViewProfileActivity with that
 * row's fields.
 */
package com.SolreZo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.SolreZo.Extras.ConnectionDetector;
import com.SolreZo.Extras.PullToRefreshRequestAdapter;
import com.SolreZo.Global.CustomProgressDialog;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.JsonParser;
import com.SolreZo.Global.Webservices;
import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyRequestFragment extends SherlockFragment {

	/**
	 * Parallel lists: entry i of each list describes row i of the last reply, so all must stay the
	 * same length and order.
	 */
	private ArrayList<String> connId = new ArrayList<String>(), driverId = new ArrayList<String>(),
			drivername = new ArrayList<String>(),driverlocation = new ArrayList<String>(),
			driverNumber = new ArrayList<String>(), certification = new ArrayList<String>(),
			approval = new ArrayList<String>(), date = new ArrayList<String>(), driverMailId = new ArrayList<String>(),
			images = new ArrayList<String>(), Truckimages = new ArrayList<String>(), driverLat = new ArrayList<String>(),
			driverLong = new ArrayList<String>(), customerRemark = new ArrayList<String>(), status = new ArrayList<String>(),
			IsPaid = new ArrayList<String>(), Amount = new ArrayList<String>(),
	RefID = new ArrayList<String>(), Time = new ArrayList<String>();

	private LinearLayout LnCompletedRequest;

	private PullToRefreshListView listView;

	/**
	 * The first onResume is skipped because onCreateView already starts a load; without this flag
	 * the first display would load twice.
	 */
	private boolean resumeHasRun;

	private String COMPLETED,CurrDate,NextDate;

    /**
     * Stays 1 until the first load finishes, so only that first load shows the blocking progress
     * dialog.
     */
    private int IsLoading=1;

	private ConnectionDetector cd;

	/**
	 * Static, so it is shared by every instance of this fragment; each finished load replaces it.
	 */
	public static PullToRefreshRequestAdapter adapter;

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.receivedrequest_fragment, container, false);


		listView = (PullToRefreshListView) view.findViewById(R.id.receivedrequest_pull_to_refresh_listview);
		LnCompletedRequest= (LinearLayout) view.findViewById(R.id.LnCompetedRequest);

		Bundle bundle = this.getArguments();
		// Without arguments the mode is "false", meaning all requests, and only in that mode is
		// the link to completed requests shown.
		if (bundle != null)
			COMPLETED = bundle.getString("completed");
		else
			COMPLETED = "false";

		if (COMPLETED.equalsIgnoreCase("false"))
			LnCompletedRequest.setVisibility(View.VISIBLE);
		else
			LnCompletedRequest.setVisibility(View.GONE);

		// The date window must be set before the first load below; it is fixed here, so later
		// refreshes reuse the same window.
		getDate();

		resumeHasRun = false;

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {


			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new AsyncTaskParseJson().execute();
			}
		});

		LnCompletedRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The hosting activity must be a ProfileActivity, otherwise this cast throws
				// ClassCastException.
				ProfileActivity act = (ProfileActivity)getActivity();
				act.ViewCompletedRequest();
			}
		});
		cd = new ConnectionDetector(getActivity());
		if (cd.isConnectingToInternet()) {
			new AsyncTaskParseJson().execute();
		}
		else
		{
			// While offline no load is started here; a later pull-to-refresh or resume still tries
			// again.
			Global.showDialog(getActivity(), "No Internet Connection Available!", "Alert!");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The pull-to-refresh list's header takes position 0 of the wrapped ListView, so
				// tapped position p maps to list index p-1; for example, position 3 reads index 2.
				if (status.get(position-1).equalsIgnoreCase("pending") || status.get(position-1).equalsIgnoreCase("accepted"))
				{
					Intent i = new Intent(getActivity(), ViewProfileActivity.class);
					i.putExtra("from", "myrequest");
					i.putExtra("connid", connId.get(position-1));
					i.putExtra("driverid", driverId.get(position-1));
					i.putExtra("name", drivername.get(position-1));
					i.putExtra("address", driverlocation.get(position-1));
					i.putExtra("status", status.get(position-1));
					i.putExtra("email", driverMailId.get(position-1));
					i.putExtra("number", driverNumber.get(position-1));
					i.putExtra("certification", certification.get(position-1));
					i.putExtra("approval", approval.get(position-1));
					i.putExtra("image", images.get(position-1));
					i.putExtra("TrickImage", Truckimages.get(position-1));
					i.putExtra("lat", driverLat.get(position-1));
					i.putExtra("long", driverLong.get(position-1));
					i.putExtra("remark", customerRemark.get(position-1));

					// Request code 1; onActivityResult reloads the list when the opened screen
					// returns RESULT_OK.
					startActivityForResult(i, 1);
				}
				else if (status.get(position-1).equalsIgnoreCase("completed"))
				{
					// completed requests are not opened
				}
				else if (status.get(position-1).equalsIgnoreCase("cancelled"))
				{
					Global.showDialog(getActivity(), "This request is already cancelled", "Alert");
				}
		}
		});
		registerForContextMenu(listView);

		return view;
	}

	@Override

	public void onActivityResult(int requestCode, int resultCode, Intent data) {


		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			// The finished reload installs a new adapter, so changes made in the profile screen
			// appear.
			new AsyncTaskParseJson().execute();
			adapter.notifyDataSetChanged();
		}
	}

	void getDate()
{
				// For a day D, CurrDate becomes D and NextDate becomes D plus one in yyyy/MM/dd
				// form; Calendar.add rolls the month and year, so a month's last day yields the
				// next month's first. Locale.US keeps the digits unchanged on any device locale.
				Calendar c = Calendar.getInstance();
				System.out.println("Current time => "+c.getTime());

				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

				CurrDate = df.format(c.getTime());
				c.add(Calendar.DATE, 1);
				NextDate = df.format(c.getTime());

}
	@Override

	public void onResume() {

		super.onResume();
			if (!resumeHasRun){

			resumeHasRun = true;
			return;
		}
		new AsyncTaskParseJson().execute();
	}

	public class AsyncTaskParseJson extends AsyncTask<String, String, String> {

		final String TAG = "AsyncTaskParseJson.java";

		String jsonStr;
		JSONObject json;

		private CustomProgressDialog Dialog;

		/**
		 * The dialog needs the fragment's activity, so the task must be created while the fragment
		 * is attached.
		 */
		public AsyncTaskParseJson() {
			Dialog = new CustomProgressDialog(getActivity());
		}

		@Override

		protected void onPreExecute() {

			Dialog.setMessage("Please Wait loading..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			if(IsLoading==1) {
				Dialog.show();
			}

		}

		@Override
		protected String doInBackground(String... params) {


			JsonParser jParser = new JsonParser();


			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			// The customer ID comes from preferences held statically by HomeScreenActivity; it is
			// an empty string when none is stored.
			postParameters.add(new BasicNameValuePair(Webservices.GETCONNECTIONCUSTOMER_CUSTOMERID, HomeScreenActivity.sharedpreferences.getString("CustomerIDKey", "")));
			postParameters.add(new BasicNameValuePair(Webservices.GETCONNECTIONCUSTOMER_FROMDATE, CurrDate));
			postParameters.add(new BasicNameValuePair(Webservices.GETCONNECTIONCUSTOMER_TODATE,NextDate));
			postParameters.add(new BasicNameValuePair(Webservices.GETCONNECTIONCUSTOMER_ONLYCOMPLETED,COMPLETED));

			jsonStr = jParser.getJSONFromUrl(Webservices.MAINURL+"GetCustomerConnection?",postParameters);

			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {

            // The first finished load dismisses the dialog and clears the flag, so later loads
            // never show it.
            if(IsLoading==1) {
                Dialog.dismiss();
				IsLoading=0;
            }
			try {

				// New lists are created rather than cleared, so an adapter built from the previous
				// lists keeps its rows until it is replaced.
				connId = new ArrayList<String>();
				drivername = new ArrayList<String>();
				images = new ArrayList<String>();
				Truckimages = new ArrayList<String>();
				driverId = new ArrayList<String>();
				driverMailId = new ArrayList<String>();
				driverlocation = new ArrayList<String>();
				driverNumber = new ArrayList<String>();
				certification = new ArrayList<String>();
				approval = new ArrayList<String>();
				driverLat = new ArrayList<String>();
				driverLong = new ArrayList<String>();
				date = new ArrayList<String>();
				customerRemark = new ArrayList<String>();
				status = new ArrayList<String>();
				IsPaid = new ArrayList<String>();
				Amount = new ArrayList<String>();
				RefID = new ArrayList<String>();
				Time = new ArrayList<String>();

				Log.i("",""+jsonStr+" dates"+CurrDate+" "+NextDate);
				// If parsing fails partway, the rows completed so far are kept and still shown, and
				// the row that failed is dropped below from the lists it reached. A failure before
				// the loop leaves every list empty. Either way the customer is told.
				JSONArray jarr = new JSONArray(jsonStr);
				// Object i is fetched again for each field; a missing key makes getString throw
				// JSONException and stops the loop at that row.
				for (int i=0; i<jarr.length(); i++)
				{
					connId.add(jarr.getJSONObject(i).getString("ConnectionID"));
					driverId.add(jarr.getJSONObject(i).getString("DriverID"));
					drivername.add(jarr.getJSONObject(i).getString("PrintedName"));
					images.add(jarr.getJSONObject(i).getString("DriverImage"));
					Truckimages.add(jarr.getJSONObject(i).getString("TruckImage"));
					driverMailId.add(jarr.getJSONObject(i).getString("UserName"));
					driverlocation.add(jarr.getJSONObject(i).getString("DriverLocation"));
				    driverNumber.add(jarr.getJSONObject(i).getString("PhoneNumber"));
					certification.add(jarr.getJSONObject(i).getString("Certification"));
					approval.add(jarr.getJSONObject(i).getString("CheckApproved"));
					date.add(jarr.getJSONObject(i).getString("AddedDate"));
					driverLat.add(jarr.getJSONObject(i).getString("DriverLatitude"));
					driverLong.add(jarr.getJSONObject(i).getString("DriverLongitude"));
					customerRemark.add(jarr.getJSONObject(i).getString("CustomerRemark"));
					status.add(jarr.getJSONObject(i).getString("Status"));
					IsPaid.add(jarr.getJSONObject(i).getString("ISPAID"));
					Amount.add(jarr.getJSONObject(i).getString("Amount"));
					RefID.add(jarr.getJSONObject(i).getString("RefID"));
					Time.add(jarr.getJSONObject(i).getString("Time"));

				}

			} catch (Exception e) {
				e.printStackTrace();
				Global.dropUnfinishedRow(Time, connId, driverId, drivername, images, Truckimages,
						driverMailId, driverlocation, driverNumber, certification, approval, date, driverLat,
						driverLong, customerRemark, status, IsPaid, Amount, RefID);
				Global.showDialog(getActivity(), "Could not load your requests.", "Sorry!");
			}
			// In completed mode the adapter also gets date, Amount and RefID; the other mode omits
			// them and passes status after the truck images. Any other value of COMPLETED leaves
			// the previous adapter in place.
			if (COMPLETED.equalsIgnoreCase("true"))
			{
				adapter = new PullToRefreshRequestAdapter(getActivity(),drivername, images,Truckimages,date,customerRemark,
														  IsPaid,connId,driverId,Amount,RefID,driverlocation,driverNumber,certification,approval,
														  driverMailId,driverLat,driverLong,customerRemark,status,Time);
			}
			else if (COMPLETED.equalsIgnoreCase("false"))
			{
				adapter = new PullToRefreshRequestAdapter(getActivity(), drivername, images,Truckimages,status,
														  IsPaid,connId,driverId,driverlocation,driverNumber, certification,
														  approval,driverMailId,driverLat,driverLong,customerRemark,status,Time);

			}
			// This runs after a failure too, so the rows kept are still shown, and
			// onRefreshComplete ends the pull indicator whether or not the load came from a pull.
			listView.setAdapter(adapter);
			listView.onRefreshComplete();


		}

	}

}
