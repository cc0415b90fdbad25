/*
 * Dialog that lists the modes of the sensor behind one column. It reuses the messbereich_dialog
 * layout and passes itself to a ModeListAdapter so that choosing a mode can close it; any touch on
 * the root layout also dismisses it.
 */
package com.aldelix.measure.area.measure;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldelix.measure.R;

/**
 * Displays channels modes as dialog
 */
public class ModeDialog extends Dialog implements View.OnTouchListener {
    /**
     * Passed to ModeListAdapter, which resolves the sensor through
     * getSensorAdapterFromGlobalApplChannel.
     */
    private final int currentColumn;

    public ModeDialog(Context context, int currentColumn) {
        super(context);
        this.currentColumn = currentColumn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messbereich_dialog);

        findViewById(R.id.layout).setOnTouchListener(this);

        ListView lv = (ListView) findViewById(R.id.messbereich_listview);
        lv.setAdapter(new ModeListAdapter(getContext(), currentColumn, this));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        dismiss();
        return true;
    }
}
