/*
 * Lists the three units and saves the tapped one to Settings. After saving, the fragment pops the
 * back stack. On a tablet whose right pane does not then hold a SettingsFragment, it puts a new
 * one there.
 */
package com.aldelix.measure.area.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;

public final class UnitFragment extends ListFragment {
	private FragmentActivity activity;
	private Settings settings;
	private ArrayAdapter<Unit> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		settings = ((MainApplication) activity.getApplication()).getSettings();
		adapter = new ArrayAdapter<Unit>(activity, R.layout.settings_row);
		adapter.add(Unit.EUROPE);
		adapter.add(Unit.ASIA);
		adapter.add(Unit.AMERICA);
		setListAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Utils.isTablet(this))
			activity.setTitle(R.string.settingsTitleString);
		else
			activity.setTitle(R.string.settingsUnitsString);
		// Scrolls to the stored unit; adapter positions follow the order the units were added in
		// onCreate.
		setSelection(adapter.getPosition(settings.getUnit()));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Saving notifies the registered preference listeners before the back stack is popped.
		settings.setUnit(adapter.getItem(position));
		getFragmentManager().popBackStackImmediate();
		if (Utils.isTablet(activity)
				&& !(activity.getSupportFragmentManager().findFragmentById(
						R.id.right) instanceof SettingsFragment)) {
			((MainActivity) activity).setRight(new SettingsFragment());
			activity.getFragmentManager().executePendingTransactions();
		}
	}
}
