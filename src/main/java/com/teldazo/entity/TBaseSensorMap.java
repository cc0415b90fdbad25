/*
 * Serves as the base for converters that turn raw sensor counts into physical values.
 * addInfoFromDB fills the descriptive fields and the fallback range. setK computes per-segment
 * slopes and real ranges into a CBSensorInfo and keeps it, and every getDefault/ByIndex accessor
 * then delegates to that object, so these accessors fail until setK has run. Subclasses override
 * mapRealValue and finish with checkAndFormat, which clamps the value to the real range and rounds
 * it to the decimal count.
 */
package com.teldazo.entity;

import android.content.Context;

import com.teldazo.device.protocol.CBSensorInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public abstract class TBaseSensorMap implements Serializable {

	private static final long serialVersionUID = 2179636191789732042L;

	protected String name = "";
	protected int id = 0;
	protected String unitName = "";
	protected String varName = "";
	/**
	 * Fallback real range, used by setK for any calibration index whose stored max and min are
	 * equal.
	 */
	protected double maxValueIni = 0.0;
	protected double minValueIni = 0.0;
	/**
	 * Pattern and power-of-ten scale that transFomatStrFromInt derives from decimalIni.
	 */
	protected String formatStringIni = "";
	protected int multipleIni = 0;
	protected int decimalIni = 0;
	/**
	 * getCalLen reads the length from sensorInfo rather than from this field.
	 */
	protected int calLenIni = 2;
	protected CBSensorInfo sensorInfo = null;
	protected Context context = null;

	public TBaseSensorMap(Context context, int id) {
		this.context = context;
		this.id = id;
	}

	/**
	 * Replaces the constructor's id, which changes the id-83 rule in checkAndFormat; files that a
	 * subclass loaded in its constructor were named with the earlier id.
	 */
	public void addInfoFromDB(int id, String name, String unitName,
			String varName, double maxValueIni, double minValueIni,
			int decimalIni, int calLen) {
		this.id = id;
		this.name = name;
		this.unitName = unitName;
		this.varName = varName;
		this.maxValueIni = maxValueIni;
		this.minValueIni = minValueIni;
		this.decimalIni = decimalIni;
		this.calLenIni = calLen;
		transFomatStrFromInt(decimalIni);

	}

	/**
	 * Decimal counts 0 to 4 map to a pattern and to 10^n, so 2 gives "0.00" and 100; any other
	 * count leaves both fields unchanged.
	 */
	public void transFomatStrFromInt(int decimal) {
		switch (decimal) {
		case 0:
			formatStringIni = "0";
			multipleIni = 1;
			break;
		case 1:
			formatStringIni = "0.0";
			multipleIni = 10;
			break;
		case 2:
			formatStringIni = "0.00";
			multipleIni = 100;
			break;
		case 3:
			formatStringIni = "0.000";
			multipleIni = 1000;
			break;
		case 4:
			formatStringIni = "0.0000";
			multipleIni = 10000;
			break;
		default:
			break;
		}
	}

	public String getName() {
		return this.name;
	}

	public int getId() {
		return this.id;
	}

	public String getUnitName() {
		return this.unitName;
	}

	public String getVarName() {
		return this.varName;
	}

	public double getMaxValueIni() {
		return maxValueIni;
	}

	public double getMinValueIni() {
		return minValueIni;
	}

	public String getFormatStringIni() {
		return this.formatStringIni;
	}

	public int getCalLen() {
		return this.sensorInfo.getCalLen();
	}

	public double getDefaultSensorMaxValue() {
		return this.sensorInfo.getDefaultRealMaxValue();
	}

	public double getSensorMaxValueByIndex(int index) {
		return this.sensorInfo.getRealMaxValueByIndex(index);
	}

	public double getDefaultSensorMinValue() {
		return this.sensorInfo.getDefaultRealMinValue();
	}

	public double getSensorMinValueByIndex(int index) {
		return this.sensorInfo.getRealMinValueByIndex(index);
	}

	public int getDefaultSensorMultiple() {
		return this.sensorInfo.getDefaultMultiple();
	}

	public int getSensorMultipleByIndex(int index) {
		return this.sensorInfo.getMultipleByIndex(index);
	}

	public void setDefaultSensorMultiple(int multiple) {
		this.sensorInfo.setDefaultMultiple(multiple);
	}

	public void setSensorMultipleByIndex(int index, int multiple) {
		this.sensorInfo.setMultipleByIndex(index, multiple);
	}

	public void setDefaultSensorK(double k) {
		this.sensorInfo.setDefaultK(k);
	}

	public double getDefaultSensorK() {
		return this.sensorInfo.getDefaultK();
	}

	public double getSensorKByIndex(int index) {
		return this.sensorInfo.getKByIndex(index);
	}

	public int getDefaultSensorOffSet() {
		return this.sensorInfo.getDefaultOffset();
	}

	public int getSensorOffSetByIndex(int index) {
		return this.sensorInfo.getOffsetByIndex(index);
	}

	public double getDefaultSensorHighValue() {
		return this.sensorInfo.getDefaultHighValue();
	}

	public int getDefaultSensorHighAD() {
		return this.sensorInfo.getDefaultHighAD();
	}

	public double getDefaultSensorLowValue() {
		return this.sensorInfo.getDefaultLowValue();
	}

	public double getSensorLowValueByIndex(int index) {
		return this.sensorInfo.getLowValueByIndex(index);
	}

	public int getDefaultSensorLowAD() {
		return this.sensorInfo.getDefaultLowAD();
	}

	public String getDefaultSensorFormatStr() {
		return this.sensorInfo.getDefaultFormatStr();
	}

	public String getSensorFormatStrByIndex(int index) {
		return this.sensorInfo.getFormatStrByIndex(index);
	}

	public int getDefaultSensorDecimal() {
		return this.sensorInfo.getDefaultDecimal();
	}

	public int getSensorDecimalByIndex(int index) {
		return this.sensorInfo.getDecimalByIndex(index);
	}

	public ArrayList<Double> mapRealValueList(ArrayList<Integer> listAD) {
		ArrayList<Double> listValue = new ArrayList<Double>();
		return listValue;
	}

	/**
	 * Both conversions return 0 unless a subclass overrides them.
	 */
	public double mapRealValue(ArrayList<Integer> listAD) {
		return 0.0;
	}

	public int realValueToAD(double value) {
		return 0;
	}

	/**
	 * For index 0 to calLen-2 (none when calLen is below 2), the slope is (high value - low value)
	 * / (high count - low count), or 1 when the counts match; values 0 and 100 over counts 0 and
	 * 1000 give 0.1. The real range is the stored max and min divided by the multiple (5000 with
	 * multiple 100 gives 50.0), or the ini range when the stored max equals the min.
	 */
	public void setK(CBSensorInfo sensor) {
		int calLen = sensor.getCalLen();
		double sk = 0.0;
		double maxValue = 0.0;
		double minValue = 0.0;
		for (int i = 0; i <= calLen - 2; i++) {
			if (sensor.getHighADByIndex(i) != sensor.getLowADByIndex(i)) {
				sk = (1.0 * (sensor.getHighValueByIndex(i) - sensor
						.getLowValueByIndex(i)))
						/ (sensor.getHighADByIndex(i) - sensor
								.getLowADByIndex(i));
			} else {
				sk = 1.0;
			}
			sensor.setKByIndex(i, sk);
			if (sensor.getMaxValueByIndex(i) != sensor.getMinValueByIndex(i)) {
				maxValue = 1.0 * (sensor.getMaxValueByIndex(i))
						/ (sensor.getMultipleByIndex(i));
				minValue = 1.0 * (sensor.getMinValueByIndex(i))
						/ (sensor.getMultipleByIndex(i));
			} else {
				maxValue = this.maxValueIni;
				minValue = this.minValueIni;
			}
			sensor.setRealMaxMinValueByIndex(i, maxValue, minValue);
		}
		// The sensor is stored only after the loop; subclasses call super.setK first so that their
		// own getters read it.
		this.sensorInfo = sensor;
	}

	/**
	 * 传感器数值的有效校验：超出范围的取上下限，id为83的传感器低于0.3时按0处理，结果按小数位数四舍五入
	 */
	public double checkAndFormat(double value, double maxValue,
			double minValue, int decimal) {
		// The id-83 check runs before clamping. Rounding uses the exact binary value, so 2.675
		// rounded to 2 places gives 2.67.
		if ((this.id == 83) && (value < 0.3)) {
			return 0.0;
		}
		if (value > maxValue) {
			value = maxValue;
		} else if (value < minValue) {
			value = minValue;
		}
		BigDecimal b1 = new BigDecimal(value);
		double doubleValue = b1.setScale(decimal, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		return doubleValue;
	}

	/**
	 * No-op hook; the conductivity map overrides it and calls it from its constructor, which runs
	 * before setK.
	 */
	public void loadDatFile() {

	}

	private int transFomatStrToInt(String formatStr) {
		int multiple = 1;
		if (formatStr.equals("0.0000")) {
			multiple = 10000;
			this.decimalIni = 4;
		} else if (formatStr.equals("0.000")) {
			multiple = 1000;
			this.decimalIni = 3;
		} else if (formatStr.equals("0.00")) {
			multiple = 100;
			this.decimalIni = 2;
		} else if (formatStr.equals("0.0")) {
			multiple = 10;
			this.decimalIni = 1;
		} else if (formatStr.equals("0")) {
			multiple = 1;
			this.decimalIni = 0;
		} else {
			multiple = 100;
		}
		return multiple;
	}
}
