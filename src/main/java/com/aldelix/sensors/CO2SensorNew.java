/*
 * Turns a two-byte reading from a CO2 probe into a calibrated value and declares its ppm and
 * volume-percent conversions. The constructor creates two channels, but every channel count
 * reported is 1. As a result, only one value is returned and only one calibration set is
 * downloaded. onAdapterConnected fetches that set on a background thread into channel 0.
 * setChannelValues then scales the raw count, subtracts calcC, applies a fixed quadratic and the
 * gain and offset, and passes the result to the base class for zero point and range conversion.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class CO2SensorNew  extends Sensor{
	private double aValue;
	private int rawval;
	ChannelParameters cp;
	/**
	 * Looked up by getChannelCalibration; only index 0 holds a non-zero entry, and an index above
	 * 4 throws.
	 */
	private int[] xpCalibration = {1,0,0,0,0};
	public CO2SensorNew(WebsocketAdapter wsclient) {
		super(wsclient);

		addChannel(new Channel());
		addChannel(new Channel());
		
		// getChannelsCount(1) is 1 here, so the array has a single slot although two channels
		// exist.
		returnvalues = new double[getChannelsCount(1)];
        
        // Calibration is fetched only if the adapter is already connected at construction.
        if(this.wsclient != null && this.wsclient.isConnected()) {
            onAdapterConnected();
        }
        setCurrentMeasureRange(0, getChannelsCount(0));
	}
	 
	@Override
	public int getChannelsCount(int which) {
		// Answers 1 for every argument. The download loop therefore fills only channel 0, and
		// channel 1 keeps its default parameters.
		return 1;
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
		
		// Unsigned little-endian 16-bit value in 0..65535; data needs at least two bytes.
		rawval = (data[0] & 0xFF)| ((data[1] & 0xFF) << 8);
		aValue = (float)rawval;

		// This is the default ChannelParameters until the calibration download replaces it.
		cp = channels.get(0).getCalibrationParameters();
		
		// Quadratic conversion of the offset-corrected reading to ppm
		aValue = aValue/10000 - cp.calcC;
		// With raw 10000 and calcC 0, aValue is 1.0, so temp = 108599 - 231151 + 123312 = 760
		// before gain and offset.
		double temp = 108599.0 * aValue * aValue - 231151 * aValue + 123312;
		
		// Gain calcB then offset calcA, as stored from positions 1 and 0 of the calibration block.
		aValue = temp*cp.calcB + cp.calcA;

		// No tare step runs here; the calibrated value goes straight to the base class.
		returnvalues[0] = aValue;
		
		// The field now refers to the array the base class returns.
		returnvalues = applyZeroPointAndMeasureRange();

		return returnvalues; 
	}
	
	@Override
	public void setInitializeDefaultMeasureRange() {
	}

    @Override
    public void onAdapterConnected() {
        // The wait runs on its own thread so the caller is not blocked; an interruption is
        // ignored.
        new Thread(){
            public void run(){
                try {sleep(500);} catch (Exception e) {};
                AbstractSensorAdapter.DataListenerVariation2 listener = new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer, Float>> calibrationParams) {
                        // Runs once, reading calibrationParams indices 0..4; fewer than five
                        // entries throws.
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
                            channels.get(i).setCalibrationParameters(cp);
                        }
                    }
                };

                // Requests one parameter set.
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
		
		ArrayList<ArrayList<ArrayList<MeasureRange>>> meas = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
		
		
		ArrayList<ArrayList<String>> descMeas = new ArrayList<ArrayList<String>>();


		{
			
			// A single mode with one channel list offering ppm and volume percent.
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
