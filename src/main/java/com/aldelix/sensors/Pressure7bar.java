/*
 * Converts a two-byte pressure reading into a calibrated value for one channel, with the sensor
 * range chosen by mode. setMode asks the adapter to switch range and, when the reply confirms,
 * reloads the calibration through onAdapterConnected. That method also runs at construction if the
 * adapter is already connected.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class Pressure7bar extends Sensor {
	double aValue;
	ChannelParameters cp;
	int rawval;

	public Pressure7bar(WebsocketAdapter wsclient) {
		super(wsclient);
		addChannel(new Channel());
		returnvalues = new double[getChannelsCount(1)];

		if (wsclient != null && wsclient.isConnected())
			onAdapterConnected();
	}


	public double[] setChannelValues(byte[] packetdata) {
		cp = channels.get(0).getCalibrationParameters();

		// Little-endian: byte 0 is the low byte.
		rawval = ((packetdata[0]&0xff)) | ((packetdata[1] & 0xff) << 8);

		// mode 1: lower 15 bits scaled by calcC
		if (mode ==1) {
			// Example: bytes 0x64,0x80 give 0x8064; the mask keeps 100, which is then multiplied
			// by calcC.
			aValue = (double) (rawval & 0b01111111_11111111);
			aValue = aValue * cp.calcC;
		}
		else {
			// In mode 0 the full 16-bit word goes straight to gain and offset.
			aValue = rawval;
		}
		aValue = aValue * cp.calcB + cp.calcA;

		returnvalues[0] = aValue;

		returnvalues = applyZeroPointAndMeasureRange();

		return returnvalues;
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
				} catch (Exception e) {
					e.printStackTrace();
				}
				AbstractSensorAdapter.DataListenerVariation2 dl = new AbstractSensorAdapter.DataListenerVariation2(){
					public void dataReceived(ArrayList<Pair<Integer, Float>> pack) {
						for (int i =0; i < getChannelsCount(1);i++) {
							ChannelParameters cp = new ChannelParameters();
							cp.calcA = pack.get(i*5).second;
							cp.calcB = pack.get(i*5 + 1).second;
							cp.calcC = pack.get(i*5 + 2).second;
							// Unlike PHSensor, B and Mx come from reply entries 3 and 4 instead of
							// being fixed.
							cp.B     = pack.get(i*5 + 3).second;
							cp.Mx    = pack.get(i*5 + 4).second;
							cp.equationType = ChannelParameters.EquationType.et_Offset_Gain;
							cp.unitType = 39;
							channels.get(i).setCalibrationParameters(cp);
						}
					}
				};
				wsclient.getSensorCalibrationParameters(getChannelsCount(1), dl);
			}

		};
		tr.start();
	}



	public ArrayList<ModeInfo> getModes(Context targetContext) {
		ArrayList<ModeInfo> answer = new ArrayList<>();
		// Mode 1 is listed before mode 0; each entry carries its own mode number.
		answer.add(new ModeInfo(1 , "0..2000 hPa"));
		answer.add(new ModeInfo(0 , "0..7000 hPa"));
		return answer;
	}

	public void setMode(int modeNu){
		super.setMode(modeNu);
		AbstractSensorAdapter.DataListener dl = new AbstractSensorAdapter.DataListener(){
			public void dataReceived(int command, byte[] payload) {
				// Replies whose third byte is anything other than 0x18 are ignored.
				if (payload[2] == 0x18) //reload calibration after the range switch
					onAdapterConnected();
			}
		};
		wsclient.setSensorRange((byte)0x01, modeNu, dl);
	}

	public String getChannelUnit(int channelnumber) {
		return "p";
	}

	public int getMaxSampleRateInHz() {
		return 200;
	}


}
