/*
 * Describes a single-channel force sensor on an SWR adapter with N, mN and g as selectable ranges
 * and N as the current one, sampled by default at 200. The constructor relies on
 * currentMeasureRange already being filled, adds one Channel per entry, and then sizes
 * returnvalues from getChannelsCount(1).
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRForce extends SWRSensor
{
    private int[] xpCalibration = {0, 0, 0, 0, 0};
    private int rawval;
    private ChannelParameters cp;


    public SWRForce(SWRAdapter sc)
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
                // Only channel 0 has a label, read from the virtual channel info of the first
                // sorted channel; other indices get "a".
                return this.wsclient.getVirtChannelInfo().get(((SWRAdapter) this.wsclient).getSortedChannels()[chidx]).getParamName();
            default :
                return "a";
        }
    }

    @Override
    public int getChannelCalibration(int i)
    {
        // Indices 0 to 4 are valid and all return 0; larger indices throw.
        return this.xpCalibration[i];
    }

    @Override
    public double getDefaultSampleRate()
    {
        return 200.;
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

        // The N range is shared by currentMR and the option list, so it is both the first option
        // and the initial selection; mN and g follow as alternatives.
        MeasureRange force = new MeasureRange(MeasureRange.ConvertMode.FORCE_N, getUnitInfo(Sensor.Units.U_N).second);
        currentMR.add(force);
        sensorsmr.add(force);

        sensorsmr.add(new MeasureRange(MeasureRange.ConvertMode.FORCE_mN, getUnitInfo(Sensor.Units.U_mN).second));
        sensorsmr.add(new MeasureRange(MeasureRange.ConvertMode.FORCE_g, getUnitInfo(Sensor.Units.U_g).second));

        sensorgroup.add(sensorsmr);

        _measRange.add(sensorgroup);
        this.setMeasureRange(_measRange);
        this.setCurrentMeasureRange(currentMR);

    }

}
