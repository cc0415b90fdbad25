/*
 * Turns angle increments from a rotary sensor into a running angle, an angular velocity and an
 * angular acceleration. Each increment goes through setChannelValues(chan, inout), which derives
 * all three values from the sampling period. The array overload passes no new data; it only zeroes
 * the values when recording starts or stops. getChannelsCount separates the one measured channel
 * from the two derived ones.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.MainApplication;

import java.util.ArrayList;

public class SWRRotary extends SWRSensor {
    private ChannelParameters cp;
    private int rawval;
    /**
     * Snapshot of the previous values; acceleration needs the velocity from before the update.
     */
    private double[] savedChannels = new double[3];
    /**
     * The last two of the three channels are derived, not measured.
     */
    int[] calculatedChannels = {2};
    private int[] xpCalibration = {0, 0, 0, 0, 0};

    public SWRRotary(SWRAdapter client) {
        super(client);

        for (int i = 0; i < currentMeasureRange.length; i++) addChannel(new Channel());
        returnvalues = new double[getChannelsCount(1)];
    }

    @Override
    public void createMeasureRange() {
        super.createMeasureRange();
        ArrayList<ArrayList<ArrayList<MeasureRange>>> measureRange = new ArrayList<>();
        ArrayList<MeasureRange> currentMeasureRangeArray = new ArrayList<>();
            ArrayList<ArrayList<MeasureRange>> channelLine = new ArrayList<>();
                ArrayList<MeasureRange> channel = new ArrayList<>();
                MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.SWR_DEGREES, getUnitInfo(Units.U_Deg).second);
                currentMeasureRangeArray.add(mr);
                channel.add(mr);
            channelLine.add(channel);
                channel = new ArrayList<>();
                mr = new MeasureRange(MeasureRange.ConvertMode.DEFAULT, getUnitInfo(Units.U_Deg_s).second);
                mr.setChannelParamName("\u03C9");
                currentMeasureRangeArray.add(mr);
                channel.add(mr);
            channelLine.add(channel);
                channel = new ArrayList<>();
                mr = new MeasureRange(MeasureRange.ConvertMode.DEFAULT, getUnitInfo(Units.U_Deg_s2).second);
                mr.setChannelParamName("\u03B1");
                currentMeasureRangeArray.add(mr);
                channel.add(mr);
            channelLine.add(channel);
        measureRange.add(channelLine);
        setMeasureRange(measureRange);
        setCurrentMeasureRange(currentMeasureRangeArray);
    }

    @Override
    public double[] setChannelValues(int chan, double inout) {
        // The channel argument is not used; every increment feeds all three channels.
        long system = System.currentTimeMillis();
        for (int i = 0; i < getChannelsCount(1); i++) savedChannels[i] = returnvalues[i];
        long freq = SWRAdapter.getFreqVal2ms(getWsclient().getCurentFrequency());
        // Samples per second, e.g. a 100 ms period gives f = 10.
        double f = 1000.0 / freq;
        // Angle accumulates, e.g. 40° plus an increment of 3° gives 43°.
        returnvalues[0] = returnvalues[0] + inout;
        // Velocity scales the increment, e.g. 3° × 10 = 30 °/s.
        returnvalues[1] = inout * f;
        // Acceleration is the change in velocity times f, e.g. (30 - 20) × 10 = 100 °/s².
        returnvalues[2] = (returnvalues[1] - savedChannels[1]) * f;
        // Stores the recording state of this update so the array overload can tell when it
        // changes.
        wasRecording = MainApplication.isRecording;
        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;
    }

    @Override
    public double[] setChannelValues(double[] multiPrecRawVal, boolean isSaveAction) {
        if(wasRecording != MainApplication.isRecording){ //recording state changed: reset the values
            // All three values are zeroed so a new recording starts at angle 0; the raw array is
            // not read.
            for (int i = 0; i < getChannelsCount(1); i++) returnvalues[i] = 0;
        }
        return returnvalues;
    }

    @Override
    public String getChannelUnit(int channel) {
        String unit = "a";
        switch (channel) {
            case 0:
                unit = ((SWRAdapter) wsclient).getVirtChannelInfo().get(((SWRAdapter) wsclient).getSortedChannels()[channel]).getParamName();
                break;
            case 1:
            case 2:
                // Channels 1 and 2 use the ω and α names set in createMeasureRange, falling back
                // to the unit.
                unit = currentMeasureRange[channel].getChannelParamName();
                if (unit == null) unit = currentMeasureRange[channel].getUnit();
                break;
        }
        return unit;
    }

    @Override
    public double getDefaultSampleRate() {
        return 10;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
    }

    @Override
    public int getCalculatedChannelsCount() {
        return calculatedChannels[0];
    }

    @Override
    public int getChannelsCount(int mode) {
        int chans = currentMeasureRange.length;
        // Mode values 0 and 2 count only the measured channel (3 - 2 = 1); any other value gives
        // all three.
        return ((mode == 0) || (mode == 2)) ? (chans - calculatedChannels[0]) : chans;
    }

    @Override
    public int getChannelCalibration(int index) {
        return xpCalibration[index];
    }



}
