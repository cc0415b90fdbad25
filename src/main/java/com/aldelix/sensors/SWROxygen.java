/*
 * Drives a two-mode oxygen sensor over an SWRAdapter: mode 0 is gas and mode 1 is fluid, and each
 * has its own sensor id and measure range. createMeasureRange builds one range per mode, and
 * getModes lists both modes for selection. setMode updates the current range and calls
 * setAdapterMode. When the adapter's id does not already match, setAdapterMode runs a switch
 * thread and then a sensor-info thread through the Bluetooth activity, each joined before the next
 * step. Finally, setMode marks the client disconnected.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.SWRBluetoothActivity;

import java.util.ArrayList;

public class SWROxygen extends SWRSensor {
    private int[] xpCalibration = {2, 0, 0, 0, 0};
    /**
     * Sensor ids indexed by mode: sensorID[0] (23) for gas, sensorID[1] (28) for fluid.
     */
    private final int[] sensorID = {23, 28};
    private int rawval;
    private ChannelParameters cp;

    public SWROxygen(SWRAdapter swrClient){
        super(swrClient);
        // Exactly one channel is added, unlike the loop-driven sensors; returnvalues follows so it
        // counts it.
        addChannel(new Channel());
        returnvalues=new double[getChannelsCount(1)];
    }

    @Override
    public String getChannelUnit(int ch) {
        if(ch!=0)return "a";else {
            return
                    ((SWRAdapter)wsclient).getVirtChannelInfo().get(((SWRAdapter)wsclient).
                            getSortedChannels()[ch]).getParamName();
        }
    }

    /**
     * Acts only when the mode actually changes. The current range is chosen with
     * getMeasureRange().get(0).size(), which is 1 here. The adapter is then switched to
     * sensorID[mode], and the client is marked disconnected. mode indexes sensorID, so only 0 and
     * 1 have an id.
     */
    @Override
    public void setMode(int mode) {
        SWRAdapter swrAdapter = (SWRAdapter)this.getWsclient();
        if(this.getMode() != mode){
            super.setMode(mode);
            this.setCurrentMeasureRange(mode, this.getMeasureRange().get(0).size());
            this.setAdapterMode(mode, sensorID[mode]);
            this.getWsclient().setConnected(false);
        }

    }
    @Override
    public ArrayList<ModeInfo> getModes(Context context) {
        ArrayList<ModeInfo> mInfos = new ArrayList<>();
        // Each ModeInfo id matches the index used by setMode and sensorID, so selecting entry 1
        // passes mode 1 and id 28.
        mInfos.add(new ModeInfo(0, context.getString(R.string.o2modegas)).setSensorID(sensorID[0]));
        mInfos.add(new ModeInfo(1, context.getString(R.string.o2modefluid)).setSensorID(sensorID[1]));
        return mInfos;
    }



    /**
     * Shows the wait indicator and hides it again in the finally block, whatever happens in
     * between. The switch runs only if the adapter's id differs from sensorid + SWRSENSORS. For
     * example, if mode 1 is chosen and the adapter already holds 28 + SWRSENSORS, no thread
     * starts. Otherwise the status is set to PREPAREMEASURE, and after a 500 ms pause each thread
     * is started and joined in turn, so the caller blocks until both finish.
     */
    public void setAdapterMode(int mode, final int sensorid){
        MainActivity mainActivity= MainApplication.getMainActivity();
        try {
            final SWRBluetoothActivity bleActivity = ((MainApplication) mainActivity.getApplication()).getBleActivity();
            MainApplication application = (MainApplication) mainActivity.getApplication();
            MainApplication.getMainActivity().setProgressBarWait(View.VISIBLE);

            final SWRAdapter that = ((SWRAdapter) this.getWsclient());

            // Switches the sensor by device MAC and then records the offset id on the adapter
            // before waiting SWR_OP_WAIT. An interrupt during that wait is printed and ends the
            // thread.
            Thread switchthr = new Thread(){
                public void run(){
                    super.run();
                    bleActivity.switchSensor(that.getDeviceMAC());
                    that.setSensorid(sensorid + SWRAdapter.SWRSENSORS);
                    try {
                        Thread.sleep(SWRAdapter.SWR_OP_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Requests fresh sensor info, then waits SWR_OP_WAIT. It runs only after
            // initWait4Update, so the update it triggers is awaited.
            Thread getinfothr = new Thread(){
                @Override
                public void run() {
                    super.run();
                    bleActivity.getSensorInfo();
                    try {
                        Thread.sleep(SWRAdapter.SWR_OP_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            // the sensor reports its id offset by 1000 once switched
            if (that.getSensorid() != sensorid + SWRAdapter.SWRSENSORS) {
                (((MainApplication) mainActivity.getApplication()).getBleActivity()).setSwrConnectionStatus(SWRBluetoothActivity.SWRConnectionStatus.PREPAREMEASURE);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                switchthr.start();
                // Joining here ensures the id is set and the switch wait has elapsed before
                // initWait4Update and the info request.
                switchthr.join();
                (((MainApplication) mainActivity.getApplication()).getBleActivity()).initWait4Update();
                getinfothr.start();
                getinfothr.join();
            }
        } catch (InterruptedException e) {
            // An interrupt while sleeping or joining skips the remaining steps; the finally block
            // still hides the indicator.
            e.printStackTrace();
        } finally {
            MainApplication application = (MainApplication) mainActivity.getApplication();
            MainApplication.getMainActivity().setProgressBarWait(View.GONE);
        }
    }




    public int getChannelCalibration(int ch){return xpCalibration[ch];}


    @Override
    public void createMeasureRange() {
        super.createMeasureRange();

        // Outer index is the mode, matching sensorID and getModes. Index 0 holds one VOL_ range in
        // percent, and index 1 holds one O2_Vol_mgl range in mg/l, each wrapped in a single
        // channel list. No current range is set here; setMode selects it.
        ArrayList<ArrayList<ArrayList<MeasureRange>>> mrangenew = new ArrayList<>();

        ArrayList<ArrayList<MeasureRange>> gasmode = new ArrayList<>();
        ArrayList<MeasureRange> range = new ArrayList<>();
        Pair<MeasureRange.ConvertMode, String> unitInfo;
        unitInfo = new Pair<>(MeasureRange.ConvertMode.VOL_, getUnitInfo(Units.U_Proz).second);
        MeasureRange mrg=new MeasureRange(unitInfo.first, unitInfo.second);
        range.add(mrg);
        gasmode.add(range);
        mrangenew.add(gasmode);

        ArrayList<ArrayList<MeasureRange>> fluidmode = new ArrayList<>();
        range = new ArrayList<>();
        unitInfo = new Pair<>(MeasureRange.ConvertMode.O2_Vol_mgl, getUnitInfo(Units.U_mgProl).second);
        mrg = new MeasureRange(unitInfo.first, unitInfo.second);
        range.add(mrg);
        fluidmode.add(range);
        mrangenew.add(fluidmode);

        this.setMeasureRange(mrangenew);
    }

    @Override
    public void setInitializeDefaultMeasureRange() {

    }

    @Override
    public double getDefaultSampleRate() {
        // Default sample rate returned for both modes.
        return 10;
    }
}
