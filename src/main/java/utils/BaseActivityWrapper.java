/*
 * Subclasses BaseActivity and overrides its operations so that each override first calls the
 * private Log helper and then hands the same arguments, in the same order, to the base method of
 * the same name, returning whatever that method returns. Log has an empty body, so the overrides
 * add no behaviour of their own: return values, exceptions and side effects are those of
 * BaseActivity. A screen that extends this class sees the same results as if it extended
 * BaseActivity directly. Any check on arguments, call order or device state must come from the
 * base class, because none is made here.
 */
package utils;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.teldazo.device.protocol.BLEConnectParamInfo;
import com.teldazo.device.protocol.BLEDeviceInfo;
import com.teldazo.device.protocol.BluetoothRssiInfo;
import com.teldazo.device.protocol.CBSensorInfo;
import com.teldazo.device.protocol.ColorimeterHardwareInfo;
import com.teldazo.device.protocol.OfflineExpInfo;
import com.teldazo.util.BaseActivity;
import com.teldazo.util.LabDataInfo;

import java.util.ArrayList;
import java.util.Observable;

public class BaseActivityWrapper extends BaseActivity {

    /**
     * Tag given as the first argument to the Log calls; uploadScanDevice is the only method that
     * prefixes it with an X.
     */
    private final String BAW = "BaseActivityWrapper";
    /**
     * Public compile-time constant; the Log helper at the end of the class does not read it, and
     * its empty body produces no output whichever value is set.
     */
    public static final boolean doLog = false;

    // 构造函数
    public BaseActivityWrapper() {
        // Java runs BaseActivity's no-argument constructor before this body, so the base part is
        // fully built by the time Log is called.
        Log(BAW, "public BaseActivityWrapper() {");
    }

    // 1、设置数据采集时指令发送的间隔
    public void setCmdInterval(int time) {
        Log(BAW, "public void setCmdInterval(int time) {");
        // No range check is made here; zero, negative or very large intervals reach the base
        // exactly as given.
        super.setCmdInterval(time);
    }

    // 2、Activity 的 onCreate 函数
    public void onCreate(Bundle paramBundle) {
        Log(BAW, "public void onCreate(Bundle paramBundle) {");
        // The Bundle is passed on unchanged, null included, so the base class's own creation
        // handling still runs with this override in place.
        super.onCreate(paramBundle);
    }

    // 3、Activity 的 onDestory 函数
    public void onDestroy() {
        Log(BAW, "public void onDestroy() {");
        // Calling super keeps the base class's destroy handling in the chain; an override that
        // left it out would skip that handling entirely.
        super.onDestroy();
    }

    // 4、Activity 的 onStart 函数
    public void onStart() {
        Log(BAW, "public void onStart() {");
        // Apart from the Log call, start handling is left entirely to the base onStart.
        super.onStart();
    }

    // 5、获取连接类型
    public int getLinkType() {
        Log(BAW, "public int getLinkType() {");
        // The int comes straight from the base; its possible values are defined by BaseActivity,
        // not by this class.
        return super.getLinkType();
    }

    /**
     * The command string is forwarded untouched; null or empty strings are not filtered here.
     */
    public void setCustomCmdStr(String customCmdStr) {
        Log(BAW, "public void setCustomCmdStr(String customCmdStr) {");
        super.setCustomCmdStr(customCmdStr);
    }

    /**
     * The parameter object is passed by reference, without a null check or a copy being made here.
     */
    public void setConnectParamInfo(BLEConnectParamInfo connectParamInfo) {
        Log(BAW, "public void setConnectParamInfo(BLEConnectParamInfo connectParamInfo) {");
        super.setConnectParamInfo(connectParamInfo);
    }

    // 6、开启蓝牙服务
    public void startBleService() {
        Log(BAW, "public void startBleService() {");
        // Paired with stopBleService below; both only delegate, so any rule about calling them in
        // order is enforced, if at all, by the base.
        super.startBleService();
    }

    // 7、关闭蓝牙服务
    public void stopBleService() {
        Log(BAW, "public void stopBleService() {");
        // Same delegation as startBleService, with no record kept here of whether the service was
        // started.
        super.stopBleService();
    }

    // 8、当前Activity开启扫描
    public void startScanDevice() {
        Log(BAW, "public void startScanDevice() {");
        // Repeated start requests are forwarded each time; this class does not track whether a
        // scan is already running.
        super.startScanDevice();
    }

    // 9、当前Activity停止扫描
    public void stopScanDevice() {
        Log(BAW, "public void stopScanDevice() {");
        // Stop requests are forwarded even when no scan was started, since no scan state is kept
        // here.
        super.stopScanDevice();
    }

    // 10、上报扫描到的设备
    public void uploadScanDevice(BluetoothDevice bleDevice) {
        // The device object is handed on without inspection; only the log tag differs from the
        // other methods.
        Log("X" + BAW, "public void uploadScanDevice(BluetoothDevice device) {");
        super.uploadScanDevice(bleDevice);
    }

    // 11、获取已连接的列表
    public ArrayList<String> getConnectedDevices() {
        Log(BAW, "public ArrayList<String> getConnectedDevices() {");
        // The list reference returned by the base is passed back directly; no defensive copy is
        // made here.
        return super.getConnectedDevices();
    }

    // 12、根据ID获取设备名字
    protected String getDeviceNameByID(String deviceID) {
        Log(BAW, "protected String getDeviceNameByID(String deviceID) {");
        // Kept protected, as the overridden method is, so it is reachable only from subclasses and
        // from classes in the utils package.
        return super.getDeviceNameByID(deviceID);
    }

    // 13、连接多个蓝牙设备
    public void connectDevice(ArrayList<String> alAddress) {
        Log(BAW, "public void connectDevice(ArrayList<String> addressList) {");
        // The whole address list goes to the base in one call, so an empty list or null is passed
        // on as received.
        super.connectDevice(alAddress);
    }

    // 14、断开蓝牙连接
    public void disconnectDevice(String deviceID) {
        Log(BAW, "public void disconnectDevice(String address) {");
        // The device id is forwarded as given; no check that the device is connected is made here.
        super.disconnectDevice(deviceID);
    }

    // 15、单次采集
    public void startSingleCollect() {
        Log(BAW, "public void startSingleCollect() {");
        // Single, continuous and timed collection are all separate pass-throughs; no collection
        // state is tracked in this class.
        super.startSingleCollect();
    }

    // 16、搜索蓝牙
    public void searchDevice(String deviceID) {
        Log(BAW, "public void searchDevice(String address) {");
        // The id is passed straight through; lookup and failure handling for unknown ids belong to
        // the base.
        super.searchDevice(deviceID);
    }

    // 17、获取传感器信息
    public void getSensorInfo() {
        Log(BAW, "public void getSensorInfo() {");
        super.getSensorInfo();
    }

    // 18、获取连接的传感器列表
    public ArrayList<CBSensorInfo> getConnectedSensors() {
        Log(BAW, "public ArrayList<CBSensorInfo> getConnectedSensors() {");
        // The sensor list is returned exactly as the base produces it, including null if the base
        // returns null.
        return super.getConnectedSensors();
    }

    // 19、获取设备信息
    public void getDeviceInfo() {
        Log(BAW, "public void getDeviceInfo() {");
        // Request-style method with no return value; any answer has to come back through the
        // base's own mechanism, not from this call.
        super.getDeviceInfo();
    }

    // 20、更新传感器信息
    public void updateSensorInfo(CBSensorInfo sensorInfo) {
        Log(BAW, "public void updateSensorInfo(CBSensorInfo sensorInfo) {");
        // Like the other update methods here, it hands the received object to the base without
        // reading any of its fields.
        super.updateSensorInfo(sensorInfo);
    }

    // 21、更新设备信息
    public void updateDeviceInfo(BLEDeviceInfo deviceInfo) {
        Log(BAW, "public void updateDeviceInfo(BLEDeviceInfo deviceInfo) {");
        super.updateDeviceInfo(deviceInfo);
    }

    // 22、更新设备状态
    public void updateDeviceState(ArrayList<String> deviceIDList) {
        Log(BAW, "public void updateDeviceState(ArrayList<String> deviceIDList) {");
        // The id list is forwarded as one object; an empty list is not special-cased.
        super.updateDeviceState(deviceIDList);
    }

    // 23、更新设备输入
    public void updateDeviceInput(String deviceID) {
        Log(BAW, "public void updateDeviceInput(String deviceID) {");
        super.updateDeviceInput(deviceID);
    }

    // 24、更新实验数据
    public void updateLabData(ArrayList<LabDataInfo> labDataList, boolean isSingleCollect) {
        Log(BAW, "public void updateLabData(ArrayList<LabDataInfo> dataList, boolean isSingleCollect) {");
        // Both arguments are forwarded together and the boolean is not examined, so single and
        // continuous data follow the same path here.
        super.updateLabData(labDataList, isSingleCollect);
    }

    // 25、连续采集
    public void startContinuouslyCollect() {
        Log(BAW, "public void startContinuouslyCollect() {");
        super.startContinuouslyCollect();
    }

    // 26、收集停止
    public void stopCollect() {
        Log(BAW, "public void stopCollect() {");
        // One stop call covers whatever collection mode was started, since it takes no argument to
        // choose among them.
        super.stopCollect();
    }

    // 27、关闭设备电源
    public void powerOff(String deviceID) {
        Log(BAW, "public void powerOff(String address) {");
        // No confirmation step is added before the base handles the request for the given id.
        super.powerOff(deviceID);
    }

    // 28、恢复出厂设置
    public void restoreTheFactory(String deviceID) {
        Log(BAW, "public void restoreTheFactory(String address) {");
        // Forwarded immediately with the device id as received, with no extra check added here.
        super.restoreTheFactory(deviceID);
    }

    // 29、设置采集频率
    public void setFrequency(int frequency) {
        Log(BAW, "public void setFrequency(int frequency) {");
        // The frequency reaches the base unconverted; its unit and valid range are whatever
        // BaseActivity expects.
        super.setFrequency(frequency);
    }

    // 30、设置蓝牙名字
    public void setBluetoothName(String name, String address) {
        Log(BAW, "public void setBluetoothName(String name, String address) {");
        // Name comes first and address second, matching the base signature; swapping two Strings
        // would still compile, so the order must be kept.
        super.setBluetoothName(name, address);
    }

    // 31、设置传感器校准信息
    public void setCalibrateInfo(int channel, int offset) {
        Log(BAW, "public void setCalibrateInfo(int channel, int offset) {");
        // Channel and offset keep their positions when passed on; both are ints, so an accidental
        // swap would not be caught by the compiler.
        super.setCalibrateInfo(channel, offset);
    }

    // 32、设置传感器标定信息
    public void setDemarcateInfo(int channel, int offsetValue, int mLowAD, int mHighAD, double lowValue, double highValue) {
        Log(BAW, "public void setDemarcateInfo(int channel, int offset, int lowAD, int highAD, double lowValue, double highValue) {");
        // All six values go through in declared order; the log text labels them by position, so
        // offsetValue, mLowAD and mHighAD appear there as offset, lowAD and highAD.
        super.setDemarcateInfo(channel, offsetValue, mLowAD, mHighAD, lowValue, highValue);
    }

    // 33、设置传感器定标信息
    public void setFactoryDemarcateInfo(int channel, int id, int decimal, int offsetValue,
                                        int mLowAD, int mHighAD, double lowValue, double highValue, double minValue, double maxValue) {
        Log(BAW, "public void setFactoryDemarcateInfo(int channel, int id, int decimal, int offset, int lowAD, int highAD, double lowValue, double highValue, double minValue, double maxValue) {");
        // Ten arguments are forwarded positionally, mixing ints and doubles of the same kinds;
        // reordering any two of the same type would still compile, so the order must match the
        // base exactly.
        super.setFactoryDemarcateInfo(channel, id, decimal, offsetValue, mLowAD, mHighAD, lowValue, highValue, minValue, maxValue);
    }

    //  34、设置离子传感器校准信息
    public void setIonDemarcateInfo(String deviceID, int peripheralId, int offsetValue, int mLowAD, int mHighAD, double lowValue, double highValue,
                                    double minValue, double maxValue, int decimal) {
        Log(BAW, "public void setIonDemarcateInfo(String deviceID, int sensorID, int offset, int lowAD, int highAD, double lowValue, double highValue, double minValue, double maxValue, int decimal) {");
        // Order differs from setFactoryDemarcateInfo: the device id comes first and decimal comes
        // last, and the super call keeps that order.
        super.setIonDemarcateInfo(deviceID, peripheralId, offsetValue, mLowAD, mHighAD, lowValue, highValue, minValue, maxValue, decimal);
    }

    // 35、写入时间信息
    public void writeTimeInfo(String time) {
        Log(BAW, "public void writeTimeInfo(String timeStr) {");
        // The time string is forwarded without parsing, so its format must be the one the base
        // expects.
        super.writeTimeInfo(time);
    }

    // 36、创建默认离线实验
    public void createDefaultOfflineExp(int duration, int frequency) {
        Log(BAW, "public void createDefaultOfflineExp(int duration, int frequency) {");
        // Duration and frequency keep this order when passed on; both are ints, so swapping them
        // would compile silently.
        super.createDefaultOfflineExp(duration, frequency);
    }

    // 37、创建定时离线实验
    public void createTimingExp(String startTime, int duration, int frequency) {
        Log(BAW, "public void createTimingExp(String startTime, int duration, int frequency) {");
        // The start time string is not parsed or validated here; it reaches the base as received.
        super.createTimingExp(startTime, duration, frequency);
    }

    // 38、更新离线实验创建状态
    public void updateOfflineExpCreationState(boolean isSuccessful) {
        Log(BAW, "public void updateOfflineExpCreationState(boolean isSuccessful) {");
        // The success flag is forwarded as received; nothing in this class reacts to a false
        // value.
        super.updateOfflineExpCreationState(isSuccessful);
    }

    // 39、更新定时实验信息
    public void updateTimingExpInfo(String deviceID, String startTime, int duration, int frequency) {
        Log(BAW, "public void updateTimingExpInfo(String deviceID, String startTime, int duration, int frequency) {");
        // Four values are passed on in the same order: device id, start time, duration, frequency.
        super.updateTimingExpInfo(deviceID, startTime, duration, frequency);
    }

    // 40、更新默认离线实验信息
    public void updateDefaultOfflineExpInfo(String deviceID, int duration, int frequency) {
        Log(BAW, "public void updateDefaultOfflineExpInfo(String deviceID, int duration, int frequency) {");
        super.updateDefaultOfflineExpInfo(deviceID, duration, frequency);
    }

    // 41、更新已完成的离线实验信息
    public void updateCompletedOfflineExpInfo(OfflineExpInfo offlineExpInfo) {
        Log(BAW, "public void updateCompletedOfflineExpInfo(OfflineExpInfo expInfo) {");
        // The experiment info object is forwarded by reference without inspection.
        super.updateCompletedOfflineExpInfo(offlineExpInfo);
    }

    // 42、删除离线实验状态
    public void updateDeleteOfflineExpState() {
        Log(BAW, "public void updateDeleteOfflineExpState() {");
        super.updateDeleteOfflineExpState();
    }

    // 43、删除全部离线实验状态
    public void updateDeleteAllOfflineExpState() {
        Log(BAW, "public void updateDeleteAllOfflineExpState() {");
        super.updateDeleteAllOfflineExpState();
    }

    // 44、更新离线实验数据状态
    public void updateOfflineExpDataState(boolean state, String deviceID, int pointNumber) {
        Log(BAW, "public void updateOfflineExpDataState(boolean state, String deviceID, int pointNumber) {");
        // State, device id and point count pass through in that order; a zero point count is not
        // special-cased.
        super.updateOfflineExpDataState(state, deviceID, pointNumber);
    }

    // 45、更新离线传感器信息
    public void updateOfflineSensorInfo(CBSensorInfo offlineSensor) {
        Log(BAW, "public void updateOfflineSensorInfo(CBSensorInfo sensorInfo) {");
        super.updateOfflineSensorInfo(offlineSensor);
    }

    // 46、更新离线数据
    public void updateOfflineLabData(ArrayList<LabDataInfo> offlineDataList) {
        Log(BAW, "public void updateOfflineLabData(ArrayList<LabDataInfo> dataList) {");
        // The whole data list is handed on in one call; an empty list still reaches the base.
        super.updateOfflineLabData(offlineDataList);
    }

    // 47、获取定时实验信息
    public void getTimingExpInfo() {
        Log(BAW, "public void getTimingExpInfo() {");
        super.getTimingExpInfo();
    }

    // 48、获取默认离线实验信息
    public void getDefaultOfflineExpInfo() {
        Log(BAW, "public void getDefaultOfflineExpInfo() {");
        super.getDefaultOfflineExpInfo();
    }

    // 49、获取已经完成的离线实验
    public void getCompletedOfflineExpList() {
        Log(BAW, "public void getCompletedOfflineExpList() {");
        super.getCompletedOfflineExpList();
    }

    // 50、获取离线实验数据
    public void getOfflineExpData(int expIndex) {
        Log(BAW, "public void getOfflineExpData(int offlineExpIndex) {");
        // The index is not bounds-checked here; negative or out-of-range values reach the base
        // unchanged.
        super.getOfflineExpData(expIndex);
    }

    // 51、删除离线实验数据
    public void deleteOfflineExp(int expIndex) {
        Log(BAW, "public void deleteOfflineExp(int offlineExpIndex) {");
        // As with getOfflineExpData, index validation is left to the base.
        super.deleteOfflineExp(expIndex);
    }

    // 52、删除所有的离线实验数据
    public void deleteAllOfflineExp() {
        Log(BAW, "public void deleteAllOfflineExp() {");
        // Takes no argument, so the choice of device or scope is made by the base, not here.
        super.deleteAllOfflineExp();
    }

    // 53、切换传感器
    public void switchSensor(String sensorAddress) {
        Log(BAW, "public void switchSensor(String address) {");
        // The address is forwarded as received, with no lookup in the connected list first.
        super.switchSensor(sensorAddress);
    }

    // 54、切换比色计的测量单位
    public void switchColorimeterUnit(String deviceID, int unitType) {
        Log(BAW, "public void switchColorimeterUnit(String deviceID, int unitType) {");
        // Device id and unit code are forwarded in signature order; the unit code is not
        // range-checked here.
        super.switchColorimeterUnit(deviceID, unitType);
    }

    // 55、切换比色计的当前的颜色
    public void switchColorimeterColor(String deviceID, int colorID) {
        Log(BAW, "public void switchColorimeterColor(String deviceID, int colorID) {");
        // Same shape as switchColorimeterUnit, with the colour id in second position.
        super.switchColorimeterColor(deviceID, colorID);
    }

    // 56、设置比色计离线实验颜色
    public void setColorimeterOfflineExpColor(String deviceID, int colorID) {
        Log(BAW, "public void setColorimeterOfflineExpColor(String deviceID, int colorID) {");
        super.setColorimeterOfflineExpColor(deviceID, colorID);
    }

    // 57、比色计硬件测试
    public void colorimeteHardwareTest() {
        Log(BAW, "public void colorimeteHardwareTest() {");
        // The method name must match the base name exactly to remain an override; any other
        // spelling would add a separate method that the base never calls.
        super.colorimeteHardwareTest();
    }

    // 58、切换离子类型
    public void switchIonType(String dropDeviceID, int ionSensorID) {
        Log(BAW, "public void switchIonType(String dropDeviceID, int ionSensorID) {");
        // The ion sensor id is passed through without checking it against the demarcated list.
        super.switchIonType(dropDeviceID, ionSensorID);
    }

    // 59、获取已标定的离子列表
    public void getDemarcatedIonList(String dropDeviceID) {
        Log(BAW, "public void getDemarcatedIonList(String dropDeviceID) {");
        super.getDemarcatedIonList(dropDeviceID);
    }

    // 60、设置滴定状态
    public void setDropState(String dropDeviceID, int dropState) {
        Log(BAW, "public void setDropState(String dropDeviceID, int dropState) {");
        // The state code is forwarded unchecked; its meaning is defined by the base.
        super.setDropState(dropDeviceID, dropState);
    }

    // 61、清除离子传感器信息
    public void clearIonSensorInfo(String dropDeviceID, int ionSensorID) {
        Log(BAW, "public void clearIonSensorInfo(String dropDeviceID, int ionSensorID) {");
        super.clearIonSensorInfo(dropDeviceID, ionSensorID);
    }

    // 62、切换连接类型
    public boolean switchLinkType(int newType) {
        Log(BAW, "public boolean switchLinkType(int newType) {");
        // Returns the base's boolean unchanged, so callers see the same success or failure value
        // as from BaseActivity.
        return super.switchLinkType(newType);
    }

    // 63、灯光测试
    public void lightTest(String address) {
        Log(BAW, "public void lightTest(String address) {");
        super.lightTest(address);
    }

    // 64、设置usb测试
    public void usbTest(String address) {
        Log(BAW, "public void usbTest(String address) {");
        super.usbTest(address);
    }

    // 65、老化测试
    public void agingTest(int timeValue) {
        Log(BAW, "public void agingTest(int timeValue) {");
        // The time value is forwarded as an int with no unit conversion.
        super.agingTest(timeValue);
    }

    // 66、更新Rssi信息
    public void updateRssiInfo(BluetoothRssiInfo rssiInfo) {
        Log(BAW, "public void updateRssiInfo(BluetoothRssiInfo rssiInfo) {");
        // The RSSI info object is handed on without reading any field here.
        super.updateRssiInfo(rssiInfo);
    }

    // 67、更新链接参数
    public void updateConnectParam(BLEConnectParamInfo paramInfo) {
        Log(BAW, "public void updateConnectParam(BLEConnectParamInfo paramInfo) {");
        // Same pass-through shape as setConnectParamInfo, though this one handles a parameter
        // update rather than a setting.
        super.updateConnectParam(paramInfo);
    }

    // 68、更新比色计硬件信息
    public void updateColorimeterHardwareInfo(ColorimeterHardwareInfo hardwareInfo) {
        Log(BAW, "public void updateColorimeterHardwareInfo(ColorimeterHardwareInfo colorimeterInfo) {");
        super.updateColorimeterHardwareInfo(hardwareInfo);
    }

    // 69、更新已标定离子列表
    public void updateDemarcatedIonList(String deviceID, ArrayList<Integer> sensorIdList) {
        Log(BAW, "public void updateDemarcatedIonList(String deviceID, ArrayList<Integer> sensorIdList) {");
        // Device id and the sensor id list are forwarded together; an empty list is not
        // special-cased.
        super.updateDemarcatedIonList(deviceID, sensorIdList);
    }

    // 70、更新离子滴状态
    public void updateDropState(String deviceID, int state) {
        Log(BAW, "public void updateDropState(String deviceID, int state) {");
        super.updateDropState(deviceID, state);
    }

    // 71、清除离子状态更新
    public void updateClearIonState(String deviceID) {
        Log(BAW, "public void updateClearIonState(String deviceID) {");
        super.updateClearIonState(deviceID);
    }

    public void update(Observable obs, Object param) {
        Log(BAW, "public void update(Observable obs, Object param) {");
        // Signature matches the java.util.Observer callback; both the observed object and the
        // payload go to the base unchanged.
        super.update(obs, param);
    }

    public int getShowAdValue(LabDataInfo labDataInfo) {
        Log(BAW, "public int getShowAdValue(LabDataInfo labDataInfo) {");
        // The int comes straight from the base; the LabDataInfo argument is not examined here.
        return super.getShowAdValue(labDataInfo);
    }

    public void onSensorPlugIn(CBSensorInfo sensorInfo) {
        Log(BAW, "public void onSensorPlugIn(CBSensorInfo sensorInfo) {");
        // Plug-in and plug-out are separate forwards; the sensor object is not compared with the
        // connected list here.
        super.onSensorPlugIn(sensorInfo);
    }

    public void onSensorPlugOut(CBSensorInfo sensorInfo) {
        Log(BAW, "public void onSensorPlugOut(CBSensorInfo sensorInfo) {");
        super.onSensorPlugOut(sensorInfo);
    }

    public void resetSensors() {
        Log(BAW, "public void resetSensors() {");
        // No sensor list is held in this class, so clearing is entirely the base's work.
        super.resetSensors();
    }

    // 72、开启定时采集
    public void startTimedSingleCollect(int frequency) {
        Log(BAW, "public void startTimedSingleCollect(int frequency) {");
        // Only the frequency is forwarded; no timer is created in this class.
        super.startTimedSingleCollect(frequency);
    }

    public void startGMSingleCollect(int frequency) {
        Log(BAW, "public void startGMSingleCollect(int frequency) {");
        // Same shape as startTimedSingleCollect, forwarding the frequency to the matching base
        // method.
        super.startGMSingleCollect(frequency);
    }

    // 74、获取SDK版本
    public String getSDKVersion() {
        Log(BAW, "public String getSDKVersion() {");
        // The version string is returned exactly as the base reports it.
        return super.getSDKVersion();
    }

    // 日志打印（当前不输出）
    private void Log(String wrapperName, String functionName) {
    }
}
