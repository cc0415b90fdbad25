/*
 * Connects the app to sensor devices over a link chosen by an integer type, builds outgoing
 * command packets and turns incoming packets into observer notifications. The constructor starts a
 * background thread and creates a device manager whose callback hands raw packets to the
 * subclass's parserDataPacket. Parsed AbstractSensor objects placed in dataPool are moved by that
 * thread into Handler messages, and the handler maps each data type to an ObserverParam code.
 * Commands go the other way: setters first fill the shared SendCommandInfo, then sendCmd asks the
 * subclass for a hex string, converts and pads it, and writes it either without an address or to
 * one named device. destory stops the thread and releases the manager.
 */
package com.teldazo.device.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teldazo.device.manager.BluetoothDeviceManager;
import com.teldazo.device.manager.DeviceManager;
import com.teldazo.device.manager.USBDeviceManager;
import com.teldazo.util.LabConstant;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class UDISComm extends Observable {
	private DeviceManager deviceManager = null;
	private String intervalCMD = "07";
	/**
	 * Shared between producer and consumer threads: subclasses add parsed sensors here and
	 * ReadDataProc polls them, so the queue must stay a thread-safe implementation.
	 */
	protected Queue<AbstractSensor> dataPool = new LinkedBlockingQueue<AbstractSensor>();
	private Handler proDataHander = null;
	private ReadDataProc readDataProc = null;
	protected int linkType = -1;
	protected DeviceCallBack deviceCallBack = null;
	protected SendCommandInfo commandInfo = null;

	public UDISComm(Context context, int linkType) {
		super();
		this.linkType = linkType;
		this.commandInfo = new SendCommandInfo();
		this.deviceCallBack = new DeviceCallBack();
		// A Handler built with no Looper argument binds to the constructing thread's Looper, so
		// the constructor must run on a Looper thread, and every observer notification from sensor
		// data arrives on that thread.
		this.proDataHander = new ProcessSensorDataHander();
		this.readDataProc = new ReadDataProc();
		// The thread only touches dataPool and proDataHander, so it can start before the device
		// manager exists; proDataHander must already be set or run() exits at once.
		readDataProc.start();
		// Runs last because the managers receive deviceCallBack, which must already be built.
		this.initDeviceManager(context, linkType);
	}

	public int getLinkType() {
		return this.linkType;
	}

	public void resetLinkType() {
		// After releasing resources, observers get the same plug-out notification (code 5) as a
		// real unplug.
		this.destory();
		this.deviceCallBack.processDevicePlugOut();
	}

	// 设置执行指令的参数start
	public void setWriteTime(String writeTime) {
		this.commandInfo.setWriteTime(writeTime);
	}

	public void setOfflineExpIndex(int indexValue) {
		this.commandInfo.setOfflineExpIndex(indexValue);
	}

	public void setDeleteOfflineExpIndex(int indexValue) {
		this.commandInfo.setDeleteOfflineExpIndex(indexValue);
	}

	public void setSearchBleAddress(String address) {
		this.commandInfo.setSearchBleAddress(address);
	}

	public void setTimedSinglefreqStr(String singlefreqStr) {
		this.commandInfo.setTimedSinglefreqStr(singlefreqStr);
	}

	public void setGMSinglefreqStr(String singlefreqStr) {
		this.commandInfo.setGMSinglefreqStr(singlefreqStr);
	}

	public void setConnectParamInfo(BLEConnectParamInfo connectParamInfo) {
		this.commandInfo.setConnectParamInfo(connectParamInfo);
	}

	public void setDisconnectAddress(String address) {
		this.commandInfo.setDisconnectAddress(address);
	}

	public void setCustomCmdStr(String cmdStr) {
		this.commandInfo.setCustomCmdStr(cmdStr);
	}

	public void setRestoreFactoryAddress(String address) {
		this.commandInfo.setRestoreFactoryAddress(address);
	}

	public void setPowerOffAddress(String address) {
		this.commandInfo.setPowerOffAddress(address);
	}

	public void getRssiValue(String address) {
		deviceManager.getRssiValue(address);
	}

	public void setSwitchSensorAddress(String address) {
		this.commandInfo.setSwitchSensorAddress(address);
	}

	public void setSwitchColorimeterUnit(String address, int unitType) {
		this.commandInfo.setSwitchColorimeterUnit(address, unitType);
	}

	public void setSwitchIonType(String address, int ionStatus) {
		this.commandInfo.setSwitchIonType(address, ionStatus);
	}

	public void setDropDeviceID(String deviceid) {
		this.commandInfo.setDropDeviceID(deviceid);
	}

	public void setDropState(String deviceid, int state) {
		this.commandInfo.setDropState(deviceid, state);
	}

	public void switchColorimeterColor(int value) {
		this.commandInfo.switchColorimeterColor(value);
	}

	public void setColorimeterOfflineExpColor(int value) {
		this.commandInfo.setColorimeterOfflineExpColor(value);
	}

	public void setLightTestAddress(String address) {
		this.commandInfo.setLightTestAddress(address);
	}

	public void setUsbTestAddress(String address) {
		this.commandInfo.setUsbTestAddress(address);
	}

	public void createDefaultOfflineExp(int indexValue, int sensorValue) {
		this.commandInfo.createDefaultOfflineExp(indexValue, sensorValue);
	}

	public void setAgeTestValue(int value) {
		this.commandInfo.setAgeTestValue(value);
	}

	public void createTimingExp(String address, int expTime, int interval) {
		this.commandInfo.createTimingExp(address, expTime, interval);
	}

	// 设置校正要用的参数
	public void setCalibrateInfo(CBSensorInfo calibrateInfo) {
		this.commandInfo.setCalibrateInfo(calibrateInfo);
	}

	public CBSensorInfo getCalibrateInfo() {
		return this.commandInfo.getCalibrateInfo();
	}

	public void setBleName(String address, String bleName) {
		this.commandInfo.setBleNameInfo(address, bleName);
	}

	public void initDeviceManager(Context context, int linkTypeValue) {
		// Types 0 and 3 use USB and types 1 and 2 use Bluetooth; any other value leaves
		// deviceManager as it was, which is null on the first call, and later calls that use it
		// without a check would then throw.
		if (linkTypeValue == 0) {
			deviceManager = new USBDeviceManager(context, linkTypeValue, this.deviceCallBack);
		} else if (linkTypeValue == 3) {
			deviceManager = new USBDeviceManager(context, linkTypeValue, this.deviceCallBack);
		} else if (linkTypeValue == 1 || linkTypeValue == 2) {
			deviceManager = new BluetoothDeviceManager(context, linkTypeValue, this.deviceCallBack);
		}
	}

	/**
	 * 获取当前设备的连接状态
	 * @return				当前设备的连接状态
	 */
	public boolean getConnectState() {
		return deviceManager.getConnectState();
	}

	/**
	 * 在退出应用或者程式时要调用此方法,以释放资源
	 */
	public void destory() {
		// Safe to call twice: the manager is checked for null and the thread reference is cleared
		// after stopping it.
		if (deviceManager != null) {
			deviceManager.destory();
		}

		if (this.readDataProc != null) {
			this.readDataProc.stopProcess();
			this.readDataProc = null;
		}
	}

	/**
	 * 获取检间循环指令
	 * 
	 * @return 间循环指令
	 */
	public String getIntervalCMD() {
		return intervalCMD;
	}

	/**
	 * 设置检间循环指令
	 * 
	 * @param intervalCMD
	 *            间循环指令
	 */
	public void setIntervalCMD(String intervalCMD) {
		this.intervalCMD = intervalCMD;
	}

	/**
	 * 取得当前连接中的设备ID
	 * 
	 * @return 当前连接中的设备ID
	 */
	public ArrayList<String> getDeviceIDList() {
		return deviceManager.getDeviceIDList();
	}

	/**
	 * 检查CRC校验码
	 * @param buffer						input buffer to validate CRC
	 * @param isFullLength				find out if full length or only first frame, true: full length, false: only first frame
	 * @return								return true if CRC is correct, otherwise return false
	 */
	protected boolean checkCRC(byte[] buffer, boolean isFullLength) {
		// Sums the unsigned bytes before index len, keeps the sum modulo 256 and compares it with
		// the byte at len. With isFullLength true the checksum sits at index 63, so at least 64
		// bytes are needed; otherwise buffer[1] gives the index. Example: {0x01, 0x02, 0x03} with
		// false gives len 2, sum 1+2 = 3, matching buffer[2], so true. Buffers of two bytes or
		// fewer always fail.
		int len = 0;
		int count = 0;

		if (buffer.length > 2) {
			if (isFullLength) {
				len = 63;
			} else {
				len = (buffer[1] & 0xff);
			}

			if (len >= buffer.length) {
				return false;
			}

			for (int i = 0; i < len; i++) {
				count += (buffer[i] & 0xff);
			}
			int crc = count % 256;

			if (crc == (buffer[len] & 0xff)) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * 设置蓝牙MAC地址
	 * 
	 * @param arr
	 *            蓝牙MAC地址
	 */
	public void setBluetoothAddress(ArrayList<String> arr) {
		deviceManager.setBluetoothAddress(arr);
	}

	/**
	 * 检测设备是否已经连接
	 * 
	 * @param address
	 *            设备MAC地址
	 * @return 如果已经连接,返回true,否则返回false
	 */
	public boolean isConnectedDevice(String address) {
		return deviceManager.isConnectedDevice(address);
	}

	/**
	 * 发送指令
	 * 
	 * @param cmd
	 *            要发送的指令值
	 */
	public synchronized void sendCmd(int cmd) {
		String cmdStr = getCmdPacketStr(cmd);
		// A null, empty or whitespace-only packet string from the subclass means the command is
		// dropped without sending anything.
		if (!isValid(cmdStr)) {
			return;
		}
		byte[] buffer = this.hexStringToBytes(cmdStr);
		// Link type 1 appends five bytes of value 85 and link type 4 appends one; other types send
		// the bytes unchanged.
		if (linkType == 1) {
			buffer = getBluetoothCmd(buffer);
		} else if (linkType == 4) {
			buffer = getiSensorCmd(buffer);
		}

		// Calibration (command 6) raises the static calibration flag around its write to the
		// calibration device; while that flag is true, any other command reaching the branch below
		// is discarded, not queued.
		if (cmd == 6) {
			LabConstant.isCalibrationState = true;
			this.deviceManager.writeDataByName(buffer, this.commandInfo.getCalibrateDeviceID());
			LabConstant.isCalibrationState = false;

		} else if (!LabConstant.isCalibrationState) {
			// pick the target device for commands addressed to a single device
			String deviceAddress = "";
			if (cmd == 17) {
				deviceAddress = this.commandInfo.getSearchBleAddress();
			} else if (cmd == 25 || cmd == 31 || cmd == 32 || cmd == 33) {
				deviceAddress = this.commandInfo.getSwitchSensorAddress();
			} else if (cmd == 20) {
				deviceAddress = this.commandInfo.getBleNameInfoAddress();
			} else if (cmd == 18) {
				deviceAddress = this.commandInfo.getPowerOffAddress();
			} else if (cmd == 19) {
				deviceAddress = this.commandInfo.getRestoreFactoryAddress();
			} else if (cmd == 26) {
				deviceAddress = this.commandInfo.getLightTestAddress();
			} else if (cmd == 27) {
				deviceAddress = this.commandInfo.getUsbTestAddress();
			} else if (cmd == 16) {
				deviceAddress = this.commandInfo.getDisconnectAddress();
			} else if (cmd == 35 || cmd == 36 || cmd == 37 || cmd == 38) {
				deviceAddress = this.commandInfo.getDropDeviceID();
			}
			// Commands with no address mapping keep the empty string and are written without a
			// target address; a non-empty address limits the write to that device.
			if (deviceAddress.equals("")) {
				deviceManager.writeData(buffer);
			} else {
				deviceManager.writeDataByName(buffer, deviceAddress);
			}

		}

	}

	/**
	 * 取得要发送的指令包Hex字符串
	 * 
	 * @param cmdType
	 *            指令类型
	 * @return 要发送的指令包
	 */
	protected abstract String getCmdPacketStr(int cmdType);

	/**
	 * 转换数字至字符串
	 * 
	 * @param srcInt
	 *            源数值
	 * @param len
	 *            结果长度
	 * @return 根据指定长度,返回对应的结果
	 */
	protected String conventHex(int srcInt, int len) {
		// Pads the hex text with zeros and keeps the last len characters. Example: conventHex(255,
		// 4) gives "ff", then "0000ff", then "00ff". Longer values lose high digits:
		// conventHex(0x1234, 2) gives "34". A len below 1 becomes 2, and only lengths 2, 4, 6 and
		// 8 get a prefix.
		String ret = Integer.toHexString(srcInt);
		String strFix = "";
		if (len < 1) {
			len = 2;
		}
		if (len == 2) {
			strFix = "00";
		} else if (len == 4) {
			strFix = "0000";
		} else if (len == 6) {
			strFix = "000000";
		} else if (len == 8) {
			strFix = "00000000";
		}

		ret = strFix + ret;

		return ret.substring(ret.length() - len, ret.length());
	}

	/**
	 * 解析蓝牙硬件返回的数据包
	 * 
	 * @param oriPacketBytes
	 *            蓝牙硬件返回的原始字符
	 * @param address
	 *            MAC地址
	 * @param packetType
	 *            返回数据帧包的类型
	 */
	public abstract void parserDataPacket(byte[] oriPacketBytes, String address, int packetType);

	@Override
	public void addObserver(Observer o) {
		super.addObserver(o);
	}

	@Override
	public void deleteObserver(Observer o) {
		super.deleteObserver(o);
	}

	protected byte[] getBluetoothCmd(byte[] buffer) {
		// Copies the command and fills the five extra bytes with 85, so a 3-byte command becomes 8
		// bytes.
		int tmpLen = buffer.length + 5;
		byte[] ret = new byte[tmpLen];
		int i = 0;
		for (i = 0; i < buffer.length; i++) {
			ret[i] = buffer[i];
		}
		for (i = buffer.length; i < tmpLen; i++) {
			ret[i] = 85;
		}

		return ret;
	}

	protected byte[] getiSensorCmd(byte[] buffer) {
		// Same idea as getBluetoothCmd but with a single trailing byte of 85.
		int tmpLen = buffer.length + 1;
		byte[] ret = new byte[tmpLen];
		int i = 0;
		for (i = 0; i < buffer.length; i++) {
			ret[i] = buffer[i];
		}

		ret[buffer.length] = 85;

		return ret;
	}

	/**
	 * 将Hex字符串转换成Byte数组
	 * 
	 * @param hexString
	 *            Hex字符串
	 * @return Byte数组
	 */
	protected byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// Uppercasing is required because charToByte only finds digits in "0123456789ABCDEF".
		hexString = hexString.toUpperCase(Locale.getDefault());
		// Integer division drops a trailing odd character: "0a1" yields the single byte 0x0A.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * 将Byte数组转换成Hex字符串
	 * 
	 * @param b
	 *            Byte数组
	 * @return Hex字符串
	 */
	protected String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder("");
		// Null or empty input returns null, not an empty string, so callers must check before
		// using the result.
		if (b == null || b.length <= 0) {
			return null;
		}
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF gives the unsigned value; a single digit gets a leading zero, so
			// 0x05 becomes "05". Output is lowercase.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() < 2) {
				sb.append(0);
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * 将Byte转换成Hex字符串
	 * 
	 * @param b
	 *            Byte字符
	 * @return Hex字符串
	 */
	protected String byteToHexString(byte b) {
		StringBuilder sb = new StringBuilder("");
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() < 2) {
			sb.append(0);
		}
		sb.append(hex);
		
		return sb.toString();
	}

	protected byte charToByte(char c) {
		// Expects an uppercase hex digit; the returned index is the digit's value.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	public static synchronized boolean isValid(String str) {
		// Being static synchronized, this locks on the class object, not on an instance.
		return (str != null && str.trim().length() > 0);
	}

	/**
	 * Bridges device-manager events: raw packets go to the subclass parser, and plug and RSSI
	 * events become observer notifications.
	 */
	private class DeviceCallBack implements IProtocolCallBack {
		@Override
		public void onSendData(byte[] oriPacketBytes, String address, int packetType) {
			parserDataPacket(oriPacketBytes, address, packetType);
		}

		@Override
		public void processDevicePlugOut() {
			setChanged();
			notifyObservers(new ObserverParam(5, ""));
		}

		@Override
		public void processDevicePlugIn(String deviceDSN) {
			// Command 1 is sent to the newly attached device before observers receive code 6 with
			// the device DSN.
			sendCmd(1);
			setChanged();
			notifyObservers(new ObserverParam(6, deviceDSN));
		}

		@Override
		public void processRssiValue(String address, int bluetoothRssiValue) {
			setChanged();
			// Code 14 carries a BluetoothRssiInfo pairing the address with its RSSI value.
			notifyObservers(new ObserverParam(14, new BluetoothRssiInfo(address, bluetoothRssiValue)));
		}
	}

	private class ReadDataProc extends Thread {
		private boolean running = true;

		@Override
		public void run() {
			if (proDataHander == null) {
				return;
			}
			// Polls without blocking or sleeping; poll returns null when the queue is empty, and
			// the loop simply tries again until stopProcess clears running.
			while (running) {
				AbstractSensor oriSensorData = dataPool.poll();
				if (oriSensorData != null) {
					Bundle bundle = new Bundle();
					// putSerializable needs each AbstractSensor to be Serializable; the Message is
					// then handled on the Handler's thread, not this one.
					bundle.putSerializable("SensorData", oriSensorData);
					Message msg = new Message();
					msg.setData(bundle);
					proDataHander.sendMessage(msg);
				}

			}
		}

		public void stopProcess() {
			// Only clears the flag; the loop finishes its current pass before run() returns, and
			// the thread is not joined.
			running = false;
		}
	}

	public class ProcessSensorDataHander extends Handler {

		// maps the sensor data type to the observer notification type
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			AbstractSensor packetInfo = (AbstractSensor) bundle.get("SensorData");
			if (packetInfo != null) {
				// Data types 0, 2 and 9 send only getDatas(); the others send the whole sensor
				// object. Types 5 to 11 map to codes 7 to 13 and types 12 to 16 map to codes 15 to
				// 19, skipping 14, which processRssiValue uses. Codes 5 and 6 belong to the plug
				// events. Unlisted types are dropped, and setChanged must precede each
				// notifyObservers or java.util.Observable sends nothing.
				if (packetInfo.getDataType() == 1) {
					setChanged();
					notifyObservers(new ObserverParam(0, packetInfo));
				} else if (packetInfo.getDataType() == 0) {
					setChanged();
					notifyObservers(new ObserverParam(1, packetInfo.getDatas()));
				} else if (packetInfo.getDataType() == 2) {
					setChanged();
					notifyObservers(new ObserverParam(2, packetInfo.getDatas()));
				} else if (packetInfo.getDataType() == 3) {
					setChanged();
					notifyObservers(new ObserverParam(3, packetInfo));
				} else if (packetInfo.getDataType() == 4) {
					setChanged();
					notifyObservers(new ObserverParam(4, packetInfo));
				} else if(packetInfo.getDataType() == 5) {
					setChanged();
					notifyObservers(new ObserverParam(7, packetInfo));
				} else if(packetInfo.getDataType() == 6) {
					setChanged();
					notifyObservers(new ObserverParam(8, packetInfo));
				} else if(packetInfo.getDataType() == 7) {
					setChanged();
					notifyObservers(new ObserverParam(9, packetInfo));
				} else if(packetInfo.getDataType() == 8) {
					setChanged();
					notifyObservers(new ObserverParam(10, packetInfo));
				} else if(packetInfo.getDataType() == 9) {
					setChanged();
					notifyObservers(new ObserverParam(11, packetInfo.getDatas()));
				} else if(packetInfo.getDataType() == 10) {
					setChanged();
					notifyObservers(new ObserverParam(12, packetInfo));
				} else if(packetInfo.getDataType() == 11) {
					setChanged();
					notifyObservers(new ObserverParam(13, packetInfo));
				} else if(packetInfo.getDataType() == 12) {
					setChanged();
					notifyObservers(new ObserverParam(15, packetInfo));
				} else if(packetInfo.getDataType() == 13) {
					setChanged();
					notifyObservers(new ObserverParam(16, packetInfo));
				} else if(packetInfo.getDataType() == 14) {
					setChanged();
					notifyObservers(new ObserverParam(17, packetInfo));
				} else if(packetInfo.getDataType() == 15) {
					setChanged();
					notifyObservers(new ObserverParam(18, packetInfo));
				} else if(packetInfo.getDataType() == 16) {
					setChanged();
					notifyObservers(new ObserverParam(19, packetInfo));
				}
			}
		}

	}

}
