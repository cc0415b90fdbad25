/*
 * Reads the first raw word as a signed 16-bit value and divides it by 1024, then clamps and rounds
 * the result.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TAccelerationXYZDataMap extends TBaseSensorMap {

	public TAccelerationXYZDataMap(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		int ad = listAD.get(0);
		if (ad >= 32768) {
			ad = ad - 65536;
		}
		// Example: 1024 gives 1.0, and 65535 becomes -1, which gives about -0.001 before rounding.
		realValue = ad * 1.0 / 1024;
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}

}
