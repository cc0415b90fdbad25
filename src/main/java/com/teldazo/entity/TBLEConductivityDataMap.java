/*
 * Turns a two-channel reading into temperature-compensated conductivity, using lookup tables that
 * the constructor loads from two asset files. Channel 1 is a temperature count, which is looked up
 * by piecewise-linear interpolation in the count-to-temperature table. Channel 0 is scaled by the
 * two-point calibration, divided by the multiple, and then corrected for temperature. The
 * calibration getters read the sensor info that setK installs, so setK must run before
 * mapRealValue.
 */
package com.teldazo.entity;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;

public class TBLEConductivityDataMap extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;
	/**
	 * Count column of the "_Temp.dat" table; it stays index-aligned with tempValueList, and
	 * getValueFromTable expects it in ascending order.
	 */
	private ArrayList<Double> tempAD = null;
	private ArrayList<Double> tempValueList = null;

	/**
	 * Filled row by row from "<id>.dat": doTempList holds the temperature keys, and these two
	 * lists hold the high and low columns of the same rows.
	 */
	private ArrayList<Double> doHighValueList = null;
	private ArrayList<Double> doLowValueList = null;
	private ArrayList<Double> doTempList = null;

	public TBLEConductivityDataMap(Context context, int id) {
		super(context, id);
		tempAD = new ArrayList<Double>();
		tempValueList = new ArrayList<Double>();

		doHighValueList = new ArrayList<Double>();
		doTempList = new ArrayList<Double>();
		doLowValueList = new ArrayList<Double>();
		this.loadDatFile();
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;
		double temp = this.getValueFromTable(listAD.get(1), tempAD,
				tempValueList);
		// The temperature is rounded to one decimal place before compensation; at 30.0 the divisor
		// is 1.094, so 1094 becomes 1000.
		BigDecimal temperatureBD = new BigDecimal(temp).setScale(1,
				BigDecimal.ROUND_HALF_UP);
		double temperature = temperatureBD.doubleValue();

		double highConvertValue = this.getDefaultSensorHighValue();
		double lowConvertValue = getDefaultSensorLowValue();
		int highAD = this.getDefaultSensorHighAD();
		int lowAD = this.getDefaultSensorLowAD();

		double transK = 1.0;
		if (highAD != lowAD) {
			transK = (1.0 * (highConvertValue - lowConvertValue))
					/ (highAD - lowAD);
		} else {
			transK = 1.0;
		}

		// The low calibration value is added after the offset is subtracted; for example, values 0
		// to 1000 over counts 0 to 2000 give a slope of 0.5, and count 1200 with offset 200 gives
		// 500.
		realValue = transK * (listAD.get(0) - this.getDefaultSensorOffSet())
				+ getDefaultSensorLowValue();

		realValue = realValue * 1.0 / this.getDefaultSensorMultiple();
		/* 电导率完成自动与温度补偿 */
		realValue = realValue / (1.0 + 0.0188 * (temperature - 25));
		return (this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal()));
	}

	/**
	 * Looks up a temperature in the same count-to-temperature table that mapRealValue uses.
	 */
	public double getTempValueByAD(int ad) {
		return this.getValueFromTable(ad, tempAD, tempValueList);
	}

	/**
	 * Interpolates the high column of "<id>.dat" at the given temperature.
	 */
	public double getHighValueByTemp(double temp) {
		double highValue = this.getValueFromTable(temp, doTempList,
				doHighValueList);
		return highValue;
	}

	/**
	 * Keys at or beyond either end return that end's value with no extrapolation; otherwise the
	 * first bracketing segment is interpolated. Example: keys [10, 20] and values [100, 200] give
	 * k = 10, and key 15 gives 150. An empty key list throws IndexOutOfBoundsException.
	 */
	public double getValueFromTable(double key, ArrayList<Double> tempMap,
			ArrayList<Double> DOMap) {
		double highValue = 0.0;
		int position = -1;

		if (key <= tempMap.get(0)) {
			highValue = DOMap.get(0);
			return highValue;
		} else if (key >= tempMap.get(tempMap.size() - 1)) {
			int lastIndex = tempMap.size() - 1;
			highValue = DOMap.get(lastIndex);
			return highValue;
		} else {
			for (int j = 0; j < tempMap.size() - 1; j++) {
				if (key >= tempMap.get(j) && key <= tempMap.get(j + 1)) {
					position = j;
					break;
				}
			}
		}

		// The position stays -1 only when no segment brackets the key (for example, a NaN key),
		// and then 0.0 is returned.
		if (position >= 0) {
			double k = (DOMap.get(position) - DOMap.get(position + 1))
					/ (tempMap.get(position) - tempMap.get(position + 1));
			highValue = k * key
					+ (DOMap.get(position) - k * tempMap.get(position));
		}
		return highValue;

	}

	@Override
	public void loadDatFile() {
		try {
			AssetManager am = this.context.getAssets();
			String fileStr = UVar.iniFilePath + File.separator + this.id
					+ "_Temp.dat";
			InputStream is = am.open(fileStr);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = br.readLine()) != null) {
				/**
				 * 根据AD值缓存温度,这个时候的AD是有符号转化，可以先不管
				 */
				line = line.trim();
				if (line.contains(",")) {
					int pos = line.indexOf(",");
					String temperatureStr = line.substring(0, pos);
					String adStr = line.substring(pos + 1, line.length());
					tempValueList.add(Double.parseDouble(temperatureStr));
					tempAD.add(Double.parseDouble(adStr));
				}
			}
			br.close();

			fileStr = UVar.iniFilePath + File.separator + this.id + ".dat";
			is = am.open(fileStr);
			br = new BufferedReader(new InputStreamReader(is));

			while ((line = br.readLine()) != null) {
				/**
				 * 根据温度缓存溶解氧值高值和低值
				 */
				line = line.trim();
				if (line.contains(",")) {
					int pos = line.indexOf(",");
					String temperatureStr = line.substring(0, pos);
					String lineStr = line.substring(pos + 1, line.length());

					doTempList.add(Double.parseDouble(temperatureStr));

					pos = lineStr.indexOf(",");

					String highValueStr = lineStr.substring(0, pos);
					String lowValueStr = lineStr.substring(pos + 1,
							lineStr.length());
					doHighValueList.add(Double.parseDouble(highValueStr));
					doLowValueList.add(Double.parseDouble(lowValueStr));
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
