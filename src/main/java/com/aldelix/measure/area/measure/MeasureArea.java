/*
 * Supplies the measure tab: its icon, its title and its left and right fragments, which are chosen
 * by whether the context is a tablet.
 */
package com.aldelix.measure.area.measure;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.Area;

public final class MeasureArea implements Area {
    Fragment rfragment = null;
    Context ctx;

    public MeasureArea(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public Fragment onCreateLeftFragment() {
        // Phones get an empty Fragment for the left side.
        if(Utils.isTablet(ctx)) {
            return new MeasureLeftFragment();
        } else
            return new Fragment();
    }

    @Override
    public Fragment onCreateRightFragment() {
        // The right fragment is created once and reused on later calls, while the left one is
        // created new each time.
        if (rfragment == null) {
            if (Utils.isTablet(ctx)) {
                rfragment = new MeasureRightFragment();
            } else {
                rfragment = new MeasureFragment();
            }
        }
        return rfragment;
    }

    @Override
    public int getIcon() {
        return R.drawable.tab_measure_selector;
    }

    @Override
    public int getText() {
        return R.string.measureTitleString;
    }

}
