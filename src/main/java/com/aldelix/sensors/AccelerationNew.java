/*
 * Decodes three axes from a three-axis accelerometer. Each axis is a signed 16-bit word scaled by
 * a factor taken from the selected range and unit, then tared and passed through the base class's
 * zero-point and measure-range step. The factor comes from the nested list built by
 * createMeasureRange, indexed by mode, channel and the unit chosen in currentMeasureRange, so that
 * list and the current range must exist before samples arrive. Calibration is fetched on a
 * background thread at construction when connected, and again after a range-change reply with 0x18
 * at byte 2. There is no magnitude slot: channel i maps to returnvalues[i].
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

/**
 * @brief the three-axis acceleration sensor implementation
 */
public class AccelerationNew extends Sensor {

    /**
     * Labels indexed by channel; indices 3 and 4 are empty.
     */
    private final String[] accelerationVariables = {"ax", "ay", "az", "", ""};
    private int divider;

    /**
     * Three channels for x, y and z, and a returnvalues array of the same length.
     */
    public AccelerationNew (WebsocketAdapter wsclient) {
        super();
        this.wsclient = wsclient;
        addChannel(new Channel());
        addChannel(new Channel());
        addChannel(new Channel());
        returnvalues = new double[getChannelsCount(0)];

        if (this.wsclient != null && this.wsclient.isConnected()){
            onAdapterConnected();
        }
    }

    /**
     * Expects at least six bytes, two per axis with the low byte first.
     */
    @Override
    public double[] setChannelValues(byte[] data) {
        for (int i = 0; i < getChannelsCount(1); i++) {
            int rawData;
            int unsigned_HighByte0 = data[i * 2] & 0xff;
            int unsigned_HighByte1 = data[i * 2 + 1] & 0xff;
            rawData = ( unsigned_HighByte1 << 8 ) | unsigned_HighByte0;

            // Words above 32767 are moved into the negative range by subtracting 65535. The next
            // step divides by 32767 and multiplies by getCalkFactors(0) of the range entry for the
            // current mode, channel i and selected unit; with a factor of 2, a word of 16384 gives
            // about 16384 / 32767 * 2 = 1.0.
            double floatData = rawData - (rawData>32767 ? 65535 : 0);

            // scale to the full range of the current measure range
            floatData = floatData / 32767.0 * getMeasureRange().get(mode).get(i).get(findModeNumber(i, currentMeasureRange[i].getMrmode())).getCalkFactors(0);

            // Channel i's calibration goes with slot i, without the offset of one used by the
            // four-slot sensor.
            returnvalues[i] = applyTara(channels.get(i).getCalibrationParameters(), floatData);
        }
        // Replaces returnvalues with the base class result.
        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;
    }

    /**
     * Waits 500 ms on a new thread, then requests calibration for the three channels; an
     * interrupted sleep is printed and the request is still sent. Each channel takes five
     * consecutive reply entries, the first three filling calcA, calcB and calcC. The list must
     * hold at least 13 entries. B is reset to 0, which discards earlier tare offsets.
     */
    @Override
    public void onAdapterConnected() {
        new Thread () {
            @Override
            public void run () {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AbstractSensorAdapter.DataListenerVariation2 callback = new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer, Float>> list) {
                        for (int i = 0; i < getChannelsCount(1); i++) {
                            // initialize calibration parameters
                            ChannelParameters channelParameters = new ChannelParameters();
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
     * Throws ArrayIndexOutOfBoundsException for i above 4.
     */
    @Override
    public String getChannelUnit(int i) {
        return accelerationVariables[i];
    }

    /**
     * Ignores the selector and always reports all three channels, so the decode loop, the
     * calibration request and array sizing all see 3.
     */
    @Override
    public int getChannelsCount(int channelNumbers) {
        return channels.size();
    }

    /**
     * Ids 0..2 match the three entries of the outer measure-range list, and setMode sends them to
     * the device as 1..3.
     */
    @Override
    public ArrayList<ModeInfo> getModes(Context context) {
        ArrayList<ModeInfo> modes = new ArrayList<>();
        modes.add(new ModeInfo(0, "-2..2 G"));
        modes.add(new ModeInfo(1, "-4..4 G"));
        modes.add(new ModeInfo(2, "-8..8 G"));
        return modes;
    }

    /**
     * Registers the local measure range for the three channels, then sends range nMode + 1 to the
     * adapter with 255 as first argument; e.g. mode 2 (-8..8 G) goes out as 3. The callback
     * refetches calibration when byte 2 of the reply is 0x18.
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
        setCurrentMeasureRange(nMode, getChannelsCount(0));
        wsclient.setSensorRange(255, nMode + 1, callback);
    }

    /**
     * Builds one outer entry per mode, each holding per-channel lists of two unit entries that get
     * the same third argument. That argument is 2.0, 4.0 or 8.0 by range, and negative for the
     * second channel. The first range holds three channel entries and the other two hold four, but
     * only indices 0..2 are read, because the decode loop stops at getChannelsCount.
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
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_20ms2, getUnitInfo(Units.U_g).second);
        // The third argument is the only value that differs between ranges and between channels.
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, 2.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_2g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, 2.0, 0));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_20ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, -2.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_2g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, -2.0, 0));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_20ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, 2.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_2g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, 2.0, 0));
        list_MrAcceleration.add(Mr_a);
        channel_MrAcceleration.add(list_MrAcceleration);

        //Messbereich 2
        list_MrAcceleration = new ArrayList<>();
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_40ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, 4.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_4g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, 4.0, 0));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_40ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, -4.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_4g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, -4.0, 0));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_40ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, 4.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_4g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, 4.0, 0));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_40ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, 4.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_4g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, 4.0, 0));
        list_MrAcceleration.add(Mr_a);
        channel_MrAcceleration.add(list_MrAcceleration);

        //Messbereich 3
        list_MrAcceleration = new ArrayList<>();
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_80ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, 8.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_8g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, 8.0, 0));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_80ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, -8.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_8g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, -8.0, 0));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_80ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, 8.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_8g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, 8.0, 0));
        list_MrAcceleration.add(Mr_a);
        Mr_a = new ArrayList<>();
        Un_g = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_80ms2, getUnitInfo(Units.U_g).second);
        Mr_a.add(new MeasureRange(Un_g.first, Un_g.second, 8.0, 0));
        Un_ms2 = new Pair<>(MeasureRange.ConvertMode.ACCELERATION_8g, getUnitInfo(Units.U_mProsSecSquare).second);
        Mr_a.add(new MeasureRange(Un_ms2.first, Un_ms2.second, 8.0, 0));
        list_MrAcceleration.add(Mr_a);
        channel_MrAcceleration.add(list_MrAcceleration);

        setMeasureRange(channel_MrAcceleration);
    }

    @Override
    public double getDefaultSampleRate() {
        return 10;
    }

    @Override
    public int getMaxSampleRateInHz() {
        // maximum sample rate supported
        return 140;
    }

    @Override
    public void setInitializeDefaultMeasureRange(){

    }
}
