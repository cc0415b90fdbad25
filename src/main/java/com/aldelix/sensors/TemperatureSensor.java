package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

/**
 * Reads one temperature from a single little-endian word holding a 14-bit two's-complement count
 * in 1/32 steps, then applies the channel's offset and gain. onAdapterConnected, called by the
 * constructor when the adapter is already connected, fetches calibration on a background thread.
 * That calibration is what setChannelValues later reads.
 */
public class TemperatureSensor extends Sensor {
    @Override
    public String getChannelUnit(int channel) {
        return "T";
    }

    /**
     * Assigns wsclient directly and creates a single channel with a one-slot result.
     */
    public TemperatureSensor(WebsocketAdapter wsclient) {
        this.wsclient = wsclient;
        addChannel(new Channel());
        returnvalues = new double[1];

        if (this.wsclient != null) {
            if (this.wsclient.isConnected()) {
                onAdapterConnected();
            }
        }

        setCurrentMeasureRange(0, getChannelsCount(0));
    }

    @Override
    public double[] setChannelValues(byte[] data) {
        // Decodes only when the word count equals getChannelsCount(1); otherwise the previous
        // value is kept before the zero-point step.
        if (getChannelsCount(1) == (data.length/2)) {
            int temperature = (data[0]&0xff) | (data[1]&0xff) << 8;
            int temperaturedouble = temperature;

            // 14-bit two's complement value
            if ((temperaturedouble&0x2000) == 0x2000) { temperaturedouble = (temperaturedouble-0x4000); }


            double temperaturedoubled = (double) temperaturedouble / (32.0);

            ChannelParameters params = channels.get(0).getCalibrationParameters();
            // Applies gain calcB and offset calcA directly, without applyTara; calcC, B and Mx are
            // stored but not used here.
            double t = (temperaturedoubled*params.calcB) + params.calcA;
            returnvalues[0] = t;

        }

        returnvalues = applyZeroPointAndMeasureRange();

        return returnvalues;
    }

    /**
     * After a 500 ms pause on a new thread, requests getChannelsCount(1) sets of five floats, read
     * at offsets i*5, each with unitType 8. An interrupted sleep is swallowed and the request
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
                            params.B = (float) data.get(i * 5 + 3).second;
                            params.Mx = (float) data.get(i * 5 + 4).second;

                            params.equationType = ChannelParameters.EquationType.et_Offset_Gain;
                            params.unitType = 8;

                            channels.get(i).setCalibrationParameters(params);
                        }
                    }
                };
                wsclient.getSensorCalibrationParameters(getChannelsCount(1), el);
            }
        };
        t.start();
    }

    @Override
    public int getMaxSampleRateInHz() {
        return 5;
    }

    /**
     * Builds one measure range with a single °C/°F/K list for the one channel.
     */
    @Override
    public void createMeasureRange() {
        super.createMeasureRange();

        ArrayList<ArrayList<ArrayList<MeasureRange>>> measureRange = new ArrayList<>();

        ArrayList<MeasureRange> unitArray = new ArrayList<>();

        ArrayList<ArrayList<MeasureRange>> unitsArray = new ArrayList<>();

        Pair<MeasureRange.ConvertMode, String> unitPair = new Pair<>(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Units.U_DegC).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitPair = new Pair<>(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Units.U_DegF).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitPair = new Pair<>(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Units.U_DegK).second);
        unitArray.add(new MeasureRange(unitPair.first, unitPair.second));
        unitsArray.add(unitArray);


        measureRange.add(unitsArray);

        setMeasureRange(measureRange);
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
    }
}
