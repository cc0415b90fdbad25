/*
 * Handles a sensor with several ranges that each have their own calibration and raw reading at the
 * same index. mapRealValue converts readings 0 to getCalLen() - 2 and picks one range by checking
 * each against its min and max. mapRealValueList returns every range clamped separately.
 * realValueToAD uses only the default calibration.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

/**
 * 多量程传感器对应表
 */
public class TMultiRangeDataMaps extends TBaseSensorMap {
    private static final long serialVersionUID = 1L;

    public TMultiRangeDataMaps(Context cx, int id) {
        super(cx, id);
    }

    @Override
    public double mapRealValue(ArrayList<Integer> arrVa) {
        ArrayList<Double> ad = new ArrayList<Double>();

        double sensorResult = 0;
        int lenm = this.getCalLen();
        // The reading list needs at least getCalLen() - 1 entries. A multiple of 0 is replaced by
        // 1 in the stored calibration, not just for this call.
        for(int i=0; i<=lenm-2; i++){	//获取当前量程档对应的量程范围
            sensorResult = this.getSensorKByIndex(i) * (arrVa.get(i) - this.getSensorOffSetByIndex(i));
            if(this.getSensorMultipleByIndex(i) == 0){	//0系数，默认为校正系数倍率为1
                this.setSensorMultipleByIndex(i, 1);
            }
            double lowValue = this.getSensorLowValueByIndex(i);
            double currValue = (sensorResult + lowValue)/this.getSensorMultipleByIndex(i);
            ad.add(currValue);
        }

        // If getCalLen() is below 2 no range is computed and get(0) throws.
        sensorResult = ad.get(0);
        int sensorDecimal = this.getSensorDecimalByIndex(0);
        double maxValue = this.getSensorMaxValueByIndex(0);
        double minValue = this.getSensorMinValueByIndex(0);
        // The loop does not stop at the first in-range value, so the range after the last
        // out-of-range one among 0 to lenm - 3 wins. Example: with four calibrations, range 0 out
        // and range 1 in selects 1; range 1 out selects 2 whatever range 0 shows.
        for(int i = 0; i <= lenm - 3; i++){
            // 当前档超出范围时改用下一档
            if(ad.get(i) > this.getSensorMaxValueByIndex(i) || ad.get(i) < this.getSensorMinValueByIndex(i)){
                sensorResult = ad.get(i + 1);
                sensorDecimal = this.getSensorDecimalByIndex(i + 1);
                maxValue = this.getSensorMaxValueByIndex(i + 1);
                minValue = this.getSensorMinValueByIndex(i + 1);
            }
        }

        // Decimal places and limits come from the chosen range, not from range 0.
        sensorResult = this.checkAndFormat(sensorResult, maxValue, minValue, sensorDecimal);
        return sensorResult;
    }

    @Override
    public ArrayList<Double> mapRealValueList(ArrayList<Integer> arrVa) {
        ArrayList<Double> ad = new ArrayList<Double>();

        double sensorResult = 0;
        int lenm = this.getCalLen();
        for(int i=0; i<=lenm-2; i++){	//获取当前量程档对应的量程范围
            sensorResult = this.getSensorKByIndex(i) * (arrVa.get(i) - this.getSensorOffSetByIndex(i));
            if(this.getSensorMultipleByIndex(i) == 0){	//0系数，默认为校正系数倍率为1
                this.setSensorMultipleByIndex(i, 1);
            }
            double currValue = (sensorResult + this.getSensorLowValueByIndex(i))/this.getSensorMultipleByIndex(i);
            currValue = this.checkAndFormat(currValue, this.getSensorMaxValueByIndex(i),
                    this.getSensorMinValueByIndex(i), this.getSensorDecimalByIndex(i));
            ad.add(currValue);
        }
        return ad;
    }

    @Override
    public int realValueToAD(double value) {
        double sensorResult = 2048.0;
        // Inverts K * (AD - offset) + low = value * multiple for the default calibration; a K of 0
        // returns 2048.
        if(this.getDefaultSensorK() != 0){
            sensorResult = Math.round((value * this.getDefaultSensorMultiple() - this.getDefaultSensorLowValue())/this.getDefaultSensorK()) + this.getDefaultSensorOffSet();
        }
        return (int)sensorResult;
    }

}
