/*
 * Maps a humidity AD linearly using a fixed slope of -0.0758725... and the intercept fHValue. The
 * default offset shifts the line. realValueToAD returns round((value - fHValue) / slope).
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

/**
 * 湿度对应表
 */
public class THumiditySensorDataMaps extends TBaseSensorMap {
    private static final long serialVersionUID = 1L;
    private final double fHValue = 557.7389984825493;


    public THumiditySensorDataMaps(Context cx, int id) {
        super(cx, id);
    }

    @Override
    public double mapRealValue(ArrayList<Integer> arrVa) {
        int sensorAD = arrVa.get(0);

        double sensorResult = 0.0;
        // Readings below 1000 return 0 at once, skipping the clamp and format step.
        if (sensorAD < 1000) {
            return sensorResult;
        } else {
            int l = this.getDefaultSensorOffSet() - 10000;
            // sensorAD / 2 is integer division, so odd readings lose their last half step; l is
            // the offset less 10000.
            sensorResult = (sensorAD/2 - l) * (-0.07587253414264036) + fHValue;
        }

        sensorResult = this.checkAndFormat(sensorResult, this.getDefaultSensorMaxValue(),
                this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());
        return sensorResult;
    }

    @Override
    public int realValueToAD(double value) {
        double sensorResult = (value - fHValue)/(-0.07587253414264036);
        return (int)Math.round(sensorResult);
    }

}
