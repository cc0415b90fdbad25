/*
 * Converts the first raw count linearly as count × 0.017 - 3, so 1000 gives 14.0; the calibration
 * values are used only for clamping and rounding.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TDistanceSensorDataMaps extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;
	public TDistanceSensorDataMaps(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		int ad = listAD.get(0);
		realValue = ad * 170.0 / 10000.0 - 3;
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
					  this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());
	}
}
