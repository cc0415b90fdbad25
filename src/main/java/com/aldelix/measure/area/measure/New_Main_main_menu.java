/*
 * Fragment that inflates the main menu through AbstractFragment.createLayout, picks the landscape
 * or portrait layout from Utils.isLandscape(), and stores the result in the inherited layout
 * field.
 */
package com.aldelix.measure.area.measure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.R;
import com.aldelix.measure.Utils;

/**
 * Main menu fragment, using separate layouts for landscape and portrait
 */
public class New_Main_main_menu extends AbstractFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The orientation is checked on each call, so a view created again after rotation gets the
        // layout for the new orientation.
        if (Utils.isLandscape()) {
            layout = super.createLayout(inflater, R.layout.new_main_main_menu_l, container, false);
        } else {
            layout = super.createLayout(inflater, R.layout.new_main_main_menu_p, container, false);
        }
        return layout;
    }
}
