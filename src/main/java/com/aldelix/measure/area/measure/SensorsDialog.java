/*
 * Shows a list of DeviceEntry objects in a dialog and reports the user's pick through a
 * SensorsListDialogResult callback. setSensorsList must be called before the dialog is created,
 * because onCreate hands that same list to the SensorListAdapter. After that, the add and remove
 * methods change both the dialog's list and the adapter's entries, then refresh the rows through
 * updateList. Pressing back or touching the background layout reports index -1 with a null device.
 * Choosing a selectable row dismisses the dialog, resets MainActivity's progress bar and reports
 * the row's position and entry.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.R;

import java.util.ArrayList;

public class SensorsDialog extends Dialog
{
	public interface SensorsListDialogResult
	{
		public void onSensorChoosen(int index, DeviceEntry device);
	};
	
	/**
	 * Passed to the adapter in onCreate; onItemClick uses the clicked row position to index this
	 * list.
	 */
	private ArrayList<DeviceEntry> sensors_list;
    ListView listview;
    
    Activity mActivity;
    SensorsListDialogResult mDialogResult;
    RelativeLayout layout;

    public SensorsDialog(Activity context)
    {
        super(context);
        mActivity = context;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensors_dialog);

        layout = (RelativeLayout)findViewById(R.id.layout);
        // A touch on the background layout cancels just like back; returning false leaves the
        // event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event)
			{
				onBackPressed();
				return false;
			}
		});
        
        listview = (ListView)findViewById(R.id.listview);
        SensorListAdapter adapter = new SensorListAdapter(mActivity, R.layout.sensor_list_item, sensors_list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row's ViewHolder tag decides whether it can be picked; taps on rows that are
				// not selectable are ignored.
				if (((SensorListAdapter.ViewHolder)view.getTag()).selectable)
				{
		        	dismiss();
		        	if (mDialogResult != null)
		        	{
		        		// This cast requires the activity passed to the constructor to be a
		        		// MainActivity.
		        		MainActivity main = (MainActivity)mActivity;
		        		main.setProgressBarWait(0);
		        		mDialogResult.onSensorChoosen(position, sensors_list.get(position));
		        	}
				}
			}
		});
    }

    @Override
    public void onBackPressed()
    {
    	// A cancel is reported as index -1 with a null device before the dialog is dismissed.
    	if (mDialogResult != null)
    		mDialogResult.onSensorChoosen(-1, null);
        this.dismiss();
		super.onBackPressed();
    }
    
    public void setSensorsList(ArrayList<DeviceEntry> sensors)
    {
    	sensors_list = sensors;
    }

    /**
     * Adds a row only if no entry already has this technical name, for example a second add of "A"
     * only refreshes. The new entry gets empty strings and 1 for its other fields, and it is added
     * to both the list and the adapter.
     */
    public void addListItem(final String item)
    {
    	ArrayList<String> sl = new ArrayList<>();
    	for (DeviceEntry sensor_entry : sensors_list) {
    		sl.add(sensor_entry.getTechnicalDeviceName());
    	}
    	if (sl.contains(item) == false) {
    		mActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    		    	sensors_list.add(new DeviceEntry(item, "", "", 1, ""));
    		    	((SensorListAdapter)listview.getAdapter()).addListItem(new DeviceEntry(item, "", "", 1, ""));
    			}
    		});
    	}
    	// runOnUiThread runs or queues the add before this call queues its own refresh, so the
    	// refresh always follows the add.
    	updateList();
    }

    /**
     * Notifies the adapter, then rebinds each visible child by passing it to getView as the view
     * to reuse, so rows on screen are redrawn at once.
     */
    public void updateList()
    {
    	final SensorListAdapter adapter = ((SensorListAdapter)listview.getAdapter());
    	mActivity.runOnUiThread(new Runnable() {
	    	public void run()
	    	{
	    		adapter.notifyDataSetChanged();
	    		for  (int i = 0; i < listview.getChildCount();  i++)
	    		{
	    			View v = listview.getChildAt(i);
	    			adapter.getView(i, v, listview);
	    		}
	    	}
    	});
    }
    
    /**
     * Removes entries matching the technical name from the dialog's list and asks the adapter to
     * remove a fresh entry carrying that name.
     */
    public void removeListItem(final String item)
    {
    	ArrayList<String> sl = new ArrayList<>();
    	for (DeviceEntry sensor_entry : sensors_list) {
    		sl.add(sensor_entry.getTechnicalDeviceName());
    	}
    	if (sl.contains(item) == true) {
    		mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			    	for (int i = 0; i < sensors_list.size(); i++)
			    		if (sensors_list.get(i).getTechnicalDeviceName().equals(item))
			    			sensors_list.remove(i);

		    		((SensorListAdapter)listview.getAdapter()).removeListItem(new DeviceEntry(item, "", "", 1, ""));
				}
    		});
    	}
    	updateList();
    }

    /**
     * Without a callback, choosing a row does nothing and back only dismisses the dialog.
     */
    public void setChooseDialogResult(SensorsListDialogResult dialogResult)
    {
        mDialogResult = dialogResult;
    }

	/**
	 * Adds copies of the entry to both the list and the adapter on the calling thread, with no
	 * check for duplicate names; it always returns true.
	 */
	public boolean addSWRListItem(DeviceEntry SWR) {
		MainActivity main = (MainActivity)mActivity;
		ArrayList<DeviceEntry> sensors_list = this.sensors_list;
    	SensorListAdapter adapter = ((SensorListAdapter)listview.getAdapter());
		
		sensors_list.add(new DeviceEntry(SWR));
    	adapter.addListItem(new DeviceEntry(SWR));
    	updateList();
		return true;
	}

	/**
	 * Matches are collected first and removed afterwards, because removing inside a for-each over
	 * the same list throws ConcurrentModificationException. The adapter's entries are scanned
	 * separately because it holds its own DeviceEntry copies.
	 */
	public void removeSWRListItem(DeviceEntry SWR) {
		ArrayList<DeviceEntry> sensors_list = this.sensors_list;
    	SensorListAdapter adapter = ((SensorListAdapter)listview.getAdapter());
    	
    	ArrayList<DeviceEntry> removable = new ArrayList();
		
		for (DeviceEntry device : sensors_list)
			if (device.getTechnicalDeviceName().equals(SWR.getTechnicalDeviceName()))
				removable.add(device);
		for (DeviceEntry device : removable)
	    	sensors_list.remove(device);

		removable.clear();
		for (DeviceEntry device : adapter.getEntries())
			if (device.getTechnicalDeviceName().equals(SWR.getTechnicalDeviceName()))
				removable.add(device);
		for (DeviceEntry device : removable)
			adapter.removeListItem(device);

    	updateList();
   }
}
