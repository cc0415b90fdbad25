/*
 * Connects one BleSwrSensor through StartRunSwr's helpers, then calls lose on it. It checks that
 * the app drops the sensor everywhere it was held: the adapter map, the engine's connection
 * status, the SDK's connected devices and the engine's list of connected sensors.
 */
package com.aldelix.measure;

import android.widget.ListView;

import com.aldelix.standin.BleSwrSensor;
import com.teldazo.util.LabConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import static com.aldelix.measure.StartRunSwr.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A connected SWR sensor that goes out of range (own class: the app keeps one main screen per process). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class SwrLostSensorTest {
    @Test
    public void lostDeviceIsDroppedWithItsChannels() throws Exception {
        BleSwrSensor sensor = BleSwrSensor.ph("00:1E:C0:12:EE:FF");
        MainActivity main = StartRunSwr.start(sensor);
        MainApplication app = (MainApplication) main.getApplication();
        ListView list = StartRunSwr.listed(main);
        StartRunSwr.connect(list);
        // This precondition matters: without a connected sensor first, the emptiness checks below
        // would pass trivially.
        assertFalse(app.getBleActivity().getConnectedSensors().isEmpty());
        sensor.lose();
        // Up to three seconds on both clocks are allowed for the loss to be noticed and the
        // adapter removed.
        assertTrue("dropped", await(3000, () -> app.getSensorAdapterArrayList().isEmpty()));
        assertEquals(SWRBluetoothActivity.SWRConnectionStatus.DISCONNECTED, app.getBleActivity().getSwrConnectionStatus());
        assertFalse(LabConstant.labSDK.isConnectedDevice(sensor.address));
        assertTrue(app.getBleActivity().getConnectedSensors().isEmpty());
    }
}
