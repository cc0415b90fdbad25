/*
 * Counts drops and releases one pH-range value per detected drop on an SWR adapter. Raw values
 * arrive per virtual channel through setChannelValues(ch, rawval). A counter on real channel 1
 * detects drops and sets dropOK, while real channel 3 supplies the value kept in historyValues[0].
 * While recording and not forced, setChannelValues(values, forceUpdate) passes on a value only
 * when dropOK is set, then clears the flag. initSensor sends two adapter commands in a fixed
 * order.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.SWRBluetoothActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class SWRDropCounter extends SWRSensor
{
    private int[] xpCalibration = {2, 0, 0, 0, 0};
    private int rawval;
    private ChannelParameters cp;
    public static final int SWRDROPCOUNTER = 96;
    /**
     * Counter value at the last detected drop or restart; it starts at 0.
     */
    double lastDrop;
    final double dropThreshold = 50.;
    boolean dropOK = false;
    private final double[] historyValues;
    int actionCNT = 0;

    public SWRDropCounter(SWRAdapter sc)
    {
        super(sc);

        for (int i = 0; i < currentMeasureRange.length; i++)
        {
            addChannel(new Channel());
        }
        // getChannelsCount(0) falls to the default case and yields 3, so both buffers hold three
        // values.
        returnvalues = new double[getChannelsCount(0)];
        historyValues = new double[getChannelsCount(0)];
    }

    @Override
    public double[] setChannelValues(int ch, double rawval)
    {

        switch (((SWRAdapter) this.getWsclient()).getRealSensorChannelFromSWRVirtChannel(ch))
        {
            case 1 :
                // a jump of the counter value marks a new drop, a lower value restarts counting
                if (rawval - this.lastDrop > 50)
                {
                    this.dropOK = true;
                    this.lastDrop = rawval;
                    this.actionCNT++;
                }
                if (rawval < this.lastDrop)
                {
                    this.dropOK = true;
                    this.lastDrop = rawval;
                    this.actionCNT = 1;
                }
                break;
            case 3 :
                // Channel 3 values are only stored here. Other real channels are ignored, and the
                // buffer is returned unchanged.
                historyValues[0] = rawval;
                returnvalues[0] = historyValues[0];
                break;
        }

        return returnvalues;
    }

    @Override
    public double[] setChannelValues(int ch, int paramidx, double calculatedValue)
    {
        return super.setChannelValues(ch, paramidx, calculatedValue);
    }

    @Override
    public double[] setChannelValues(double[] values, boolean forceUpdate)
    {
        double[] retVal = super.setChannelValues(values, forceUpdate);

        // while recording, values are only passed on once per detected drop
        if (!forceUpdate && MainApplication.isRecording)
        {
            // Consuming dropOK here limits output to one value per drop; between drops, null is
            // returned instead of the superclass result.
            if (dropOK)
            {
                dropOK = false;
                // Slot 0 is set to the last channel 3 value before the zero point and measure
                // range are applied.
                this.returnvalues[0] = this.historyValues[0];
                returnvalues = applyZeroPointAndMeasureRange();
                retVal = returnvalues;
            }
            else
            {
                retVal = null;
            }
        }

        return retVal;
    }

    @Override
    public int getChannelsCount(int code) {
        switch (code) {
            case 2:
                // Code 2 gives 2 when the adapter reports fewer than three virtual channels and 3
                // otherwise; codes 1 and 4 give the number of added channels; any other code gives
                // 3.
                return (getWsclient().getVirtChannelInfo().keySet().size() < 3) ? 2 : 3;
            case 1:
            case 4:
                return channels.size();
        }
        return 3;
    }


    @Override
    public int[] showTareButton() {
        return new int[]{1, 2, 3};
    }


    @Override
    public String getChannelUnit(int chnl) {
        switch (chnl) {
            case 0:
                // Falls back to the unit when no parameter name is set; channels other than 0 get
                // an empty string.
                return (currentMeasureRange[0].getChannelParamName() == null) ? currentMeasureRange[0].getUnit() : currentMeasureRange[0].getChannelParamName();
        }
        return "";
    }

    @Override
    public int getChannelCalibration(int i) {
        return xpCalibration[i];
    }

    @Override
    public double getDefaultSampleRate() {
        return 1.;
    }

    @Override
    public double getDefaultXAxisRange() {
        return 5.;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
    }


    @Override
    public void initSensor(SWRBluetoothActivity eb)
    {
        super.initSensor(eb);
        // The MAC is read once on the calling thread and captured by both worker threads.
        final String macAdr = ((SWRAdapter) this.getWsclient()).getDeviceMAC();

        Thread isT10 = new Thread()
        {
            public void run()
            {
                super.run();
                eb.setDropState(macAdr, 1);
                try
                {
                    Thread.sleep(SWRAdapter.SWR_OP_WAIT);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        };



        Thread daC = new Thread()
        {
            public void run()
            {
                super.run();
                eb.switchIonType(macAdr, 20);
                try
                {
                    Thread.sleep(SWRAdapter.SWR_OP_WAIT);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        };

        // Each thread is joined before the next one starts, so the drop state command and its
        // SWR_OP_WAIT pause finish before the ion type switch. initSensor returns only after both
        // have finished; interruptions and other exceptions are printed and otherwise ignored.
        try
        {
            isT10.start();
            isT10.join();
            daC.start();
            daC.join();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<Integer> rearrangeVirtualChannels() {
        // A new list is built on every call, so callers may change it without affecting later
        // calls.
        return new ArrayList<>(Arrays.asList(new Integer[]{3, 1, 2, 4, 5}));
    }

    @Override
    public ArrayList<Integer> getGlobalChannels2Hide() {
        return new ArrayList<>(Arrays.asList(new Integer[]{1, 2, 3, 4, 5}));
    }

    @Override
    public int getActionCNT() {
        return this.actionCNT;
    }


    @Override
    public String[] getXaxisLabel() {
        return new String[]{"Volume", "ml", "V"};
    }

    @Override
    public int getReturnvaluesLength()
    {
        return 5;
    }

    @Override
    public void createMeasureRange() {
        super.createMeasureRange();
        ArrayList<ArrayList<ArrayList<MeasureRange>>> _measRange = new ArrayList<>();
        ArrayList<MeasureRange> currentMR = new ArrayList<>();

        ArrayList<ArrayList<MeasureRange>> sensorgroup = new ArrayList<>();
        ArrayList<MeasureRange> sensorsmr = new ArrayList<>();
        // The parameter name "pH" set here is what getChannelUnit prefers over the unit.
        MeasureRange mr = new MeasureRange(MeasureRange.ConvertMode.PH_PH, getUnitInfo(Sensor.Units.U_pH).second);
        mr.setChannelParamName("pH");
        currentMR.add(mr);
        sensorsmr.add(mr);

        sensorgroup.add(sensorsmr);

        _measRange.add(sensorgroup);


        this.setMeasureRange(_measRange);
        this.setCurrentMeasureRange(currentMR);
    }



}
