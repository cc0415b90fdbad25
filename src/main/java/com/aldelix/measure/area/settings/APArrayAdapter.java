/*
 * Binds each access point name to a TextView inflated from the given row layout. The TextView is
 * kept in the row's tag, so a recycled row skips the lookup. Names come in through the
 * constructor's copy and addListItem, one row each.
 */
package com.aldelix.measure.area.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldelix.measure.R;

import java.util.ArrayList;

/**
 * List adapter for the names (SSIDs) of the access points found by a Wi-Fi scan, one row per
 * access point.
 */
public class APArrayAdapter extends ArrayAdapter<String> {

	private final LayoutInflater inflater;
	private final int resource;

	/**
	 * The adapter keeps its own copy of the given names, so the caller's list and the adapter are
	 * filled and cleared separately (addListItem, clear).
	 */
	public APArrayAdapter(Context context, int resource, ArrayList<String> accessPoints) {
		super(context, resource, new ArrayList<String>(accessPoints));
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
	}

	public void addListItem(String ssid) {
		// ArrayAdapter notifies its list after add by default, so a new name shows at once.
		add(ssid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView ssidView;
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
			ssidView = (TextView) convertView.findViewById(R.id.wifi_list_item_ssid);
			convertView.setTag(ssidView);
		} else {
			ssidView = (TextView) convertView.getTag();
		}
		// Rows past the end keep what they show, as the caller rebinds visible rows after a
		// change.
		if (position < getCount()) {
			ssidView.setText(getItem(position));
		}
		return convertView;
	}
}
