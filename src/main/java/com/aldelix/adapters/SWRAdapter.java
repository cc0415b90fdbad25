/*
 * Connects sensors reached through the application's SWRBluetoothActivity to the
 * AbstractSensorAdapter contract. It builds static lookup tables from SensorProperties and from a
 * fixed table of frequency codes, creates the matching SWRSensor subclass for a sensor type, and
 * forwards frequency, calibration and sensor-info requests to the BLE activity. Sensor types are
 * offset by SWRSENSORS, so type 45 is held as 1045 in sensorid and in the status listener and is
 * reduced again before table lookups. The static tables are shared by every instance and are built
 * by initStaticVars, which the constructor and the static name and ID helpers call first; the
 * other frequency helpers, except getFreq2ValEquivalentWiLi, expect the tables to exist already.
 * Connecting hands the device MAC to the BLE activity and then checks on a Handler every two
 * seconds until the shared connectDeviceListener is cleared or the retry limit is reached.
 */
package com.aldelix.adapters;

import android.content.Intent;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import com.teldazo.device.protocol.CBSensorInfo;
import com.aldelix.database.SensorProperties;
import com.aldelix.database.SensorPropertiesEntity;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.SWRBluetoothActivity;
import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.measure.area.measure.StatusUpdate;
import com.aldelix.sensors.SWRAbsolutePressure;
import com.aldelix.sensors.SWRAcceleration;
import com.aldelix.sensors.SWRCO2;
import com.aldelix.sensors.SWRColorimeter;
import com.aldelix.sensors.SWRConductivity;
import com.aldelix.sensors.SWRCurrent;
import com.aldelix.sensors.SWRDropCounter;
import com.aldelix.sensors.SWREKG;
import com.aldelix.sensors.SWRForce;
import com.aldelix.sensors.SWRHeartRate;
import com.aldelix.sensors.SWRIonCa;
import com.aldelix.sensors.SWRIonCl;
import com.aldelix.sensors.SWRIonCu;
import com.aldelix.sensors.SWRIonK;
import com.aldelix.sensors.SWRIonNH4;
import com.aldelix.sensors.SWRIonNO3;
import com.aldelix.sensors.SWRIonNa;
import com.aldelix.sensors.SWRLight;
import com.aldelix.sensors.SWRMagneticInductionIntensity;
import com.aldelix.sensors.SWRMotion;
import com.aldelix.sensors.SWRORP;
import com.aldelix.sensors.SWROxygen;
import com.aldelix.sensors.SWRPhotogate;
import com.aldelix.sensors.SWRRadioActivity;
import com.aldelix.sensors.SWRRelativeHumidity;
import com.aldelix.sensors.SWRRotary;
import com.aldelix.sensors.SWRSensor;
import com.aldelix.sensors.SWRSpirometer;
import com.aldelix.sensors.SWRSurfaceTemperature;
import com.aldelix.sensors.SWRTemperature;
import com.aldelix.sensors.SWRThermoCouple;
import com.aldelix.sensors.SWRUV;
import com.aldelix.sensors.SWRVoltage;
import com.aldelix.sensors.SWRWRTemperature;
import com.aldelix.sensors.SWRpH;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Each instance wraps one DeviceEntry and at most one Sensor, while the lookup tables and
 * connectDeviceListener are static and shared by all instances.
 */
public class SWRAdapter extends AbstractSensorAdapter {

    /**
     * Offset added to a table sensor type to form this adapter's sensor id, so type 45 becomes
     * 1045; devID2Nam and devID2Klartext subtract it again before their lookups.
     */
    public static final int SWRSENSORS = 1000;
    /**
     * Pause in ms that each BLE helper thread sleeps after its step, and also the wait before a
     * frequency command is sent.
     */
    public static final int SWR_OP_WAIT = 1000;
    /**
     * Shorter pause in ms, used in calibrateChannel as the command interval and as the wait before
     * calibration data is sent.
     */
    public static final int SWR_OP_WAIT_SHORT = 500;

    /**
     * Text returned by the Klartext lookups when a name or ID is not in the tables.
     */
    public static String UNKNOWNSENSOR = "Unknown Sensor";

    /**
     * Prepended to each BLE name when the flat sensor table is built; the ID maps strip it again
     * with substring(1), but sensorName2Klartext keeps it in its keys.
     */
    public static final String sensorNamePrefix = "C";

    /**
     * Flat array of triples (ID text, prefixed BLE name, display name), one triple per
     * SensorProperties row, which initStaticVars reads three entries at a time.
     */
    private static String[] sensorID2textARR = null;

    /**
     * Built from sensorID2textARR; the ID maps use table IDs without the SWRSENSORS offset and BLE
     * names without the prefix.
     */
    private static HashMap<Integer, String> sensorID2Klartext = null;
    private static HashMap<String, String> sensorName2Klartext = null;
    private static HashMap<String, Integer> sensorName2ID = null;
    private static HashMap<Integer, String> sensorID2Name = null;




    // triples of frequency code, display text and period in ms
    private static String[] freqVal2textARR =
            {
                    "14","1000 Hz" ,"1",
                    "19","500 Hz","2",
                    "02","200 Hz","5",
                    "03","100 Hz","10",
                    "04","50 Hz","20",
                    "05","20 Hz","50",
                    "06","10 Hz","100",
                    "07","5 Hz","200",
                    "08","2 Hz","500",
                    "09","1 Hz","1000",
                    "0A","2 s","2000",
                    "0B","5 s","5000",
                    "0C","10 s","10000",
                    "0D","20 s","20000",
                    "0E","60 s","60000",
                    "0F","2 min","120000",
                    "10","5 min","300000",
                    "11","10 min","600000",
                    "12","20 min","1200000",
                    "13","1 h","3600000"

            };



    /**
     * Code and text pairs in ascending period order, so index k matches periods[k]; the codes are
     * lowercased.
     */
    private static ArrayList<Pair<String, String>> freqVal2textArr = null;
    /**
     * Lowercased frequency code mapped to its display text.
     */
    private static HashMap<String, String> freqVal2textHash = null;
    /**
     * Lowercased frequency code mapped to its period in ms, so "0a" gives 2000; an upper-case key
     * finds nothing.
     */
    private static HashMap<String, Long> freqVal2msHash = null;

    /**
     * All 20 periods, sorted ascending; it shares its indexes with freqVal2textArr.
     */
    private static Long[] periods = null;

    /**
     * Rows from SensorProperties that the getOwn... lookups scan; filled on the first
     * initStaticVars call.
     */
    private static ArrayList<SensorPropertiesEntity> allSensorProperties;

    private MainActivity mainActivity;
    private SWRBluetoothActivity bleActivity;

    /**
     * Frequency codes offered for this sensor; null until setFrequencyList is called.
     */
    private ArrayList<String> frequencyList;

    /**
     * Last frequency code stored, whether or not it was also sent to the device.
     */
    private String curentFrequency = "";

    /**
     * Static, so all adapters share one pending connection listener; when any adapter's check loop
     * times out it clears the listener, and that ends every adapter's loop.
     */
    private static StatusUpdate connectDeviceListener = null;

    /**
     * Maps virtual display channels to ChannelInfo, which holds the real sensor channel and the
     * values used for calibration.
     */
    private HashMap<Integer,ChannelInfo> virtChannelInfo = new HashMap<>();
    /**
     * Delay in ms between connection checks; with 25 allowed repeats the attempt ends on the 26th
     * check, about 52 s after the connect click.
     */
    final private long WAIT4SENSOR = 2000l;
    final private int WAIT4SENSORXTIMES = 25;
    /**
     * Checks done in the current attempt; onConnectClicked resets it to 0.
     */
    private int wait4sensorCnt = 0;

    public SWRAdapter(DeviceEntry device, MainActivity mainActivity)
    {
        super("", 0, 0);
        // The tables are built first so the getOwn... lookups can scan allSensorProperties on any
        // instance.
        initStaticVars();
        this.mainActivity = mainActivity;
        // The BLE activity is taken from the application object, not from the device entry.
        bleActivity = ((MainApplication) mainActivity.getApplication()).getBleActivity();
        this.device = device;
    }

    // builds the sensor and frequency lookup tables once
    public static void initStaticVars(){
        // The sensor table is built only on the first call; later calls reuse it even if
        // SensorProperties has changed since.
        if (sensorID2textARR==null)
        {
            ArrayList<String> arr = new ArrayList<>();
            allSensorProperties = SensorProperties.getAllProperties();
            for (SensorPropertiesEntity curSensor: allSensorProperties)
            {
                // Each row adds three entries: the ID text, "C" plus the BLE name, and the display
                // name.
                arr.add(String.valueOf(curSensor.getId()));
                arr.add(sensorNamePrefix+curSensor.getBle_name());
                arr.add(curSensor.getName());
            }

            sensorID2textARR = new String[arr.size()];
            sensorID2textARR = arr.toArray(sensorID2textARR);

        }

        // All four maps are rebuilt together when any one of them is missing, so they always hold
        // the same rows.
        if(sensorID2Klartext ==null || sensorName2Klartext ==null || sensorName2ID ==null || sensorID2Name ==null) {
            sensorID2Klartext =new HashMap<>();
            sensorName2Klartext = new HashMap<>();
            sensorName2ID = new HashMap<>();
            sensorID2Name = new HashMap<>();

            for (int i = 0; i < sensorID2textARR.length;) {
                String pName=null;
                Integer sensorID = -1;
                // An empty ID text leaves sensorID at -1, and the row then goes only into
                // sensorName2Klartext.
                if (!"".equals(sensorID2textARR[i])) {
                    sensorID = Integer.parseInt(sensorID2textARR[i]);
                }
                // i advances three times per row, so the loop needs the array length to be a
                // multiple of three.
                i++;
                pName = sensorID2textARR[i++];
                String sensorKlartext = sensorID2textARR[i++];

                if (sensorID!=-1) {
                    sensorID2Klartext.put(sensorID, sensorKlartext);
                    // substring(1) removes the "C" prefix, so these keys are the bare BLE names.
                    sensorName2ID.put(pName.substring(1), sensorID);
                    sensorID2Name.put(sensorID,pName.substring(1));
                }

                // Keyed with the prefix still on; a later row with the same name overwrites an
                // earlier one.
                sensorName2Klartext.put(pName, sensorKlartext);
            }

        }
        // The frequency tables do not depend on the sensor table and are checked on every call.
        initFreqTables();
    }

    // builds the frequency lookup tables once; they need no sensor table
    private static void initFreqTables(){
        // freqVal2msHash is not part of this check, but it is created in the same block as the
        // other two.
        if (freqVal2textArr==null || freqVal2textHash==null)
        {
            freqVal2textArr = new ArrayList<>();
            freqVal2textHash = new HashMap<>();
            freqVal2msHash = new HashMap<>();


            String[] freqVal2textARRSorted = new String[freqVal2textARR.length];

            // One period per triple, which is 20 entries for the table shown.
            periods = new Long[freqVal2textARR.length/3];



            for (int i=0; i<freqVal2textARR.length;i=i+3)
            {

                // The third entry of each triple is the period in ms.
                periods[i/3]=Long.valueOf(freqVal2textARR[i+2]);
            }

            Arrays.sort(periods);


            // reorder the triples by ascending period
            for (int i=0; i< periods.length; i++)
            {
                // For each sorted period the triple with that period is copied into slot i;
                // periods must be unique, or a later match overwrites the slot and another slot
                // stays null.
                for (int j=0; j<freqVal2textARR.length; j=j+3)
                {
                    Long aL = Long.valueOf(freqVal2textARR[j+2]);

                    if (aL.equals(periods[i]))
                    {
                        freqVal2textARRSorted[i*3 + 0] = freqVal2textARR[j + 0];
                        freqVal2textARRSorted[i*3 + 1] = freqVal2textARR[j + 1];
                        freqVal2textARRSorted[i*3 + 2] = freqVal2textARR[j + 2];
                    }
                }


            }
            // From here the static triple table is in ascending period order, so getFreqVal2Pos
            // returns sorted positions: "14" (1 ms) is 0 and "13" (3600000 ms) is 19.
            freqVal2textARR = freqVal2textARRSorted;


            for (int i=0; i<freqVal2textARR.length;)
            {
                // Each iteration reads one triple through three i++, so i-2 and i-1 then point
                // back at the code and the text just read.
                freqVal2textArr.add(new Pair<String, String>(freqVal2textARR[i++].toLowerCase(), freqVal2textARR[i++]));
                freqVal2textHash.put(freqVal2textARR[i-2].toLowerCase(), freqVal2textARR[i-1]);
                freqVal2msHash.put(freqVal2textARR[i-2].toLowerCase(), Long.valueOf(freqVal2textARR[i++]).longValue());
            }
        }
    }


    /**
     * Returns the channel name stored for this sensor ID and channel; the first matching row wins
     * and its text is trimmed, otherwise the name reported in sensorInfo is kept.
     */
    public String getOwnParamName(CBSensorInfo sensorInfo)
    {
        String retStr = sensorInfo.getParamName();

        int curSensorID = sensorInfo.getId();
        int curChannelID = sensorInfo.getChannel();

        for (SensorPropertiesEntity curSensor: allSensorProperties)
        {
            if (curSensor.getChannel() == curChannelID && curSensor.getId() == curSensorID)
            {
                retStr = curSensor.getChannel_name().trim();
                break;
            }
        }

        return retStr;
    }

    /**
     * Same scan as getOwnParamName, returning the stored display minimum, or the reported default
     * minimum when no row matches.
     */
    public double getOwnDefaultRealMinValue(CBSensorInfo sensorInfo)
    {
        double retVal = sensorInfo.getDefaultRealMinValue();


        int curSensorID = sensorInfo.getId();
        int curChannelID = sensorInfo.getChannel();

        for (SensorPropertiesEntity curSensor: allSensorProperties)
        {
            if (curSensor.getChannel() == curChannelID && curSensor.getId() == curSensorID)
            {

                retVal = curSensor.getDisplay_min();
                break;
            }
        }

        return retVal;
    }

    /**
     * Same scan, returning the stored display maximum, or the reported default maximum when no row
     * matches.
     */
    public double getOwnDefaultRealMaxValue(CBSensorInfo sensorInfo)
    {
        double retVal = sensorInfo.getDefaultRealMaxValue();

        int curSensorID = sensorInfo.getId();
        int curChannelID = sensorInfo.getChannel();

        for (SensorPropertiesEntity curSensor: allSensorProperties)
        {
            if (curSensor.getChannel() == curChannelID && curSensor.getId() == curSensorID)
            {

                retVal = curSensor.getDisplay_max();
                break;
            }
        }

        return retVal;
    }

    /**
     * Same scan, returning the stored unit, trimmed, when a row matches the sensor ID and channel.
     */
    public String getOwnUnit(CBSensorInfo sensorInfo)
    {
        String retStr = sensorInfo.getParamName();

        int curSensorID = sensorInfo.getId();
        int curChannelID = sensorInfo.getChannel();

        for (SensorPropertiesEntity curSensor: allSensorProperties)
        {
            if (curSensor.getChannel() == curChannelID && curSensor.getId() == curSensorID)
            {

                retStr = curSensor.getUnit().trim();
                break;
            }
        }

        return retStr;
    }


    /**
     * Maps a period in ms to a position in periods: the index of an exact match, otherwise the
     * index of the first longer period, otherwise periods.length. For example 100 gives 6, 300
     * gives 8 (500 ms) and 5000000 gives 20. The frequency tables must already be built.
     */
    public static int getPeriod2Pos(Long aPeriod)
    {
        int retPos = periods.length;
        int minPos = 0;
        int posAdd=-1;
        for (int i=0; i<periods.length; i++)
        {
            if (periods[i].compareTo(aPeriod)<0 && i>minPos) minPos=i;

            // Because periods ascends, the first greater index is kept and every later one fails
            // i<retPos.
            if (periods[i].compareTo(aPeriod)>0 && i<retPos) retPos=i;

            if (periods[i].compareTo(aPeriod)==0) posAdd=i;
        }

        if (posAdd!=-1)
            retPos = posAdd;

        return retPos;
    }


    /**
     * Looks up the period in ms; the code must already be lowercase, and an unknown code gives
     * null.
     */
    public static Long getFreqVal2ms(String aFreqVal)
    {
        return freqVal2msHash.get(aFreqVal);
    }

    /**
     * Case-insensitive linear search over the sorted triples, where the triple's start index
     * divided by 3 is the position: "06" sits at index 18 and gives 6. An unknown code gives 20,
     * one past the last position.
     */
    public static int getFreqVal2Pos(String aFreqVal)
    {
        int retVal=freqVal2textARR.length;
        for (int i=0; i<freqVal2textARR.length;i=i+3)
        {
            if (freqVal2textARR[i].toLowerCase().equals(aFreqVal.toLowerCase()))
            {
                retVal = i;
                break;
            }
        }

        return retVal/3;
    }


    /**
     * Case-insensitive lookup of the display text; HashMap.get gives null for an unknown code.
     */
    public static String getFreqVal2text(String aFreqVal)
    {
        String retVal = "";

        retVal = freqVal2textHash.get(aFreqVal.toLowerCase());

        return retVal;
    }

    /**
     * aPos indexes the period-sorted list, so a result of getPeriod2Pos or getFreqVal2Pos can be
     * passed in; any position outside 0 to 19 makes ArrayList.get throw.
     */
    public static String getFreqPos2text(int aPos)
    {
        String retVal = "";

        retVal = freqVal2textArr.get(aPos).second;

        return retVal;
    }

    /**
     * Returns the lowercased code at a sorted position, so 0 gives "14".
     */
    public static String getFreqPos2Val(int aPos)
    {
        String retVal = "";

        retVal = freqVal2textArr.get(aPos).first;

        return retVal;
    }

    /**
     * Finds the code whose rate, 1000 divided by the period, equals aFreq exactly: 50.0 gives "04"
     * and 0.5 gives "0a". Any other value keeps "06". Returned codes are lowercase.
     */
    public static String getFreq2Val(double aFreq)
    {
        String retVal = "06";

        for (String curFreqVal : freqVal2msHash.keySet()) {
            if (aFreq==1000.0/getFreqVal2ms(curFreqVal)) {
                retVal = curFreqVal;
            }
        }



        return retVal;
    }


    /**
     * Picks the fastest table rate that is not above aFreq: 30 Hz gives "05" (20 Hz) and 1000 Hz
     * gives "14". If aFreq is below every table rate, "06" is kept. Unlike getFreq2Val, it builds
     * the frequency tables itself.
     */
    public static String getFreq2ValEquivalentWiLi(double aFreq)
    {
        initFreqTables();
        String retVal = "06";
        double curBestFreq=0;

        for (String curFreqVal : freqVal2msHash.keySet()) {
            double curFreq = 1000.0/getFreqVal2ms(curFreqVal);
            if (aFreq>=curFreq && curBestFreq < curFreq) {
                curBestFreq = curFreq;
                retVal = curFreqVal;
            }
        }



        return retVal;
    }

    @Override
    public boolean isConnected(){
        // Needs both a created sensor and the parent's connected flag.
        return sensor!=null && super.getConnected();
    }

    public static void setConnectDeviceListener(StatusUpdate aListener)
    {
        connectDeviceListener = aListener;
    }

    @Override
    public String getDeviceMAC()
    {
        String retVal="";
        retVal = device.getDeviceMAC();

        return retVal;
    }

    /**
     * Sets the static connectDeviceListener to interfaceupdate, so setStatusUpdateFunction must
     * run first or the check loop does nothing; the first check runs WAIT4SENSOR ms after the
     * prepare request.
     */
    @Override
    public void onConnectClicked(final ConnectionStatusListener aListener)
    {

        ArrayList<String> deviceList = new ArrayList<>();
        deviceList.add(device.getDeviceMAC());

        connectDeviceListener = interfaceupdate;
        wait4sensorCnt = 0;
        bleActivity.prepareConnectDevice(deviceList);
        wait4sensorHandler.postDelayed(wait4sensorCheckLoop,WAIT4SENSOR);
    }

    @Override
    public void onDisconnectClicked(ConnectionStatusListener statusListener) {
        // Needs a sensor; getSensor() returns null before setSensor and after removeSensor.
        getSensor().disconnect();
    }


    @Override
    public Sensor getSensor()
    {
        return sensor;
    }

    /**
     * Creates the sensor for a table type and records type plus SWRSENSORS as sensorid. It shows
     * the calibrate menu when any channel reports a calibration value of 1 or more, and the mode
     * menu when the sensor offers more than one mode.
     */
    @Override
    public void setSensor(int sensorType)
    {
        sensor = createBareSensor(sensorType,this);

        setSensorid(sensorType + SWRSENSORS);

        // Five slots, so the sensor may report at most five channels here; unused slots stay -1
        // and never count.
        int[] calibrationPresent = new int[] {-1,-1,-1,-1,-1};
        for (int i=0; i<sensor.getChannelsCount(0); i++) {
            calibrationPresent[i] = sensor.getChannelCalibration(i);
        }

        boolean showCalibrMenu = false;
        for (int aCh=0; aCh<calibrationPresent.length; aCh++)
        {
            if (calibrationPresent[aCh]>=1)
                showCalibrMenu=true;
        }

        if (!showCalibrMenu)
            mainActivity.setMenuCalibrateVisibility(false);
        else
            mainActivity.setMenuCalibrateVisibility(true);


        boolean showModesMenu = false;

        MainApplication mainApplication = (MainApplication) mainActivity .getApplication();
        if (sensor.getModes(mainApplication).size() > 1) {
            showModesMenu = true;
        }

        if (!showModesMenu) mainActivity.setMenuModeVisibility(false);
        else                mainActivity.setMenuModeVisibility(true );
    }

    /**
     * Maps a table sensor type to its SWRSensor class, and several types share a class (23 and 28
     * both give SWROxygen). Unknown types return null. aSensorAdapter must be an SWRAdapter,
     * because every branch casts it.
     */
    @Override
    public Sensor createBareSensor(int sensorType, AbstractSensorAdapter aSensorAdapter)
    {
        SWRSensor tempSensor = null;

        switch (sensorType) {
            case 1:
                tempSensor = new SWRAbsolutePressure((SWRAdapter) aSensorAdapter);
                break;
            case 3:
                tempSensor = new SWRMagneticInductionIntensity((SWRAdapter) aSensorAdapter);
                break;
            case 7:
                tempSensor = new SWRForce((SWRAdapter) aSensorAdapter);
                break;
            case 23:
            case 28:
                tempSensor = new SWROxygen((SWRAdapter) aSensorAdapter);
                break;
            case 31:
                tempSensor = new SWRRelativeHumidity((SWRAdapter) aSensorAdapter);
                break;
            case SWRColorimeter.COLORIMETERm0:
            case SWRColorimeter.COLORIMETERm1:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case SWRColorimeter.COLORIMETERm2:
                tempSensor = new SWRColorimeter((SWRAdapter) aSensorAdapter);
                break;
            case SWRIonCu.SENSORID:
                tempSensor = new SWRIonCu((SWRAdapter) aSensorAdapter);
                break;
            case 30:
                tempSensor = new SWRTemperature((SWRAdapter) aSensorAdapter);
                break;
            case 148:
            case 121:
                tempSensor = new SWRSpirometer((SWRAdapter) aSensorAdapter);
                break;
            case 149:
                tempSensor = new SWRThermoCouple((SWRAdapter) aSensorAdapter);
                break;
            case 27:
                tempSensor = new SWREKG((SWRAdapter) aSensorAdapter);
                break;
            case 152:
                tempSensor = new SWRSurfaceTemperature((SWRAdapter) aSensorAdapter);
                break;
            case SWRDropCounter.SWRDROPCOUNTER:
                tempSensor = new SWRDropCounter((SWRAdapter) aSensorAdapter);
                break;
            case 150:
            case 97:
                tempSensor = new SWRPhotogate((SWRAdapter) aSensorAdapter);
                break;
            case SWRIonK.SENSORID:
                tempSensor = new SWRIonK((SWRAdapter) aSensorAdapter);
                break;
            case 76:
                tempSensor = new SWRCO2((SWRAdapter) aSensorAdapter);
                break;
            case SWRIonCa.SENSORID:
                tempSensor = new SWRIonCa((SWRAdapter) aSensorAdapter);
                break;
            case SWRIonCl.SENSORID:
                tempSensor = new SWRIonCl((SWRAdapter) aSensorAdapter);
                break;
            case SWRIonNa.SENSORID:
                tempSensor = new SWRIonNa((SWRAdapter) aSensorAdapter);
                break;
            case SWRIonNH4.SENSORID:
                tempSensor = new SWRIonNH4((SWRAdapter) aSensorAdapter);
                break;
            case SWRIonNO3.SENSORID:
                tempSensor = new SWRIonNO3((SWRAdapter) aSensorAdapter);
                break;
            case 18:
                tempSensor = new SWRCurrent((SWRAdapter) aSensorAdapter);
                break;
            case 21:
                tempSensor = new SWRORP((SWRAdapter) aSensorAdapter);
                break;
            case 104:
                tempSensor = new SWRLight((SWRAdapter) aSensorAdapter);
                break;
            case 105:
                tempSensor = new SWRAcceleration((SWRAdapter) aSensorAdapter);
                break;
            case 106:
                tempSensor = new SWRUV((SWRAdapter) aSensorAdapter);
                break;
            case 108:
                tempSensor = new SWRMotion((SWRAdapter) aSensorAdapter);
                break;
            case SWRpH.SWRPH:
                tempSensor = new SWRpH((SWRAdapter) aSensorAdapter);
                break;
            case SWRConductivity.SWRCONDUCTIVITY:
                tempSensor = new SWRConductivity((SWRAdapter) aSensorAdapter);
                break;
            case 78:
                tempSensor = new SWRHeartRate((SWRAdapter) aSensorAdapter);
                break;
            case 151:
                tempSensor =new SWRWRTemperature((SWRAdapter)aSensorAdapter);
                break;
            case SWRRadioActivity.SWRRADIOACTIVITY:
                tempSensor =new SWRRadioActivity((SWRAdapter)aSensorAdapter);
                break;
            case 113:
                tempSensor =new SWRRotary((SWRAdapter)aSensorAdapter);
                break;
            case 60:
                tempSensor =new SWRVoltage((SWRAdapter)aSensorAdapter);
                break;
            default: return null ;
        }

        return tempSensor;
    }

    /**
     * Tags the status listener with the offset id; interfaceupdate must already be set.
     */
    public void setSWRSensorInterfaceupdate(int sensorType)
    {
        interfaceupdate.setSensorId(SWRSENSORS+sensorType);
    }

    @Override
    public void removeSensor()
    {
        // After this, isConnected is false and getNumberOfChannelsToDisplay returns 0.
        sensor = null;
    }

    @Override
    public void setStatusUpdateFunction(StatusUpdate func)
    {
        interfaceupdate = func;
    }


    @Override
    public void setMeasuringRateInHz(float value, Runnable function)
    {
        // Only stores the rate, which getSampleRateInHz returns from then on.
        sampleRateMeasure = value;
    }

    @Override
    public byte[] createMessage(byte[] messageBody, DataListener dataListener, int src, int dst) {
        // Returns an empty message.
        return new byte[0];
    }

    /**
     * In this adapter, the start, stop, identify and idle requests have empty bodies.
     */
    @Override
    public void onStartClicked(int sensorID, ConnectionStatusListener statusListener) {

    }

    @Override
    public void onStopClicked(ConnectionStatusListener statusListener) {

    }

    @Override
    public void onIdentifyClicked(ConnectionStatusListener statusListener) {

    }

    @Override
    public void onStartIdleClicked(ConnectionStatusListener statusListener) {

    }

    @Override
    public void onStopIdleClicked(ConnectionStatusListener statusListener) {

    }

    @Override
    public boolean writeBuffer(byte[] buffer) {
        // Returns false on every call.
        return false;
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public int getNumberOfChannelsToDisplay() {
        int retChannel;

        // 0 when there is no sensor.
        if(sensor!=null)
        {
            retChannel = sensor.getChannelsCount(1);
        }
        else
        {
            retChannel = 0;
        }

       return retChannel;
    }

    /**
     * Getter sampleRateMeasure
     * @return The preselected measure rate for local usage
     */

    @Override
    public double getSampleRateInHz()
    {
        // 0.0 marks an unset rate: the sensor's default is taken, or 1 Hz when there is no sensor,
        // and that value stays until it is set again.
        if (sampleRateMeasure==0.0) {
            if (sensor != null) sampleRateMeasure = (float) sensor.getDefaultSampleRate();
            else sampleRateMeasure = 1;
        }
        return sampleRateMeasure;
    }

    public static String devNam2Klartext(String aDevNam)
    {
        String retVal = UNKNOWNSENSOR;

        initStaticVars();
        // The lookup key includes the "C" prefix, that is "C" plus a BLE name.
        if (sensorName2Klartext.keySet().contains(aDevNam)) {
            retVal = sensorName2Klartext.get(aDevNam);
        }
        return retVal;
    }

    public static Integer devNam2ID(String aDevNam)
    {
        Integer retVal = -1;

        initStaticVars();

        // Characters 1 to 4 of the device name form the key, skipping the first character, and the
        // stored ID plus SWRSENSORS is returned. If "ABCD" maps to 45, then "xABCDyz" gives 1045.
        // Shorter names and unknown keys give -1.
        if (aDevNam.length()>=5) {
            if (sensorName2ID.keySet().contains(aDevNam.substring(1, 5))) {

                retVal = sensorName2ID.get(aDevNam.substring(1, 5))+SWRSENSORS;

            }
        }
        return retVal;
    }

    public static String devID2Nam(int aDevID)
    {

        initStaticVars();

        // Reverse of devNam2ID for the bare name, so 1045 gives the name stored for 45; ids below
        // SWRSENSORS and unknown ids give "XXXX".
        if (aDevID>=SWRSENSORS && sensorID2Name.keySet().contains(aDevID-SWRSENSORS))
        {
            return sensorID2Name.get(aDevID-SWRSENSORS);
        }
        return "XXXX";
    }

    public static String devID2Klartext(Integer aDevID)
    {
        String retVal = UNKNOWNSENSOR;
        // aDevID must not be null, since this subtraction unboxes it.
        aDevID = aDevID - SWRSENSORS;
        initStaticVars();
        if (sensorID2Klartext.keySet().contains(aDevID))
        {
            retVal = sensorID2Klartext.get(aDevID);
        }
        return retVal;
    }


    @Override
    public void createClientConnection(ConnectionStatusListener aListener){

    }

    @Override
    public Integer getUnusedId() {
        return null;
    }

    @Override
    public StatusUpdate getUIInterface() {
        return null;
    }

    @Override
    public HashMap<Integer,ChannelInfo> getVirtChannelInfo()
    {
        // Returns the live map, so changes made by the caller also change this adapter's channels.
        return virtChannelInfo;
    }

    public HashMap<Integer,ChannelInfo> removeVirtChannelInfo(int aChannel)
    {
        // Removes the entry if it is present and returns the same map.
        if (virtChannelInfo.keySet().contains(aChannel)) {
            virtChannelInfo.remove(aChannel);
        }
        return virtChannelInfo;
    }

    public HashMap<Integer,ChannelInfo> addVirtChannelInfo(int aChannel, ChannelInfo aChanInfo)
    {
        // Replaces any entry already held for this channel.
        virtChannelInfo.put(aChannel,aChanInfo);
        return virtChannelInfo;
    }

    public int getRealSensorChannelFromSWRVirtChannel(int aVirtualChannel)
    {
        // Stays -1 when the virtual channel has no entry.
        int retChannel = -1;
        ChannelInfo tempChannelInfo = virtChannelInfo.get(aVirtualChannel);

        if (tempChannelInfo!=null)
        {
            retChannel = tempChannelInfo.getChannel();
        }
        return retChannel;
    }

    /**
     * Returns the virtual channel numbers in ascending order, so keys {3, 0, 1} give [0, 1, 3].
     */
    public Integer[] getSortedChannels() {
        Set<Integer> curChannels = getVirtChannelInfo().keySet();

        Integer[] sortedChannels = new Integer[curChannels.size()];

        curChannels.toArray(sortedChannels);
        Arrays.sort(sortedChannels);

        return sortedChannels;
    }




    @Override
    public String getCurentFrequency() {
        return curentFrequency;
    }

    /**
     * Returns this for chaining and sends nothing to the device.
     */
    public SWRAdapter setCurentFrequency(String curentFrequency) {
        this.curentFrequency = curentFrequency;
        return this;
    }

    @Override
    public void setSensorCommand(final int aSensorid, final int aCommand) {
    }

    /**
     * With aForce the code is sent through the BLE activity and then stored; without it, only
     * curentFrequency changes.
     */
    public void setAdapterFrequency(final String aFrequency, boolean aForce)
    {
        if (aForce==true)
        {
            setAdapterFrequency(aFrequency);
        }
        else
        {
            setCurentFrequency(aFrequency);
        }

    }

    /**
     * Runs each BLE step on its own thread but joins it, so the caller blocks. For most sensors
     * that is about 2.25 s: 1000 ms before the command, the command plus 1000 ms, then 250 ms.
     * Excluded types skip the command step, and photogates also skip the 250 ms.
     */
    private void setAdapterFrequency(final String aFrequency)
    {
        try {
            // Only pauses SWR_OP_WAIT ms before the command thread is started.
            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        Thread.sleep(SWR_OP_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            Thread thread2 = new Thread() {
                @Override
                public void run() {
                    super.run();

                    // The code is hex text, so "0A" is sent as 10 and "14" as 20.
                    bleActivity.setFrequency(Integer.parseInt(aFrequency,16));

                    try {
                        Thread.sleep(SWR_OP_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            Thread thread3 = new Thread() {
                @Override
                public void run() {
                    super.run();

                    bleActivity.getSensorInfo();

                    try {
                        Thread.sleep(SWR_OP_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            thread1.start();
            thread1.join();

            // these sensors and the photogates get no frequency command
            HashSet<Integer> temp = new HashSet<>(Arrays.asList(new Integer[]{new Integer(135), new Integer(136), new Integer(36)}));
            for (Integer curId: SWRPhotogate.SWRPHOTOGATE) {
                temp.add(new Integer(curId));
            }
            // Sensor types are compared here with the SWRSENSORS offset removed.
            if (!temp.contains(getSensorid()-SWRSENSORS))
            {
                thread2.start();
                thread2.join();
            }
            // Stored even when no command was sent; an interrupt during an earlier join jumps to
            // the catch and skips this line.
            setCurentFrequency(aFrequency);

            if (!SWRPhotogate.SWRPHOTOGATE.contains(getSensorid()-SWRSENSORS)) {
                Thread.sleep(250);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void setEnergySensorRange(byte[] message, DataListener dataListener) {

    }


    @Override
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public void setDeviceParam(int[] indicesList, int length, DataListener dataListener) {

    }

    @Override
    public void setSensorOperationMode(int command, int intervalByteHigh, DataListener dataListener) {

    }

    @Override
    public void setSensorOperationMode(int command, DataListener dataListener) {

    }

    @Override
    public void setSensorChannelMask(int channelMask, DataListener dataListener) {

    }

    @Override
    public void updateNumberOfVisibleChannels(int value) {

    }

    @Override
    public void getWirelessLinkVersionInfo(DataListener dataListener) {

    }

    @Override
    public void setSensorRange(int channelNumber, int rangeMode, DataListener dataListener) {

    }

    @Override
    public void getSensorCalibrationParameters(int channelNumber, DataListenerVariation2 dataListener) {

    }

    /**
     * aChannel must have an entry in virtChannelInfo. Mode 2 with aYVal sends two-point data, mode
     * 2 without aYVal falls back to mode 1, and mode 1 sends one offset. Sensor info is then
     * requested again after 2 s, so the caller blocks for at least 2.5 s.
     */
    public void calibrateChannel(final MainApplication aMainApplication, final MainActivity activity, final int aChannel, int aMode, final double[] aXVal, final double[] aYVal)
    {
        ((MainApplication) activity.getApplication()).getBleActivity();

        ChannelInfo tempChannelInfo = virtChannelInfo.get(aChannel);
        double curKValue = tempChannelInfo.getkVal();

        HashSet<Integer> transmitBits = new HashSet<>(Arrays.asList(new Integer[]{44, 40, 61, 63, 41, 42, 43}));
        HashSet<Integer> scaleSensors = new HashSet<>(Arrays.asList(new Integer[]{20, 107}));

        double value2=0;
        if (aYVal != null) value2 = aYVal[1];
        // Scales the slope by the channel's decimal places: accuracy 2 gives 100, so aXVal[1] of
        // 1.5 becomes 150.
        double curFactor = Math.pow(10,tempChannelInfo.getAccuracy());

        double curLinearRegVal = 0;
        if (aXVal != null) curLinearRegVal = aXVal[1] * curFactor;

        double curStartValReal =0;
        if (aXVal != null) curStartValReal = aXVal[0];
        double curEndValReal=0;
        if (aYVal != null) curEndValReal = aYVal[0];

        int newPunktMiddle=0,newPunktHigh=0;


        // The status and the command interval are set, and 500 ms pass, before any calibration
        // data is sent.
        bleActivity.setSwrConnectionStatus(SWRBluetoothActivity.SWRConnectionStatus.GETSENSINFO);
        bleActivity.setCmdInterval(SWR_OP_WAIT_SHORT);

        try {
            Thread.sleep(SWR_OP_WAIT_SHORT);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        if (aMode==2)
        {
            if (aYVal != null) {
                activity.unregisterCalibraResult();

                String curMAC = getDeviceMAC();
                int cursensId = tempChannelInfo.getSensorID();
                int localnPunktLow = (int) Math.round(aXVal[0]);
                int localnPunktMiddle = (int) Math.round(aXVal[0]);
                int localnPunktHigh = (int) Math.round(aYVal[0]);
                double localnSteigungLow = aXVal[1];
                double localnSteigungHigh = aYVal[1];
                double curMinValue = tempChannelInfo.getMinValue();
                double curMaxValue = tempChannelInfo.getMaxValue();
                int curAccuracy = tempChannelInfo.getAccuracy();


                // Only these sensor types get setDemarcateInfo, and for the transmitBits group the
                // low point is forced to 0.
                if (transmitBits.contains(getSensorid()-SWRSENSORS) || scaleSensors.contains(getSensorid()-SWRSENSORS)) {

                    if (transmitBits.contains(getSensorid()-SWRSENSORS)) {
                        localnPunktLow = 0;
                    }

                    bleActivity.setDemarcateInfo(aChannel, localnPunktLow, localnPunktMiddle, localnPunktHigh, localnSteigungLow, localnSteigungHigh);
                }




                // 1096 is type 96 with the offset. If the middle point is above the high point,
                // points and slopes are passed in swapped order so the points ascend: middle 800
                // and high 300 give 300, 300, 800, with the high slope first.
                if (getSensorid() == 1096) {
                    if (localnPunktMiddle > localnPunktHigh) {
                        bleActivity.setIonDemarcateInfo(curMAC, cursensId, localnPunktHigh, localnPunktHigh, localnPunktMiddle, localnSteigungHigh, localnSteigungLow, curMinValue, curMaxValue, curAccuracy);
                    } else {
                        bleActivity.setIonDemarcateInfo(curMAC, cursensId, localnPunktLow, localnPunktMiddle, localnPunktHigh, localnSteigungLow, localnSteigungHigh, curMinValue, curMaxValue, curAccuracy);
                    }
                }

            } else {
                // without a second point fall back to single point calibration
                aMode = 1;
            }
        }

        if (aMode==1)
        {
            // With a slope, the middle point is the scaled value minus the channel's low value,
            // divided by k, and the high point is aXVal[0] rounded, so aXVal must then be
            // non-null. For example 150, low 50 and k 2 give a middle of 50, and aXVal[0] of 120
            // gives an offset of 120 - 50 = 70.
            if (curKValue!=0) {
                newPunktMiddle = (int) Math.round( ((curLinearRegVal - (double)tempChannelInfo.getLowValue()) / curKValue) );
                newPunktHigh = (int) Math.round(aXVal[0]);
            }
            else {
                // Without a slope both points are 2^12/2 = 2048, so the offset sent is 0.
                newPunktMiddle = (int)( Math.pow(2,12)/2 );
                newPunktHigh = newPunktMiddle;
            }
            newPunktMiddle = newPunktHigh-newPunktMiddle;

            bleActivity.setCalibrateInfo(aChannel, newPunktMiddle);

        }

        // Waits 2 s before asking for sensor info again; it is joined below, so the caller waits
        // too.
        Thread thread3 = new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    Thread.sleep(2000);
                    bleActivity.getSensorInfo();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };


        try {
            thread3.start();
            thread3.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs a sensor. The status is set to GETSENSINFO before the sensor's own init, and
     * initWait4Update runs before the info request thread starts. That thread is joined, so the
     * caller blocks for the request plus about 1 s.
     */
    public void initSensor()
    {
        Thread thread4 = new Thread() {
            @Override
            public void run() {
                super.run();

                bleActivity.getSensorInfo();

                try {
                    Thread.sleep(SWR_OP_WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };


        bleActivity.setSwrConnectionStatus(SWRBluetoothActivity.SWRConnectionStatus.GETSENSINFO);
        sensor.initSensor(bleActivity);

        try {
            ((MainApplication) mainActivity.getApplication()).getBleActivity().initWait4Update();


            thread4.start();
            thread4.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public ArrayList<String> getFrequencyList() {
        return frequencyList;
    }

    public SWRAdapter setFrequencyList(ArrayList<String> frequencyList) {
        this.frequencyList = frequencyList;
        return this;
    }

    @Override
    public ArrayList<String> modifyFrequencyList()
    {
        // Starts from the stored list, which may be null, and lets the sensor modify it when there
        // is one.
        ArrayList<String> retList = getFrequencyList();

        if (sensor!=null)
        {
            retList = sensor.modifyFrequencyList(retList);
        }

        return retList;
    }

    /**
     * A Handler built without arguments binds to the Looper of the thread that creates the
     * adapter, so the check loop runs on that thread.
     */
    Handler wait4sensorHandler = new Handler();

    // polls until the connection attempt times out, then reports sensors that did not connect
    Runnable wait4sensorCheckLoop = new Runnable() {
        @Override
        public void run() {
            // A null listener stops the loop without reposting, which happens once any adapter has
            // timed out.
            if (connectDeviceListener !=null) {
                if (wait4sensorCnt >= WAIT4SENSORXTIMES) {
                    MainApplication aMainApplication = MainApplication.getMainApplication();
                    Collection<AbstractSensorAdapter> values = aMainApplication.getSensorAdapterArrayList().values();
                    // When no adapters are registered, the listener is only told that the
                    // connection closed.
                    if (values.size() == 0)
                        connectDeviceListener.onSensorConnectionClosed();
                    else
                    {
                        boolean singleSampleFound = false;
                        ArrayList<String> macList = new ArrayList<>();
                        ArrayList<String> deviceList = new ArrayList<>();
                        for (AbstractSensorAdapter curAdapter: values)
                        {
                            // Any adapter whose device kind is 2 makes the code below set the BLE
                            // status to SINGLESAMPLE.
                            if (curAdapter.getDevice().getKindOf() == 2)
                            {
                                singleSampleFound = true;
                            }
                            // Adapters still without a sensor count as not connected: their MACs
                            // go to clearSomeSWRData and their names into the broadcast.
                            if (curAdapter.getSensor()==null)
                            {
                                macList.add(curAdapter.getDevice().getDeviceMAC());
                                deviceList.add(curAdapter.getDevice().getSensorSelectDeviceName()+" - "+curAdapter.getDevice().getDeviceDescription());
                            }
                        }

                        if (singleSampleFound==true)
                        {
                            aMainApplication.getBleActivity().setSwrConnectionStatus(SWRBluetoothActivity.SWRConnectionStatus.SINGLESAMPLE);
                        }

                        aMainApplication.clearSomeSWRData(macList);

                        if (deviceList.size()>0)
                        {
                            String outStr = "";
                            for (String curDeviceName : deviceList) {
                                // One device per line: the select name, a dash, then the
                                // description.
                                outStr += curDeviceName + '\n';
                            }

                            Intent broadCastIntent = new Intent("com.aldelix.measure.TestActivity.NOTCONNECTEDSENSORSHANDLER");
                            broadCastIntent.putExtra("com.aldelix.measure.TestActivity.NOTCONNECTEDSENSORS", outStr);
                            aMainApplication.sendBroadcast(broadCastIntent);
                        }

                    }
                    // Cleared before the progress bar is hidden and scanning restarts, so no
                    // further checks run.
                    connectDeviceListener = null;

                    MainActivity mainActivity = MainApplication.getMainActivity();
                    mainActivity.setProgressBarWait(View.GONE);
                    bleActivity.startScanDeviceSWR();
                } else {
                    // Not timed out yet: count this check and check again after WAIT4SENSOR ms.
                    wait4sensorCnt++;
                    wait4sensorHandler.postDelayed(wait4sensorCheckLoop, WAIT4SENSOR);
                }
            }
        }
    };


}
