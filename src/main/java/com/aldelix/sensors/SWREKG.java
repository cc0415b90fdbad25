/*
 * Describes a single-channel voltage sensor on an SWR adapter, read in mV with the DEFAULT
 * conversion mode and a default sample rate of 500. createMeasureRange builds one group with one
 * channel and one range, which is also the current selection. The constructor adds one Channel per
 * current range entry and sizes returnvalues from getChannelsCount(1).
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWREKG extends SWRSensor
{
    private int[] xpCalibration = {0, 0, 0, 0, 0};
    private int rawval;
    private ChannelParameters cp;

    public SWREKG(SWRAdapter sc)
    {
        super(sc);

        for (int i = 0; i < currentMeasureRange.length; i++)
        {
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
                // Channel 0 is labelled from the adapter's virtual channel info at sorted index 0;
                // other indices get "a".
                return this.wsclient.getVirtChannelInfo().get(((SWRAdapter) this.wsclient).getSortedChannels()[chidx]).getParamName();
            default :
                return "a";
        }
    }

    @Override
    public int getChannelCalibration(int i)
    {
        return this.xpCalibration[i];
    }

    @Override
    public double getDefaultSampleRate()
    {
        return 500.;
    }

    @Override
    public void setInitializeDefaultMeasureRange()
    {
    }


    @Override
    public void createMeasureRange()
    {
        super.createMeasureRange();
        ArrayList<ArrayList<ArrayList<MeasureRange>>> _measRange = new ArrayList<>();
        ArrayList<MeasureRange> currentMR = new ArrayList<>();

        ArrayList<ArrayList<MeasureRange>> sensorgroup = new ArrayList<>();



        ArrayList<MeasureRange> sensorsmr = new ArrayList<>();
        // With a single option there is nothing to switch; the same object is both offered and
        // selected.
        MeasureRange voltage = new MeasureRange(MeasureRange.ConvertMode.DEFAULT, getUnitInfo(Sensor.Units.U_mV).second);
        currentMR.add(voltage);
        sensorsmr.add(voltage);
        sensorgroup.add(sensorsmr);

        _measRange.add(sensorgroup);
        this.setMeasureRange(_measRange);
        this.setCurrentMeasureRange(currentMR);

    }

}
