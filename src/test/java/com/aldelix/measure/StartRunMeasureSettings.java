package com.aldelix.measure;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;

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

        // zero: the live value becomes the channel's zero
        tap(main, "tare_button");
        run(1000);
        System.out.println("dialog: " + ShadowDialog.getLatestDialog());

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
    }
}
