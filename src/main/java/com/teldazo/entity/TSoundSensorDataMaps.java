/*
 * Converts a sound reading to a level, choosing one of three rules by AD value. At 90 and above it
 * uses a logarithmic formula, above 35 it interpolates between two fixed tables, and otherwise it
 * returns a random value.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

// 声音
public class TSoundSensorDataMaps extends TBaseSensorMap
{
	private static final long serialVersionUID = 1L;

	public TSoundSensorDataMaps(Context context,int sensorID)
	{
		super(context,sensorID);

	}

	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		double realValue;
		int adValue = values.get(0);
		double[] soundValue = new double[] { 115, 87, 50, 45, 39, 35 };
		int[] circuit = new int[] { 600, 550, 500, 470, 430, 400 };
		if(adValue >= 90)
		{
			// Example: AD 90 gives 20*log10(1000) = 60, and AD 900 gives 80.
			realValue = 20 * Math.log10((double) adValue / 90 * 1000);
		}
		else if(adValue > 35)
		{
			int j = 1;
			int index = 0;
			realValue = adValue;
			boolean isSuccess = false;
			// Walks adjacent pairs of the descending soundValue table to find the pair bracketing
			// the reading, then interpolates between the matching circuit entries. For example, AD
			// 40 lies between 45 and 39 and gives ((40-45)/-6)*-4+47, about 43.67.
			for(int i = 0;i < (soundValue.length - 1);i++)
			{
				if(realValue >= soundValue[j] && realValue <= soundValue[index])
				{
					isSuccess = true;
					double limitK = soundValue[j] - soundValue[index];
					int limitCircuit = (circuit[j] - circuit[index]) / 10;
					double limitResult = ((realValue - soundValue[index]) / limitK) * limitCircuit + circuit[index] / 10;// 电阻值倍率放大了10倍

					limitResult = limitResult * 10;

					// The scaled result is clamped to 400..1200 before being divided back by 10.
					if(limitResult > 1200) // 极限值
					{
						limitResult = 1200;
					}
					if(limitResult < 400)
					{
						limitResult = 400;
					}
					realValue = limitResult / 10;
					break;
				}
				j++;
				index++;
			}
			if(!isSuccess)
			{
				realValue = 40;
			}
		}
		else
		{
			// Readings of 35 and below give a random whole number from 30 to 38, so repeated calls
			// on the same reading can differ.
			Random rand = new Random();
			realValue = 30 + rand.nextInt(9);
		}

		return checkAndFormat(realValue,getDefaultSensorMaxValue(),getDefaultSensorMinValue(),getDefaultSensorDecimal());
	}

}
