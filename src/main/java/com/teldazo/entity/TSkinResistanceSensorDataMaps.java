/*
 * Converts a skin resistance reading with a fixed rational formula on the offset-corrected AD,
 * then clamps and rounds the result.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

// 皮肤电阻
public class TSkinResistanceSensorDataMaps extends TBaseSensorMap
{
	private static final long serialVersionUID = 1L;

	public TSkinResistanceSensorDataMaps(Context context,int sensorID)
	{
		super(context,sensorID);

	}

	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		double realValue;
		double ad = values.get(0) - getDefaultSensorOffSet();
		// Example: an offset-corrected AD of 1000 gives 8688000 / 319200, which is about 27.2.
		realValue = ((12288 - 3.6 * ad) * 1000) / (1548 * ad - 1228800);

		return checkAndFormat(realValue,getDefaultSensorMaxValue(),getDefaultSensorMinValue(),getDefaultSensorDecimal());
	}

}
