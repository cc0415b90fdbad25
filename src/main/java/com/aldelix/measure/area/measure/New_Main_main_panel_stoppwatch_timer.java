/*
 * Supplies the timer panel: onCreateView inflates new_main_main_panel_timer through the inherited
 * createLayout helper, keeps it in the inherited layout field and returns that same view.
 */
package com.aldelix.measure.area.measure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.R;

public class New_Main_main_panel_stoppwatch_timer extends AbstractFragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		layout = createLayout(inflater, R.layout.new_main_main_panel_timer, container, false);
		return layout;
	}
}
