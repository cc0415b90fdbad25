/*
 * Reads a combined sensor whose readings are already scaled integers. Humidity is index 0 divided
 * by 100, and temperature is index 1 divided by 10, so 4567 gives 45.67. Both are rounded half-up
 * to the default number of decimals but not clamped.
 */
package com.teldazo.entity;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;

public class THumidity99SensorDataMaps extends TBaseSensorMap {
    private static final long serialVersionUID = 1L;

    public THumidity99SensorDataMaps(Context cx, int id) {
        super(cx, id);
    }

    public double getHumidityValue(ArrayList<Integer> arrVa) {
        double sensorResult = (double)arrVa.get(0)/100.0;
        // new BigDecimal(double) carries the double's exact binary value, so half-up rounding
        // applies to that value rather than to its printed form.
        sensorResult = new BigDecimal(sensorResult).setScale(this.getDefaultSensorDecimal(), BigDecimal.ROUND_HALF_UP).doubleValue();
        return sensorResult;
    }

    public double getTemperatureValue(ArrayList<Integer> arrVa) {
        double sensorResult = (double)arrVa.get(1)/10.0;
        sensorResult = new BigDecimal(sensorResult).setScale(this.getDefaultSensorDecimal(), BigDecimal.ROUND_HALF_UP).doubleValue();
        return sensorResult;
    }
}
