/*
 * Renders rows of a sensor selection list from DeviceEntry objects. getView fills each row's text,
 * icon, checkbox and selectability from one of three sources: a discovered network service, the
 * phone's accelerometer, or a kind-2 entry matched against SWR adapters. It stores the computed
 * texts and icon back on the entry. Entries that already carry a sensor adapter skip that work and
 * reuse the stored values. The list given to the constructor is also the base ArrayAdapter's list,
 * so changes made here are what the base adapter displays.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.AldelixServiceInfoImpl;
import com.aldelix.measure.R;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class SensorListAdapter extends ArrayAdapter<DeviceEntry> {

	private final int backgroundColor;
	protected Activity activity;

	protected ArrayList<DeviceEntry> entries;
	
	/**
	 * Taken by removeListItem around its scan and removal.
	 */
	ReentrantLock lock = new ReentrantLock();

	
	/**
	 * Entries are unique by technical device name; a second entry with the same name is ignored.
	 * The backing list is also the adapter's, so the entry is added once and the list redrawn.
	 */
	public void addListItem(DeviceEntry deviceEntry) {
		ArrayList<String> sensoren = new ArrayList<>();
		for(DeviceEntry de: entries) {
			sensoren.add(de.getTechnicalDeviceName());
		}
		if(!sensoren.contains(deviceEntry.getTechnicalDeviceName())) {
			entries.add(deviceEntry);
			notifyDataSetChanged();
		}
	}

	/**
	 * Layout inflated per row; comparing it with R.layout.new_sensor_list_item chooses two-line or
	 * one-line text.
	 */
	private final int layoutSensorEntry;
	
	public SensorListAdapter(Activity a, int layoutID, ArrayList<DeviceEntry> entries, int backgroundColor) {
		super(a, layoutID, entries);
		this.entries = entries;
		this.activity = a;
		this.backgroundColor = backgroundColor;
		layoutSensorEntry = layoutID;
	}
	
	public void removeListItem(DeviceEntry deviceEntry) {
		lock.lock();
		try {
			// Matches are collected first and removed in a second loop, since removing from
			// entries inside its for-each would throw ConcurrentModificationException; every entry
			// with the same technical name goes, not just the passed object.
			ArrayList<DeviceEntry> toRemove = new ArrayList<>();
			for(DeviceEntry de : entries) {
				if(de.getTechnicalDeviceName().equals(deviceEntry.getTechnicalDeviceName())) {
					toRemove.add(de);
				}
			}
			for(DeviceEntry de : toRemove) {
				entries.remove(de);
				// super.remove also notifies the list view of the change.
				super.remove(de);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void add(DeviceEntry deviceEntry) {
		super.add(deviceEntry);
	}

	public SensorListAdapter(Activity a, int layoutSensorEntry, ArrayList<DeviceEntry> entries) {
		// -1 is used as the row background color.
		this(a,layoutSensorEntry, entries, -1);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// New rows get a holder and touch listener once; recycled views reuse both through the
		// tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutSensorEntry, null);
			holder = new ViewHolder();
			holder.deviceName = view.findViewById(R.id.name);
			holder.sensorName = view.findViewById(R.id.sensortext);
			holder.sensorIcon = view.findViewById(R.id.icon);
			holder.checkbox = view.findViewById(R.id.checkbox);
			holder.backgroundColor = backgroundColor;

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The holder is read at touch time, so it reflects whatever getView last bound
					// to this recycled view.
					ViewHolder holder = (ViewHolder) v.getTag();
					if(holder.selectable) {
						switch (event.getAction()) {
							case android.view.MotionEvent.ACTION_DOWN:
								// ACTION_DOWN fires the click at once rather than waiting for
								// release.
								return v.performClick();
							case android.view.MotionEvent.ACTION_UP:
							case android.view.MotionEvent.ACTION_CANCEL:
							case android.view.MotionEvent.ACTION_OUTSIDE:
								// Inside this branch selectable is true, so the row goes back to
								// backgroundColor.
								v.setBackgroundColor(!holder.selectable && !holder.checkbox.isChecked() ? Color.LTGRAY : backgroundColor);
								return true;
						}
					}
					// Rows that are not selectable leave the touch unconsumed.
					return false;
				}
			});
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		if (entries.size() > position) {
			DeviceEntry entry = entries.get(position);
			// Entries without a sensor adapter have their display data computed here; entries with
			// one reuse the values stored on them below.
			if (entry.getSensorAdapter() == null) {
				String dev = entry.getTechnicalDeviceName();
				if (dev != null) {
					holder.deviceName.setText(dev);
					entry.setSensorListAdapterDeviceName(dev);
					int pic = -1;
					if (entry.getKindOf() != 2) {
						// Rows after the first, once services are discovered, describe a network
						// sensor; otherwise the row stands for the phone's accelerometer.
						if (position > 0 && !((MainApplication) activity.getApplication()).getDiscoveredServices().isEmpty()) {
							// find the discovered service matching this device name
							int cnt = 0;
							// Linear search for the first discovered service whose name equals the
							// device name.
							while(cnt < ((MainApplication) activity.getApplication()).getDiscoveredServices().getCount() && 
									!((MainApplication) activity.getApplication()).getDiscoveredServices().getItem(cnt).getName().equals(dev)) cnt ++;
							int sensorID = 0;
							boolean locked = false;
						try {
							AldelixServiceInfoImpl psi = ((MainApplication) activity.getApplication()).getDiscoveredServices().getItem(cnt);
							String prop = psi.getPropertyString("sensor");
							String proplock = psi.getPropertyString("locked");
							// Missing or "null" properties default to sensor id 255 and unlocked;
							// id 255 or locked rows are later greyed out and made unselectable.
							if (prop == null || prop.equals("null")) prop = "255";
							if (proplock == null || proplock.equals("null")) proplock = "false";
							locked = proplock.equals("true") ? true : false;
							sensorID = Integer.parseInt(prop);
							// Built only to create a bare sensor of this id and count its return
							// values for channels2display.
							WebsocketAdapter wsa = new WebsocketAdapter("Host", -1, sensorID);
							holder.channels2display = wsa.createBareSensor(sensorID, null).getReturnvaluesLength();
							boolean switchOffForListSelection = locked;
							view.setEnabled(!switchOffForListSelection);

							// The compact layout new_sensor_list_item joins device and sensor as
							// "device - sensor" and hides the second line.
							if (layoutSensorEntry != R.layout.new_sensor_list_item) {
								holder.sensorName.setText(Sensor.getSensorName(sensorID));
								entry.setSensorListAdapterSensorName(Sensor.getSensorName(sensorID));

							} else {
								holder.deviceName.setText(dev+" - "+Sensor.getSensorName(sensorID));
								entry.setSensorListAdapterDeviceName(dev+" - "+Sensor.getSensorName(sensorID));
								holder.sensorName.setVisibility(View.GONE);
							}
							DeviceEntry entryToSet = getItem(position);
							entryToSet.setSensorSelectDeviceName(dev);
							entryToSet.setDeviceDescription(Sensor.getSensorName(sensorID));
							// Hosts of all existing adapters; a service whose host address is
							// among them counts as connected.
							Set<String> hosts = new HashSet<>();
							for (AbstractSensorAdapter as2 : ((MainApplication) activity.getApplication()).getSensorAdapterArrayList().values()) {
								hosts.add(as2.getHost());
							}
							boolean checkedCheckIt = false;
							if (psi != null) {
								if (hosts.contains(psi.getHostAddress())) {
									checkedCheckIt = true;
								}
							}
							// The connected case is tested before the locked or 255 case, so a
							// connected row stays checked and selectable while the accelerometer
							// is off.
							if (MainApplication.accelerometerOn != true && checkedCheckIt) { 
								holder.checkbox.setChecked(true); 
								holder.selectable = true;
							} else if (switchOffForListSelection || sensorID == 255) {
								view.setBackgroundColor(Color.LTGRAY);
								view.setAlpha(0.5f);
								holder.checkbox.setChecked(false);
								holder.selectable = false;
							} else {
								view.setBackgroundColor(backgroundColor);
								view.setAlpha(1.0f);
								holder.checkbox.setChecked(false);
								holder.selectable = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
							pic = Sensor.getSensorIconResource(sensorID);

						} else {
							view.setBackgroundColor(backgroundColor);
							pic = R.drawable.su_acceleration;
							String dStr = Build.MANUFACTURER;
							// Upper-cases the first letter of the manufacturer string, e.g. "abc"
							// becomes "Abc", before joining it with the model.
							dStr = dStr.substring(0, 1).toUpperCase() + dStr.substring(1);
							if (layoutSensorEntry != R.layout.new_sensor_list_item) {
								holder.deviceName.setText(dStr + " " + android.os.Build.MODEL);
								entry.setSensorListAdapterDeviceName(dStr + " " + android.os.Build.MODEL);
								holder.sensorName.setText(dev);
								entry.setSensorListAdapterSensorName(dev);
							} else {
								holder.deviceName.setText(dStr + " " + android.os.Build.MODEL+" - "+dev);
								entry.setSensorListAdapterDeviceName(dStr + " " + android.os.Build.MODEL+" - "+dev);
								holder.sensorName.setVisibility(View.GONE);
							}
							// Checked while the accelerometer is on, selectable only while it is
							// off.
							holder.checkbox.setChecked(MainApplication.accelerometerOn);
							holder.selectable = !MainApplication.accelerometerOn;
						}
					} else {
						boolean checkIt = false;
						boolean selectablePSC = true;
						int backcolor = backgroundColor;
						// A kind-2 entry counts as connected when an adapter with the same
						// technical name reports connected; it is then checked, grey and not
						// selectable.
						for(AbstractSensorAdapter as : ((MainApplication) activity.getApplication()).getSensorAdapterArrayList().values()) {
							if(as.getDevice().getTechnicalDeviceName().equals(entry.getTechnicalDeviceName())) {
								if(as.getConnected()) {
									checkIt = true;
									selectablePSC = false;
									backcolor = Color.LTGRAY;
								}
							}
						}
						view.setBackgroundColor(backcolor);
						int sensorID = SWRAdapter.devNam2ID(entry.getTechnicalDeviceName());
						SWRAdapter wsa = new SWRAdapter(null, MainApplication.getMainActivity());
						// The id from devNam2ID includes the SWRSENSORS offset, which is
						// subtracted for the bare sensor while the icon lookup uses the full id.
						holder.channels2display = wsa.createBareSensor(sensorID - SWRAdapter.SWRSENSORS, null).getReturnvaluesLength();
						pic = Sensor.getSensorIconResource(sensorID);
						if (layoutSensorEntry != R.layout.new_sensor_list_item) {
							holder.deviceName.setText(entry.getSensorSelectDeviceName());
							entry.setSensorListAdapterDeviceName(entry.getSensorSelectDeviceName());
							holder.sensorName.setText(entry.getDeviceDescription());
							entry.setSensorListAdapterSensorName(entry.getDeviceDescription());
						} else {
							holder.deviceName.setText(entry.getSensorSelectDeviceName()+" - "+entry.getDeviceDescription());
							entry.setSensorListAdapterDeviceName(entry.getSensorSelectDeviceName()+" - "+entry.getDeviceDescription());
							holder.sensorName.setVisibility(View.GONE);
						}
						holder.checkbox.setChecked(checkIt);
						holder.selectable = selectablePSC;
					}
					// A resource id of -1 clears the icon on both the row and the entry.
					if (pic != -1) {
						holder.sensorIcon.setImageDrawable(activity.getResources().getDrawable(pic));
						entry.setSensorListAdapterSensorIcon(activity.getResources().getDrawable(pic));
					} else {
						holder.sensorIcon.setImageDrawable(null);
						entry.setSensorListAdapterSensorIcon(null);
					}
				}
			} else {
				holder.sensorName.setText(entry.getSensorListAdapterSensorName());
				// An empty stored sensor name hides its line.
				if("".equals(entry.getSensorListAdapterSensorName())) holder.sensorName.setVisibility(View.GONE);
				holder.deviceName.setText(entry.getSensorListAdapterDeviceName());
				holder.sensorIcon.setImageDrawable(entry.getSensorListAdapterSensorIcon());
					// Rows with a sensor adapter are always selectable; the checkbox shows whether
					// that adapter is connected.
					holder.selectable = true;
					if(entry.getSensorAdapter()!= null && entry.getSensorAdapter().getConnected()) {
						holder.checkbox.setChecked(true);
						holder.selectable = true;
					} else {
						holder.checkbox.setChecked(false);
						holder.selectable = true;
					}
			}
		}
		return view;
	}
	
	public ArrayList<DeviceEntry> getEntries() {
		return entries;
	}

	/**
	 * Per-row cache kept as the view tag; selectable decides whether the touch listener reacts.
	 */
	public static class ViewHolder {
		public TextView deviceName;
		public TextView sensorName;
		public ImageView sensorIcon;
		public int channels2display;
		public int backgroundColor;
		public CheckBox checkbox;
		public boolean selectable;
	}

}
