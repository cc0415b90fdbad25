/*
 * Converts a dissolved-oxygen reading into a value using two lookup tables that the constructor
 * loads from assets through loadDatFile. mapRealValue turns the temperature AD at index 1 into a
 * temperature through the NTC table. That temperature then selects a reference AD and value from
 * the per-sensor table. The oxygen AD at index 0 is scaled along the line from the low calibration
 * point to that reference point, then passed to checkAndFormat.
 */
package com.teldazo.entity;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * DO溶解氧对应表
 */
public class TDoSensorDataMap extends TBaseSensorMap {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled from NTC_Temp.dat: each line's second field goes to tempAD and its first to
	 * tempValue, at the same index; tempAD serves as the searched axis.
	 */
	private ArrayList<Double> tempAD = null;
	private ArrayList<Double> tempValue = null;
	
	/**
	 * Filled from the per-sensor file, one entry per line; doTemp is the axis searched by
	 * temperature, and doAD and doValue are read off it.
	 */
	private ArrayList<Double> doAD = null;
	private ArrayList<Double> doValue = null;
	private ArrayList<Double> doTemp = null;

	public TDoSensorDataMap(Context cx, int id) {
		super(cx, id);
		
		tempAD = new ArrayList<Double>();
		tempValue = new ArrayList<Double>();
		
		doAD = new ArrayList<Double>();
		doTemp = new ArrayList<Double>();
		doValue = new ArrayList<Double>();
		
		this.loadDatFile();
	}

	public ArrayList<Double> getTempAD() {
		return tempAD;
	}
	public ArrayList<Double> getTempValue() {
		return tempValue;
	}
	public ArrayList<Double> getDoAD() {
		return doAD;
	}
	public ArrayList<Double> getDoValue() {
		return doValue;
	}
	
	public ArrayList<Double> getDoTemp() {
		return doTemp;
	}

	@Override
	public double mapRealValue(ArrayList<Integer> arrVa) {
		int T_AD = arrVa.get(1);
		double TV = this.getValueFromTable(T_AD, tempAD, tempValue);	//直接温度
		
		double doAd = this.getValueFromTable(TV, doTemp, doAD)
				+ this.getDefaultSensorOffSet();
		double doV = this.getValueFromTable(TV, doTemp, doValue);
		
		double K;
		// When the reference AD equals the low calibration AD the slope would divide by almost
		// zero, so K becomes 1. Example: low AD 100, low value 0, multiple 1, reference AD 1100
		// and value 8 give K = 0.008, so a reading of 600 maps to 4.0.
		if(Math.abs(doAd - this.getDefaultSensorLowAD()) < 0.0001){
			K = 1.0;
		}else{
			K = (doV - this.getDefaultSensorLowValue() / this.getDefaultSensorMultiple())/(doAd - this.getDefaultSensorLowAD());
		}
        
        double sensorResult = K * (arrVa.get(0) - this
                .getDefaultSensorLowAD()) + this.getDefaultSensorLowValue() / this.getDefaultSensorMultiple();
        return this.checkAndFormat(sensorResult, this.getDefaultSensorMaxValue(),
                this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());
	}

	/**
	 * Linear interpolation: inputs at or below the first axis entry return the first value, and
	 * inputs at or above the last return the last value. Otherwise the first bracketing pair is
	 * used; axis [10, 20] with values [100, 200] and input 15 gives k = 10 and result 150. The
	 * axis must be ascending and non-empty, and 0 is returned when no pair brackets the input.
	 */
	public double getValueFromTable(double realValue, ArrayList<Double> tempVArray, ArrayList<Double> valueVArray){
		double sensorResult = 0;
		int index = -1;
		if (realValue <= tempVArray.get(0)) {
			return valueVArray.get(0);
		} else if (realValue >= tempVArray.get(tempVArray.size() - 1)) {
			return valueVArray.get(tempVArray.size() - 1);
		} else {
			for (int i = 0; i < tempVArray.size() - 1; i++) {
				if (realValue >= tempVArray.get(i)
						&& realValue <= tempVArray.get(i + 1)) {
					index = i;
					break;
				}
			}
		}
		
		if (index >= 0) {
			double k = (valueVArray.get(index) - valueVArray.get(index + 1))/
					(tempVArray.get(index) - tempVArray.get(index + 1));
			sensorResult = k * realValue + (valueVArray.get(index) - k * tempVArray.get(index));
		}
		return sensorResult;
	}
	
	/**
	 * Lines without a comma are skipped. An IOException is only printed, leaving the lists with
	 * whatever was read before it.
	 */
	@Override
	public void loadDatFile() {
		try {
			AssetManager am = this.context.getAssets();
			String filePath = UVar.iniFilePath + File.separator + "NTC_Temp.dat";
			InputStream fin = am.open(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(fin));
			String line = br.readLine();
			while (line != null) {
				// 读NTC_Temp.dat
				String trimStr = line.trim();
				if (trimStr.contains(",")) {
					String strASCII = null;
					String strValue = null;
					int index = trimStr.indexOf(",");
					strASCII = trimStr.substring(0, index);
					strValue = trimStr.substring(index + 1,
							trimStr.length());

					tempValue.add(Double.parseDouble(strASCII));
					tempAD.add(Double.parseDouble(strValue));
				}
				line = br.readLine();
			}
			
			filePath = UVar.iniFilePath + File.separator + this.id + ".dat";
			fin = am.open(filePath);
			br = new BufferedReader(new InputStreamReader(fin));
			String strLine = br.readLine();
			while (strLine != null) {
				// 读文件
				String trimStr = strLine.trim();
				if (trimStr.contains(",")) {
					String strTemp = null;
					String strA = null;
					String strD = null;
					
					int index = trimStr.indexOf(",");
					strTemp = trimStr.substring(0, index);
					String strRest = trimStr.substring(index + 1,
							trimStr.length());
					
					
					// Per-sensor lines need three comma-separated numbers in the order
					// temperature, value, AD.
					int index2 = strRest.indexOf(",");
					strA = strRest.substring(0, index2);
					strD = strRest.substring(index2 + 1,
							strRest.length());
					
					doTemp.add(Double.parseDouble(strTemp));
					doValue.add(Double.parseDouble(strA));
					doAD.add(Double.parseDouble(strD));
				}
				strLine = br.readLine();
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
