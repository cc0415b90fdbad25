/*
 * Holds one device's state for reassembling a command that arrives in pieces: the expected command
 * length, a list of the bytes received so far and a separate current byte array. The class stores
 * this state but joins nothing itself; callers set, read and reset the fields.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CommandStitchingInfo implements Serializable {
    private String deviceID = "";// 命令所属的设备
    private int recCmdLength = 0;// 待接收命令长度
    private byte[] currentBytes = null;
    private List<Byte> dataList = new LinkedList<Byte>();

    public CommandStitchingInfo(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Stores the passed list by reference, replacing the list created at construction.
     */
    public void setData(int recCmdLength, List<Byte> dataList) {
        this.recCmdLength = recCmdLength;
        this.dataList = dataList;
    }

    public List<Byte> getDataList() {
        return dataList;
    }

    public byte[] getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(byte[] currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void resetCurrentBytes() {
        this.currentBytes = null;
    }

    public int getRecCmdLength() {
        return recCmdLength;
    }

    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Leaves dataList null rather than empty, so getDataList returns null until setData runs
     * again. currentBytes is cleared separately by resetCurrentBytes.
     */
    public void resetData() {
        this.recCmdLength = 0;
        this.dataList = null;
    }

}
