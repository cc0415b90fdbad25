/*
 * Pairs a device ID with one signal-strength reading so both travel as a single serializable
 * value. Both fields are set once in the constructor.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;

/**
 * 蓝牙信号强度信息
 */

public class BluetoothRssiInfo implements Serializable {
    private String deviceID = "";
    private int rssiValue = 0;

    public BluetoothRssiInfo(String deviceID, int rssiValue) {
        this.deviceID = deviceID;
        this.rssiValue = rssiValue;
    }

    public int getRssiValue() {
        return rssiValue;
    }

    public String getDeviceID() {
        return deviceID;
    }
}
