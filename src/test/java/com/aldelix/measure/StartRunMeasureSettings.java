package com.aldelix.measure;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;

import com.aldelix.measure.area.measure.AbstractFragment;
import com.aldelix.standin.BleSwrSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static com.aldelix.measure.StartRun.follow;
import static com.aldelix.measure.StartRun.shot;
import static com.aldelix.measure.StartRunAccel.shotDialog;
import static com.aldelix.measure.StartRunAccel.view;
import static com.aldelix.measure.StartRunSwr.run;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Measure submenu's settings with the BLE pH sensor stand-in connected, from the app's start
 * (not a test; the test command leaves it out): sample rate, zero, single values, points,
 * calibration. Writes target/screens/settings_*.png. Run it with: mvn -B test -Dtest=StartRunMeasureSettings
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class StartRunMeasureSettings {

    static void tap(MainActivity main, String id) throws InterruptedException {
        view(main, id).performClick();
        run(300);
        main.getWindow().getDecorView().jumpDrawablesToCurrentState();
    }

    @Test
    public void settings() throws Exception {
        BleSwrSensor sensor = BleSwrSensor.ph("00:1E:C0:12:EE:FF");
        MainActivity main = StartRunSwr.start(sensor);
        MainApplication app = (MainApplication) main.getApplication();
        StartRunSwr.connect(StartRunSwr.listed(main));
        run(2000);
        tap(main, "textViewSettings");
        shot(main, "settings_01_tab");

        // sample rate: the dialog's bar one step faster, save
        tap(main, "sample_rate");
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.sample_rate);
        bar.setProgress(bar.getProgress() + 1);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shotDialog(main, "settings_02_sample_rate");
        System.out.println("rate before save: " + app.getSampleRateInHz() + " Hz, device code " + sensor.rateCode);
        tap(main, "sample_rate");
        bar = ShadowDialog.getLatestDialog().findViewById(R.id.sample_rate);
        bar.setProgress(bar.getProgress() + 1);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        run(4000);
        System.out.println("rate after save: " + app.getSampleRateInHz() + " Hz, device code " + sensor.rateCode + " commands " + sensor.commands);
        shot(main, "settings_03_rate_set");

        // zero: the live value becomes the channel's zero, later values shifted by it
        sensor.signal = t -> 6.0;
        run(2000);
        tap(main, "tare_button");
        android.view.View zero = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1)).getView();
        android.widget.ListView rows = zero.findViewById(R.id.zeroChannelList);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.channel_list_item_checkbox).performClick();
        zero.findViewById(R.id.save).performClick();
        sensor.signal = t -> 6.5;
        run(2000);
        System.out.println("after zero: " + view(main, "CurrentChannelValue") + " " + java.util.Arrays.toString(app.getSensordata()));
        shot(main, "settings_04_zero_set");

        // single values; points
        tap(main, "singleMeasurement");
        shot(main, "settings_08_single");
        tap(main, "singleMeasurement");
        tap(main, "dataAsPoints");
        main.findViewById(R.id.measure_record).performClick();
        sensor.signal = t -> 6 + Math.sin(t);
        run(6000);
        main.findViewById(R.id.measure_record).performClick();
        run(1000);
        shot(main, "settings_09_points");

        // calibration: SetCalibration for the channel with its live value, two points
        tap(main, "settings_calibration");
        android.content.Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null && next.getComponent() == null) ;
        System.out.println("started: " + next + " sensordata " + java.util.Arrays.toString(app.getSensordata()));
        SetCalibration cal = org.robolectric.Robolectric.buildActivity(SetCalibration.class, next).setup().get();
        run(1000);
        shot(cal, "settings_05_calibration");
        ((EditText) cal.findViewById(R.id.opChannelSelectedValue)).setText("7");
        cal.findViewById(R.id.calibrateButton).performClick();
        run(4000);
        sensor.signal = t -> 4.1;
        run(2000);
        ((EditText) cal.findViewById(R.id.tpChannelSelectedValue)).setText("4");
        shot(cal, "settings_06_calibration_second");
        cal.findViewById(R.id.calibrateButton).performClick();
        run(5000);
        System.out.println("calibrations at the device: " + sensor.calibrations);
        shot(main, "settings_07_calibrated");

        // the phone's accelerometer beside the pH sensor: channels, x-axis
        tap(main, "textViewSensor");
        android.widget.ListView sensors = (android.widget.ListView) view(main, "listviewSensor");
        sensors.performItemClick(sensors.getAdapter().getView(0, null, sensors), 0, 0);
        StartRunAccel.shake(main, 1000);
        tap(main, "textViewChannel");
        android.widget.ListView channels = (android.widget.ListView) view(main, "listviewChannels");
        System.out.println("channel rows " + channels.getCount() + " selected " + java.util.Arrays.toString(app.getSelected_channels()));
        channels.getChildAt(channels.getChildCount() - 1).findViewById(R.id.channel_list_item_checkbox).performClick();
        StartRunAccel.shake(main, 1000);
        System.out.println("selected " + java.util.Arrays.toString(app.getSelected_channels()));
        shot(main, "settings_10_channels");
        tap(main, "textViewSettings");
        tap(main, "x_axes");
        android.view.View xaxis = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1)).getView();
        rows = xaxis.findViewById(R.id.xAxisChannelList);
        for (int i = 0; i < app.getChannelCount(); i++) System.out.println("channel " + i + " " + app.getChannelName(i));
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.channel_list_item_checkbox).performClick();
        xaxis.findViewById(R.id.save).performClick();
        run(300);
        System.out.println("x-axis " + app.getSelectedXAxis());
        main.findViewById(R.id.measure_record).performClick();
        StartRunAccel.shake(main, 5000);
        main.findViewById(R.id.measure_record).performClick();
        run(500);
        shot(main, "settings_11_xaxis");
        com.talverex.teechart.TChart chart = ((AbstractFragment) main.getContPane()).getChildFragment().getChart();
        System.out.println("series 6: " + chart.getSeries(6).getCount() + " 16: " + chart.getSeries(16).getCount() + " values " + app.getValuesArray().get(0).size() + " x " + app.getValuesArray().get(1).getValueArrayLeveledOut());

        // a radioactivity counter (gate time): connect it, gate time 10 s, then Auto
        BleSwrSensor counter = new BleSwrSensor("00:1E:C0:98:AA:01", "C0098RA", 98, 1);
        counter.adPerUnit = 1;
        counter.factory(0, 0, 10000);
        counter.signal = t -> 120;
        counter.install();
        tap(main, "textViewSensor");
        StartRunSwr.await(8000, () -> sensors.getCount() >= 3);
        for (int i = 0; i < sensors.getCount(); i++)
            if (((com.aldelix.measure.area.measure.DeviceEntry) sensors.getAdapter().getItem(i)).getTechnicalDeviceName().startsWith("C0098"))
                sensors.performItemClick(sensors.getAdapter().getView(i, null, sensors), i, i);
        StartRunSwr.await(15000, () -> app.getSensorAdapterArrayList().values().stream().anyMatch(a -> a.getSensorid() == 1098 && a.isConnected()));
        run(3000);
        tap(main, "textViewSettings");
        tap(main, "settings_gateTime_layout");
        android.view.View gate = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1)).getView();
        gate.findViewById(R.id.manual).performClick();
        SeekBar gateBar = gate.findViewById(R.id.gate_time);
        gateBar.setProgress(com.aldelix.adapters.SWRAdapter.getPeriod2Pos(10000L) - com.aldelix.adapters.SWRAdapter.getPeriod2Pos(1000L));
        gate.findViewById(R.id.save).performClick();
        run(6000);
        System.out.println("gate time " + app.getSelectedGateTime() + " counter commands " + counter.commands + " adapters " + app.getSensorAdapterArrayList().size());
        shot(main, "settings_12_gate_time");
        tap(main, "settings_gateTime_layout");
        gate = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1)).getView();
        gate.findViewById(R.id.auto).performClick();
        gate.findViewById(R.id.save).performClick();
        run(4000);
        System.out.println("gate time " + app.getSelectedGateTime());
        shot(main, "settings_13_gate_time_auto");
    }
}
