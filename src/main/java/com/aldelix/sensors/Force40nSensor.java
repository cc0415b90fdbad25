/*
 * Decodes two-byte force packets into one calibrated value offered in newtons or grams. The
 * constructor registers one channel, runs adapter setup at once if the connection is already open,
 * and selects a measure range. setChannelValues builds a signed reading in hundredths, applies
 * channel 0's gain and offset, and passes the array to the shared zero-point and range step.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class Force40nSensor extends Sensor{
    private double aValue;
    private ChannelParameters cp;
    public Force40nSensor(WebsocketAdapter app){
        super(app);
        addChannel(new Channel());
        this.returnvalues=new double[getChannelsCount(1)];
        if(wsclient!=null && wsclient.isConnected()){
            onAdapterConnected();
        }
        setCurrentMeasureRange(0,getChannelsCount(0));
    }

    @Override
    public void createMeasureRange(){
        super.createMeasureRange();
        ArrayList<ArrayList<ArrayList<MeasureRange>>> tmpRange = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
        ArrayList<ArrayList<MeasureRange>> arr = new ArrayList<ArrayList<MeasureRange>>();
        ArrayList<MeasureRange> arr2 = new ArrayList<MeasureRange>();
        Pair<MeasureRange.ConvertMode, String> tmpPair = new Pair<MeasureRange.ConvertMode, String>(
                MeasureRange.ConvertMode.FORCE_N,getUnitInfo(Units.U_N).second
                );
        // Two unit ranges, N then g, built without explicit factors, so no per-range scale enters
        // the decoding below.
        arr2.add(new MeasureRange(tmpPair.first, tmpPair.second));
        tmpPair = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.FORCE_g, getUnitInfo(Units.U_g).second);
        arr2.add(new MeasureRange(tmpPair.first, tmpPair.second));
        arr.add(arr2);
        tmpRange.add(arr);
        setMeasureRange(tmpRange);
    }

    @Override
    public double[] setChannelValues(byte[] bytes) {
        int bytesperchannel = 2;
        int numValues = bytes.length;
        // Decoding runs only when half the byte count equals getChannelsCount(1); otherwise the
        // previous array goes straight to the zero-point step.
        if(getChannelsCount(1)==(numValues/bytesperchannel)){
            // Little-endian: {0x10, 0x27} gives 10000, which the division below turns into 100.0.
            int value = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8);
            // Values above 32767 are folded into negatives by subtracting 65535.
            if(value>32767)value-=65535;
            cp = channels.get(0).getCalibrationParameters();
            aValue = value/100.0f;
            // calcB acts as gain and calcA as offset.
            aValue = aValue*cp.calcB+cp.calcA;
            this.returnvalues[0]=aValue;
        }
        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;

    }

    @Override
    public String getChannelUnit(int index) {
        return "F";
    }

    @Override
    public int getMaxSampleRateInHz() {
        return 16;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {

    }

    @Override
    public int[] showTareButton() {
        int[] tmp = new int[1];
        tmp[0]=0;
        return tmp;
    }
}
