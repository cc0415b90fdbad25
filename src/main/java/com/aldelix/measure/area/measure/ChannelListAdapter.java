/*
 * Renders a list of ChannelsInfo entries in one of two ways: entries with channel -1 become header
 * rows showing a sensor name, and all others become checkbox rows. A pluggable CheckBoxSelector
 * decides each row's checked state and receives every click. Each drawn channel gets a ViewHolder,
 * kept in a map that callers read through getCurrentlySelected once the user is done. A yes/no
 * confirmation can replay a click with the reallyChange flag set. The flag stays set until
 * resetReallyChange is called.
 */
package com.aldelix.measure.area.measure;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import java.util.ArrayList;
import java.util.HashMap;

import utils.SimpleYesNoDialog;

public class ChannelListAdapter extends ArrayAdapter<ChannelsInfo> implements View.OnClickListener {
	private final MainApplication app;
	private final LayoutInflater layoutInflater;
	private final boolean allOn;
	private final boolean colored;
	private final int layoutEntry;
	/**
	 * One ViewHolder per channel number, reused on later getView calls for that channel, so its
	 * entry view stays the checkbox created on the first call.
	 */
	private HashMap<Integer, ViewHolder> currentSelection = new HashMap<>();
	/**
	 * Fallback used when the constructor gets a null selector: it checks nothing, ignores clicks
	 * and reports a null origin.
	 */
	private CheckBoxSelector selector = new CheckBoxSelector() {

		@Override
		public String getOrigin() {
			return null;
		}

		@Override
		public void isClicked(View view, ChannelListAdapter channelListAdapter, boolean reallyChange) {
		}

		@Override
		public boolean isSelected(int channel) {
			return false;
		}
	};
	/**
	 * Becomes true only in deleteAnswer.onPositive, is passed to the selector on every click, and
	 * stays true until resetReallyChange.
	 */
	private boolean reallyChange = false;
	private int backgroundColor = 0;


	/**
	 * The context must be an Activity whose application is MainApplication; a backgroundColor of 0
	 * selects the measure_sub_back colour instead.
	 */
	public ChannelListAdapter(Activity context, ArrayList<ChannelsInfo> objects, boolean hide, boolean colored, Integer layoutEntry, int backgroundColor, CheckBoxSelector selector) {
		super(context, layoutEntry, objects);
		app = (MainApplication) context.getApplicationContext();
		layoutInflater = LayoutInflater.from(context);
		this.colored = colored;
		allOn = hide;
		this.layoutEntry = layoutEntry;
		if (selector != null) this.selector = selector;
		if (backgroundColor == 0) this.backgroundColor = app.getResources().getColor(R.color.measure_sub_back);
		else this.backgroundColor = backgroundColor;
	}

	public ChannelListAdapter(Context context, boolean allChecked, boolean colored) {
		// Starts with an empty list, the default row layout, the default background and the no-op
		// selector; the context is cast, so it must be an Activity.
		this((Activity) context, new ArrayList<ChannelsInfo>(), allChecked, colored, R.layout.channel_list_item, 0, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelsInfo cInfo = getItem(position);
		int localChannel = cInfo.getGlobalChannel();
		// A fresh row is inflated on every call and convertView is not reused.
		View view = layoutInflater.inflate(layoutEntry, null);
		boolean grossanzeige = false;
		// ChannelsInfo(String) leaves the channel at -1, which marks a header entry.
		if (localChannel != -1) {
			if (parent.getContext() instanceof MainActivity) {
				if (((MainActivity) parent.getContext()).getAppType().equals("grossanzeige")) {
					grossanzeige = true;
				}
			}
			ViewHolder vh = currentSelection.get(localChannel);
			CheckBox cb = (CheckBox) view.findViewById(R.id.channel_list_item_checkbox);
			if (vh == null)
				vh = new ViewHolder(localChannel, cb);
			// Colored rows get triple the left padding.
			if (colored) cb.setPadding(cb.getPaddingLeft() * 3, cb.getPaddingTop(), cb.getPaddingRight(), cb.getPaddingBottom());
			@SuppressWarnings("UnnecessaryLocalVariable")
			int[] color = channels_button;
			@SuppressWarnings("UnnecessaryLocalVariable")
			int[] color_trans = channels_button_trans;
			if (colored) {
				// The transparent drawable is picked by channel number, e.g. channel 1 gets the
				// second entry, while channels 5 and up, or any channel in "grossanzeige" mode,
				// get the grey button.
				if (!grossanzeige && localChannel < color_trans.length)
					cb.setBackgroundDrawable(app.getResources().getDrawable(color_trans[localChannel]));
				else {
					cb.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.channels_grey_button));
				}
			} else {
				cb.setBackgroundColor(backgroundColor);
			}
			// Only channels below the app's channel count, or channel 5, get a label and checked
			// state; channel 5 is labelled with the entry's sensor name. Any other channel keeps a
			// blank checkbox and never enters currentSelection.
			if (localChannel < app.getChannelCount() || localChannel == 5) {
				String name =
						localChannel == 5 ? cInfo.getSensorName()
								: app.getChannelName(localChannel);

		/* dim the checkbox of the x-axis channel in the measure submenu */
				if (localChannel == app.getSelectedXAxis() && selector.getOrigin() == New_Main_submenu_menu_measure.origin)
					cb.setAlpha(0.4f);
				cb.setText(name);
				cb.setChecked(selector.isSelected(localChannel));
				vh.setSelected(selector.isSelected(localChannel));
				// Every drawn channel is stored, checked or not, with its selected flag matching
				// the checkbox.
				currentSelection.put(localChannel, vh);
			}
			// The tag lets the selector reach the ViewHolder from the clicked view.
			cb.setTag(vh);
			cb.setOnClickListener(this);
		} else {
			//its an header
			View cbh = view.findViewById(R.id.channel_list_item_checkbox);
			cbh.setVisibility(View.GONE);
			TextView title = (TextView) view.findViewById(R.id.channel_list_item_sensor_title);
			title.setText(cInfo.getSensorName());
			title.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public HashMap<Integer, ViewHolder> getCurrentlySelected() {
		// Returns the live map, keyed by channel, that holds both checked and unchecked rows;
		// callers must read isSelected on each holder.
		return currentSelection;
	}

	public void resetReallyChange() {
		reallyChange = false;
	}

	@Override
	public void onClick(View v) {
		selector.isClicked(v, this, reallyChange);
	}



	/**
	 * Answer for a SimpleYesNoDialog whose data is the clicked checkbox view.
	 */
	private class deleteAnswer extends SimpleYesNoDialog.PublishAnswer {

		@Override
		public void onPositive(DialogFragment dialog) {
			// Set before the click is replayed, so the selector sees the confirmed state.
			reallyChange = true;
			ChannelListAdapter.this.onClick((View) ((SimpleYesNoDialog) dialog).getData());
		}

		@Override
		public void onNegative(DialogFragment dialog) {
			/* reset the checkbox to change state backwards */
			CheckBox cb = (CheckBox) ((SimpleYesNoDialog) dialog).getData();
			// The checkbox has already toggled itself when it was clicked, so flipping it again
			// restores the previous state.
			cb.setChecked(!cb.isChecked());
		}
	}

	public deleteAnswer getDeleteDialogAnswer() {
		return new deleteAnswer();
	}

	public class ViewHolder {
		private Integer globalChannel = -1;
		private View entryView = null;
		private boolean selected = false;

		public ViewHolder(int localChannel, View v) {
			globalChannel = localChannel;
			entryView = v;
		}

		public Integer getGlobalChannel() {
			return globalChannel;
		}

		public View getEntryView() {
			return entryView;
		}

		public boolean isSelected() {
			return selected;
		}

		public ViewHolder setSelected(boolean b) {
			selected = b;
			return this;
		}
	}

	/**
	 * Small interface to be more flexible w/ the use of the channellistadapter
	 */
	public interface CheckBoxSelector {
		/**
		 * Called for every row click, together with the current confirmation flag.
		 */
		void isClicked(View view, ChannelListAdapter channelListAdapter, boolean reallyChange);

		/**
		 * Gives the checked state of a channel each time its row is drawn.
		 */
		boolean isSelected(int channel);

		/**
		 * Compared with the measure submenu's origin to dim the x-axis channel's checkbox.
		 */
		String getOrigin();
	}



	private static final int[] channels_button = new int[]{
			R.drawable.channels_violet_button,
			R.drawable.channels_red_button,
			R.drawable.channels_yellow_button,
			R.drawable.channels_green_button,
			R.drawable.channels_blue_button
	};

	/**
	 * Indexed directly by channel number, so only channels 0 to 4 have a colour of their own.
	 */
	private static final int[] channels_button_trans = new int[]{
			R.drawable.channels_red_button_trans,
			R.drawable.channels_yellow_button_trans,
			R.drawable.channels_green_button_trans,
			R.drawable.channels_blue_button_trans,
			R.drawable.channels_violet_button_trans
	};
}
