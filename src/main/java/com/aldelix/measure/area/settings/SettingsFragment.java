/*
 * Shows the main settings list: the app version, the current unit, decimals and user, two toggles,
 * and rows whose clicks open the matching detail fragment in the right pane through MainActivity.
 * Toggle clicks write straight to Settings. Between onStart and onStop the fragment listens for
 * preference changes, and each change re-reads all displayed values through refresh. A separate
 * checkbox switches the application between single and continuous measurement and swaps which
 * record button the right layout shows.
 */
package com.aldelix.measure.area.settings;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.AbstractFragment;
import com.aldelix.measure.area.measure.FragmentWrapper;

public final class SettingsFragment extends FragmentWrapper implements

		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	private MainActivity mainActivity;
	private Settings settings;
	private CompoundButton autoUnitButton;
	private CompoundButton alarmButton;
	private TextView unitView;
	private TextView decimalView;
	private TextView userView;

	/**
	 * Decides which field the version label shows on its next tap.
	 */
	boolean show = true;
	View layout = null;
	MainApplication app = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		final MainApplication app = (MainApplication) mainActivity
				.getApplication();
		this.app = app;
		settings = app.getSettings();
		// Gives Unit a context so its toString returns the localized names shown by refresh and by
		// UnitFragment's list.
		Unit.appContext = app;

		View layout;
		layout = inflater.inflate(R.layout.settings, container, false);
		this.layout = layout;

		try {
			final TextView tv = (TextView) layout
					.findViewById(R.id.settings_version);
			final PackageInfo pi = mainActivity.getPackageManager()
					.getPackageInfo(mainActivity.getPackageName(), 0);
			tv.setText("App Version: " + pi.versionName);
			// Each tap shows the other field and flips show; show starts true, so the first tap
			// shows the version code.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv.setText((show ? "App Code: " + pi.versionCode :

							"App Version: " + pi.versionName));
					show = !show;
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
		}
		unitView = (TextView) layout.findViewById(R.id.settings_unit_view);
		decimalView = (TextView) layout.findViewById(R.id.settings_decimal_view);
		userView = (TextView) layout.findViewById(R.id.settings_user_view);
		autoUnitButton = (CompoundButton) layout
				.findViewById(R.id.settings_autounit);
		autoUnitButton.setOnClickListener(this);
		alarmButton = (CompoundButton) layout
				.findViewById(R.id.settings_alarm);
		alarmButton.setOnClickListener(this);
		layout.findViewById(R.id.settings_unit).setOnClickListener(this);
		layout.findViewById(R.id.settings_decimal).setOnClickListener(this);
		layout.findViewById(R.id.settings_user).setOnClickListener(this);
		layout.findViewById(R.id.settings_datasharing).setOnClickListener(this);
		layout.findViewById(R.id.settings_curriculab).setOnClickListener(this);
		layout.findViewById(R.id.settings_wili).setOnClickListener(this);

		createSingleMeasureCheckbox();
		return layout;
	}

	private void createSingleMeasureCheckbox() {
		CheckBox cb = (CheckBox) layout.findViewById(R.id.singleMeasurement);
		// The checkbox mirrors the application's current measure kind; it needs app, which
		// onCreateView sets before calling this.
		cb.setChecked(app.getMeasureKindOf() == MainApplication.MeasureKindOf.SINGLE);
		cb.setOnClickListener(singleMeasureCheckboxListener);
	}

	private View.OnClickListener singleMeasureCheckboxListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Flips the measure kind and leaves only the matching record button visible in the
			// right layout's view. It then calls setXaxesText(-1) on the right layout's fragment,
			// cast to AbstractFragment.
			if (app.getMeasureKindOf() == MainApplication.MeasureKindOf.CONTINUES) {
				app.setMeasureKindOf(MainApplication.MeasureKindOf.SINGLE);
				mainActivity.getRightLayout().second
						.findViewById(R.id.measure_record_single)
						.setVisibility(View.VISIBLE);
				mainActivity.getRightLayout().second
						.findViewById(R.id.measure_record_continues)
						.setVisibility(View.GONE);
			} else {
				app.setMeasureKindOf(MainApplication.MeasureKindOf.CONTINUES);
				mainActivity.getRightLayout().second
						.findViewById(R.id.measure_record_single)
						.setVisibility(View.GONE);
				mainActivity.getRightLayout().second
						.findViewById(R.id.measure_record_continues)
						.setVisibility(View.VISIBLE);
			}
			((AbstractFragment) mainActivity.getRightLayout().first).setXaxesText(-1);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setTitle(R.string.settingsTitleString);
		// SettingsArea creates a SettingsFragment for both panes; on a tablet the copy in the
		// right pane is hidden so only one list is visible.
		getView().setVisibility(
				getId() == R.id.right && Utils.isTablet(this) ? View.GONE : View.VISIBLE);
		// Registered here and removed in onStop, so preference changes refresh the views only
		// while the fragment is started; refresh runs once now to show the current values.
		settings.addOnSharedPreferenceChangeListener(this);
		refresh();
	}

	@Override
	public void onStop() {
		settings.removeOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		// Any key change refreshes all five views, including changes to keys this screen does not
		// show.
		refresh();
	}

	private void refresh() {
		unitView.setText("" + settings.getUnit());
		decimalView.setText("" + settings.getDecimals());
		userView.setText(settings.getUser());
		autoUnitButton.setChecked(settings.getAutoUnit());
		alarmButton.setChecked(settings.getAlarm());
	}

	@Override
	public void onClick(View v) {
		// A toggle has already flipped when its click arrives, so its new checked state is saved;
		// the other rows replace the right pane with a detail fragment.
		switch (v.getId()) {
			case R.id.settings_alarm:
				settings.setAlarm(alarmButton.isChecked());
				break;
			case R.id.settings_autounit:
				settings.setAutoUnit(autoUnitButton.isChecked());
				break;
			case R.id.settings_unit:
				mainActivity.setRight(new UnitFragment());
				break;
			case R.id.settings_decimal:
				mainActivity.setRight(new DecimalFragment());
				break;
			case R.id.settings_user:
				mainActivity.setRight(new UserFragment());
				break;
			case R.id.settings_datasharing:
				mainActivity.setRight(new DatasharingFragment());
				break;
			case R.id.settings_curriculab:
				mainActivity.setRight(new CurriculabFragment());
				break;
			case R.id.settings_wili:
				mainActivity.setRight(new WiliSelectFragment());
				break;
		}
	}
}
