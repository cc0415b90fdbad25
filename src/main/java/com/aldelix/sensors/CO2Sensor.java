/*
 * Turns a two-byte reading from a CO2 probe into a calibrated value and declares the display
 * conversions it offers. The constructor creates two channels. If the websocket adapter is already
 * connected, it also starts the calibration download in onAdapterConnected, which runs on a
 * background thread and replaces each channel's ChannelParameters. setChannelValues reads channel
 * 0's parameters on every sample and applies a fixed cubic, then gain and offset, then tare. It
 * then hands the array to the base class for zero point and measure-range conversion.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class CO2Sensor  extends Sensor{
	/**
	 * Scratch state for the last sample; both fields are overwritten on every setChannelValues
	 * call.
	 */
	private double aValue;
	private int rawval;
	ChannelParameters cp;
	/**
	 * Looked up by getChannelCalibration; a channel index outside 0..4 throws.
	 */
	private int[] xpCalibration = {0,0,0,0,0};
	public CO2Sensor(WebsocketAdapter wsclient) {
		super(wsclient);

		addChannel(new Channel());
		addChannel(new Channel());
		
		// getChannelsCount(1) is 2 here, so there is one slot per created channel, though
		// setChannelValues writes only slot 0.
		returnvalues = new double[getChannelsCount(1)];
        
        if(this.wsclient != null && this.wsclient.isConnected()) {
            onAdapterConnected();
        }
        // getChannelsCount(0) is 1, so mode 0 starts with a single visible channel.
        setCurrentMeasureRange(0, getChannelsCount(0));
	}
	 
	@Override
	public int getChannelsCount(int which) {
		// Answers 2 for which = 1, 3 or 4 and 1 otherwise. Array sizing and the calibration
		// download use 2 while the measure range uses 1.
		return (which == 1 || which == 3 || which == 4)?2:1;
	};


	@Override
	public int getMaxSampleRateInHz() 
	{
		return 1;
	}
	 
	@Override
	public String getChannelUnit(int ch) 
	{
		return "\u03C6";
	}

	@Override
	public double[] setChannelValues(byte[] data) {
		
		// Unsigned little-endian 16-bit value: bytes 0x10, 0x27 give 0x2710 = 10000. The masks
		// stop sign extension, so the range is 0..65535, and data needs at least two bytes.
		rawval = (data[0] & 0xFF)| ((data[1] & 0xFF) << 8);
		aValue = (float)rawval;
		
		// Until the download finishes, this is the default object the Channel constructor made.
		cp = channels.get(0).getCalibrationParameters();
		
		// Cubic conversion of the raw reading to ppm
		double temp = aValue*aValue*aValue*-1.6987525e-6 + aValue*aValue*0.018303734 - aValue*67.579497 + 85535.864;
		
		// Gain calcB then offset calcA, filled from positions 1 and 0 of each five-entry
		// calibration block.
		aValue = temp*cp.calcB + cp.calcA;
		
		// Tare works on the calibrated value, before zero point and range conversion.
		aValue = applyTara(cp, aValue);
		returnvalues[0] = aValue;
		
		// The field is replaced by the array the base class returns, so later writes go to that
		// array.
		returnvalues = applyZeroPointAndMeasureRange();

		return returnvalues; 
	}
	
	@Override
	public void setInitializeDefaultMeasureRange() {
	}

    @Override
    public void onAdapterConnected() {
        // A separate thread keeps the half-second wait off the caller, which may be the
        // constructor.
        new Thread(){
            public void run(){
                // An interrupted wait is ignored and the request is still sent.
                try {sleep(500);} catch (Exception e) {};
                AbstractSensorAdapter.DataListenerVariation2 listener = new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer, Float>> calibrationParams) {
                        // Five values per channel in the order calcA, calcB, calcC, B, Mx. With
                        // two channels, the list needs at least 10 entries, or get throws.
                        for(int i=0;i<getChannelsCount(1);i++) {
                            ChannelParameters cp = new ChannelParameters();
                            int x=5*i;

                            cp.calcA = calibrationParams.get(x + 0).second;
                            cp.calcB = calibrationParams.get(x + 1).second;
                            cp.calcC = calibrationParams.get(x + 2).second;
                            cp.B = calibrationParams.get(x + 3).second;
                            cp.Mx = calibrationParams.get(x + 4).second;
                            cp.equationType = ChannelParameters.EquationType.et_Offset_Gain;
                            cp.unitType = 39;
                            // setChannelValues picks up the new object on its next call.
                            channels.get(i).setCalibrationParameters(cp);
                        }
                    }
                };

                // Asks for getChannelsCount(1) = 2 parameter sets; the listener above stores them.
                wsclient.getSensorCalibrationParameters(getChannelsCount(1), listener);
            }
        }.start();
    }

	@Override
	public int getChannelCalibration(int ch) {
		return xpCalibration[ch];
	}
	
	@Override
	public void createMeasureRange() {
		super.createMeasureRange();
		
		// Nested as mode, then channel, then the conversions selectable for that channel.
		ArrayList<ArrayList<ArrayList<MeasureRange>>> meas = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
		
		
		ArrayList<ArrayList<String>> descMeas = new ArrayList<ArrayList<String>>();


		{
			
			// Only mode 0 exists, with one channel offering ppm and volume percent.
			meas.add(new ArrayList<ArrayList<MeasureRange>>());
			
			
			
			// Fix measure modes
			ArrayList<MeasureRange> conv1 = new ArrayList<MeasureRange>();
										
			Pair<MeasureRange.ConvertMode, String> added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.PARTS_ppm, getUnitInfo(Sensor.Units.U_ppm).second); 			
				conv1.add(new MeasureRange(added.first, added.second));
				
			added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.PARTS_CO2_Vol, getUnitInfo(Sensor.Units.U_Proz).second); 			
			conv1.add(new MeasureRange(added.first, added.second));
				
			meas.get(0).add(conv1);
							
		}
		setMeasureRange(meas);	
	} 

}
