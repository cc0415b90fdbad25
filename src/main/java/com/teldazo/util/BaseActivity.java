/*
 * Base Android activity that wraps the one shared lab SDK instance kept in LabConstant and turns
 * its observer events into overridable hooks for subclasses. Most command methods pass scanning,
 * connecting, sampling, calibration, offline-experiment and device-test requests to the SDK, and
 * they do nothing while no SDK exists. The SDK reports back through update, which dispatches on
 * the event code either to private processors or straight to the empty update* hooks. Two static
 * tables are shared by every activity instance: channelSensors maps virtual channels 1 to 8 to
 * plugged-in sensors and drives the conversion of raw AD readings. offlineSensorMap holds a sensor
 * list for a device only while that device is transferring offline experiment data. The activity
 * registers as an observer in onStart and deregisters in onDestroy, and startBleService must run
 * before the forwarding methods have any effect.
 */
package com.teldazo.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.teldazo.device.protocol.BLEConnectParamInfo;
import com.teldazo.device.protocol.BLEDeviceInfo;
import com.teldazo.device.protocol.BluetoothRssiInfo;
import com.teldazo.device.protocol.CBData;
import com.teldazo.device.protocol.CBSensorInfo;
import com.teldazo.device.protocol.CBSensorParamInfo;
import com.teldazo.device.protocol.ColorimeterHardwareInfo;
import com.teldazo.device.protocol.IonDropSensorInfo;
import com.teldazo.device.protocol.ObserverParam;
import com.teldazo.device.protocol.OfflineCreateState;
import com.teldazo.device.protocol.OfflineDeleteState;
import com.teldazo.device.protocol.OfflineExpDataState;
import com.teldazo.device.protocol.OfflineExpInfo;
import com.teldazo.entity.TBaseSensorMap;
import com.teldazo.entity.UConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 软件主功能类
 */
public abstract class BaseActivity extends Activity implements Observer
{
    /**
     * Set once in the constructor; getDefaultAdapter returns null on hardware without Bluetooth,
     * and the scan methods and getDeviceNameByID use this field without a null check.
     */
    protected BluetoothAdapter bluetoothAdapter;

    // 虚拟通道（8）,对应的传感器
    protected static ConcurrentHashMap<Integer, CBSensorInfo> channelSensors = new ConcurrentHashMap<Integer, CBSensorInfo>();

    // 离线实验连接设备，通过设备连接成功获取到的传感器信息
    private static HashMap<String, ArrayList<CBSensorInfo>> offlineSensorMap = new HashMap<String, ArrayList<CBSensorInfo>>();

    public BaseActivity()
    {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (LabConstant.labSDK != null)
        {
            // Removes this activity as a listener so the shared SDK stops delivering events to a
            // destroyed activity; the SDK instance itself is kept for other activities.
            LabConstant.labSDK.deleteObserver(this);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (LabConstant.labSDK != null)
        {
            // Deleting before adding means repeated onStart calls on one instance, after each
            // return to the foreground, do not register this activity twice.
            LabConstant.labSDK.deleteObserver(this);
            LabConstant.labSDK.addObserver(this);
        }
    }

    /**
     * 获取当前链接的类型
     *
     * @return 链接类型，未初始化SDK时返回 -1
     */
    public int getLinkType()
    {
        if (LabConstant.labSDK != null)
        {
            return LabConstant.labSDK.getLinkType();
        }

        // -1 means no SDK instance exists, so it never equals a real link type such as 2 or 3
        // tested elsewhere in this class.
        return -1;
    }

    /**
     * 设置自定义指令
     * @param customCmdStr
     */
    public void setCustomCmdStr(String customCmdStr)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setCustomCmdStr(customCmdStr);
        }
    }

    /**
     * 设置连接参数
     *
     * @param bleConnectParamInfo
     */
    public void setConnectParamInfo(BLEConnectParamInfo bleConnectParamInfo)
    {
        // A null parameter object is ignored, and the SDK keeps its previous connection settings.
        if (LabConstant.labSDK != null && null != bleConnectParamInfo)
        {
            LabConstant.labSDK.setConnectParamInfo(bleConnectParamInfo);
        }
    }

    /**
     * 生成一个新的 BLESDK实例
     */
    public void startBleService()
    {
        if (LabConstant.labSDK == null)
        {
            // Created only when none exists, so repeated calls reuse the one shared instance. The
            // application context is passed so the shared SDK does not hold on to this activity.
            LabConstant.labSDK = new LabSDK(getApplicationContext());
        }
    }

    /**
     * 销毁 BLESDK实例
     */
    public void stopBleService()
    {
        if (LabConstant.labSDK != null)
        {
            // LabConstant.labSDK keeps its value after destory, so a later startBleService still
            // finds it non-null and creates no new instance.
            LabConstant.labSDK.destory();
        }
    }

    /**
     * 开始扫描
     */
    public void startScanDevice()
    {
        // Turns the adapter on if it is off, then starts the LE scan; results arrive through
        // leScanCallback.
        if (!bluetoothAdapter.isEnabled())
        {
            bluetoothAdapter.enable();
        }
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    /**
     * 停止扫描
     */
    public void stopScanDevice()
    {
        // stopLeScan must get the same callback object that was given to startLeScan, which is why
        // both methods use the single leScanCallback field.
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * 扫描监听回调
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            // Each non-null device found is handed to uploadScanDevice; the signal strength and
            // raw scan record are dropped. The same device can be reported many times during one
            // scan.
            if (device != null)
            {
                // 将搜索到的设备进行上传
                uploadScanDevice(device);
            }
        }
    };

    /**
     * Empty hook for subclasses, called from the scan callback for every device reported.
     */
    public void uploadScanDevice(BluetoothDevice blueDevice)
    {
    }

    /**
     * 获取已经连接的设备
     *
     * @return
     */
    public ArrayList<String> getConnectedDevices()
    {
        if (LabConstant.labSDK != null)
        {
            return LabConstant.labSDK.getDeviceIDList();
        }

        // Without an SDK a new empty list is returned, so callers can iterate without a null
        // check.
        return new ArrayList<String>();
    }

    /**
     * 根据ID获取DeviceName
     * <p>
     * 当链接方式为Socket时，返回的设备名称直接等于设备的ID
     *
     * @param deviceID 设备的ID
     * @return
     */
    protected String getDeviceNameByID(String deviceID)
    {
        if (LabConstant.labSDK != null)
        {
            int linkType = LabConstant.labSDK.getLinkType();
            // Link type 3 returns the ID unchanged. Link type 2 treats the ID as a Bluetooth
            // address and returns the remote device's name, trimmed. Any other type, no SDK, or a
            // device with no known name gives an empty string.
            if (linkType == 3)
            {
                return deviceID;
            }
            else if (linkType == 2)
            {
                // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
                // Bluetooth address.
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceID);
                if (device != null && device.getName() != null)
                {
                    return device.getName().trim();
                }
            }
        }

        return "";
    }

    /**
     * 设置可以链接的蓝牙或者WIFI设备信息
     *
     * @param bluetoothAddressList
     */
    public void connectDevice(ArrayList<String> bluetoothAddressList)
    {
        if (LabConstant.labSDK != null)
        {
            // Only hands the address list over and returns at once; it does not report whether any
            // connection succeeded.
            LabConstant.labSDK.setBluetoothAddressList(bluetoothAddressList);
        }
    }

    /**
     * 中断链接
     *
     * @param bluetoothAddress
     */
    public void disconnectDevice(String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setDisconnectAddress(bluetoothAddress);
        }
    }

    /**
     * 单次采样，手机蓝牙连接
     */
    public void startSingleCollect()
    {
        if (LabConstant.labSDK != null)
        {
            // Each sendCmd code in this class is forwarded as an opaque number whose meaning is
            // defined by the SDK.
            LabConstant.labSDK.sendCmd(5);
        }
    }

    /**
     * 定时采样，蓝牙连接
     *
     * @param intervalTime 单位（s）
     */
    public void startTimedSingleCollect(int intervalTime)
    {
        if (LabConstant.labSDK != null)
        {
            String tempStr = Integer.toHexString(intervalTime);
            // The interval becomes lowercase hex, left-padded to two digits: 5 gives "05" and 30
            // gives "1e". A value of 256 or more gives three or more digits with no padding, and a
            // negative value gives eight hex digits.
            tempStr = tempStr.length() == 1 ? "0" + tempStr : tempStr;

            LabConstant.labSDK.startTimedSingleCollect(tempStr);
        }
    }

    /**
     * 定时采样，手机蓝牙连接，光敏度计
     *
     * @param intervalTime 单位（s）
     */
    public void startGMSingleCollect(int intervalTime)
    {
        if (LabConstant.labSDK != null)
        {
            String tempStr = Integer.toHexString(intervalTime);
            // Uses the same two-digit hex formatting as startTimedSingleCollect.
            tempStr = tempStr.length() == 1 ? "0" + tempStr : tempStr;

            LabConstant.labSDK.startGMSingleCollect(tempStr);
        }
    }

    /**
     * 设备查找，蓝牙连接
     *
     * @param bluetoothAddress
     */
    public void searchDevice(String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setSearchBleAddress(bluetoothAddress);
        }
    }

    /**
     * 获取当前连接的传感器信息
     */
    public void getSensorInfo()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.sendCmd(1);
        }
    }

    /**
     * 获取已经连接设备的传感器信息
     *
     * @return
     */
    public ArrayList<CBSensorInfo> getConnectedSensors()
    {
        ArrayList<CBSensorInfo> connectedSensors = new ArrayList<CBSensorInfo>();

        // Builds the list in virtual-channel order 1 to 8 and skips empty slots; an entry stored
        // under any other key is not returned. The list is new, but it holds the same sensor
        // objects as channelSensors, so changes to them are shared.
        for (int virtualChannel = 1; virtualChannel <= 8; virtualChannel++)
        {
            if (channelSensors.containsKey(virtualChannel))
            {
                connectedSensors.add(channelSensors.get(virtualChannel));
            }
        }

        return connectedSensors;
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.sendCmd(10);
        }
    }

    /**
     * 开始持续采集
     */
    public void startContinuouslyCollect()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.sendCmd(3);
        }
    }

    /**
     * 停止当前采样
     */
    public void stopCollect()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.sendCmd(4);
        }
    }

    /**
     * 设置指令发送间隔
     * 有效范围（50-500ms）
     */
    public void setCmdInterval(int interval)
    {
        // Values outside 50 to 500 are ignored and the previous interval stays; 40 or 600 changes
        // nothing. This works even before the SDK exists, because it only writes LabConstant.
        if (interval >= 50 && interval <= 500)
        {
            LabConstant.cmdInterval = interval;
        }
    }

    /**
     * 关闭数据站设备
     */
    public void powerOff(String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setPowerOffAddress(bluetoothAddress);
        }
    }

    /**
     * 数据站设备恢复出厂设置
     */
    public void restoreTheFactory(String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setRestoreFactoryAddress(bluetoothAddress);
        }
    }

    /**
     * 设置定时单次和持续采集的频率
     */
    public void setFrequency(int frequency)
    {
        if (LabConstant.labSDK != null)
        {
            // Uses the same two-digit hex formatting as the collect methods; a frequency of 10
            // becomes "0a".
            String tempStr = Integer.toHexString(frequency);
            tempStr = tempStr.length() == 1 ? "0" + tempStr : tempStr;

            // The interval string is stored in the SDK before command 2 is issued; keep that
            // order.
            LabConstant.labSDK.setIntervalCMD(tempStr);
            LabConstant.labSDK.sendCmd(2);
        }
    }

    /**
     * 设置蓝牙广播名称
     *
     * @param deviceId
     * @param newName
     */
    public void setBluetoothName(String deviceId, String newName)
    {
        if (LabConstant.labSDK != null)
        {
            // Device and new name are stored in the SDK before command 20 is sent, in the same
            // order as setFrequency.
            LabConstant.labSDK.setBleName(deviceId, newName);

            LabConstant.labSDK.sendCmd(20);
        }
    }

    /**
     * 校准部分
     * - 设置校准偏移量
     *
     * @param sensorVirtualChannel 使用虚拟通道，取当前通道信息中id和校准的参数
     * @param sensorDefaultOffset
     */
    public void setCalibrateInfo(int sensorVirtualChannel, int sensorDefaultOffset)
    {
        // A sensor must sit in the given virtual channel; otherwise nothing happens.
        if (LabConstant.labSDK != null && channelSensors.containsKey(sensorVirtualChannel))
        {
            CBSensorInfo tempSensor = channelSensors.get(sensorVirtualChannel);
            // The stored sensor object itself is changed, so the new offset and calibrate type 1
            // stay on the channelSensors entry that processLabData later passes to setK.
            tempSensor.setDefaultOffset(sensorDefaultOffset);
            tempSensor.setCalibrateType(1);

            LabConstant.labSDK.setCalibrateInfo(tempSensor);
        }
    }

    /**
     * 设置校准公式信息
     *
     * @param sensorVirtualChannel       使用虚拟通道，取当前通道信息中id
     * @param calibrationPointDecimalNum 标定点数
     * @param calibrationPoint1          AD值1
     * @param calibrationPoint2          AD值2
     * @param actualValue1               实际值1
     * @param actualValue2               实际值2
     */
    public void setDemarcateInfo(int sensorVirtualChannel, int calibrationPointDecimalNum, int calibrationPoint1, int calibrationPoint2, double actualValue1, double actualValue2)
    {
        if (LabConstant.labSDK != null && channelSensors.containsKey(sensorVirtualChannel))
        {
            CBSensorInfo tempSensor = channelSensors.get(sensorVirtualChannel);
            // Unlike setCalibrateInfo, a separate CBSensorInfo carrying only the id, hardware
            // channel and device ID is sent, so the channelSensors entry is left unchanged.
            CBSensorInfo sensorCalibrateInfo = new CBSensorInfo();
            sensorCalibrateInfo.setId(tempSensor.getId());
            sensorCalibrateInfo.setChannel(tempSensor.getChannel());
            sensorCalibrateInfo.setDeviceID(tempSensor.getDeviceID());
            CBSensorParamInfo paramInfo = new CBSensorParamInfo();
            // The range bounds are the sensor's default min and max divided by its default
            // multiple: min 0, max 5000 and multiple 100 give 0 and 50. The last two arguments are
            // the point count and the sensor's default decimal count.
            paramInfo.setParamInfo(calibrationPoint1,
                    calibrationPoint2,
                    actualValue1,
                    actualValue2,
                    tempSensor.getDefaultMinValue() / tempSensor.getDefaultMultiple(),
                    tempSensor.getDefaultMaxValue() / tempSensor.getDefaultMultiple(),
                    calibrationPointDecimalNum,
                    tempSensor.getDefaultDecimal());
            sensorCalibrateInfo.addParamInfo(paramInfo);
            //设置校准类型为校准公式
            sensorCalibrateInfo.setCalibrateType(0);

            LabConstant.labSDK.setCalibrateInfo(sensorCalibrateInfo);

        }
    }


    /**
     * 设置配置校准公式信息
     *
     * @param sensorVirtualChannel       使用虚拟通道，取当前通道信息中id
     * @param sensorId                   传感器ID
     * @param sensorType                 传感器类型
     * @param calibrationPointDecimalNum 标定点数
     * @param calibrationPoint1          AD值1
     * @param calibrationPoint2          AD值2
     * @param actualValue1               校准值1
     * @param actualValue2               校准值2
     * @param v1
     * @param v2
     */
    public void setFactoryDemarcateInfo(int sensorVirtualChannel,
                                        int sensorId,
                                        int sensorType,
                                        int calibrationPointDecimalNum,
                                        int calibrationPoint1,
                                        int calibrationPoint2,
                                        double actualValue1,
                                        double actualValue2,
                                        double v1,
                                        double v2)
    {
        // The occupied virtual channel supplies only the hardware channel and device ID; the
        // sensor ID comes from the caller and may differ from the one stored there.
        if (LabConstant.labSDK != null && channelSensors.containsKey(sensorVirtualChannel))
        {
            CBSensorInfo sensorCalibrateInfo = new CBSensorInfo();
            sensorCalibrateInfo.setId(sensorId);
            sensorCalibrateInfo.setChannel(channelSensors.get(sensorVirtualChannel).getChannel());
            sensorCalibrateInfo.setDeviceID(channelSensors.get(sensorVirtualChannel).getDeviceID());
            CBSensorParamInfo paramInfo = new CBSensorParamInfo();
            // v1 and v2 are passed here as the range bounds, and sensorType fills the last slot,
            // which setDemarcateInfo fills with the default decimal count.
            paramInfo.setParamInfo(calibrationPoint1,
                    calibrationPoint2,
                    actualValue1,
                    actualValue2,
                    v1,
                    v2,
                    calibrationPointDecimalNum,
                    sensorType);
            sensorCalibrateInfo.addParamInfo(paramInfo);
            //设置校准类型为出厂校准
            sensorCalibrateInfo.setCalibrateType(2);

            LabConstant.labSDK.setCalibrateInfo(sensorCalibrateInfo);

        }
    }


    /**
     * 离子传感器校准信息设置
     *
     * @param sensorDeviceID
     * @param sensorId
     * @param calLen
     * @param calibrationPoint1
     * @param calibrationPoint2
     * @param actualValue1
     * @param actualValue2
     * @param v1
     * @param v2
     * @param calibrationPointDecimalNum
     */
    public void setIonDemarcateInfo(String sensorDeviceID,
                                    int sensorId,
                                    int calLen,
                                    int calibrationPoint1,
                                    int calibrationPoint2,
                                    double actualValue1,
                                    double actualValue2,
                                    double v1,
                                    double v2,
                                    int calibrationPointDecimalNum)
    {
        // channelSensors is not consulted: the device ID comes from the caller and the channel is
        // fixed at 3, so this works for a sensor that has no virtual-channel entry.
        if (LabConstant.labSDK != null)
        {
            CBSensorInfo sensorCalibrateInfo = new CBSensorInfo();
            sensorCalibrateInfo.setId(sensorId);
            int virtualChannel = 3;
            sensorCalibrateInfo.setChannel(virtualChannel);
            sensorCalibrateInfo.setDeviceID(sensorDeviceID);
            CBSensorParamInfo paramInfo = new CBSensorParamInfo();
            // Argument order differs from setDemarcateInfo: calLen takes the slot that holds the
            // point count there, and calibrationPointDecimalNum takes the final slot.
            paramInfo.setParamInfo(calibrationPoint1,
                    calibrationPoint2,
                    actualValue1,
                    actualValue2,
                    v1,
                    v2,
                    calLen,
                    calibrationPointDecimalNum);
            sensorCalibrateInfo.addParamInfo(paramInfo);
            //设置校准类型为校准公式
            sensorCalibrateInfo.setCalibrateType(0);

            LabConstant.labSDK.setCalibrateInfo(sensorCalibrateInfo);

        }
    }

    /**
     * 设置时间
     *
     * @param bluetoothAddress
     */
    public void writeTimeInfo(final String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setWriteTime(bluetoothAddress);
        }
    }

    /**
     * 离线实验部分
     */

    /**
     * 建立默认配置信息
     *
     * @param sampleNumber 采样点数
     * @param interval     采样间隔
     */

    public void createDefaultOfflineExp(int sampleNumber, int interval)
    {
        if (LabConstant.labSDK != null)
        {
            // No device ID is passed here, unlike createTimingExp.
            LabConstant.labSDK.createDefaultOfflineExp(sampleNumber, interval);
        }
    }

    /**
     * 建立定时配置信息
     *
     * @param deviceID     设备ID
     * @param sampleNumber 采样点数
     * @param interval     采样间隔
     */
    public void createTimingExp(String deviceID, int sampleNumber, int interval)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.createTimingExp(deviceID, sampleNumber, interval);
        }
    }

    /**
     * 获取定时配置信息
     */
    public void getTimingExpInfo()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.sendCmd(22);
        }
    }

    /**
     * 获取默认配置信息
     */
    public void getDefaultOfflineExpInfo()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.sendCmd(21);
        }
    }

    /**
     * 获取已完成实验列表
     */
    public void getCompletedOfflineExpList()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.sendCmd(14);
        }
    }

    /**
     * 获取指定离线实验的数据
     */
    public void getOfflineExpData(int index)
    {
        if (LabConstant.labSDK != null)
        {
            // Takes a list index, not an ID; nothing is returned, and any result reaches this
            // class only through update.
            LabConstant.labSDK.setOfflineExpIndex(index);
        }
    }

    /**
     * 删除指定实验
     *
     * @param index
     */
    public void deleteOfflineExp(int index)
    {
        if (LabConstant.labSDK != null)
        {
            // Deletes by list index; deleteAllOfflineExp uses command 24 instead and takes no
            // index.
            LabConstant.labSDK.setDeleteOfflineExpIndex(index);
        }
    }

    /**
     * 删除全部实验
     */
    public void deleteAllOfflineExp()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.sendCmd(24);
        }
    }

    /**
     * 色差仪部分
     */

    /**
     * 切换传感器
     *
     * @param bluetoothAddress
     */
    public void switchSensor(String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            // Forwarded unchanged when the SDK exists; the address is not checked here.
            LabConstant.labSDK.setSwitchSensorAddress(bluetoothAddress);
        }
    }

    /**
     * 切换色差传感器（色差单位，颜色空间）
     *
     * @param bluetoothAddress
     * @param unitIndex        色差传感器单位
     */
    public void switchColorimeterUnit(String bluetoothAddress, int unitIndex)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.switchColorimeterUnit(bluetoothAddress, unitIndex);
        }
    }

    /**
     * 切换色差传感器（比色类型）
     *
     * @param bluetoothAddress
     * @param colorIndex       灯号类型
     */
    public void switchColorimeterColor(String bluetoothAddress, int colorIndex)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.switchColorimeterColor(bluetoothAddress, colorIndex);
        }
    }

    /**
     * 设置颜色传感器的灯号，离线实验
     *
     * @param bluetoothAddress
     */
    public void setColorimeterOfflineExpColor(String bluetoothAddress, int colorType)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setColorimeterOfflineExpColor(bluetoothAddress, colorType);
        }
    }

    /**
     * 获取硬件信息
     */
    public void colorimeteHardwareTest()
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.colorimeteHardwareTest();
        }
    }

    /**
     * 电导率部分
     */

    /**
     * 切换离子类型（离子浓度，电导率）
     *
     * @param bluetoothAddress
     * @param typeIndex        测量类型
     */
    public void switchIonType(String bluetoothAddress, int typeIndex)
    {
        if (LabConstant.labSDK != null)
        {
            // typeIndex is passed through without a range check, as in the other colorimeter and
            // ion methods.
            LabConstant.labSDK.switchIonType(bluetoothAddress, typeIndex);
        }
    }

    /**
     * 获取已校准离子种类
     *
     * @param bluetoothAddress
     */
    public void getDemarcatedIonList(String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.getDemarcatedIonList(bluetoothAddress);
        }
    }

    /**
     * 设置出液状态（电导率传感器用）
     *
     * @param bluetoothAddress
     * @param dropState
     */
    public void setDropState(String bluetoothAddress, int dropState)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setDropState(bluetoothAddress, dropState);
        }
    }

    /**
     * 清除电导率传感器内标定数据
     * 清除离子浓度传感器内标定数据
     *
     * @param bluetoothAddress
     * @param clearIndex       清除标定数据类型
     */
    public void clearIonSensorInfo(String bluetoothAddress, int clearIndex)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.clearIonSensorInfo(bluetoothAddress, clearIndex);
        }
    }

    /**
     * 切换链接模式
     * <p>
     * 链接模式有效且与当前模式不同时才切换，切换时清空已有的传感器信息
     *
     * @param linkType 需要设置的链接模式
     */
    public boolean switchLinkType(final int linkType)
    {
        if (LabConstant.labSDK != null)
        {
            int currentLinkType = LabConstant.labSDK.getLinkType();
            // Switches only when the new type is valid and differs from the current one.
            // channelSensors is emptied before the SDK changes link type, so no sensor from the
            // old link stays in a virtual channel. offlineSensorMap and registered variable names
            // are left as they are.
            if (LabConstant.getLinkTypeValidity(linkType) && linkType != currentLinkType)
            {
                // 清空所有数据
                channelSensors.clear();
                LabConstant.labSDK.setLinkType(linkType);
                // Registers this activity with the SDK again after the switch; true tells the
                // caller that the switch was requested.
                LabConstant.labSDK.addObserver(this);

                return true;
            }
        }

        // false when there is no SDK, when LabConstant.getLinkTypeValidity rejects the type, or
        // when the type equals the current one.
        return false;
    }

    /**
     * 灯光测试
     *
     * @param bluetoothAddress
     */
    public void lightTest(String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setLightTestAddress(bluetoothAddress);
        }
    }

    /**
     * USB测试
     *
     * @param bluetoothAddress
     */
    public void usbTest(String bluetoothAddress)
    {
        if (LabConstant.labSDK != null)
        {
            LabConstant.labSDK.setUSBTestAddress(bluetoothAddress);
        }
    }

    /**
     * 老化测试
     *
     * @param interval
     */
    public void agingTest(int interval)
    {
        if (LabConstant.labSDK != null)
        {
            // The interval is passed as given, without the hex formatting or range check used by
            // the sampling methods.
            LabConstant.labSDK.setAgeTestValue(interval);
        }
    }

    /**
     * 从SDK中获取信息
     * <p>
     * 根据传递过来的事件类型分别进行处理
     */
    @Override
    public void update(Observable o, Object arg)
    {
        if (arg != null)
        {
            // A null argument is ignored. Otherwise the argument is cast to ObserverParam, and its
            // object is cast to the type that matches the event code, so a mismatched object
            // throws ClassCastException.
            ObserverParam obParam = (ObserverParam) arg;

            switch (obParam.getObserverEvent())
            {
                case 0:
                    // Event 0 carries one sensor record, either a plug-in or a plug-out.
                    processSensorInfo((CBSensorInfo) obParam.getObj());

                    break;
                case 1:
                    // Events 1 and 2 carry the same CBData arrays; they differ only in the flag
                    // passed on to updateLabData as bHisData.
                    processLabData((CBData[]) obParam.getObj(), false);

                    break;
                case 2:
                    processLabData((CBData[]) obParam.getObj(), true);

                    break;
                case 5:

                    // Event 5 drops the sensors of devices that are no longer connected before the
                    // hook sees the new device list. A subclass that calls getConnectedSensors
                    // inside updateDeviceState therefore gets the pruned set.
                    resetSensors();
                    updateDeviceState(getConnectedDevices());
                    break;
                case 6:

                    // Event 6 reports the device list first, then passes the string payload to
                    // updateDeviceInput.
                    updateDeviceState(getConnectedDevices());
                    updateDeviceInput((String) obParam.getObj());
                    break;
                case 7:
                    updateDeviceInfo((BLEDeviceInfo) obParam.getObj());
                    break;
                case 8:
                    updateOfflineExpCreationState(((OfflineCreateState) obParam.getObj()).getCreateState());
                    break;
                case 9:
                {
                    OfflineExpInfo offlineExpInfo = (OfflineExpInfo) obParam.getObj();
                    // 序号不为0表示已完成的实验，否则根据开始时间区分默认配置和定时配置
                    if (offlineExpInfo.getIndex() != 0)
                    {
                        updateCompletedOfflineExpInfo(offlineExpInfo);
                        break;
                    }
                    String startTime = offlineExpInfo.getStartTime();
                    if (startTime.equals(""))
                    {
                        updateDefaultOfflineExpInfo(offlineExpInfo.getDeviceID(), offlineExpInfo.getDuration(), offlineExpInfo.getFrequency());
                    }
                    else
                    {
                        updateTimingExpInfo(offlineExpInfo.getDeviceID(), startTime, offlineExpInfo.getDuration(), offlineExpInfo.getFrequency());
                    }
                    break;
                }
                case 10:
                    // Event 10 picks between the two delete hooks using isAllExp.
                    if (((OfflineDeleteState) obParam.getObj()).isAllExp())
                    {
                        updateDeleteAllOfflineExpState();
                    }
                    else
                    {
                        updateDeleteOfflineExpState();
                    }
                    break;
                case 11:
                    processOfflineLabData((CBData[]) obParam.getObj());
                    break;
                case 12:
                    // Event 12 has to open a device before its event 11 data can be mapped,
                    // because processOfflineLabData handles only devices that
                    // processOfflineExpDataState has put in offlineSensorMap.
                    processOfflineExpDataState((OfflineExpDataState) obParam.getObj());
                    break;
                case 14:
                    updateRssiInfo((BluetoothRssiInfo) obParam.getObj());
                    break;
                case 15:
                    updateConnectParam((BLEConnectParamInfo) obParam.getObj());
                    break;
                case 16:
                    updateColorimeterHardwareInfo((ColorimeterHardwareInfo) obParam.getObj());
                    break;
                case 17:
                    updateClearIonState(((IonDropSensorInfo) obParam.getObj()).getDeviceID());
                    break;
                case 18:
                    IonDropSensorInfo dropStateInfo = (IonDropSensorInfo) obParam.getObj();
                    updateDropState(dropStateInfo.getDeviceID(), dropStateInfo.getDropState());
                    break;
                case 19:
                    IonDropSensorInfo ionDropSensorInfo = (IonDropSensorInfo) obParam.getObj();
                    updateDemarcatedIonList(ionDropSensorInfo.getDeviceID(), ionDropSensorInfo.getDemarcatedIonList());
                    break;
                // Codes with no case, such as 3, 4 and 13, are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * 离子状态，完成更新
     *
     * @param deviceID
     */
    public void updateClearIonState(String deviceID)
    {

    }

    /**
     * Empty hook, fed by event 6 with the string object from the SDK, right after
     * updateDeviceState.
     */
    public void updateDeviceInput(String deviceStr)
    {

    }

    /**
     * 更新设备信息
     *
     * @param bleDeviceInfo
     */
    public void updateDeviceInfo(BLEDeviceInfo bleDeviceInfo)
    {

    }

    /**
     * 获取设备连接信息
     */
    public void updateDeviceState(ArrayList<String> deviceList)
    {

    }

    /**
     * 获取信号信息
     */
    public void updateRssiInfo(BluetoothRssiInfo bluetoothRssiInfo)
    {

    }

    /**
     * 获取连接信息
     */
    public void updateConnectParam(BLEConnectParamInfo bleConnectParamInfo)
    {

    }

    /**
     * 获取色差仪部分硬件信息
     */
    public void updateColorimeterHardwareInfo(ColorimeterHardwareInfo colorimeterHardwareInfo)
    {

    }

    /**
     * 更新实时数据，发送给对应的界面
     *
     * @param sensorArrayList
     */
    public void updateLabData(ArrayList<LabDataInfo> sensorArrayList, boolean bHisData)
    {

    }

    /**
     * 处理硬件返回的原始数据
     *
     * @param tempCBData
     */
    private void processLabData(CBData[] tempCBData, boolean isHisData)
    {
        ArrayList<LabDataInfo> labDataList = new ArrayList<LabDataInfo>();
        // For each record, virtual channels 1 to 8 are scanned for the sensor with the same device
        // ID and hardware channel. The first match whose id has a sensor map yields a converted
        // value, and a record with no such match is dropped.
        for (CBData deviceData : tempCBData)
        {
            String currentDeviceID = deviceData.getDeviceID();
            int hardwareChannel = deviceData.getChannel();

            for (int virtualChannel = 1; virtualChannel <= 8; virtualChannel++)
            {
                if (channelSensors.containsKey(virtualChannel))
                {
                    CBSensorInfo tempInfo = channelSensors.get(virtualChannel);
                    if (tempInfo.getDeviceID().equals(currentDeviceID) && hardwareChannel == tempInfo.getChannel())
                    {
                        TBaseSensorMap tempSensorMap = LabConstant.labSDK.getSensorDataMap(tempInfo.getId());

                        if (tempSensorMap != null)
                        {
                            // The sensor's settings are applied to the map before mapRealValue
                            // converts the raw AD list.
                            tempSensorMap.setK(tempInfo);

                            double realValue = tempSensorMap.mapRealValue(deviceData.getAdValueList());
                            // The LabDataInfo keeps the virtual channel, the hardware channel and
                            // the raw list, so getShowAdValue can look up the sensor again.
                            labDataList.add(new LabDataInfo(virtualChannel, hardwareChannel, deviceData.getAdValueList(), deviceData.isbUpSide(), realValue, deviceData.getCurrentIndex()));

                            break;
                        }
                    }
                }
            }
        }

        // When no record matched, the hook is not called at all, unlike processOfflineLabData.
        if (labDataList.size() > 0)
        {
            updateLabData(labDataList, isHisData);
        }
    }

    /**
     * 获取需要显示的AD
     */
    public int getShowAdValue(LabDataInfo labDataInfo)
    {
        int virtualChannel = labDataInfo.getVirtualChannel();
        if (channelSensors.containsKey(virtualChannel))
        {
            CBSensorInfo tempSensor = channelSensors.get(virtualChannel);
            // Only the first AD value of the list is used.
            int intAdValue = labDataInfo.getAdValueList().get(0);

            // 部分传感器数值存在负数，这里需要根据id做负数转化
            if (UConst.isADHaveNegativeSensor(tempSensor.getId()) && intAdValue >= 32768)
            {
                // Sensors flagged by UConst.isADHaveNegativeSensor send 16-bit two's-complement
                // values: 65535 becomes -1 and 40000 becomes -25536, while 32767 stays positive.
                intAdValue = intAdValue - 65536;
            }

            return intAdValue;
        }

        // 0 when the virtual channel no longer holds a sensor, for example after a plug-out.
        return 0;
    }


    /**
     * 处理离线实验数据
     *
     * @param cbDatas
     */
    private void processOfflineLabData(CBData[] cbDatas)
    {
        ArrayList<LabDataInfo> labDataInfoList = new ArrayList<LabDataInfo>();
        for (CBData cbData : cbDatas)
        {
            String currentDeviceID = cbData.getDeviceID();
            // Only devices opened by processOfflineExpDataState are mapped; the sensor used is the
            // first in that device's list with the same hardware channel.
            if (offlineSensorMap.containsKey(currentDeviceID))
            {
                ArrayList<CBSensorInfo> sensorInfoList = offlineSensorMap.get(currentDeviceID);
                CBSensorInfo resultSensorInfo = null;
                // 离线实验传感器信息
                for (int i = 0; i < sensorInfoList.size(); i++)
                {
                    if (sensorInfoList.get(i).getChannel() == cbData.getChannel())
                    {
                        resultSensorInfo = sensorInfoList.get(i);
                        break;
                    }
                }

                if (resultSensorInfo != null)
                {
                    TBaseSensorMap tempSensorMap = LabConstant.labSDK.getSensorDataMap(resultSensorInfo.getId());

                    if (tempSensorMap != null)
                    {
                        tempSensorMap.setK(resultSensorInfo);

                        double realValue = tempSensorMap.mapRealValue(cbData.getAdValueList());
                        // Virtual channel is set to 0 because offline sensors never take a
                        // channelSensors slot.
                        labDataInfoList.add(new LabDataInfo(0, resultSensorInfo.getChannel(), cbData.getAdValueList(), cbData.isbUpSide(), realValue, cbData.getCurrentIndex()));
                    }
                }
            }
        }

        // Called even when the list is empty.
        updateOfflineLabData(labDataInfoList);
    }

    public void updateOfflineLabData(ArrayList<LabDataInfo> labDataInfoList)
    {

    }

    /**
     * 处理获取到的传感器信息
     *
     * @param cbSensorInfo
     */
    private void processSensorInfo(CBSensorInfo cbSensorInfo)
    {
        if (cbSensorInfo != null)
        {
            // Sensors from a device that is transferring offline data are kept out of
            // updateSensorInfo; this is decided before the plug-in or plug-out is handled.
            boolean isConnectDevice = !offlineSensorMap.containsKey(cbSensorInfo.getDeviceID());

            // An id of 0 marks a removed sensor; any other id is a plug-in.
            if (cbSensorInfo.getId() == 0)
            {
                onSensorPlugOut(cbSensorInfo);
            }
            else
            {
                onSensorPlugIn(cbSensorInfo);
            }

            // 连接设备才向界面传达信息
            if (isConnectDevice)
            {
                updateSensorInfo(cbSensorInfo);
            }
        }
    }

    /**
     * Empty hook, called for sensors of devices not in offline transfer, after channelSensors has
     * been updated.
     */
    public void updateSensorInfo(CBSensorInfo cbSensorInfo)
    {

    }

    /**
     * 向当前的虚拟通道写入传感器信息
     *
     * @param sensorInfo
     * @param virtualChannel
     */
    private void addSensorInfo(CBSensorInfo sensorInfo, int virtualChannel)
    {
        int sensorID = sensorInfo.getId();
        // The slot number is stored on the sensor itself; onSensorPlugOut later copies it from
        // here into the plug-out record.
        sensorInfo.setVirtualChannel(virtualChannel);
        TBaseSensorMap tempSensorMap = LabConstant.labSDK.getSensorDataMap(sensorID);

        tempSensorMap.setK(sensorInfo);
        if (channelSensors.containsKey(virtualChannel))
        {
            CBSensorInfo tempSensorInfo = channelSensors.get(virtualChannel);
            // The variable name registered by the slot's previous occupant is deleted first, so
            // replacing a sensor in place does not leave its old variable registered.
            LabConstant.labSDK.getVarNameManager().deleteRAWVar(tempSensorInfo.getVarName(), tempSensorInfo.getParamName());
        }

        // 产生变量的名称
        BaseVarInfo tempBaseVarInfo = new BaseVarInfo(sensorInfo.getName(), sensorInfo.getUnit(),
                sensorInfo.getDefaultDecimal(),
                sensorInfo.getDefaultFormatStr(), 2, sensorInfo.getId());

        // 设置名称
        sensorInfo.setParamName(LabConstant.labSDK.getVarNameManager().addRAWVar(sensorInfo.getVarName(), tempBaseVarInfo));
        // A calLen of 2 takes the range from the sensor's own real default max and min; any other
        // value takes it from the sensor map's initial values.
        if (sensorInfo.getCalLen() == 2)
        {
            tempBaseVarInfo.setMaxMinValue(sensorInfo.getDefaultRealMaxValue(), sensorInfo.getDefaultRealMinValue());
        }
        else
        {
            tempBaseVarInfo.setMaxMinValue(tempSensorMap.getMaxValueIni(), tempSensorMap.getMinValueIni());
        }

        // The map entry is written last and replaces any earlier sensor in that slot.
        channelSensors.put(virtualChannel, sensorInfo);
    }

    /**
     * 寻找可以存放传感器的虚拟通道
     *
     * @param sensorInfo
     */
    private void addSensorBySocket(CBSensorInfo sensorInfo)
    {
        Iterator<Integer> iterator = channelSensors.keySet().iterator();
        boolean isExistChannel = false;
        // First pass: look for a slot that already holds the same device and hardware channel, so
        // a sensor reported again replaces itself in place. For id 99 the name must match too,
        // because both halves of a split sensor share device and channel. isExistChannel is
        // reassigned on each pass and the loop stops at the first match, so after the loop it is
        // true only if a match was found.
        while (iterator.hasNext())
        {
            Integer key = iterator.next();
            CBSensorInfo tempSensor = channelSensors.get(key);
            // ID为99的传感器会拆分为两个，需同时比较名称
            if (tempSensor.getId() == 99)
            {
                isExistChannel = tempSensor.getDeviceID().equals(sensorInfo.getDeviceID()) && tempSensor.getChannel() == sensorInfo.getChannel() && tempSensor.getName() == sensorInfo.getName();
            }
            else
            {
                isExistChannel = tempSensor.getDeviceID().equals(sensorInfo.getDeviceID()) && tempSensor.getChannel() == sensorInfo.getChannel();
            }

            if (isExistChannel)
            {
                addSensorInfo(sensorInfo, key);

                break;
            }
        }

        if (!isExistChannel)
        {
            // With no existing slot, the slot numbered by the hardware channel is used when free.
            // If that slot is taken and fewer than 8 are full, the lowest free slot from 1 to 8 is
            // used instead. Example: device A on channel 1 sits in slot 1, then device B on
            // channel 1 arrives; slot 1 is taken and the size is 1, so B goes to slot 2. With all
            // 8 full, the else branch writes to the hardware-channel slot and replaces its
            // occupant.
            if (channelSensors.containsKey(sensorInfo.getChannel()) && channelSensors.size() < 8)
            {
                for (int i = 1; i <= 8; i++)
                {
                    if (!channelSensors.containsKey(i))
                    {
                        addSensorInfo(sensorInfo, i);
                        break;
                    }
                }
            }
            else
            {
                addSensorInfo(sensorInfo, sensorInfo.getChannel());
            }
        }
    }

    /**
     * 传感器插入
     *
     * @param sensorInfo
     */
    public void onSensorPlugIn(CBSensorInfo sensorInfo)
    {
        // 传感器ID
        int sensorID = sensorInfo.getId();
        TBaseSensorMap tempSensorMap = LabConstant.labSDK.getSensorDataMap(sensorID);
        // A sensor whose id has no sensor map is ignored entirely, neither stored nor listed.
        if (tempSensorMap != null)
        {
            String currentDeviceID = sensorInfo.getDeviceID();
            // During offline transfer the sensor only joins that device's list and takes no
            // virtual channel.
            if (offlineSensorMap.containsKey(currentDeviceID))
            {
                sensorInfo.setInfoForIni(tempSensorMap.getName(), tempSensorMap.getUnitName(), tempSensorMap.getVarName());
                offlineSensorMap.get(currentDeviceID).add(sensorInfo);
                updateOfflineSensorInfo(sensorInfo);
            }
            else
            {
                // 0x63 is id 99. It is expanded into two virtual-channel entries that start as
                // copies of the reported sensor and are renamed from the maps for ids 0x40 and
                // 0x70. Both copies share device and hardware channel, which is why
                // addSensorBySocket also compares names for id 99.
                if (sensorID == 0x63)
                {
                    CBSensorInfo lightSenorInfo = null;
                    CBSensorInfo rainSenorInfo = null;

                    TBaseSensorMap lightSensorMap = LabConstant.labSDK.getSensorDataMap(0x40);
                    TBaseSensorMap rainSensorMap = LabConstant.labSDK.getSensorDataMap(0x70);

                    try
                    {
                        lightSenorInfo = (CBSensorInfo) sensorInfo.clone();
                        rainSenorInfo = (CBSensorInfo) sensorInfo.clone();
                    }
                    catch (CloneNotSupportedException e)
                    {
                        e.printStackTrace();
                    }

                    lightSenorInfo = lightSenorInfo.changeInfo(lightSensorMap.getName(), lightSensorMap.getUnitName(), lightSensorMap.getVarName());
                    rainSenorInfo = rainSenorInfo.changeInfo(rainSensorMap.getName(), rainSensorMap.getUnitName(), rainSensorMap.getVarName());
                    addSensorBySocket(lightSenorInfo);
                    addSensorBySocket(rainSenorInfo);
                }
                else
                {
                    // Name, unit and variable name are taken from the sensor map before the sensor
                    // is placed.
                    sensorInfo.setInfoForIni(tempSensorMap.getName(), tempSensorMap.getUnitName(), tempSensorMap.getVarName());
                    addSensorBySocket(sensorInfo);
                }
            }
        }
    }

    /**
     * Empty hook, called for each sensor added to an offline device's list.
     */
    public void updateOfflineSensorInfo(CBSensorInfo sensorInfo)
    {

    }

    public void onSensorPlugOut(CBSensorInfo sensorInfo)
    {
        ArrayList<Integer> removeKeyList = new ArrayList<Integer>();
        Set<Integer> removeSet = channelSensors.keySet();
        CBSensorInfo tempSensor;
        // Every slot with the same device and hardware channel is collected, which removes both
        // halves of a split id-99 sensor. The incoming record gets the virtual channel of the last
        // match found, so updateSensorInfo can tell which slot was freed.
        for (Integer key : removeSet)
        {
            tempSensor = channelSensors.get(key);
            if (tempSensor.getDeviceID().equals(sensorInfo.getDeviceID()) && tempSensor.getChannel() == sensorInfo.getChannel())
            {
                sensorInfo.setVirtualChannel(tempSensor.getVirtualChannel());

                LabConstant.labSDK.getVarNameManager().deleteRAWVar(tempSensor.getVarName(), tempSensor.getParamName());
                removeKeyList.add(key);
            }
        }

        // Removal happens after the scan, using the collected keys.
        Collections.reverse(removeKeyList);
        for (int i = 0; i < removeKeyList.size(); i++)
        {
            channelSensors.remove(removeKeyList.get(i));
        }
    }

    /**
     * 重置传感器信息
     */
    public void resetSensors()
    {
        Set<Integer> sensorRemoveSet = channelSensors.keySet();
        ArrayList<Integer> removeKeyArray = new ArrayList<Integer>();
        CBSensorInfo tempSensor;
        for (Integer key : sensorRemoveSet)
        {
            tempSensor = channelSensors.get(key);
            // Called for event 5. Each slot whose device the SDK no longer reports as connected is
            // freed and its variable name deleted, and that device's offline list is discarded
            // too.
            if (!LabConstant.labSDK.isConnectedDevice(tempSensor.getDeviceID()))
            {
                if (offlineSensorMap.containsKey(tempSensor.getDeviceID()))
                {
                    offlineSensorMap.remove(tempSensor.getDeviceID());
                }

                removeKeyArray.add(key);
                LabConstant.labSDK.getVarNameManager().deleteRAWVar(tempSensor.getVarName(), tempSensor.getParamName());
            }
        }

        for (int i = 0; i < removeKeyArray.size(); i++)
        {
            channelSensors.remove(removeKeyArray.get(i));
        }
    }

    /**
     * 离线实验数据接受状态入口
     *
     * @param historyDataReceiveState
     */
    private void processOfflineExpDataState(OfflineExpDataState historyDataReceiveState)
    {
        String deviceID = historyDataReceiveState.getDeviceID();

        if (historyDataReceiveState.isReceive())
        {
            // A receive state opens a fresh empty sensor list for the device, replacing any
            // earlier one; onSensorPlugIn fills it and processOfflineLabData reads it. Any other
            // state removes the list, so later data for that device is dropped.
            offlineSensorMap.put(deviceID, new ArrayList<CBSensorInfo>());
        }
        else
        {
            if (offlineSensorMap.containsKey(deviceID))
            {
                offlineSensorMap.remove(deviceID);
            }
        }

        // The hook runs after the table change, so overrides see the updated offline state.
        updateOfflineExpDataState(historyDataReceiveState.isReceive(), historyDataReceiveState.getDeviceID(), historyDataReceiveState.getPointNumber());
    }

    public void updateOfflineExpDataState(boolean isReceiving, String device, int pointNumber)
    {

    }

    /**
     * Receives event 9 records whose index is not 0.
     */
    public void updateCompletedOfflineExpInfo(OfflineExpInfo offlineExpInfo)
    {

    }

    /**
     * Receives event 9 records with index 0 and an empty start time.
     */
    public void updateDefaultOfflineExpInfo(String deviceID, int pointNumber, int interval)
    {

    }

    /**
     * Receives event 9 records with index 0 and a non-empty start time.
     */
    public void updateTimingExpInfo(String deviceID, String startTime, int pointNumber, int interval)
    {

    }

    /**
     * Receives the create state carried by event 8.
     */
    public void updateOfflineExpCreationState(boolean createState)
    {

    }

    public void updateDeleteAllOfflineExpState()
    {

    }

    public void updateDeleteOfflineExpState()
    {

    }

    /**
     * Receives the device ID and ion list carried by event 19.
     */
    public void updateDemarcatedIonList(String deviceID, ArrayList<Integer> demarcatedIonList)
    {

    }

    /**
     * Receives the device ID and drop state carried by event 18.
     */
    public void updateDropState(String deviceID, int dropState)
    {

    }

    public String getSDKVersion()
    {
        // Returns a fixed string without calling the SDK, so it works before startBleService.
        return "20190718";
    }

}
