/*
 * Renders device entries as sensor rows without the selection checkbox that the shared row layout
 * carries, reusing the parent adapter's holder type. getView inflates and wires a row once and
 * tags it with its holder. On every call it then fills the device name from the entry list, and
 * the sensor name and icon from the application's discovered services at the same position. The
 * touch listener reads the selectable flag that this fill step sets, so highlighting and clicks
 * only react on rows whose service lookup succeeded.
 */
package com.aldelix.measure.area.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.measure.area.measure.SensorListAdapter;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;

public class SensorOnlyListAdapter extends SensorListAdapter {

    public SensorOnlyListAdapter(Activity activity, int textViewResourceId, ArrayList<DeviceEntry> entries) {
        super(activity, textViewResourceId, entries);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SensorListAdapter.ViewHolder holder;
        // A null convertView means a fresh row: it is inflated, its child views are cached in a
        // holder and its touch handling is attached once, so recycled rows skip these lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sensor_list_item, null);
            holder = new SensorListAdapter.ViewHolder();
            holder.deviceName = (TextView) convertView
                    .findViewById(R.id.name);
            holder.sensorName = (TextView) convertView
                    .findViewById(R.id.sensortext);
            holder.sensorIcon = (ImageView) convertView
                    .findViewById(R.id.icon);
            // The shared layout includes a checkbox; GONE hides it and also removes its space from
            // the row.
            View ch = convertView.findViewById(R.id.checkbox);
            ch.setVisibility(View.GONE);
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The holder comes from the view tag, which is set further down before the row
                    // is returned, so it is present by the time touches arrive.
                    SensorListAdapter.ViewHolder holder = (SensorListAdapter.ViewHolder) v.getTag();
                    if(holder.selectable){
                        switch (event.getAction()) {
                            // Highlights on press and fires the click at once, so the click
                            // happens on touch-down rather than on release; the click's result
                            // becomes the touch result.
                            case MotionEvent.ACTION_DOWN:{
                                v.setBackgroundColor(activity.getResources().getColor(R.color.aldelix_blue));
                                return v.performClick();
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                v.setBackgroundColor((holder.selectable || holder.checkbox.isChecked()) ? Color.WHITE : Color.LTGRAY);
                                return true;
                        }
                    }
                    // Rows not marked selectable return false, so the event goes to normal
                    // handling with no highlight.
                    return false;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (SensorListAdapter.ViewHolder) convertView.getTag();
        }
        // Positions past the end of the entry list return the view unchanged, keeping whatever a
        // recycled row last showed.
        if (entries.size() > position) {
            String deviceName = entries.get(position).getTechnicalDeviceName();
            if (deviceName != null) {
                holder.deviceName.setText(deviceName);

                int sensorImageID = -1;
                int sensorType = 0;
                String sensor = "0";
                if (!((MainApplication) activity.getApplication()).getDiscoveredServices().isEmpty()){
                    try {
                        sensor = ((MainApplication) activity.getApplication()).getDiscoveredServices().getItem(position).getPropertyString("sensor");
                        // A missing or literal "null" property maps to sensor number 255, and "3"
                        // gives 3. A non-numeric value throws, is caught below, and leaves
                        // sensorType at 0 with selectable untouched.
                        int sensor_no = Integer.parseInt((sensor == null || sensor.equals("null")) ? "255" : sensor);
                        sensorType = sensor_no;
                        holder.selectable = true;
                        holder.sensorName.setText(Sensor.getSensorName(sensorType));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even after a failed parse, so the icon for sensorType 0 is used then;
                    // with no discovered services the id stays -1 and the icon is cleared.
                    sensorImageID = Sensor.getSensorIconResource(sensorType);
                }
                if (sensorImageID != -1) {
                    holder.sensorIcon.setImageDrawable(activity.getResources().getDrawable(
                            sensorImageID));
                } else {
                    holder.sensorIcon.setImageDrawable(null);
                }
            }
        }
        return convertView;
    }
}
