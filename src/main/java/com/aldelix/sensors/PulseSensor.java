/*
 * Decodes a four-byte packet into two channels, a pulse value and a signal value. Each is
 * calibrated and tared, and then the array passes through the zero point and measure range step.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

public class PulseSensor extends Sensor {

    public PulseSensor(WebsocketAdapter wsclient) {
        super(wsclient);
        addChannel(new Channel());
        addChannel(new Channel());
        returnvalues = new double[getChannelsCount(1)];

        if (wsclient != null && wsclient.isConnected())
            onAdapterConnected();
    }

    public double[] setChannelValues(byte[] packetdata) {
        int fingerpulse = ((packetdata[0] & 0xff)) | ((packetdata[1] & 0xff) << 8);
        ChannelParameters cp = channels.get(0).getCalibrationParameters();
        // Only the low byte of each word is kept: bytes 0x48,0x01 give 0x0148, masked to 72,
        // before gain calcB and offset calcA.
        double aValue = fingerpulse & 0xff;
        aValue = aValue * cp.calcB + cp.calcA;
        returnvalues[0] = applyTara(cp, aValue);

        // The second channel reads bytes 2 and 3 the same way.
        fingerpulse = ((packetdata[2] & 0xff)) | ((packetdata[3] & 0xff) << 8);
        cp = channels.get(1).getCalibrationParameters();
        aValue = (double) (fingerpulse & 0xff);
        aValue = aValue * cp.calcB + cp.calcA;
        returnvalues[1] = applyTara(cp, aValue);

        returnvalues = applyZeroPointAndMeasureRange();

        return returnvalues;
    }

    public void setInitializeDefaultMeasureRange() {
        //NOT USED
    }

    public String getChannelUnit(int channelnumber) {
        if (channelnumber == 0) {
            return "Pulse";
        } else {
            return "Signal";
        }
    }

    public int getMaxSampleRateInHz() {
        return 20;
    }

}
