/*
 * Base for the USB and Bluetooth managers: holds the link type, the protocol callback and a map
 * from device name or address to its communicator, and offers write helpers that send only to
 * entries reporting connected. Subclasses must assign connMap in their constructor, because every
 * method here reads it without a null check.
 */
package com.teldazo.device.manager;

import com.teldazo.device.communicate.DeviceCommunicate;
import com.teldazo.device.protocol.IProtocolCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device manager base abstract class
 */

public abstract class DeviceManager {

    protected int linkType = 0;
    protected IProtocolCallBack deviceCallBack = null;
    /**
     * A concurrent map because the subclass scan threads add and remove entries while callers
     * iterate it.
     */
    protected ConcurrentHashMap<String, DeviceCommunicate> connMap = null;

    public DeviceManager(){

    }

    /**
     * Write the data to all connected devices.
     *
     * @param data command data
     */
    public void writeData(byte[] data) {
        // The concurrent map's iterator tolerates entries removed mid-loop; a key removed after
        // being returned yields null from get, which the check below skips.
        Iterator iter = connMap.keySet().iterator();
        while (iter.hasNext()) {
            String device_name = (String) iter.next();
            DeviceCommunicate device = connMap.get(device_name);
            if (device != null) {
                if (device.isConnected()) {
                    device.writeData(data);
                }
            }
        }
    }

    /**
     * Send data to designated device.
     *
     * @param data
     *            Data command
     * @param device_name
     *            device name
     */
    public void writeDataByName(byte[] data, String device_name) {
        // An empty name sends nothing; a null name throws NullPointerException at equals.
        if (!device_name.equals("")) {
            if (connMap.containsKey(device_name)) {
                DeviceCommunicate device = connMap.get(device_name);
                if (device != null) {
                    if (device.isConnected()) {
                        connMap.get(device_name).writeData(data);
                    }

                }
            }
        }
    }

    /**
     * No-op default; BluetoothDeviceManager overrides it to set its address list.
     */
    public void setBluetoothAddress(ArrayList<String> array){

    }

    public abstract void destory();

    public abstract boolean getConnectState();

    public abstract boolean isConnectedDevice(String DeviceName);

    /**
     * Get the device ID list
     */
    public ArrayList<String> getDeviceIDList() {
        // Returns a copy of the current keys, so callers can hold it while the map changes.
        ArrayList<String> list = new ArrayList<String>();
        for (String key : connMap.keySet()) {
            list.add(key);
        }
        return list;
    }

    public void getRssiValue(String DeviceID) {

    }
}
