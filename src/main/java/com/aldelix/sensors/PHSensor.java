/*
 * Turns a two-byte reading into a pH value for one channel, using a fixed linear conversion
 * followed by per-channel offset and gain. onAdapterConnected fetches those parameters on a
 * background thread after a half-second sleep. Readings taken before the reply arrives use
 * whatever parameters the channel already holds.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class PHSensor extends Sensor {

	private double aValue;
	private ChannelParameters cp;
	private int c_ph_comp_mode = 0;
	private double f_ph_comp_temp = 23.0;

	// calibration
	private int[] xpCalibration = {2,0,0,0,0};

	public int getChannelCalibration(int i) {
		return xpCalibration[i];
	}

	public PHSensor(WebsocketAdapter wsclient) {
		this.wsclient = wsclient;

		addChannel(new Channel());
		returnvalues = new double[1];

		if (this.wsclient != null && this.wsclient.isConnected())
			onAdapterConnected();
	}

	public double[] setChannelValues(byte[] packetdata) {
		// A packet that is not two bytes per channel leaves returnvalues[0] as it was, but the
		// range step still runs.
		if (getChannelsCount(1) == packetdata.length / 2) {

			aValue = (double) ((packetdata[0]&0xff) | (packetdata[1] &0xff)<<8);
			// Raw 7000 maps to pH 7.0; raw 7592 gives 59.2, times -0.016892 is about -1.0, so pH
			// 6.0.
			aValue = (aValue - 7000) / 10;
			aValue = aValue * -0.016892 + 7.0;
			cp = channels.get(0).getCalibrationParameters();
			aValue = aValue * cp.calcB + cp.calcA;

			// Compensation scales the distance from calcA+7 by 298/(T+273); at the default 23.0
			// degrees the factor is 298/296.
			if (c_ph_comp_mode > 0)
				aValue = (float) ((aValue - (cp.calcA + 7.0F)) * (298.0 / (f_ph_comp_temp + 273.0)) + (cp.calcA + 7.0F));

			returnvalues[0] = aValue;
		}
		returnvalues = applyZeroPointAndMeasureRange();
		return returnvalues;
	}

	public String getChannelUnit(int channelnumber) {
		return "pH";
	}

	public int getMaxSampleRateInHz() {
		return 1;
	}

	public void setInitializeDefaultMeasureRange() {
		//NOT USED
	}
	@Override
	public void onAdapterConnected(){

		Thread tr = new Thread(){
			public void run() {

				try {
					sleep(500);
				} catch (Exception e) {}
				AbstractSensorAdapter.DataListenerVariation2 dl = new AbstractSensorAdapter.DataListenerVariation2(){
					public void dataReceived(ArrayList<Pair<Integer, Float>> pack) {

						for (int i =0; i < getChannelsCount(1);i++) {
							ChannelParameters cp = new ChannelParameters();
							// Each channel takes five consecutive reply entries; only the first
							// three are used, and B and Mx are fixed.
							cp.calcA = pack.get(i*5).second;
							cp.calcB = pack.get(i*5 + 1).second;
							cp.calcC = pack.get(i*5 + 2).second;
							cp.B     = 0;
							cp.Mx    = 1;
							cp.equationType = ChannelParameters.EquationType.et_Offset_Gain;
							cp.unitType =  22;
							channels.get(i).setCalibrationParameters(cp);
						}
					}
				};
				wsclient.getSensorCalibrationParameters(getChannelsCount(1), dl);
			}
		};
		tr.start();
	}

}
