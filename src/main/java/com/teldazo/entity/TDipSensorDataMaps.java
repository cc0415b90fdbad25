/*
 * Converts a signed count into an angle from 0 to 180 by treating (count - center) / sensitivity
 * as the sine of the angle minus 90. setK sets the center to the mean of the high and low
 * calibration counts and the sensitivity to half their span. realValueToAD inverts this mapping
 * with the same two fields, so it is valid only after setK.
 */
package com.teldazo.entity;

import android.content.Context;

import com.teldazo.device.protocol.CBSensorInfo;

import java.util.ArrayList;

public class TDipSensorDataMaps extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;
	private double sensitivity = 0.0;
	private double vOffset = 0.0;

	public TDipSensorDataMaps(Context context, int id) {
		super(context, id);
	}

	@Override
	public void setK(CBSensorInfo sensor) {
		super.setK(sensor);
		this.sensitivity = (1.0 * (this.getDefaultSensorHighAD()) - this
				.getDefaultSensorLowAD()) / 2.0;
		this.vOffset = (1.0 * (this.getDefaultSensorHighAD()) + this
				.getDefaultSensorLowAD()) / 2.0;
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {

		double realValue = 0.0;
		int ad = listAD.get(0);
		if (ad >= 32768) {
			ad = ad - 65536;
		}

		// A near-zero sensitivity is replaced by 1 in the field itself, so the replacement
		// persists across calls and into realValueToAD.
		if (Math.abs(this.sensitivity) <= 0.0001) {
			this.sensitivity = 1;
		}

		// Clamping keeps asin within its domain; with high 1000 and low -1000 (sensitivity 1000,
		// center 0), count 500 gives a sine of 0.5 and an angle of 120.
		double sin = (ad - this.vOffset) / this.sensitivity;
		if (sin < -1.0) {
			sin = -1.0;
		} else if (sin > 1.0) {
			sin = 1.0;
		}
		realValue = Math.toDegrees(Math.asin(sin)) + 90;
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}

	@Override
	public int realValueToAD(double realValue) {
		return (int) Math.round(sensitivity
				* Math.sin(Math.toRadians(realValue - 90.0)) + vOffset);
	}
}
