/*
 * Sets up a single-channel voltage sensor on an SWR adapter that can show volts or millivolts,
 * with volts active. createMeasureRange provides the two ranges, and the constructor adds one
 * Channel per active range and sizes returnvalues accordingly. Its default sample rate of 500 is
 * the highest among the SWR sensors here.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRVoltage extends SWRSensor
   {
    private int rawval;

    public SWRVoltage(SWRAdapter sa)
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
                // Channel 0 gets the parameter name of the adapter's first sorted virtual channel;
                // others get "a".
                return ((SWRAdapter)wsclient).getVirtChannelInfo().get(((SWRAdapter)wsclient).getSortedChannels()[channel]).getParamName();
            default:
                return "a";
           }
       }

    private int xpCalibration[] = {0, 0, 0, 0, 0};

    @Override
    public int getChannelCalibration(int channel)
       {
        // Every entry is 0; an index beyond 4 throws.
        return xpCalibration[channel];
       }

    @Override
    public void setInitializeDefaultMeasureRange() { }

    @Override
    public void createMeasureRange()
       {

        super.createMeasureRange();


        ArrayList<ArrayList<ArrayList<MeasureRange>>> meases = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
        ArrayList<MeasureRange> tempmeases = new ArrayList<MeasureRange>();

            //first channel
            ArrayList<ArrayList<MeasureRange>> temp1 = new ArrayList<ArrayList<MeasureRange>>();
            ArrayList<MeasureRange> temp = new ArrayList<MeasureRange>();

            String mru = getUnitInfo(Sensor.Units.U_V).second;
            MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.VOLT_V, mru);
            // The volt range is placed in tempmeases, making it active; millivolts are only an
            // alternative.
            tempmeases.add(mr);
            temp.add(mr);

            mru = getUnitInfo(Sensor.Units.U_mV).second;
            mr = new MeasureRange(MeasureRange.ConvertMode.VOLT_mV, mru);
            temp.add(mr);
            temp1.add(temp);
           meases.add(temp1);

           setMeasureRange(meases);
           setCurrentMeasureRange(tempmeases);

       }


    @Override
    public double getDefaultSampleRate()
       {
        return 500;
       }

   }
