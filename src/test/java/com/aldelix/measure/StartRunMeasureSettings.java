package com.aldelix.measure;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.area.measure.DeviceEntry;
import com.aldelix.standin.BleSwrSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.aldelix.measure.StartRun.shot;
import static com.aldelix.measure.StartRunAccel.shake;
import static com.aldelix.measure.StartRunAccel.shotDialog;
import static com.aldelix.measure.StartRunAccel.view;
import static com.aldelix.measure.StartRunSwr.await;
import static com.aldelix.measure.StartRunSwr.run;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Measure submenu's settings from the app's start (not a test; the test command leaves it
 * out), with the BLE pH sensor stand-in connected: sample rate, calibration, zero, single values,
 * points; then the phone's accelerometer: channels, x-axis; then a radioactivity counter stand-in:
 * gate time, Auto. Writes target/screens/msettings_*.png. Run it with: mvn -B test -Dtest=StartRunMeasureSettings
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class StartRunMeasureSettings {

    /**
     * Clicks the view named by its id string, lets 300 pass, then ends drawable animations so a
     * following screenshot shows the final checked states.
     */
    static void tap(MainActivity main, String id) throws InterruptedException {
        view(main, id).performClick();
        run(300);
        main.getWindow().getDecorView().jumpDrawablesToCurrentState();
    }

    /** The view of the dialog fragment on top. */
    static View top(MainActivity main) {
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // Takes the last fragment as the one on top; it must be a DialogFragment, and an empty
        // list throws on index -1.
        return ((DialogFragment) shown.get(shown.size() - 1)).getView();
    }

    @Test
    public void settings() throws Exception {
        BleSwrSensor sensor = BleSwrSensor.ph("00:1E:C0:12:EE:FF");
        MainActivity main = StartRunSwr.start(sensor);
        MainApplication app = (MainApplication) main.getApplication();
        StartRunSwr.connect(StartRunSwr.listed(main));
        run(2000);
        tap(main, "textViewSettings");
        shot(main, "msettings_01_tab");

        // sample rate: the dialog's bar one step faster, save; the device is told (A8)
        for (int pass = 0; pass < 2; pass++) {
            tap(main, "sample_rate");
            SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.sample_rate);
            bar.setProgress(bar.getProgress() + 1);
            // setProgress does not call onStopTrackingTouch, so the listener is called by hand, as
            // when a finger lets go of the bar.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            if (pass == 0) shotDialog(main, "msettings_02_sample_rate_dialog");
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        // The long run gives the app time to send the new rate, so rateCode reflects it when
        // printed.
        run(4000);
        System.out.println("rate: " + app.getSampleRateInHz() + " Hz, device rate code " + sensor.rateCode);
        shot(main, "msettings_03_rate_set");

        // calibration: SetCalibration for the channel with its live value, two points sent to the device
        sensor.signal = t -> 7.0;
        run(2000);
        tap(main, "settings_calibration");
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null && next.getComponent() == null) ;
        // Robolectric does not start the requested activity, so it is built here from the captured
        // intent.
        SetCalibration cal = Robolectric.buildActivity(SetCalibration.class, next).setup().get();
        run(1000);
        shot(cal, "msettings_04_calibration");
        ((EditText) cal.findViewById(R.id.opChannelSelectedValue)).setText("7");
        // First point: 7 typed while the live signal is 7.0.
        cal.findViewById(R.id.calibrateButton).performClick();
        run(4000);
        sensor.signal = t -> 4.0;
        run(2000);
        ((EditText) cal.findViewById(R.id.tpChannelSelectedValue)).setText("4");
        shot(cal, "msettings_05_calibration_second");
        cal.findViewById(R.id.calibrateButton).performClick();
        run(5000);
        System.out.println("calibrations at the device: " + sensor.calibrations);
        shot(main, "msettings_06_calibrated");

        // zero: the live value (6.0) becomes the channel's zero, later values shifted by it
        sensor.signal = t -> 6.0;
        run(2000);
        tap(main, "tare_button");
        ListView rows = top(main).findViewById(R.id.zeroChannelList);
        // Checks row 1 of the zero list, using a fresh row view from the adapter rather than one
        // from the laid-out list.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.channel_list_item_checkbox).performClick();
        top(main).findViewById(R.id.save).performClick();
        sensor.signal = t -> 6.5;
        run(2000);
        System.out.println("after zero, at pH 6.5: " + Arrays.toString(app.getSensordata()));
        shot(main, "msettings_07_zero_set");

        // single values; points
        tap(main, "singleMeasurement");
        shot(main, "msettings_08_single");
        // The second tap on singleMeasurement turns single values off again before points are
        // switched on.
        tap(main, "singleMeasurement");
        tap(main, "dataAsPoints");
        main.findViewById(R.id.measure_record).performClick();
        sensor.signal = t -> 6 + Math.sin(t);
        run(6000);
        main.findViewById(R.id.measure_record).performClick();
        run(1000);
        shot(main, "msettings_09_points");

        // the phone's accelerometer: deselect a channel, then ax as x-axis
        tap(main, "textViewSensor");
        ListView sensors = (ListView) view(main, "listviewSensor");
        sensors.performItemClick(sensors.getAdapter().getView(0, null, sensors), 0, 0);
        shake(main, 1000);
        tap(main, "textViewChannel");
        ListView channels = (ListView) view(main, "listviewChannels");
        // getChildAt sees only rows already laid out, so the row toggled is the last visible one.
        channels.getChildAt(channels.getChildCount() - 1).findViewById(R.id.channel_list_item_checkbox).performClick();
        shake(main, 1000);
        System.out.println("selected channels: " + Arrays.toString(app.getSelected_channels()));
        shot(main, "msettings_10_channels");
        tap(main, "textViewSettings");
        tap(main, "x_axes");
        rows = top(main).findViewById(R.id.xAxisChannelList);
        // Row 3 of the x-axis list is checked, again through a fresh view from the adapter.
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.channel_list_item_checkbox).performClick();
        top(main).findViewById(R.id.save).performClick();
        run(300);
        main.findViewById(R.id.measure_record).performClick();
        shake(main, 5000);
        main.findViewById(R.id.measure_record).performClick();
        run(500);
        System.out.println("x-axis: channel " + app.getSelectedXAxis());
        shot(main, "msettings_11_xaxis");

        // a radioactivity counter (id 98): gate time 10 s, then Auto
        BleSwrSensor counter = new BleSwrSensor("00:1E:C0:98:AA:01", "C0098RA", 98, 1);
        counter.adPerUnit = 1;
        counter.factory(0, 0, 10000);
        counter.signal = t -> 120;
        // Installed after launch, so the counter must first appear in the sensor list; the wait
        // below expects at least three entries.
        counter.install();
        tap(main, "textViewSensor");
        await(8000, () -> sensors.getCount() >= 3);
        // The counter is found by the prefix of its technical name rather than by its position.
        for (int i = 0; i < sensors.getCount(); i++)
            if (((DeviceEntry) sensors.getAdapter().getItem(i)).getTechnicalDeviceName().startsWith("C0098"))
                sensors.performItemClick(sensors.getAdapter().getView(i, null, sensors), i, i);
        // Polls every adapter in the application's map for a connected one with id 1098, for at
        // most 15000.
        await(15000, () -> app.getSensorAdapterArrayList().values().stream().anyMatch(a -> a.getSensorid() == 1098 && a.isConnected()));
        run(3000);
        tap(main, "textViewSettings");
        tap(main, "settings_gateTime_layout");
        top(main).findViewById(R.id.manual).performClick();
        SeekBar gate = top(main).findViewById(R.id.gate_time);
        // The bar counts from the 1000 position, so the difference of the two positions selects
        // 10000.
        gate.setProgress(SWRAdapter.getPeriod2Pos(10000L) - SWRAdapter.getPeriod2Pos(1000L));
        top(main).findViewById(R.id.save).performClick();
        run(6000);
        // subList prints the last four commands sent to the counter; fewer than four would throw.
        System.out.println("gate time " + app.getSelectedGateTime() + ", counter commands " + counter.commands.subList(counter.commands.size() - 4, counter.commands.size()));
        shot(main, "msettings_12_gate_time");
        tap(main, "settings_gateTime_layout");
        top(main).findViewById(R.id.auto).performClick();
        top(main).findViewById(R.id.save).performClick();
        run(4000);
        System.out.println("gate time " + app.getSelectedGateTime());
        shot(main, "msettings_13_gate_time_auto");
    }
}
