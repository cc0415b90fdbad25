package com.aldelix.measure.area.settings;

import android.content.Context;

import com.aldelix.measure.R;

import java.util.Locale;

/**
 * Unit system choice, stored in preferences by enum name.
 */
public enum Unit {
	EUROPE(R.string.unitEuropeString), ASIA(R.string.unitAsiaString), AMERICA(
			R.string.unitAmericaString);

	/**
	 * Set by SettingsFragment; stays null until that fragment has created its view.
	 */
	static Context appContext = null;

	private int stringId;

	private Unit(int stringId) {
		this.stringId = stringId;
	}

	@Override
	public String toString() {
		if (appContext != null)
			return appContext.getString(stringId);
		String text = name();
		// Fallback capitalisation, for example AMERICA becomes "America".
		return "" + text.charAt(0) + text.substring(1).toLowerCase(Locale.ENGLISH);
	}

}
