/*
 * Reads two temperature channels from packets of little-endian 16-bit words, where word 0 is a
 * compensation reading and the following words are millivolt-scaled signals. convertDigitalValue
 * turns each signal into a temperature through a piecewise-linear table searched by voltage
 * thresholds. The three-argument applyTara then calibrates the result and adds the calibrated
 * compensation temperature. onAdapterConnected fetches one parameter set more than there are
 * channels: set 0 goes to compensationchannel, which is kept outside channels, and the rest go to
 * the channels.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class T2Sensor extends Sensor {
    /**
     * T1 to T19 are ascending voltage breakpoints, in volts, used by voltage2TemperatureCelsius to
     * pick a row of T.
     */
    private double T1 = -0.003554;
    private double T2 = -0.002587;
    private double T3 = -0.001527;
    private double T4 = -0.000392;
    private double T5 = 0.001203;
    private double T6 = 0.005735;
    private double T7 = 0.009747;
    private double T8 = 0.012209;
    private double T9 = 0.018516;
    private double T10 = 0.021924;
    private double T11 = 0.02533;
    private double T12 = 0.031628;
    private double T13 = 0.035313;
    private double T14 = 0.039314;
    private double T15 = 0.043211;
    private double T16 = 0.046249;
    private double T17 = 0.048838;
    private double T18 = 0.051;
    private double T19 = 0.053106;
    /**
     * Row i is {divisor, offset} for segment i, so temperature = volts / T[i][0] + T[i][1]. Rows 0
     * and 19 also cover voltages beyond T1 and T19.
     */
    double [][] T = {{2.8e-005, 31.62},
            {3.2e-005, 11.1},
            {3.5e-005, 3.856},
            {3.8e-005, 1},
            {4e-005, 0},
            {4.1e-005, 0.543},
            {4e-005, -3.515},
            {4.1e-005, 2.339},
            {4.2e-005, 9.41},
            {4.3e-005, 19.776},
            {4.3e-005, 20.544},
            {4.2e-005, 6.689},
            {4.1e-005, -11.439},
            {4e-005, -32.972},
            {3.9e-005, -58.189},
            {3.8e-005, -87.215},
            {3.7e-005, -120.05},
            {3.6e-005, -156.72},
            {3.5e-005, -197.31},
            {3.4e-005, -242.14}};

    /**
     * Per-index values returned by getChannelCalibration; an index of 5 or more throws.
     */
    private int[] xpCalibration = {1,1,0,0,0};
    /**
     * Compensation channel held apart from channels, so it is never listed as a measurement
     * channel but still receives calibration set 0.
     */
    protected Channel compensationchannel;

    /**
     * Leaves the adapter, channels and compensationchannel unset, so applyTara skips the
     * compensation term while compensationchannel is null.
     */
    protected T2Sensor() {
    }

    /**
     * Sets wsclient directly instead of through a superclass constructor. It creates two
     * measurement channels, hence a two-slot result array.
     */
    public T2Sensor(WebsocketAdapter wsclient) {
        this.wsclient = wsclient;

        compensationchannel = new Channel();
        addChannel(new Channel());
        addChannel(new Channel());

        returnvalues = new double[2];

        if (this.wsclient != null) {
            if (this.wsclient.isConnected()) {
                onAdapterConnected();
            }
        }

        setCurrentMeasureRange(0, getChannelsCount(0));
    }

    @Override
    public int getChannelsCount(int option) {
        switch (option) {
            case 0:
                return channels.size();
            case 1:
            case 3:
            case 4:
                // a channel is for Compensation
                return channels.size() + 1;
        }

        return 0;
    }

    @Override
    public double[] setChannelValues(byte[] data) {
        StringBuilder string = new StringBuilder();
        for (int i=0; i<data.length; i++) {
            int value = ((int) data[i] & 0xff);
            string.append(value).append(", ");
        }
        StringBuilder stringT = new StringBuilder();
        for (int i=0; i<data.length; i+=2) {
            int T = (data[i+0] & 0xff) | (data[i + 1]&0xff) << 8;
            stringT.append(T).append(", ");
        }

        double TotalCompensationTemperature = 0;

        // Temperature Calibration.compensation 0
        if (getChannelsCount(1) == (data.length/2)) {
            int temperature = (data[0]&0xff) | (data[1]&0xff) << 8;
            double temperaturedouble = temperature;
            // Word 0 scales to ±312: raw 1050 gives 1050*312/65535 ≈ 5.0, and raws above 32767
            // have 312 subtracted.
            temperaturedouble = (temperaturedouble*312)/65535.0;
            if (temperature > 32767.0) {
                temperaturedouble = temperaturedouble - 312;
            }

            ChannelParameters compensationchannelParameters = compensationchannel.getCalibrationParameters();
            double temperature2 = temperaturedouble - compensationchannelParameters.calcC;
            // The compensation channel's calcC is subtracted before applying its gain calcB and
            // offset calcA.
            TotalCompensationTemperature = (temperature2*compensationchannelParameters.calcB) + compensationchannelParameters.calcA;

            // Word k (bytes 2k and 2k+1) feeds channel k-1: bytes 2–3 go to channel 0 and bytes
            // 4–5 to channel 1.
            for (int i=2; i< data.length; i+=2) {
                int T = (data[i+0]&0xff) | (data[i + 1]&0xff) << 8;
                ChannelParameters parametersT = channels.get(i/2-1).getCalibrationParameters();
                returnvalues[i/2-1] =  applyTara(convertDigitalValue(T), TotalCompensationTemperature, parametersT);
            }
        }


        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;
    }

    /**
     * Offset-gain equations give data*calcB + calcA, and any other equation type adds calcA alone.
     * calcC, B and Mx are not used here. The compensation temperature is added only when
     * compensationchannel exists.
     */
    public double applyTara(double data, double temperature, ChannelParameters parameters) {
        if (parameters.equationType == ChannelParameters.EquationType.et_Offset_Gain) {
            data = (data * parameters.calcB) + parameters.calcA;
        } else {
            data = data + parameters.calcA;
        }
        if (compensationchannel != null) {
            data += temperature;
        }
        return data;
    }

    public double convertDigitalValue(int digitaltemperature) {
        // raw value to millivolts, then to volts
        double voltage = digitaltemperature;
        // Scales the raw word to ±156 with wrap for values above 32767. Raw 1000 gives
        // 1000*156/65535 ≈ 2.380, then 0.00238 after the division by 1000.
        voltage = (voltage > 32767.0) ? ((voltage *156)/65535.0) - 156 : (voltage *156)/65535.0;
        return voltage2TemperatureCelsius(voltage/1000);
    }

    /**
     * A nested comparison tree, split at T10 first, selects row i where T(i) < valueV ≤ T(i+1),
     * with row 0 at or below T1 and row 19 above T19. For 0.00238, T5 < v ≤ T6 selects row 5:
     * 0.00238/4.1e-5 + 0.543 ≈ 58.6.
     */
    private double voltage2TemperatureCelsius(double valueV) {
        double temperatureDegC = 0.0f;

        if (valueV > T10) {
            if (valueV > T15) {
                if (valueV > T18) {
                    if (valueV > T19) {
                        temperatureDegC = valueV / T[19][0] + T[19][1];
                    } else {
                        temperatureDegC = valueV / T[18][0] + T[18][1];
                    }
                } else {
                    if (valueV > T16) {
                        if (valueV > T17) {
                            temperatureDegC = valueV / T[17][0] + T[17][1];
                        } else {
                            temperatureDegC = valueV / T[16][0] + T[16][1];
                        }
                    } else {
                        temperatureDegC = valueV / T[15][0] + T[15][1];
                    }
                }
            } else {
                if (valueV > T12) {
                    if (valueV > T13) {
                        if (valueV > T14) {
                            temperatureDegC = valueV / T[14][0] + T[14][1];
                        } else {
                            temperatureDegC = valueV / T[13][0] + T[13][1];
                        }
                    } else {
                        temperatureDegC = valueV / T[12][0] + T[12][1];
                    }
                } else {
                    if (valueV > T11) {
                        temperatureDegC = valueV / T[11][0] + T[11][1];
                    } else {
                        temperatureDegC = valueV / T[10][0] + T[10][1];
                    }
                }
            }
        } else {
            if (valueV > T5) {
                if (valueV > T8) {
                    if (valueV > T9) {
                        temperatureDegC = valueV / T[9][0] + T[9][1];
                    } else {
                        temperatureDegC = valueV / T[8][0] + T[8][1];
                    }
                } else {
                    if (valueV > T6) {
                        if (valueV > T7) {
                            temperatureDegC = valueV / T[7][0] + T[7][1];
                        } else {
                            temperatureDegC = valueV / T[6][0] + T[6][1];
                        }
                    } else {
                        temperatureDegC = valueV / T[5][0] + T[5][1];
                    }
                }
            } else {
                if (valueV > T2) {
                    if (valueV > T3) {
                        if (valueV > T4) {
                            temperatureDegC = valueV / T[4][0] + T[4][1];
                        } else {
                            temperatureDegC = valueV / T[3][0] + T[3][1];
                        }
                    } else {
                        temperatureDegC = valueV / T[2][0] + T[2][1];
                    }
                } else {
                    if (valueV > T1) {
                        temperatureDegC = valueV / T[1][0] + T[1][1];
                    } else {
                        temperatureDegC = valueV / T[0][0] + T[0][1];
                    }
                }
            }
        }

        return (temperatureDegC);
    }

    /**
     * After a 500 ms pause on a new thread, requests getChannelsCount(1) = 3 sets of five floats,
     * so the response list must hold at least 15 entries. Each set keeps all five values and the
     * fixed unitType 8. Set 0 calibrates compensationchannel and set i calibrates channel i-1. An
     * interrupted sleep is swallowed.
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

                            if (i == 0) {
                                compensationchannel.setCalibrationParameters(params);
                            }
                            else
                                channels.get(i-1).setCalibrationParameters(params);
                        }
                    }
                };
                wsclient.getSensorCalibrationParameters(getChannelsCount(1), el);
            }
        };
        t.start();
    }

    @Override
    public String getChannelUnit(int channel) {
        return "T"+Integer.toString(channel+1);
    }

    @Override
    public int getChannelCalibration(int channel) {
        return xpCalibration[channel];
    }

    /**
     * Builds one measure range with an identical °C/°F/K list for each of the two measurement
     * channels; the compensation channel gets none.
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

        unitArray = new ArrayList<>();
        unitPair = new Pair<>(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Units.U_DegC).second);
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
    public int getMaxSampleRateInHz() {
        return 4;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
    }
}
