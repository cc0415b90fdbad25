/*
 * Converts a UV reading by scaling the raw AD by 0.05, then clamping and rounding through
 * checkAndFormat; for example, 200 gives 10.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TUVDataMaps extends TBaseSensorMap
{
	private static final long serialVersionUID = 1L;

	public TUVDataMaps(Context context,int sensorID)
	{
		super(context,sensorID);

	}

	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		int adValue = values.get(0);
		double realValue = adValue * 0.05;
		return checkAndFormat(realValue,getDefaultSensorMaxValue(),getDefaultSensorMinValue(),getDefaultSensorDecimal());
	}

}
