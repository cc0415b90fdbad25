/*
 * Reads a five-channel weather module whose measure ranges and units cover pressure, temperature,
 * humidity, light and height. After connection a background thread waits 500 ms and requests
 * calibration parameters, which are stored per channel. setChannelValues decodes each packet's
 * 16-bit values, treats channels 1 and 4 as signed and applies offset and gain once parameters are
 * present. createMeasureRange lists the selectable units per channel and takes the first of each
 * as current.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class WeatherSensor extends Sensor {
	private int rawval;
	private ChannelParameters cp;
	/**
	 * Returned per channel by getChannelCalibration; a channel index above 4 throws.
	 */
	private int[] xpCalibration = new int[]{1,1,0,0,1};
	
	public WeatherSensor(WebsocketAdapter adapter) {
		super(adapter);
		addChannel(new Channel());
		addChannel(new Channel());
		addChannel(new Channel());
		addChannel(new Channel());
		addChannel(new Channel());
		// Sized only after the five channels exist, since getChannelsCount is used for the length.
		returnvalues = new double[getChannelsCount(1)];

		if (wsclient != null && wsclient.isConnected()) onAdapterConnected();
	}
	
	@Override
	public double[] setChannelValues(byte[] data) {
		// One value per byte pair, and pair i is matched to channel i.
		for (int i = 0; i < data.length / 2; i++) {
			rawval = (data[i * 2 + 1] & 0xFF) << 8 | (data[i * 2] & 0xFF);
			cp = channels.get(i).getCalibrationParameters();
			double result = rawval;
			
			// Two's complement for these channels: 0xFFF6 reads as 65526 and becomes -10.
			if (i == 1 || i == 4) if (rawval > 32767) result = rawval - 65536; // signed channels
			
			// Until the calibration reply arrives cp is null and the raw value is kept; raw 1000
			// with calcB 0.1 and calcA 5 gives 105.
			if (cp != null) result = result * cp.calcB + cp.calcA;
			returnvalues[i] = result;
		}

		returnvalues = applyZeroPointAndMeasureRange();
		
		return returnvalues;
	}
	
	@Override
	public void onAdapterConnected() {
		new Thread() {
			public void run() {
				// An interrupted sleep is ignored and the request is still sent.
				try { sleep(500);}catch (Exception e) {}
				
				AbstractSensorAdapter.DataListenerVariation2 listener = new AbstractSensorAdapter.DataListenerVariation2() {
					public void dataReceived(ArrayList<Pair<Integer, Float>> parameters) {
						for (int i = 0; i < getChannelsCount(1); i++) {
							ChannelParameters cp = new ChannelParameters();
							// Five floats per channel in fixed order, so channel 2 reads entries
							// 10 to 14.
							cp.calcA = parameters.get((i*5)).second;
							cp.calcB = parameters.get((i*5)+1).second;
							cp.calcC = parameters.get((i*5)+2).second;
							cp.B = parameters.get((i*5)+3).second;
							cp.Mx = parameters.get((i*5)+4).second;
							cp.equationType = ChannelParameters.EquationType.et_Offset_Gain;
							channels.get(i).setCalibrationParameters(cp);
						}
					}
				};
				
				wsclient.getSensorCalibrationParameters(getChannelsCount(1), listener);
			}
		}.start();
	}
	
	@Override
	public int getChannelCalibration(int channel) {
		return xpCalibration[channel];
	}
	
	@Override
	public void createMeasureRange() {
		super.createMeasureRange();
		ArrayList<ArrayList<ArrayList<MeasureRange>>> list = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
		ArrayList<MeasureRange> range = new ArrayList<MeasureRange>();
		
		// A single mode holding five channel lists; the first range of each list also goes into
		// range, which becomes the current selection.
		ArrayList<ArrayList<MeasureRange>> pressureList = new ArrayList<ArrayList<MeasureRange>>();
		ArrayList<MeasureRange> pressureList2 = new ArrayList<MeasureRange>();
		MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.PRESSURE_hpa, getUnitInfo(Units.U_hPa).second);
		range.add(mr);
		pressureList2.add(mr);
		pressureList2.add(new MeasureRange(MeasureRange.ConvertMode.PRESSURE_mbar, getUnitInfo(Units.U_mBar).second));
		pressureList.add(pressureList2);
		
		ArrayList<MeasureRange> tempList2 = new ArrayList<MeasureRange>();
		mr = new MeasureRange(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Units.U_DegC).second);
		tempList2.add(mr);
		range.add(mr);
		tempList2.add(new MeasureRange(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Units.U_DegF).second));
		tempList2.add(new MeasureRange(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Units.U_DegK).second));
		pressureList.add(tempList2);
		
		ArrayList<MeasureRange> estList2 = new ArrayList<MeasureRange>();
		mr = new MeasureRange(MeasureRange.ConvertMode.HUMIDITY_, getUnitInfo(Units.U_Proz).second);
		range.add(mr);
		estList2.add(mr);
		pressureList.add(estList2);
		
		ArrayList<MeasureRange> lightList2 = new ArrayList<MeasureRange>();
		mr = new MeasureRange(MeasureRange.ConvertMode.LIGHT_Lx, getUnitInfo(Units.U_Lx).second);
		range.add(mr);
		lightList2.add(mr);
		pressureList.add(lightList2);
		
		ArrayList<MeasureRange> heightList2 = new ArrayList<MeasureRange>();
		mr = new MeasureRange(MeasureRange.ConvertMode.LEN_m, getUnitInfo(Units.U_Len_m).second);
		range.add(mr);
		heightList2.add(mr);
		pressureList.add(heightList2);
		list.add(pressureList);

		setMeasureRange(list);
		setCurrentMeasureRange(range);
	}
	
	public String getChannelUnit(int channelnumber) {
		switch(channelnumber) {
			case 0:
				return "p";
				
			case 1:
				return "T";
				
			case 2:
				return "RH";
			
			case 3:
				return "E";
				
			// Covers channel 4 and any higher index.
			default:
				return "h";
		}
	}
	
	public void setInitializeDefaultMeasureRange() {}
	
	public int getMaxSampleRateInHz() {
		return 5;
	}
}
