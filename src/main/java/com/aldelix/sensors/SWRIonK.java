/*
 * Sets up an SWRSensor that reports one value in mg/l. The constructor adds channels and sizes the
 * result array. createMeasureRange registers a single VOL_mgl range, both in the nested range
 * table and as the current range. The remaining methods answer unit, calibration and sample-rate
 * queries.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

/**
 * Instances represent sensor ion K
 */

public class SWRIonK  extends SWRSensor {

    /**
     * Per-channel calibration values read by getChannelCalibration: channel 0 holds 2 and channels
     * 1 to 4 hold 0.
     */
    private int[] xpCalibration={2,0,0,0,0};
    private int rawval;
    private ChannelParameters cp;
    public final static int SENSORID=63;



    public SWRIonK(SWRAdapter client) {
        super(client);
        // Adds one Channel per entry of the inherited currentMeasureRange array as it stands after
        // super(client). returnvalues is sized only after the loop, so getChannelsCount sees the
        // added channels.
        for (int i = 0; i <currentMeasureRange.length; i++) {
            addChannel(new Channel());
        }
        returnvalues=new double[getChannelsCount(1)];

    }



    @Override
    public void createMeasureRange() {
        super.createMeasureRange();
        // The table nests modes, then channel lists, then ranges. Each level holds one entry here,
        // so getMeasureRange().get(0).get(0).get(0) is mrg, the same object that goes into the
        // flat current-range list.
        ArrayList<ArrayList<ArrayList<MeasureRange>>> mrangenew=new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
        ArrayList<MeasureRange> range=new ArrayList<>();
        ArrayList<ArrayList<MeasureRange>> measureRange=new ArrayList<>();
        ArrayList<MeasureRange> rangeinner=new ArrayList<>();

        MeasureRange mrg=new MeasureRange(MeasureRange.ConvertMode.VOL_mgl,
                getUnitInfo(Units.U_mgProl).second);
        range.add(mrg);
        rangeinner.add(mrg);
        measureRange.add(rangeinner);
        mrangenew.add(measureRange);
        setMeasureRange(mrangenew);

        setCurrentMeasureRange(range);
    }
    public String getChannelUnit(int i){
        // Channel 0 takes its name from the adapter's virtual channel info, keyed by the adapter's
        // first sorted channel; every other index gets the literal "a".
        if(i!=0)return "a"; else {
            return
                    ((SWRAdapter)wsclient).getVirtChannelInfo().get(((SWRAdapter)wsclient).
                            getSortedChannels()[i]).getParamName();
        }
    }

    @Override
    public void setInitializeDefaultMeasureRange() {

    }

    /**
     * Indexes xpCalibration directly, so ch must be 0 to 4 or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public int getChannelCalibration(int ch){return xpCalibration[ch];}

    @Override
    public double getDefaultSampleRate() {
        return 1;
    }
}
