/*
 * Reads the first raw word as a signed 16-bit value and divides it by 4096, then clamps and rounds
 * the result; for example, 61440 becomes -4096 and gives -1.0.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TBLEAccelerationSensorDataMaps extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;

	public TBLEAccelerationSensorDataMaps(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		int ad = listAD.get(0);
		if (ad >= 32768) {
			ad = ad - 65536;
		}
		realValue = ad * 1.0 / 4096;
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}
}
