/*
 * Converts two-byte force packets into one calibrated reading that can be shown in newtons,
 * millinewtons or grams. Construction adds a single channel and sizes the result array. It starts
 * adapter setup immediately when the link is already up, then picks a measure range. Each packet
 * passes through setChannelValues, which yields a signed value in hundredths. It calibrates that
 * value with channel 0's parameters and finishes through the shared zero-point and range step.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class Force4nSensor extends Sensor{
    private double aValue;
    private ChannelParameters cp;
    public Force4nSensor(WebsocketAdapter app){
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
        // Three unit ranges in the order N, mN, g, created without factor arguments; unlike the
        // ten-newton variant, decoding reads no per-range scale.
        arr2.add(new MeasureRange(tmpPair.first, tmpPair.second));
        tmpPair = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.FORCE_mN, getUnitInfo(Units.U_mN).second);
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
        // A packet whose half-length differs from getChannelsCount(1) is not decoded, and the old
        // array is still run through the zero-point step.
        if(getChannelsCount(1)==(numValues/bytesperchannel)){
            // Low byte first: {0xF4, 0x01} gives 500, i.e. 5.0 after the division.
            int value = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8);
            // Readings above 32767 become negative by subtracting 65535.
            if(value>32767)value-=65535;
            cp = channels.get(0).getCalibrationParameters();
            aValue = value/100.0f;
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
