/*
 * Describes a single-channel pH sensor on an SWR adapter with one pH range, no alternative units,
 * and a calibration table whose first entry is 2. The constructor creates one Channel per active
 * range, and getMaxSampleRateInHz caps the sampling rate at 1 Hz.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRpH extends SWRSensor
   {
    private int rawval;
    public final static int SWRPH = 0x14;

    public SWRpH(SWRAdapter sa)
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
                // Channel 0 is labelled with the parameter name of the adapter's first sorted
                // virtual channel; other indices give "a".
                return ((SWRAdapter)wsclient).getVirtChannelInfo().get(((SWRAdapter)wsclient).getSortedChannels()[channel]).getParamName();
            default:
                return "a";
           }
       }

    private int xpCalibration[] = {2, 0, 0, 0, 0};

    @Override
    public int getChannelCalibration(int channel)
       {
        // Channel 0 returns 2 and channels 1 to 4 return 0; an index above 4 throws.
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

        String mru = getUnitInfo(Sensor.Units.U_pH).second;
        MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.PH_PH, mru);
            // The single pH range is both the active range and the only alternative.
            tempmeases.add(mr);            
            temp.add(mr);
           
            temp1.add(temp);

        meases.add(temp1);

        setMeasureRange(meases);
        setCurrentMeasureRange(tempmeases);
       }
       
    @Override
    public int getMaxSampleRateInHz()
       {
        // Reports 1 Hz as the highest sample rate for this sensor.
        return 1;
       }


    @Override
    public double getDefaultSampleRate()
       {
        return 10;
       }

   }
