/*
 * Converts the first raw count into absorbance: the count minus the offset is scaled by the
 * two-point calibration slope and divided by 1000 to give transmitted intensity, and minus its
 * base-10 logarithm is then clamped and rounded.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TAbsorbanceDataMaps extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;

	public TAbsorbanceDataMaps(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		double transK = 1.0;
		// Equal high and low calibration counts would divide by zero, so the slope falls back to
		// 1.
		if (this.sensorInfo.getDefaultHighAD() != this.sensorInfo
				.getDefaultLowAD()) {
			transK = (1.0 * (this.sensorInfo.getDefaultHighValue() - this.sensorInfo
					.getDefaultLowValue()))
					/ (this.sensorInfo.getDefaultHighAD() - this.sensorInfo
							.getDefaultLowAD());
		} else {
			transK = 1.0;
		}
		int ad = listAD.get(0);
		double outIntensity = transK * (ad - this.sensorInfo.getDefaultOffset());
		outIntensity = outIntensity / (1.0 * 1000);
		// Example: slope 1, offset 0 and count 100 give an intensity of 0.1 and an absorbance of
		// 1.0.
		realValue = -Math.log10(outIntensity);

		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}

}
