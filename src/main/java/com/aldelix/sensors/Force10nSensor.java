/*
 * Turns raw force packets from a websocket adapter into one calibrated reading in newtons,
 * millinewtons or grams. The constructor registers two channels and sizes the result array. If the
 * connection is already open it runs adapter setup at once, then selects a measure range.
 * setChannelValues rebuilds a 32-bit sign-magnitude sample and scales it by the factor of the
 * selected unit range. It then applies channel 0's gain and offset and hands the array to the
 * shared zero-point and range step.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class Force10nSensor extends Sensor{
    private double aValue;
    private ChannelParameters cp;
    public Force10nSensor(WebsocketAdapter app){
        super(app);
        addChannel(new Channel());
        addChannel(new Channel());
        // getChannelsCount(1) is 2 here, so the array has two slots, but only slot 0 is written
        // below.
        this.returnvalues=new double[getChannelsCount(1)];
        if(wsclient!=null && wsclient.isConnected()){
            onAdapterConnected();
        }
        setCurrentMeasureRange(0,1);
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
        // One group holds three ranges in the order N, mN, g, all with the same factor;
        // setChannelValues indexes this list by findModeNumber on the current mode, so reordering
        // changes which entry is read.
        arr2.add(new MeasureRange(tmpPair.first, tmpPair.second, 6.481721545242416e-06, 0));
        tmpPair = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.FORCE_mN, getUnitInfo(Units.U_mN).second);
        arr2.add(new MeasureRange(tmpPair.first, tmpPair.second, 6.481721545242416e-06, 0));
        tmpPair = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.FORCE_g, getUnitInfo(Units.U_g).second);
        arr2.add(new MeasureRange(tmpPair.first, tmpPair.second, 6.481721545242416e-06, 0));
        arr.add(arr2);
        tmpRange.add(arr);
        setMeasureRange(tmpRange);
    }

    @Override
    public double[] setChannelValues(byte[] bytes) {
        int bytesperchannel = 2;
        int numValues = bytes.length;
        // With two bytes per channel and two channels, only 4- or 5-byte packets pass this
        // integer-division check; otherwise the previous array goes unchanged to the zero-point
        // step.
        if(getChannelsCount(1)==(numValues/bytesperchannel)){
            // Byte order is word-swapped: bytes[1] is the top byte, then bytes[0], bytes[3],
            // bytes[2]; {0x00, 0x80, 0x10, 0x00} gives 0x80000010, which becomes -16 below.
            int value = (((bytes[0] & 0xff) << 16) | ((bytes[1] & 0xff) << 24) | ((bytes[2] & 0xff) << 0)| ((bytes[3] & 0xff) << 8));
            cp = channels.get(0).getCalibrationParameters();
            // Sign-magnitude value: highest bit is the sign
            aValue = value&0x7FFFFFFF;
            if(((value & 0b1000_0000_0000_0000_0000_0000_0000_0000)!=0))
            aValue*=-1;
            double calk = ((MeasureRange) ((ArrayList) ((ArrayList) getMeasureRange().get(0)).get(0))
                    .get(findModeNumber(0, currentMeasureRange[0].getMrmode()))).getCalkFactors(0);
            aValue *= calk;
            // Gain calcB and offset calcA apply after the unit factor.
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
    public double getDefaultSampleRate() {
        return 20;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {

    }
    @Override
    public int getChannelsCount(int usage){
        int count = 1;
        switch(usage){
            case 1:
            case 3:
            case 4:
                count = 2;
                break;
        }
        return count;
    }

    @Override
    public int getMaxSampleRateInHz() {
        return 25;
    }

    @Override
    public int[] showTareButton() {
        int[] tmp = new int[1];
        tmp[0]=0;
        return tmp;
    }
}
