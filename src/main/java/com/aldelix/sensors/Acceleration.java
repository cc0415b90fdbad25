/*
 * Turns raw websocket frames from a three-axis accelerometer into four values: slot 0 holds the
 * magnitude and slots 1..3 the axes. setChannelValues decodes, scales and tares these, then passes
 * them through the base class's zero-point and measure-range step. Scaling depends on divider,
 * which only setMode assigns, so a range must be selected before samples are decoded. Calibration
 * is fetched on a background thread by onAdapterConnected, at construction when the adapter is
 * already connected and again after a range-change reply with 0x18 at byte 2. It is stored in the
 * first three Channel objects, which axis slots 1..3 read through an offset of one.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

/**
 * @brief the acceleration sensor implementation: channel 0 holds the magnitude, channels 1..3 the axes
 */
public class Acceleration extends Sensor {

    /**
     * Indexed by output slot, so index 0 labels the magnitude and index 4 yields an empty label.
     */
    private final String[] accelerationVariables = {"a", "ax", "ay", "az", ""};
    /**
     * Counts per g for the active range: 1024 for mode 1 and 341 for any other mode; it stays 0
     * until setMode runs.
     */
    private int divider;

    /**
     * Adds four Channel objects, but calibration and tare only ever touch the first three, which
     * serve the axes; returnvalues is sized to all four through getChannelsCount(0).
     */
    public Acceleration (WebsocketAdapter wsclient) {
        super();
        this.wsclient = wsclient;
        addChannel(new Channel());
        addChannel(new Channel());
        addChannel(new Channel());
        addChannel(new Channel());
        returnvalues = new double[getChannelsCount(0)];

        // Without a connected adapter no calibration is requested here.
        if (this.wsclient != null && this.wsclient.isConnected()){
            onAdapterConnected();
        }
    }

    /**
     * Expects at least six bytes: three 16-bit words, one per axis in x, y, z order. Each word
     * becomes returnvalues[i+1]. Slot 0 is then filled with the Euclidean magnitude of the three
     * tared axes, before the base class applies zero point and measure range to the whole array.
     */
    @Override
    public double[] setChannelValues(byte[] data) {
        for (int i = 0; i < getChannelsCount(1); i++) {
            int rawData;
            // data[i*2] is the low byte and data[i*2+1] the high byte; masking with 0xff drops the
            // sign extension of Java bytes.
            int unsigned_HighByte0 = data[i * 2] & 0xff;
            int unsigned_HighByte1 = data[i * 2 + 1] & 0xff;
            rawData = ( unsigned_HighByte1 << 8 ) |
                    unsigned_HighByte0;

            // Example: raw 0x1000 (4096) keeps low 12 bits of 0 and becomes 0 - 4095 = -4095, and
            // raw 0x1FFF becomes 4095 - 4095 = 0; raw values up to 4095 pass through unchanged.
            float floatData = rawData;
            // values above 12 bits are mapped to negative samples
            if (rawData > 4095)
                floatData = ((rawData & 0xfff) - 4095);

            // Counts become m/s² through 9.80665 / divider, e.g. 1024 counts in mode 1 give
            // 9.80665. The second axis (i == 1) is sign-inverted. Calibration comes from
            // channels.get(i) while the result lands in slot i+1, the same offset
            // setTareForChannel uses.
            returnvalues[i+1] = applyTara(channels.get(i).getCalibrationParameters(), (floatData * 9.80665 / (double)divider) * (i==1?-1:1));
        }

        // Computed after taring, so taring an axis also changes the magnitude; axes of 0, 0 and
        // 9.80665 give a magnitude of 9.80665.
        returnvalues[0] = Math.sqrt(returnvalues[1] * returnvalues[1] + returnvalues[2] * returnvalues[2] + returnvalues[3] * returnvalues[3]);
        // The array is replaced by the returned one, so callers receive whatever
        // applyZeroPointAndMeasureRange produced.
        returnvalues = applyZeroPointAndMeasureRange();

        return returnvalues;
    }

    /**
     * Runs on a new thread that waits 500 ms before asking the adapter for calibration of the
     * three axis channels; an interrupted sleep is ignored and the request still goes out. The
     * reply is read in strides of five entries per channel, of which the first three become calcA,
     * calcB and calcC. B is reset to 0, so tare accumulated by setTareForChannel is lost on every
     * refetch.
     */
    @Override
    public void onAdapterConnected() {
        new Thread () {
            @Override
            public void run () {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {}
                AbstractSensorAdapter.DataListenerVariation2 callback = new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer, Float>> list) {
                        for (int i = 0; i < getChannelsCount(1); i++) {
                            // initialize calibration parameters
                            ChannelParameters channelParameters = new ChannelParameters();
                            // For three channels the list needs at least 13 entries, the highest
                            // index read being 2 * 5 + 2 = 12.
                            channelParameters.calcA = list.get(i * 5    ).second.floatValue();
                            channelParameters.calcB = list.get(i * 5 + 1).second.floatValue();
                            channelParameters.calcC = list.get(i * 5 + 2).second.floatValue();
                            channelParameters.B = 0.0F;
                            channelParameters.Mx = 1.0F;
                            channelParameters.equationType = ChannelParameters.EquationType.et_Offset_Gain;
                            channelParameters.unitType = 19;
                            channels.get(i).setCalibrationParameters(channelParameters);
                        }
                    }
                };
                wsclient.getSensorCalibrationParameters(getChannelsCount(1), callback);
            }
        }.start();
    }

    /**
     * Returns the label for output slot i; an index above 4 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public String getChannelUnit(int i) {
        return accelerationVariables[i];
    }

    /**
     * Selectors 0 and 4 give all four channels, 1 and 3 give the three axes, anything else 0. The
     * decode loop and the calibration request use 1, array sizing uses 0.
     */
    @Override
    public int getChannelsCount(int channelNumbers) {
        switch (channelNumbers) {
            case 0:
            case 4:
                return channels.size();

            case 1:
            case 3:
                return channels.size() - 1;
        }
        return 0;
    }

    /**
     * Ids 1 and 2 are the values setMode receives and forwards unchanged to the device.
     */
    @Override
    public ArrayList<ModeInfo> getModes(Context context) {
        ArrayList<ModeInfo> modes = new ArrayList<>();
        modes.add(new ModeInfo(1, "-2..2 G"));
        modes.add(new ModeInfo(2, "-6..6 G"));
        return modes;
    }

    /**
     * Sends nMode as the range to the adapter with 255 as first argument, registers the measure
     * range for all four channels and picks the divider. The callback refetches calibration when
     * byte 2 of the reply is 0x18. Example: nMode 2 gives divider 341, so 341 counts scale to
     * 9.80665 m/s², three times the span of mode 1, where 1024 counts are needed.
     */
    @Override
    public void setMode(int nMode) {
        super.setMode(nMode);
        AbstractSensorAdapter.DataListener callback = new AbstractSensorAdapter.DataListener() {
            @Override
            public void dataReceived(int impulseStatusCode, byte[] data) {
                if (data[2] == 0x18) {
                    onAdapterConnected();
                }
            }
        };
        wsclient.setSensorRange(255, nMode, callback);
        setCurrentMeasureRange(nMode, getChannelsCount(0));
        if (nMode == 1) {
            divider = 1024;
        } else {
            divider = 341;
        }
    }

    /**
     * Tare is offered for slots 1..3 only, so the magnitude in slot 0 cannot be tared directly.
     */
    @Override
    public int[] showTareButton() {
        return new int[]{1, 2, 3};
    }

    /**
     * channelNr is an output slot: calibration is taken from channels.get(channelNr - 1) and the
     * reading from returnvalues[channelNr], matching setChannelValues. The negated current reading
     * is added to B, so repeated calls accumulate; e.g. B = 0 and a reading of 0.3 leave B = -0.3.
     * Requests outside 1..channels.size() are logged and ignored.
     */
    @Override
    public void setTareForChannel(int channelNr) {
        if (channelNr <= 0 || channels.size() < channelNr) {
            Log.e("Sensor", "channel " + channelNr + " not in channels list which is of size: " + channels.size());
            return;
        }

        Channel chan = channels.get(channelNr - 1);
        if (chan == null) {
            Log.e("Sensor", "channel " + channelNr + " is null");
            return;
        }
        ChannelParameters params = chan.getCalibrationParameters();
        // Slot 4 passes the range check above but fails returnvalues.length > channelNr, so B is
        // left unchanged.
        if (params != null && returnvalues.length > channelNr) {
            params.B += (float)(returnvalues[channelNr] * -1.0);
        } else {
            if (params == null)
                Log.e("Sensor", "ChannelParameters for channel " + channelNr + " are null");
            else if (returnvalues.length < channelNr)
                Log.e("Sensor", "returnvalues.length is " + returnvalues.length + " channel requested was " + channelNr);
        }
    }

    @Override
    public void setInitializeDefaultMeasureRange(){
    }

    /**
     * Builds a list indexed by measure range, then channel, then unit. There are two ranges, ±2 g
     * with 20 m/s² and ±6 g with 60 m/s², each holding four identical channel entries that offer g
     * and m/s². The result is handed to setMeasureRange.
     */
    @Override
    public void createMeasureRange() {
        super.createMeasureRange();
        ArrayList<ArrayList<ArrayList<MeasureRange>>> channel_MrAcceleration = new ArrayList<>();
        ArrayList<ArrayList<Pair<MeasureRange.ConvertMode, String>>> list_UnitsAcceleration = new ArrayList<>();
        ArrayList<ArrayList<MeasureRange>> list_MrAcceleration = new ArrayList<>();
        Pair<MeasureRange.ConvertMode, String> Un_g, Un_ms2;
        ArrayList<MeasureRange> Mr_a;

        //Messbereich 1
        Mr_a = new ArrayList<>();
        // Each entry pairs a convert mode with the display label looked up through getUnitInfo.
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_2g, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_20ms2, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_2g, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_20ms2, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_2g, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_20ms2, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_2g, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_20ms2, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second));
        list_MrAcceleration.add(Mr_a);
        channel_MrAcceleration.add(list_MrAcceleration);

        //Messbereich 2
        list_MrAcceleration = new ArrayList<>();
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_6g, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_60ms2, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_6g, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_60ms2, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_6g, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_60ms2, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_6g, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_60ms2, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second));
        list_MrAcceleration.add(Mr_a);
        channel_MrAcceleration.add(list_MrAcceleration);

        setMeasureRange(channel_MrAcceleration);
    }

    @Override
    public double getDefaultSampleRate() {
        // default sample rate
        return 10;
    }

    @Override
    public int getMaxSampleRateInHz() {
        // maximum sample rate supported
        return 140;
    }
}
