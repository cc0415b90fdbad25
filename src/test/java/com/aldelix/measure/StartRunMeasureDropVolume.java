package com.aldelix.measure;

import android.view.View;
import android.widget.EditText;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.standin.BleSwrSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import static com.aldelix.measure.StartRun.shot;
import static com.aldelix.measure.StartRunAccel.shotDialog;
import static com.aldelix.measure.StartRunMeasureSettings.tap;
import static com.aldelix.measure.StartRunMeasureSettings.top;
import static com.aldelix.measure.StartRunSwr.run;

/**
 * The drop volume setting from the app's start (not a test; the test command leaves it out): the
 * drop counter stand-in (a drop every 2 s, pH on its second channel) is connected from the Measure
 * submenu, the drop volume set to 0.1 ml, and a recording plots pH over the volume, drops x drop
 * volume. Writes target/screens/msettings_*dropvolume*.png. Run it with: mvn -B test -Dtest=StartRunMeasureDropVolume
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class StartRunMeasureDropVolume {

    @Test
    public void dropVolume() throws Exception {
        BleSwrSensor sensor = BleSwrSensor.dropCounter("00:1E:C0:96:DC:01", 2);
        // A logistic curve from 3 toward 11, centred at t = 30, where it gives 3 + 8/2 = 7, so the
        // recording shows one steep rise.
        sensor.signal = t -> 3 + 8 / (1 + Math.exp(-(t - 30) / 3));
        MainActivity main = StartRunSwr.start(sensor);
        MainApplication app = (MainApplication) main.getApplication();
        // The adapter is kept so the drop count can be read from its sensor after recording.
        AbstractSensorAdapter adapter = StartRunSwr.connect(StartRunSwr.listed(main));
        run(3000);
        tap(main, "textViewSettings");
        shot(main, "msettings_14_dropvolume_row");
        tap(main, "settings_dropVolume_layout");
        // Fetched only after the tap, because top takes the last fragment, which must be the drop
        // volume dialog by then.
        View dialog = top(main);
        ((EditText) dialog.findViewById(R.id.dropVolumeEditText)).setText("0.1");
        shotDialog(main, "msettings_15_dropvolume_dialog");
        dialog.findViewById(R.id.save).performClick();
        run(300);
        shot(main, "msettings_16_dropvolume_set");
        main.findViewById(R.id.measure_record).performClick();
        // The same button starts and stops recording, so the run between them decides how many
        // drops are counted.
        run(30000);
        main.findViewById(R.id.measure_record).performClick();
        run(2000);
        // Drops and volume are printed side by side so the volume can be checked as drops times
        // the 0.1 set above.
        System.out.println("drop volume " + app.getDropVolume() + " ml, drops " + adapter.getSensor().getActionCNT()
                + ", pH " + app.getValuesArray().get(0) + ", volume " + app.getValuesArray().get(5) + ", commands " + sensor.commands);
        shot(main, "msettings_17_dropvolume_recorded");
        // the diagram's fit tool: pH over the volume
        tap(main, "imageViewMeasureToolChannel");
        tap(main, "imageViewBtn_icon_einpassen");
        shot(main, "msettings_18_dropvolume_fit");
    }
}
