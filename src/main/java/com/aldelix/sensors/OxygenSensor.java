/*
 * Converts four-byte packets from an oxygen probe into an oxygen reading on channel 0 and a
 * temperature on channel 1. Each value gets its channel's gain, offset and tara, and then the
 * whole array passes through the base class zero point and measure range step. Connecting, at
 * construction or later through onAdapterConnected, selects mode 0 (gas). setMode forwards a mode
 * to the adapter and picks the matching measure range from the table that createMeasureRange
 * builds.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.R;

import java.util.ArrayList;

public class OxygenSensor extends Sensor {
	/**
	 * Scratch values reused for both channels within one setChannelValues call.
	 */
	private double aValue;
	private ChannelParameters cp;
	private int rawval;

	// calibration
	private int[] xpCalibration = {1,0,0,0,0};


	/**
	 * Returns entry i of the fixed table {1,0,0,0,0}; an index outside 0..4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getChannelCalibration(int i) {
		return xpCalibration[i];
	}

	public OxygenSensor(WebsocketAdapter wsclient) {
		super(wsclient);
		addChannel(new Channel());	//O2 Gas / Fluid
		addChannel(new Channel());	//Temp

		returnvalues = new double[getChannelsCount(1)];

		if (wsclient != null && wsclient.isConnected())
			onAdapterConnected();
	}

	/**
	 * Reads two little-endian 16-bit words, bytes 0-1 for oxygen and bytes 2-3 for temperature, so
	 * the packet needs at least four bytes.
	 */
	public double[] setChannelValues(byte[] packetdata) {
		int i = 0;

		// Gas Channel
		// ------------
		rawval = ((packetdata[i++]&0xff)) | ((packetdata[i++] & 0xff) << 8);
		cp = channels.get(0).getCalibrationParameters();
		aValue = rawval;
		// Example: bytes 0xD2,0x00 give 210, which becomes 21.0 here; with gain calcB 1 and offset
		// calcA 0 the reading stays 21.0.
		aValue /= 10;
		aValue = aValue * cp.calcB + cp.calcA;

		// use tara mode from default units
		aValue = applyTara(cp, aValue);

		returnvalues[0] = aValue;


		// Temp Channel
		// ------------
		rawval = ((packetdata[i++] & 0xff)) | ((packetdata[i++] & 0xff) << 8);
		cp = channels.get(1).getCalibrationParameters();

		// values above 32767 are negative
		if (rawval > 32767) {
			// A raw word above 32767 becomes 32768 minus it, so 32868 gives -100 and then -10.0
			// after the division.
			aValue = 32768-rawval;
		} else {
			aValue = rawval;
		}

		aValue /= 10;
		aValue = aValue * cp.calcB + cp.calcA;

		// use tara mode from default units
		aValue = applyTara(cp, aValue);

		returnvalues[1] = aValue;

		// Runs only after both slots are filled; its returned array replaces returnvalues.
		returnvalues = applyZeroPointAndMeasureRange();

		return returnvalues;
	}

	public void setInitializeDefaultMeasureRange() {
		//NOT USED
	}
	@Override
	public void onAdapterConnected(){
		super.onAdapterConnected();
		setMode(0);
	}

	public void setMode(int modeNu){//default is Gas mode
		super.setMode(modeNu);
		wsclient.setSensorOperationMode(modeNu, new AbstractSensorAdapter.DataListener(){
			public void dataReceived(int command, byte[] payload) {
			}
		});
		setCurrentMeasureRange(modeNu, getChannelsCount(0));
	}

	public ArrayList<ModeInfo> getModes(Context targetContext) {
		ArrayList<ModeInfo> answer = new ArrayList<>();
		answer.add(new ModeInfo(0 , targetContext.getString(R.string.o2modegas)));
		answer.add(new ModeInfo(1 , targetContext.getString(R.string.o2modefluid)));
		return answer;
	}

	@Override
	public void createMeasureRange(){
		super.createMeasureRange();
		// Nesting is mode, then channel, then that channel's unit options; index 0 is gas and 1 is
		// fluid, matching getModes.
		ArrayList<ArrayList<ArrayList<MeasureRange>>> am = new ArrayList<>();
		ArrayList<ArrayList<MeasureRange>> bm;
		ArrayList<MeasureRange> cm;

		Pair<MeasureRange.ConvertMode, String> m ;

		// Mode O2 Gas: C
		bm = new ArrayList<>();
		cm = new ArrayList<>();
		m = new Pair<>(MeasureRange.ConvertMode.VOL_,getUnitInfo(Sensor.Units.U_Proz).second);
		cm.add(new MeasureRange(m.first, m.second));		bm.add(cm);
		cm = new ArrayList<>();
		m = new Pair<>(MeasureRange.ConvertMode.TEMP_C,getUnitInfo(Sensor.Units.U_DegC).second);
		cm.add(new MeasureRange(m.first, m.second));
		m = new Pair<>(MeasureRange.ConvertMode.TEMP_F,getUnitInfo(Sensor.Units.U_DegF).second);
		cm.add(new MeasureRange(m.first, m.second));
		m = new Pair<>(MeasureRange.ConvertMode.TEMP_K,getUnitInfo(Sensor.Units.U_DegK).second);
		cm.add(new MeasureRange(m.first, m.second));
		bm.add(cm);
		am.add(bm);

		// Mode: O fluid
		bm = new ArrayList<>();
		// In fluid mode the oxygen channel offers mg/l or percent, while temperature keeps the
		// same three units as gas mode.
		cm = new ArrayList<>();
		m = new Pair<>(MeasureRange.ConvertMode.O2_Vol_mgl,getUnitInfo(Sensor.Units.U_mgProl).second);
		cm.add(new MeasureRange(m.first, m.second));
		m = new Pair<>(MeasureRange.ConvertMode.O2_Vol_Proz,getUnitInfo(Sensor.Units.U_Proz).second);
		cm.add(new MeasureRange(m.first, m.second));
		bm.add(cm);
		cm = new ArrayList<>();
		m = new Pair<>(MeasureRange.ConvertMode.TEMP_C,getUnitInfo(Sensor.Units.U_DegC).second);
		cm.add(new MeasureRange(m.first, m.second));
		m = new Pair<>(MeasureRange.ConvertMode.TEMP_F,getUnitInfo(Sensor.Units.U_DegF).second);
		cm.add(new MeasureRange(m.first, m.second));
		m = new Pair<>(MeasureRange.ConvertMode.TEMP_K,getUnitInfo(Sensor.Units.U_DegK).second);
		cm.add(new MeasureRange(m.first, m.second));
		bm.add(cm);
		am.add(bm);

		setMeasureRange(am);
	}

	/**
	 * Returns a quantity label rather than a unit: "C" for channel 0 and "T" for every other
	 * channel number.
	 */
	public String getChannelUnit(int channelnumber) {
		if (channelnumber == 0)
			return "C"; //return concentration, not the unit
		else
			return "T";
	}

	public int getMaxSampleRateInHz() {
		return 100;
	}


}
