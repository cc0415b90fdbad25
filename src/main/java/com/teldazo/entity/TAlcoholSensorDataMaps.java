/*
 * Maps the first raw count through the curve 54·e^(0.0012·count), optionally subtracts that
 * curve's value at a stored zero count, then subtracts 90 and clamps and rounds.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TAlcoholSensorDataMaps extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;

	public TAlcoholSensorDataMaps(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		double initResult = 0.0;
		int ad = listAD.get(0);
		// The top bit of the calibration offset is a flag; when it is set, the lower 15 bits hold
		// the count whose curve value is subtracted.
		if ((this.getDefaultSensorOffSet() & 0X8000) == 0X8000) {
			initResult = 54 * Math.pow(2.71828183, ad * 0.0012) - 54
					* Math.pow(2.71828183, (this.getDefaultSensorOffSet() & 0X7fff) * 0.0012);
		} else {
			initResult = 54 * Math.pow(2.71828183, ad * 0.0012);
		}
		realValue = initResult - 90;
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}
}
