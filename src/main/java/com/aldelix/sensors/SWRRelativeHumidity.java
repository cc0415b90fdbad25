/*
 * Exposes a single relative-humidity channel in percent using the HUMIDITY_ conversion. Values
 * arrive through the inherited setChannelValues, and the channel name comes from the adapter.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRRelativeHumidity extends SWRSensor {
    private ChannelParameters cp;
    private int rawval;
    private int[] xpCalibration = {0, 0, 0, 0, 0};
    public SWRRelativeHumidity(SWRAdapter client) {
        super(client);
        // One channel per entry of currentMeasureRange, which must already be filled when super
        // returns.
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
                // The same range object goes into both lists, so the full and current ranges share
                // it.
                MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.HUMIDITY_, getUnitInfo(Units.U_Proz).second);
                currentMeasureRangeArray.add(mr);
                channel.add(mr);
                channelLine.add(channel);
            measureRange.add(channelLine);
        setMeasureRange(measureRange);
        setCurrentMeasureRange(currentMeasureRangeArray);
    }

    @Override
    public String getChannelUnit(int channel) {
        String unit = "a";
        switch (channel) {
            case 0:
                // Channel 0 uses the adapter's name for its sorted virtual channel; other channels
                // get "a".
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
    public int getChannelCalibration(int index) {
        // Indexes 0 to 4 are valid and all return 0.
        return xpCalibration[index];
    }



}
