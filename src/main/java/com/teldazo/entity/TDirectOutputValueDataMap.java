/*
 * Divides the first raw count by the default multiple with no sign conversion, so 65436 with
 * multiple 100 gives 654.36 before clamping.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TDirectOutputValueDataMap extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;

	public TDirectOutputValueDataMap(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		int ad = listAD.get(0);
		realValue = ad * 1.0 / this.getDefaultSensorMultiple();
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}

}
