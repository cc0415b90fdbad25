/*
 * Lets the user pick a measuring mode for a sensor. onCreateView builds, once, a list pairing each
 * sensor adapter with its modes. The up and down buttons move a wrapping index through that list,
 * and showModes4Sensor refills the shared mode list behind ModeLAdapter. Tapping a mode button
 * (this fragment is the adapter's click listener) sets the mode, rebuilds the measure range and
 * notifies the listener. The save button instead applies selectedMode after a short SmallDelay and
 * notifies the main measure panel fragment.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.sensors.ModeInfo;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;

import utils.ResizeViews;
import utils.SmallDelay;

@SuppressLint("ValidFragment")
public class ChooseModeFragment extends AppCompatDialogFragment implements View.OnClickListener {

	private View layout;
	private MainActivity mainActivity;
	private ModeLAdapter modeAdapter;
	private ArrayList<ModeInfo> minfo = null;
	private GridView listViewModes;
	/**
	 * Filled once per onCreateView; its order follows the application's sensor adapter map.
	 */
	private ArrayList<Pair<AbstractSensorAdapter, ArrayList<ModeInfo>>> allSensorsModes;
	/**
	 * Index into allSensorsModes, kept inside 0 to size-1 by wrapping.
	 */
	private int currentSelectedSensor = 0;
	private MainApplication.ModeWasSetListener listener;
	protected View.OnClickListener onClickListenerButtonsUpDown = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			switch (arg0.getId()) {

				case R.id.buttonUp:
					currentSelectedSensor++;
					// Wraps forward, e.g. with 3 sensors, Up at index 2 goes to 0.
					if (currentSelectedSensor >= allSensorsModes.size()) {
						currentSelectedSensor = 0;
					}
					showModes4Sensor();
					break;

				case R.id.buttonDown:
					currentSelectedSensor--;
					// Wraps backward, e.g. with 3 sensors, Down at index 0 goes to 2.
					if (currentSelectedSensor < 0) {
						currentSelectedSensor = allSensorsModes.size() - 1;
					}
					showModes4Sensor();
					break;
			}


		}

	};
	protected View.OnClickListener onClickListenersaveAbort = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// The pressed button is recoloured before its action runs.
			TextView tv = (TextView) arg0;
			tv.setTextColor(mainActivity.getResources().getColor(R.color.white));
			tv.setBackgroundColor(mainActivity.getResources().getColor(R.color.aldelix_verydarkblue));

			switch (arg0.getId()) {

				case R.id.abort:
					dismiss();
					break;

				case R.id.save:
					// Save does not act at once; the callback runs after SmallDelay's delay of
					// 100.
					SmallDelay sd = new SmallDelay(new SmallDelay.Callback(callback));
					sd.start(100);
					break;

			}

		}

	};
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Applies selectedMode to the sensor shown now; the main measure panel fragment must
			// implement ModeWasSetListener or this cast fails. Unlike the mode-button path, this
			// neither rebuilds the measure range nor calls the constructor's listener.
			AbstractSensorAdapter adapter = allSensorsModes.get(currentSelectedSensor).first;
			adapter.getSensor().setMode(selectedMode);
			((MainApplication.ModeWasSetListener) New_Main_main_panel_measure.getFragment()).modeWasSet(adapter);
			dismiss();
			return true;
		}
	};
	private AbstractSensorAdapter sensorAdapter = null;

	public ChooseModeFragment(MainApplication.ModeWasSetListener listener) {
		this.listener = listener;
	}

	/**
	 * With a sensor adapter given, the list is limited to that one adapter.
	 */
	public ChooseModeFragment(MainApplication.ModeWasSetListener listener, AbstractSensorAdapter sensorAdapter) {
		this(listener);
		this.sensorAdapter = sensorAdapter;
	}


	private int getPixels(int val) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
	}

	public View saveButton = null;
	/**
	 * Reset to the shown sensor's mode on each showModes4Sensor call and read by the save
	 * callback; -1 while the sensor has no mode.
	 */
	public int selectedMode = -1;

	private ResizeViews resizeViews = new ResizeViews();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle b) {

		mainActivity = MainApplication.getMainActivity();
		MainApplication app = (MainApplication) mainActivity.getApplication();

		// Back and outside touches are ignored, so only abort, save or a mode button closes the
		// dialog.
		setCancelable(false);
		layout = inflater.inflate(R.layout.new_choose_mode_fragment, null);
		allSensorsModes = getAllSensorsModes();

		// With fewer than two sensors there is nothing to cycle through, so the arrows are hidden.
		if (allSensorsModes.size() <= 1) {
			layout.findViewById(R.id.buttonDown).setVisibility(View.INVISIBLE);
			layout.findViewById(R.id.buttonUp).setVisibility(View.INVISIBLE);
		}

		saveButton = layout.findViewById(R.id.save);
		// the modes of the currently shown sensor are listed in this grid view
		listViewModes = (GridView) layout.findViewById(R.id.modeList);

		minfo = new ArrayList<>();
		// This fragment is handed over as the click listener for the mode buttons, which ends in
		// onClick below.
		modeAdapter = new ModeLAdapter(getActivity(), R.layout.new_mode_list_item_copy, minfo, this);

		listViewModes.setAdapter(modeAdapter);

		layout.findViewById(R.id.abort).setOnClickListener(this.onClickListenersaveAbort);
		saveButton.setOnClickListener(this.onClickListenersaveAbort);
		layout.findViewById(R.id.buttonDown).setOnClickListener(this.onClickListenerButtonsUpDown);
		layout.findViewById(R.id.buttonUp).setOnClickListener(this.onClickListenerButtonsUpDown);
		// Fills the grid for index 0.
		showModes4Sensor();
		return layout;
	}

	private void showModes4Sensor() {


		AbstractSensorAdapter adapter = allSensorsModes.get(currentSelectedSensor).first;

		final Sensor sensor = adapter.getSensor();
		String title = adapter.getDevice().getSensorSelectDeviceName() + " - " +
				adapter.getDevice().getDeviceDescription();

		((TextView) layout.findViewById(R.id.sensorName)).setText(title);

		// A sensor without a mode hides save and abort, so the user must tap a mode button.
		if(sensor.getMode() == -1){//hide save and abort buttons
			layout.findViewById(R.id.abort).setVisibility(View.INVISIBLE);
			layout.findViewById(R.id.save).setVisibility(View.INVISIBLE);
		}else{
			resizeViews.addTextViewToResize((TextView) layout.findViewById(R.id.save));
			resizeViews.addTextViewToResize((TextView) layout.findViewById(R.id.abort));
			resizeViews.addResizeListener(layout.findViewById(R.id.saveAbortWrapper));
		}

		// minfo is the list instance ModeLAdapter holds, so it is refilled in place and then
		// announced with notifyDataSetChanged.
		minfo.clear();

		for (ModeInfo item : allSensorsModes.get(currentSelectedSensor).second) {
			minfo.add(item);
		}

		modeAdapter.notifyDataSetChanged();
		modeAdapter.setSensor(sensor);

		selectedMode = sensor.getMode();
	}

	/**
	 * Builds one (adapter, modes) pair per sensor adapter. Sensor ids 0 and 260, and any sensor
	 * whose getModes throws, get a single default mode 0. When sensorAdapter is set, only the
	 * identical adapter is kept, so the result has at most one entry.
	 */
	private ArrayList<Pair<AbstractSensorAdapter, ArrayList<ModeInfo>>> getAllSensorsModes() {
		ArrayList<Pair<AbstractSensorAdapter, ArrayList<ModeInfo>>> retval = new ArrayList<>();
		mainActivity = MainApplication.getMainActivity();

		final MainApplication application = (MainApplication) mainActivity.getApplication();
		for (AbstractSensorAdapter adapter : application.getSensorAdapterArrayList().values()) {

			Sensor s = adapter.getSensor();
			ArrayList<ModeInfo> modes;

			try {
				if (adapter.getSensorid() == 0 || adapter.getSensorid() == 260) {
					// these sensors only offer the default mode
					modes = new ArrayList<>(1);
					modes.add(new ModeInfo(0, mainActivity.getString(R.string.measureModeDefault)));
				} else {
					modes = s.getModes(application);
				}

			} catch (Exception e) {
				e.printStackTrace();
				modes = new ArrayList<>(1);
				modes.add(new ModeInfo(0, mainActivity.getString(R.string.measureModeDefault)));

			}
			if (sensorAdapter != null) {
				if (adapter == sensorAdapter) {
					retval.add(new Pair(adapter, modes));
				}
			} else {
				retval.add(new Pair(adapter, modes));
			}
		}
		return retval;
	}

	@Override
	public void onClick(View v) {
		/* one of the mode items was clicked  */
		if (v instanceof Button) {
			Button b = (Button) v;
			int modeNumber = (Integer) b.getTag();

			MainApplication application = (MainApplication) mainActivity.getApplication();
			AbstractSensorAdapter adapter = allSensorsModes.get(currentSelectedSensor).first;
			Sensor sensor = adapter.getSensor();

			if (sensor != null) {
				dismiss();
				sensor.setMode(modeNumber);
				sensor.createMeasureRange();
				if (listener != null)
					listener.modeWasSet(adapter);
			}


		}
	}

}
