/*
 * Checks the BLE sensor path against BleSwrSensor instances and the SDK's raw-value maps directly.
 * The first test reuses StartRunSwr's start, listed and connect. It checks which devices are
 * listed and the first commands sent, then records while the sensor's signal function returns a
 * fixed value. The second test takes each type's map from UVar, loads a hand-made CBSensorInfo
 * into it and converts chosen AD readings. After each test the global LabConstant.labSDK is
 * destroyed and cleared, so the next test starts without it.
 */
package com.aldelix.measure;

import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.standin.BleSwrSensor;
import com.teldazo.device.protocol.CBSensorInfo;
import com.teldazo.device.protocol.CBSensorParamInfo;
import com.teldazo.entity.TBaseSensorMap;
import com.teldazo.entity.UVar;
import com.teldazo.util.LabConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static com.aldelix.measure.StartRunSwr.await;
import static com.aldelix.measure.StartRunSwr.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SWR Bluetooth LE sensor job, with the sensor stand-in in range. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class SwrBleSensorTest {
    /**
     * One pH sensor at a fixed address, whose signal each test sets before start.
     */
    BleSwrSensor sensor = BleSwrSensor.ph("00:1E:C0:12:EE:FF");
    MainActivity main;
    MainApplication app;

    @After
    public void stopSdk() {
        // The null check is needed because a test that fails before the SDK exists leaves it null.
        if (LabConstant.labSDK != null) LabConstant.labSDK.destory();
        LabConstant.labSDK = null;
    }

    @Test
    public void scanConnectLiveValuesRecordStop() throws Exception {
        // The signal is set before start, so every sample the sensor sends reads 4.0.
        sensor.signal = t -> 4.0;
        // a nearby device named "Cam" and one with an empty name are no sensors: the scan leaves them out
        new BleSwrSensor("00:1E:C0:12:00:01", "Cam", 0, 1).install();
        new BleSwrSensor("00:1E:C0:12:00:02", "", 0, 1).install();
        main = StartRunSwr.start(sensor);
        app = (MainApplication) main.getApplication();
        ListView list = StartRunSwr.listed(main);
        assertEquals(2, list.getCount());
        // The technical name of row 1 ends with the last two bytes of the sensor's address, EEFF.
        assertEquals("C0020-EEFF", ((DeviceEntry) list.getAdapter().getItem(1)).getTechnicalDeviceName());
        AbstractSensorAdapter adapter = StartRunSwr.connect(list);
        assertTrue("connected", adapter.isConnected());
        // Only the first five commands are compared; the ones after them are not fixed by this
        // test.
        assertEquals(Arrays.asList("A502", "AD02", "A502", "A80306", "A502"), sensor.commands.subList(0, 5));
        TextView shown = main.findViewById(R.id.CurrentChannelValue);
        // Both the adapter's channel value and the shown text, which must begin with 4.00, have to
        // match.
        assertTrue("live value", await(3000, () -> adapter.getSensor().getChannelValues()[0] == 4.0 && shown.getText().toString().startsWith("4.00")));
        assertEquals(SWRBluetoothActivity.SWRConnectionStatus.SINGLESAMPLE, app.getBleActivity().getSwrConnectionStatus());

        // The signal switches before recording starts, so the last recorded value must read 9.0.
        sensor.signal = t -> 9.0;
        main.findViewById(R.id.measure_record).performClick();
        // The mode the sensor itself holds shows that the record tap, and later the stop tap,
        // reached it.
        assertTrue("streaming", await(3000, () -> sensor.mode == 0xA2));
        run(3000);
        main.findViewById(R.id.measure_record).performClick();
        assertTrue("stopped", await(3000, () -> sensor.mode == 0));
        ArrayList<Double> recorded = app.getValuesArray().get(0);
        // About three seconds of streaming must give at least 20 values, and the last one must
        // equal the new signal exactly.
        assertTrue(recorded.size() >= 20);
        assertEquals(9.0, recorded.get(recorded.size() - 1), 0);
    }

    @Test
    public void rawValuesThroughTheDataMaps() {
        // The maps are keyed by sensor type number; 20, 30, 151 and 28 are used below.
        HashMap<Integer, TBaseSensorMap> maps = new UVar(RuntimeEnvironment.getApplication(), LabConstant.LINK_TYPE_BLE).getSensorDataMaps();
        // pH (20): the device's line K*(ad - offset) + low, scaled by 10^decimal and held to the range.
        assertEquals(7.0, convert(maps.get(20), param(0, 4095, 16, -2, 0, 14, 0, 2), 2048), 0);
        assertEquals(7.0, convert(maps.get(20), param(0, 4095, 16, -2, 0, 14, 100, 2), 2148), 0);
        assertEquals(14.0, convert(maps.get(20), param(0, 4095, 16, -2, 0, 14, 0, 2), 0), 0);
        // temperature (30): the raw value is signed, in tenths.
        assertEquals(-1.0, convert(maps.get(30), param(0, 0, 0, 0, -40, 125, 0, 1), 65526), 0);
        // wide range temperature (151): interpolated in ini/151.dat.
        assertEquals(25.0, convert(maps.get(151), param(0, 0, 0, 0, -40, 125, 0, 1), 2048), 0);
        assertEquals(27.5, convert(maps.get(151), param(0, 0, 0, 0, -40, 125, 0, 1), 2159), 0);
        // dissolved oxygen (28): the probe's AD at saturation gives the saturation of ini/28.dat
        // at the temperature that ini/NTC_Temp.dat gives for the second AD.
        assertEquals(9.09, convert(maps.get(28), param(0, 0, 0, 0, 0, 20, 0, 2), 1818, 1817), 0);
        assertEquals(11.29, convert(maps.get(28), param(0, 0, 0, 0, 0, 20, 0, 2), 2258, 1357), 0);
        // with a low calibration point of 1.00 mg/l the line runs from it to the table's saturation
        assertEquals(1.0, convert(maps.get(28), param(0, 0, 1, 0, 0, 20, 0, 2), 0, 1817), 0);
        assertEquals(5.04, convert(maps.get(28), param(0, 0, 1, 0, 0, 20, 0, 2), 909, 1817), 0);
    }

    /**
     * Wraps one parameter set in a CBSensorInfo, the form setK reads. The arguments follow
     * setParamInfo's order.
     */
    static CBSensorInfo param(int lowAD, int highAD, double low, double high, double min, double max, int offset, int decimal) {
        CBSensorParamInfo p = new CBSensorParamInfo();
        p.setParamInfo(lowAD, highAD, low, high, min, max, offset, decimal);
        CBSensorInfo info = new CBSensorInfo();
        info.addParamInfo(p);
        return info;
    }

    /**
     * setK runs on every call, so a map reused from the previous assertion carries no parameters
     * over. The second AD is passed only for dissolved oxygen.
     */
    static double convert(TBaseSensorMap map, CBSensorInfo info, Integer... ad) {
        map.setK(info);
        return map.mapRealValue(new ArrayList<>(Arrays.asList(ad)));
    }
}
