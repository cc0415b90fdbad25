/*
 * Reports a device ID with a receive flag, and optionally a count of points, under the
 * DATA_TYPE_OFFLINE_DATA_STATE tag. The shorter constructor leaves pointNumber at 0, so a zero
 * count looks the same as a count that was never given. clone makes a shallow copy that shares the
 * immutable deviceID string.
 */
package com.teldazo.device.protocol;

/**
 * 收到离线实验数据状态
 */

public class OfflineExpDataState extends AbstractSensor implements Cloneable {
    private boolean isReceive = false;
    private String deviceID = "";
    private int pointNumber =  0;  // 已收到的点数

    public OfflineExpDataState(boolean isReceive, String deviceID) {
        super(DATA_TYPE_OFFLINE_DATA_STATE);
        this.isReceive = isReceive;
        this.deviceID = deviceID;
    }

    public OfflineExpDataState(boolean isReceive, String deviceID, int pointNumber) {
        super(DATA_TYPE_OFFLINE_DATA_STATE);
        this.isReceive = isReceive;
        this.deviceID = deviceID;
        this.pointNumber = pointNumber;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public boolean isReceive() {
        return isReceive;
    }

    public int getPointNumber() {
        return pointNumber;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
