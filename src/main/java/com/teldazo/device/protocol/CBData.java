/*
 * Holds one batch of real-time readings: the device and channel it came from, an id, a current
 * index, a growing list of raw AD values and a bUpSide flag. It is filled through setters and
 * addAdValue and read back by index. CBDataArray bundles several of these into one tagged payload.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 实时数据信息
 */

public class CBData implements Serializable {
    private static final long serialVersionUID = -2006240944403409518L;
    private String deviceID = "";//设备ID
    private int id = 0;
    private int channel = 0;
    private int currentIndex = 0;
    /**
     * The list starts empty and grows through addAdValue. getAdValueList returns this live list,
     * not a copy.
     */
    private ArrayList<Integer> adValueList = new ArrayList<Integer>();
    private boolean bUpSide = true;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String _deviceID) {
        deviceID = _deviceID;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Unboxes the stored Integer. An index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public int getAdValue(int index) {
        return adValueList.get(index);
    }

    public ArrayList<Integer> getAdValueList() {
        return adValueList;
    }

    public void addAdValue(int adValue) {
        adValueList.add(adValue);
    }

    public boolean isbUpSide() {
        return bUpSide;
    }

    public void setbUpSide(boolean bUpSide) {
        this.bUpSide = bUpSide;
    }


}
