package com.teldazo.device.protocol;

import java.io.Serializable;

public class SendCommandInfo implements Serializable {

	/**
	 * search ble address，format must be "08:15:9A:1B:AB:2C"
	 */
	private String searchBleAddress = "";

	/**
	 * restore factory address，format must be "08:15:9A:1B:AB:2C"
	 */
	private String restoreFactoryAddress = "";

	/**
	 * power off address，format must be "08:15:9A:1B:AB:2C"
	 */
	private String powerOffAddress = "";

	/**
	 * light test address，format must be "08:15:9A:1B:AB:2C"
	 */
	private String lightTestAddress = "";

	/**
	 * usb test address，format must be "08:15:9A:1B:AB:2C"
	 */
	private String usbTestAddress = "";

	/**
	 * age test value ，the pwm，0~255
	 */
	private int ageTestValue = 0;

	/**
	 * disconnect ble address，format must be "08:15:9A:1B:AB:2C"
	 */
	private String disconnectAddress = "";

	/**
	 * switch colorimeter unit address，format must be "08:15:9A:1B:AB:2C"
	 */
	private String switchSensorAddress = "";

	/**
	 * switch colorimeter color id
	 */
	private int switchColorimeterColorID = 1;

	/**
	 * colorimeter unit type，1:uM，2:vol；default is 1:uM
	 */
	private int colorimeterUnitType = 1;

	/**
	 * set colorimeter offline exp color id，default = 1
	 */
	private int offlineColorimeterColorID = 1;

	//#################################################Measure
	/**
	 * calibrate info
	 */
	private CBSensorInfo calibrateInfo = null;

	//#################################################Setting
	/**
	 * ble name info
	 */
	private BleNameInfo bleNameInfo = null;

	/**
	 * current timestamp，format:yyyyMMddHHmmss
	 */
	private String writeTime = "";
	//################################################Offline

	/**
	 * default offline exp parameter
	 */
	private DefaultOfflineExp defaultOfflineExp = null;

	/**
	 * timing exp parameter
	 */
	private TimingExpInfo timingExpInfo = null;

	/**
	 * get offline exp index
	 */
	private int offlineExpIndex = 0;

	/**
	 * delete offline exp index
	 */
	private int deleteOfflineExpIndex = 0;

	/**
	 * Per the setter's comment, this holds a raw hex command string. It is stored as given and not
	 * checked here.
	 */
	private String customCmdStr = "";

	private String dropDeviceID = "";

	private int ionSensorID = 0;
	private int dropState = 0;

	private BLEConnectParamInfo connectParamInfo = null;

	/**
	 * Neither frequency string is parsed or checked in this class.
	 */
	private String timedSinglefreqStr = "";
	private String gmSinglefreqStr = "";

    /**
     * Every field keeps its declared default until a setter is called.
     */
    public SendCommandInfo(){

    }

	/**
	 * 设置定时单频测量频率字符串
	 * @param timedSinglefreqStr
     */
	public void setTimedSinglefreqStr(String timedSinglefreqStr){
		this.timedSinglefreqStr = timedSinglefreqStr;
	}

	/**
	 * 设置测光单频测量频率字符串
	 * @param gmSinglefreqStr
     */
	public void setGMSinglefreqStr(String gmSinglefreqStr){
		this.gmSinglefreqStr = gmSinglefreqStr;
	}

	public String getGMSinglefreqStr(){
		return gmSinglefreqStr;
	}

	public String getTimedSinglefreqStr(){
		return timedSinglefreqStr;
	}

	/**
	 * set switch colorimeter unit string
	 *
	 * @param switchSensorAddress switch unit ble address，address format must be "08:15:9A:1B:AB:2C"，if null means all connected devices work
	 * @param colorimeterUnitType colorimeter unit type，1:uM，2:vol；default is 1:uM
	 */
	public void setSwitchColorimeterUnit(String switchSensorAddress, int colorimeterUnitType) {
		// Sets the sensor address and the unit type together. setSwitchSensorAddress changes only
		// the address and leaves the unit type as it was.
		this.switchSensorAddress = switchSensorAddress;
		this.colorimeterUnitType = colorimeterUnitType;
	}

	public int getColorimeterUnitType() {
		return colorimeterUnitType;
	}

	public BLEConnectParamInfo getConnectParamInfo() {
		return connectParamInfo;
	}

	public void setConnectParamInfo(BLEConnectParamInfo connectParamInfo){
		this.connectParamInfo = connectParamInfo;
	}

	/**
	 * set age test string
	 *
	 * @param ageTestValue pwm，range：[0~255]
	 */
	public void setAgeTestValue(int ageTestValue) {
		this.ageTestValue = ageTestValue;
	}

	public int getAgeTestValue() {
		return ageTestValue;
	}

	/**
	 * set disconnect string
	 *
	 * @param disconnectAddress disconnect address，address format must be "08:15:9A:1B:AB:2C"，if null means all connected devices work
	 */
	public void setDisconnectAddress(String disconnectAddress) {
		this.disconnectAddress = disconnectAddress;
	}
    /**
     * Shares dropDeviceID with setDropState and setDropDeviceID, so whichever of them runs last
     * decides the ID.
     */
    public void setSwitchIonType(String dropDeviceID, int ionSensorID){
		this.dropDeviceID = dropDeviceID;
		this.ionSensorID = ionSensorID;
	}
	public void setDropDeviceID(String dropDeviceID){
		this.dropDeviceID = dropDeviceID;
	}
	public String getDropDeviceID(){
		return  dropDeviceID;
	}
	public int getDropState(){
		return  dropState;
	}
	public int getIonSensorID(){
		return  ionSensorID;
	}
	/**
	 * This also overwrites dropDeviceID, the field that setSwitchIonType sets.
	 */
	public void setDropState(String dropDeviceID,int dropState){
		this.dropDeviceID = dropDeviceID;
		this.dropState = dropState;
	}


	/**
	 * set custom command string
	 *
	 * @param customCmdStr custom command,must be hex string,for example：04E0596A1A
	 */
	public void setCustomCmdStr(String customCmdStr) {
		this.customCmdStr = customCmdStr;
	}

	public String getCustomCmdStr() {
		return customCmdStr;
	}

	public String getDisconnectAddress() {
		return disconnectAddress;
	}

	/**
	 * set light test string
	 *
	 * @param lightTestAddress light test address，address format must be "08:15:9A:1B:AB:2C"，if null means all connected devices work
	 */
	public void setLightTestAddress(String lightTestAddress) {
		this.lightTestAddress = lightTestAddress;
	}

	public void setUsbTestAddress(String usbTestAddress) {
		this.usbTestAddress = usbTestAddress;
	}

	public String getUsbTestAddress() {
		return usbTestAddress;
	}

    public String getLightTestAddress() {
        return lightTestAddress;
    }

    /**
     * set power off string
     *
     * @param powerOffAddress power off address，address format must be "08:15:9A:1B:AB:2C"，if null means all connected devices work
     */
    public void setPowerOffAddress(String powerOffAddress) {
        this.powerOffAddress = powerOffAddress;
    }

    public String getPowerOffAddress() {
        return powerOffAddress;
    }

    /**
     * set restore factory string
     *
     * @param restoreFactoryAddress restore factory address，address format must be "08:15:9A:1B:AB:2C"，if null means all connected devices work
     */
    public void setRestoreFactoryAddress(String restoreFactoryAddress) {
        this.restoreFactoryAddress = restoreFactoryAddress;
    }

    public String getRestoreFactoryAddress() {
        return restoreFactoryAddress;
    }

    /**
     * set switch colorimeter unit string
     *
     * @param switchSensorAddress switch unit ble address，address format must be "08:15:9A:1B:AB:2C"，if null means all connected devices work
     */
    public void setSwitchSensorAddress(String switchSensorAddress) {
        this.switchSensorAddress = switchSensorAddress;
    }

    public String getSwitchSensorAddress() {
        return switchSensorAddress;
    }

    /**
     * switch colorimeter color id
     *
     * @param switchColorimeterColorID
     */
    public void switchColorimeterColor(int switchColorimeterColorID) {
        this.switchColorimeterColorID = switchColorimeterColorID;
    }

    /**
     * set colorimeter offline exp color id
     *
     * @param offlineColorimeterColorID offline exp color id
     */
    public void setColorimeterOfflineExpColor(int offlineColorimeterColorID) {
        this.offlineColorimeterColorID = offlineColorimeterColorID;
    }

    /**
     * get colorimeter offline exp color id
     *
     * @return
     */
    public int getColorimeterOfflineExpColorID() {
        return offlineColorimeterColorID;
    }

    public int getSwitchColorimeterColorID() {
        return switchColorimeterColorID;
    }

    /**
     * create default offline exp parameter
     *
     * @param durationSeconds duration value（unit：s）
     * @param frequency       frequency value（unit：s）
     */
    public void createDefaultOfflineExp(int durationSeconds, int frequency) {
        // Each call replaces the earlier parameters. The hex strings are built here, so changing
        // the inputs later needs another call.
        this.defaultOfflineExp = new DefaultOfflineExp(durationSeconds, frequency);
    }

    /**
     * create timing exp parameter
     *
     * @param startTimeStr    start timestamp，format must be "yyyyMMddHHmmss"
     * @param durationSeconds duration value（unit：s）
     * @param frequency       frequency value（unit：s）
     */
    public void createTimingExp(String startTimeStr, int durationSeconds, int frequency) {
        // The start time is parsed right away, so a malformed startTimeStr throws here, not when
        // the suffix is read.
        this.timingExpInfo = new TimingExpInfo(startTimeStr, durationSeconds, frequency);
    }

    /**
     * get default offline cmd string
     *
     * @return
     */
    public String getDefaultOfflineCmdSuffix() {
        // createDefaultOfflineExp must be called first; until then defaultOfflineExp is null and
        // this throws NullPointerException.
        return defaultOfflineExp.getDefaultOfflineCmdSuffix();
    }

    /**
     * get timing cmd string
     *
     * @return
     */
    public String getTimingCmdSuffix() {
        // createTimingExp must be called first; until then timingExpInfo is null and this throws
        // NullPointerException.
        return timingExpInfo.getTimingCmdSuffix();
    }

    /**
     * convent int to hex string
     *
     * @param value value range：[0,255]
     * @return
     */
    private String conventHex(int value) {
        String valueStr = "00".concat(Integer.toHexString(value));
        return valueStr.substring(valueStr.length() - 2, valueStr.length());
    }

    /**
     * set writtime string
     *
     * @param writeTime ,need set current timestamp，format:yyyyMMddHHmmss
     */
    public void setWriteTime(String writeTime) {
        this.writeTime = writeTime;
    }

    /**
     * get writetime string
     *
     * @return
     */
    public String getWriteTime() {
        return writeTime;
    }

    /**
     * set offline exp index string
     *
     * @param offlineExpIndex this value range：0~32
     */
    public void setOfflineExpIndex(int offlineExpIndex) {
        this.offlineExpIndex = offlineExpIndex;
    }

    /**
     * get offline exp index
     *
     * @return
     */
    public int getOfflineExpIndex() {
        return offlineExpIndex;
    }

    /**
     * set delete offline exp index
     *
     * @param deleteOfflineExpIndex this value range：0~32
     */
    public void setDeleteOfflineExpIndex(int deleteOfflineExpIndex) {
        this.deleteOfflineExpIndex = deleteOfflineExpIndex;
    }

    /**
     * get delete offline exp index
     *
     * @return
     */
    public int getDeleteOfflineExpIndex() {
        return deleteOfflineExpIndex;
    }

    /**
     * set search ble string
     *
     * @param searchBleAddress search address，address format must be "08:15:9A:1B:AB:2C"，if null means all connected devices work
     */
    public void setSearchBleAddress(String searchBleAddress) {
        this.searchBleAddress = searchBleAddress;
    }

    /**
     * set calibrate info string
     *
     * @param calibrateInfo CBSensorInfo info
     */
    public void setCalibrateInfo(CBSensorInfo calibrateInfo) {
        this.calibrateInfo = calibrateInfo;
    }

    /**
     * get calibrate info
     *
     * @return
     */
    public CBSensorInfo getCalibrateInfo() {
        return calibrateInfo;
    }

    /**
     * get calibrate device id
     *
     * @return
     */
    public String getCalibrateDeviceID() {
        // setCalibrateInfo must be called first, because calibrateInfo starts as null.
        return calibrateInfo.getDeviceID();
    }

    /**
     * get search ble address
     *
     * @return
     */
    public String getSearchBleAddress() {
        return searchBleAddress;
    }

    /**
     * setBleNameInfo must be called first, because bleNameInfo starts as null. The same holds for
     * getBleChangeName.
     */
    public String getBleNameInfoAddress() {
        return bleNameInfo.getAddress();
    }

    public String getBleChangeName() {
        return bleNameInfo.getName();
    }

    /**
     * set ble name info
     *
     * @param name name
     * @param bleAddress ble address
     */
    public void setBleNameInfo(String name, String bleAddress) {
        this.bleNameInfo = new BleNameInfo(name, bleAddress);
    }

    /**
     * This is an inner class rather than a static nested class, like DefaultOfflineExp and
     * TimingExpInfo, so each instance belongs to one SendCommandInfo. The other two call the outer
     * conventHex.
     */
    private class BleNameInfo implements Serializable {
        /**
         * ble name
         */
        private String name = "";

        /**
         * ble address,format must be "08:15:9A:1B:AB:2C"
         */
        private String address = "";

        public BleNameInfo(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * default offline exp class
     */
    private class DefaultOfflineExp implements Serializable {
        /**
         * duration hex string,3 bytes
         */
        private String durationStr = "";
        /**
         * frequency hex string,1 byte
         */
        private String frequencyStr = "";

        /**
         * Splits the duration into hours, minutes and seconds, one byte each, so 3725 s becomes 1
         * h 2 min 5 s, encoded "010205". Hours above 255 are cut to the low byte by conventHex.
         */
        public DefaultOfflineExp(int duration, int frequencyValue) {
            int hour = duration / 3600;

            int minSurplus = duration % 3600;

            int minute = minSurplus / 60;

            int second = minSurplus % 60;

            durationStr = conventHex(hour) + conventHex(minute) + conventHex(second);

            // The frequency is sent as a single byte, so only 0 to 255 survive unchanged.
            frequencyStr = conventHex(frequencyValue);
        }

        /**
         * Uses six bytes of "FF" where a timing experiment puts its start time, so both suffixes
         * have the same layout: 6 bytes start, 3 bytes duration, 1 byte frequency, 20 hex
         * characters in all.
         */
        public String getDefaultOfflineCmdSuffix() {
            StringBuffer defaultOfflineCmdSuffix = new StringBuffer();
            defaultOfflineCmdSuffix.append("FFFFFFFFFFFF");
            defaultOfflineCmdSuffix.append(durationStr);
            defaultOfflineCmdSuffix.append(frequencyStr);
            return defaultOfflineCmdSuffix.toString();
        }
    }

    /**
     * timing exp class
     */
    private class TimingExpInfo implements Serializable {
        /**
         * start day timestamp hex string,6 bytes
         */
        private String startTimeStr = "";
        /**
         * duration hex string,3 bytes
         */
        private String durationStr = "";
        /**
         * frequency hex string,1 byte
         */
        private String frequencyStr = "";


        /**
         * The duration and frequency are encoded exactly as in DefaultOfflineExp, so both suffixes
         * stay byte-compatible after the start field.
         */
        public TimingExpInfo(String timeStr, int durationValue, int frequencyValue) {

            int hour = durationValue / 3600;

            int minSurplus = durationValue % 3600;

            int minute = minSurplus / 60;

            int second = minSurplus % 60;

            durationStr = conventHex(hour) + conventHex(minute) + conventHex(second);

            frequencyStr = conventHex(frequencyValue);

            // Only the last 12 characters are read, so for a "yyyyMMddHHmmss" string the first two
            // year digits are dropped and six two-digit fields remain. A string shorter than 12
            // characters makes the index negative and substring throws.
            int startIndex = timeStr.length() - 12;
            // Each two-digit field is read as a decimal number and sent as one byte, so "30"
            // becomes "1e" and "59" becomes "3b". A non-digit field makes Integer.parseInt throw
            // NumberFormatException.
            String dayTimeStr = conventHex(Integer.parseInt(timeStr.substring(startIndex, startIndex + 2)));
            dayTimeStr = dayTimeStr + conventHex(Integer.parseInt(timeStr.substring(startIndex + 2, startIndex + 4)));
            dayTimeStr = dayTimeStr + conventHex(Integer.parseInt(timeStr.substring(startIndex + 4, startIndex + 6)));
            dayTimeStr = dayTimeStr + conventHex(Integer.parseInt(timeStr.substring(startIndex + 6, startIndex + 8)));
            dayTimeStr = dayTimeStr + conventHex(Integer.parseInt(timeStr.substring(startIndex + 8, startIndex + 10)));
            dayTimeStr = dayTimeStr + conventHex(Integer.parseInt(timeStr.substring(startIndex + 10, startIndex + 12)));

            this.startTimeStr = dayTimeStr;
        }

        /**
         * The start bytes must come first, then duration, then frequency, matching the order in
         * getDefaultOfflineCmdSuffix.
         */
        public String getTimingCmdSuffix() {
            StringBuffer timingCmdSuffix = new StringBuffer();
            timingCmdSuffix.append(startTimeStr);
            timingCmdSuffix.append(durationStr);
            timingCmdSuffix.append(frequencyStr);
            return timingCmdSuffix.toString();
        }
    }
}
