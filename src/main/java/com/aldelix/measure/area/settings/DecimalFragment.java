/*
 * Shows five radio buttons for 0 to 4 decimal places, checks the one matching Settings and writes
 * each new choice straight back. The position of an id in decimal_ids is the stored value, so the
 * listener and onCreateView translate between ids and numbers through that array. getInst hands
 * out one cached fragment, and in portrait a back button returns to the settings sub menu and
 * removes it.
 */
package com.aldelix.measure.area.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.AbstractFragment;

/**
 * Chooses the number of decimal places (0 to 4) that the displays and the CSV export use; the
 * choice is stored in Settings as soon as a button is checked.
 */
public final class DecimalFragment extends AbstractFragment {
	/**
	 * Radio buttons in the order of the decimals they stand for, so the index is the value stored.
	 */
	private static final int[] decimal_ids = new int[]{
			R.id.settings_decimal_0,
			R.id.settings_decimal_1,
			R.id.settings_decimal_2,
			R.id.settings_decimal_3,
			R.id.settings_decimal_4};
	/**
	 * One shared instance, handed back by getInst and removed through the back button.
	 */
	private static AbstractFragment instance;
	private Settings settings;
	private View layout;
	private RadioGroup decimalGroup;

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Scans all ids; a checkedId matching none, such as -1 when the group is cleared,
			// stores nothing.
			for (int i = 0; i < decimal_ids.length; i++) {
				if (decimal_ids[i] == checkedId) {
					// For example, checking settings_decimal_3 matches index 3 and stores 3.
					settings.setDecimals(i);
				}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backButton:
					// Shows the settings sub menu again and hides the main part before removing
					// this fragment.
					getActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
					getActivity().getSupportFragmentManager().beginTransaction().remove(DecimalFragment.this).commit();
					break;
			}
		}
	};

	public static AbstractFragment getInst(TestActivity parentActivity) {
		if (instance == null) {
			instance = new DecimalFragment();
		}
		// Rebinds the parent on every call, because the cached instance can outlive an earlier
		// activity.
		instance.setParentActivity(parentActivity);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Settings come from the application, so the choice is shared by every screen that reads
		// getDecimals.
		settings = ((MainApplication) getActivity().getApplication()).getSettings();
		layout = inflater.inflate(R.layout.settings_decimal, container, false);
		// getDecimals must return 0 to 4, because it indexes decimal_ids below and any other value
		// throws ArrayIndexOutOfBoundsException.
		decimalGroup = (RadioGroup) layout.findViewById(R.id.settings_decimal_group);
		// Checked before the listener is set, so showing the stored value writes nothing back.
		decimalGroup.check(decimal_ids[settings.getDecimals()]);
		decimalGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		// In portrait mode a back button row is shown
		if (!Utils.isLandscape()) {
			layout.findViewById(R.id.settings_backButtonRow).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.backButton).setOnClickListener(onClickListener);
		}
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		getActivity().setTitle(R.string.settingsTitleString);
	}
}
