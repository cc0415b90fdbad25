/*
 * Runs the start of MeasureRightFragment, then always makes the root view visible, so its displays
 * show in a phone's single pane.
 */
package com.aldelix.measure.area.measure;

import android.view.View;

/**
 * Measure pane of a phone, where the area has one pane only: the displays of MeasureRightFragment,
 * which shows itself only as the right pane of a tablet, made visible in that single pane.
 */
public class MeasureFragment extends MeasureRightFragment {

    @Override
    public void onStart() {
        super.onStart();
        getView().setVisibility(View.VISIBLE);
    }
}
