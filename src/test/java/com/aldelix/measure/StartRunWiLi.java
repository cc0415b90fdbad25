/*
 * Runs the app against a WiLiBox reached over loopback and saves screenshots, and its helpers are
 * shared with WiLiTest. startApp sets the Wi-Fi state through Robolectric shadows, follows the
 * splash to the main screen and opens the Measure submenu. row and tapRow find a box's row by its
 * technical device name and click it. until advances real time and the looper together until a
 * condition holds. The run lists, connects, shows live and recorded values, and then opens the
 * settings page for WiLi.
 */
package com.aldelix.measure;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.measure.area.settings.SettingsFragment;
import com.aldelix.wili.WiLiBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static com.aldelix.measure.StartRun.follow;
import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRun.shot;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WiLi box from the start (not a test; the test command leaves it out): starts the stand-in
 * box on 127.0.0.1, launches SplashActivity, waits for the box in the Measure submenu's sensor
 * list, taps it, shows its live values, records into the diagram, then opens the WiLi select page
 * and the box's status page. PNGs go to target/screens/wili_*.png.
 * Run it with: mvn -B test -Dtest=StartRunWiLi
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartRunWiLi {

    /** Lets real time and the UI clock run on together until done holds; false after ms. */
    static boolean until(long ms, BooleanSupplier done) throws InterruptedException {
        // Unlike StartRunSwr.await, the condition is checked before sleeping, so a true condition
        // returns without advancing either clock. Passing () -> false turns the call into a plain
        // wait of ms.
        for (long t = 0; t < ms; t += 50) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
            idle(50);
        }
        return done.getAsBoolean();
    }

    /**
     * The phone's Wi-Fi address is this machine's loopback, where mDNS finds the stand-in box; its
     * last scan saw no access points.
     */
    static void loopbackWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // The scan results are an empty list, not null.
        shadowOf(wifi).setScanResults(new ArrayList<>());
    }

    /** Position of the device row with the given name in a sensor list, -1 if absent. */
    static int row(ListView list, String name) {
        // The null check covers the time before the list has an adapter. Every item is cast to
        // DeviceEntry, so the list must hold only those. When two rows share a name, the first one
        // is returned.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (name.equals(((DeviceEntry) list.getAdapter().getItem(i)).getTechnicalDeviceName())) return i;
        return -1;
    }

    /** Taps the row as the list does: lays the list out, then clicks the row's view. */
    static void tapRow(MainActivity main, ListView list, int position) {
        View root = main.getWindow().getDecorView();
        // Measuring and laying out the decor view at its current size gives the list its child
        // views. Without this, getChildAt returns null for rows that were never laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // getChildAt counts from the first visible row, so the position is shifted by it. A row
        // scrolled out of view has no child.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Starts the app on this machine's Wi-Fi and taps Measure, whose submenu lists the sensors. */
    static MainActivity startApp() {
        loopbackWifi();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        MainActivity main = follow(follow(splash, SWRBluetoothActivity.class), MainActivity.class);
        // Opening Measure shows the submenu whose listviewSensor the callers search.
        click(main, R.id.imageButtonMeasure);
        return main;
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Every click advances the looper by 300 ms, so work the click posts runs before the next
        // step.
        idle(300);
    }

    @Test
    public void wili() throws Exception {
        // The box is shut down in finally, so it does not outlive the run even when a step throws.
        WiLiBox box = WiLiBox.start("WiLi-Box-01", 3);
        try {
            MainActivity main = startApp();
            MainApplication app = (MainApplication) main.getApplication();
            ListView sensors = main.findViewById(R.id.listviewSensor);
            until(15000, () -> row(sensors, box.name) >= 0);
            shot(main, "wili_01_sensor_list");

            tapRow(main, sensors, row(sensors, box.name));
            // This waits until the websocket adapter exists and holds its sensor before leaving
            // the list.
            until(10000, () -> app.getWsAdapter() != null && app.getWsAdapter().getSensor() != null);
            click(main, R.id.backButton);
            click(main, R.id.imageViewAnzeige_digital);
            until(2000, () -> false);
            shot(main, "wili_02_live_values");

            click(main, R.id.imageViewAnzeige_diagramm);
            click(main, R.id.measure_record);
            // Eight seconds of recording pass between the two record taps.
            until(8000, () -> false);
            click(main, R.id.measure_record);
            until(1500, () -> false);
            shot(main, "wili_03_diagram");

            // the settings page with the WiLi row, opened as its own sub-pages reopen it (the
            // main menu's settings submenu has no WiLi row)
            main.setRight(new SettingsFragment());
            // This lets the fragment change run before the settings_wili view is looked up.
            idle(300);
            click(main, R.id.settings_wili);
            ListView wilis = main.findViewById(R.id.wili_list);
            // The same wait for the box's row is applied to the WiLi select list.
            until(15000, () -> row(wilis, box.name) >= 0);
            shot(main, "wili_04_select");
            tapRow(main, wilis, row(wilis, box.name));
            until(3000, () -> false);
            shot(main, "wili_05_status");
        } finally {
            box.shutdown();
        }
    }
}
