/*
 * Groups the four UUID strings for a Bluetooth LE service and its notify, write and descriptor
 * entries. They are fixed at construction and only readable afterwards. The class does not extend
 * AbstractSensor, so it carries no data-type tag.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;

public class BLEUuidInfo implements Serializable {
    private String serverUUID;           //服务的UUID
    private String notifyUUID;           //通知的UUID
    private String writeUUID;           //写入的UUID
    private String descriptorUUID;           //描述通知的UUID
    /**
     * Strings are stored as given, with no format or null check.
     */
    public BLEUuidInfo(String serverUUID, String notifyUUID, String writeUUID, String descriptorUUID){
        this.serverUUID = serverUUID;
        this.notifyUUID = notifyUUID;
        this.writeUUID = writeUUID;
        this.descriptorUUID = descriptorUUID;
    }

    public String getServerUUID() {
        return serverUUID;
    }

    public String getNotifyUUID() {
        return notifyUUID;
    }

    public String getWriteUUID() {
        return writeUUID;
    }

    public String getDescriptorUUID() {
        return descriptorUUID;
    }
}
