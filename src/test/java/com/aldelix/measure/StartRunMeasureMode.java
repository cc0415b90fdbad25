package com.aldelix.measure;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.standin.BleSwrSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import static com.aldelix.measure.StartRun.shot;
import static com.aldelix.measure.StartRunMeasureSettings.tap;
import static com.aldelix.measure.StartRunSwr.run;

/**
 * The mode setting from the app's start (not a test; the test command leaves it out): the oxygen
 * probe stand-in, measuring gas (id 23), is switched to fluid (id 28) in the Measure settings;
 * channel and unit follow. Writes target/screens/mode_*.png. Run it with: mvn -B test -Dtest=StartRunMeasureMode
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class StartRunMeasureMode {

    @Test
    public void mode() throws Exception {
        BleSwrSensor sensor = new BleSwrSensor("00:1E:C0:23:AB:02", "C0023O2", 23, 1);
        sensor.otherKind = 28;
        sensor.adPerUnit = 40.95;
        sensor.factory(1, 0, 100);
        // A constant 20.9 keeps the reading steady, so the two screenshots differ only in mode,
        // channel and unit.
        sensor.signal = t -> 20.9;
        MainActivity main = StartRunSwr.start(sensor);
        MainApplication app = (MainApplication) main.getApplication();
        AbstractSensorAdapter adapter = StartRunSwr.connect(StartRunSwr.listed(main));
        // on connecting, the app asks for the mode: gas
        System.out.println("asked: " + main.getSupportFragmentManager().getFragments());
        // Answers the dialog that the connect opened with grid entry 0, which is gas.
        choose(main, 0);
        run(3000);
        tap(main, "textViewSettings");
        shot(main, "mode_01_gas");
        // the settings' mode button: fluid
        tap(main, "chooseModeFrag");
        choose(main, 1);
        // Both conditions are polled, for at most 20000, because the new id 1028 alone does not
        // show that the connection is back.
        StartRunSwr.await(20000, () -> adapter.getSensorid() == 1028 && adapter.isConnected());
        run(4000);
        System.out.println("sensor " + sensor.sensorId + " adapter " + adapter.getSensorid() + " mode " + adapter.getSensor().getMode()
                + " unit " + app.getSensorUnit(0) + " commands " + sensor.commands);
        shot(main, "mode_02_fluid");
    }

    /** Picks the mode in the mode dialog on top and saves. */
    static void choose(MainActivity main, int mode) throws InterruptedException {
        List<android.support.v4.app.Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The last fragment is cast to DialogFragment; if the list is empty the index is -1 and
        // get throws.
        View dialog = ((DialogFragment) shown.get(shown.size() - 1)).getView();
        GridView modes = dialog.findViewById(R.id.modeList);
        // The grid's adapter builds the entry view for the position, and that view is clicked
        // directly rather than looked up among the grid's laid-out children.
        modes.getAdapter().getView(mode, null, modes).performClick();
        dialog.findViewById(R.id.save).performClick();
        run(300);
    }
}
