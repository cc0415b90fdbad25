/*
 * Finds supported USB devices and opens a communicator for each once the user grants access. A
 * thread polls the UsbManager device list every 1.5 s: it forgets permission requests and map
 * entries for devices no longer attached, reporting one plug-out per cycle, and asks permission
 * for each supported, unmapped device. The grant arrives as a broadcast with a custom action,
 * which the registered receiver turns into a communicator chosen by vendor and product ID, stores
 * under the device name and reports as plugged in. requestedMap and connMap are shared between the
 * poll thread and the receiver.
 */
package com.teldazo.device.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.teldazo.device.communicate.CH34xDeviceCommunicate;
import com.teldazo.device.communicate.DeviceCommunicate;
import com.teldazo.device.communicate.SerialPortCommunicate;
import com.teldazo.device.communicate.USBDeviceCommunicate;
import com.teldazo.device.protocol.IProtocolCallBack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * usb device manager
 *
 */

public class USBDeviceManager extends DeviceManager {

    private Context context = null;
    private UsbManager usbManager = null;
    private PendingIntent mPermissionIntent = null;
    private UsbDeviceScanRunnable usbScanRunnable = null;
    /**
     * Device names for which permission has been asked since they were attached; keeps the poll
     * loop from asking again every cycle.
     */
    private final ConcurrentHashMap<String, Boolean> requestedMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Type codes returned by getDeviceType; -1 marks an unsupported device.
     */
    private final int DEVICE_TYPE_NONE = -1;
    private final int DEVICE_TYPE_CH375 = 0;
    private final int DEVICE_TYPE_SERIAL_STM32 = 1;
    private final int DEVICE_TYPE_SERIAL_NRF52 = 2;
    private final int DEVICE_TYPE_SERIAL_CH34x = 3;

    public USBDeviceManager(Context context, int linkType, IProtocolCallBack deviceCallBack) {
        this.context = context;
        this.linkType = linkType;
        this.deviceCallBack = deviceCallBack;

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);


        //register device permission monitor
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.teldazo.broad.usb.permission");
        // The receiver is registered before polling starts, so it is in place before any
        // permission request is made.
        context.registerReceiver(USBDevicePermissionBroadcast, filter);


        // The PendingIntent carries the same action as the filter, so the system's grant result
        // reaches USBDevicePermissionBroadcast.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.teldazo.broad.usb.permission"), 0);

        //start device scan thread
        usbScanRunnable = new UsbDeviceScanRunnable();
        // The thread starts before connMap is assigned below; its first 1.5 s sleep comes before
        // it reads the map.
        new Thread(usbScanRunnable).start();

        connMap = new ConcurrentHashMap<String, DeviceCommunicate>();
    }


    @Override
    public void destory() {
        // Clearing the flag lets the poll loop exit at its next check; the receiver is
        // unregistered so no later grant adds an entry.
        usbScanRunnable.stopProcess();
        context.unregisterReceiver(USBDevicePermissionBroadcast);


        for (String key : connMap.keySet()) {
            connMap.get(key).destroy();
        }
        connMap.clear();
    }

    /**
     * Get device state
     */
    public boolean getConnectState() {
        // True whenever any communicator is stored, whatever its own connection state.
        return !connMap.isEmpty();
    }

    /**
     * usb device permission monitor
     */
    private final BroadcastReceiver USBDevicePermissionBroadcast = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.teldazo.broad.usb.permission".equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Nothing happens when permission is denied.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            int deviceType = getDeviceType(usbDevice);

                            // STM32 and NRF52 devices share SerialPortCommunicate and differ only
                            // in its boolean argument.
                            if (deviceType == DEVICE_TYPE_CH375) {
                                USBDeviceCommunicate device = new USBDeviceCommunicate(context, usbManager, usbDevice, deviceCallBack);
                                connMap.put(usbDevice.getDeviceName(), device);
                            } else if (deviceType == DEVICE_TYPE_SERIAL_STM32) {
                                SerialPortCommunicate device = new SerialPortCommunicate(usbManager, usbDevice, deviceCallBack, true);
                                connMap.put(usbDevice.getDeviceName(), device);
                            } else if (deviceType == DEVICE_TYPE_SERIAL_NRF52) {
                                SerialPortCommunicate device = new SerialPortCommunicate(usbManager, usbDevice, deviceCallBack, false);
                                connMap.put(usbDevice.getDeviceName(), device);
                            } else if (deviceType == DEVICE_TYPE_SERIAL_CH34x) {
                                CH34xDeviceCommunicate device = new CH34xDeviceCommunicate(usbManager, usbDevice, deviceCallBack);
                                connMap.put(usbDevice.getDeviceName(), device);
                            }
                            // Reported after the entry is stored, so a handler that writes to this
                            // name finds it in connMap.
                            deviceCallBack.processDevicePlugIn(usbDevice.getDeviceName());
                        }

                    }
                }
            }
        }
    };

    /**
     * Get the type of device
     */
    private int getDeviceType(UsbDevice device) {
        // Matches exact product and vendor ID pairs; three pairs map to the NRF52 type, and any
        // other device gets DEVICE_TYPE_NONE and is never asked for permission.
        if (device.getProductId() == 21815 && device.getVendorId() == 17224) {
            return DEVICE_TYPE_CH375;
        } else if (device.getProductId() == 22336 && device.getVendorId() == 1155) {
            return DEVICE_TYPE_SERIAL_STM32;
        } else if (device.getProductId() == 34886 && device.getVendorId() == 33054) {
            return DEVICE_TYPE_SERIAL_NRF52;
        } else if (device.getProductId() == 21007 && device.getVendorId() == 6421) {
            return DEVICE_TYPE_SERIAL_NRF52;
        } else if (device.getProductId() == 21018 && device.getVendorId() == 6421) {
            return DEVICE_TYPE_SERIAL_NRF52;
        } else if (device.getProductId() == 29987 && device.getVendorId() == 6790) {
            return DEVICE_TYPE_SERIAL_CH34x;
        }
        return DEVICE_TYPE_NONE;
    }

    /**
     * Determine if the device exists in a list of devices
     *
     * @param device_name
     */
    @Override
    public boolean isConnectedDevice(String device_name) {
        //Check the list of accessories in the current USB
        HashMap<String, UsbDevice> usbDevicesList = usbManager.getDeviceList();
        // Presence is judged by name in the system's attached-device list, not by an open
        // connection, so a device counts as connected while it stays plugged in.
        if (usbDevicesList != null && !usbDevicesList.isEmpty()) {
            if (usbDevicesList.containsKey(device_name)) {
                return true;
            }
        }
        return false;
    }

    private class UsbDeviceScanRunnable implements Runnable {

        private boolean isScan = true;

        @Override
        public void run() {

            // Without a UsbManager the loop never runs.
            if (usbManager == null) {
                isScan = false;
            }
            while (isScan) {

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Dropping requests for detached devices lets a re-plugged device be asked again.
                for (String key : requestedMap.keySet()) {
                    if (!isConnectedDevice(key)) {
                        requestedMap.remove(key);
                    }
                }

                //Clear the old device information
                if (connMap.size() > 0) {
                    // Stale keys are gathered and their communicators destroyed, then removed in a
                    // second loop.
                    Set<String> cur_key = connMap.keySet();
                    ArrayList<String> list = new ArrayList<>();
                    for (String key : cur_key) {
                        if (isConnectedDevice(key) == false) {
                            connMap.get(key).destroy();
                            list.add(key);
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        connMap.remove(list.get(i));
                    }

                    // One plug-out per cycle, however many entries were removed.
                    if (list.size() > 0) {
                        deviceCallBack.processDevicePlugOut();
                    }
                }


                //Check the list of accessories in the current USB
                HashMap<String, UsbDevice> usbDevicesList = usbManager.getDeviceList();
                if (usbDevicesList != null && !usbDevicesList.isEmpty()) {

                    //Traverse all the devices found this time
                    Collection<UsbDevice> mCollection = usbDevicesList.values();
                    Iterator<UsbDevice> mIterator = mCollection.iterator();
                    while (mIterator.hasNext()) {
                        UsbDevice usbDevice = mIterator.next();
                        int deviceType = getDeviceType(usbDevice);
                        // -1 is DEVICE_TYPE_NONE.
                        if (deviceType == -1) {
                            continue;
                        }
                        // Example: an STM32 device first seen this cycle is in neither map, so
                        // putIfAbsent returns null, marks it and the request is made; next cycle,
                        // if still not granted, putIfAbsent returns TRUE and nothing is asked.
                        if (!connMap.containsKey(usbDevice.getDeviceName())
                                && requestedMap.putIfAbsent(usbDevice.getDeviceName(), Boolean.TRUE) == null) {
                            // Permission is requested once per attachment; a device that was
                            // denied is asked again only after it is plugged in anew.
                            usbManager.requestPermission(usbDevice, mPermissionIntent);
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
