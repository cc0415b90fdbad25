/*
 * Dialog for setting or clearing channel zero points. Visible channels are listed, grouped by
 * sensor, through ChannelListAdapter; a channel shows as checked when its zero point is nonzero,
 * and each click copies the checkbox state into its ViewHolder. Save writes the current sensor
 * value as the zero point of checked channels and 0 for unchecked ones. Both save and abort then
 * set the optional submenu checkbox to whether any zero point is nonzero, and dismiss.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.sensors.Channel;
import com.aldelix.sensors.ModeInfo;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import utils.ResizeViews;

@SuppressLint("ValidFragment")
public class ChooseSetZeroFragment extends AppCompatDialogFragment {

	/**
	 * A random UUID prefix makes this origin unique for each run; the selector returns it from
	 * getOrigin.
	 */
	public final static String origin = UUID.randomUUID().toString() + "ChooseSetZeroFragment";

	private MainActivity mainActivity;
	private MainApplication app;
	private ModeLAdapter modeAdapter;
	private ArrayList<ModeInfo> minfo = null;
	private GridView listViewModes;
	private CheckBox subMenuCheckBox = null;
	private View.OnClickListener onClickListenersaveAbort = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			switch (arg0.getId()) {

				case R.id.abort:
					// Abort changes no values and only refreshes the submenu checkbox.
					setSubMenuCheckBoxStatus();
					dismiss();
					break;

				case R.id.save:
					// Zero points are written first so the checkbox status reflects the new
					// values.
					setNewTara();
					setSubMenuCheckBoxStatus();
					dismiss();
					break;

			}

		}

	};

	public ChooseSetZeroFragment() {
	}

	public ChooseSetZeroFragment(CheckBox checkBox) {
		subMenuCheckBox = checkBox;
	}


	private ListView listviewChannels = null;
	private ArrayList<ChannelsInfo> valuesChannels = new ArrayList<ChannelsInfo>();
	private ChannelListAdapter channelListAdapter = null;


	private int getPixels(int val) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
	}

	private ResizeViews resizeViews = new ResizeViews();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle b) {

		mainActivity = MainApplication.getMainActivity();
		app = (MainApplication) mainActivity.getApplication();

		setCancelable(false);

		View view = inflater.inflate(R.layout.new_choose_set_zero_fragment, null);

		view.findViewById(R.id.abort).setOnClickListener(this.onClickListenersaveAbort);
		view.findViewById(R.id.save).setOnClickListener(this.onClickListenersaveAbort);

		resizeViews.addTextViewToResize((TextView) view.findViewById(R.id.save));
		resizeViews.addTextViewToResize((TextView) view.findViewById(R.id.abort));
		resizeViews.addResizeListener(view.findViewById(R.id.saveAbortWrapper));

		listviewChannels = (ListView) view.findViewById(R.id.zeroChannelList);
		// Cleared so a repeated onCreateView does not duplicate entries.
		valuesChannels.clear();

		addChannelsBySensor(app, valuesChannels);

		ChannelListAdapter.CheckBoxSelector cbselect = new ChannelListAdapter.CheckBoxSelector() {
			@Override
			public void isClicked(View view, ChannelListAdapter channelListAdapter, boolean reallyChange) {
				// The holder follows the checkbox directly; no confirmation dialog is used here.
				ChannelListAdapter.ViewHolder vh = (ChannelListAdapter.ViewHolder) view.getTag();
				vh.setSelected(((CheckBox) view).isChecked());
			}

			@Override
			public boolean isSelected(int localChannel) {
				// Maps the global channel to its sensor and local index; the box shows checked
				// when that channel's zero point is nonzero.
				Channel c = app.getSensorAdapterFromGlobalApplChannel(localChannel).getSensor().getChannelsArray().get(app.getLocalSensorChannelFromGlobalApplChannel(localChannel));
				return c.getCalibrationParameters().zeroPoint != 0;
			}

			@Override
			public String getOrigin() {
				return origin;
			}
		};

		channelListAdapter = new ChannelListAdapter(getActivity(), valuesChannels, true, false, R.layout.new_channel_list_item, getResources().getColor(android.R.color.white), cbselect);
		listviewChannels.setAdapter(channelListAdapter);

		drawListView(listviewChannels);

		return view;
	}

	/**
	 * Adds the visible channels of the application to the list, each sensor's channels under a
	 * header with the sensor's name; the x-axis dialog lists its channels the same way.
	 */
	static void addChannelsBySensor(MainApplication app, ArrayList<ChannelsInfo> valuesChannels) {
		// Hidden channels are skipped and get no header. A channel without an adapter keeps the
		// previous name, starting from the accelerometer's name when it is on. E.g. channels 0 and
		// 1 from sensor A, 2 hidden, 3 from B gives: header A, 0, 1, header B, 3.
		String lastName = "";
		String name = "";
		if (MainApplication.accelerometerOn) {
			name = Sensor.getSensorName(0);
		}
		for (int i = 0; i < app.getChannelCount(); i++) {
			if (!app.isGlobalAppChannelHidden(i)) {
				AbstractSensorAdapter adapter = app.getAdapter4GlobalChannel(i);
				if (adapter != null) name = Sensor.getSensorName(adapter.getSensorid());
				// a header entry whenever the sensor changes
				if (!name.equals(lastName)) {
					valuesChannels.add(new ChannelsInfo(name));
					lastName = name;
				}
				valuesChannels.add(new ChannelsInfo(lastName, i));
			}
		}
	}

	private void drawListView(ListView lv) {
		((ArrayAdapter<ChannelsInfo>) lv.getAdapter()).notifyDataSetChanged();
		//This component is important for the right rendering of listviewitem in scroll mode and the connection to the up button
		Utils.setListViewHeightBasedOnChildren(lv);
	}

	private void setNewTara() {
		// The map holds every drawn channel, so unchecked rows have their zero point reset to 0;
		// channels never drawn are left alone.
		HashMap<Integer, ChannelListAdapter.ViewHolder> hm = channelListAdapter.getCurrentlySelected();
		for (int gChannel : hm.keySet()) {
			AbstractSensorAdapter aSensor = app.getSensorAdapterFromGlobalApplChannel(gChannel);
			Sensor sensor = aSensor.getSensor();
			int localI = app.getLocalSensorChannelFromGlobalApplChannel(gChannel);
			double[] values = sensor.getSensorValues();
			//when unchecked, the zeropoint has to be set back to 0
			double tmp = 0;
			if (hm.get(gChannel).isSelected()) {
				// The current reading becomes the zero point, e.g. a value of 2.5 sets zeroPoint
				// to 2.5.
				tmp = values[localI];
			}
			Channel c = sensor.getChannelsArray().get(localI);
			c.getCalibrationParameters().zeroPoint = tmp;
		}
	}

	private void setSubMenuCheckBoxStatus() {
		// Any nonzero zero point among the checked channels of any sensor makes this true; with no
		// submenu checkbox the result is dropped.
		boolean oneSet = false;
		for (AbstractSensorAdapter adapter : app.getSensorAdapterArrayList().values()) {
			Sensor s = adapter.getSensor();
			for (int j = 0; j < s.getChannelsCount(4); j++) {
				if (s.getChannelsArray().get(j).getCalibrationParameters().zeroPoint != 0) {
					oneSet = true;
				}
			}
		}
		if (subMenuCheckBox != null) {
			subMenuCheckBox.setChecked(oneSet);
		}
	}

}
