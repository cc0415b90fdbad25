/*
 * Lists the modes of the sensor resolved for one column as checkbox rows, with the active one
 * checked, and switches the sensor's mode on a click. The mode names are read once at
 * construction, while getCount asks the sensor again on every call. Choosing a different mode, or
 * any mode while the sensor reports -1, dismisses the owning ModeDialog and then sets the mode.
 */
package com.aldelix.measure.area.measure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.sensors.ModeInfo;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;

public class ModeListAdapter extends BaseAdapter implements View.OnClickListener {
    private final LayoutInflater layoutInflater;
    private final MainApplication app;
    int activeMode;
    private final ModeDialog modeDialog;
    private final int currentColumn;
    private final Context context;
    private final String[] modesArr;

    public ModeListAdapter(Context context, int i, ModeDialog modeDialog) {
        super();
        app = (MainApplication) context.getApplicationContext();
        layoutInflater = LayoutInflater.from( context );

        this.context = context;
        currentColumn = i;
        this.modeDialog = modeDialog;
        modesArr = initModes();
    }

    /* Fill array for list adapter on creation */
    private String[] initModes() {
            String modes[] = new String[] { "" };
            ArrayList<ModeInfo> modes_from_ProtocolString = this.app.getSensorAdapterFromGlobalApplChannel(currentColumn).getSensor().getModes(this.app);
            activeMode = this.app.getSensorAdapterFromGlobalApplChannel(currentColumn).getSensor().getMode();
        // A sensor mode of -1 is treated as mode 0 when choosing the checked row.
        if (activeMode==-1){
            activeMode = 0;
        }
            modes = new String[modes_from_ProtocolString.size()];
            for (int i = 0; i < modes_from_ProtocolString.size(); i++) {
                    modes[i] = modes_from_ProtocolString.get(i).description;
            }

        return modes;
    }

    @Override
    public int getCount() {
        return this.app.getSensorAdapterFromGlobalApplChannel(currentColumn).getSensor().getModes(this.app).size();

    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = layoutInflater.inflate( R.layout.mode_list_item, null);
        CheckBox c = ( CheckBox ) view;
        c.setText(modesArr[position]);
        c.setTag( position );
        // The position doubles as the mode number: row i is checked when i equals activeMode.
        if (position ==activeMode)
        {
            c.setChecked(true);

        }
        c.setOnClickListener( this );
        return view;
    }

    @Override
    public void onClick(View v) {
        int index = ( Integer ) v.getTag();
        // Clicking the active mode does nothing unless the sensor still reports -1. For example,
        // while the sensor reports -1, row 0 is shown as active, yet a click on it still sets mode
        // 0.
        if (index != activeMode || app.getSensorAdapterFromGlobalApplChannel(currentColumn).getSensor().getMode() == -1) {
            Sensor sensorAdapterFromGlobalApplChannel = app.getSensorAdapterFromGlobalApplChannel(currentColumn).getSensor();
            // Calls onTouch with nulls only to dismiss the dialog; ModeDialog.onTouch ignores its
            // arguments.
            modeDialog.onTouch( null, null);
            sensorAdapterFromGlobalApplChannel.setMode(index);
        }
        // activeMode is not updated here, so the checked row stays as it was read at construction.
        notifyDataSetChanged();
    }
}
