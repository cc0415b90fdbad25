/*
 * Lists two things: nearby access points whose SSID starts with a fixed prefix, and devices found
 * by JmDNS multicast DNS discovery on the current network. Tapping an access point joins it as an
 * open network, then lists and discovers again ten seconds later. Tapping a device opens a
 * WiliConfigFragment for its address and port. A multicast lock and a JmDNS instance are created
 * in onCreateView, torn down by stopDiscovery in onStop and created again in onStart. Device rows
 * are kept in three places, in step with one another: values, sensorListAdapter and the
 * application's discovered-service list.
 */
package com.aldelix.measure.area.settings;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.measure.area.measure.FragmentWrapper;
import com.aldelix.measure.area.measure.SensorListAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class WiliSelectFragment extends FragmentWrapper {

	private MainActivity mainActivity;
	private WifiManager wifi;
	private ListView listview;
	private ListView wifilistview;
	private WifiManager.MulticastLock lock;
	private ServiceListener serviceListener;
	private JmDNS jmdns;

	/**
	 * Device rows, matched by technical device name. Kept in step with sensorListAdapter and only
	 * changed inside runnables posted to the UI thread.
	 */
	private ArrayList<DeviceEntry> values = new ArrayList<DeviceEntry>();
	private SensorOnlyListAdapter sensorListAdapter;
	private MainApplication app;
	private APArrayAdapter wifilistadapter;
	/**
	 * SSIDs in display order. The access point click handler indexes this list by row position.
	 */
	private ArrayList<String> wifis = new ArrayList<String>();
	/**
	 * Guards creating jmdns and handing it to the closing thread, so only one instance exists at a
	 * time.
	 */
	private Object jmdnslock = new Object();

	@Override
	@SuppressLint("WifiManagerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		app = (MainApplication) (mainActivity.getApplication());
		wifi = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		View view = inflater.inflate(R.layout.settings_wifi_and_wili_list,
				container, false);
		listview = (ListView) view.findViewById(R.id.wili_list);
		wifilistview = (ListView) view.findViewById(R.id.wili_network_list);
		sensorListAdapter = new SensorOnlyListAdapter(getActivity(),
				R.layout.sensor_list_item, values);
		wifilistadapter = new APArrayAdapter(mainActivity,
				R.layout.wifi_list_item, wifis);
		listview.setAdapter(sensorListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows whose view holder is not marked selectable ignore the tap.
				SensorListAdapter.ViewHolder tag = (SensorListAdapter.ViewHolder) view.getTag();
				if (tag.selectable) {
					Fragment wc = new WiliConfigFragment();
					Bundle bundle = new Bundle();
					// Uses the row position as an index into the application's discovered
					// services, so that list must keep the same order as the displayed rows. The
					// service must have at least one IPv4 address.
					bundle.putString("url", app.getDiscoveredServices()
							.get(position).getInet4Addresses()[0]
							.getHostAddress());
					bundle.putInt("port", app.getDiscoveredServices().get(position).getPort());
					wc.setArguments(bundle);
					mainActivity.setRight(wc);
				}
			}

		});
		wifilistview.setAdapter(wifilistadapter);
		wifilistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Trying to connect to the wireless link in its SSID
				WifiConfiguration conf = new WifiConfiguration();
				// WifiConfiguration expects the SSID wrapped in double quotes, and KeyMgmt.NONE
				// makes this an open network with no passphrase.
				conf.SSID = "\"" + wifis.get(position) + "\"";
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				int network = wifi.addNetwork(conf);
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
				}
				// The Handler is bound to the thread running the click, which is the UI thread, so
				// the delayed refresh runs there.
				final Handler handler = new Handler();
				final Runnable listRefresh = new Runnable() {

					@Override
					public void run() {
						listWiLiWifi();
						initializeDiscoveryListener();

					}

				};
				wifi.disconnect();
				wifi.disconnect();
				wifi.enableNetwork(network, true);
				wifi.enableNetwork(network, true);
				wifi.reconnect();
				// After ten seconds the phone should be on the new network. The access point list
				// is rebuilt, and discovery starts only if no JmDNS instance is still open.
				handler.postDelayed(listRefresh, 10000L);
			}
		});
		// Wi-Fi drops multicast packets unless a multicast lock is held, and multicast DNS replies
		// need them.
		lock = wifi.createMulticastLock("RobinDNSSDLock");
		lock.setReferenceCounted(true);
		lock.acquire();
		// The scan finishes asynchronously and its results arrive through mReceiver. The call
		// right after it lists the results already cached.
		wifi.startScan();
		listWiLiWifi();
		initializeDiscoveryListener();
		return view;
	}

	private void listWiLiWifi() {
		// getSSID returns the connected name in quotes, so a containment test is used to hide the
		// current network. For example, a current value of "\"AP-1\"" contains AP-1, so AP-1 is
		// not listed.
		String current = wifi.getConnectionInfo().getSSID();
		List<ScanResult> results = wifi.getScanResults();
		// Both lists are cleared right away, but each match is added in a posted runnable, so rows
		// reappear only after the UI thread runs them.
		wifis.clear();
		wifilistadapter.clear();
		for (final ScanResult result : results) {
			if (result.SSID.startsWith("WirelessLink2-")
					&& !current.contains(result.SSID)) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wifis.add(result.SSID);
						wifilistadapter.addListItem(result.SSID);
						wifilistadapter.notifyDataSetChanged();
						// Rebinds each visible row view in place, so existing rows show the new
						// data without a full relayout.
						for (int i = 0; i < wifilistview.getChildCount(); i++) {
							View v = wifilistview.getChildAt(i);
							wifilistadapter.getView(i, v, wifilistview);
						}
					}

				});
			}
		}
	}

	/**
	 * Registered in onStart and unregistered in onStop, so the register and unregister calls
	 * always come in pairs.
	 */
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver();

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setTitle(R.string.settingsTitleString);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mainActivity.registerReceiver(mReceiver, intentFilter);
		// After onStop, the multicast lock is taken again and discovery is restarted.
		if (lock == null) {
			lock = wifi.createMulticastLock("RobinDNSSDLock");
			lock.setReferenceCounted(true);
			lock.acquire();
			initializeDiscoveryListener();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Discovery and the receiver are stopped in onStop. onStart takes the multicast lock
		// again and restarts discovery.
		stopDiscovery();
		mainActivity.unregisterReceiver(mReceiver);
	}

	/**
	 * Clears the device list, then creates JmDNS on a background thread, because network calls may
	 * not run on the main thread. If an instance already exists, nothing new is created and the
	 * device list is kept.
	 */
	public void initializeDiscoveryListener() {
		// A second call made while an instance exists waits on jmdnslock, finds jmdns set and
		// returns without clearing the list.
		Thread logic = new Thread() {
			@Override
			public void run() {

				try {
					synchronized (jmdnslock) {
						if (jmdns == null) {
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									sensorListAdapter.clear();
									values.clear();
								}
							});
							int intaddr = wifi.getConnectionInfo()
									.getIpAddress();
							byte[] byteaddr = new byte[] {
									(byte) intaddr,
									(byte) (intaddr >> 8),
									(byte) (intaddr >> 16),
									(byte) (intaddr >> 24) };
							InetAddress addr;
							addr = InetAddress.getByAddress(byteaddr);
							String hostAddress = addr.getHostAddress();
							// Cleared before the new instance reports anything, so positions start
							// again from zero along with values.
							app.getDiscoveredServices().clear();
							jmdns = JmDNS.create(InetAddress
									.getByName(hostAddress));
							serviceListener = new ServiceListener() {
								@Override
								public void serviceResolved(final ServiceEvent ev) {
									// The shared list is updated for every resolution. A name that
									// is already shown only triggers a redraw.
									app.getDiscoveredServices().update(
											ev.getInfo());
									final ArrayList<String> devicenames = new ArrayList<String>();
									for (DeviceEntry se : values) {
										devicenames.add(se
												.getTechnicalDeviceName());
									}

									// The names are read on the JmDNS thread, while the add is
									// posted to the UI thread.
									if (!devicenames.contains(ev.getName())) {
										mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// values and the adapter each get their own
												// DeviceEntry with the same name and placeholder
												// fields.
												values.add(new DeviceEntry(
														ev.getName(), "", "", 1,""));
												sensorListAdapter
														.addListItem(new DeviceEntry(
																ev.getName(),
																"", "", 1,""));
												sensorListAdapter
														.notifyDataSetChanged();
												for (int i = 0; i < listview
														.getChildCount(); i++) {
													View v = listview
															.getChildAt(i);
													sensorListAdapter.getView(
															i, v, listview);
												}

											}
										});
									} else {
										mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												sensorListAdapter
														.notifyDataSetChanged();
												for (int i = 0; i < listview
														.getChildCount(); i++) {
													View v = listview
															.getChildAt(i);
													sensorListAdapter.getView(
															i, v, listview);
												}
											}
										});
									}
								}

								@Override
								public void serviceRemoved(final ServiceEvent ev) {
									// The shared list and the adapter are only changed on the UI thread.
									mainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											app.getDiscoveredServices()
													.remove(ev.getInfo());
											final ArrayList<String> devicenames = new ArrayList<String>();
											for (DeviceEntry se : values) {
												devicenames.add(se
														.getTechnicalDeviceName());
											}
											if (devicenames.contains(ev.getName())) {
												// Drop the entry whose technical name matches the removed service
												for (Iterator<DeviceEntry> it = values.iterator(); it.hasNext();) {
													// Removes every entry with that name, not only the
													// first one.
													if (ev.getName().equals(it.next().getTechnicalDeviceName())) {
														it.remove();
													}
												}
												// The adapter is handed a new entry carrying the
												// removed service's name.
												sensorListAdapter
														.removeListItem(new DeviceEntry(
																ev.getName(), "", "", 1,""));
											} else {
												sensorListAdapter
														.notifyDataSetChanged();
												for (int i = 0; i < listview
														.getChildCount(); i++) {
													View v = listview
															.getChildAt(i);
													sensorListAdapter.getView(
															i, v, listview);
												}
											}
										}
									});
								}

								@Override
								public void serviceAdded(ServiceEvent ev) {
									// serviceAdded carries only the type and name. Passing true
									// asks JmDNS to keep retrying until the service resolves,
									// which then calls serviceResolved.
									jmdns.requestServiceInfo(ev.getType(),
											ev.getName(), true);
								}
							};

							// Only services of this one type are listened for.
							jmdns.addServiceListener("_ws._tcp.local.",
									serviceListener);
						}
					}
				} catch (IOException e) {

					// If the address lookup or JmDNS.create fails, jmdns stays null, so a later
					// call tries again.
					e.printStackTrace();
				}
			}
		};
		logic.start();
	}

	private void stopDiscovery() {
		if (lock != null) {
			// Released once per acquire, since the lock is reference counted.
			lock.release();
			lock = null;
		}
		if (jmdns != null) {
			// The listener is removed on the calling thread. Closing runs on a background thread
			// because it does network I/O.
			jmdns.removeServiceListener("_ws._tcp.local.", serviceListener);
			new Thread() {
				@Override
				public void run() {
					try {
						JmDNS jmdns_ = null;
						synchronized (jmdnslock) {
							// Taken and cleared under jmdnslock, so a later
							// initializeDiscoveryListener creates a fresh instance instead of
							// reusing one that is being closed.
							jmdns_ = jmdns;
							jmdns = null;
						}
						jmdns_.close();
					} catch (Exception e) {
						Log.i("MML", "FAIL");
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only scan-result broadcasts are registered. Each one rebuilds the access point list
			// on the UI thread.
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listWiLiWifi();

					}
				});
			}
		}
	}

}
