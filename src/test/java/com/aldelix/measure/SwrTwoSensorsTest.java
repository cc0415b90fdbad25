/*
 * Connects two pH BleSwrSensor instances, with different addresses and constant signals of 4.0 and
 * 9.0, one after the other and records them together. It then checks that each adapter's global
 * channel holds only its own sensor's value. connect taps row 1, and row 2 is tapped by hand.
 * @After destroys and clears the global SDK.
 */
package com.aldelix.measure;

import android.widget.ListView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.standin.BleSwrSensor;
import com.teldazo.util.LabConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;

import static com.aldelix.measure.StartRunSwr.await;
import static com.aldelix.measure.StartRunSwr.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SWR Bluetooth LE sensor job with two sensors in range, both recording. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class SwrTwoSensorsTest {
    BleSwrSensor sensor = BleSwrSensor.ph("00:1E:C0:12:EE:FF");
    MainActivity main;
    MainApplication app;

    @After
    public void stopSdk() {
        if (LabConstant.labSDK != null) LabConstant.labSDK.destory();
        LabConstant.labSDK = null;
    }

    @Test
    public void twoSensorsRecordEachItsOwnValues() throws Exception {
        // The second sensor is installed here; start installs the first.
        BleSwrSensor other = BleSwrSensor.ph("00:1E:C0:12:EE:AA").install();
        sensor.signal = t -> 4.0;
        other.signal = t -> 9.0;
        main = StartRunSwr.start(sensor);
        app = (MainApplication) main.getApplication();
        ListView list = main.findViewById(R.id.listviewSensor);
        // Three rows are expected: the phone's own sensor and the two BLE sensors.
        assertTrue("listed", await(8000, () -> list.getCount() == 3));
        StartRunSwr.connect(list);
        // Row 2 is tapped while the first connection is up. The wait below needs both adapters
        // connected and the engine in SINGLESAMPLE.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue("both connected", await(15000, () -> app.getSensorAdapterArrayList().values().stream().filter(AbstractSensorAdapter::isConnected).count() == 2
                && app.getBleActivity().getSwrConnectionStatus() == SWRBluetoothActivity.SWRConnectionStatus.SINGLESAMPLE));
        run(1000);
        main.findViewById(R.id.measure_record).performClick();
        // Both sensors must have switched mode before the recording time starts to count.
        assertTrue("streaming", await(5000, () -> sensor.mode == 0xA2 && other.mode == 0xA2));
        run(3000);
        main.findViewById(R.id.measure_record).performClick();
        run(1500);
        // each sensor's channel holds its own sensor's values, 4.0 and 9.0
        for (AbstractSensorAdapter adapter : app.getSensorAdapterArrayList().values()) {
            // Local channel 0 of each sensor is mapped to the app's global channel index, so the
            // two sensors' values land in different lists.
            ArrayList<Double> recorded = app.getValuesArray().get(app.getGlobalAppChannelFromLocalSensorChannel(adapter.getSensor(), 0));
            assertTrue(recorded.size() >= 2);
            // Sensors are told apart by MAC, ignoring case. With a delta of 0, a single value from
            // the other sensor in a channel fails.
            for (double v : recorded) assertEquals(adapter.getDeviceMAC().equalsIgnoreCase(sensor.address) ? 4.0 : 9.0, v, 0);
        }
    }
    
}
