/*
 * Stores one calibration and range entry for a sensor channel: a low and high AD reading paired
 * with scaled integer values, scaled min and max limits, an offset, a real-valued range, a
 * coefficient k and a flag. Scaled values are real values multiplied by multiple, which setDecimal
 * derives as 10 to the power of decimal; formatStr holds the matching number pattern. setParamInfo
 * sets the decimal first, so the scaling it applies afterwards uses the new multiple.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;

public class CBSensorParamInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int highAD = 0;
    private int lowAD = 0;
    private int highValue = 0;
    private int lowValue = 0;
    private int offset = 0;
    private int maxValue = 0;
    private int minValue = 0;
    private int decimal = 0;
    private int multiple = 1;
    /**
     * The pattern starts with four decimals while decimal is 0 and multiple is 1. They only line
     * up once setDecimal is called.
     */
    private String formatStr = "0.0000";
    private double realMaxValue = 0;
    private double realMinValue = 0;
    private double k = 0;
    private boolean ismVParam = false;

    public int getHighAD() {
        return highAD;
    }

    public void setHighAD(int highAD) {
        this.highAD = highAD;
    }

    public int getLowAD() {
        return lowAD;
    }

    public void setLowAD(int lowAD) {
        this.lowAD = lowAD;
    }

    public int getHighValue() {
        return highValue;
    }

    public void setHighValue(int highValue) {
        this.highValue = highValue;
    }

    public int getLowValue() {
        return lowValue;
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public double getRealMaxValue() {
        return realMaxValue;
    }

    public void setRealMaxMinValue(double realMaxValue, double realMinValue) {
        this.realMaxValue = realMaxValue;
        this.realMinValue = realMinValue;
    }

    public void setParamInfo(int lowAD, int highAD, double lowRealValue, double highRealValue, double minRealValue, double maxRealValue, int offset, int decimal) {
        this.lowAD = lowAD;
        this.highAD = highAD;
        this.offset = offset;
        this.setDecimal(decimal);
        // The cast truncates toward zero. With decimal 2, multiple is 100, so a real value of
        // 3.456 becomes 345 and -1.239 becomes -123.
        lowValue = (int) (multiple * lowRealValue);
        highValue = (int) (multiple * highRealValue);
        minValue = (int) (multiple * minRealValue);
        maxValue = (int) (multiple * maxRealValue);

    }

    public void setIsmVParam(boolean _ismVParam) {
        this.ismVParam = _ismVParam;
    }

    public boolean ismVParam() {
        return ismVParam;
    }

    public double getRealMinValue() {
        return realMinValue;
    }

    public double getK() {
        return k;
    }

    public void setK(double k) {
        this.k = k;
    }

    public int getDecimal() {
        return decimal;
    }

    public int getMultiple() {
        return multiple;
    }

    /**
     * Changes the scale without touching decimal or formatStr. A later setDecimal call overwrites
     * it.
     */
    public void setMultiple(int _multiple) {
        multiple = _multiple;
    }

    public String getFormatStr() {
        return formatStr;
    }

    public void setDecimal(int _decimal) {
        decimal = _decimal;
        // The double from Math.pow is cast to int. Decimal 3 gives 1000 and 0 gives 1; a negative
        // decimal gives a fraction that casts to 0, and 10 or more saturates at Integer.MAX_VALUE.
        multiple = (int) Math.pow(10, decimal);
        // Only 0 to 4 have a pattern. Any other decimal keeps the previous formatStr, while
        // multiple still changes.
        switch (_decimal) {
            case 1:
                formatStr = "0.0";
                break;
            case 2:
                formatStr = "0.00";
                break;
            case 3:
                formatStr = "0.000";
                break;
            case 4:
                formatStr = "0.0000";
                break;
            case 0:
                formatStr = "0";
                break;
            default:
                break;
        }
    }

}
