/*
 * Describes a two-channel sensor on an SWR adapter: conductivity in µS/cm, and temperature in
 * Celsius with Fahrenheit and Kelvin as alternatives. createMeasureRange builds the nested range
 * table and the current selection. The constructor then adds one Channel per current range entry
 * and sizes the value buffer. Unit and calibration lookups answer by channel index.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRConductivity extends SWRSensor
{
    private int[] xpCalibration = {2, 0, 0, 0, 0};
    private int rawval;
    private ChannelParameters cp;
    public static final int SWRCONDUCTIVITY = 107;

    public SWRConductivity(SWRAdapter sc)
    {
        super(sc);

        // One Channel is added per entry of currentMeasureRange, so that array must already be
        // filled when this loop runs, or reading its length fails.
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
                // Channels 0 and 1 are labelled from the adapter's virtual channel info, looked up
                // by the sorted channel at the same index; any other index gets the fixed "a".
                return this.wsclient.getVirtChannelInfo().get(((SWRAdapter) this.wsclient).getSortedChannels()[chidx]).getParamName();
            case 1 :
                return this.wsclient.getVirtChannelInfo().get(((SWRAdapter) this.wsclient).getSortedChannels()[chidx]).getParamName();
            default :
                return "a";
        }
    }

    @Override
    public int getChannelCalibration(int i)
    {
        // Indices outside 0 to 4 throw ArrayIndexOutOfBoundsException.
        return this.xpCalibration[i];
    }

    @Override
    public double getDefaultSampleRate()
    {
        return 10.;
    }

    @Override
    public void setInitializeDefaultMeasureRange()
    {
    }

    @Override
    public void createMeasureRange()
    {
        super.createMeasureRange();
        // The nesting is sensor group, then channel, then that channel's selectable ranges;
        // currentMR holds one selected range per channel in the same order.
        ArrayList<ArrayList<ArrayList<MeasureRange>>> _measRange = new ArrayList<>();
        ArrayList<MeasureRange> currentMR = new ArrayList<>();

        ArrayList<ArrayList<MeasureRange>> sensorgroup = new ArrayList<>();
        ArrayList<MeasureRange> sensorsmr = new ArrayList<>();
        MeasureRange conductivity = new MeasureRange(MeasureRange.ConvertMode.CONDUCTIVITY_muScm, getUnitInfo(Sensor.Units.U_muSProcm).second);
        currentMR.add(conductivity);
        sensorsmr.add(conductivity);
        sensorgroup.add(sensorsmr);

        ArrayList<MeasureRange> tempmr = new ArrayList<>();
        // Celsius goes into both lists as one shared instance, so the selection is one of the
        // offered options; Fahrenheit and Kelvin are alternatives only.
        MeasureRange tempcs = new MeasureRange(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Sensor.Units.U_DegC).second);
        tempmr.add(tempcs);
        currentMR.add(tempcs);
        tempmr.add(new MeasureRange(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Sensor.Units.U_DegF).second));
        tempmr.add(new MeasureRange(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Sensor.Units.U_DegK).second));
        sensorgroup.add(tempmr);
        _measRange.add(sensorgroup);


        this.setMeasureRange(_measRange);
        this.setCurrentMeasureRange(currentMR);

    }

}
