/*
 * Base for measurement display fragments that share a row of five channel selector buttons and
 * optional per-channel value rows. A user click goes through the listener to setCheckedButton,
 * which leaves only that button checked, and then to setActiveAnalogScaleChannel, which on the UI
 * thread hides buttons for channels outside the count or not selected and picks the active
 * channel. Selection flags, names and units come from the shared application object, so app and
 * mainActivity must be set, for example by setParentFragmentETC, before these methods run.
 */
package com.aldelix.measure.area.measure;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

public abstract class DisplaySuper extends AbstractFragment implements StatusUpdate {
	protected View layout = null;
	/**
	 * Starts as five null slots, and the methods here index all five, so every slot must be
	 * assigned before they run.
	 */
	CompoundButton[] digital_button = new CompoundButton[5];
	/**
	 * Raised while the code itself changes button states, so the listener can tell those changes
	 * from user clicks.
	 */
	private boolean ignorebuttonchanges = false;
	static public final int[] digital_ids = new int[] { R.id.chan_sel_button_1, R.id.chan_sel_button_2,
			R.id.chan_sel_button_3, R.id.chan_sel_button_4, R.id.chan_sel_button_5 };

	/**
	 * Maps the clicked button id to a channel index from 0 to 4, e.g. chan_sel_button_3 gives 2,
	 * then redoes visibility with the current channel count.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (ignorebuttonchanges)
				return; // do it only if the signal does not originate in
						// program
			switch (buttonView.getId()) {
			case R.id.chan_sel_button_1:
				setCheckedButton(0);
				setActiveAnalogScaleChannel(app.getChannelCount());
				break;
			case R.id.chan_sel_button_2:
				setCheckedButton(1);
				setActiveAnalogScaleChannel(app.getChannelCount());
				break;
			case R.id.chan_sel_button_3:
				setCheckedButton(2);
				setActiveAnalogScaleChannel(app.getChannelCount());
				break;
			case R.id.chan_sel_button_4:
				setCheckedButton(3);
				setActiveAnalogScaleChannel(app.getChannelCount());
				break;
			case R.id.chan_sel_button_5:
				setCheckedButton(4);
				setActiveAnalogScaleChannel(app.getChannelCount());
				break;
			}
		}
	};

	protected void onCheckedChangeListener_measureRecord() {
		// nothing
	};

	protected DisplaySuper that = null;
	protected boolean activityAttached = false;
	protected int toolVisibility = View.GONE;
	protected int channelSelectionVisibility = View.VISIBLE;

	abstract protected void resetMeasures();

	protected DisplaySuper() {
		super();
	}
	protected DisplaySuper setParentFragmentETC(AbstractFragment parentFragment) {
		app = parentFragment.getMainApplication();
		mainActivity = parentFragment.getMainActivity();
		setParentFragment( parentFragment );
		return this;
	}
	protected DisplaySuper setLayout(View layout) {
		this.layout = layout;
		return this;
	}

	// Listener callbacks, empty by default
	@Override
	public void setSensorId(int id) {
	}

	@Override
	public void setStatus(final String status) {
	}

	@Override
	public void onSensorAttached(int id) {
	}

	@Override
	public void onSensorConnectionClosed() {
	}

	@Override
	public View getLayout() {
		return layout;
	}

	@Override
	public void setActiveAnalogScaleChannel(final int channelCount) {
		// Button views may only be changed on the UI thread, so the work is posted to the main
		// activity.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CompoundButton[] pl = getActiveButtons();
				boolean start_fixed = false;
				for (int i = 0; i < 5; i++) {
					// The first selected channel whose button is already checked becomes active
					// and fixes the choice; later checked buttons do not replace it.
					if (i < channelCount) {
						if (!start_fixed && app.getSelected_channels()[i]) {
							if (pl[i].isChecked()) {
								start_fixed = true;
								setActiveChannel(i);
							}
						}
						if (!app.getSelected_channels()[i]){
							pl[i].setVisibility(View.GONE);
						}
						else{
							pl[i].setVisibility(View.VISIBLE);
							
						}
					} else
						pl[i].setVisibility(View.GONE);
				}
				// Example: with selected flags false, true, true and no checked button, button 1
				// is checked and channel 1 becomes active; this scan does not look at
				// channelCount.
				if (!start_fixed) {// make first selected ascale shown
					for (int i = 0; i < 5; i++) {
						if (app.getSelected_channels()[i]) {
							pl[i].setChecked(true);
							setActiveChannel(i);
							break;
						}
					}
				}
			}
		});
	}

	CompoundButton[] getActiveButtons() {
		return digital_button;
	}

	protected void setCheckedButton(int index) {
		CompoundButton[] tb = getActiveButtons();
		// Keeps the flag up for the whole loop so each setChecked call is ignored by the listener
		// instead of re-entering it.
		ignorebuttonchanges = true;
		for (int i = 0; i < 5; i++)
			tb[i].setChecked(i == index);
		ignorebuttonchanges = false;
		// The sensor is asked to switch to this channel's color only when an adapter serves that
		// global channel.
		if (app.getSensorAdapterFromGlobalApplChannel(index) != null)
			app.getSensorAdapterFromGlobalApplChannel(index).getSensor()
					.switchChannelColor(index);
	}

	
	protected void highlightFirstAvailableDigital() {
		for (int i = 0; i < 5; i++)
			if (app.getSelected_channels()[i]) {
				highlightValue(i);
				break;
			}
	}
	@Override
	protected void highlightValue(final int c) {
		setActiveChannel(c); // aktiveChannel setzen
	}

	@Override
	public void onStart(){
		super.onStart();
		// Registers as child before notifying, so the parent already sees this fragment when it
		// handles the start.
		getXParentFragment().setChildFragment(this);
		getXParentFragment().onChildStarted();
	}

	@Override
	public void updateNumberOfVisibleChannels(final int count) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				resetMeasures();
				setActiveAnalogScaleChannel(count);
			}
		});
	}
	/**
	 * Returns the lowest selected index; with none selected it falls back to the last channel,
	 * e.g. 2 when the channel count is 3.
	 */
	protected int getFirstSelectedValue(){
		for (int i=0;i<5;i++)
			if (app.getSelected_channels()[i])
				return i;
		return app.getChannelCount()-1;
	}
	@Override
	public void refreshButtons() {
		CompoundButton[] buttons = getActiveButtons();
		if (layout == null || app == null)
			return;
		int nvi = View.VISIBLE;
		for (int i = 0; i < 5; i++) {
			View tb = layout
					.findViewById(New_Main_main_panel_measure_Digital.values_button[i]);
			// Layouts without per-channel value rows skip the renaming; once any row exists, nvi
			// becomes INVISIBLE and the single current-value view is hidden.
			if (tb != null) {
				// rename
				((TextView) layout
						.findViewById(New_Main_main_panel_measure_Digital.values_name[i]))
						.setText(app.getChannelName(i));
				((TextView) layout
						.findViewById(New_Main_main_panel_measure_Digital.values_value[i]))
						.setText(MainApplication.resetValue + " "
								+ app.getSensorUnit(i));
				// A row is hidden when its index is at or past the channel count, the channel is
				// not selected, or it is marked hidden; the selector buttons below use the same
				// three tests.
				layout.findViewById(New_Main_main_panel_measure_Digital.values_button[i])
						.setVisibility(
								i >= app.getChannelCount()
										|| !app.getSelected_channels()[i] || app.isGlobalAppChannelHidden(i)
										? View.GONE : View.VISIBLE);
				nvi = View.INVISIBLE;
			}
			// buttons
			buttons[i].setText(app.getChannelVariable(i));
			buttons[i].setVisibility(app.getSelected_channels()[i] && i < app.getChannelCount()
					&& !app.isGlobalAppChannelHidden(i)? View.VISIBLE : View.GONE);
		}
		((TextView) layout.findViewById(R.id.CurrentChannelValue))
				.setVisibility(nvi);// invisible nor yet gone
		// If the active channel was deselected, the first selected channel becomes active instead.
		if (!app.getSelected_channels()[selectedChannel])
			highlightFirstAvailableDigital();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activityAttached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activityAttached = false;
	}

	public void updateToolbarChannelSelVisi(int channelCount, int myToolbarChannelSelVisi, boolean onoff) {
		// default do nothing
	}

	@Override
	public void onCheckmarkButtonPressed() {
		// default do nothing;
	}
	@Override
	public void onCheckmarkButtonGreen() {
		// default do nothing
	}
}
