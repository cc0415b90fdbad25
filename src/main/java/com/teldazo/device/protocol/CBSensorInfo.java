/*
 * Describes one sensor channel: its device, physical and virtual channel, id, display name, unit
 * and variable names, plus an ordered list of CBSensorParamInfo entries holding calibration and
 * range data. Entry 0 acts as the default and is reached through the Default methods; the ByIndex
 * methods reach any entry. The setters skip an index at or past the list size, but the getters
 * index the list directly, so entries must be added with addParamInfo before they are read. The
 * name, unit and variable name are set together through changeInfo or setInfoForIni.
 */
package com.teldazo.device.protocol;

import java.util.ArrayList;

/**
 * Implements Cloneable so the public clone below can call Object.clone without getting
 * CloneNotSupportedException.
 */
public class CBSensorInfo extends AbstractSensor implements Cloneable {
    private static final long serialVersionUID = 2998581214069386792L;
    private String deviceID = "";
    private int channel = 0;//通道号
    private int virtualChannel = 0;//虚拟通道号(设备固件为0-[n-1])
    private int id = 0;
    private String name = "";
    private String unit = "";
    private String paramName = "";
    private String varName = "";

    private int calLen = 2;//标定数据点个数(单通道多量程专用)
    private String mVStr = "";// 毫伏字串(单通道多量程专用)
    private int calibrateType = 0;//(单通道多量程专用：值为0时是正常的标定方式)
    /**
     * Entries keep the order of the addParamInfo calls, and index 0 is the default entry that
     * every Default method uses.
     */
    private ArrayList<CBSensorParamInfo> paramList = null;

    public CBSensorInfo() {
        super(DATA_TYPE_CBSENSORINFO);
        paramList = new ArrayList<CBSensorParamInfo>();
    }

    /**
     * Like the other Default setters, this does nothing when the list is empty, so setting a value
     * before any entry exists is silently dropped.
     */
    public void setDefaultOffset(int offset) {
        if (paramList.size() > 0) {
            paramList.get(0).setOffset(offset);
        }
    }

    public void setDefaultK(double k) {
        if (paramList.size() > 0) {
            paramList.get(0).setK(k);
        }
    }

    /**
     * Indexes at or past the list size are skipped. The check covers only that bound, so a
     * negative index reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public void setKByIndex(int index, double k) {
        if (paramList.size() > index) {
            paramList.get(index).setK(k);
        }
    }

    public void setRealMaxMinValueByIndex(int index, double realMaxValue, double realMinValue) {
        if (paramList.size() > index) {
            paramList.get(index).setRealMaxMinValue(realMaxValue, realMinValue);
        }
    }

    public void setDefaultMultiple(int multiple) {
        if (paramList.size() > 0) {
            paramList.get(0).setMultiple(multiple);
        }
    }

    public void setMultipleByIndex(int index, int multiple) {
        if (paramList.size() > index) {
            paramList.get(index).setMultiple(multiple);
        }
    }

    /**
     * Writes the entry's offset through setOffset. The entry's decimal, multiple and format string
     * stay as they were.
     */
    public void setDecimalByIndex(int index, int offset) {
        if (paramList.size() > index) {
            paramList.get(index).setOffset(offset);
        }
    }

    //设置虚拟通道号(设备固件为0-[n-1])
    public void setVirtualChannel(int virtualChannel) {
        this.virtualChannel = virtualChannel;
    }

    public int getVirtualChannel() {
        return virtualChannel;
    }

    public void setCalibrateType(int calibrateType) {
        this.calibrateType = calibrateType;
    }

    public int getCalibrateType() {
        return calibrateType;
    }

    public void addParamInfo(CBSensorParamInfo info) {
        paramList.add(info);
    }

    /**
     * Replaces an existing entry without the guard the setters use, so the index must already lie
     * in 0 to size-1, or ArrayList.set throws.
     */
    public void putParamInfo(int index, CBSensorParamInfo info) {
        paramList.set(index, info);
    }

    /**
     * Every getter that reads entry 0 throws IndexOutOfBoundsException while the list is empty.
     */
    public int getDefaultDecimal() {
        return paramList.get(0).getDecimal();
    }

    public int getParamCount() {
        return paramList.size();
    }

    public double getDefaultK() {
        return paramList.get(0).getK();
    }

    /**
     * The ByIndex getters likewise throw for any index outside the list.
     */
    public double getKByIndex(int index) {
        return paramList.get(index).getK();
    }

    public int getDefaultOffset() {
        return paramList.get(0).getOffset();
    }

    public int getOffsetByIndex(int index) {
        return paramList.get(index).getOffset();
    }

    public int getDefaultHighAD() {
        return paramList.get(0).getHighAD();
    }

    public int getDefaultLowAD() {
        return paramList.get(0).getLowAD();
    }

    public int getHighADByIndex(int index) {
        return paramList.get(index).getHighAD();
    }

    public int getLowADByIndex(int index) {
        return paramList.get(index).getLowAD();
    }

    public int getDefaultHighValue() {
        return paramList.get(0).getHighValue();
    }

    public int getDefaultLowValue() {
        return paramList.get(0).getLowValue();
    }

    public int getHighValueByIndex(int index) {
        return paramList.get(index).getHighValue();
    }

    public int getLowValueByIndex(int index) {
        return paramList.get(index).getLowValue();
    }

    public int getDefaultMultiple() {
        return paramList.get(0).getMultiple();
    }

    public int getMultipleByIndex(int index) {
        return paramList.get(index).getMultiple();
    }

    public int getDefaultMaxValue() {
        return paramList.get(0).getMaxValue();
    }

    public int getDefaultMinValue() {
        return paramList.get(0).getMinValue();
    }

    public int getMaxValueByIndex(int index) {
        return paramList.get(index).getMaxValue();
    }

    public int getMinValueByIndex(int index) {
        return paramList.get(index).getMinValue();
    }

    public double getDefaultRealMaxValue() {
        return paramList.get(0).getRealMaxValue();
    }

    public double getRealMaxValueByIndex(int index) {
        return paramList.get(index).getRealMaxValue();
    }

    public double getDefaultRealMinValue() {
        return paramList.get(0).getRealMinValue();
    }

    public double getRealMinValueByIndex(int index) {
        return paramList.get(index).getRealMinValue();
    }

    public String getDefaultFormatStr() {
        return paramList.get(0).getFormatStr();
    }

    public String getFormatStrByIndex(int index) {
        return paramList.get(index).getFormatStr();
    }

    public int getDecimalByIndex(int index) {
        return paramList.get(index).getDecimal();
    }

    public void setmVStr(String mVStr) {
        this.mVStr = mVStr;
    }

    public String getmVStr() {
        return mVStr;
    }

    public void setCalLen(int calLen) {
        this.calLen = calLen;
    }

    public int getCalLen() {
        return calLen;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getVarName() {
        return varName;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Overwrites the three labels and returns this object, so the call can be chained. mVStr is
     * left unchanged.
     */
    public CBSensorInfo changeInfo(String name, String unit, String varName) {
        this.name = name;
        this.unit = unit;
        this.varName = varName;
        return this;
    }

    /**
     * Before renaming, saves the old name into mVStr if it contains the text mV:. For example, a
     * name "mV:100" followed by setInfoForIni("pH", "", "x") leaves mVStr as "mV:100" and name as
     * "pH". Otherwise mVStr keeps its earlier value.
     */
    public void setInfoForIni(String name, String unit, String varName) {
        if (this.name.contains("mV:")) {
            mVStr = this.name;
        }
        this.name = name;
        this.unit = unit;
        this.varName = varName;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares this object's paramList. Adding or
     * changing an entry through either object affects both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


}
