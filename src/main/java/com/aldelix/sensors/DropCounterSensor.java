/*
 * Reads a single 16-bit little-endian count, applies the channel's calibration gain, offset and
 * tare, and stores the result both on the channel and in the returned array. clearValues restarts
 * the count by subtracting the last stored value from the calibration parameter B. No measure
 * ranges are set up.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

public class DropCounterSensor extends Sensor {

    public DropCounterSensor(WebsocketAdapter w) {
        super(w);
        this.addChannel(new Channel());
        this.returnvalues = new double[getChannelsCount(1)];
        if (this.wsclient != null && this.wsclient.isConnected())
            this.onAdapterConnected();
    }

    @Override
    public double[] setChannelValues(byte[] x) {
        int rawval = (((x[0] & 0xFF)) | ((x[1] & 0xFF) << 8));
	    ChannelParameters cp = this.channels.get(0).getCalibrationParameters();
	    /* Scale and shift the measurement values */
        double aValue = rawval;
	    if (aValue < 0)
		    aValue = 0;
        aValue = aValue * cp.calcB + cp.calcA;
        aValue = applyTara(cp, aValue);
        // The value is stored on the channel so that clearValues can read it later.
        this.channels.get(0).setValue(aValue);
        this.returnvalues[0] = aValue;
        this.returnvalues = applyZeroPointAndMeasureRange();
        return this.returnvalues;
    }

    @Override
    public void clearValues() {
        ChannelParameters p;
        p = this.channels.get(0).getCalibrationParameters();
        // Each call subtracts the last stored value again, so two calls with no new data in
        // between subtract it twice.
        p.B += -1.0 * this.channels.get(0).getValue();
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
    }

    @Override
    public String getChannelUnit(int channel) {
        return "C";
    }

    @Override
    public int getMaxSampleRateInHz() {
        return 5;
    }

}
