package com.teldazo.device.protocol;

/**
 * Callbacks from the protocol layer to the transport and UI.
 */
public interface IProtocolCallBack {
    /**
     * 回调发送数据
     * @param data 需要发送的数据
     * @param deviceID 设备ID
     * @param len 数据的长度
     */
    public abstract void onSendData(byte[] data, String deviceID, int len);

    /**
     * 有新设备插入
     * @param deviceID 插入设备的ID,对于蓝牙而言就是蓝牙MAC地址
     */
    public abstract void processDevicePlugIn(String deviceID);

    /**
     * 有设备拔出
     */
    public abstract void processDevicePlugOut();

    /**
     * 处理蓝牙连接设备信号强度值
     * @param deviceID 设备ID
     * @param rssiValue 信号强度值
     */
    public abstract void processRssiValue(String deviceID, int rssiValue);
}
