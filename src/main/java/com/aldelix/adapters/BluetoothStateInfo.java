package com.aldelix.adapters;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/** This class holds a mapping between own and 3rd party apps bluetooth names */

public class BluetoothStateInfo implements Serializable {
    /** The user-side name of this device or other hints which are used for switching sensors. */
    private String sensorSelectDeviceName = "";

    /**
     * The user-default "somewhat friendly"/"consistent" name of the physical device
     */
    private String displayName = "";

    /**
     * The underlying BLE device.
     */
    private BluetoothDevice device;

    /**
     * The select name and technical name stay empty until their setters are called.
     */
    public BluetoothStateInfo(String displayName, BluetoothDevice device) {
        super();
        this.displayName = displayName;
        this.device = device;

    }

    public String getDisplayName() {
        return this.displayName;
    }
    /**
     * Throws if the device is null.
     */
    public String getAddress(){
        return this.device.getAddress();
    }
    public String getBluetoothName() {
        return this.device.getName();
    }

    private long timestamp = 0;

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns this so setters can be chained.
     */
    public BluetoothStateInfo setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    private String technicalDeviceName = "";

    /**
     * @return The technical device name of this sensor
     */
    public String getTechnicalDeviceName() {
        return technicalDeviceName;
    }

    public BluetoothStateInfo setTechnicalDeviceName(String technicalDeviceName) {
        this.technicalDeviceName = technicalDeviceName;
        return this;
    }

    /**
     * The user-side name of this device used for switching sensors
     */
    public String getSensorSelectDeviceName() {
        return sensorSelectDeviceName;
    }

    public BluetoothStateInfo setSensorSelectDeviceName(String sensorSelectDeviceName) {
        this.sensorSelectDeviceName = sensorSelectDeviceName;
        return this;
    }

}
