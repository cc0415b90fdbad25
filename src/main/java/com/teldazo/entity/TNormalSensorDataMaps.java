/*
 * Converts a raw sensor reading into a real value with a linear calibration map, and back again.
 * mapRealValue takes the first AD value, applies offset, K, low value and multiple from the base
 * class, then clamps and rounds through checkAndFormat, while realValueToAD inverts the same line.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TNormalSensorDataMaps extends TBaseSensorMap
{

	private static final long serialVersionUID = 4672348260840312521L;

	public TNormalSensorDataMaps(Context context,int sensorID)
	{
		super(context,sensorID);

	}

	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		int adValuesize = values.get(0);
		// For the ids UConst lists, the reading is treated as a signed 16-bit number: 65535
		// becomes -1 and 32768 becomes -32768.
		if(UConst.isNeedNumericConversion(this.id)){
			if(adValuesize >= 32768){
				adValuesize = adValuesize - 65536;
			}
		}
		// K*x+b
		double realValue = (adValuesize - getDefaultSensorOffSet()) * getDefaultSensorK() + getDefaultSensorLowValue();
		double result = (realValue * 1) / getDefaultSensorMultiple(); // 修正因子
		return checkAndFormat(result,getDefaultSensorMaxValue(),getDefaultSensorMinValue(),getDefaultSensorDecimal());
	}

	@Override
	public int realValueToAD(double realValue)
	{

		// Inverse of the linear map; 2048 is returned when K is zero, which avoids dividing by zero.
		return getDefaultSensorK() != 0 ? (int) Math.round((realValue * getDefaultSensorMultiple() - getDefaultSensorLowValue()) / getDefaultSensorK()) + getDefaultSensorOffSet() : 2048;
	}

}
