/*
 * Turns two-byte packets into per-channel readings in thousandths and loads each channel's
 * calibration from the adapter once connected. The constructor stores the adapter, adds one
 * channel and sizes the result array to the channel list. It calls onAdapterConnected if the link
 * is already open. onAdapterConnected waits on a new thread, then requests calibration data and
 * installs offset-gain parameters per channel through a listener. setChannelValues fills one slot
 * per channel and passes the array to the shared zero-point and range step.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class GSRSensor extends Sensor{

    public GSRSensor(WebsocketAdapter app){
        wsclient = app;
        addChannel(new Channel());
        this.returnvalues=new double[channels.size()];
        wsclient= app;
        if(wsclient!=null && wsclient.isConnected()){
            onAdapterConnected();
        }
    }
    @Override
    public double[] setChannelValues(byte[] bytes) {
        int bytesperchannel = 2;
        int numValues = bytes.length;
        StringBuilder logString = new StringBuilder();
        for(int i = 0; i < numValues; i++) {
            logString.append((bytes[i] & 0xff));
            logString.append(", ");
        }
        StringBuilder logString2 = new StringBuilder();
        for(int i = 0; i < numValues; i+=2) {
            logString2.append((bytes[i] & 0xff) | ((bytes[i + 1] & 0xff) << 8));
            logString2.append(", ");
        }

        // Decoding happens only when half the byte count equals getChannelsCount(1); channel i
        // reads bytes 2i and 2i+1 low byte first, so {0x10, 0x27} gives 10000 and stores 10.0.
        if(getChannelsCount(1)==(numValues/bytesperchannel)){
            for(int i =0;i < numValues;i+=bytesperchannel){
                int value = (bytes[i] & 0xff) | ((bytes[i+1] & 0xff) << 8);
                this.returnvalues[i/bytesperchannel]= (double)value/1000.0f;
            }
        }

        returnvalues = applyZeroPointAndMeasureRange();

        return returnvalues;

    }
    @Override
    public void onAdapterConnected() {
        Thread t = new Thread() {
            public void run() {
                try {
                    // The 500 ms pause runs off the calling thread; an interrupt is ignored and
                    // the request is still sent.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                AbstractSensorAdapter.DataListenerVariation2 listener = new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(final ArrayList<Pair<Integer, Float>> data) {
                        // Five calibration values per channel
                        for (int i = 0; i < getChannelsCount(1); i++) {
                            ChannelParameters cp = new ChannelParameters();
                            // Channel i takes entries 5i to 5i+2 as calcA, calcB and calcC, so
                            // channel 1 uses indices 5, 6 and 7; entries 5i+3 and 5i+4 are not
                            // read, and a list shorter than five times the channel count makes get
                            // throw.
                            cp.calcA = data.get(i*5).second;
                            cp.calcB = data.get((i*5)+1).second;
                            cp.calcC = data.get((i*5)+2).second;
                            // Each channel gets a fresh parameter object with B 0 and Mx 1 before
                            // it is stored.
                            cp.B = 0f;
                            cp.Mx = 1;
                            cp.equationType = ChannelParameters.EquationType.et_Offset_Gain;
                            cp.unitType = 0x00000012;
                            channels.get(i).setCalibrationParameters(cp);
                        }
                    }
                };
                wsclient.getSensorCalibrationParameters(getChannelsCount(1),listener);
            }
        };
        t.start();
    }

    @Override
    public String getChannelUnit(int index) {
        return "G";
    }

    @Override
    public double getDefaultSampleRate(){
        return 50;
    }

    @Override
    public int getMaxSampleRateInHz() {
        return 100;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {

    }

}
