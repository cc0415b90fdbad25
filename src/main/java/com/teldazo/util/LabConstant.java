/*
 * Holds the integer codes shared across the SDK: link types, connection types, command ids passed
 * to sendCmd, observer event codes and calibration modes. It also keeps a few mutable static
 * settings. getLinkTypeValidity is the only logic, a membership test over the five link-type
 * codes.
 */
package com.teldazo.util;

public class LabConstant {
	public final static String sdkVersion = "20190718";
	/**
	 * Link types run from 0 to 4, and getLinkTypeValidity accepts exactly these. UVar treats 2 and
	 * 3 as selecting the BLE sensor table.
	 */
	public final static int LINK_TYPE_USB=0;
	public final static int LINK_TYPE_BLUETOOTH=1;
	public final static int LINK_TYPE_BLE=2;
	public final static int LINK_TYPE_BLE_USB=3;
	public final static int LINK_TYPE_ISENSOR=4;

	/**
	 * This is a separate numbering from the link types: BLE is 2 as a link type but 3 here, so the
	 * two sets must not be mixed.
	 */
	public final static int CONNECTION_TYPE_USB=0;
	public final static int CONNECTION_TYPE_SERIAL_PORT=1;
	public final static int CONNECTION_TYPE_BLUETOOTH=2;
	public final static int CONNECTION_TYPE_BLE=3;
	
	public static final int MAX_CHANNEL_NUM = 8;
	/**
	 * The leading zeros make 00–06 octal literals, but each digit is below 8, so they equal
	 * decimal 0–6. The codes then jump to 10, written without a leading zero; a literal such as 08
	 * would not compile.
	 */
	public static final int CMD_CT_REQ_CONN = 00;
	public static final int CMD_CT_REQ_SENSORINFO = 01;
	public static final int CMD_CT_SET_FREQ = 02;
	public static final int CMD_CT_REQ_DATE = 03;
	public static final int CMD_CT_STOP = 04;
	public static final int CMD_CT_REQ_LASTDATA = 05;
	public static final int CMD_CT_SET_CALIBRATION = 06;
	public static final int CMD_CT_REQ_DEVICEINFO = 10;
	public static final int CMD_CT_WRITE_TIME = 11;
	public static final int CMD_CT_CREATE_DEFAULT_OFFLINE_EXP = 12;
	public static final int CMD_CT_CREATE_TIMING_EXP = 13;
	public static final int CMD_CT_COMPLETED_OFFLINE_EXP_LIST = 14;
	public static final int CMD_CT_OFFLINE_EXP_DATA = 15;
	public static final int CMD_CT_DISCONNECT = 16;
	public static final int CMD_CT_SEARCH_DEVICE = 17;
	public static final int CMD_CT_POWER_OFF = 18;
	public static final int CMD_CT_RESTORE_FACTORY_SETTINGS = 19;
	public static final int CMD_CT_SET_BLUETOOTH_NAME = 20;
	public static final int CMD_CT_REQ_DEFAULT_OFFLINE_EXP = 21;
	public static final int CMD_CT_REQ_TIMING_EXP = 22;
	public static final int CMD_CT_DELETE_OFFLINE_EXP = 23;
	public static final int CMD_CT_DELETE_ALL_OFFLINE_EXP = 24;
	public static final int CMD_CT_SWITCH_SENSOR = 25;
	public static final int CMD_CT_HARDWARE_LIGHT_TEST = 26;
	public static final int CMD_CT_HARDWARE_USB_TEST = 27;
	public static final int CMD_CT_CUSTOM_CMD = 28;
	public static final int CMD_CT_CONNECT_PARAMETER = 29;
	public static final int CMD_CT_AGING_TEST = 30;
	public static final int CMD_CT_SWITCH_COLORIMETER_COLORID = 31;
	public static final int CMD_CT_SWITCH_COLORIMETER_UNIT = 32;
	public static final int CMD_CT_OFFLINE_COLORIMETER_COLORID = 33;
	public static final int CMD_CT_COLORIMETER_HARDWARE = 34;
	public static final int CMD_CT_SWITCH_ION = 35;
	public static final int CMD_CT_SWITCH_DROP_STATE = 36;
	public static final int CMD_CT_ION_DEMARCATE_LIST = 37;
	public static final int CMD_CT_CLEAR_ION_SENSORINFO = 38;
	public static final int CMD_CT_TIMED_SINGLE_COLLECT = 39;//定时单次采集
	public static final int CMD_CT_SINGLE_COLLECT = 40;//即时单次采集
	
	/**
	 * Event codes run from 0 to 19 with no gaps, and each is distinct.
	 */
	public static final int Event_OBSERVER_SENSORCHANGER=0;
	public static final int Event_OBSERVER_GETDATA=1;
	public static final int Event_OBSERVER_LASTDATA=2;
	public static final int Event_OBSERVER_CCDDATA=3;
	public static final int Event_OBSERVER_SOUNDDATA=4;
	public static final int Event_OBSERVER_DEVICE_PLUG_OUT=5;
	public static final int Event_OBSERVER_DEVICE_PLUG_IN=6;
	public static final int Event_OBSERVER_DEVICE_INFO=7;
	public static final int Event_OBSERVER_CREATE_OFFLINE_STATE=8;
	public static final int Event_OBSERVER_OFFLINE_EXP=9;
	public static final int Event_OBSERVER_DELETE_OFFLINE_STATE=10;
	public static final int Event_OBSERVER_OFFLINE_DATA=11;
	public static final int Event_OBSERVER_OFFLINE_DATA_STATE=12;
	public static final int Event_OBSERVER_HARDWARE_TEST=13;
	public static final int Event_OBSERVER_RSSI_VALUE=14;
	public static final int Event_OBSERVER_CONNECT_PARAM=15;
	public static final int Event_OBSERVER_COLORIMETER_TEST=16;
	public static final int Event_OBSERVER_CLEAR_ION_STATE=17;
	public static final int Event_OBSERVER_DROP_STATE=18;
	public static final int Event_OBSERVER_DEMARCATED_ION_LIST=19;
	
	/**
	 * A mutable holder for the whole process, null until some caller assigns it.
	 */
	public static LabSDK labSDK = null;

	public final static String BROADCAST_USB_PLUG_PERMISSION = "com.teldazo.broad.usb.permission";
	/**
	 * Not final, so a change here affects every reader in the process.
	 */
	public static int cmdInterval=100;
	public static final int MAX_AD_NUMBER = 3;
	/**
	 * Mutable and static, so this flag is shared by every user of the class.
	 */
	public static boolean  isCalibrationState = false;
	public static final int CALIBRATE_BIAODING=0;
	public static final int CALIBRATE_JIAOZHUN=1;
	public static final int CALIBRATE_Factory_Demarcate=2;
	
	/**
	 * Returns true for 0–4 and false for anything else, e.g. 5 or -1; there is no check beyond
	 * these five comparisons.
	 */
	public static boolean getLinkTypeValidity(int typeId){
		boolean isValidity = false;
		if(typeId == LINK_TYPE_USB ||
				typeId == LINK_TYPE_BLUETOOTH ||
				typeId == LINK_TYPE_BLE ||
				typeId == LINK_TYPE_BLE_USB ||
				typeId == LINK_TYPE_ISENSOR
				){
			isValidity = true;
		}
		return isValidity;
	}
}
