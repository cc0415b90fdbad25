/*
 * Maps a motion AD linearly as AD * 331 / 20000 minus offset / multiple, so AD 20000 with zero
 * offset gives 331. The offset is ignored when the multiple is 0. realValueToAD adds the offset
 * back, multiplies by 20000 / 331 and rounds.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TMotionSensorDataMaps extends TBaseSensorMap {
    private static final long serialVersionUID = 1L;

    public TMotionSensorDataMaps(Context cx, int id) {
        super(cx, id);
    }

    @Override
    public double mapRealValue(ArrayList<Integer> arrVa) {
        int sensorAD = arrVa.get(0);

        double num = sensorAD;
        double offSet = 0;
        if (this.getDefaultSensorMultiple() != 0) {
            offSet = this.getDefaultSensorOffSet() / this.getDefaultSensorMultiple();
            offSet *= 1.0;
        }
        num = num * 331 / 20000 - offSet;

        double sensorResult = this.checkAndFormat(num, this.getDefaultSensorMaxValue(),
                this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());
        return sensorResult;
    }

    @Override
    public int realValueToAD(double value) {
        double offSet = 0;
        if (this.getDefaultSensorMultiple() != 0) {
            offSet = this.getDefaultSensorOffSet() / this.getDefaultSensorMultiple();
        }
        double sensorResult = (value + offSet) * 20000 / 331;
        return (int)Math.round(sensorResult);
    }

}
