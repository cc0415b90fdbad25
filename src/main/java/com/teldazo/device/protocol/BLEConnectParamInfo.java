/*
 * Read-only holder for a device's Bluetooth LE connection parameters, tagged
 * DATA_TYPE_CONNECT_PARAM so it can travel through the same path as sensor data.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;

/**
 * 蓝牙连接参数
 */

public class BLEConnectParamInfo extends AbstractSensor implements Serializable{
    private int minInterval = 0;                //最小连接间隔
    private int maxInterval = 0;                //最大连接间隔
    private int timeout = 0;              //连接超时时间
    private int slaveLatency  = 0;                //slave latency

    /**
     * Values are stored exactly as given, with no range check and no unit conversion.
     */
    public BLEConnectParamInfo(int minInterval, int maxInterval, int timeout, int slaveLatency) {
        super(DATA_TYPE_CONNECT_PARAM);
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        this.timeout = timeout;
        this.slaveLatency = slaveLatency;
    }

    public int getMaxInterval() {
        return maxInterval;
    }

    public int getMinInterval() {
        return minInterval;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getSlaveLatency() {
        return slaveLatency;
    }


}
