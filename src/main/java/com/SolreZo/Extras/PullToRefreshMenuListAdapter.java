/*
 * Builds each list row from three parallel lists that share one index: position i shows name i,
 * the price text at i and the picture whose URL is at i, loaded through the adapter's ImageLoader.
 * The row count comes from items alone, so images and prices need at least as many entries or
 * getView throws.
 */
package com.SolreZo.Extras;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SolreZo.R;

import java.util.ArrayList;

/** One row an item: its name, its picture and the text of the third list (price or distance). */
public class PullToRefreshMenuListAdapter extends BaseAdapter {
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> prices = new ArrayList<String>();
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public PullToRefreshMenuListAdapter(Activity activity, ArrayList<String> item,
			ArrayList<String> image, ArrayList<String> price) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		this.items = item;
		this.images = image;
		this.prices = price;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A row is inflated only when the list has none to reuse; a reused row keeps its views and
		// gets all three values set again below.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.menu_list_item, null);
		}
		TextView textName = (TextView) vi.findViewById(R.id.txtMenuName);
		TextView textPrice = (TextView) vi.findViewById(R.id.txtMenuPrice);
		RoundedImageView image = (RoundedImageView) vi.findViewById(R.id.imgMenuItem);
		textName.setText(items.get(position));
		textPrice.setText(prices.get(position));
		// A null or empty URL returns early in DisplayImage, leaving the row's current picture in
		// place.
		imageLoader.DisplayImage(images.get(position), image);
		return vi;
	}
}
