/*
 * Keeps Bluetooth devices connected according to a caller-supplied address list. A background
 * thread wakes every 1.5 s, drops map entries that have disconnected or are no longer listed, and
 * starts a BluetoothDeviceCommunicate (link type 1) or BLEDeviceCommunicate (link type 2) for each
 * listed address that is neither mapped nor already being connected. Attempts report back through
 * sendConnectedMessage and sendDisconnectedMessage, which add or remove the map entry and fire the
 * plug-in or plug-out callback. connMap, addressList and connectingList are shared between the
 * scan thread and those callbacks.
 */
package com.teldazo.device.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.teldazo.device.communicate.BLEDeviceCommunicate;
import com.teldazo.device.communicate.BluetoothDeviceCommunicate;
import com.teldazo.device.communicate.ConnectedCallBack;
import com.teldazo.device.communicate.DeviceCommunicate;
import com.teldazo.device.protocol.IProtocolCallBack;
import com.teldazo.util.LabConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * bluetooth device manager
 */

public class BluetoothDeviceManager extends DeviceManager implements ConnectedCallBack {

    private BluetoothDeviceScanThread scanThread = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Addresses the scan loop tries to keep connected; replaced by setBluetoothAddress and shrunk
     * whenever a listed device drops.
     */
    private ArrayList<String> addressList = new ArrayList<>();
    private Context context = null;
    /**
     * Addresses with an attempt in flight, so the 1.5 s loop does not start a second one for the
     * same address.
     */
    private ArrayList<String> connectingList = new ArrayList<>();

    public BluetoothDeviceManager(Context context, int linkType, IProtocolCallBack deviceCallBack) {

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceCallBack = deviceCallBack;
        this.context = context;
        this.linkType = linkType;

        // Created before the scan thread starts, since every cycle of that thread reads it.
        connMap = new ConcurrentHashMap<String, DeviceCommunicate>();

        //start bluetooth scan thread
        scanThread = new BluetoothDeviceScanThread();
        scanThread.start();
    }


    /**
     * Get RSSI value
     *
     * @param DeviceID device mac address
     */
    public void getRssiValue(String DeviceID) {
        // The stored communicator is cast to BLEDeviceCommunicate only when the SDK-wide link type
        // is 2; this checks LabConstant.labSDK, not this manager's linkType field, and other types
        // do nothing.
        if (LabConstant.labSDK.getLinkType() == 2) {
            if (connMap.containsKey(DeviceID)) {
                ((BLEDeviceCommunicate) connMap.get(DeviceID)).getRssiValue();
            }
        }
    }

    /**
     * Set bluetooth address list
     *
     * @param array bluetooth address list
     */
    public void setBluetoothAddress(ArrayList<String> array) {
        // Stored by reference, so the caller and this class act on the same list; an empty list
        // means no new attempts and no filtering of mapped devices in the scan loop.
        addressList = array;
    }

    /**
     * Get bluetooth device connect state
     */
    public boolean getConnectState() {
        // True as soon as any mapped communicator reports connected; false for an empty map.
        Iterator iter = connMap.keySet().iterator();
        while (iter.hasNext()) {
            String device_name = (String) iter.next();
            BluetoothDeviceCommunicate device = (BluetoothDeviceCommunicate) connMap.get(device_name);
            if (device != null && device.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destory() {
        // stopProcess only clears the flag, so the scan thread leaves its loop at the next check.
        if (scanThread != null) {
            scanThread.stopProcess();
        }

        for (String key : connMap.keySet()) {
            connMap.get(key).destroy();
        }
        connMap.clear();
    }

    /**
     * Determine if the device is in the connection list and connected
     *
     * @param DeviceName device name
     */
    public boolean isConnectedDevice(String DeviceName) {
        if (!connMap.containsKey(DeviceName)) {
            return false;
        }
        if (connMap.get(DeviceName).isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void sendConnectedMessage(String btName, DeviceCommunicate communicate) {
        // A duplicate name or a communicator that is not connected is ignored. Either way the name
        // leaves connectingList, so the scan loop can try it again.
        connectingList.remove(btName);
        if (!connMap.containsKey(btName)) {
            if (communicate.isConnected()) {
                connMap.put(btName, communicate);
                deviceCallBack.processDevicePlugIn(btName);
            }
        }
    }

    @Override
    public void sendDisconnectedMessage(String btName) {
        // Taking the address off addressList keeps the scan loop from reconnecting it; plug-out
        // fires only when the name was mapped.
        connectingList.remove(btName);
        if (connMap.containsKey(btName)) {
            connMap.get(btName).destroy();
            connMap.remove(btName);
            addressList.remove(btName);
            deviceCallBack.processDevicePlugOut();
        }
    }

    /**
     * bluetooth device scan thread
     */
    private class BluetoothDeviceScanThread extends Thread {
        private boolean isScan = true;

        @Override
        public void run() {
            while (isScan) {
                try {
                    // Each cycle starts with a 1.5 s pause; an interrupt only cuts the pause
                    // short.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!connMap.isEmpty()) {
                    // With the adapter off, every entry and the whole address list are dropped and
                    // one plug-out is reported; the communicators are cleared from the map without
                    // destroy.
                    if (!bluetoothAdapter.isEnabled()) {
                        connMap.clear();
                        addressList.clear();
                        deviceCallBack.processDevicePlugOut();
                    } else {
                        // Keys to drop are collected during both passes and removed from connMap
                        // only afterwards.
                        Set<String> cur_key = connMap.keySet();
                        ArrayList<String> list = new ArrayList<>();
                        for (String key : cur_key) {
                            if (isConnectedDevice(key) == false) {
                                connMap.get(key).destroy();
                                list.add(key);
                                if (addressList.contains(key)) {
                                    addressList.remove(key);
                                }
                            }
                        }
                        // Example: addressList [A], map {A, B}, both connected: B is destroyed and
                        // dropped because it is not listed; with an empty addressList B would
                        // stay.
                        if (addressList.size() > 0) {
                            for (String key : cur_key) {
                                if (addressList.contains(key) == false) {
                                    connMap.get(key).destroy();
                                    list.add(key);
                                }
                            }
                        }

                        for (int i = 0; i < list.size(); i++) {
                            connMap.remove(list.get(i));
                        }

                        // One plug-out per cycle, however many entries were dropped.
                        if (list.size() > 0) {
                            deviceCallBack.processDevicePlugOut();
                        }
                    }
                }

                for (int i = 0; i < addressList.size(); i++) {
                    String address = addressList.get(i);
                    if (!connMap.containsKey(address)) {
                        // connectingList stops a second attempt while one is pending. It is
                        // cleared when the attempt reports back, whether it connected or not.
                        if (!connectingList.contains(address)) {
                            if (linkType == 1) {
                                connectingList.add(address);
                                // The communicator is not kept here; it enters connMap only if it
                                // is handed back through sendConnectedMessage. Any linkType other
                                // than 1 or 2 starts nothing.
                                new BluetoothDeviceCommunicate(context, address, deviceCallBack, BluetoothDeviceManager.this);
                            } else if (linkType == 2) {
                                connectingList.add(address);
                                new BLEDeviceCommunicate(context, address, deviceCallBack, BluetoothDeviceManager.this);
                            }
                        }
                    }
                }
            }
        }

        private void stopProcess() {
            isScan = false;
        }

    }

}
