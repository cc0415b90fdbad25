/*
 * Dialog that lists the measure ranges for the sensor's active mode and channel through a
 * MessbereichListAdapter, and closes on any touch of its root layout.
 */
package com.aldelix.measure.area.measure;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

/**
 * Shows MeasureRanges of one channel in the dialog
 */
public class MessbereichDialog extends Dialog implements View.OnTouchListener {
    public MessbereichDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messbereich_dialog);

        findViewById(R.id.layout).setOnTouchListener(this);
        MainApplication app = (MainApplication) (getContext().getApplicationContext());

        // Both stay -1 when getWsAdapter() or its sensor is null. A sensor mode of -1 is mapped to
        // mode 0 so that it can index the range table.
        int activeMode = -1;
        int activeChannel = -1;

        if (app.getWsAdapter() != null && app.getWsAdapter().getSensor() != null) {
            activeMode = app.getWsAdapter().getSensor().getMode();
            if (activeMode == -1) activeMode = 0;
            activeChannel = app.getWsAdapter().getSensor().getActiveChannel();
        }

        ListView lv = (ListView) findViewById(R.id.messbereich_listview);
        lv.setAdapter(new MessbereichListAdapter(getContext(), false, false, activeMode, activeChannel));

        app = (MainApplication) (getContext().getApplicationContext());

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        dismiss();
        return true;
    }
}
