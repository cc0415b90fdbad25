/*
 * Converts four 16-bit light readings, labelled r, g, b and o, into absorbance in mode 0 or
 * transmission in mode 1. When the adapter connects, the class forces mode 0 and sends an
 * operation-mode request. setMode also resets the current measure range. setChannelValues adds
 * each channel's calcC to its raw count, applies the mode's formula and tare, and passes the four
 * values to the base class for zero point and range conversion.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.R;

import java.util.ArrayList;

public class ColorimeterSensor  extends Sensor{

	/**
	 * Scratch state for the channel being decoded; overwritten on each loop pass.
	 */
	private double aValue;
	private int rawval;
	private ChannelParameters cp;
 
	public ColorimeterSensor(WebsocketAdapter wsclient) {
		super(wsclient);
	 
		// setChannelValues writes indices 0..3, so getChannelsCount(1) must be at least 4 for the
		// array below.
		addChannel(new Channel());
		addChannel(new Channel());
		addChannel(new Channel());
		addChannel(new Channel());
		 
		// We must set the returnvalues array size
		// How much values at array at setChannelValues
		returnvalues = new double[getChannelsCount(1)];
		
		// Only when already connected does the constructor switch to mode 0 and send the
		// operation-mode request.
		if(this.wsclient != null && this.wsclient.isConnected()) {
			onAdapterConnected();
		}
	}
	 
	@Override
	public double[] setChannelValues(byte[] data) {
		
		// Reads four little-endian words from bytes 0..7, so data needs at least eight bytes.
		for(int channel=0;channel<4;channel++) {
			rawval = (data[channel*2] & 0xFF)| ((data[channel*2+1] & 0xFF) << 8);
			cp = channels.get(channel).getCalibrationParameters();
			
			aValue = rawval;
		
			// Raw 1000 with calcC 0 gives log10(1/0.1) = 1.0, and raw 10000 gives 0. A sum of 0
			// yields Infinity, and a negative sum yields NaN.
			if(mode == 0) { // Absorbtion
				//A = lg(I0/I) = -lg(I/I0) = lg(1/(I/I0))
				aValue  = (float) (Math.log10(1/((aValue+cp.calcC)/10000)));    
			} else { // Transmission
				// Raw 5000 with calcC 0 gives 50. The float cast drops precision from the double
				// result.
				aValue  = (float) ((aValue+cp.calcC)/100); 
			}
			aValue = applyTara(cp, aValue);

				
			
			returnvalues[channel] = aValue;

		}
		// The field now refers to the array the base class returns.
		returnvalues = applyZeroPointAndMeasureRange();
		return returnvalues; 
	}
	
	/**
	 * Returns the unit to draw when drawing a channel.
	 * 
	 */	
	@Override
	public String getChannelUnit(int ch) {
		// Mode 0 gives E, other modes T, followed by a letter per channel. A channel outside 0..3
		// gets only the first letter.
		StringBuilder sb = new StringBuilder();

		if(mode == 0) {
			sb.append("E");
		} else {
			sb.append("T");
		}
		switch(ch){
		case 0:
			sb.append("r");
			break;
		case 1:
			sb.append("g");
			break;
		case 2:
			sb.append("b");
			break;
		case 3:
			sb.append("o");
			break;
		}

		return sb.toString();
	}
	
	
	@Override
	public void onAdapterConnected() {
		// The base setup runs first; setMode(0) then also selects the mode 0 measure range.
		super.onAdapterConnected();
		setMode(0);
		// The reply is ignored; the listener does nothing.
		wsclient.setSensorOperationMode(1, 
				new AbstractSensorAdapter.DataListener() {
					
					@Override
					public void dataReceived(int requestId, byte[] data) {
					}
				});
	}
	
	@Override
	public void setMode(int mode) {
		super.setMode(mode);
		
		// Notify user of measure ranges etc to set
		setCurrentMeasureRange(mode, getChannelsCount(0));
	}
	
	@Override
	public ArrayList<ModeInfo> getModes(Context con) {
		ArrayList<ModeInfo> res = new ArrayList<ModeInfo>();
		// The ids 0 and 1 match the mode checks in setChannelValues and getChannelUnit.
		res.add(new ModeInfo(0, con.getString(R.string.colorabsorb)));
		res.add(new ModeInfo(1, con.getString(R.string.colortransmit)));
		return res;
	}
	
	@Override
	public int[] showTareButton() {
		// Tare is offered on all four channels.
		return new int[]{0,1,2,3};
	}
	
	@Override
	public void setInitializeDefaultMeasureRange() {
	}

	@Override
	public void createMeasureRange() {
		super.createMeasureRange();
		
		// Mode 0 gets four channel lists, each with one absorbance conversion; mode 1 gets four
		// with the transmission unit.
		ArrayList<ArrayList<ArrayList<MeasureRange>>> meas = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
		
		ArrayList<ArrayList<String>> descMeas = new ArrayList<ArrayList<String>>();
			
		{
			meas.add(new ArrayList<ArrayList<MeasureRange>>());

			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.COLORIMETER, getUnitInfo(Sensor.Units.U_Col_abs).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(0).add(u);
			}
			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.COLORIMETER, getUnitInfo(Sensor.Units.U_Col_abs).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(0).add(u);
			}
			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.COLORIMETER, getUnitInfo(Sensor.Units.U_Col_abs).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(0).add(u);
			}
			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.COLORIMETER, getUnitInfo(Sensor.Units.U_Col_abs).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(0).add(u);
			}
		}
		{
			meas.add(new ArrayList<ArrayList<MeasureRange>>());

			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.COLORIMETER, getUnitInfo(Sensor.Units.U_T).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(1).add(u);
			}
			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.COLORIMETER, getUnitInfo(Sensor.Units.U_T).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(1).add(u);
			}
			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.COLORIMETER, getUnitInfo(Sensor.Units.U_T).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(1).add(u);
			}
			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.COLORIMETER, getUnitInfo(Sensor.Units.U_T).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(1).add(u);
			}
		}

		// Replaces whatever the base createMeasureRange set up with these two modes.
		setMeasureRange(meas);	
	}
  
	@Override
	public int getMaxSampleRateInHz() {
		return 1;
	}
}
