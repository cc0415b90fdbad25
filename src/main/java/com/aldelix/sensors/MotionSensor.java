/*
 * Sensor with three channels decoded from a six-byte frame of three little-endian 16-bit words.
 * Each word is scaled, passed through its channel's calibration line and tare, and stored in
 * returnvalues before the base class applies zero point and measure range. The selected mode
 * changes the reported sample rates and is sent to the adapter whenever it is set.
 */
package com.aldelix.sensors;

import android.content.Context;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.R;

import java.util.ArrayList;

public class MotionSensor extends Sensor {

    private ChannelParameters cp;
    private int rawval;
    private double aValue;

    public MotionSensor(WebsocketAdapter adapter) {
        super(adapter);

        this.addChannel(new Channel());// Distance in m
        this.addChannel(new Channel());// Velocity in m/s
        this.addChannel(new Channel());// Acceleration in m/s^2
        // Sized after the three channels are added, so it can hold one value per channel.
        returnvalues = new double[getChannelsCount(1)];
        // Starts the connection handling at once when the adapter is already connected.
        if ((wsclient != null) && (wsclient.isConnected()))
            onAdapterConnected();
    }

    @Override
    public double[] setChannelValues(byte[] data) {

        // Bytes 0 and 1 form an unsigned value, low byte first; for example, 0xE8, 0x03 gives
        // 1000, which scales to 1.0 before calibration.
        rawval = ((data[0] & 0xff) | ((data[1] & 0xff) << 8));
        cp = channels.get(0).getCalibrationParameters();
        aValue = (float) rawval / 1000.0f;
        aValue = cp.calcB * aValue + cp.calcA;
        aValue = applyTara(cp, aValue);
        returnvalues[0] = aValue;

        // values above 0x7fff are treated as negative
        rawval = ((data[2] & 0xff) | ((data[3] & 0xff) << 8));
        cp = channels.get(1).getCalibrationParameters();
        // Values above 0x7fff become 32768 - rawval, so 0x8001 gives -1 and then -0.001. The
        // acceleration word below uses the same rule with a divisor of 100.
        if (rawval > 0x7fff)
            aValue = (32768 - rawval) / 1000.0f;
        else
            aValue = rawval / 1000.0f;
        aValue = cp.calcB * aValue + cp.calcA;
        aValue = applyTara(cp, aValue);
        returnvalues[1] = aValue;

        rawval = ((data[4] & 0xff) | ((data[5] & 0xff) << 8));
        cp = channels.get(2).getCalibrationParameters();
        if (rawval > 0x7fff)
            aValue = (32768 - rawval) / 100.0f;
        else
            aValue = rawval / 100.0f;
        aValue = cp.calcB * aValue + cp.calcA;
        aValue = applyTara(cp, aValue);
        returnvalues[2] = aValue;
        // The final array comes from the base class and replaces the one filled above.
        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;
    }

    /**
     * Mode 1 allows 50 Hz; any other mode allows 10 Hz.
     */
    @Override
    public int getMaxSampleRateInHz() {
        // 10 or 50 Hz
        return  ((mode==1) ? 50 : 10);
    }

    /**
     * Mode 0 defaults to 10 Hz; any other mode defaults to 5 Hz.
     */
    @Override
    public double getDefaultSampleRate() {
        // 5 or 10 Hz
        return ((mode==0) ? 10.0 : 5.0);
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // The adapter is told the new mode with a listener that ignores any reply.
        AbstractSensorAdapter.DataListener callback = new AbstractSensorAdapter.DataListener() {
            @Override
            public void dataReceived(int dataLength, byte[] data) {

            }
        };
        wsclient.setSensorRange(255, mode, callback);
    }

    @Override
    public ArrayList<ModeInfo> getModes(Context ctx) {
        ArrayList<ModeInfo> modes = new ArrayList<ModeInfo>();

        // Mode 1 is listed first and labelled 2 m; mode 0 is labelled 10 m.
        modes.add(new ModeInfo(1, ctx.getString(R.string.motiondistance) + ": 2 m"));
        modes.add(new ModeInfo(0, ctx.getString(R.string.motiondistance) + ": 10 m"));

        return modes;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
    }

    @Override
    public String getChannelUnit(int index)
    {
        // Index 0 gives "s" and 1 gives "v"; every other index, negative ones included, gives "a".
        switch(index)
        {
            case 0 : return "s";// Distance in m
            case 1 : return "v";// Velocity in m/s
            default: return "a";// Acceleration in m/s^2
        }
    }
}
