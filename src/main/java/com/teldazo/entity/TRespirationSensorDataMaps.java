/*
 * Maps a raw respiration reading to a signed real value through a square-root curve, and back.
 * getKValue derives a scale factor from the high calibration point, and mapRealValue applies it
 * before taking the root. realValueToAD squares to undo the root, and both methods recompute
 * getKValue on every call.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TRespirationSensorDataMaps extends TBaseSensorMap
{
	private static final long serialVersionUID = 1L;

	public TRespirationSensorDataMaps(Context context,int sensorID)
	{
		super(context,sensorID);

	}

	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		double realValue = getKValue() * ((values.get(0) - getDefaultSensorOffSet()));
		// 开平方根,保留正负
		boolean isMinus = (realValue < 0 ? true : false);
		realValue = Math.sqrt(Math.abs(realValue) * 2 / 1.293);
		realValue = 0.107 * realValue;
		realValue = (isMinus ? -realValue : realValue);
		return checkAndFormat(realValue,getDefaultSensorMaxValue(),getDefaultSensorMinValue(),getDefaultSensorDecimal());
	}

	public double getKValue()
	{
		double kRealValue = getDefaultSensorHighValue();
		if(getDefaultSensorMultiple() > 0)
		{
			kRealValue /= getDefaultSensorMultiple();
		}
		// 高点AD与偏移相同时K值取1
		double kValue = ((getDefaultSensorHighAD() - getDefaultSensorOffSet()) != 0) ? ((Math.pow(
				(kRealValue / 0.107), 2) * 1.293) / (2 * (getDefaultSensorHighAD() - getDefaultSensorOffSet()))) : 1;
		return kValue;

	}

	@Override
	public int realValueToAD(double realValue)
	{

		// Inverse of mapRealValue, ignoring the sign; squaring makes a negative realValue give the
		// same AD as its positive counterpart.
		return getKValue() != 0 ? (int) Math.round((Math.pow((realValue / 0.107), 2) * 1.293)
				/ (getKValue() * 2)) + getDefaultSensorOffSet() : 2048;
	}

}
