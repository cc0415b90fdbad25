/*
 * Describes a one-channel UV sensor on an SWR adapter with a single measure range in the U_Wprom2
 * unit, so no other unit can be selected. The constructor adds one Channel per current range and
 * sizes returnvalues to match. The label of channel 0 is taken from the adapter.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRUV extends SWRSensor
   {
    private int rawval;

    public SWRUV(SWRAdapter sa)
       {
        super(sa);
        //create channel objects
        for (int i = 0; i < currentMeasureRange.length; i++)
           {
            addChannel(new Channel());
           }


        //create return values object
        returnvalues = new double[getChannelsCount(1)];
       }

    private ChannelParameters cp;

    @Override
    public String getChannelUnit(int channel)
       {

        switch (channel)
           {
            case 0:
                // Returns the parameter name of the adapter's first sorted virtual channel for
                // channel 0, and "a" for any other.
                return ((SWRAdapter)wsclient).getVirtChannelInfo().get(((SWRAdapter)wsclient).getSortedChannels()[channel]).getParamName();
            default:
                return "a";
           }
       }

    private int xpCalibration[] = {0, 0, 0, 0, 0};

    @Override
    public int getChannelCalibration(int channel)
       {
        // Fixed zeros; indices above 4 throw.
        return xpCalibration[channel];
       }

    @Override
    public void setInitializeDefaultMeasureRange()
       {
       }

    @Override
    public void createMeasureRange()
       {

        super.createMeasureRange();


        ArrayList<ArrayList<ArrayList<MeasureRange>>> meases = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
        ArrayList<MeasureRange> tempmeases = new ArrayList<MeasureRange>();

        //first channel
        ArrayList<ArrayList<MeasureRange>> temp1 = new ArrayList<ArrayList<MeasureRange>>();
        ArrayList<MeasureRange> temp = new ArrayList<MeasureRange>();

        String mru = getUnitInfo(Sensor.Units.U_Wprom2).second;
        MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.BESTRAHLUNGSSTAERKE, mru);
        // The same range object is both the only alternative and the active range.
        temp.add(mr);
        tempmeases.add(mr);
        temp1.add(temp);

        meases.add(temp1);

        setMeasureRange(meases);
        setCurrentMeasureRange(tempmeases);
       }


    @Override
    public double getDefaultSampleRate()
       {
        return 10;
       }

   }
