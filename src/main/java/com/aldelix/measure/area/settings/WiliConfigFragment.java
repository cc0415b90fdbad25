/*
 * Shows the status of one discovered wireless-link device, or its web page. onCreateView reads a
 * host address and port from the arguments. One fixed address loads that host into a WebView. Any
 * other address gets a text panel, which updateStatus fills by opening a WiLiStatusInfo to the
 * address, requesting its stats and writing them on the UI thread. Each tap on the panel starts
 * another request. The save menu item closes the screen and, on tablets, puts a settings list back
 * in the right pane.
 */
package com.aldelix.measure.area.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.FragmentWrapper;
import com.aldelix.sensors.Sensor;

public class WiliConfigFragment extends FragmentWrapper {

	private MainActivity mainActivity;
	private String url;
	private TextView batterytext;
	private TextView sensor;
	private TextView software;
	private TextView uptime;
	private TextView ip;
	private TextView network;

	/**
	 * Connection for the latest status request. It is null until the first updateStatus call, and
	 * each call replaces it with a new one.
	 */
	private WiLiStatusInfo wc = null;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		setHasOptionsMenu(true);

		// The argument holds a host address as text. WiliSelectFragment fills it from the first
		// IPv4 address of the chosen service.
		url = (String) getArguments().get("url");
		View result = null;
		// Only this exact address string takes the web view branch. Every other address shows the
		// status panel.
		if (url.equals("192.168.1.1")) {

			View view = inflater.inflate(R.layout.settings_wili, container,
					false);
			WebView wiliWebView = (WebView) view.findViewById(R.id.wiliwebview);
			wiliWebView.getSettings().setBuiltInZoomControls(true);
			wiliWebView.getSettings().setLoadWithOverviewMode(true);
			wiliWebView.getSettings().setUseWideViewPort(true);
			wiliWebView.getSettings().setDomStorageEnabled(true);
			// Needs JavaScript and DOM storage because the device's page is loaded as a full web
			// app, zoomable through pinch gestures only.
			wiliWebView.getSettings().setJavaScriptEnabled(true);
			wiliWebView.getSettings().setDisplayZoomControls(false);

			wiliWebView.loadUrl(Utils.fixUrl(url));
			result = view;
		} else {
			View view = inflater.inflate(R.layout.wireless_link_info,container, 
					false);
			// The six text fields must be bound before updateStatus, since its callback writes to
			// all of them.
			batterytext = (TextView) view.findViewById(R.id.wili_info_battery);
			sensor = (TextView) view.findViewById(R.id.wili_info_sensor);
			software = (TextView) view.findViewById(R.id.wili_info_version);
			uptime = (TextView) view.findViewById(R.id.wili_info_uptime);
			ip = (TextView) view.findViewById(R.id.wili_info_ipaddr);
            network = (TextView) view.findViewById(R.id.wili_info_network);
			updateStatus();
			// A tap anywhere on the panel repeats the request, which is also how a failed connect
			// gets retried.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					updateStatus();
				}
			});
			result = view;
		}
		return result;
	}

	/**
	 * Builds a new WiLiStatusInfo on every call. The port falls back to 80 when the arguments have
	 * none. If connect throws IllegalStateException, the method returns and leaves the fields
	 * showing their previous text. Otherwise the stats arrive through a listener and are posted to
	 * the UI thread, because the views may only be touched there.
	 */
	private void updateStatus() {
		WiLiStatusInfo old = wc;
		wc = new WiLiStatusInfo(url, getArguments().getInt("port", 80));
		try {
			wc.connect();
		} catch (IllegalStateException e) {
			// The device cannot be reached; a tap on the panel asks again.
			return;
		}
		wc.getWiliStats(new WiLiStatusInfo.InfoListener() {

			@Override
			public void dataReceived(final WiLiStatusInfo.WirelessLinkInfo result) {
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An empty battery string shows a fixed notice in place of the battery
						// line.
						batterytext.setText(result.batteryinfo.length() > 0 ? "Battery: "+result.batteryinfo:"Wireless-Link 2 v0.1.22 is available.");
						sensor.setText("Sensor: "+Sensor.getSensorName(result.sensor));
						software.setText("Version: "+result.software);
						uptime.setText("Uptime: "+result.uptime);
						ip.setText("IP Address: "+url);
						network.setText("Network: "+result.network);
						// The connection held in the field is closed only after all six fields
						// have been written.
						wc.close();
					}
				});
			}

		});

	}

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setTitle(R.string.settingsTitleString);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			// Pops this fragment off the back stack immediately, before the right pane is checked.
			getFragmentManager().popBackStackImmediate();

			// On tablets, the right pane gets a new SettingsFragment unless one is already shown
			// there, and pending transactions run so the swap applies at once.
			if (Utils.isTablet(mainActivity)) {
				Fragment f1 = mainActivity.getSupportFragmentManager()
						.findFragmentById(R.id.right);
				if (!(f1 instanceof SettingsFragment)) {
					mainActivity.setRight(new SettingsFragment());
					mainActivity.getFragmentManager().executePendingTransactions();
				}
			}
			return true;
		default:
			// Items other than save go to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}
}
