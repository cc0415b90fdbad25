/*
 * Base class for the payload objects in this package: each instance carries an int dataType tag,
 * one of the DATA_TYPE constants, and a receiver reads it through getDataType to learn which
 * subclass and fields to expect. Subclasses pass their tag to the constructor. getDatas returns
 * null here, and CBDataArray overrides it to return its sample array.
 */
package com.teldazo.device.protocol;

import java.io.Serializable;

/**
 * 抽象传感器
 */

public class AbstractSensor implements Serializable {
    /**
     * Tags are plain ints, so senders and receivers must agree on these numbers. Several
     * subclasses fix their tag in the constructor, while CBDataArray and IonDropSensorInfo take it
     * as an argument.
     */
    public static final int DATA_TYPE_CBDATA = 0;                //普通的传感器实时数据
    public static final int DATA_TYPE_CBSENSORINFO = 1;          //普通的传感器通道信息
    public static final int DATA_TYPE_LASTDATA = 2;              //最新的实验数据点
    public static final int DATA_TYPE_CCDDATA = 3;               //能斯特光强数据
    public static final int DATA_TYPE_SOUNDDATA = 4;               //声音传感器数据
    public static final int DATA_TYPE_DEVICE_INFO = 5;           //设备硬件信息
    public static final int DATA_TYPE_CREATE_OFFLINE_STATE = 6;           //主机创建离线实验状态
    public static final int DATA_TYPE_OFFLINE_EXP = 7;           //主机新创建离线实验时 离线实验信息
    public static final int DATA_TYPE_DELETE_OFFLINE_STATE = 8;           //删除离线实验状态
    public static final int DATA_TYPE_OFFLINE_DATA = 9;           //主机发送新接收到的实验数据
    public static final int DATA_TYPE_OFFLINE_DATA_STATE = 10;           //主机发送离线实验是否接收完当前设备数据

    public static final int DATA_TYPE_HARDWARE_TEST = 11;           //传感器硬件特性
    public static final int DATA_TYPE_CONNECT_PARAM = 12;           //BLE连接参数信息
    public static final int DATA_TYPE_COLORIMETER_TEST = 13;           //比色计传感器的硬件信息特性

    public static final int DATA_TYPE_CLEAR_ION_STATE = 14;           //清除离子 是否准备好的状态
    public static final int DATA_TYPE_DROP_STATE = 15;           //离子传感器掉落状态
    public static final int DATA_TYPE_DEMARCATED_ION_LIST = 16;  //是否标定了某些离子传感器

    private static final long serialVersionUID = -8097886029894727123L;
    /**
     * This default is overwritten at once, because the single constructor always assigns the
     * passed tag. setDataType can retag an object later.
     */
    private int dataType = DATA_TYPE_CBDATA;

    public AbstractSensor(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int _dataType) {
        dataType = _dataType;
    }

    /**
     * Returns null for any type without a sample array, so callers must check the tag or test for
     * null before iterating.
     */
    public CBData[] getDatas() {
        return null;
    }
}
