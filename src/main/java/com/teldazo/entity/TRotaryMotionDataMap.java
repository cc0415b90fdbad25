/*
 * Maps an angle reading stored in hundredths to a value with one decimal, rounding half up, and
 * maps it back.
 */
package com.teldazo.entity;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;

// 角运动的角度
public class TRotaryMotionDataMap extends TBaseSensorMap
{
	private static final long serialVersionUID = 1L;

	public TRotaryMotionDataMap(Context context,int sensorID)
	{
		super(context,sensorID);

	}

	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		int adValue = values.get(0);

		// Example: 12346 becomes 123.46, then 123.5.
		BigDecimal b = new BigDecimal((double) adValue / 100);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Override
	public int realValueToAD(double realValue)
	{
		// The cast truncates toward zero, so 123.456 gives 12345.
		return (int) (realValue * 100);
	}

}
