/*
 * Maps an ion AD through a log-linear calibration AD = b - K * log10(value), solved as value =
 * 10^((b - (AD - offset)) / K). setK fits K and b from the low and high calibration points, so it
 * must run before mapRealValue or realValueToAD give meaningful results; until then b_Value is 0.
 */
package com.teldazo.entity;

import android.content.Context;

import com.teldazo.device.protocol.CBSensorInfo;

import java.util.ArrayList;

/**
 * 离子对应表
 */
public class TIonSensorDataMaps extends TBaseSensorMap {
	private static final long serialVersionUID = 1L;
	private double b_Value = 0.0;

	public TIonSensorDataMaps(Context cx, int id) {
		super(cx, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> arrVa) {
		double sensorResult = 0;
		// A K of 0 yields 0 instead of dividing by zero.
		sensorResult = this.getDefaultSensorK() == 0 ? 0 :  Math.pow(10, (b_Value - (arrVa.get(0) - this.getDefaultSensorOffSet())) / this.getDefaultSensorK());

		sensorResult = this.checkAndFormat(sensorResult, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());
		return sensorResult;
	}

	@Override
	public void setK(CBSensorInfo sensorInfo) {
		super.setK(sensorInfo);
        double kad1 = this.getDefaultSensorLowAD();
        double kad2 = this.getDefaultSensorHighAD();
        double kmV1 = this.getDefaultSensorLowValue() / this.getDefaultSensorMultiple();
        double kmV2 = this.getDefaultSensorHighValue() / this.getDefaultSensorMultiple();

        // A near-zero low value would make log10 undefined, so 1 is used in its place, putting the
        // low point at log10 = 0.
        if(Math.abs(kmV1) <= 0.0001){
            kmV1 = 1;
        }

        double k = (kad1-kad2)/Math.log10(kmV2/kmV1);
        this.setDefaultSensorK(k);
        double b = kad1+this.getDefaultSensorK()*Math.log10(kmV1);
        b_Value = b;
    }

    @Override
    public int realValueToAD(double value){
        double sensorResult = b_Value - this.getDefaultSensorK()*Math.log10(value);
        // The cast truncates toward zero rather than rounding.
        return (int)(sensorResult + this.getDefaultSensorOffSet());
    }

}
