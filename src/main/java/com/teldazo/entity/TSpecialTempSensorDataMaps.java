/*
 * Converts temperature readings through a lookup table read from an asset file named after the
 * sensor id, interpolating linearly between rows. The constructor fills the ad and va lists once.
 * mapRealValue subtracts the offset and searches ad, while realValueToAD divides by the multiple,
 * searches va and adds the offset back.
 */
package com.teldazo.entity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TSpecialTempSensorDataMaps extends TBaseSensorMap
{
	private static final long serialVersionUID = 1L;

	/**
	 * ad and va are parallel lists, where entry i of one pairs with entry i of the other. The
	 * bracket searches assume both are in ascending order.
	 */
	protected ArrayList<Integer> ad = new ArrayList<Integer>(); // AD值
	protected ArrayList<Integer> va = new ArrayList<Integer>(); // 真实值

	public TSpecialTempSensorDataMaps(Context context,int sensorID)
	{
		super(context,sensorID);
		// The lists are never cleared, so calling loadDatFile again would append a second copy of
		// the table.
		loadDatFile();
	}

	@Override
	public void loadDatFile()
	{
		try
		{
			InputStream fdis = context.getAssets().open(UVar.iniFilePath + File.separator + id + ".dat");
			BufferedReader br = new BufferedReader(new InputStreamReader(fdis));
			String line = null;
			try
			{
				// Each line is trimmed and split at its first comma into an AD and a value, and
				// lines without a comma are skipped. A non-integer field throws
				// NumberFormatException, which these catch blocks do not handle.
				while((line = br.readLine()) != null)
				{
					line = line.trim();
					if(line.contains(","))
					{
						int index = line.indexOf(",");
						String adValue = line.substring(0,index);
						String realValue = line.substring(index + 1,line.length());
						ad.add(Integer.parseInt(adValue));
						va.add(Integer.parseInt(realValue));
					}
				}
				br.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
		}
	}

	@Override
	public double mapRealValue(ArrayList<Integer> values)
	{
		double realValue = 0;
		int adValue = values.get(0);
		// W= W-K
		adValue = adValue - getDefaultSensorOffSet(); // 减去底层电压

		// A zero offset-corrected reading returns 0 before the table clamps apply.
		if(adValue == 0)
		{
			return realValue;
		}

		// 判断原始值是否小于第一个AD值
		if(adValue <= ad.get(0))
		{
			// Readings outside the table return the end value directly, without checkAndFormat.
			realValue = va.get(0);
			return realValue;
		}

		// 判断原始值是否大于最后一个AD值
		if(adValue >= ad.get(ad.size() - 1))
		{
			realValue = va.get(ad.size() - 1);
			return realValue;
		}

		// 遍历ad，看输入adValue在哪2个值之间
		int index = -1;
		for(int i = 0;i < ad.size() - 1;i++)
		{
			if(adValue >= ad.get(i) && adValue <= ad.get(i + 1))
			{
				index = i;
				break;
			}
		}
		// 计算值
		if(index >= 0)
		{
			// Example: rows (100, 20) and (200, 40) give k = 0.2, so an AD of 150 maps to 0.2*150
			// + (20 - 0.2*100) = 30.
			double k = (double) (va.get(index) - va.get(index + 1))
					/ (double) (ad.get(index) - ad.get(index + 1));
			realValue = k * adValue + (va.get(index) - k * ad.get(index));
			return checkAndFormat(realValue,getDefaultSensorMaxValue(),getDefaultSensorMinValue(),getDefaultSensorDecimal());
		}

		// If no segment brackets the reading, 0 is returned.
		return realValue;
	}

	@Override
	// 真实值到原始值转换：A=（W-W1）/（D1/D2）+ AD1
	public int realValueToAD(double realValue)
	{
		int C = getDefaultSensorMultiple();
		int adValue = 0;
		// The search runs on the real value divided by the multiple; for example, 305 with a
		// multiple of 10 becomes 30.5.
		realValue = realValue / C;

		int arrayAdNum = ad.size();
		// 判断真实值是否小于第一个真实值
		if(realValue <= va.get(0))
		{
			adValue = ad.get(0);
			return adValue + getDefaultSensorOffSet();
		}

		// 判断真实值是否大于最后一个真实值
		if(realValue >= va.get(arrayAdNum - 1))
		{
			adValue = ad.get(arrayAdNum - 1);
			return adValue + getDefaultSensorOffSet();
		}

		int index = -1;
		for(int i = 0;i < arrayAdNum - 1;i++)
		{
			if(realValue >= va.get(i) && realValue <= va.get(i + 1))
			{
				index = i;
				break;
			}

		}
		// 计算原始值
		if(index >= 0)
		{
			double k = (double) (va.get(index) - va.get(index + 1))
					/ (double) (ad.get(index) - ad.get(index + 1));
			// Inverts the same segment line; the cast truncates toward zero.
			adValue = (int) ((realValue - (va.get(index) - ad.get(index) * k)) / k);
		}
		// If no segment matched, adValue stays 0 and the result is just the offset.
		return adValue + getDefaultSensorOffSet();

	}

}
