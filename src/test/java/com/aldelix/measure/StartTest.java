/*
 * Checks the start sequence and a few Utils helpers. The first test follows Splash, then
 * SWRBluetoothActivity, then MainActivity using the StartRun helpers. It then checks which
 * fragments sit in the submenu and main containers, before and after a main-menu tap. The other
 * tests call Utils directly, without any activity.
 */
package com.aldelix.measure;

import android.support.v4.app.Fragment;
import android.view.View;

import com.aldelix.measure.area.measure.New_Main_main_panel_measure;
import com.aldelix.measure.area.measure.New_Main_submenu_menu_measure;
import com.aldelix.measure.area.measure.New_Main_submenu_menu_settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With the looper paused, nothing posted runs until StartRun.idle advances the clock, so each
 * action here is followed by an idle before its assertions.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    /** Splash, sensor engine and main screen as the app opens them; a main-menu tap switches the submenu. */
    @Test
    public void startsIntoMainScreenAndSwitchesSubmenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This is the same 2100 ms of looper time that StartRunSwr.start allows before following
        // the splash.
        StartRun.idle(2100);
        SWRBluetoothActivity engine = StartRun.follow(splash, SWRBluetoothActivity.class);
        MainActivity main = StartRun.follow(engine, MainActivity.class);

        assertTrue(fragmentIn(main, R.id.submenu_menu) instanceof New_Main_submenu_menu_measure);
        assertTrue(fragmentIn(main, R.id.main_display_mainpart) instanceof New_Main_main_panel_measure);
        assertTrue(main.findViewById(R.id.imageButtonMeasure).isShown());

        main.findViewById(R.id.imageButtonEinrichten).performClick();
        // 500 ms lets the submenu switch complete before the same container is queried again.
        StartRun.idle(500);
        assertTrue(fragmentIn(main, R.id.submenu_menu) instanceof New_Main_submenu_menu_settings);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sub_menu).getVisibility());
    }

    private static Fragment fragmentIn(MainActivity main, int container) {
        // findFragmentById returns the fragment now in that container, or null when there is none,
        // so a missing fragment fails the instanceof check rather than throwing.
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void getNameDropsFolderAndExtension() {
        // The folder part and the extension are cut off the path. A name with neither comes back
        // unchanged, and the File overload is checked on the next line.
        assertEquals("MEAS_2026-12-14_1", Utils.getName("/sdcard/aldelix/measure/MEAS_2026-12-14_1.xml"));
        assertEquals("notes", Utils.getName(new File("dir/notes.txt")));
        assertEquals("plain", Utils.getName("plain"));
    }

    @Test
    public void copyLeavesTheOutputOpen() throws IOException {
        // This is a one-element array so the anonymous stream can record that close was called.
        final boolean[] closed = {false};
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        OutputStream out = new OutputStream() {
            @Override public void write(int b) { sink.write(b); }
            @Override public void close() { closed[0] = true; }
        };
        // close here only sets the flag and writing keeps working, so the concatenated text cannot
        // show closing; only the flag checked below can.
        Utils.copy(new ByteArrayInputStream("first".getBytes()), out);
        Utils.copy(new ByteArrayInputStream("second".getBytes()), out);
        assertEquals("firstsecond", sink.toString());
        assertTrue(!closed[0]);
    }

    @Test
    public void sha512IsLowerCaseHex() {
        // The expected value is the digest of "abc" as 128 lower-case hex digits, so upper case or
        // dropped leading zeros would fail.
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", Utils.calculateSHA512("abc"));
    }
}
