/*
 * Maps a pressure-like AD to a signed speed with v = 0.2 * sqrt(2 * p / 1.293), where p = k * (AD
 * - offset). getKValue picks k so that the high calibration AD yields the high value, and
 * realValueToAD runs the same formula backwards.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

/**
 * 呼吸风速 对应表
 */
public class THRespirationSensorDataMaps extends TBaseSensorMap {
	private static final long serialVersionUID = 1L;
	
	public THRespirationSensorDataMaps(Context cx, int id) {
		super(cx, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> arrVa) {
        boolean bZero = false;
		double sensorResult = this.getKValue()
                * (arrVa.get(0) - this.getDefaultSensorOffSet());
       // The square root needs a non-negative input, so the sign is set aside here and restored
       // after the root.
       if(sensorResult < 0){
           sensorResult = Math.abs(sensorResult);
           bZero = true;
       }
        sensorResult = 2 * sensorResult;

        sensorResult = Math.sqrt(sensorResult/1.293) * 0.2;
        if (bZero) {
            sensorResult = -sensorResult;
        }

        sensorResult = this.checkAndFormat(sensorResult,
                this.getDefaultSensorMaxValue(), this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());

		return sensorResult;
	}
	
	/**
	 * Example: high value 2, multiple 1, high AD minus offset 1000 gives k = 10^2 * 1.293 / 2000 =
	 * 0.06465. Feeding that AD back gives p = 64.65 and speed 0.2 * sqrt(100) = 2.
	 */
	public double getKValue(){
		double k = 0.0;
		double value = this.getDefaultSensorHighValue();
		
		if (this.getDefaultSensorMultiple() > 0) {
			value /= this.getDefaultSensorMultiple();
		}
		
		if(this.getDefaultSensorHighAD() - this.getDefaultSensorOffSet() != 0){
			k = value/0.2;
            k = k * k;
			k = k * 1.293/(2 * (this.getDefaultSensorHighAD() - this.getDefaultSensorOffSet()));
		}else{
			k = 1;
		}
		return k;
	}
	
	@Override
	public int realValueToAD(double value) {
		double k = this.getKValue();
		
		// With k of 0 the division below is impossible, so the fixed AD 2048 is returned.
		if (k != 0) {
			value /= 0.2;
			value = value * value;
            value = value * 1.293 / (2 * k) + this.getDefaultSensorOffSet();
			return (int)Math.round(value);
		}else {
			return 2048;
		}
	}

}
