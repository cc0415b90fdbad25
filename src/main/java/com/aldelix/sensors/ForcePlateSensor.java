/*
 * Reads force-plate packets made of a sign word and a magnitude word and produces a single value
 * in newtons or kilograms. The constructor registers two channels but sizes the result array for
 * one. It arms a one-time zeroing flag and runs adapter setup when already connected.
 * setChannelValues calibrates with channel 1's parameters and applies the tare. On the first
 * packet it starts a background thread that later shifts channel 1's offset B. The aValue field is
 * shared between packet handling and that thread.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class ForcePlateSensor extends Sensor{

    private double aValue;

    private boolean tara = false;

    private ChannelParameters cp;
    public ForcePlateSensor(WebsocketAdapter app){
        super(app);
        addChannel(new Channel());
        addChannel(new Channel());
        tara=true;
        // getChannelsCount(0) is 1, so only slot 0 exists.
        this.returnvalues=new double[getChannelsCount(0)];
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
        arr2.add(new MeasureRange(tmpPair.first, tmpPair.second));
        tmpPair = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.FORCE_kg, getUnitInfo(Units.U_kg).second);
        arr2.add(new MeasureRange(tmpPair.first, tmpPair.second));
        arr.add(arr2);
        tmpRange.add(arr);
        setMeasureRange(tmpRange);
    }

    @Override
    public double[] setChannelValues(byte[] bytes) {
        // No length check, so fewer than four bytes throws; both words are little-endian, and {1,
        // 0, 0xE8, 0x03} gives sign 1 and magnitude 1000, which becomes -100.0 after the divide
        // and sign step.
        int sign = bytes[0+0] & 0xff | (bytes[0+1] & 0xff) << 8;
        int value = bytes[0+2] & 0xff | (bytes[0+3] & 0xff) << 8;
        cp = channels.get(1).getCalibrationParameters();
        aValue = value;
        aValue/=10.0f;

        // Only a sign word of exactly 1 negates; any other value leaves the reading positive.
        if(sign==1)aValue*=-1;

        aValue = aValue*cp.calcB+cp.calcA;
        // Tare follows gain and offset, using the same channel 1 parameters.
        aValue = applyTara(cp,aValue);
        if(tara==true){
            tara = false;
            // Zero the plate once, 2 s after the first reading
            new Thread(){
               public void run(){
                   try{
                       Thread.sleep(2000);
                       // The thread reads aValue when it wakes, so the value subtracted is
                       // whichever reading is latest after 2 s; an exception, including an
                       // interrupt during the sleep, is swallowed and B is left as it was.
                       ChannelParameters newCP = channels.get(1).getCalibrationParameters();
                       newCP.B+=aValue*-1;
                   }catch(Exception e){
                   }
               }
            }.start();
        }
        this.returnvalues[0]=aValue;
        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;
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
    public double getDefaultSampleRate(){
        return 100;
    }

    @Override
    public String getChannelUnit(int index) {
        return "F";
    }

    @Override
    public int getMaxSampleRateInHz() {
        return 100;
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
