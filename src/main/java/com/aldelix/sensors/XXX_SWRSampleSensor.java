/*
 * Defines a sample sensor on an SWR adapter with one mode whose single channel shows light in lux
 * under the parameter name calcX. The channel count follows currentMeasureRange, so the
 * constructor adds one channel per entry and setMode rebuilds that array from the chosen mode's
 * ranges. Channel 0 is named from the adapter's virtual channel info, while channels 1 and 2 take
 * their names from the current ranges.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class XXX_SWRSampleSensor extends SWRSensor {
	private ChannelParameters cp;
	private int rawval;
	int[] calculatedChannelsPerMode = new int[] {2};
	final int x = 0;
	/**
	 * All zero, so getChannelCalibration returns 0 for channels 0 to 4 and throws above.
	 */
	private int[] xpCalibration = new int[]{0,0,0,0,0};

	
	public XXX_SWRSampleSensor(SWRAdapter wsclient) {
		super(wsclient);

		for (int i = 0; i < currentMeasureRange.length; i++) {
			addChannel(new Channel());
		}

		// Sized after the channels are added so both counts agree.
		returnvalues = new double[getChannelsCount(1)];
	}
	
	@Override
	public int getChannelsCount(int usage) {
		return currentMeasureRange.length;
	}
	
	@Override
	public void setMode(int mode) {
		super.setMode(mode);
		// Passes the mode and the number of channel lists in that mode; mode 0 here has one.
		setCurrentMeasureRange(mode, getMeasureRange().get(mode).size());
	}

	public String getChannelUnit(int channelnumber) {
		switch (mode) {
			default:
				switch (channelnumber) {
					case x: 
						// Uses the parameter name of the virtual channel that getSortedChannels
						// lists first.
						return ((SWRAdapter) wsclient).getVirtChannelInfo().get(((SWRAdapter) wsclient).getSortedChannels()[x]).getParamName();
					case 1: 
					case 2: 
						String param = currentMeasureRange[channelnumber].getChannelParamName();
						// Falls back to the range's unit when no parameter name is set.
						return (param == null)? currentMeasureRange[channelnumber].getUnit(): param;
				}
				// Channels above 2 get the fixed letter "a".
				return "a";
		}
	}
	
	public int getChannelCalibration(int channel) {
		return xpCalibration[channel];
	}
	
	@Override
	public void createMeasureRange() {
		super.createMeasureRange();
		ArrayList<ArrayList<ArrayList<MeasureRange>>> list = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
		ArrayList<ArrayList<MeasureRange>> mrlist = new ArrayList<ArrayList<MeasureRange>>();
		
		ArrayList<ArrayList<MeasureRange>> pressureList = new ArrayList<ArrayList<MeasureRange>>();
		ArrayList<MeasureRange> pressureList2 = new ArrayList<MeasureRange>();
		MeasureRange m = new MeasureRange(MeasureRange.ConvertMode.LIGHT_Lx, getUnitInfo(Units.U_Lx).second, 0.0, 0);
		m.setChannelParamName("calcX");
		pressureList2.add(m);

		pressureList.add(pressureList2);
		list.add(pressureList);
		
		setMeasureRange(list);
	}
	
	public void setInitializeDefaultMeasureRange() {}
	
	public double getDefaultSampleRate() {
		return 10;
	}
}
