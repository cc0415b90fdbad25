package com.aldelix.measure;

import android.app.DialogFragment;
import android.util.Pair;
import android.widget.ListView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.area.measure.AnalogRangeSelectionDialog;
import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.measure.area.measure.New_Main_main_panel_measure;
import com.aldelix.sensors.Sensor;
import com.aldelix.wili.WiLiBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.aldelix.measure.StartRunWiLi.row;
import static com.aldelix.measure.StartRunWiLi.tapRow;
import static com.aldelix.measure.StartRunWiLi.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The WiLi box from the start, then the value rules of its sensors and the C4 framing and parsing rules the job rests on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WiLiTest {

    /** Each test starts the app as a new process would, without the shared fragments and flags a previous test left. */
    @Before
    public void newProcess() throws Exception {
        AccelerometerMeasureTest.clearAppStatics();
    }

    @Test
    public void boxIsFoundConnectedShowsLiveValuesAndRecords() throws Exception {
        WiLiBox box = WiLiBox.start("WiLi-Test", 3);
        try {
            MainActivity main = StartRunWiLi.startApp();
            MainApplication app = (MainApplication) main.getApplication();
            ListView sensors = main.findViewById(R.id.listviewSensor);
            assertTrue("box listed", until(15000, () -> row(sensors, box.name) >= 0));
            tapRow(main, sensors, row(sensors, box.name));
            assertTrue("connected", until(10000, () -> app.getWsAdapter() != null && app.getWsAdapter().isConnected()));
            assertEquals(3, app.getWsAdapter().getSensorid());
            // idle values are the box's temperature, 17.5 .. 25.5 degrees
            assertTrue("live value", until(8000, () -> app.getSensordata() != null && app.getSensordata()[0] > 17));

            box.split = true; // a package split over two messages is still recorded
            StartRunWiLi.click(main, R.id.measure_record);
            assertTrue("recorded", until(15000, () -> app.getValuesArray().get(0).size() >= 5));
            StartRunWiLi.click(main, R.id.measure_record);
            until(2000, () -> false);
            MainApplication.DoubleArrayListWithAverageAndPositions y = app.getValuesArray().get(0);
            List<Double> x = y.getLocalPositions();
            // each sample sits at its own time: the box's temperature at that time
            for (int i = 0; i < y.size(); i++)
                assertEquals("t=" + x.get(i), WiLiBox.temperature(x.get(i)), y.get(i), 1 / 64.0);
            assertEquals(x.get(1) - x.get(0), box.params.get(C4Protocol.SAMPLE_RATE_MEASURE[0]) / 1000.0, 1e-6);
        } finally {
            box.shutdown();
        }
    }

    @Test
    public void tappingABoxThatHasJustLeftConnectsNoOtherBox() throws Exception {
        WiLiBox box = WiLiBox.start("WiLi-Stays", 3), gone = WiLiBox.start("WiLi-Leaves", 3);
        try {
            MainActivity main = StartRunWiLi.startApp();
            MainApplication app = (MainApplication) main.getApplication();
            ListView sensors = main.findViewById(R.id.listviewSensor);
            assertTrue("both listed", until(30000, () -> row(sensors, box.name) >= 0 && row(sensors, gone.name) >= 0));
            gone.shutdown();
            // the box has left the network; its row is still shown when the user taps it
            for (int t = 0; t < 20000 && inNetwork(app, gone.name); t += 50) Thread.sleep(50);
            assertFalse("box left", inNetwork(app, gone.name));
            tapRow(main, sensors, row(sensors, gone.name));
            assertFalse("connected to another box", until(5000, () -> app.getWsAdapter() != null && app.getWsAdapter().isConnected()));
        } finally {
            box.shutdown();
        }
    }

    /** Whether the app's discovered services hold the named box; read off the UI thread, as discovery fills them. */
    static boolean inNetwork(MainApplication app, String name) {
        try {
            return app.getDiscoveredServices().stream().anyMatch(s -> s.getName().equals(name));
        } catch (RuntimeException changedMeanwhile) {
            return true;
        }
    }

    /** Connects the box as the measure panel connects a listed box. */
    static AbstractSensorAdapter connectFromPanel(MainActivity main, WiLiBox box) {
        MainApplication app = (MainApplication) main.getApplication();
        StartRunWiLi.click(main, R.id.backButton);
        New_Main_main_panel_measure panel = (New_Main_main_panel_measure) New_Main_main_panel_measure.getFragment();
        panel.stopAccelerometerSensor();
        AbstractSensorAdapter adapter = app.setWsAdapter("127.0.0.1", box.port, box.sensorId, panel, new DeviceEntry(box.name, "", "", 1, ""));
        app.connectToSensor(adapter, null);
        return adapter;
    }

    @Test
    public void analogDisplayShowsABoxWithAVoltageSensor() throws Exception {
        WiLiBox box = WiLiBox.start("WiLi-Volt", 2);
        try {
            MainActivity main = StartRunWiLi.startApp();
            MainApplication app = (MainApplication) main.getApplication();
            // the box with its voltage sensor (2)
            connectFromPanel(main, box);
            StartRunWiLi.click(main, R.id.imageViewAnzeige_analog);
            assertEquals(2, app.getIncrement(0));
            assertEquals(1, app.getMinorTicks(0));
            // the gauge's range dialog as the system makes it anew after a rotation, with no arguments
            DialogFragment restored = (DialogFragment) android.app.Fragment.instantiate(main, AnalogRangeSelectionDialog.class.getName());
            restored.show(main.getFragmentManager(), "rangeSelection");
            until(500, () -> false);
            assertTrue(restored.getDialog().isShowing());
        } finally {
            box.shutdown();
        }
    }

    @Test
    public void stopOnABoxWithAnUnknownSensorIsSent() throws Exception {
        WiLiBox box = WiLiBox.start("WiLi-Unknown", 99);
        try {
            MainActivity main = StartRunWiLi.startApp();
            MainApplication app = (MainApplication) main.getApplication();
            AbstractSensorAdapter adapter = connectFromPanel(main, box);
            assertTrue("connected", until(10000, adapter::isConnected));
            List<String> status = new ArrayList<>();
            app.stopSensorRecord(adapter, status::add);
            assertEquals(Arrays.asList("success"), status);
        } finally {
            box.shutdown();
        }
    }

    @Test
    public void sensorValuesKeepTareSignAndEnergyUnit() {
        WebsocketAdapter adapter = new WebsocketAdapter("127.0.0.1", 1, 5);
        // after tare, the electricity box shows zero for the value it was tared at (15 V)
        Sensor electricity = adapter.createBareSensor(5, adapter);
        byte[] fifteenVolts = {0x00, 0x04, 0x00, 0x04};
        electricity.setChannelValues(fifteenVolts);
        electricity.setTareForChannel(0);
        assertEquals(0, electricity.setChannelValues(fifteenVolts)[0], 1e-3);
        // the energy box in U/I mode shows a negative voltage as negative
        Sensor energy = adapter.createBareSensor(20, adapter);
        energy.setMode(2);
        assertEquals(-1.419, energy.setChannelValues(new byte[]{(byte) 0xE8, (byte) 0x83, (byte) 0xE8, 0x03})[0], 1e-3);
        // in DC mode, 36 W for one second adds 0.01 Wh
        energy = adapter.createBareSensor(20, adapter);
        energy.setMode(0);
        assertEquals(0.01, energy.setChannelValues(new byte[]{0, 0, 0, 0, 0x10, 0x0E})[3], 1e-9);
        // the acceleration box keeps each axis's sign in each of its ranges
        Sensor acceleration = adapter.createBareSensor(38, adapter);
        byte[] halfScale = {0x00, 0x40, 0x00, 0x40, 0x00, 0x40};
        acceleration.setMode(0);
        double[] first = acceleration.setChannelValues(halfScale).clone();
        for (int mode = 1; mode < 3; mode++) {
            acceleration.setMode(mode);
            double[] values = acceleration.setChannelValues(halfScale);
            for (int axis = 0; axis < 3; axis++)
                assertEquals("range " + mode + " axis " + axis, first[axis] * (2 << mode) / 2, values[axis], 1e-3);
        }
        // the 40 N force box's gram range is labelled in grams
        assertEquals("g", adapter.createBareSensor(8, adapter).getMeasureRange().get(0).get(0).get(1).getUnit());
    }

    @Test
    public void commandsAreFramedAndWrappedWithTheirTag() {
        for (int command : new int[]{C4Protocol.START_MEASUREMENT, C4Protocol.STOP_MEASUREMENT, C4Protocol.IDENTIFY, C4Protocol.STARTIDLE, C4Protocol.STOPIDLE})
            assertArrayEquals(new byte[]{'}', 3, (byte) command, (byte) 0xff, 0, '~'}, C4Protocol.createCommandMessage(command));
        WebsocketAdapter adapter = new WebsocketAdapter("127.0.0.1", 1, 3);
        byte[] frame = C4Protocol.createCommandMessage(C4Protocol.STARTIDLE);
        assertEquals("254</id><data>" + new String(frame, StandardCharsets.ISO_8859_1) + "</data><expect>0</expect>",
                new String(adapter.createMessage(frame, null, adapter.getUnusedId(), 0), StandardCharsets.ISO_8859_1));
        // a tag that waits for its reply is not handed out again
        assertEquals(254, (int) adapter.getUnusedId());
        adapter.createMessage(frame, (AbstractSensorAdapter.DataListener) (id, data) -> { }, 254, 6);
        assertEquals(253, (int) adapter.getUnusedId());
    }

    @Test
    public void deviceParametersAreLittleEndianAndOnlyOkRepliesCount() {
        assertArrayEquals(new byte[]{'}', 8, 17, 1, 0, 9, 4, 3, 2, 1, '~'}, C4Protocol.createMessageSetDeviceParam(9, 0x01020304, 4));
        assertArrayEquals(new byte[]{'}', 5, 17, 1, 0, 26, (byte) 200, '~'}, C4Protocol.createMessageSetDeviceParam(26, 200, 1));
        assertTrue(C4Protocol.parseReturnMessageSetDeviceParam(new byte[]{'}', 3, 0x18, 1, 0, '~'}));
        assertFalse("error answer", C4Protocol.parseReturnMessageSetDeviceParam(new byte[]{'}', 3, 0x19, 1, 0, '~'}));
        assertFalse("no stop byte", C4Protocol.parseReturnMessageSetDeviceParam(new byte[]{'}', 3, 0x18, 1, 0, 0, '~'}));
        assertFalse(C4Protocol.parseReturnMessageSetDeviceParam(null));
    }

    @Test
    public void sensorUnitFloatsAreReadOnlyFromAWellFramedAnswer() {
        ArrayList<Pair<Integer, Integer>> ids = new ArrayList<>(Arrays.asList(C4Protocol.SU_CAL_A_CHANNEL1, C4Protocol.SU_CAL_B_CHANNEL1));
        byte[] request = new byte[16];
        assertEquals(8, C4Protocol.createMessageGetSensorUnitParamsSet(request, ids));
        assertArrayEquals(new byte[]{'}', 5, 0x42, 1, 0, 18, 19, '~'}, Arrays.copyOf(request, 8));
        // 1.5f = 0x3FC00000, -2.25f = 0xC0100000, little endian; byte 1 is the payload length
        byte[] answer = {'}', 13, 0x4A, 1, 0, 18, 0, 0, (byte) 0xC0, 0x3F, 19, 0, 0, 0x10, (byte) 0xC0, '~'};
        ArrayList<Pair<Integer, Float>> values = C4Protocol.parseMessageGetSensorUnitParamsSetF(answer, ids, 8);
        assertEquals(Arrays.asList(new Pair<>(18, 1.5f), new Pair<>(19, -2.25f)), values);
        answer[1] = 12;
        assertNull("length", C4Protocol.parseMessageGetSensorUnitParamsSetF(answer, ids, 8));
        answer[1] = 13;
        answer[2] = 0x48;
        assertNull("answer code", C4Protocol.parseMessageGetSensorUnitParamsSetF(answer, ids, 8));
    }
}
