/*
 * Carries the hardware description of a connected device under the DATA_TYPE_DEVICE_INFO tag: its
 * address, hardware and firmware identifiers, charge level, free space and supported sampling
 * rates. An instance is built empty and then filled in one step by setInfo. Until then the strings
 * are empty, the numbers are zero and the frequency list is empty.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 硬件特性：存放蓝牙设备固件，硬件版本号
 */

public class BLEDeviceInfo extends AbstractSensor implements Serializable {
    private String address = "";                //设备的MAC地址
    private String hardwareID = "";             //硬件ID
    private String firmwareVersion = "";        //硬件版本
    private int electricity = 0;                //设备电量
    private int space = 0;                      //设备剩余空间
    private ArrayList<String> frequencyList = null;//设备支持的采集频率列表
    private String deviceID = "";    //系统分配的唯一标识ID号（蓝牙下为蓝牙地址）

    public BLEDeviceInfo(){
        super(DATA_TYPE_DEVICE_INFO);
        // Starting with an empty list means getFrequencyList does not return null before setInfo
        // runs.
        frequencyList = new ArrayList<String>();
    }

    /**
     * Replaces every field at once. The passed list is stored by reference, so later changes by
     * the caller show through getFrequencyList, and a null argument makes that getter return null.
     */
    public void setInfo(String deviceID,String address, String hardwareID, String firmwareVersion,
                        int electricity, int space, ArrayList<String> frequencyList) {
        this.deviceID = deviceID;
        this.address = address;
        this.hardwareID = hardwareID;
        this.firmwareVersion = firmwareVersion;
        this.electricity = electricity;
        this.space = space;
        this.frequencyList = frequencyList;
    }

    public String getDeviceID() {
        return deviceID;
    }
    public String getAddress() {
        return address;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getElectricity() {
        return electricity;
    }

    public int getSpace() {
        return space;
    }

    public ArrayList<String> getFrequencyList() {
        return frequencyList;
    }

}
