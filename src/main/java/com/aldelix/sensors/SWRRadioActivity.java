/*
 * Reports one pulse channel as counts divided by the selected gate time. Both setChannelValues
 * overloads end in the array version, which reads the gate time from the application on each call
 * and then applies the zero point and measure range. initSensor and disconnect both select the
 * "ff" gate time.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.SWRBluetoothActivity;

import java.util.ArrayList;

public class SWRRadioActivity extends SWRSensor {
    public static final int SWRRADIOACTIVITY = 98;

    private ChannelParameters cp;
    private int rawval;
    private int[] xpCalibration = {0, 0, 0, 0, 0};

    public SWRRadioActivity(SWRAdapter client) {
        super(client);
        // Adds one channel per entry of currentMeasureRange, so that array must already be filled
        // when super returns.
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
        // The same range object goes into both the full and the current range lists, so both refer
        // to one object.
        MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.PULSE, getUnitInfo(Units.U_NumPros).second);
        channel.add(mr);
        currentMeasureRangeArray.add(mr);
        channelLine.add(channel);
        measureRange.add(channelLine);
        setMeasureRange(measureRange);
        setCurrentMeasureRange(currentMeasureRangeArray);
    }

    @Override
    public double[] setChannelValues(double[] multiPrecRawVal, boolean isSaveAction) {
        String freq = MainApplication.getMainApplication().getSelectedGateTime();
        // An "ff" gate divides by 60; otherwise the gate time in milliseconds becomes seconds,
        // e.g. 10000 ms gives 10, so 50 counts become 5.
        double ff = freq.toLowerCase().equals("ff") ? 60 : SWRAdapter.getFreqVal2ms(freq) / 1000.0;
        for (int i = 0; i < multiPrecRawVal.length; i++) returnvalues[i] = multiPrecRawVal[i] / ff;
        // Replaces returnvalues with the array applyZeroPointAndMeasureRange returns, so callers
        // must use the returned array. isSaveAction plays no part here.
        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;
    }

    @Override
    public double[] setChannelValues(int chan, int inout, double val) {
        int c = getLocalSensorChannelFromvirtualSWRChannel(chan);
        // Only the local channel gets the value; the rest stay 0 before conversion.
        double[] d = new double[returnvalues.length];
        d[c] = val;
        setChannelValues(d, false);
        return returnvalues;
    }

    @Override
    public String getChannelUnit(int channel) {
        String unit = "a";
        switch (channel) {
            case 0:
                // Channel 0 is named from the adapter's virtual channel info; any other channel
                // gets "a".
                unit = ((SWRAdapter) wsclient).getVirtChannelInfo().get(((SWRAdapter) wsclient).getSortedChannels()[channel]).getParamName();
                break;
        }
        return unit;
    }

    @Override
    public double getDefaultSampleRate() {
        return 5;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
    }


    @Override
    public void initSensor(SWRBluetoothActivity ba) {
        super.initSensor(ba);
        MainApplication app = MainApplication.getMainApplication();
        // Restores "ff" as the gate time, so the divisor 60 applies from the start and again after
        // disconnect.
        app.setSelectedGateTime("ff");
    }


    @Override
    public void disconnect() {
        super.disconnect();
        MainApplication app = MainApplication.getMainApplication();
        app.setSelectedGateTime("ff");
    }


    @Override
    public int getChannelCalibration(int index) {
        return xpCalibration[index];
    }
}
