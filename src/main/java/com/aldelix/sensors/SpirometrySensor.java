/*
 * Turns spirometer packets into four channel readings: a signed 16-bit volume, two
 * sign-and-magnitude flow bytes and a speed byte, each scaled by per-channel offset and gain.
 * onAdapterConnected runs in the constructor when the adapter is already connected. It starts a
 * thread that fetches calibration parameters and installs them on the channels that
 * setChannelValues reads. value_max is state shared by setChannelValues, which only raises it, and
 * clearValues, which resets it.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SpirometrySensor extends Sensor {
    /**
     * Scratch value shared by the flow and peak steps of setChannelValues, overwritten on each
     * call.
     */
    double aValue;
    /**
     * Largest unsigned peak flow since construction or the last clearValues, returned as channel 2
     * on every call.
     */
    double value_max;

    public SpirometrySensor(WebsocketAdapter adapter) {
        super(adapter);
        addChannel(new Channel());
        addChannel(new Channel());
        addChannel(new Channel());
        addChannel(new Channel());
        returnvalues = new double[getChannelsCount(1)];

        // A calibration request goes out here only if an adapter exists and is already connected.
        if (wsclient != null) {
            if (wsclient.isConnected()) {
                onAdapterConnected();
            }
        }

        value_max = 0;

        setCurrentMeasureRange(0, getChannelsCount(0));
    }

    /**
     * Reads bytes 0, 1, 2, 4 and 6, so data needs at least seven bytes, and bytes 3 and 5 are
     * skipped. Each value is raw*calcB + calcA using whatever calibration the channels hold at
     * call time. The filled array goes through applyZeroPointAndMeasureRange, whose result
     * replaces returnvalues.
     */
    @Override
    public double[] setChannelValues(byte[] data) {
        ChannelParameters params;
        double dataValue;
        int value;

        // channel "Volume", digital input
        params = channels.get(0).getCalibrationParameters();

        // Little-endian word from bytes 0 and 1: 0x34, 0x12 gives 0x1234 = 4660. Words above 32767
        // are shifted down to negative values.
        value = (data[0] & 0xff) | (data[1] & 0xff) << 8;
        if (value > 32767) {
            value = value - 65535;
        }
        dataValue = (value*params.calcB) + params.calcA;

        // Fix direction * -1
        dataValue *= -1;

        returnvalues[0] = applyTara(params, dataValue);

        // Only channel 0 is stored back on its Channel, and clearValues reads that stored value.
        channels.get(0).setValue(returnvalues[0]);



        // channel "Flow", digital input
        params = channels.get(1).getCalibrationParameters();

        // Bit 7 set means positive and is stripped: 0x85 gives 5 with direction +1, while 0x05
        // gives 5 with direction -1. The calibrated magnitude is then scaled by 4 and the sign.
        value = (data[2] & 0xff);
        // the highest bit holds the direction
        int direction = -1;
        if ((value&0x80) == 0x80) {
            direction = 1;
            value = (value&0x7f);
        }
        this.aValue =  (value*params.calcB) + params.calcA;
        this.aValue *= 4;
        this.aValue *= direction;
        returnvalues[1] = applyTara(params, this.aValue);




        // channel "Peak Expiratory Flow", calculated value
        params = channels.get(2).getCalibrationParameters();

        value = (data[4] & 0xff);
        direction = -1;
        if ((value&0x80) == 0x80) {
            direction = 1;
            value = (value&0x7f);
        }
        this.aValue =  (value*params.calcB) + params.calcA;
        // the maximum is tracked without the direction sign
        double peakValue = this.aValue * 4;
        this.aValue *= 4;
        this.aValue *= direction;
        // value_max only grows and bypasses applyTara: peak readings of 8, 20, then 12 return 8,
        // 20, 20.
        if (peakValue > value_max) {
            value_max = peakValue;
        }
        returnvalues[2] = value_max;



        // channel "v", digital input
        params = channels.get(3).getCalibrationParameters();

        // Bit 7 is stripped but no sign is applied, so 0x85 and 0x05 both decode to 5.
        value = (data[6] & 0xff);
        if ((value&0x80) == 0x80) {
            value = (value&0x7f);
        }
        dataValue = (value*params.calcB) + params.calcA;
        dataValue *= 4;

        returnvalues[3] = applyTara(params, dataValue);

        returnvalues = applyZeroPointAndMeasureRange();

        return returnvalues;
    }

    /**
     * After a 500 ms pause on a new thread, requests getChannelsCount(1) calibration sets, which
     * the listener reads as five floats per channel starting at i*5. Only the first three floats
     * are used, with B forced to 0 and Mx to 1. An interrupted sleep is swallowed and the request
     * still goes out.
     */
    @Override
    public void onAdapterConnected() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }

                AbstractSensorAdapter.DataListenerVariation2 el = new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer, Float>> data) {
                        for (int i=0; i<getChannelsCount(1); i++) {
                            ChannelParameters params = new ChannelParameters();
                            params.calcA = (float) data.get(i * 5).second;
                            params.calcB = (float) data.get(i * 5 + 1).second;
                            params.calcC = (float) data.get(i * 5 + 2).second;
                            params.B = 0;
                            params.Mx = 1;

                            params.equationType = ChannelParameters.EquationType.et_Offset_Gain;
                            switch(i)
                            {
                                case 0:
                                    params.unitType = 42;
                                    break;
                                case 1:
                                    params.unitType = 41;
                                    break;
                                case 2:
                                    params.unitType = 41;
                                    break;
                                case 3:
                                    params.unitType = 33;
                                    break;
                            }
                            channels.get(i).setCalibrationParameters(params);
                        }
                    }
                };
                wsclient.getSensorCalibrationParameters(getChannelsCount(1), el);
            }
        };
        t.start();
    }

    /**
     * Shifts channel 0's offset B by minus its last stored volume and restarts peak tracking at
     * zero.
     */
    @Override
    public void clearValues() {
        ChannelParameters params = channels.get(0).getCalibrationParameters();
        params.B += channels.get(0).getValue() * -1;

        value_max = 0;
    }

    /**
     * Builds one measure range with four unit lists in channel order: litres, then l/s or l/min
     * twice for the two flow channels, then m/s, km/h, knots or mph.
     */
    @Override
    public void createMeasureRange() {
        super.createMeasureRange();

        ArrayList<ArrayList<ArrayList<MeasureRange>>> measureRange = new ArrayList<>();

        ArrayList<MeasureRange> unitArray = new ArrayList<>();

        ArrayList<ArrayList<MeasureRange>> unitsArray = new ArrayList<>();

        Pair<MeasureRange.ConvertMode, String> unitPair = new Pair<>(MeasureRange.ConvertMode.VOL_l, getUnitInfo(Units.U_l).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitsArray.add(unitArray);


        unitArray = new ArrayList<>();
        unitPair = new Pair<>(MeasureRange.ConvertMode.VOL_ls, getUnitInfo(Units.U_lPros).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitPair = new Pair<>(MeasureRange.ConvertMode.VOL_lmin, getUnitInfo(Units.U_lPromin).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitsArray.add(unitArray);

        unitArray = new ArrayList<>();
        unitPair = new Pair<>(MeasureRange.ConvertMode.VOL_ls, getUnitInfo(Units.U_lPros).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitPair = new Pair<>(MeasureRange.ConvertMode.VOL_lmin, getUnitInfo(Units.U_lPromin).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitsArray.add(unitArray);

        unitArray = new ArrayList<>();
        unitPair = new Pair<>(MeasureRange.ConvertMode.SPEED_ms, getUnitInfo(Units.U_mPros).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitPair = new Pair<>(MeasureRange.ConvertMode.SPEED_kmh, getUnitInfo(Units.U_kmProh).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitPair = new Pair<>(MeasureRange.ConvertMode.SPEED_kts, getUnitInfo(Units.U_Kts).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitPair = new Pair<>(MeasureRange.ConvertMode.SPEED_mph, getUnitInfo(Units.U_mph).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitsArray.add(unitArray);

        measureRange.add(unitsArray);

        setMeasureRange(measureRange);
    }

    @Override
    public String getChannelUnit(int channel) {
        // Any index other than 0 to 2, including negative ones, gets "v".
        switch (channel) {
            case 0: return "V";
            case 1: return "Q";
            case 2: return "Qmax";
            default: return "v";
        }
    }

    @Override
    public int getMaxSampleRateInHz() {
        return 5;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
    }
}
