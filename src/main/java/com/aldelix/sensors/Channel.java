/*
 * Holds one channel's latest value and its calibration parameters. The constructor supplies a
 * fresh ChannelParameters, so reads before any setCalibrationParameters call get that default
 * object.
 */
package com.aldelix.sensors;

import com.aldelix.measure.ChannelParameters;

public class Channel {

	private double currentvalue;
	private ChannelParameters cp;
	
	public Channel() {
		cp = new ChannelParameters();
	}
	
	public void setValue(double currentvalue) {
		this.currentvalue = currentvalue;
	}
	
	public double getValue() {
		return this.currentvalue;
	}
	
	public void setCalibrationParameters(ChannelParameters cp) {
		this.cp = cp;
	}
	
	public ChannelParameters getCalibrationParameters() {
		return this.cp;
	}
}
