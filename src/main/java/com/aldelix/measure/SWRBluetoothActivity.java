/*
 * Tracks the BLE sensors seen by scans, runs the connection handshake for them as a state machine
 * held in swrConnectionStatus, and turns incoming lab data into sensor channel values and chart
 * updates. Scan results fill deviceList, which a 10 s cleaner prunes; add and remove broadcasts
 * tell the UI about every change. A list of connected MACs reaches updateDeviceState, which moves
 * through CONNECT, GETDEVINFO (updateDeviceInfo), GETSENSINFO and PREPAREMEASURE
 * (updateSensorInfo, which builds the ChannelInfo maps) to SINGLESAMPLE. A 333 ms handler loop
 * switches between SINGLESAMPLE and RECORD following MainApplication.isRecording and starts the
 * matching collection. updateLabData sends each batch to computeSingleCollectData, or buffers it
 * in swrLabDataInfoCache for computeContinuouslyCollectData. Background threads, the main looper
 * and broadcasts all share the status, SWRDevices, deviceList and virtChanValueList.
 */
package com.aldelix.measure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.teldazo.device.protocol.BLEDeviceInfo;
import com.teldazo.device.protocol.CBSensorInfo;
import com.teldazo.util.LabDataInfo;
import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.BluetoothFilterUtil;
import com.aldelix.adapters.BluetoothStateInfo;
import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.SWRLabDataInfoCache.SWRLabDataInfoCache;
import com.aldelix.sensors.SWRPhotogate;
import com.aldelix.sensors.SWRSensor;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import utils.BaseActivityWrapper;
import utils.SimpleYesNoDialog;

public class SWRBluetoothActivity extends BaseActivityWrapper implements MainApplication.ModeWasSetListener {
    /**
     * Broadcast action handled by GetLastMeasurementReceiver, which flushes and drops the
     * continuous-data cache; the RECORD branch of sampleSensorRun registers it when it creates the
     * cache.
     */
    public static final String GETLASTMEASUREMENTHANDLER = "com.aldelix.measure.SWRBluetoothActivity.GETLASTMEASUREMENTHANDLER";
    /**
     * The SWR* strings that follow serve either as broadcast actions (SWRADDDEVICES,
     * SWRREMDEVICES, SWRUPDATEDEVICES) or as extra keys on the device broadcasts; SWRUPDATEFORCE
     * carries SWRUPDATEFORCEKILL or SWRUPDATEFORCENOKILL as its value.
     */
    public static final String SWRUPDATESELECTDEVICENAME = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATESELECTDEVICENAME";
    public static final String SWRADDDEVICES = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRADDDEVICES";
    public static final String SWRREMDEVICES = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRREMDEVICES";
    public static final String SWRUPDATEDEVICENAME = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICENAME";
    public static final String SWRUPDATEDEVICEDISPLAYNAME = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEDISPLAYNAME";
    public static final String SWRUPDATEDEVICEMAC = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICEMAC";
    public static final String SWRUPDATEFORCE = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEFORCE";
    public static final String SWRUPDATEFORCEKILL = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEFORCEKILL";
    public static final String SWRUPDATEFORCENOKILL = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEFORCENOKILL";
    public static final String SWRUPDATEDEVICES = "com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICES";
    /**
     * While above zero, computeSingleCollectData drops every value whose adapter has sensor id
     * 1098 from one batch and then decrements this counter, so a value of 2 filters the next two
     * single batches.
     */
    public static int ignoreNextSWRData = 0;
    /**
     * Indices into the whatHappend flag array of updateDeviceState.
     */
    private final int DEVICESTATEACTION_ADD = 0;
    private final int DEVICESTATEACTION_DEL = 1;
    private final int DEVICESTATEACTION_NIX = 2;
    /**
     * Set by the constructor and returned by getThat, so it holds the most recently constructed
     * instance.
     */
    private static SWRBluetoothActivity that;
    private ThreadGroup threadGroup = null;
    /**
     * Devices seen by the scan, each stamped with its last-seen time; adds, removals and clears
     * take deviceListLock and send their broadcast while holding it.
     */
    private ArrayList<BluetoothStateInfo> deviceList = new ArrayList<>();
    private SWRConnectionStatus swrConnectionStatus = SWRConnectionStatus.DISCONNECTED;
    /**
     * Connected devices keyed by the lowercase MAC as updateDeviceState receives it; comparing
     * this map with each new connection list shows which devices appeared or vanished.
     */
    private HashMap<String, BluetoothDevice> SWRDevices = new HashMap<>();
    /**
     * Lowercase addresses that sent device info while in CONNECT; once its size equals the adapter
     * count, sensor info is requested. prepareConnectDevice clears it.
     */
    private HashSet<String> devInfoCnt = new HashSet<>();
    /**
     * Indexed by virtual channel; each entry is {zero-based sample index, value, raw AD value, 1/0
     * up-side flag}, and a null slot 0 means that channel has no data yet. It grows on demand and
     * is cleared when devices connect or a channel is removed.
     */
    ArrayList<Object[]> virtChanValueList = new ArrayList<>();
    /**
     * Created on the first RECORD tick and set back to null by GetLastMeasurementReceiver; it
     * buffers continuous batches until enough arrive to compute.
     */
    SWRLabDataInfoCache swrLabDataInfoCache = null;
    /**
     * Serializes the worker threads that updateSensorInfo starts, so channel maps and status
     * changes from one info finish before the next info is handled.
     */
    Object updateSensorInfoLock = new Object();
    private ReentrantLock deviceListLock = new ReentrantLock();
    private MainApplication app = null;
    /**
     * Debounce marker for sensor info that arrives during IGNORESENSORINFO: 1 means info came in
     * since the last check, 0 means it has gone quiet.
     */
    private int ignoreSensorInfoCnt = 0;
    private Handler ignoreSensorInfoHandler = new Handler();
    /**
     * Runs a second after arming. If no info arrived since the last run it forces
     * updateDeviceState with the connected devices; otherwise it clears the marker and checks
     * again a second later. Example: info at 0 s arms it; at 1 s the marker is 1, so it resets;
     * with nothing new, at 2 s the forced update starts the handshake.
     */
    private Runnable ignoreSensorInfoRun = new Runnable() {
        @Override
        public void run() {
            if (ignoreSensorInfoCnt==0)
                updateDeviceState(getConnectedDevices(), true);
            else{
                ignoreSensorInfoCnt = 0;
                ignoreSensorInfoHandler.postDelayed(ignoreSensorInfoRun, 1000);
            }
        }
    };

    /**
     * Android creates the activity through this constructor; storing this makes the instance
     * reachable through the static getThat.
     */
    public SWRBluetoothActivity() {
        that = this;
    }

    /**
     * Registers with the application, starts the BLE service and opens MainActivity without
     * animation, then starts the 333 ms sample loop and the 10 s device-list cleaner. app is
     * assigned after the posts; the posted runnables run on the main looper only after onCreate
     * returns, so they see it set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getMainApplication().setBleActivity(this);
        startBleService();
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        sampleSensorHandler.postDelayed(sampleSensorRun, 333);
        threadGroup = new ThreadGroup("SWRBLE");
        deviceListCleanerHandler.postDelayed(deviceListCleanerRun, 10000);
        app = MainApplication.getMainApplication();
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /**
     * Empties the scan list under the lock; no remove broadcasts are sent for the dropped entries.
     */
    public void clearBTDeviceList() {
        deviceListLock.lock();
        deviceList.clear();
        deviceListLock.unlock();
    }

    /**
     * Returns this for chaining. Entering PREPAREMEASURE zeroes realReceivedSensorInfo, the count
     * that updateSensorInfo compares with the total channel count before switching to
     * SINGLESAMPLE.
     */
    public SWRBluetoothActivity setSwrConnectionStatus(SWRConnectionStatus swrConnectionStatus) {
        this.swrConnectionStatus = swrConnectionStatus;
        switch (this.swrConnectionStatus){
            case PREPAREMEASURE:
                this.realReceivedSensorInfo = 0;
                break;
        }
        return this;
    }

    public SWRConnectionStatus getSwrConnectionStatus() {
        return swrConnectionStatus;
    }

    /**
     * Serves both as the maximum age (times 1000 ms) and as the cleaner period, so an unseen
     * device is dropped between 10 and 20 s after its last scan hit.
     */
    private final long removeThreshold = 10; //seconds after which a device without refresh is removed
    // set the timestamp for the devices which are already in list
    @Override
    public void uploadScanDevice(final BluetoothDevice device) {
        // Marks that a device was found, so the location-services check started with the scan
        // shows no dialog. A known address only gets a fresh timestamp; a new one is filtered and,
        // if accepted, added and broadcast.
        super.uploadScanDevice(device);
        boolean updated = false;
        bleDevFound = true;
        for (BluetoothStateInfo deviceInfo : deviceList) {
            if (deviceInfo.getAddress().equals(device.getAddress())) {
                deviceInfo.setTimestamp(System.currentTimeMillis());
                updated = true;
                break;
            }
        }
        if (!updated) {
            // Returns null when the filter rejects the device, so only recognized sensors enter
            // the list.
            BluetoothStateInfo bluetoothStateInfo = setCompleteBluetoothStateInfo(device);
            if (bluetoothStateInfo != null){
                deviceListLock.lock();
                deviceList.add(bluetoothStateInfo);
                fireAddDeviceBroadcast(bluetoothStateInfo);
                deviceListLock.unlock();
            }
        }
    }

    /**
     * Scan callbacks deliver the connected-device list here; the comparison runs on a new thread
     * without forcing the handshake.
     */
    @Override
    public void updateDeviceState(final ArrayList<String> stateInfos) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                updateDeviceState(stateInfos, false);
            }
        }.start();
    }
    /**
     * Compares stateInfos (the MACs connected now) with SWRDevices. Each reported MAC is either
     * added to the map or struck from a copy of it, and whatever stays in the copy has vanished.
     * Example: map {a,b}, report [b,c] adds c (ADD) and leaves {a} (DEL), so a is broadcast as
     * removed with FORCEKILL.
     */
    private void updateDeviceState(ArrayList<String> stateInfos, boolean force) {
        super.updateDeviceState(stateInfos);
        boolean[] whatHappend = new boolean[]{false, false, false};
        HashMap<String, BluetoothDevice> cpySWRDevices = new HashMap<>();
        for(String actMAC:SWRDevices.keySet()){
            cpySWRDevices.put(actMAC, SWRDevices.get(actMAC));
        }
        for (String deviceState : stateInfos) {
            String deviceId = deviceState.toLowerCase();
            if(!cpySWRDevices.keySet().contains(deviceId)) {
                whatHappend[DEVICESTATEACTION_ADD] = true;
                // getRemoteDevice takes the MAC in uppercase hex form, so the reported string is
                // uppercased here while the map key stays lowercase.
                BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceState.toUpperCase());
                SWRDevices.put(deviceId.toLowerCase(), bluetoothDevice);
            }else{
                cpySWRDevices.remove(deviceId);
            }
        }
        if(cpySWRDevices.size() > 0)
            whatHappend[DEVICESTATEACTION_DEL] = true;
        // The handshake starts only when a new device made the connected count equal the app's
        // adapter count, or when the debounce forces it. Example: with two adapters, the first
        // connection report holds back; the second starts it.
        if ((whatHappend[DEVICESTATEACTION_ADD] && SWRDevices.size() == app.getSensorAdapterArrayList().values().size()) || force){
            final SWRBluetoothActivity that = ((MainApplication)getApplication()).getBleActivity();
            // On its own thread it sets CONNECT. If the previous status was IGNORESENSORINFO, it
            // re-arms the debounce instead of asking for device info now; the forced rerun then
            // finds CONNECT and calls getDeviceInfo.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    SWRConnectionStatus swrConnectionStatus_old = SWRBluetoothActivity.this.getSwrConnectionStatus();
                    SWRBluetoothActivity.this.setSwrConnectionStatus(SWRConnectionStatus.CONNECT);
                    if(swrConnectionStatus_old != SWRConnectionStatus.IGNORESENSORINFO) {
                        that.getDeviceInfo();
                    }else{
                        int MIL_SEC = 1000;
                        int oldCnt = ignoreSensorInfoCnt;
                        ignoreSensorInfoCnt = 1;
                        if(oldCnt == 0){
                            ignoreSensorInfoHandler.postDelayed(ignoreSensorInfoRun, MIL_SEC);
                        }
                    }
                }
            }.start();
            // Restarts the virtual-channel value table for the new device set.
            virtChanValueList.clear();
        }
        // Stops recording, broadcasts each lost device with FORCEKILL, removes it from the map,
        // switches to DISCONNECTED once nothing is left, and has the application drop the data for
        // the lost MACs.
        if (whatHappend[DEVICESTATEACTION_DEL]){
            MainApplication.isRecording=false;
            for (String deviceState:cpySWRDevices.keySet()) {
                BluetoothStateInfo bluetoothStateInfo = setCompleteBluetoothStateInfo(SWRDevices.get(deviceState));
                if(bluetoothStateInfo != null)
                    fireRemoveDeviceBroadcast(bluetoothStateInfo, SWRUPDATEFORCEKILL);
                SWRDevices.remove(deviceState.toLowerCase());
            }
            if (SWRDevices.size()==0) // If there are no more connected sensors, change SWR status to disconnect
                this.setSwrConnectionStatus(SWRConnectionStatus.DISCONNECTED);
            ((MainApplication)this.getApplication()).clearSomeSWRData(new ArrayList<String>(cpySWRDevices.keySet()));
        }
    }

    /**
     * Sends the removal broadcast with NOKILL and removes the mapping and app data before the link
     * closes. The next updateDeviceState then no longer finds the MAC, so no FORCEKILL removal
     * follows.
     */
    public void prepareDisconnectDevice(AbstractSensorAdapter abstractSensorAdapter) {
        fireRemoveDeviceBroadcast(setCompleteBluetoothStateInfo(SWRDevices.get(abstractSensorAdapter.getDeviceMAC().toLowerCase())), SWRUPDATEFORCENOKILL);
        SWRDevices.remove(abstractSensorAdapter.getDeviceMAC().toLowerCase());
        ((MainApplication)getApplication()).clearSomeSWRData(new ArrayList<String>(Arrays.asList(new String[]{abstractSensorAdapter.getDeviceMAC()})));
        // Only an adapter still flagged connected is closed, notified and disconnected, so a
        // repeated call does not disconnect twice.
        if (abstractSensorAdapter.getConnected()) {
            abstractSensorAdapter.setConnected(false);
            abstractSensorAdapter.getInterfaceupdate().onSensorConnectionClosed();
            disconnectDevice(abstractSensorAdapter.getDeviceMAC());
        }
    }

    /**
     * Counts named sensor-info records received in PREPAREMEASURE; setSwrConnectionStatus zeroes
     * it on each entry into that state.
     */
    private int realReceivedSensorInfo = 0;
    /**
     * Adds the already-connected devices to the caller's list, so connectDevice gets the full set.
     * The status is set to IGNORESENSORINFO so the sensor info set off by connecting is debounced.
     * The scan is stopped and the calling thread blocks for 500 ms.
     */
    public void prepareConnectDevice(ArrayList<String> devIDs) {
        devIDs.addAll(getConnectedDevices());
        setSwrConnectionStatus(SWRConnectionStatus.IGNORESENSORINFO);
        ignoreSensorInfoCnt = 0;
        this.stopScanDevice();
        // give the BLE scan time to stop
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Restarts the count of devices that have reported device info for this handshake.
        devInfoCnt.clear();
        connectDevice(devIDs);
    }

    /**
     * Acts only in CONNECT: stores each device's frequency list on its adapter and counts the
     * device. When every adapter has reported, the status moves to GETDEVINFO at once, which stops
     * further counting, and sensor info is requested 500 ms later on another thread.
     */
    @Override
    public void updateDeviceInfo(final BLEDeviceInfo deviceInfo) {
        super.updateDeviceInfo(deviceInfo);
        new Thread(){
            @Override
            public void run() {
                super.run();
                if(SWRBluetoothActivity.this.swrConnectionStatus == SWRConnectionStatus.CONNECT) {
                    ((SWRAdapter) ((MainApplication) getApplication()).getSensorAdapter(deviceInfo.getAddress().toLowerCase())).setFrequencyList(deviceInfo.getFrequencyList());
                    devInfoCnt.add(deviceInfo.getAddress().toLowerCase());
                    if(devInfoCnt.size() == app.getSensorAdapterArrayList().values().size()){
                        final SWRBluetoothActivity that = ((MainApplication)getApplication()).getBleActivity();
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                that.getSensorInfo();
                            }
                        }.start();
                        setSwrConnectionStatus(SWRConnectionStatus.GETDEVINFO);
                    }
                }
            }
        }.start();
    }

    /**
     * Wall-clock time of the last lab-data batch handled in SINGLESAMPLE or RECORD; 0 means none
     * yet and turns off the gap check in updateLabData.
     */
    private Long LASTDATA = 0l;

    public SWRBluetoothActivity setLASTDATA(Long lastdata) {
        this.LASTDATA = lastdata;
        return this;
    }

    /**
     * 0 until the first continuous batch stamps firstDataTime; initWait4Update and a batch
     * starting at sample index 1 set it back to 0.
     */
    private int LASTDATAindex = 0;
    /**
     * Chart throttle in ms: a RECORD refresh needs more than wait4Update × wait4UpdateFactor ms
     * since the last one. initWait4Update sets it to 100, giving 150 ms.
     */
    private Long wait4Update = 0l;
    private double wait4UpdateFactor = 1.5;
    /**
     * Handles data only in SINGLESAMPLE or RECORD. Single-collect batches are computed at once.
     * Continuous batches during recording go to the cache and are computed once enough have built
     * up. Errors are logged, and the timing bookkeeping in finally still runs.
     */
    @Override
    public void updateLabData(ArrayList<LabDataInfo> arrayList, final boolean isSingleCollect) {
        super.updateLabData(arrayList, isSingleCollect);
        if (swrConnectionStatus == SWRConnectionStatus.SINGLESAMPLE || swrConnectionStatus == SWRConnectionStatus.RECORD) {
            long thisData = System.currentTimeMillis();
            ArrayList<AbstractSensorAdapter> SWRSN4Update = new ArrayList<>();
            try {
                if(isSingleCollect) {
                    computeSingleCollectData(arrayList);
                }else if(MainApplication.isRecording){
                    swrLabDataInfoCache.addArrayIncomingLabData(arrayList);
                    // Batches worth about 500 ms: with a 100 ms maximum period the threshold is 5,
                    // so computing starts when dataInCache goes above 5.
                    long updateEveryXLabRef = (long)(500d / app.getMaxSWRPeriodicTime());
                    triggerComputeContinuouslyCollectData((int)updateEveryXLabRef);
                }
            }catch(Exception e){
                e.printStackTrace();
                Log.w("SWR-Data", "", e);
            }
            finally{
                // Adapts the chart throttle to slow senders. If the batch has a non-photogate
                // sensor and the gap since the last batch is over 1.5 × the max period and over
                // wait4Update × 1.5, wait4Update becomes gap / 1.5. Example: period 100, gap 400,
                // wait4Update 100 gives 266, a 400 ms threshold.
                if (MainApplication.isRecording){
                    MainApplication application = (MainApplication)getApplication();
                    boolean isNonPhotogate = false;
                    for(LabDataInfo info:arrayList){
                        int virtualChannel = info.getVirtualChannel();
                        AbstractSensorAdapter adapter = application.getAdapter4VirtualChannel(virtualChannel);
                        if(adapter != null) {
                            // Photogate membership is tested on the sensor id minus
                            // SWRAdapter.SWRSENSORS, so SWRPHOTOGATE holds ids relative to that
                            // base.
                            if (!SWRPhotogate.SWRPHOTOGATE.contains(adapter.getSensorid() - SWRAdapter.SWRSENSORS))
                                isNonPhotogate = true;
                        }
                    }
                    if(isNonPhotogate)
                        if(!(LASTDATA == 0l || thisData - LASTDATA <= ((MainApplication)getApplication()).getMaxSWRPeriodicTime() *1.5) && thisData - LASTDATA > wait4Update * wait4UpdateFactor)
                            wait4Update = (long) ((thisData - LASTDATA) / wait4UpdateFactor);
                }
                // Runs after errors too, so the next gap is measured from this batch;
                // Sensor.wasRecording mirrors the recording flag.
                setLASTDATA(thisData);
                Sensor.wasRecording = MainApplication.isRecording;
            }
        }
    }
    /**
     * Passing 0 flushes as soon as the cache reports any data, which GetLastMeasurementReceiver
     * uses at the end of a recording.
     */
    public void triggerComputeContinuouslyCollectData(int updateEveryXLabRef) {
        if(swrLabDataInfoCache.dataInCache > updateEveryXLabRef){
            computeContinuouslyCollectData(swrLabDataInfoCache.getLabDataInfoArrayList());
        }
    }

    /**
     * Each info is handled on its own thread, one at a time under updateSensorInfoLock, and
     * ignored in IGNORESENSORINFO and CONNECT. The adapter key is the device ID lowercased with
     * colons removed. Channel infos are created for new virtual channels, and the later steps set
     * the common sample rate and move the status on; errors are logged and stop this info only.
     */
    @Override
    public void updateSensorInfo(final CBSensorInfo cbSensorInfo) {
        super.updateSensorInfo(cbSensorInfo);
        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (updateSensorInfoLock) {
                    if (SWRBluetoothActivity.this.swrConnectionStatus != SWRConnectionStatus.IGNORESENSORINFO && SWRBluetoothActivity.this.swrConnectionStatus != SWRConnectionStatus.CONNECT) {
                        try {
                            String sensorID = cbSensorInfo.getDeviceID().toLowerCase().replaceAll(":", "");
                            final SWRAdapter sensorAdapter = ((SWRAdapter) ((MainApplication) getApplication()).getSensorAdapter(sensorID));
                            boolean refreshButton = false;
                            //as cbSensorInfo is cached dataset, an entry without any names marks a virtual channel which is no longer in use.
                            //such a channel is removed instead of creating a useless ChannelInfo
                            if(!cbSensorInfo.getName().equals("") || !cbSensorInfo.getParamName().equals("") || !cbSensorInfo.getUnit().equals("") || !cbSensorInfo.getVarName().equals("")){
                                // In PREPAREMEASURE each named info counts. When the count equals
                                // the sum of getChannelsCount(2) over all adapters, sampling
                                // starts. Example: sensors with 2 and 3 channels switch to
                                // SINGLESAMPLE on the fifth info.
                                if (SWRBluetoothActivity.this.swrConnectionStatus == SWRConnectionStatus.PREPAREMEASURE && sensorAdapter.getSensor() != null) {
                                    ++realReceivedSensorInfo;
                                    Iterator<AbstractSensorAdapter> it = app.getSensorAdapterArrayList().values().iterator();
                                    int i_pre = 0;
                                    while (it.hasNext()) {
                                        AbstractSensorAdapter sensorAdapter1 = it.next();
                                        i_pre += sensorAdapter1.getSensor().getChannelsCount(2);
                                        int number_of_existing_virtual_channels = sensorAdapter1.getVirtChannelInfo().keySet().size();
                                    }
                                    if (i_pre == realReceivedSensorInfo) {
                                        SWRBluetoothActivity.this.setSwrConnectionStatus(SWRConnectionStatus.SINGLESAMPLE);
                                    }
                                    int number_of_sensor_channels = sensorAdapter.getSensor().getChannelsCount(2);
                                    int number_of_existing_virtual_channels = sensorAdapter.getVirtChannelInfo().keySet().size();
                                    // Once the adapter has an info for each of its channels, each
                                    // calculated channel gets its own ChannelInfo: virtual channel
                                    // = this info's + 5 + index, channel id = existing count + 1 +
                                    // index. Example: 2 existing, info channel 10 gives 15 and id
                                    // 3. Channels already present are skipped.
                                    if (number_of_sensor_channels == number_of_existing_virtual_channels) {
                                        for (int computedChannelID = 0; computedChannelID < sensorAdapter.getSensor().getCalculatedChannelsCount(); computedChannelID++) {
                                            final int virtualChannel = cbSensorInfo.getVirtualChannel() + 5 + computedChannelID;
                                            final int channelId = number_of_existing_virtual_channels + 1 + computedChannelID;
                                            if (sensorAdapter.getVirtChannelInfo().get(virtualChannel) == null) {
                                                final ChannelInfo channelInfo;
                                                channelInfo = new ChannelInfo(cbSensorInfo.getId(),
                                                        channelId,
                                                        virtualChannel,
                                                        sensorAdapter.getOwnDefaultRealMaxValue(cbSensorInfo),
                                                        sensorAdapter.getOwnDefaultRealMinValue(cbSensorInfo),
                                                        sensorAdapter.getOwnUnit(cbSensorInfo),
                                                        sensorAdapter.getOwnParamName(cbSensorInfo),
                                                        cbSensorInfo.getDefaultDecimal(),
                                                        cbSensorInfo.getDefaultOffset(),
                                                        cbSensorInfo.getDefaultLowValue(),
                                                        cbSensorInfo.getDefaultLowAD(),
                                                        cbSensorInfo.getDefaultHighValue(),
                                                        cbSensorInfo.getDefaultHighAD(),
                                                        cbSensorInfo.getDefaultK());
                                                sensorAdapter.addVirtChannelInfo(channelInfo.getVirtChannel(), channelInfo);
                                                ((MainApplication) getApplication()).addVirtualChannel(channelInfo.getVirtChannel(), sensorAdapter, channelInfo.getChannel());
                                                refreshButton = true;
                                            }
                                        }
                                        // Uses the sensor ID of whichever channel info the HashMap
                                        // yields first, then marks the adapter connected, tells
                                        // the UI, restarts the scan stopped by
                                        // prepareConnectDevice and resets LASTDATA so the first
                                        // gap check starts from now.
                                        sensorAdapter.setSWRSensorInterfaceupdate(sensorAdapter.getVirtChannelInfo().get(sensorAdapter.getVirtChannelInfo().keySet().iterator().next()).getSensorID());
                                        sensorAdapter.setConnected(true);
                                        sendBroadcast(new Intent(SWRUPDATEDEVICES));
                                        MainApplication.getMainActivity().setProgressBarWait(View.GONE);
                                        startScanDeviceSWR();
                                        SWRBluetoothActivity.this.setLASTDATA(System.currentTimeMillis());

                                        // The connected sensor leaves the scan list; addresses are
                                        // compared lowercased and without colons to match
                                        // sensorID. Matches are collected first so the list is not
                                        // changed while it is being iterated.
                                        ArrayList<BluetoothStateInfo> deleteDeviceList = new ArrayList<>();
                                        for (BluetoothStateInfo bt : SWRBluetoothActivity.this.deviceList) {
                                            if (bt.getAddress().toLowerCase().replaceAll(":", "").equals(sensorID))
                                                deleteDeviceList.add(bt);
                                        }
                                        for (BluetoothStateInfo bt : deleteDeviceList) {
                                            if (bt.getAddress().toLowerCase().replaceAll(":", "").equals(sensorID)) {
                                                SWRBluetoothActivity.this.removeDeviceFromDeviceList(bt, null);
                                            }
                                        }
                                        // Mode -1 together with all of this sensor's channels
                                        // received asks the UI, by broadcast, to check the modes
                                        // for this sensor id.
                                        if(sensorAdapter.getSensor().getMode() == -1 && number_of_sensor_channels == realReceivedSensorInfo) {
                                            fireCheckModesBroadcast(sensorAdapter.getSensorid());
                                        }
                                    }
                                }
                                // Any named info whose virtual channel is new to the adapter gets
                                // a ChannelInfo from its own channel. The first one also sets the
                                // adapter's sensor, taken from a channel info's sensor ID, and
                                // applies a changed frequency list if modifyFrequencyList returns
                                // one. The channel is then registered globally.
                                ChannelInfo expectChannelInfo = sensorAdapter.getVirtChannelInfo().get(cbSensorInfo.getVirtualChannel());
                                if (expectChannelInfo == null) {
                                    final ChannelInfo channelInfo = new ChannelInfo(
                                            cbSensorInfo.getId(),
                                            cbSensorInfo.getChannel(),
                                            cbSensorInfo.getVirtualChannel(),
                                            sensorAdapter.getOwnDefaultRealMaxValue(cbSensorInfo),
                                            sensorAdapter.getOwnDefaultRealMinValue(cbSensorInfo),
                                            sensorAdapter.getOwnUnit(cbSensorInfo),
                                            sensorAdapter.getOwnParamName(cbSensorInfo),
                                            cbSensorInfo.getDefaultDecimal(),
                                            cbSensorInfo.getDefaultOffset(),
                                            cbSensorInfo.getDefaultLowValue(),
                                            cbSensorInfo.getDefaultLowAD(),
                                            cbSensorInfo.getDefaultHighValue(),
                                            cbSensorInfo.getDefaultHighAD(),
                                            cbSensorInfo.getDefaultK());
                                    sensorAdapter.addVirtChannelInfo(channelInfo.getVirtChannel(), channelInfo);
                                    int id;
                                    HashMap<Integer, ChannelInfo> virtChannelInfo = sensorAdapter.getVirtChannelInfo();
                                    id = virtChannelInfo.get(virtChannelInfo.keySet().iterator().next()).getSensorID();
                                    if (sensorAdapter.getSensor() == null) {
                                        sensorAdapter.setSensor(id);
                                        ArrayList<String> freqList = sensorAdapter.modifyFrequencyList();
                                        if(freqList != null)
                                            sensorAdapter.setFrequencyList(freqList);
                                    }
                                    ((MainApplication) getApplication()).addVirtualChannel(cbSensorInfo.getVirtualChannel(), sensorAdapter, cbSensorInfo.getChannel());
                                    refreshButton = true;
                                }
                                // During GETSENSINFO, GETDEVINFO or for a not-yet-connected
                                // adapter, the status becomes GETSENSINFO; the sensor is set if it
                                // is missing.
                                if ((swrConnectionStatus == SWRConnectionStatus.GETSENSINFO) || (swrConnectionStatus == SWRConnectionStatus.GETDEVINFO) ||
                                        (sensorAdapter != null && (!sensorAdapter.isConnected()))) {
                                    setSwrConnectionStatus(SWRConnectionStatus.GETSENSINFO);
                                    int id;
                                    HashMap<Integer, ChannelInfo> virtChannelInfo = sensorAdapter.getVirtChannelInfo();
                                    id = virtChannelInfo.get(virtChannelInfo.keySet().iterator().next()).getSensorID();
                                    if (sensorAdapter.getSensor() == null) {
                                        sensorAdapter.setSensor(id);
                                    }
                                    // Once the adapter has all its channels, a common sample rate
                                    // is chosen: start from the app's minimum frequency position
                                    // and raise it to the largest position among the default rates
                                    // of adapters with id ≥ SWRSENSORS.
                                    if (sensorAdapter.getSensor() != null)
                                        if (sensorAdapter.getSensor().getChannelsCount(2) == sensorAdapter.getVirtChannelInfo().keySet().size()) {
                                            int minSWRFrequenciesPossible = ((MainApplication) getApplication()).getMinMaxOfPossibleSWRFrequencies()[0];
                                            for (AbstractSensorAdapter abstractSensorAdapter : MainApplication.getMainApplication().getSensorAdapterArrayList().values()) {
                                                if (abstractSensorAdapter.getSensorid() >= SWRAdapter.SWRSENSORS) {
                                                    if (minSWRFrequenciesPossible < SWRAdapter.getFreqVal2Pos(SWRAdapter.getFreq2Val(abstractSensorAdapter.getSensor().getDefaultSampleRate()))) {
                                                        minSWRFrequenciesPossible = SWRAdapter.getFreqVal2Pos(SWRAdapter.getFreq2Val(abstractSensorAdapter.getSensor().getDefaultSampleRate()));
                                                    }
                                                }
                                            }
                                            // SWR adapters get the chosen frequency, with isFirst
                                            // true only for the first one. Other adapters set the
                                            // app rate to 1000 / getFreqVal2ms(adjust2) Hz, so 50
                                            // gives 20.
                                            String adjust2 = SWRAdapter.getFreqPos2Val(minSWRFrequenciesPossible);
                                            boolean isFirst = true;
                                            Iterator<AbstractSensorAdapter> iterator = MainApplication.getMainApplication().getSensorAdapterArrayList().values().iterator();
                                            while (iterator.hasNext()) {
                                                AbstractSensorAdapter abstractSensorAdapter = iterator.next();
                                                if (abstractSensorAdapter.getSensorid() >= SWRAdapter.SWRSENSORS) {
                                                    ((SWRAdapter) abstractSensorAdapter).setAdapterFrequency(adjust2, isFirst);
                                                    isFirst = false;
                                                } else {
                                                    ((MainApplication) getApplication()).setSampleRateInHz((int) (1000d / SWRAdapter.getFreqVal2ms(adjust2)));
                                                }
                                            }

                                            // The sensor is initialized, the status moves to
                                            // PREPAREMEASURE so counting toward SINGLESAMPLE
                                            // starts from zero, the chart throttle is reset and
                                            // the connect listener is cleared.
                                            sensorAdapter.initSensor();
                                            if ((!sensorAdapter.isConnected()) || (swrConnectionStatus == SWRConnectionStatus.GETSENSINFO)) {
                                                setSwrConnectionStatus(SWRConnectionStatus.PREPAREMEASURE);
                                            }
                                            initWait4Update();
                                            SWRAdapter.setConnectDeviceListener(null);
                                        }
                                    ((MainApplication) getApplication()).addVirtualChannel(cbSensorInfo.getVirtualChannel(), sensorAdapter, cbSensorInfo.getChannel());
                                }
                            } else {
                                // A record with every name empty marks a virtual channel no longer
                                // in use, so it is removed from the adapter and the app and the
                                // value table is cleared.
                                sensorAdapter.removeVirtChannelInfo(cbSensorInfo.getVirtualChannel());
                                app.remFromapplVirtChannels(cbSensorInfo.getVirtualChannel());
                                if (virtChanValueList.size() > 0)
                                    virtChanValueList.clear();
                                refreshButton = true;
                            }
                            // Views may only be changed on the UI thread, so the button refresh is
                            // posted there.
                            if(refreshButton) {
                                SWRBluetoothActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sensorAdapter.getInterfaceupdate().refreshButtons();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // The exception is only logged; whatever this info changed before
                            // failing stays as it is.
                            e.printStackTrace();
                            Log.e(getApplicationInfo().name, "ERROR: MainActivity.updateSensorInfo()");
                        }
                    }
                    // Info arriving while connecting re-arms the one-second quiet check; it is
                    // posted only if the marker was 0, so a run already pending is not posted
                    // again.
                    if(SWRBluetoothActivity.this.swrConnectionStatus == SWRConnectionStatus.IGNORESENSORINFO){
                        int MIL_SEC = 1000;
                        int oldCnt = ignoreSensorInfoCnt;
                        ignoreSensorInfoCnt = 1;
                        if(oldCnt == 0){
                            ignoreSensorInfoHandler.postDelayed(ignoreSensorInfoRun, MIL_SEC);
                        }
                    }
                }
            }
        }.start();
    }
    /**
     * Callback after a sensor mode was set. Its effect is the switch back to PREPAREMEASURE, which
     * zeroes realReceivedSensorInfo so the count toward SINGLESAMPLE starts again.
     */
    @Override
    public void modeWasSet(AbstractSensorAdapter abstractSensorAdapter) {
        for(int i = 0;i < 5; i++){
        }
        MainApplication m_app = ((MainApplication) this.getApplication());
        MainApplication.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        this.setSwrConnectionStatus(SWRConnectionStatus.PREPAREMEASURE);
    }
    /**
     * Lets the next continuous batch stamp firstDataTime again and sets the chart throttle to 150
     * / 1.5 = 100 ms, a 150 ms threshold.
     */
    public void initWait4Update(){
        this.LASTDATAindex = 0;
        this.wait4Update = (long)(150d / this.wait4UpdateFactor);
    }
    /**
     * Traced path: IGNORESENSORINFO (prepareConnectDevice), CONNECT, GETDEVINFO, GETSENSINFO,
     * PREPAREMEASURE, SINGLESAMPLE and RECORD in turns, DISCONNECTED when no device is left. NULL
     * makes the sample loop do nothing, and only SINGLESAMPLE and RECORD let lab data through.
     */
    public static enum SWRConnectionStatus {
        INIT,
        SCAN,
        CONNECT,
        GETDEVINFO,
        GETSENSINFO,
        PREPAREMEASURE,
        SINGLESAMPLE,
        RECORD,
        DISCONNECTED,
        IGNORESENSORINFO,
        NULL
    }

    // asks the user to enable the location services if no BLE device was found after starting the scan
    private boolean bleDevFound = false;
    /**
     * Delay in ms after a scan start before the single check whether any device was seen.
     */
    private final long WAIT4DEVICE = 1000l;
    private Handler wait4deviceHandler = new Handler();
    private SimpleYesNoDialog dialogLocationSettings = null;
    /**
     * Runs once per scan start. If no device was seen and no dialog is pending, it checks the GPS
     * and network location providers. With both off it shows an OK/Cancel dialog; otherwise it
     * drops the prepared dialog. A dialog that is shown stays in the field until answered, which
     * blocks duplicates.
     */
    private Runnable wait4deviceCheckLoop = new Runnable() {
        @Override
        public void run() {
            if (!bleDevFound)
                if (dialogLocationSettings == null) {
                    dialogLocationSettings = new SimpleYesNoDialog();
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    boolean network_enabled = false;

                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    if (!gps_enabled && !network_enabled) {
                        // notify user
                        dialogLocationSettings.setTitle(app.getResources().getString(R.string.localisationTitel)).
                                setMessage(app.getResources().getString(R.string.localisationMessage)).
                                setButtonsListener(new SimpleYesNoDialog.Button[]{SimpleYesNoDialog.Button.OK, SimpleYesNoDialog.Button.CANCEL}, new callLocationSettings());
                        dialogLocationSettings.show(TestActivity.getThat().getSupportFragmentManager(), "Localisation");

                    } else {
                        clearDialogLocationSettings();
                    }
                }
        }
    };
    private void clearDialogLocationSettings(){
        dialogLocationSettings = null;
    }
    /**
     * OK opens the system location settings; both answers dismiss the dialog and clear the field
     * so a later scan can ask again.
     */
    private class callLocationSettings extends SimpleYesNoDialog.PublishAnswer{

        @Override
        public void onPositive(DialogFragment dialogFragment) {
            MainApplication.getMainActivity().getSupportFragmentManager();
            dialogFragment.dismiss();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            clearDialogLocationSettings();
        }

        @Override
        public void onNegative(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
            clearDialogLocationSettings();
        }
    }

    /**
     * Does nothing unless a Bluetooth adapter exists and is on. It clears the found flag, scans
     * and schedules the location check once, and also clears the dialog field, so a later check
     * may prepare a new dialog even while an old one is still shown.
     */
    public void startScanDeviceSWR() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
            if (mBluetoothAdapter.isEnabled()) {
                bleDevFound = false;
                startScanDevice();
                wait4deviceHandler.postDelayed(wait4deviceCheckLoop, WAIT4DEVICE);
                clearDialogLocationSettings();
            }
    }

    public void stopScanDeviceSWR() {
        stopScanDeviceSWR(true);
    }

    /**
     * With the adapter on, stops the scan and, when asked, empties the scan list; the no-argument
     * form always empties it.
     */
    public void stopScanDeviceSWR(boolean clearBTDeviceList) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            super.stopScanDevice();
            if (clearBTDeviceList)
                clearBTDeviceList();
        }
    }

// checks the timestamp on the devices and deletes them, if too old
    private Handler deviceListCleanerHandler = new Handler();
    /**
     * Drops every device whose last scan hit is more than removeThreshold seconds old, with a
     * FORCEKILL broadcast. Entries are collected first so deviceList is not changed while being
     * iterated. It reposts itself every removeThreshold seconds with no end.
     */
    private Runnable deviceListCleanerRun = new Runnable() {
        @Override
        public void run() {
            final long cTime = System.currentTimeMillis();
            ArrayList<BluetoothStateInfo> listToDelete = new ArrayList<BluetoothStateInfo>();
            for (BluetoothStateInfo bt : deviceList) {
                if (cTime - bt.getTimestamp() > removeThreshold * 1000) {
                    listToDelete.add(bt);
                }
            }
            for (BluetoothStateInfo bt : listToDelete) {
                SWRBluetoothActivity.this.removeDeviceFromDeviceList(bt, SWRBluetoothActivity.SWRUPDATEFORCEKILL);
            }
            deviceListCleanerHandler.postDelayed(deviceListCleanerRun, removeThreshold * 1000);
        }
    };

    /**
     * A null forceKill leaves the SWRUPDATEFORCE extra out, as for a device removed because it
     * connected.
     */
    private void removeDeviceFromDeviceList(BluetoothStateInfo bluetoothStateInfo, String forceKill) {// Force the devicebroadcast to recognize the device as dead
        deviceListLock.lock();
        deviceList.remove(bluetoothStateInfo);
        fireRemoveDeviceBroadcast(bluetoothStateInfo, forceKill);
        deviceListLock.unlock();

    }

    /**
     * The receiver gets the sensor id through the SWRCHECKMODESSENSORID extra.
     */
    public void fireCheckModesBroadcast(int sensorID) {
        Intent checkModesBroadcast = new Intent("com.aldelix.measure.area.measure.New_Main_main_panel_measure.CheckModes");
        checkModesBroadcast.putExtra("com.aldelix.measure.area.measure.New_Main_main_panel_measure.SWRCHECKMODESSENSORID", sensorID);
        sendBroadcast(checkModesBroadcast);
    }

    public void fireAddDeviceBroadcast(BluetoothStateInfo bluetoothStateInfo) {
        setDeviceBroadcastPropertiesAndFire(new Intent(SWRADDDEVICES), bluetoothStateInfo, null);
    }

    public void fireRemoveDeviceBroadcast(BluetoothStateInfo bluetoothStateInfo, String forceKill) {
        if (bluetoothStateInfo != null)
            setDeviceBroadcastPropertiesAndFire(new Intent(SWRREMDEVICES), bluetoothStateInfo, forceKill);
    }

    /**
     * Every device broadcast carries the technical name, the select name, the trimmed display name
     * and the MAC; the force extra is added only when given.
     */
    private void setDeviceBroadcastPropertiesAndFire(Intent DeviceBroadcast, BluetoothStateInfo bluetoothStateInfo, String forceKill) {
        DeviceBroadcast.putExtra(SWRUPDATEDEVICENAME, bluetoothStateInfo.getTechnicalDeviceName());
        DeviceBroadcast.putExtra(SWRUPDATESELECTDEVICENAME, bluetoothStateInfo.getSensorSelectDeviceName());
        DeviceBroadcast.putExtra(SWRUPDATEDEVICEDISPLAYNAME, bluetoothStateInfo.getDisplayName().trim());
        DeviceBroadcast.putExtra(SWRUPDATEDEVICEMAC, bluetoothStateInfo.getAddress());
        if (forceKill != null)
            DeviceBroadcast.putExtra(SWRUPDATEFORCE, forceKill);
        sendBroadcast(DeviceBroadcast);
    }

    /**
     * Returns null for a null device or one the filter rejects. Names: first five characters of
     * the advertised name, "-", and the last four hex digits of the MAC without colons; the select
     * name adds its fixed prefix to "-" and those digits. Example: "ABCDEFG" with MAC ending 44:5F
     * gives "ABCDE-445F". A name shorter than five characters throws.
     */
    private BluetoothStateInfo setCompleteBluetoothStateInfo(BluetoothDevice device) {
        BluetoothStateInfo bluetoothStateInfo = null;
        if(device != null){
            bluetoothStateInfo = BluetoothFilterUtil.filterDevice(this, device);
            if (bluetoothStateInfo != null) {
                bluetoothStateInfo.setTimestamp(System.currentTimeMillis());
                String macAsStr = device.getAddress().trim().toUpperCase().replaceAll(":", "");
                String deviceshortname = macAsStr.substring(macAsStr.length() - 4);
                String deviceFullName = device.getName().trim().substring(0, 5) + "-" + deviceshortname;
                String deviceSelectName = "SMARTsense" + deviceFullName.substring(5);
                bluetoothStateInfo.setTechnicalDeviceName(deviceFullName);
                bluetoothStateInfo.setSensorSelectDeviceName(deviceSelectName);
            }
        }
        return bluetoothStateInfo;
    }

    /**
     * Cleared after each single-collect batch.
     */
    boolean collectNextValFlag = false;
    private boolean isCollecting=false;
    private final long SAMPLESPERSECOND = 3;
    private Handler sampleSensorHandler = new Handler();
    /**
     * Ticks of the sample loop to skip after a mode change: 1 after entering RECORD, 2 after
     * leaving it.
     */
    private int waitBeforeSingleCollect = 0;
    /**
     * Runs every 333 ms on the main looper. SINGLESAMPLE either switches to RECORD or starts the
     * next single collection (with a gate collection when the gate time is not "ff"). RECORD
     * either winds the recording down or, on its first tick, starts continuous collection.
     */
    private Runnable sampleSensorRun = new Runnable() {
        @Override
        public void run() {
            if (waitBeforeSingleCollect == 0) {
                switch (swrConnectionStatus) {
                    case NULL:
                        break;
                    case SINGLESAMPLE:
                        if (MainApplication.isRecording) {
                            waitBeforeSingleCollect = 1;
                            setSwrConnectionStatus(SWRConnectionStatus.RECORD);
                        } else {
                            if(!app.getSelectedGateTime().toLowerCase().equals("ff")) {
                                Log.d(">>>XSDATA<<<", "startGMSingle()");
                                // The gate time is parsed as hexadecimal, so "0A" gives 10.
                                startGMSingleCollect(Integer.parseInt(app.getSelectedGateTime(),16));
                            }
                            startSingleCollect();

                        }
                        break;
                    case RECORD:
                        // Recording has stopped: go back to single sampling, stop collection, hide
                        // the chart marker, start a zero timed collection after a 500 ms sleep on
                        // this thread when a gate is set, and destroy the cache.
                        if (!MainApplication.isRecording) {
                            waitBeforeSingleCollect = 2;
                            setSwrConnectionStatus(SWRConnectionStatus.SINGLESAMPLE);
                            stopCollect();
                            app.sendBroadcast(new Intent("com_aldelix_measure_area_measure_New_Main_main_panel_measure_Diagramm_HideBobbelBroadcastReceiver"));
                            if(!app.getSelectedGateTime().toLowerCase().equals("ff")) {
                                Log.d(">>>XSDATA<<<", "startTimedCollect()");
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                final int time2pass = 0;
                                startTimedSingleCollect(time2pass);
                            }
                            isCollecting = false;
                            swrLabDataInfoCache.destroy();
                        } else {
                            // isCollecting makes this start run once per recording. The cache and
                            // its flush receiver are created only when no cache exists, and the
                            // timed gate collection gets 500 ms before continuous collection
                            // starts.
                            if (!isCollecting) {
                                if (swrLabDataInfoCache == null) {
                                    IntentFilter pFilter = new IntentFilter();
                                    pFilter.addAction(GETLASTMEASUREMENTHANDLER);
                                    getLastMeasurementHandler = new GetLastMeasurementReceiver();
                                    app.registerReceiver(getLastMeasurementHandler, pFilter);
                                    swrLabDataInfoCache = new SWRLabDataInfoCache();
                                }
                                isCollecting = true;
                                if (!app.getSelectedGateTime().toLowerCase().equals("ff")) {
                                    Log.d(">>>XSDATA<<<", "startTimedCollect()");
                                    startTimedSingleCollect(Integer.parseInt(app.getSelectedGateTime(),16));
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                startContinuouslyCollect();
                            }
                        }
                        break;
                }
            } else {
                waitBeforeSingleCollect--;
            }
            // Reposts itself with no end; 1000 / 3 in integer math is 333 ms.
            sampleSensorHandler.postDelayed(sampleSensorRun, 1000 / 3);
        }
    };

    public void setCollectNextValFlag(boolean collectNextValFlag) {
        this.collectNextValFlag = collectNextValFlag;
    }

    public boolean getCollectNextValFlag() {
        return collectNextValFlag;
    }

    /**
     * Fills virtChanValueList from the batch and pushes each channel's value and raw value into
     * its sensor. Each sensor then finishes with setChannelValues(values, false). For each adapter
     * in the batch, the chart gets a SINGLESAMPLE update with a plot row covering all application
     * channels.
     */
    public void computeSingleCollectData(ArrayList<LabDataInfo> arrayList){
        ArrayList<AbstractSensorAdapter> SWRSN4Update = new ArrayList<>();
        if(ignoreNextSWRData > 0){
            ArrayList<LabDataInfo> arrayListc = new ArrayList<>();
            for(LabDataInfo info:arrayList){
                int virtualChannel = info.getVirtualChannel();
                AbstractSensorAdapter sensorAdapter = ((MainApplication) getApplication()).getAdapter4VirtualChannel(virtualChannel);
                if (!(sensorAdapter.getSensorid() == 1098))
                    arrayListc.add(info);
            }
            ignoreNextSWRData--;
            arrayList = arrayListc;
        }
        for (LabDataInfo info : arrayList) {
            int virtualChannel = info.getVirtualChannel();
            AbstractSensorAdapter sensorAdapter = ((MainApplication) getApplication()).getAdapter4VirtualChannel(virtualChannel);
            if (sensorAdapter != null && !SWRSN4Update.contains(sensorAdapter))
                SWRSN4Update.add(sensorAdapter);
            // Grows the table with empty entries so the channel's index exists. Example: size 3
            // and channel 5 add entries 3, 4 and 5; the inner loop fills the gap in one pass.
            while (virtChanValueList.size() <= virtualChannel) {
                for (int i = virtChanValueList.size(); i <= virtualChannel; i++) {
                    virtChanValueList.add(i, newVirtChanValueListEntry());
                }
            }
            int currRepetition = info.getIndex();
            Object[] DataAndRep = setVirtChanValueListEntryContent(virtualChannel, info);
        }

        HashSet<AbstractSensorAdapter> sensorAdapters = new HashSet<AbstractSensorAdapter>();
        for (int virtualChannel = 0; virtualChannel < virtChanValueList.size(); virtualChannel++) {
            if (virtChanValueList.get(virtualChannel)[0] != null) {
                int globalAppChannelFromVirtualChannel = ((MainApplication) getApplication()).getGlobalAppChannelFromVirtualChannel(virtualChannel);
                AbstractSensorAdapter sensorAdapter1 = ((MainApplication) getApplication()).getAdapter4VirtualChannel(virtualChannel);
                if (sensorAdapter1 != null) {
                    sensorAdapters.add(sensorAdapter1);
                    sensorAdapter1.getSensor().setChannelValues(virtualChannel, (double) virtChanValueList.get(virtualChannel)[1]);
                    sensorAdapter1.getSensor().setRawChannelValues(virtualChannel, (Integer) virtChanValueList.get(virtualChannel)[2]);
                }
            }
        }
        for(AbstractSensorAdapter sensorAdapter1:sensorAdapters){
            sensorAdapter1.getSensor().setChannelValues(sensorAdapter1.getSensor().getChannelValues(), false);
        }
        MainApplication application = (MainApplication)getApplication();
        for (AbstractSensorAdapter sensorAdapter2 : SWRSN4Update) {
            // Seconds since the recording start time, computed from the wall clock at each chart
            // update.
            double currentTime = ((double)(System.currentTimeMillis() - MainApplication.startRecordTime)) / 1000d;
            double[] plotData = null;

            // The plot row has as many slots as there are channels with data, or the app channel
            // count if that is larger.
            long c =0;
            for(Object[] d:virtChanValueList){
                if(d[0] != null)
                    c++;
            }
            if(c < application.getChannelCount())
                c = application.getChannelCount();
            plotData = new double[(int) (c)];
            HashSet<Integer> appVCh_done = new HashSet<>();
            // channels which received new values
            for (int virtualChannel = 0; virtualChannel < virtChanValueList.size(); virtualChannel++) {
                if (virtChanValueList.get(virtualChannel)[0] != null) {
                    int appChan = application.getGlobalAppChannelFromVirtualChannel(virtualChannel);
                    // -1 means the virtual channel maps to no application channel, and that slot
                    // keeps its default 0.
                    if (appChan != -1) {
                        appVCh_done.add(appChan);
                        Sensor actSensor = application.getSensorAdapterFromGlobalApplChannel(appChan).getSensor();
                        int channel = application.getLocalSensorChannelFromvirtualSWRChannel(virtualChannel);
                        if (channel != -1 && channel < actSensor.getChannelValues().length)
                            plotData[appChan] = actSensor.getChannelValues()[channel];
                    }
                }
            }
            // all other channels keep their current sensor values
            for (int appChan = 0; appChan < application.getChannelCount(); appChan++) {
                if (!appVCh_done.contains(appChan)) {
                    Sensor actSensor = application.getSensorAdapterFromGlobalApplChannel(appChan).getSensor();
                    int channel = application.getLocalSensorChannelFromGlobalApplChannel(appChan);
                    if(appChan < plotData.length)
                        plotData[appChan] = actSensor.getChannelValues()[channel];
                }
            }
            sensorAdapter2.getInterfaceupdate().updateChart(currentTime, sensorAdapter2.getSensor().getRawChannelValues(), SWRConnectionStatus.SINGLESAMPLE, false, plotData);
        }
        if (collectNextValFlag==true) {
            collectNextValFlag = false;
        }

    }

    /**
     * All four slots start null; a null slot 0 is what the loops read as "no data yet".
     */
    private Object[] newVirtChanValueListEntry(){
        Object[] ret = new Object[4];
        ret[0]=(Integer)null;
        ret[1]=(Double)null;
        ret[2]=(Integer)null;
        ret[3]=(Integer)null;
        return ret;
    }
    /**
     * Writes into the live array in the table, so the returned array and the list entry are the
     * same object; slot 3 is 1 for up-side values, otherwise 0.
     */
    private Object[] setVirtChanValueListEntryContent(int virtualChannel, LabDataInfo labDataInfo){
        // the index is stored zero based
        virtChanValueList.get(virtualChannel)[0] = labDataInfo.getIndex() -1;
        virtChanValueList.get(virtualChannel)[1] = labDataInfo.getValue();
        virtChanValueList.get(virtualChannel)[2] = labDataInfo.getDefaultAdValue();
        if(labDataInfo.isbUpSide())
            virtChanValueList.get(virtualChannel)[3] = 1;
        else
            virtChanValueList.get(virtualChannel)[3] = 0;
        return virtChanValueList.get(virtualChannel);
    }

    private long firstDataTime;
    /**
     * Expects a non-empty list. Values are grouped into one row per sensor and sample index, and
     * each row gets a time: wall time for photogates, action count × drop volume for id 1096, and
     * sample index × interval for the rest. Selected channels go into the app's value arrays, the
     * latest values are pushed into the sensors, and the chart refreshes once the throttle allows
     * it or a forced update is due.
     */
    public void computeContinuouslyCollectData(ArrayList<LabDataInfo> arrayList) {
        // 1e-6 s: the photogate step value is stored this much before the event time.
        double precalc = Math.pow(10,-6);
        long dataReceived = System.currentTimeMillis();
        // A batch starting at sample index 1 is a new series, so the first-data stamp is taken
        // again.
        if(arrayList.get(0).getIndex() == 1){
            if(LASTDATAindex != 0){
                LASTDATAindex = 0;
            }
        }
        ArrayList<AbstractSensorAdapter> SWRSN4Update = new ArrayList<>();
        double updateInterval = ((MainApplication) getApplication()).getMaxSWRPeriodicTime() / 1000d;
        MainApplication application = (MainApplication)getApplication();
        HashMap<AbstractSensorAdapter, SparseArray<PreValueArrayContainer>> preValueArraysOfAdapter = new HashMap<>();
        AbstractSensorAdapter sensorAdapter = null;
        // -1 stays if no value in the batch maps to an adapter. The first pass resets each
        // sensor's action state and finds the largest channel count and value-array length, which
        // set the sizes of the rows and step arrays below.
        int maxNumberSWRChannels = -1;
        int maxNumberSWRValues = -1;
        for (LabDataInfo info : arrayList) {
            int virtualChannel = info.getVirtualChannel();
            sensorAdapter = application.getAdapter4VirtualChannel(virtualChannel);
            if (sensorAdapter != null) {
                sensorAdapter.getSensor().resetActionAtChannel();
                int chNum = sensorAdapter.getSensor().getChannelsCount(0);
                if (maxNumberSWRChannels < chNum)
                    maxNumberSWRChannels = chNum;
                int dataValues = sensorAdapter.getSensor().getChannelValues().length;
                if (maxNumberSWRValues < dataValues)
                    maxNumberSWRValues = dataValues;
            }
        }

        // Second pass: values from one sensor with the same zero-based sample index share a
        // container, each at its local channel. Example: two channels of one sensor both at index
        // 7 end up in row 7 at their channel positions.
        for (LabDataInfo info : arrayList) {
            int virtualChannel = info.getVirtualChannel();
            sensorAdapter = ((MainApplication) getApplication()).getAdapter4VirtualChannel(virtualChannel);
            if (sensorAdapter != null) {
                if (!SWRSN4Update.contains(sensorAdapter)) {
                    SWRSN4Update.add(sensorAdapter);
                }
                while (virtChanValueList.size() <= virtualChannel) {
                    for (int i = virtChanValueList.size(); i <= virtualChannel; i++) {
                        virtChanValueList.add(i, newVirtChanValueListEntry());
                    }
                }
                setVirtChanValueListEntryContent(virtualChannel, info);
                sensorAdapter.getSensor().setChannelValues(Integer.valueOf(virtualChannel), (int) virtChanValueList.get(virtualChannel)[3], ((double) virtChanValueList.get(virtualChannel)[1]));
                int globalAppChannelFromVirtualChannel = ((SWRSensor)sensorAdapter.getSensor()).getGlobalAppChannelFromVirtualChannel(virtualChannel);
                int channelID_inSensor = application.getLocalSensorChannelFromvirtualSWRChannel(virtualChannel);
                // Values from the virtual channels of one sensor that share a sample index go into
                // one container, giving one row per sample and sensor.
                SparseArray<PreValueArrayContainer> preValueArrays = preValueArraysOfAdapter.get(sensorAdapter);
                if (preValueArrays == null) {
                    preValueArrays = new SparseArray<>();
                    preValueArraysOfAdapter.put(sensorAdapter, preValueArrays);
                }
                PreValueArrayContainer preValueArrayContainer = preValueArrays.get((int) virtChanValueList.get(virtualChannel)[0]);
                if (preValueArrayContainer == null) {
                    // The third argument is the global app channel the sensor reports for this
                    // virtual channel; the photogate branch compares against it.
                    preValueArrayContainer = new PreValueArrayContainer(new double[maxNumberSWRValues], sensorAdapter, globalAppChannelFromVirtualChannel);
                    preValueArrays.put((int) virtChanValueList.get(virtualChannel)[0], preValueArrayContainer);
                }
                if(channelID_inSensor < preValueArrayContainer.values.length)
                    preValueArrayContainer.values[channelID_inSensor] = (double) virtChanValueList.get(virtualChannel)[1];
            }
        }
        // One value list per application channel, fetched for this update interval.
        ArrayList<MainApplication.DoubleArrayListWithAverageAndPositions> valueArrayList = application.getValuesArray(updateInterval);
        double sensorTime = 0;
        boolean forcedUpdate = false;
        if (sensorAdapter != null) {
            for (SparseArray<PreValueArrayContainer> preValueArrays : preValueArraysOfAdapter.values())
            for (int preValueArrayID = 0; preValueArrayID < preValueArrays.size(); preValueArrayID++) {

                PreValueArrayContainer actPVAContainer = preValueArrays.valueAt(preValueArrayID);
                sensorAdapter = actPVAContainer.adapter;
                // The sensor derives the row's final values, which are copied back; a null result
                // skips the row.
                double[] data = sensorAdapter.getSensor().setChannelValues(actPVAContainer.values, false);
                if (data != null) {
                    for (int i = 0; i < data.length; i++)
                        actPVAContainer.values[i] = data[i];
                    if(SWRPhotogate.SWRPHOTOGATE.contains(sensorAdapter.getSensorid() - SWRAdapter.SWRSENSORS)) {
                        sensorTime = ((double) (dataReceived - MainApplication.startRecordTime)) / 1000d;
                        forcedUpdate = true;
                    } else if(sensorAdapter.getSensorid() == 1096) {
                        sensorTime = sensorAdapter.getSensor().getActionCNT() * application.getDropVolume();
                        forcedUpdate = true;
                    }else{
                        // The zero factor below makes the offset 0, so the time is index ×
                        // interval. Example: interval 0.1 s and sample index 25 give 2.5 s; a
                        // gated sensor 1098 uses the gate period as its interval.
                        if (LASTDATAindex == 0) {
                            LASTDATAindex = 1;
                            firstDataTime = dataReceived;
                            Log.d("FIRST<<<TIME>>>", String.valueOf(sensorTime));
                        }
                        double updateIntervalTmp = updateInterval;
                        if(sensorAdapter.getSensorid() == 1098 && !application.getSelectedGateTime().toLowerCase().equals("ff")){
                            updateIntervalTmp = SWRAdapter.getFreqVal2ms(application.getSelectedGateTime()) / 1000d; // in which interval is this sensor sampled
                        }
                        double firstDataTimeMinusStartTime = ((double) (firstDataTime - MainApplication.startRecordTime));
                        double currentApproxByMaxOffset = (0d * firstDataTimeMinusStartTime) / 1000d;
                        sensorTime = updateIntervalTmp * preValueArrays.keyAt(preValueArrayID) + currentApproxByMaxOffset;
                    }
                    double[] time = new double[]{0d, 0d};
                    // For a photogate, each channel's last stored value (or a seeded 0 at time 0)
                    // is repeated just before the event, so the curve steps instead of sloping.
                    if (SWRPhotogate.SWRPHOTOGATE.contains(actPVAContainer.adapter.getSensorid() - SWRAdapter.SWRSENSORS)) {
                        time = new double[maxNumberSWRChannels];
                        for (int numChannel = 0; numChannel < maxNumberSWRChannels; numChannel++) {
                            int stelle = valueArrayList.get(numChannel).size() - 1;
                            if(stelle > -1)
                                time[numChannel] = valueArrayList.get(numChannel).get(stelle);
                            else
                                valueArrayList.get(numChannel).add(0d, time, numChannel, numChannel);
                            // repeats the last value of each channel just before the photogate event
                            valueArrayList.get(numChannel).add(sensorTime - precalc, time, numChannel, numChannel);
                        }
                    }
                    // Only selected application channels are stored. For photogates, channels
                    // other than the container's own get the held value from the step array; all
                    // others get the row value.
                    for (int channelID_inSensor = 0; channelID_inSensor < actPVAContainer.values.length; channelID_inSensor++) {
                        int globalAppChannelFromVirtualChannel = application.getGlobalAppChannelFromLocalSensorChannel(sensorAdapter.getSensor(), channelID_inSensor);
                        if (globalAppChannelFromVirtualChannel != -1) {

                            if (application.getSelected_channels()[globalAppChannelFromVirtualChannel]) {
                                if(SWRPhotogate.SWRPHOTOGATE.contains(actPVAContainer.adapter.getSensorid() - SWRAdapter.SWRSENSORS) && globalAppChannelFromVirtualChannel != actPVAContainer.localChan){
                                    valueArrayList.get(globalAppChannelFromVirtualChannel).add(sensorTime, time, globalAppChannelFromVirtualChannel, globalAppChannelFromVirtualChannel);
                                }else {
                                    valueArrayList.get(globalAppChannelFromVirtualChannel).add(sensorTime, actPVAContainer.values, globalAppChannelFromVirtualChannel, channelID_inSensor);
                                }
                            }
                        }
                    }
                }
            }

        }
        // Pushes each channel's latest value and raw value into its sensor, then finishes each
        // sensor with setChannelValues(values, true).
        HashSet<AbstractSensorAdapter> sensorAdapters = new HashSet<AbstractSensorAdapter>();
        for (int virtualChannel = 0; virtualChannel < virtChanValueList.size(); virtualChannel++) {
            if (virtChanValueList.get(virtualChannel)[0] != null) {
                sensorAdapter = ((MainApplication) getApplication()).getAdapter4VirtualChannel(virtualChannel);
                if (sensorAdapter != null) {
                    sensorAdapters.add(sensorAdapter);
                    sensorAdapter.getSensor().setChannelValues(virtualChannel, (double) virtChanValueList.get(virtualChannel)[1]);
                    sensorAdapter.getSensor().setRawChannelValues(virtualChannel, (Integer) virtChanValueList.get(virtualChannel)[2]);
                }
            }
        }
        for(AbstractSensorAdapter sensorAdapter1:sensorAdapters){
            sensorAdapter1.getSensor().setChannelValues(sensorAdapter1.getSensor().getChannelValues(), true);
        }
        // sensorTime is reused as wall-clock seconds since the recording start for the throttle
        // check.
        sensorTime = ((double) (dataReceived - MainApplication.startRecordTime)) / 1000d;

            // Refreshes when more than wait4Update × 1.5 ms (as seconds) have passed since the
            // last chart update, or when a photogate or id 1096 row forced it. Example:
            // wait4Update 100 needs 0.15 s. The chart uses the adapter seen last.
            if ((sensorTime - MainApplication.recordLastUpdateChart > ((double)wait4Update * wait4UpdateFactor)/1000d || forcedUpdate) && sensorAdapter != null) {
                long c =0;
                for(Object[] d:virtChanValueList){
                    if(d[0] != null)
                        c++;
                }
                if(c < application.getChannelCount())
                    c = application.getChannelCount();
                double[] plotData = new double[(int) (c)];
                HashSet<Integer> appVCh_done = new HashSet<>();
                // appVCh_done stays empty here, so every application channel takes its sensor's
                // current value.
                for (int appChan = 0; appChan < application.getChannelCount(); appChan++) {
                    if (!appVCh_done.contains(appChan)) {
                        Sensor actSensor = application.getSensorAdapterFromGlobalApplChannel(appChan).getSensor();
                        int channel = application.getLocalSensorChannelFromGlobalApplChannel(appChan);
                        double[] channelValues = actSensor.getChannelValues();
                        if(appChan < plotData.length && channel < channelValues.length) {
                            plotData[appChan] = channelValues[channel];
                        }
                    }
                }
                sensorAdapter.getInterfaceupdate().updateChart(-1.12, new Integer[0], SWRConnectionStatus.RECORD, forcedUpdate, plotData);
                // Stores the time of this refresh for the next throttle check.
                MainApplication.recordLastUpdateChart = sensorTime;
            }
    }


    /**
     * One row of sensor values for one adapter and sample index, with the global app channel the
     * row was opened for.
     */
    class PreValueArrayContainer{
        private double[] values;
        private AbstractSensorAdapter adapter;
        private int localChan;

        private PreValueArrayContainer() {
        }

        public PreValueArrayContainer(double[] values, AbstractSensorAdapter adapter, int localChan) {
            this.values = values;
            this.adapter = adapter;
            this.localChan = localChan;
        }
    }


    /**
     * Back to GETSENSINFO, so the sample loop idles and updateLabData drops data; the throttle is
     * reset and the caller blocks 500 ms.
     */
    public void disruptMeasurement(MainActivity mainActivity) {
        setSwrConnectionStatus(SWRConnectionStatus.GETSENSINFO);
        initWait4Update();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private GetLastMeasurementReceiver getLastMeasurementHandler = null;
    /**
     * Flushes any cached continuous data, drops the cache and unregisters itself; the next
     * recording start recreates both.
     */
    class GetLastMeasurementReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            triggerComputeContinuouslyCollectData(0);
            swrLabDataInfoCache = null;
            app.unregisterReceiver(getLastMeasurementHandler);
            getLastMeasurementHandler = null;
        }
    }
    /**
     * Gives other classes the instance stored by the constructor.
     */
    public static SWRBluetoothActivity getThat(){
        return that;
    }
}
