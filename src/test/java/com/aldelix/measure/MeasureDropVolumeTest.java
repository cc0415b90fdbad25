/*
 * Checks that the drop volume set in the Measure settings scales the volume axis of a recording
 * from a drop-counter BleSwrSensor. The test starts MainActivity with that sensor and connects the
 * listed adapter. It then sets the volume through the settings dialog, records on the paused
 * looper, and inspects the stored values column. The @After hook tears down the static
 * LabConstant.labSDK, so the next test in the same JVM does not inherit it.
 */
package com.aldelix.measure;

import android.view.View;
import android.widget.EditText;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.standin.BleSwrSensor;
import com.teldazo.util.LabConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.TreeSet;

import static com.aldelix.measure.StartRunSwr.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Measure settings' drop volume with the drop counter stand-in connected (a class of its own:
 * the app starts once per JVM, and MeasureSettingsTest starts it already).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class MeasureDropVolumeTest {

    @After
    public void stopSdk() {
        // The null check covers a test that failed before any SDK was created. Clearing the field
        // lets the next start build a fresh one.
        if (LabConstant.labSDK != null) LabConstant.labSDK.destory();
        LabConstant.labSDK = null;
    }

    @Test
    public void volumeAxisIsDropsTimesTheSetDropVolume() throws Exception {
        BleSwrSensor sensor = BleSwrSensor.dropCounter("00:1E:C0:96:DC:01", 2);
        MainActivity main = StartRunSwr.start(sensor);
        MainApplication app = (MainApplication) main.getApplication();
        AbstractSensorAdapter adapter = StartRunSwr.connect(StartRunSwr.listed(main));
        // The connected adapter must report the sensor id expected of the drop counter before any
        // setting is changed.
        assertEquals(1096, adapter.getSensorid());
        main.findViewById(R.id.textViewSettings).performClick();
        main.findViewById(R.id.settings_dropVolume_layout).performClick();
        // Running the looper 300 ms lets the posted dialog open before top() looks for it.
        run(300);
        View dialog = StartRunMeasureSettings.top(main);
        // save with the field left empty keeps the dialog open for the volume to be typed
        ((EditText) dialog.findViewById(R.id.dropVolumeEditText)).setText("");
        dialog.findViewById(R.id.save).performClick();
        run(300);
        // The same dialog still being on top shows the save with an empty field was refused.
        assertEquals(dialog, StartRunMeasureSettings.top(main));
        ((EditText) dialog.findViewById(R.id.dropVolumeEditText)).setText("0.1");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(0.1, app.getDropVolume(), 0);

        // a drop every 2 s for 13 s: the x-axis (volume) steps by the drop volume with each drop counted
        main.findViewById(R.id.measure_record).performClick();
        run(13000);
        main.findViewById(R.id.measure_record).performClick();
        // The second click stops the recording. The extra 2 s lets the last values reach the app
        // before they are read.
        run(2000);
        TreeSet<Long> drops = new TreeSet<>();
        for (double volume : app.getValuesArray().get(5)) {
            // Every volume must be a whole multiple of 0.1. For example, 0.3 gives 3.0 - 3 = 0
            // within 1e-9, while 0.25 would fail.
            assertEquals(0, volume * 10 - Math.round(volume * 10), 1e-9);
            drops.add(Math.round(volume * 10));
        }
        assertTrue(drops.size() >= 5);
        // The size equals the largest count only when the counts form an unbroken run 1..n. For
        // example, {1..6} has size 6 and last 6, while a gap, or a 0 in the set, breaks the
        // equality.
        assertEquals(drops.size(), (long) drops.last());
    }
}
