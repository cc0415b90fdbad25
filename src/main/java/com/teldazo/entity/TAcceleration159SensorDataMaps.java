/*
 * Reads the first raw word as a signed 16-bit value, so words at or above 32768 become negative,
 * then divides it by 2048 and clamps and rounds the result.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TAcceleration159SensorDataMaps extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;

	public TAcceleration159SensorDataMaps(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		int ad = listAD.get(0);
		if (ad >= 32768) {
			ad = ad - 65536;
		}
		// Example: 63488 becomes -2048 and gives -1.0.
		realValue = ad * 1.0 / 2048;
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}

}
