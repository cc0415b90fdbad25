/*
 * Turns light-gate events on two channels into run times, shade times, pendulum periods or counts,
 * depending on the selected mode. Each event arrives through setChannelValues(chan, inout, raw).
 * That call updates the channel's in/out state and its action flag, then pushes the raw time onto
 * a short history of sensor rows. The array overload builds the result from those flags and
 * histories. It starts from the latest saved result, so a channel without an action keeps its last
 * value. clearHistories must run before any event, because it seeds the result history that
 * calculateReturnValues reads at index 0.
 */
package com.aldelix.sensors;

import android.content.Context;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class SWRPhotogate extends SWRSensor {
    public static final HashSet<Integer> SWRPHOTOGATE = new HashSet<>(Arrays.asList(97,150));

    /**
     * Caps both histories at five rows and is also what getReturnvaluesLength reports.
     */
    private final static int maxHistory = 5;

    /**
     * Static, so all instances share one pendulum event count; clearHistories resets it to 0.
     */
    private static int pendCnt;
    /**
     * The mode values 0 to 3 match the ids in getModes and the order of the four mode lines built
     * in createMeasureRange.
     */
    private final static int ModeRunTimes = 0;
    private final static int ModeShadeTimes = 1;
    private final static int ModePendulum = 2;
    private final static int ModeCounter = 3;
    private final static int IN = 1, OUT = 0;

    private ChannelParameters cp;
    int[] calculatedChannels = {1, 1, 1, 1};
    private int rawval;
    /**
     * Last reported state per channel (IN or OUT), compared with the next event to decide run-time
     * actions.
     */
    private int[] currentINOUT = null;
    /**
     * Sensor rows, newest at index 0, each holding the latest time of every channel at that
     * moment.
     */
    private ArrayList<double[]> historySensorVals = null;
    /**
     * Saved results, newest first; never empty after clearHistories, which inserts a zero row.
     */
    private ArrayList<double[]> historyReturnvalues = null;
    private boolean[] actionAtChannel = null;
    /**
     * Set when calculateReturnValues produced a new value and cleared once a save action has
     * stored it.
     */
    private boolean valueJustCalculated = false;

    private int[] xpCalibration = {0, 0, 0, 0, 0};

    public SWRPhotogate(SWRAdapter client) {
        super(client);
        // Two channels are added before clearHistories and the array allocations, since all of
        // them size themselves from channels.size().
        addChannel(new Channel());
        addChannel(new Channel());
        returnvalues = new double[channels.size()];
        actionAtChannel = new boolean[channels.size()];
        clearHistories();
        resetActionAtChannel();
    }

    @Override
    public void createMeasureRange() {
        // Adds four mode lines in mode-constant order, each with two channels: three in
        // milliseconds and the counter in plain numbers.
        super.createMeasureRange();
        ArrayList<ArrayList<ArrayList<MeasureRange>>> measureRange = new ArrayList<>();
        ArrayList<MeasureRange> currentMeasureRange = new ArrayList<>();
        //runtimes
        ArrayList<ArrayList<MeasureRange>> channelLine = new ArrayList<>();
        ArrayList<MeasureRange> channel = new ArrayList<>();
        channel.add(new MeasureRange(MeasureRange.ConvertMode.TIME_ms, getUnitInfo(Units.U_ms).second));
        channelLine.add(channel);
        channel = new ArrayList<>();
        channel.add(new MeasureRange(MeasureRange.ConvertMode.TIME_ms, getUnitInfo(Units.U_ms).second));
        channelLine.add(channel);
        measureRange.add(channelLine);
        //Schattenzeiten
        channelLine = new ArrayList<>();
        channel = new ArrayList<>();
        channel.add(new MeasureRange(MeasureRange.ConvertMode.TIME_ms, getUnitInfo(Units.U_ms).second));
        channelLine.add(channel);
        channel = new ArrayList<>();
        channel.add(new MeasureRange(MeasureRange.ConvertMode.TIME_ms, getUnitInfo(Units.U_ms).second));
        channelLine.add(channel);
        measureRange.add(channelLine);
        //Pendel
        channelLine = new ArrayList<>();
        channel = new ArrayList<>();
        channel.add(new MeasureRange(MeasureRange.ConvertMode.TIME_ms, getUnitInfo(Units.U_ms).second));
        channelLine.add(channel);
        channel = new ArrayList<>();
        channel.add(new MeasureRange(MeasureRange.ConvertMode.TIME_ms, getUnitInfo(Units.U_ms).second));
        channelLine.add(channel);
        measureRange.add(channelLine);
        //Counter
        channelLine = new ArrayList<>();
        channel = new ArrayList<>();
        channel.add(new MeasureRange(MeasureRange.ConvertMode.COUNTER, getUnitInfo(Units.U_Num).second));
        channelLine.add(channel);
        channel = new ArrayList<>();
        channel.add(new MeasureRange(MeasureRange.ConvertMode.COUNTER, getUnitInfo(Units.U_Num).second));
        channelLine.add(channel);
        measureRange.add(channelLine);
        setMeasureRange(measureRange);
    }

    @Override
    public int getChannelsCount(int mode) {
        int c = returnvalues.length;
        // Mode value 2 reports a single channel; every other value reports the length of
        // returnvalues, which is two.
        if (mode == 2) c = 1;
        return c;
    }

    @Override
    public double[] setChannelValues(int chan, int inout, double raw) {
        // Maps the virtual channel to the local index 0 or 1 used by every per-channel array here.
        int c = getLocalSensorChannelFromvirtualSWRChannel(chan);
        int appchan = getGlobalAppChannelFromVirtualChannel(chan);
        //wenn zwei hintereinander inout = IN waren, so wird bei dem 2ten eine 0 ans sensor histories angefuegt.
        if (currentINOUT[c] == IN && inout == IN) {
            add2HistorySensorVals(c, 0, 1);
        }
        // The action flag is computed inside this call from the old state, so it must run before
        // the new raw time is stored.
        setCurrentINOUT(c, inout);
        // neuen Wert an position[0] in den history Array einfuegen
        add2HistorySensorVals(c, raw, 0);
        // Only histories and flags change here; the reported values are recalculated by the array
        // overload.
        return returnvalues;
    }

    @Override
    public double[] setChannelValues(double[] raw, boolean isSaveAction) {

        // Recalculating runs on every call, but the result enters the history only on a save
        // action that follows a fresh calculation, so one event is stored once.
        double[] rv = calculateReturnValues(raw);
        if (isSaveAction && valueJustCalculated) {
            valueJustCalculated = false;
            add2HistoryReturnvalues(rv);
        }
        return super.setChannelValues(rv, false);
    }

    private double[] calculateReturnValues(double[] sensorvals) {
        // Copying the newest saved row lets channels without an action keep their previous value.
        double[] oldval = historyReturnvalues.get(0);
        double[] rv = new double[oldval.length];

        for (int i = 0; i < oldval.length; i++) rv[i] = oldval[i];
        switch (mode) {
            case ModeRunTimes:
                for (int i = 0; i < currentINOUT.length; i++) {
                    rv[i] = actionAtChannel[i] ? sensorvals[i] : rv[i];
                    valueJustCalculated |= actionAtChannel[i];
                }
                break;
            case ModeShadeTimes:
                for (int i = 0; i < currentINOUT.length; i++) {
                    // Shade time is the difference of the two newest rows, e.g. 1250 - 1200 = 50
                    // ms.
                    rv[i] = actionAtChannel[i] ? historySensorVals.get(0)[i] - historySensorVals.get(1)[i] : rv[i];
                    valueJustCalculated |= actionAtChannel[i];
                }
                break;
            case ModePendulum:
                for (int i = 0; i < currentINOUT.length; i++) {
                    // Rows 0 and 3 are three events apart, matching calculateAction, which reports
                    // every third IN.
                    rv[i] = actionAtChannel[i] ? historySensorVals.get(0)[i] - historySensorVals.get(3)[i] : rv[i];
                    valueJustCalculated |= actionAtChannel[i];
                }
                break;

            case ModeCounter:
                for (int i = 0; i < currentINOUT.length; i++) {
                    // Counts by adding one to the previous value, e.g. a stored 4 becomes 5.
                    if(actionAtChannel[i]){ rv[i] = rv[i] + 1; valueJustCalculated = true;}
                }
                break;
        }
        return rv;
    }

    private boolean calculateAction(int chan, int INOUT) {
        switch (this.mode) {
            case ModeRunTimes:
                // A run-time action is only an OUT-to-IN transition; a repeated IN does not count.
                return (INOUT == IN && currentINOUT[chan] == OUT);
            case ModeShadeTimes:
                return (INOUT == OUT);
            case ModePendulum:
                if (INOUT == IN) {
                    // Counting 1, 2, 0 makes every third IN event an action, across both channels
                    // because the counter is shared.
                    pendCnt++;
                    pendCnt %= 3;
                    return (pendCnt == 0);
                }
                return false;

            case ModeCounter:
                return (INOUT == IN);
            default:
                return false;
        }
    }

    private void setCurrentINOUT(int channel, int status) {
        int io = currentINOUT[channel];
        // Evaluated before the state is overwritten, since run-time mode compares with the
        // previous state.
        actionAtChannel[channel] = calculateAction(channel, status);
        currentINOUT[channel] = status;
    }

    private void add2HistorySensorVals(int chan, double raw, int pos) {
        // Copies the newest row and overwrites only this channel, so the other channels carry
        // their last time forward.
        double dd[] = new double[channels.size()];
        if(historySensorVals.size()>0) {
            for (int i = 0; i < historySensorVals.get(0).length; i++) dd[i] = historySensorVals.get(0)[i];
        }else{
           for (int i = 0; i < dd.length; i++) dd[i] = 0;
        }
        dd[chan] = raw;
        // Position 0 inserts as newest; any other value appends the row as oldest.
        if (pos == 0) historySensorVals.add(0, dd);
        else historySensorVals.add(dd);
        // Removing index five drops the oldest row after a front insert; on a full list, an
        // appended row is the one removed.
        if (historySensorVals.size() > maxHistory) historySensorVals.remove(maxHistory);
    }

    private void add2HistoryReturnvalues(double[] rv) {
        // A copy, so later changes to the caller's array do not alter the stored history.
        double[] rvcopy = new double[channels.size()];
        for (int i = 0; i < rv.length; i++) rvcopy[i] = rv[i];
        historyReturnvalues.add(0, rvcopy);
        if (historyReturnvalues.size() > maxHistory)
            historyReturnvalues.remove(maxHistory);
    }

    @Override
    public int getReturnvaluesLength() {
        // Reports the history cap, not the channel count.
        return maxHistory;
    }

    @Override
    public void clearHistories() {
        currentINOUT = new int[channels.size()];
        // Every channel starts OUT, so a first IN counts as a run-time action.
        for (int i = 0; i < currentINOUT.length; i++) currentINOUT[i] = OUT;
        historySensorVals = new ArrayList<>();
        historyReturnvalues = new ArrayList<>();
        double[] rv = new double[channels.size()];
        for (int i = 0; i < rv.length; i++) rv[i]=0;
        // A single zero row gives calculateReturnValues a previous result before any save.
        historyReturnvalues.add(rv);
        pendCnt = 0;
        // Local state is reset first, then the base class clears its own.
        super.clearHistories();
    }

    @Override
    public void resetActionAtChannel() {
        // Flags only cover events since the last reset, so a flag raised once is not applied again
        // on the next calculation.
        for (int i = 0; i < actionAtChannel.length; i++) actionAtChannel[i] = false;
        super.resetActionAtChannel();
    }

    @Override
    public String getChannelUnit(int channel) {
        String unit = "a";
        switch (channel) {
            case 0:
            case 1:
                // Channels 0 and 1 take their name from the adapter's virtual channel info via its
                // sorted channel list, or an empty name if that list is shorter; any other channel
                // returns "a".
                if(channel<((SWRAdapter)wsclient).getSortedChannels().length) {
                    unit = ((SWRAdapter) wsclient).getVirtChannelInfo().get(((SWRAdapter) wsclient).getSortedChannels()[channel]).getParamName();
                }else{
                    unit = "";
                }
                break;
        }
            return unit;
    }

    @Override
    public double getDefaultSampleRate() {
        return 1;
    }


    @Override
    public void setInitializeDefaultMeasureRange() {
    }

    @Override
    public int getChannelCalibration(int index) {
        // Valid indexes are 0 to 4, all set to 0.
        return xpCalibration[index];
    }

    @Override
    public ArrayList<ModeInfo> getModes(Context ctx) {
        ArrayList<ModeInfo> modes = new ArrayList<ModeInfo>();
        modes.add(new ModeInfo(0, ctx.getString(R.string.photoGateModeRunTimesString)));
        modes.add(new ModeInfo(1, ctx.getString(R.string.photoGateModeShadeTimesString)));
        modes.add(new ModeInfo(2, ctx.getString(R.string.photoGateModePendulumString)));
        modes.add(new ModeInfo(3, ctx.getString(R.string.photoGateModeCounterString)));
        return modes;
    }

    @Override
    public void setMode(int m) {
        int oldmode = getMode();
        // Only a real mode change swaps the range, selecting the new mode's line with the channel
        // count of the first line (two).
        if (oldmode != m) {
            super.setMode(m);
            setCurrentMeasureRange(m, getMeasureRange().get(0).size());
        }
    }

}
