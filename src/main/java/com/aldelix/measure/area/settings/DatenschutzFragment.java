/*
 * Shows the privacy text layout and sets the settings title when started. getInst hands out one
 * cached fragment, and in portrait mode a back button shows the settings sub menu again, hides the
 * main display part and removes this fragment.
 */
package com.aldelix.measure.area.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.AbstractFragment;

/**
 * Shows the privacy statement (Datenschutzerklaerung) of the app as scrollable text.
 */
public final class DatenschutzFragment extends AbstractFragment {
	/**
	 * One shared instance, handed back by getInst and removed through the back button.
	 */
	private static AbstractFragment instance;

	/**
	 * The views are found on the hosting activity, so this works only while the fragment is
	 * attached.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backButton:
					getActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
					// The sub menu is made visible before the removal is committed, and commit
					// carries the removal out later rather than at once.
					getActivity().getSupportFragmentManager().beginTransaction().remove(DatenschutzFragment.this).commit();
					break;
			}
		}
	};

	public static AbstractFragment getInst(TestActivity parentActivity) {
		// Created on the first call only; later calls return the same object.
		if (instance == null) {
			instance = new DatenschutzFragment();
		}
		// Rebinds the parent on every call, because the cached instance can outlive an earlier
		// activity.
		instance.setParentActivity(parentActivity);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.settings_datenschutz, container, false);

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
