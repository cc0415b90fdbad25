/*
 * Supplies the settings icon and title resources, and a new SettingsFragment each time either the
 * left or the right pane asks for one.
 */
package com.aldelix.measure.area.settings;

import android.support.v4.app.Fragment;

import com.aldelix.measure.R;
import com.aldelix.measure.area.Area;

public final class SettingsArea implements Area {
	@Override
	public Fragment onCreateLeftFragment() {
		return new SettingsFragment();
	}

	@Override
	public Fragment onCreateRightFragment() {
		return new SettingsFragment();
	}

	@Override
	public int getIcon() {
		return R.drawable.settings;
	}

	@Override
	public int getText() {
		return R.string.settingsTitleString;
	}
}
