/*
 * Turns a flow reading into two channels: the ranged flow on channel 0, and on channel 1 a volume
 * that the sensor computes itself by integrating flow over wall-clock time. createMeasureRange
 * fixes one range per channel. getChannelsCount leaves the computed channel out of counts of type
 * 0 and 2. setChannelValues keeps the running total in calcedChannels between calls. The total is
 * reset when recording starts and grows only while MainApplication.isRecording is true.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.MainApplication;

import java.util.ArrayList;

public class SWRSpirometer extends SWRSensor {
    private int rawval;
    /**
     * Slot 0 holds the volume added by the latest sample; slot 1 holds the running volume total.
     */
    double calcedChannels[];
    /**
     * Number of channels computed here rather than delivered by the device; getChannelsCount
     * subtracts it for types 0 and 2.
     */
    int calculatedChannels[] = {1};
    /**
     * Long.MIN_VALUE marks that no sample has been seen yet, so the first call adds no volume.
     */
    long lasttime = Long.MIN_VALUE;
    double lastval;

    public SWRSpirometer(SWRAdapter sa) {
        super(sa);

        calcedChannels = new double[2];
        //create channel objects
        for (int i = 0; i < currentMeasureRange.length; i++) {
            addChannel(new Channel());
        }
        //create return values object
        returnvalues = new double[getChannelsCount(1)];
    }

    private ChannelParameters cp;

    @Override
    public int getChannelsCount(int type) {
        int count = currentMeasureRange.length;
        // With two current ranges, types 0 and 2 give 1 (the flow channel only) and any other type
        // gives 2.
        if (type == 0 || type == 2) {
            return count - calculatedChannels[0];
        }
        return count;
    }

    @Override
    public int getCalculatedChannelsCount() {
        return calculatedChannels[0];
    }

    @Override
    public double[] setChannelValues(double values[], boolean storespecialchannel) {
        // Copies only the device-delivered channels; slot 1 is filled from the integral below.
        for (int i = 0; i < getChannelsCount(0); i++) {
            returnvalues[i] = values[i];
        }
        // Slot 1 is saved before the ranging call and put back after it, so that call leaves the
        // volume slot as it was.
        double val = returnvalues[1];
        double[] ranged = applyZeroPointAndMeasureRange();
        returnvalues[1] = val;
        long time = System.currentTimeMillis();

        // Resets the total on the very first sample, or when recording has just switched from off
        // to on.
        if (!wasRecording && (wasRecording) != MainApplication.isRecording || lasttime == Long.MIN_VALUE) calcedChannels[1] = 0;

        // trapezoidal integration of the flow into the volume channel
        if (lastval < ranged[0]) calcedChannels[0] = lastval;
        else calcedChannels[0] = ranged[0];
        // The smaller value plus half the difference is the mean of the two flows: 2 and 4 give 2
        // + 1 = 3.
        calcedChannels[0] += Math.abs(lastval - ranged[0]) / 2;

        // Multiplies the mean flow by the elapsed seconds: a mean of 3 over 20 ms adds 0.06.
        calcedChannels[0] = lasttime == Long.MIN_VALUE ? 0 : calcedChannels[0] * (time - lasttime) / 1000D;
        if (MainApplication.isRecording) calcedChannels[1] += calcedChannels[0];
        wasRecording = MainApplication.isRecording;
        lasttime = time;
        lastval = ranged[0];
        returnvalues[1] = calcedChannels[1];
        val = returnvalues[1];
        // The ranged array replaces returnvalues, and slot 1 is set back to the total computed
        // here.
        returnvalues = applyZeroPointAndMeasureRange();
        returnvalues[1] = val;
        return returnvalues;
    }

    private int xpCalibration[] = {0, 0, 0, 0, 0};

    @Override
    public void setInitializeDefaultMeasureRange() {
    }

    @Override
    public ArrayList<String> modifyFrequencyList(ArrayList<String> ss) {
        ArrayList<String> ret = new ArrayList<String>();
        for (String s : ss) {
            // Converts each entry's interval in milliseconds to hertz and keeps rates up to 200
            // Hz: 5 ms gives 200 and is kept, 2 ms gives 500 and is dropped.
            double freq = 1000D / SWRAdapter.getFreqVal2ms(s);
            if (freq <= 200) ret.add(s);
        }
        return ret;
    }

    @Override
    public String getChannelUnit(int channel) {
        switch (channel) {
            case 0:
                return ((SWRAdapter) wsclient).getVirtChannelInfo().get(((SWRAdapter) wsclient).getSortedChannels()[channel]).getParamName();
            case 1:
                // Channel 1 shows the name "V" set in createMeasureRange, or falls back to the
                // range unit when no name is set.
                String cpname = currentMeasureRange[channel].getChannelParamName();
                return cpname == null ? currentMeasureRange[channel].getUnit() : cpname;
            default:
                return "a";
        }
    }

    @Override
    public int getChannelCalibration(int channel) {
        // Every entry is 0; an index above 4 throws ArrayIndexOutOfBoundsException.
        return xpCalibration[channel];
    }

    @Override
    public void createMeasureRange() {

        super.createMeasureRange();

        // The outer list holds one group whose entries list the selectable ranges per channel;
        // tempmeases holds the range in use for each channel.
        ArrayList<ArrayList<ArrayList<MeasureRange>>> meases = new ArrayList<>();
        ArrayList<MeasureRange> tempmeases = new ArrayList<>();

        //first channel
        ArrayList<ArrayList<MeasureRange>> temp1 = new ArrayList<>();
        ArrayList<MeasureRange> temp = new ArrayList<>();

        String mru = getUnitInfo(Sensor.Units.U_lPros).second;
        MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.VOL_ls, mru);

        tempmeases.add(mr);
        temp.add(mr);
        temp1.add(temp);

        //second channel

        mru = getUnitInfo(Sensor.Units.U_l).second;
        mr = new MeasureRange(MeasureRange.ConvertMode.VOL_l, mru);
        mr.setChannelParamName("V");
        tempmeases.add(mr);
        temp = new ArrayList<>();
        temp.add(mr);
        temp1.add(temp);
        meases.add(temp1);

        setMeasureRange(meases);
        setCurrentMeasureRange(tempmeases);
    }

    @Override
    public double getDefaultSampleRate() {
        return 50;
    }

}
