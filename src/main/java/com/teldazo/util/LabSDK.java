/*
 * Front object for the SDK: it owns a UDISComm transport, a UVar sensor table and a
 * VarNamesManager, and forwards calls to them. Most commands follow one pattern: check that the
 * transport exists, store the command's parameters on it through a setter, then send the matching
 * LabConstant code, always with the setter first. setLinkType swaps the transport for another
 * UDISComm subclass. destory drops the transport, after which every forwarding method does nothing
 * and the getters return defaults.
 */
package com.teldazo.util;

import android.content.Context;

import com.teldazo.device.protocol.BLEConnectParamInfo;
import com.teldazo.device.protocol.CBSensorInfo;
import com.teldazo.device.protocol.UBLEComm;
import com.teldazo.device.protocol.UDISComm;
import com.teldazo.device.protocol.UUSBComm;
import com.teldazo.entity.TBaseSensorMap;
import com.teldazo.entity.UVar;

import java.util.ArrayList;
import java.util.Observer;

public class LabSDK {
	private UVar uvar=null;
	private VarNamesManager varNameManager=null;
	private UDISComm uDisComm = null;
	private  Context context  = null;
	
	/**
	 * Starts on LINK_TYPE_BLE for both the transport and the sensor table. Building UVar copies
	 * and reads the sensor database, so construction does file and database work.
	 */
	public LabSDK(Context context){
		this.context=context;
		uDisComm=new UBLEComm(context,LabConstant.LINK_TYPE_BLE);
		uvar=new UVar(context,LabConstant.LINK_TYPE_BLE);
		varNameManager=new VarNamesManager();
	}
	
	/**
	 * Falls back to 0 once the transport is destroyed, and 0 is also LINK_TYPE_USB, so a 0 alone
	 * does not prove a USB link.
	 */
	public int getLinkType() {
		int linkType=0;
		if(uDisComm!=null){
			linkType=uDisComm.getLinkType();
		}
		return linkType;
	}
	
	/**
	 * Does nothing when the type is unchanged or after destory. Otherwise the variable names are
	 * cleared and the old transport reset before it is replaced: 0 and 1 get UUSBComm, and 2 and 3
	 * get UBLEComm. Only the transport is swapped; uvar keeps the table it loaded at construction.
	 */
	public void setLinkType(int linkType) { 
		if(uDisComm!=null&&linkType!=uDisComm.getLinkType()){
			varNameManager.clear();
			uDisComm.resetLinkType();
			switch(linkType){
				case LabConstant.LINK_TYPE_USB:case LabConstant.LINK_TYPE_BLUETOOTH:
					uDisComm=new UUSBComm(context, linkType);
				break;
				case LabConstant.LINK_TYPE_BLE:case LabConstant.LINK_TYPE_BLE_USB:
					uDisComm=new UBLEComm(context, linkType);
				break;
			}
		} 
	}
	
	/**
	 * Returns null for an id the sensor table does not hold.
	 */
	public TBaseSensorMap getSensorDataMap(int id) {
		return uvar.getSensorDataMaps().get(id);
	}
	
	public VarNamesManager getVarNameManager(){
		return varNameManager;
	}
	 
	/**
	 * A null calibrateInfo sends nothing.
	 */
	public void setCalibrateInfo(CBSensorInfo calibrateInfo) {
		if(uDisComm!=null&&calibrateInfo!=null){
			uDisComm.setCalibrateInfo(calibrateInfo);
			uDisComm.sendCmd(LabConstant.CMD_CT_SET_CALIBRATION);
		}
	}
	
	/**
	 * Only forwards the names; no command code is sent.
	 */
	public void setBleName(String ble,String name) {
		if(uDisComm!=null){
			uDisComm.setBleName(ble, name);
		} 
	}
	
	/**
	 * Returns a fresh empty list when destroyed, otherwise whatever list the transport returns.
	 */
	public ArrayList<String> getDeviceIDList() {
		ArrayList<String> deviceIDList=new ArrayList<String>();
		if(uDisComm!=null){
			deviceIDList=uDisComm.getDeviceIDList();
		} 
		return deviceIDList;
	} 
	
	public void setBluetoothAddressList(ArrayList<String> bluetoothAddressList) {
		if(uDisComm!=null){
			uDisComm.setBluetoothAddress(bluetoothAddressList);
		} 
	}
	
	public boolean isConnectedDevice(String ID) {
		boolean isConnected=false;
		if(uDisComm!=null){
			isConnected=uDisComm.isConnectedDevice(ID);
		} 
		return isConnected;
	}
	
	public void sendCmd(int cmdId) {
		if(uDisComm!=null){
			uDisComm.sendCmd(cmdId);
		}
	}
	
	public void setRestoreFactoryAddress(String restoreFactoryAddress) {
		if(uDisComm!=null){
			uDisComm.setRestoreFactoryAddress(restoreFactoryAddress);
			uDisComm.sendCmd(LabConstant.CMD_CT_RESTORE_FACTORY_SETTINGS);
		}
	}

	public void setPowerOffAddress(String powerOffAddress) {
		if(uDisComm!=null){
			uDisComm.setPowerOffAddress(powerOffAddress);
			uDisComm.sendCmd(LabConstant.CMD_CT_POWER_OFF);
		}
	}
	
	/**
	 * Only forwards the address; the method itself returns nothing.
	 */
	public void getRssiValue(String address) {
		if(uDisComm!=null){
			uDisComm.getRssiValue(address);
		} 
	}

	public void setSearchBleAddress(String baseAddress) {
		if(uDisComm!=null){
			uDisComm.setSearchBleAddress(baseAddress);
			uDisComm.sendCmd(LabConstant.CMD_CT_SEARCH_DEVICE);
		}
	}
	
	public void startGMSingleCollect(String singlefreqStr){
		if(uDisComm!=null){
			uDisComm.setGMSinglefreqStr(singlefreqStr);
			uDisComm.sendCmd(LabConstant.CMD_CT_SINGLE_COLLECT);
		}
	}
	
	public void startTimedSingleCollect(String singlefreqStr){
		if(uDisComm!=null){
			uDisComm.setTimedSinglefreqStr(singlefreqStr);
			uDisComm.sendCmd(LabConstant.CMD_CT_TIMED_SINGLE_COLLECT);
		}
	}
	
	public void setCustomCmdStr(String customCmdStr) {
		if(uDisComm!=null){
			uDisComm.setCustomCmdStr(customCmdStr);
			uDisComm.sendCmd(LabConstant.CMD_CT_CUSTOM_CMD);
		}
	}
	
	public void setConnectParamInfo(BLEConnectParamInfo connectParamInfo) {
		if(uDisComm!=null){
			uDisComm.setConnectParamInfo(connectParamInfo);
			uDisComm.sendCmd(LabConstant.CMD_CT_CONNECT_PARAMETER);
		}
	}

	public void setDisconnectAddress(String baseAddress) {
		if(uDisComm!=null){
			uDisComm.setDisconnectAddress(baseAddress);
			uDisComm.sendCmd(LabConstant.CMD_CT_DISCONNECT);
		}
	}
	
	public void setSwitchSensorAddress(String baseAddress) {
		if(uDisComm!=null){
			uDisComm.setSwitchSensorAddress(baseAddress);
			uDisComm.sendCmd(LabConstant.CMD_CT_SWITCH_SENSOR);
		}
	}

	/**
	 * The colorimeter colour commands reuse setSwitchSensorAddress to name the target device
	 * before storing the colour id.
	 */
	public void switchColorimeterColor(String baseAddress, int colorId) {
		if(uDisComm!=null){
			uDisComm.setSwitchSensorAddress(baseAddress);
			uDisComm.switchColorimeterColor(colorId);
			uDisComm.sendCmd(LabConstant.CMD_CT_SWITCH_COLORIMETER_COLORID);
		}
	}
	
	public void switchColorimeterUnit(String ID,int selectUnitId) {
		if(uDisComm!=null){
			uDisComm.setSwitchColorimeterUnit(ID, selectUnitId);
			uDisComm.sendCmd(LabConstant.CMD_CT_SWITCH_COLORIMETER_UNIT);
		}
	}
	
	public void setColorimeterOfflineExpColor(String baseAddress, int colorId) {
		if(uDisComm!=null){
			uDisComm.setSwitchSensorAddress(baseAddress);
			uDisComm.setColorimeterOfflineExpColor(colorId);
			uDisComm.sendCmd(LabConstant.CMD_CT_OFFLINE_COLORIMETER_COLORID);
		}
	}
	
	public void switchIonType(String baseAddress, int sensorId) {
		if(uDisComm!=null){
			uDisComm.setSwitchIonType(baseAddress, sensorId);
			uDisComm.sendCmd(LabConstant.CMD_CT_SWITCH_ION);
		}
	}
	
	/**
	 * Passes the address through setDropDeviceID before requesting the demarcated ion list.
	 */
	public void getDemarcatedIonList(String baseAddress) {
		if(uDisComm!=null){
			uDisComm.setDropDeviceID(baseAddress);
			uDisComm.sendCmd(LabConstant.CMD_CT_ION_DEMARCATE_LIST);
		}
	}
	
	public void setDropState(String baseAddress,int switchState) {
		if(uDisComm!=null){
			uDisComm.setDropState(baseAddress,switchState);
			uDisComm.sendCmd(LabConstant.CMD_CT_SWITCH_DROP_STATE);
		}
	}
	
	/**
	 * Uses the same setter as switchIonType, but sends the clear command instead of the switch
	 * command.
	 */
	public void clearIonSensorInfo(String address,int sensorId)  {
		if(uDisComm!=null){
			uDisComm.setSwitchIonType(address, sensorId);
			uDisComm.sendCmd(LabConstant.CMD_CT_CLEAR_ION_SENSORINFO);
		}
	}
	
	/**
	 * Sends its code with no parameter stored first.
	 */
	public void colorimeteHardwareTest() {
		if(uDisComm!=null){
			uDisComm.sendCmd(LabConstant.CMD_CT_COLORIMETER_HARDWARE);
		}
	}
	
	public void setLightTestAddress(String lightTestAddress) {
		if(uDisComm!=null){
			uDisComm.setLightTestAddress(lightTestAddress);
			uDisComm.sendCmd(LabConstant.CMD_CT_HARDWARE_LIGHT_TEST);
		}
	}
	public void setUSBTestAddress(String ctHardwareUsbTest) {
		if(uDisComm!=null){
			uDisComm.setUsbTestAddress(ctHardwareUsbTest);
			uDisComm.sendCmd(LabConstant.CMD_CT_HARDWARE_USB_TEST);
		}
	}
	
	public void setAgeTestValue(int ageTestValue) {
		if(uDisComm!=null){
			uDisComm.setAgeTestValue(ageTestValue);
			uDisComm.sendCmd(LabConstant.CMD_CT_AGING_TEST);
		}
	}

	public void setOfflineExpIndex(int offlineExpIndex) {
		if(uDisComm!=null){
			uDisComm.setOfflineExpIndex(offlineExpIndex);
			uDisComm.sendCmd(LabConstant.CMD_CT_OFFLINE_EXP_DATA);
		}
	}
	
	public void setDeleteOfflineExpIndex(int deleteOfflineExpIndex) {
		if(uDisComm!=null){
			uDisComm.setDeleteOfflineExpIndex(deleteOfflineExpIndex);
			uDisComm.sendCmd(LabConstant.CMD_CT_DELETE_OFFLINE_EXP);
		}
	}

	public void setWriteTime(String writeTime) {
		if(uDisComm!=null){
			uDisComm.setWriteTime(writeTime);
			uDisComm.sendCmd(LabConstant.CMD_CT_WRITE_TIME);
		}
	}

	public void createDefaultOfflineExp(int defaultExpStatus,int pointNumber) {
		if(uDisComm!=null){
			uDisComm.createDefaultOfflineExp(defaultExpStatus,pointNumber);
			uDisComm.sendCmd(LabConstant.CMD_CT_CREATE_DEFAULT_OFFLINE_EXP);
		}
	}

	public void createTimingExp(String createTimingExpStr,int startTime,int collectTime) {
		if(uDisComm!=null){
			uDisComm.createTimingExp(createTimingExpStr, startTime, collectTime);
			uDisComm.sendCmd(LabConstant.CMD_CT_CREATE_TIMING_EXP);
		}
	}
	
	/**
	 * Observers live on the current transport object, which setLinkType replaces.
	 */
	public void deleteObserver(Observer o) {
		if(uDisComm!=null){
			uDisComm.deleteObserver(o);
		} 
	}
	
	public void addObserver(Observer o) {
		if(uDisComm!=null){
			uDisComm.addObserver(o);
		} 
	}
	public void setIntervalCMD(String interval){
		if(uDisComm!=null){
			uDisComm.setIntervalCMD(interval);
		}
	}

	/**
	 * After this, setLinkType also sees a null transport and returns, so this instance cannot be
	 * given a new link and a new LabSDK is needed.
	 */
	public void destory() {
		if(uDisComm!=null){
			uDisComm.destory();
			uDisComm=null;
		}
	}

	public String getSDKVersion() {
		return LabConstant.sdkVersion;
	}
}
