/*
 * Drives the app from launch with a BleSwrSensor in range and saves a screenshot at each step, and
 * its static helpers are reused by the SWR tests. start installs the sensor and follows Splash,
 * then SWRBluetoothActivity, then MainActivity. listed waits for the scan to fill the sensor list,
 * and connect taps row 1 and waits for the connection. The looper is paused while the app's worker
 * threads run in real time, so every wait goes through run, which advances both clocks in 50 ms
 * steps.
 */
package com.aldelix.measure;

import android.widget.ListView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.measure.area.manage.FileType;

import com.aldelix.standin.BleSwrSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import static com.aldelix.measure.StartRun.follow;
import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRun.shot;

/**
 * The app's start with the BLE sensor stand-in in range (not a test; the test command leaves it
 * out): Measure, Sensor tab, the pH sensor in the list, tap to connect, live values, record, stop,
 * save, disconnect. Writes target/screens/swr_*.png. Run it with: mvn -B test -Dtest=StartRunSwr
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class StartRunSwr {

    /** Lets the app's worker threads (real time) and its handlers (the looper clock) run on together. */
    static void run(long ms) throws InterruptedException {
        // Each 50 ms step moves the paused looper clock with idle and then lets real threads
        // progress with sleep, so run(3000) makes 60 steps. A time that is not a multiple of 50
        // rounds up: 120 runs three steps.
        for (long t = 0; t < ms; t += 50) {
            idle(50);
            Thread.sleep(50);
        }
    }

    /** Runs on until the condition holds, at most the given time. */
    static boolean await(long ms, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one that already holds returns at once.
        // The final call reports the state once time runs out rather than throwing, and the caller
        // decides whether to assert it.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) run(50);
        return condition.getAsBoolean();
    }

    static MainActivity start(BleSwrSensor sensor) {
        // The sensor is installed before any activity is built.
        sensor.install();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        SWRBluetoothActivity engine = follow(splash, SWRBluetoothActivity.class);
        return follow(engine, MainActivity.class);
    }

    /** The Sensor tab's list once the scan has listed the sensor beside the phone's own one. */
    static ListView listed(MainActivity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.listviewSensor);
        // This expects exactly two rows, the phone's own sensor at 0 and the BLE sensor at 1,
        // which is the row connect taps. The result of await is not checked here, so a slow scan
        // only shows up in the caller.
        await(5000, () -> list.getCount() == 2);
        return list;
    }

    /** Taps the sensor's row and runs on until its adapter is connected and single samples run. */
    static AbstractSensorAdapter connect(ListView list) throws InterruptedException {
        // The row's view is built through the adapter for position 1 and clicked as the list would
        // click it, with 1 also passed as the id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MainApplication app = MainApplication.getMainApplication();
        // Both must hold within 15 s: some adapter reports connected, and the engine has reached
        // SINGLESAMPLE.
        await(15000, () -> app.getSensorAdapterArrayList().values().stream().anyMatch(AbstractSensorAdapter::isConnected)
                && app.getBleActivity().getSwrConnectionStatus() == SWRBluetoothActivity.SWRConnectionStatus.SINGLESAMPLE);
        // This gives the connection another half second on both clocks before the adapter is
        // returned.
        run(500);
        // This returns whichever adapter the map yields first. With more than one adapter held, it
        // need not be the one just tapped.
        return app.getSensorAdapterArrayList().values().iterator().next();
    }

    @Test
    public void swr() throws Exception {
        BleSwrSensor sensor = BleSwrSensor.ph("00:1E:C0:12:EE:FF");
        MainActivity main = start(sensor);
        MainApplication app = (MainApplication) main.getApplication();
        ListView list = listed(main);
        shot(main, "swr_01_device_list");
        connect(list);
        System.out.println("connected: " + app.getBleActivity().getSwrConnectionStatus() + ", commands " + sensor.commands);
        run(3000);
        shot(main, "swr_02_live_diagram");
        main.findViewById(R.id.imageViewAnzeige_digital).performClick();
        run(2000);
        shot(main, "swr_03_live_digital");
        main.findViewById(R.id.imageViewAnzeige_diagramm).performClick();
        run(500);
        main.findViewById(R.id.measure_record).performClick();
        run(8000);
        shot(main, "swr_04_recording");
        run(8000);
        StartRunAccel.touchOnScreen(main, main.findViewById(R.id.measure_record));
        run(2000);
        System.out.println("recorded: " + app.getValuesArray().get(0).size() + " values, commands " + sensor.commands);
        shot(main, "swr_04_recorded");
        main.findViewById(R.id.imageViewBtn_icon_speichern).performClick();
        run(1000);
        shot(main, "swr_05_save");
        for (String f : FileType.ROOT.list()) if (f.startsWith("MEAS_")) System.out.println("saved: " + f);
        // Tapping the connected row a second time disconnects it, and the remaining adapter count
        // is printed afterwards.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        run(4000);
        System.out.println("adapters after disconnect: " + app.getSensorAdapterArrayList().size());
        shot(main, "swr_06_disconnected");
    }
}
