/*
 * Inflates the stopwatch panel and places the application's stopwatch area left fragment into its
 * panel_stoppwatch container, replacing any child there. The commit is asynchronous, so the child
 * fragment appears only once the transaction runs.
 */
package com.aldelix.measure.area.measure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.R;

/**
 * Stopwatch panel; it holds the history of the stopwatch area, with its average row.
 */
public class New_Main_main_panel_stoppwatch extends AbstractFragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 layout = createLayout(inflater, R.layout.new_main_main_panel_stoppwatch, container, false);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.panel_stoppwatch, app.getStopwatchArea().onCreateLeftFragment()).commit();
		return layout;
	}
}
