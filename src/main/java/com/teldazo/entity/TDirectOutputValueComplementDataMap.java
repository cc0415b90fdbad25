/*
 * Reads the first raw word as a signed 16-bit value and divides it by the default multiple; for
 * example, 65436 becomes -100, which gives -1.0 with multiple 100.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TDirectOutputValueComplementDataMap extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;

	public TDirectOutputValueComplementDataMap(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		int ad = listAD.get(0);
		ad = ad >= 32768 ? ad - 65536 : ad;
		realValue = ad * 1.0 / this.getDefaultSensorMultiple();

		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}

}
