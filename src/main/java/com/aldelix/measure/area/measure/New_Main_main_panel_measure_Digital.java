/*
 * Shows the current value of each selected channel in up to five rows, with the active channel's
 * row highlighted. updateChart throttles to one update per 100 ms (unless forced) and writes text
 * on the UI thread. Tapping a row checks its button and makes that channel active, which also
 * tells the main activity and re-runs highlightValue to restyle all rows.
 */
package com.aldelix.measure.area.measure;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelix.measure.R;

public class New_Main_main_panel_measure_Digital extends DisplaySuper {
	/**
	 * Created lazily by getInst, which returns the same object on every later call.
	 */
	private static DisplaySuper instance = null;
	/**
	 * Indexed by channel. Entry i of values_value, values_name and values_button belongs to the
	 * same row.
	 */
	public static final int[] values_value = {R.id.values_value_1, R.id.values_value_2, R.id.values_value_3, R.id.values_value_4, R.id.values_value_5};
	public static final int[] values_name = {R.id.values_name_1, R.id.values_name_2, R.id.values_name_3, R.id.values_name_4, R.id.values_name_5};
	public static final int[] values_button = {R.id.values_button_1, R.id.values_button_2, R.id.values_button_3, R.id.values_button_4, R.id.values_button_5};

	public New_Main_main_panel_measure_Digital() {
		that = this;
	}

	public static DisplaySuper getInst(AbstractFragment parent) {
		if (instance == null) {
			New_Main_main_panel_measure_Digital tmpInstance = new New_Main_main_panel_measure_Digital();
			instance = tmpInstance.setParentFragmentETC(parent);
		}
		return instance;
	}

	private long lastupdate = 0;
	private boolean expectingClose = false;

	@Override
	public void updateChart(double vout, Integer[] binary, boolean forceUpdate, double... values) {
		if (mainActivity != null && (lastupdate + 100 < System.currentTimeMillis() || forceUpdate)) {
			lastupdate = System.currentTimeMillis();
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activityAttached) {
						// Stops at the smaller of the channel count and the number of values
						// received.
						for (int i = 0; i < app.getChannelCount() && i < values.length; i++) {
							// Rows of unselected channels keep whatever text they last showed.
							if (app.getSelected_channels()[i])
								((TextView) layout.findViewById(values_value[i])).setText(app.getDecimalValue(values[i]) + " " + app.getSensorUnit(i));
						}
					}
				}
			});
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		app = getMainApplication();
		mainActivity = getMainActivity();
		layout = createLayout(inflater, R.layout.new_main_main_panel_measure_digital, container, false);
		for (int i = 0; i < values_button.length; i++){
			digital_button[i] = (CompoundButton) layout.findViewById(digital_ids[i]);
			digital_button[i].setOnCheckedChangeListener(onCheckedChangeListener);
		}
		// Applies the initial highlight and informs the main activity of the current channel.
		setActiveChannel(selectedChannel);
		for (int i=0; i< values_button.length; i++) {
			final int selChan=i;
			layout.findViewById(values_button[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// selChan is captured per row, so each button activates its own channel.
					setCheckedButton(selChan);
					setActiveChannel(selChan);
				}
			});
		}
		return layout;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		resetMeasures();
	}
	@Override
	protected void resetMeasures() {
		refreshButtons();
	}


	@Override
	public void setStatus(String status) {}
	@Override
	protected void setActiveChannel(int activeChannel) {
		super.setActiveChannel(activeChannel);
		mainActivity.setActiveChannel(activeChannel);
		highlightValue(activeChannel);
	}

	@Override
	protected void highlightValue(int v) {
		Resources res = mainActivity.getResources();
		for (int i = 0; i < values_button.length; i++) {
			if (i != v) {
				((TextView) layout.findViewById(values_name[i])).setTextColor(res.getColor(R.color.black));
				((TextView) layout.findViewById(values_name[i])).setTextSize(24);
				((TextView) layout.findViewById(values_value[i])).setTextColor(res.getColor(R.color.black));
				((TextView) layout.findViewById(values_value[i])).setTextSize(24);
				LinearLayout.LayoutParams parLayWha = (LinearLayout.LayoutParams) ((TextView) layout.findViewById(values_value[i])).getLayoutParams();
				parLayWha.setMargins(0,0,0,0);
				((TextView) layout.findViewById(values_value[i])).setLayoutParams(parLayWha);
				layout.findViewById(values_button[i]).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (res.getDimension(R.dimen.values_height))));
			} else {
				((TextView) layout.findViewById(values_name[i])).setTextColor(res.getColor(color_aldelix[i]));
				((TextView) layout.findViewById(values_name[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.values_highlight_text_size));
				((TextView) layout.findViewById(values_value[i])).setTextColor(res.getColor(color_aldelix[i]));
				((TextView) layout.findViewById(values_value[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.values_highlight_value_size));
				layout.findViewById(values_button[i]).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
