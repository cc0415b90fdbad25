/*
 * Converts salinity readings by piecewise linear interpolation over the parent class's ad and va
 * tables, with every table AD scaled by tableK. setK fits tableK to the high calibration point,
 * and mapRealValue uses it afterwards; until setK runs, tableK stays 1.
 */
package com.teldazo.entity;

import android.content.Context;

import com.teldazo.device.protocol.CBSensorInfo;

import java.util.ArrayList;

// 盐度
public class TSalinitySensorDataMaps extends TKSTemperatureSensorDataMaps
{
	private static final long serialVersionUID = 1L;

	private double tableK = 1;

	public TSalinitySensorDataMaps(Context context,int sensorId)
	{
		super(context,sensorId);
	}

	@Override
	public void setK(CBSensorInfo sensorInfo)
	{
		super.setK(sensorInfo);

		int tableCount = ad.size();

		// Finds the segment whose values bracket the high calibration value and sets tableK to
		// high AD over that segment's upper AD. For example, a high AD of 1100 against a table AD
		// of 1000 gives 1.1. If no segment brackets it, tableK keeps its current value.
		for(int i = 0;i < (tableCount - 1);i++)
		{
			if(getDefaultSensorHighValue() > va.get(i) && getDefaultSensorHighValue() <= va.get(i + 1))
			{
				if(ad.get(i + 1) != 0)
				{
					tableK = getDefaultSensorHighAD() * 1.0 / ad.get(i + 1);
				}
				break;
			}
		}
		// Truncates to three decimals, so 1.23456 becomes 1.234.
		tableK = Math.floor(tableK * 1000.0) / 1000.0;
	}

	// 根据原始值 算实际值
	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		int adValue = values.get(0);

		double realValue;

		int arrayTableNum = ad.size();

		// Readings at or beyond the scaled table ends clamp to the first or last table value
		// before the low calibration check is reached.
		if(adValue <= (tableK * ad.get(0)))
		{
			realValue = va.get(0);
		}
		else if(adValue >= tableK * ad.get(arrayTableNum - 1))
		{
			realValue = va.get(arrayTableNum - 1);
		}
		else if(adValue <= getDefaultSensorLowAD())
		{
			// Readings at or below the low calibration AD give the low value divided by the
			// multiple, with no interpolation.
			realValue = getDefaultSensorLowValue() / getDefaultSensorMultiple();
		}
		else
		{
			int index = 0;
			for(int i = 0;i < (arrayTableNum - 1);i++)
			{
				if(adValue >= tableK * ad.get(i) && adValue <= tableK * ad.get(i + 1))
				{
					index = i;
					break;
				}
			}
			if(ad.get(index).intValue() != ad.get(index + 1).intValue())
			{
				double k = (va.get(index + 1) - va.get(index)) / (tableK * ad.get(index + 1) - tableK
						* ad.get(index));
				realValue = k * (adValue - tableK * ad.get(index)) + va.get(index);
			}
			else
			{
				// Equal AD ends would make the slope divide by zero, so this branch returns tableK
				// times the lower table value instead.
				realValue = tableK * va.get(index);
			}
		}

		return checkAndFormat(realValue,getDefaultSensorMaxValue(),getDefaultSensorMinValue(),getDefaultSensorDecimal());
	}
}
