/*
 * Describes one offline experiment under the DATA_TYPE_OFFLINE_EXP tag: device ID, start time
 * text, duration, frequency and index. It is built empty and then filled by one of three setters
 * with different field sets. The timing setter leaves index alone, the default setter also leaves
 * startTime alone, and the completed setter fills all five. Any field a setter skips keeps its
 * earlier or initial value, an empty string or 0.
 */
package com.teldazo.device.protocol;

/**
 * 新创建离线实验时设备发送给主机离线实验信息
 */

public class OfflineExpInfo extends AbstractSensor implements Cloneable {
    private String deviceID = "";
    private String startTime = "";
    private int duration = 0;
    private int frequency = 0;
    private int index = 0;

    public OfflineExpInfo(){
        super(DATA_TYPE_OFFLINE_EXP);
    }

    public void setTimingExpInfo(String deviceID, String startTime,int duration, int frequency){
        this.deviceID = deviceID;
        this.startTime = startTime;
        this.duration = duration;
        this.frequency = frequency;
    }

    /**
     * Calling this after setTimingExpInfo keeps the earlier startTime and index, since neither is
     * cleared here.
     */
    public void setDefaultOfflineExpInfo(String deviceID, int duration, int frequency){
        this.deviceID = deviceID;
        this.duration = duration;
        this.frequency = frequency;
    }

    public void setCompletedOfflineExp(String deviceID, int index, String startTime, int duration, int frequency){
        this.deviceID = deviceID;
        this.index = index;
        this.startTime = startTime;
        this.duration = duration;
        this.frequency = frequency;
    }

    public int getIndex() {
        return index;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getFrequency() {
        return frequency;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
