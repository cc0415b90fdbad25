/*
 * Shows the stored receive setting in a switch and writes changes back through Settings. The
 * toggle broadcast goes out only when the switch differs from the stored value. getInst hands out
 * one cached page bound to the current activity; in portrait a back row removes the page and shows
 * the submenu again, while in landscape that row stays hidden.
 */
package com.aldelix.measure.area.measure;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.aldelix.datasharing.Network.DataSharingClient;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.settings.Settings;

/**
 * Settings page of the data sharing: one switch that turns the receiving of measurements from
 * other devices on and off. The choice is stored in Settings, and DataSharingClient is told
 * through its toggle broadcast to start or stop its service.
 */
public class DataSharingServerFragment extends AbstractFragment {

	/**
	 * One shared instance, handed back by getInst and removed through the back button.
	 */
	private static AbstractFragment instance;
	/**
	 * Read in onCreateView, so the switch listener only runs once it is set.
	 */
	private Settings settings;

	public static AbstractFragment getInst(TestActivity parentActivity) {
		if (instance == null) {
			instance = new DataSharingServerFragment();
		}
		// Rebinds the parent on every call, because the cached instance can outlive an earlier
		// activity.
		instance.setParentActivity(parentActivity);
		return instance;
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The broadcast toggles the client, so it is sent only when the stored state really
			// changes.
			if (isChecked != settings.getDataSharingServer()) {
				settings.setDataSharingServer(isChecked);
				app.sendBroadcast(new Intent(DataSharingClient.DATASHARINGCLIENTTOGGLECLIENT));
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backButton:
					// Back undoes the portrait swap made by onMainMenuClick, then removes the
					// page; the cached instance is kept for the next getInst.
					getActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
					getActivity().getSupportFragmentManager().beginTransaction().remove(DataSharingServerFragment.this).commit();
					break;
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		settings = app.getSettings();
		View view = inflater.inflate(R.layout.settings_datasharing_server, container, false);
		CompoundButton receive = (CompoundButton) view.findViewById(R.id.settings_datasharing_receive);
		receive.setChecked(settings.getDataSharingServer());
		// The stored state is shown before the listener is attached, so opening the page sends no
		// broadcast.
		receive.setOnCheckedChangeListener(onCheckedChangeListener);

		// In portrait mode a back button row is shown
		if (!Utils.isLandscape()) {
			view.findViewById(R.id.settings_backButtonRow).setVisibility(View.VISIBLE);
			view.findViewById(R.id.backButton).setOnClickListener(onClickListener);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set on every start, because the activity title is shared by all pages.
		getActivity().setTitle(R.string.settingsTitleString);
	}
}
