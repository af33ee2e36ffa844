/*
 * Binds a set of parallel string lists to request_list_item rows, where index i of every list
 * describes row i. getCount takes the row count from the name list alone, so each other list that
 * getView reads must hold at least that many entries or indexing throws. getView first hides the
 * pay, info and map buttons, then lets the paid flag decide the payment display, then lets the row
 * status override colour and buttons. The pay button stores the row's ids in Webservices' static
 * fields and opens a "Payment" confirm dialog. The info and map buttons start activities for
 * result with request code 1.
 */
package com.SolreZo.Extras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolreZo.DriverLocationActivity;
import com.SolreZo.Global.Global;
import com.SolreZo.Global.Webservices;
import com.SolreZo.ProfileActivity;
import com.SolreZo.R;
import com.SolreZo.ViewProfileActivity;

import java.util.ArrayList;

public class PullToRefreshRequestAdapter extends BaseAdapter {
	/**
	 * Drives getCount and getItem; rows past its size are never requested, so extra entries in the
	 * other lists are ignored.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> TruckImages = new ArrayList<String>();
	/** What picks a row's colour and buttons: the status; the completed list hands in its dates. */
	private ArrayList<String> rowStatus = new ArrayList<String>();
	private ArrayList<String> remarks = new ArrayList<String>();
	private ArrayList<String> IsPaid = new ArrayList<String>();
	private ArrayList<String> connId = new ArrayList<String>();
	private ArrayList<String> driverId = new ArrayList<String>();
	private ArrayList<String> Amount = new ArrayList<String>();
	private ArrayList<String> RefID = new ArrayList<String>();
	private ArrayList<String> driverlocation = new ArrayList<String>();
	private ArrayList<String> driverNumber = new ArrayList<String>();
	private ArrayList<String> certification = new ArrayList<String>();
	private ArrayList<String> approval = new ArrayList<String>();
	private ArrayList<String> driverMailId = new ArrayList<String>();
	private ArrayList<String> driverLat = new ArrayList<String>();
	private ArrayList<String> driverLong = new ArrayList<String>();
	private ArrayList<String> customerRemark = new ArrayList<String>();
	private ArrayList<String> status = new ArrayList<String>();
	private ArrayList<String> Time = new ArrayList<String>();
	private LayoutInflater inflater = null;
	/**
	 * Created per adapter from the application context rather than the activity; getView hands it
	 * each row's image address and target view.
	 */
	public ImageLoader imageLoader;
	private Activity activity;

	/** Request list without remarks, amounts or reference ids. */
	public PullToRefreshRequestAdapter(Activity activity,
			ArrayList<String> item, ArrayList<String> image,
			ArrayList<String> trcuckImages, ArrayList<String> rowStatus,
			ArrayList<String> isPaid, ArrayList<String> connectionId,
			ArrayList<String> Driverid, ArrayList<String> location,
			ArrayList<String> Phonenumber, ArrayList<String> Certification,
			ArrayList<String> Approval, ArrayList<String> MailID,
			ArrayList<String> Lat, ArrayList<String> Long,
			ArrayList<String> Remark,ArrayList<String> driverstatus,ArrayList<String> time) {
		// The fields take the caller's list objects themselves, so entries the caller later adds
		// or changes show up on the next getView call.
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		this.items = item;
		this.images = image;
		this.TruckImages = trcuckImages;
		this.rowStatus = rowStatus;
		// Remarks, amounts and reference ids are null here, and getView tests each null case, so
		// this form never shows a remark line or payment text.
		this.remarks = null;
		this.IsPaid = isPaid;
		this.connId = connectionId;
		this.driverId = Driverid;
		this.Amount = null;
		this.RefID = null;
		this.driverlocation = location;
		this.driverNumber = Phonenumber;
		this.certification = Certification;
		this.approval = Approval;
		this.driverMailId = MailID;
		this.driverLat = Lat;
		this.driverLong = Long;
		this.customerRemark = Remark;
		this.status = driverstatus;
		this.Time = time;
	}

	/**
	 * Same as the first form but with remarks, amounts and reference ids; the argument order
	 * differs, with remarks straight after the row statuses. RefID is read only where Amount is
	 * non-null, so both must be given together.
	 */
	public PullToRefreshRequestAdapter(Activity activity,
			ArrayList<String> item, ArrayList<String> image,
			ArrayList<String> trcuckImages, ArrayList<String> rowStatus,
			ArrayList<String> Remarks, ArrayList<String> isPaid,
			ArrayList<String> connectionId, ArrayList<String> Driverid,
			ArrayList<String> amount, ArrayList<String> refID,
			ArrayList<String> location, ArrayList<String> Phonenumber,
			ArrayList<String> certification, ArrayList<String> approval,
			ArrayList<String> MailID, ArrayList<String> lat,
			ArrayList<String> Long, ArrayList<String> remark, ArrayList<String> driverstatus,ArrayList<String> time) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		this.items = item;
		this.images = image;
		this.TruckImages = trcuckImages;
		this.rowStatus = rowStatus;
		this.IsPaid = isPaid;
		this.connId = connectionId;
		this.driverId = Driverid;
		this.Amount = amount;
		this.RefID = refID;
		this.remarks = Remarks;
		this.driverlocation = location;
		this.driverNumber = Phonenumber;
		this.certification = certification;
		this.approval = approval;
		this.driverMailId = MailID;
		this.driverLat = lat;
		this.driverLong = Long;
		this.customerRemark = remark;
		this.status = driverstatus;
		this.Time = time;
	}

	public class ViewHolder {
		public TextView name;
		public String id;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Recycled rows keep the visibility and background of the row they showed before, which is
		// why every button is hidden just below and each status branch sets the background again.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.request_list_item, null);
		}

		TextView textName = (TextView) vi.findViewById(R.id.txtRequestName);
		TextView textStatus = (TextView) vi.findViewById(R.id.txtRequestStatus);
		TextView paymnet = (TextView) vi.findViewById(R.id.txtPayment);
		TextView textRemarks = (TextView) vi
				.findViewById(R.id.txtRequestRemark);
		LinearLayout layout = (LinearLayout) vi.findViewById(R.id.item_layout);

		Button btnPay = (Button) vi.findViewById(R.id.btnPay);
		btnPay.setVisibility(View.GONE);
		Button btnInfo = (Button) vi.findViewById(R.id.btnInfo);
		btnInfo.setVisibility(View.GONE);
		Button btnMap = (Button) vi.findViewById(R.id.btnMap);
		btnMap.setVisibility(View.GONE);

		Log.e("id...", connId.get(position));
		// Only the exact lowercase text "false" shows the pay button; any other value, including
		// "False", takes the paid branch. Example: IsPaid "false" with status "accepted" first
		// shows Pay, then the accepted branch hides it and shows Info and Map instead.
		if (IsPaid.get(position).equals("false")) {
			btnPay.setVisibility(View.VISIBLE);
			paymnet.setVisibility(View.GONE);
		} else {
			btnPay.setVisibility(View.GONE);
			// the request list's adapter has no amounts or reference ids to show
			paymnet.setVisibility(Amount == null ? View.GONE : View.VISIBLE);
			if (Amount != null)
				paymnet.setText("Payment of $ " + Amount.get(position) + " done"
						+ " (Ref ID : " + RefID.get(position) + ")");
		}
		if (remarks == null) {
			textRemarks.setVisibility(View.GONE);
		} else {
			textRemarks.setVisibility(View.VISIBLE);
			textRemarks.setText(remarks.get(position));
		}

		// Status checks run after the paid check and win over it, and matching ignores case.
		// Pending rows get a fixed tinted background and no buttons, and accepted rows get another
		// tint with Info and Map. Cancelled and completed rows are transparent, and completed rows
		// show the payment text when amounts exist.
		if (rowStatus.get(position).equalsIgnoreCase("pending")) {
			layout.setBackgroundColor(Color.parseColor("#FA5858"));
			btnPay.setVisibility(View.GONE);
			paymnet.setVisibility(View.GONE);
			btnInfo.setVisibility(View.GONE);
			btnMap.setVisibility(View.GONE);
		} else if (rowStatus.get(position).equalsIgnoreCase("accepted")) {
			btnPay.setVisibility(View.GONE);
			paymnet.setVisibility(View.GONE);
			layout.setBackgroundColor(Color.parseColor("#82FA58"));
			btnInfo.setVisibility(View.VISIBLE);
			btnMap.setVisibility(View.VISIBLE);
		} else if (rowStatus.get(position).equalsIgnoreCase("cancelled")) {
			layout.setBackgroundColor(Color.TRANSPARENT);
			btnPay.setVisibility(View.GONE);
			paymnet.setVisibility(View.GONE);
			btnInfo.setVisibility(View.GONE);
			btnMap.setVisibility(View.GONE);
		} else if (rowStatus.get(position).equalsIgnoreCase("Completed")) {
			layout.setBackgroundColor(Color.TRANSPARENT);
			btnPay.setVisibility(View.GONE);
			paymnet.setVisibility(Amount == null ? View.GONE : View.VISIBLE);
			if (Amount != null)
				paymnet.setText("Payment of $ " + Amount.get(position) + " done"
						+ " (Ref ID : " + RefID.get(position) + ")");
			btnInfo.setVisibility(View.GONE);
			btnMap.setVisibility(View.GONE);
		} else {
			// Any other status keeps the paid-check result, so an unpaid row with an unknown
			// status still shows Pay on a transparent background.
			layout.setBackgroundColor(Color.TRANSPARENT);
		}

		RoundedImageView image = (RoundedImageView) vi
				.findViewById(R.id.imgMenuItem);

		textName.setText(items.get(position));
		// Joins the status and time lists with a dash; this status list is separate from the row
		// status list that chose the colour.
		textStatus.setText(status.get(position)+"  - "+Time.get(position));
		imageLoader.DisplayImage(images.get(position), image);

		// Listeners are set anew on every bind, replacing those the recycled view held, and each
		// captures this bind's final position.
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ids go into static fields because the dialog receives only the "Payment" tag
				// and its yes handler calls the profile activity's Payment method. These fields
				// therefore hold the row last tapped, and a later tap overwrites them.
				Webservices.PaymentConnectionID = connId.get(position);
				Webservices.PaymentDriverID = driverId.get(position);
				Global.showConfirmDialog(activity,
						"Are you sure you want to pay online for this order?",
						"Payment", "Payment");
			}
		});

		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the row's whole driver record as extras, including the truck image under
				// the key "TrickImage".
				Intent i = new Intent(activity, ViewProfileActivity.class);
				i.putExtra("from", "myrequest");
				i.putExtra("connid", connId.get(position));
				i.putExtra("driverid", driverId.get(position));
				i.putExtra("name", items.get(position));
				i.putExtra("address", driverlocation.get(position));
				i.putExtra("status", status.get(position));
				i.putExtra("email", driverMailId.get(position));
				i.putExtra("number", driverNumber.get(position));
				i.putExtra("certification", certification.get(position));
				i.putExtra("approval", approval.get(position));
				i.putExtra("image", images.get(position));
				i.putExtra("TrickImage", TruckImages.get(position));
				i.putExtra("lat", driverLat.get(position));
				i.putExtra("long", driverLong.get(position));
				i.putExtra("remark", customerRemark.get(position));
				ProfileActivity.IsAccepted = true;
				activity.startActivityForResult(i, 1);
			}
		});

		btnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes only the connection id; the map screen uses the same request code 1 as
				// the info screen, so a result handler cannot tell them apart by code.
				Intent i = new Intent(activity, DriverLocationActivity.class);
				i.putExtra("connid", connId.get(position));
				activity.startActivityForResult(i, 1);
			}
		});

		return vi;
	}

}
