/*
 * Dialog that lets the user pick the x-axis source from a list, for the measure submenu it is
 * constructed with. Each time its view is created it reads the stored x-axis, lists the time first
 * and then the channels grouped by sensor, and xAxisSelector keeps exactly one row marked. Save
 * passes the marked channel and its label to setSelectedXaxis; Abort closes without storing
 * anything. The dialog cannot be cancelled by back or an outside touch, so these two buttons are
 * its only exits.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import java.util.ArrayList;
import java.util.UUID;

import utils.ResizeViews;

/**
 * Dialog to choose what the diagram's x-axis shows: the time (channel 5) or one of the visible
 * channels. Save hands the choice to the measure submenu through setSelectedXaxis.
 */
@SuppressLint("ValidFragment")
public class ChooseXAxisFragment extends AppCompatDialogFragment {

	/**
	 * Random prefix makes this origin unique per process, and ChannelListAdapter compares origins
	 * by reference.
	 */
	public final static String origin = UUID.randomUUID().toString() + "ChooseXAxisFragment";

	/** Channel number the x-axis uses for the time, as in MainApplication.getSelectedXAxis. */
	private static final int TIME = 5;

	/**
	 * Cast to New_Main_submenu_menu_measure on save, so it must be of that type.
	 */
	private final AbstractFragment submenu;
	private MainApplication app;
	/**
	 * The marked channel; it starts as the stored x-axis and reaches the submenu only on Save.
	 */
	private int chosenChannel;
	private ChannelListAdapter channelListAdapter = null;
	private ArrayList<ChannelsInfo> valuesChannels = new ArrayList<ChannelsInfo>();
	private ResizeViews resizeViews = new ResizeViews();

	/**
	 * @param submenu the measure submenu (New_Main_submenu_menu_measure) that gets the choice
	 */
	public ChooseXAxisFragment(AbstractFragment submenu) {
		this.submenu = submenu;
	}

	private View.OnClickListener onClickListenersaveAbort = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.abort:
					dismiss();
					break;
				case R.id.save:
					// Time has no channel name, so it takes the localised time label; every other
					// channel takes the name the application gives it.
					String text = chosenChannel == TIME ? getString(R.string.measurementDetTime)
							: app.getChannelName(chosenChannel);
					((New_Main_submenu_menu_measure) submenu).setSelectedXaxis(chosenChannel, text);
					dismiss();
					break;
			}
		}
	};

	/**
	 * Works like a radio group: the clicked row becomes the only checked one.
	 */
	private ChannelListAdapter.CheckBoxSelector xAxisSelector = new ChannelListAdapter.CheckBoxSelector() {
		@Override
		public void isClicked(View view, ChannelListAdapter adapter, boolean reallyChange) {
			// The clicked row's channel comes from its ViewHolder tag; redrawing the list lets
			// isSelected clear the previous mark, and reallyChange is not used.
			chosenChannel = ((ChannelListAdapter.ViewHolder) view.getTag()).getGlobalChannel();
			adapter.notifyDataSetChanged();
		}

		@Override
		public boolean isSelected(int channel) {
			return channel == chosenChannel;
		}

		@Override
		public String getOrigin() {
			return origin;
		}
	};

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle b) {
		app = (MainApplication) MainApplication.getMainActivity().getApplication();
		chosenChannel = app.getSelectedXAxis();

		setCancelable(false);
		View view = inflater.inflate(R.layout.new_choose_xaxis_fragment, null);

		view.findViewById(R.id.abort).setOnClickListener(onClickListenersaveAbort);
		view.findViewById(R.id.save).setOnClickListener(onClickListenersaveAbort);
		resizeViews.addTextViewToResize((TextView) view.findViewById(R.id.save));
		resizeViews.addTextViewToResize((TextView) view.findViewById(R.id.abort));
		resizeViews.addResizeListener(view.findViewById(R.id.saveAbortWrapper));

		// The time comes first; the channel rows follow under a header per sensor, as in the
		// channel list of the submenu.
		valuesChannels.clear();
		valuesChannels.add(new ChannelsInfo(getString(R.string.measurementDetTime), TIME));
		ChooseSetZeroFragment.addChannelsBySensor(app, valuesChannels);

		ListView listviewChannels = (ListView) view.findViewById(R.id.xAxisChannelList);
		channelListAdapter = new ChannelListAdapter(getActivity(), valuesChannels, true, false, R.layout.new_channel_list_item, getResources().getColor(android.R.color.white), xAxisSelector);
		listviewChannels.setAdapter(channelListAdapter);
		return view;
	}
}
