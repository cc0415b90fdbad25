/*
 * Base class for the sensors in this package, turning virtual channels into local or global
 * indexes through the MainApplication found via the client's main activity. Its defaults store a
 * raw value per channel; the in/out overload only returns the current values. getMaxSampleRateInHz
 * derives the fastest rate from the adapter's period list.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.MainApplication;

public abstract class SWRSensor extends Sensor {

    public SWRSensor(SWRAdapter client) {
        super(client);
    }

    int getLocalSensorChannelFromGlobalApplChannel(int applchan) {
        return ((MainApplication) wsclient.getMainActivity().getApplication()).getLocalSensorChannelFromGlobalApplChannel(applchan);
    }

    public int getLocalSensorChannelFromvirtualSWRChannel(int chan) {
        return ((MainApplication) wsclient.getMainActivity().getApplication()).getLocalSensorChannelFromvirtualSWRChannel(chan);
    }


    public int getGlobalAppChannelFromVirtualChannel(int chan) {
        return ((MainApplication) wsclient.getMainActivity().getApplication()).getGlobalAppChannelFromVirtualChannel(chan);
    }


    @Override
    public double[] setChannelValues(int chan, double raw) {
        chan = getLocalSensorChannelFromvirtualSWRChannel(chan);
        // Writes the raw value unchanged into the local slot of returnvalues.
        returnvalues[chan] = raw;

        return returnvalues;
    }

    @Override
    public double[] setChannelValues(int chan, int inout, double raw) {
        return returnvalues;
    }


    @Override
    public Integer[] setRawChannelValues(int vchan, Integer rawval) {
        int chan = getGlobalAppChannelFromVirtualChannel(vchan);
        // Raw values are indexed by the global application channel, not the local one.
        returnRawValues[chan] = rawval;
        return returnRawValues;
    }

    @Override
    public double[] setChannelValues(byte[] measuredsensorvals) {
        // Byte input is not handled and yields null.
        return null;
    }


    @Override
    public int getMaxSampleRateInHz() {
        int maxfrq = 1;
        for (String s : ((SWRAdapter) getWsclient()).getFrequencyList()) {
            // Converts each period to a rate, e.g. 100 ms gives 10 Hz; the result is the largest,
            // but at least 1.
            int f = (int) (1000.0 / SWRAdapter.getFreqVal2ms(s));
            maxfrq = (maxfrq < f) ? f : maxfrq;
        }
        return maxfrq;
    }

}
