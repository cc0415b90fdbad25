/*
 * Sets up a one-channel temperature sensor on an SWR adapter. Its readings can be shown in
 * Celsius, Fahrenheit or Kelvin, and Celsius is the range in use. createMeasureRange builds the
 * range lists, the constructor adds one Channel per current range and sizes returnvalues to match,
 * and the channel label comes from the adapter's virtual channel info.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRSurfaceTemperature extends SWRSensor
   {
    private int rawval;

    public SWRSurfaceTemperature(SWRAdapter sa)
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
                // Channel 0 takes the parameter name of the adapter's first sorted channel; any
                // other index gets "a".
                return ((SWRAdapter)wsclient).getVirtChannelInfo().get(((SWRAdapter)wsclient).getSortedChannels()[channel]).getParamName();
            default:
                return "a";
           }
       }

    private int xpCalibration[] = {0, 0, 0, 0, 0};

    @Override
    public int getChannelCalibration(int channel)
       {
        // Every entry is 0; an index above 4 throws ArrayIndexOutOfBoundsException.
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

        String mru = getUnitInfo(Sensor.Units.U_DegC).second;
        MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.TEMP_C, mru);
        temp.add(mr);
        // Only the Celsius range goes into tempmeases, so it is the one in use; Fahrenheit and
        // Kelvin are offered only as alternatives in temp.
        tempmeases.add(mr);

        mru = getUnitInfo(Sensor.Units.U_DegF).second;
        mr = new MeasureRange(MeasureRange.ConvertMode.TEMP_F, mru);
        temp.add(mr);

        mru = getUnitInfo(Sensor.Units.U_DegK).second;
        mr = new MeasureRange(MeasureRange.ConvertMode.TEMP_K, mru);
        temp.add(mr);
        temp1.add(temp);

        meases.add(temp1);

        setMeasureRange(meases);
        setCurrentMeasureRange(tempmeases);
       }


    @Override
    public double getDefaultSampleRate()
       {
        return 5;
       }

   }
