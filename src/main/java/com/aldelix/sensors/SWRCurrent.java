/*
 * Describes a single-channel current sensor on an SWR adapter, measured in mA with A as an
 * alternative and a default sample rate of 500. createMeasureRange builds one group with one
 * channel whose options are mA and A, with mA selected. The constructor adds one Channel per
 * current range entry and sizes returnvalues from getChannelsCount(1).
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRCurrent extends SWRSensor {
    private int[] xpCalibration = {0, 0, 0, 0, 0};
    private int rawval;
    private ChannelParameters cp;

    public SWRCurrent(SWRAdapter sc) {
        super(sc);

        for (int i = 0; i < currentMeasureRange.length; i++) {
            addChannel(new Channel());
        }
        returnvalues = new double[getChannelsCount(1)];
    }

    @Override
    public String getChannelUnit(int chidx)
    {

        switch (chidx)
        {
            case 0 :
                // Only channel 0 is labelled from the adapter's virtual channel info, through the
                // sorted channel at index 0; every other index gets "a".
                return this.wsclient.getVirtChannelInfo().get(((SWRAdapter) this.wsclient).getSortedChannels()[chidx]).getParamName();
            default :
                return "a";
        }
    }

    @Override
    public int getChannelCalibration(int i)
    {
        // Valid indices are 0 to 4, and all of them hold 0.
        return this.xpCalibration[i];
    }

    @Override
    public double getDefaultSampleRate() {
        return 500.;
    }

    @Override
    public void setInitializeDefaultMeasureRange()
    {
    }


    @Override
    public void createMeasureRange() {
        super.createMeasureRange();
        ArrayList<ArrayList<ArrayList<MeasureRange>>> _measRange = new ArrayList<>();
        ArrayList<MeasureRange> currentMR = new ArrayList<>();

        ArrayList<ArrayList<MeasureRange>> sensorgroup = new ArrayList<>();
        ArrayList<MeasureRange> sensorsmr = new ArrayList<>();
        // The mA range is placed in both currentMR and the option list as one object, so the
        // initial selection is the first offered option.
        MeasureRange swrcurrent = new MeasureRange(MeasureRange.ConvertMode.SWR_CURR_mA, getUnitInfo(Sensor.Units.U_mA).second);
        currentMR.add(swrcurrent);
        sensorsmr.add(swrcurrent);
        sensorsmr.add(new MeasureRange(MeasureRange.ConvertMode.SWR_CURR_A, getUnitInfo(Sensor.Units.U_A).second));
        sensorgroup.add(sensorsmr);
        _measRange.add(sensorgroup);
        this.setMeasureRange(_measRange);
        this.setCurrentMeasureRange(currentMR);
    }

}
