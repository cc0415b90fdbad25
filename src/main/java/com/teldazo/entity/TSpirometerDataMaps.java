/*
 * Converts a spirometer reading into a real value through a fixed closed-form expression of the
 * offset-corrected AD, then scales it by the span between offset and high calibration AD.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

// 静态肺活量
public class TSpirometerDataMaps extends TBaseSensorMap
{
	private static final long serialVersionUID = 1L;

	public TSpirometerDataMaps(Context context,int sensorID)
	{
		super(context,sensorID);

	}

	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		double realValue;
		double ad_value = values.get(0) - getDefaultSensorOffSet();
		double spirometer = (3.185360721 * Math.pow(10, 17) * Math.pow(ad_value, 2) + 1.440286163 * Math.pow(10, 18)
				* ad_value + 6.887169086 * Math.pow(10, 20));
		spirometer = Math.pow(spirometer, 0.5);
		spirometer = spirometer * 37626;
		double spirometerResult = (4.800953878 * Math.pow(10, 13) + 2.123573814 * Math.pow(10, 13) * ad_value + spirometer);
		// Raising to the power one third acts as a cube root, but Math.pow returns NaN for a
		// negative base, unlike Math.cbrt.
		spirometerResult = Math.pow(spirometerResult, 0.3333333333333333);
		spirometerResult = (2.657736671e-05 * spirometerResult
				- 2.633348126 * Math.pow(10, 5) / spirometerResult - 0.03829798544);
		// Multiplies by 1530 divided by the calibrated span, so a span of 765 doubles the
		// formula's output.
		spirometerResult = spirometerResult * (1530.0 / (getDefaultSensorHighAD() - getDefaultSensorOffSet()));
		realValue = spirometerResult;
		return checkAndFormat(realValue,getDefaultSensorMaxValue(),getDefaultSensorMinValue(),getDefaultSensorDecimal());
	}

}
