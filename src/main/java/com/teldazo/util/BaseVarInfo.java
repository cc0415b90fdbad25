/*
 * Holds one sensor variable's fixed description, which only the constructor sets, plus a variable
 * name and value range that stay empty or zero until setVarName and setMaxMinValue are called. Of
 * these fields, only the variable name can be read back.
 */
package com.teldazo.util;

/**
 * One variable registered with VarNamesManager: the sensor's name, unit, decimals, format, type and
 * sensor ID, the numbered variable name the manager hands out, and the value range.
 */
public class BaseVarInfo {
	private String name = "";
	private String unit = "";
	private int decimal = 0;
	private String format = "";
	private int type = 0;
	private int sensorId = 0;
	private String varName = "";
	private double maxValue = 0;
	private double minValue = 0;

	public BaseVarInfo(String name, String unit, int decimal, String format, int type, int sensorId) {
		this.name = name;
		this.unit = unit;
		this.decimal = decimal;
		this.format = format;
		this.type = type;
		this.sensorId = sensorId;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getVarName() {
		return varName;
	}

	/**
	 * Takes the maximum first and the minimum second, and keeps both as given with no check on
	 * their order.
	 */
	public void setMaxMinValue(double maxValue, double minValue) {
		this.maxValue = maxValue;
		this.minValue = minValue;
	}
}
