/*
 * Converts a raw level to a logarithmic value anchored at 104 = 90. Readings above 104 rise 20 per
 * decade and readings below fall 25 per decade, so 1040 gives 110 and 10.4 gives 65. Readings
 * below 1 give 0, and the result is then clamped and formatted.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

/**
 * 声音 对应表
 */
public class THSoundSensorDataMaps extends TBaseSensorMap {
    private static final long serialVersionUID = 1L;

    public THSoundSensorDataMaps(Context cx, int id) {
        super(cx, id);
    }

    @Override
    public double mapRealValue(ArrayList<Integer> arrVa) {
        int V = arrVa.get(0);
        double value;
        if (V >= 104) {
            value = 90.0 + 20.0 * Math.log10((double) V / 104.0);
        } else if (V >= 1) {
            value = 90.0 - 25.0 * Math.log10(104.0 / (double) V);
        } else {
            value = 0.0;
        }

        double sensorResult = this.checkAndFormat(value,
                this.getDefaultSensorMaxValue(), this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());
        return sensorResult;
    }


}
