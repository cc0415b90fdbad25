/*
 * Exercises the Measure settings against a pH BleSwrSensor, and separately the channel conversion
 * of a counter sensor. The first test connects the sensor, moves the sample rate one step in the
 * settings dialog, and takes a two-point calibration in SetCalibration. It then checks what the
 * sensor object received, using StartRunSwr's run and await to advance the paused looper and wait
 * for the writes. The second test feeds raw counts straight to an SWRRadioActivity to check
 * gate-time scaling and the zero point. The @After hook clears the static LabConstant.labSDK
 * between tests.
 */
package com.aldelix.measure;

import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.standin.BleSwrSensor;
import com.aldelix.sensors.SWRRadioActivity;
import com.aldelix.sensors.Sensor;
import com.teldazo.util.LabConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static com.aldelix.measure.StartRunSwr.await;
import static com.aldelix.measure.StartRunSwr.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Measure submenu's settings with the BLE sensor stand-in connected. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h900dp")
public class MeasureSettingsTest {

    @After
    public void stopSdk() {
        if (LabConstant.labSDK != null) LabConstant.labSDK.destory();
        LabConstant.labSDK = null;
    }

    @Test
    public void rateAndCalibrationReachTheDevice() throws Exception {
        BleSwrSensor sensor = BleSwrSensor.ph("00:1E:C0:12:EE:FF");
        // A constant signal makes the live channel value predictable, and the calibration intent's
        // extra is later checked against it.
        sensor.signal = t -> 7.0;
        MainActivity main = StartRunSwr.start(sensor);
        MainApplication app = (MainApplication) main.getApplication();
        StartRunSwr.connect(StartRunSwr.listed(main));
        main.findViewById(R.id.textViewSettings).performClick();
        run(300);

        // sample rate one step faster: 10 Hz (code 6) to 20 Hz (code 5)
        main.findViewById(R.id.sample_rate).performClick();
        run(300);
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.sample_rate);
        // One step of progress selects the next faster rate. onStopTrackingTouch is called by hand
        // because setProgress does not fire it.
        bar.setProgress(bar.getProgress() + 1);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        // The rate reaches the sensor asynchronously, so await polls for the new code rather than
        // checking once.
        assertTrue(await(5000, () -> sensor.rateCode == 5));
        assertEquals(20, app.getSampleRateInHz());

        // calibration: two points from the live values, sent to the device
        main.findViewById(R.id.settings_calibration).performClick();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null && next.getComponent() == null) ;
        assertEquals(SetCalibration.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new double[]{7.0}, next.getDoubleArrayExtra(SetCalibration.extraChannelData), 0);
        SetCalibration cal = Robolectric.buildActivity(SetCalibration.class, next).setup().get();
        // calibrate pressed while the value field is still empty takes no point: the user types it then
        ((EditText) cal.findViewById(R.id.opChannelSelectedValue)).setText("");
        cal.findViewById(R.id.calibrateButton).performClick();
        ((EditText) cal.findViewById(R.id.opChannelSelectedValue)).setText("7");
        cal.findViewById(R.id.calibrateButton).performClick();
        // The signal switches to 4.0, and 5 s of looper time lets the live value follow before the
        // second point is taken.
        sensor.signal = t -> 4.0;
        run(5000);
        ((EditText) cal.findViewById(R.id.tpChannelSelectedValue)).setText("4");
        cal.findViewById(R.id.calibrateButton).performClick();
        // Two entries mean both points were sent. The checks below show the raw values match the
        // line at pH 7 and 4 within 1, and the units arrive scaled by 100 (7 → 700, 4 → 400).
        assertTrue(await(5000, () -> sensor.calibrations.size() == 2));
        // the device's line now runs through the two raw values at pH 7 and 4
        assertEquals(sensor.ad0 + 7 * sensor.adPerUnit, sensor.lowAD, 1);
        assertEquals(sensor.ad0 + 4 * sensor.adPerUnit, sensor.highAD, 1);
        assertEquals(700, sensor.lowValue);
        assertEquals(400, sensor.highValue);
    }

    @Test
    public void zeroShiftsLaterValuesAndAutoGateTimeCountsPerMinute() {
        // The activity is only built, not set up, so no screen or SDK starts. setMainActivity
        // links it to the application whose gate time is set below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        MainApplication app = ((MainApplication) main.getApplication()).setMainActivity(main);
        Sensor counter = new SWRRadioActivity(new SWRAdapter(null, main));
        app.setSelectedGateTime("ff");
        // With gate time "ff", 120 counts convert to 2.0, a division by 60.
        assertEquals(2.0, counter.setChannelValues(new double[]{120}, false)[0], 1e-9);
        // A 10000 ms period is turned into a position and back into a gate-time value. The same
        // 120 counts then give 12.0, a factor of 1/10.
        app.setSelectedGateTime(SWRAdapter.getFreqPos2Val(SWRAdapter.getPeriod2Pos(10000L)));
        assertEquals(12.0, counter.setChannelValues(new double[]{120}, false)[0], 1e-9);
        counter.getChannelsArray().get(0).getCalibrationParameters().zeroPoint = 12.0;
        // With zeroPoint 12.0, 150 counts scale to 15.0 and then drop by 12.0 to 3.0, so the zero
        // is subtracted after scaling.
        assertEquals(3.0, counter.setChannelValues(new double[]{150}, false)[0], 1e-9);
    }
}
