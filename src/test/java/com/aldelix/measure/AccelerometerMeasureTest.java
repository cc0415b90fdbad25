/*
 * Drives the app from its splash screen to the measure panel and feeds it synthetic accelerometer
 * events through Robolectric's sensor manager shadow. It then checks the live value, the saved
 * file, single-value recording, the diagram's tools and the y axis range. Each event moves both
 * real time and the paused UI looper on by 25 ms, so time-based work in the app runs as at 40 Hz.
 * Every test first resets static fields by reflection, then calls start before using main and app.
 */
package com.aldelix.measure;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.datasharing.Data.AppMeasurementData;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.measure.New_Main_main_panel_measure;
import com.aldelix.measure.area.measure.New_Main_main_panel_measure_Analog;
import com.aldelix.measure.area.measure.New_Main_main_panel_measure_Diagramm;
import com.aldelix.measure.area.measure.New_Main_main_panel_measure_Digital;
import com.aldelix.measure.area.measure.New_Main_submenu_menu;
import com.aldelix.measure.area.measure.New_Main_submenu_menu_measure;
import com.talverex.teechart.TChart;
import com.talverex.teechart.styles.Series;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.aldelix.measure.StartRun.follow;
import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRunAccel.ACCELEROMETER;
import static com.aldelix.measure.StartRunAccel.tap;
import static com.aldelix.measure.StartRunAccel.touch;
import static com.aldelix.measure.StartRunAccel.touchOnScreen;
import static com.aldelix.measure.StartRunAccel.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Measuring with the phone's own accelerometer, from the app's start: the accelerometer's events
 * go through the sensor service to MainApplication, which hands them to the measure panel.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccelerometerMeasureTest {
    /**
     * Set by start, and null until it runs.
     */
    MainActivity main;
    MainApplication app;

    /**
     * Each test starts the app as a new process would: Robolectric keeps the classes, and with them
     * the static state of the app (its shared fragments and the measuring flags), from test to test.
     */
    @Before
    public void newProcess() throws Exception {
        clearAppStatics();
    }

    /** Clears the app's shared fragments and measuring flags, which a new process would not have. */
    static void clearAppStatics() throws Exception {
        for (Class<?> c : new Class<?>[]{New_Main_main_panel_measure.class, New_Main_submenu_menu.class, New_Main_submenu_menu_measure.class,
                New_Main_main_panel_measure_Diagramm.class, New_Main_main_panel_measure_Analog.class, New_Main_main_panel_measure_Digital.class}) {
            // Every listed class must declare a static field named instance; getDeclaredField
            // throws otherwise, which fails the setup.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target is allowed here only because the field is static.
            instance.set(null, null);
        }
        MainApplication.accelerometerOn = false;
        MainApplication.isRecording = false;
    }

    void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen needs 2.1 s of UI clock before it starts the next screen, which follow
        // then builds.
        idle(2100);
        main = follow(follow(splash, SWRBluetoothActivity.class), MainActivity.class);
        app = (MainApplication) main.getApplication();
    }

    /**
     * One event of the phone's accelerometer, 25 ms after the one before (40 Hz), on the wall clock
     * too, which the diagram's redraws and the live value go by.
     */
    void send(float x, float y, float z) {
        try {
            // An interrupt fails the test with an AssertionError instead of sending the event
            // early.
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(25);
        // The event's timestamp is SystemClock.elapsedRealtimeNanos, which idle has just moved on
        // by 25 ms, so consecutive timestamps are 25 ms apart.
        shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(ACCELEROMETER).setTimestamp(SystemClock.elapsedRealtimeNanos())
                        .setValues(new float[]{x, y, z}).build());
    }

    /** Records n events, x rising by 0.1 each, y falling by 0.2, z 9.8; returns the x sent. */
    List<Double> record(int n) {
        // Recording starts on a tap of the record button, and the same view is later touched at
        // its screen position to stop it.
        tap(main, "measure_record");
        List<Double> sent = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            send(0.1f * i, -0.2f * i, 9.8f);
            // The float product is widened to double, so the comparison uses the same float
            // rounding the app sees; 0.1f times 3 is not exactly 0.3.
            sent.add((double) (0.1f * i));
        }
        // stopped by a touch at the button's place, as a finger does
        touchOnScreen(main, view(main, "measure_record"));
        return sent;
    }

    /** One column of a channel's saved payload "[index;x;y]...". */
    static List<Double> column(AppMeasurementData saved, int channel, int col) {
        List<Double> out = new ArrayList<>();
        // Group 1 is the index, group 2 the x value and group 3 the y value, and col picks one:
        // "[2;0.05;1.5]" gives 1.5 for col 3.
        Matcher m = Pattern.compile("\\[(\\d+);([^;]+);([^\\]]+)]").matcher(saved.getChannels().get(channel).getPayload());
        while (m.find()) out.add(Double.parseDouble(m.group(col)));
        return out;
    }

    /**
     * Collapses runs of equal neighbours into one, so values repeated over several saved ticks
     * compare to the sequence sent. For example, [0.1, 0.1, 0.2, 0.1] becomes [0.1, 0.2, 0.1].
     */
    static List<Double> withoutRepeats(List<Double> values) {
        List<Double> out = new ArrayList<>();
        for (Double v : values)
            if (out.isEmpty() || !out.get(out.size() - 1).equals(v)) out.add(v);
        return out;
    }

    @Test
    public void selectRecordAndSave() throws Exception {
        start();
        tap(main, "imageButtonMeasure");
        ListView sensors = (ListView) view(main, "listviewSensor");
        // Row 0 of the sensor list is the built-in sensor: its label ends with sensor1name and it
        // is ticked by default.
        View builtIn = sensors.getAdapter().getView(0, null, sensors);
        assertTrue(((TextView) builtIn.findViewById(R.id.name)).getText().toString().endsWith(main.getString(R.string.sensor1name)));
        assertTrue("the built-in sensor is selected", ((CheckBox) builtIn.findViewById(R.id.checkbox)).isChecked());
        tap(main, "backButton");
        // Twenty events of (1, 2, 2): the live value shown is the magnitude √(1 + 4 + 4) = 3.00.
        for (int i = 0; i < 20; i++) send(1f, 2f, 2f);
        assertEquals("3.00 m/s²", ((TextView) view(main, "CurrentChannelValue")).getText().toString());

        List<Double> sent = record(60);
        tap(main, "imageViewBtn_icon_speichern");
        // Exactly one MEAS_ file may exist in the root folder, the one this test saved.
        File[] files = FileType.ROOT.listFiles((dir, name) -> name.startsWith("MEAS_"));
        assertEquals(1, files.length);
        AppMeasurementData saved = new AppMeasurementData(files[0]);
        // Four channels. Channel 1 is ax, and channel 3's values are compared below with -9.8, the
        // negated z sent.
        assertEquals(4, saved.getChannels().size());
        assertEquals("ax", saved.getChannels().get(1).getName());
        List<Double> x = column(saved, 1, 2), ax = column(saved, 1, 3), az = column(saved, 3, 3);
        // the screen's x axis points the other way than the phone's; a tick of 40 Hz is 0.025 s
        for (int i = 0; i < ax.size(); i++) ax.set(i, -ax.get(i));
        // Once negated and stripped of repeats, the ax values are exactly the 60 x values sent, in
        // order.
        assertEquals(sent, withoutRepeats(ax));
        assertEquals(ax.size(), az.size());
        for (int i = 0; i < x.size(); i++) {
            // Point i lies at 0.025·i s, so the 40th point, i = 40, is at 1.0 s.
            assertEquals(0.025 * i, x.get(i), 1e-9);
            assertEquals(-9.8, az.get(i), 1e-5);
        }
        // One saved file shows as a count of one on the new-document counter.
        assertEquals(main.getString(R.string.main_newDocCounter, 1), ((TextView) main.findViewById(R.id.newDocCounter)).getText().toString());
    }

    @Test
    public void singleValueIsTakenOncePerTap() {
        start();
        tap(main, "imageButtonMeasure");
        // Single measurement mode is chosen in the measure settings before going back to the
        // panel.
        tap(main, "textViewSettings");
        tap(main, "singleMeasurement");
        tap(main, "backButton");
        tap(main, "measure_record_single_start_stop");
        for (int i = 0; i < 20; i++) send(1f, 2f, 2f);
        // Starting a single recording takes no value by itself: twenty events later, no position
        // is stored.
        assertEquals(0, app.getPositions().size());
        tap(main, "measure_record_single_now");
        for (int i = 0; i < 40; i++) send(1f, 2f, 2f);
        tap(main, "measure_record_single_now");
        for (int i = 0; i < 40; i++) send(4f, 0f, 0f);
        tap(main, "measure_record_single_start_stop");
        tap(main, "measure_record_single_now");
        for (int i = 0; i < 40; i++) send(1f, 1f, 1f);
        // one value per tap while the single recording runs, numbered 0, 1
        assertEquals(List.of(0.0, 1.0), app.getPositions());
        // Each tap's value comes from the events after it. The first tap gets (1, 2, 2), magnitude
        // 3 and ax -1; the second gets (4, 0, 0), magnitude 4 and ax -4. The tap after stopping
        // adds nothing.
        assertEquals(List.of(3.0, 4.0), new ArrayList<>(app.getValuesArray().get(0)));
        assertEquals(List.of(-1.0, -4.0), new ArrayList<>(app.getValuesArray().get(1)));
    }

    @Test
    public void diagramToolsWorkOnTheRecordedCurves() {
        start();
        tap(main, "imageButtonMeasure");
        tap(main, "backButton");
        record(30);
        // The chart of the panel currently shown in the content pane.
        TChart chart = main.getContPane().getChildFragment().getChart();
        List<Double> values = app.getValuesArray().get(1).getValueArrayLeveledOut();
        // The series at index 1 + 6 is checked point for point against the positions and channel
        // 1's leveled-out values.
        Series ax = chart.getSeries(1 + 6);
        assertEquals(app.getPositions().size(), ax.getCount());
        for (int i = 0; i < ax.getCount(); i++) {
            assertEquals(app.getPositions().get(i), ax.getPoint(i).getX(), 0);
            assertEquals(values.get(i), ax.getPoint(i).getY(), 0);
        }

        // average of the values of each channel
        tap(main, "imageViewMeasureToolChannel");
        tap(main, "imageViewBtn_icon_mittelwert");
        double sum = 0;
        for (double v : app.getValuesArray().get(1)) sum += v;
        // The expected dialog line: the name padded to five characters, the mean of channel 1's
        // raw values to three decimals, then its unit.
        String average = String.format("%-5s=  %.3f %s", "ax", sum / app.getValuesArray().get(1).size(), app.getSensorUnit(1));
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains(average));
        ShadowDialog.getLatestDialog().dismiss();

        // smoothing: each value becomes the mean of itself, the smoothed one before it and the one after it
        tap(main, "imageViewBtn_icon_glaetten");
        // before starts as the first value and then carries each smoothed value forward, and the
        // two ends average only two values. For values 1, 2, 6: 1.5, then (1.5 + 2 + 6) / 3 ≈
        // 3.17, then (3.17 + 6) / 2 ≈ 4.58.
        double before = values.get(0);
        for (int i = 0; i < values.size(); i++) {
            double s = (i == 0 ? values.get(0) + values.get(1) : i == values.size() - 1 ? before + values.get(i) : before + values.get(i) + values.get(i + 1))
                    / (i == 0 || i == values.size() - 1 ? 2 : 3);
            assertEquals(s, ax.getPoint(i).getY(), 1e-12);
            before = s;
        }

        // line tool: a line drawn, the tool taken up again, a new line replaces the old one
        tap(main, "imageViewBtn_icon_linie");
        touch(chart, MotionEvent.ACTION_DOWN, 150, 40);
        touch(chart, MotionEvent.ACTION_UP, 250, 60);
        // Series count with the first line drawn; after choosing another tool and drawing again,
        // the count must be the same.
        int withLine = chart.getSeriesCount();
        tap(main, "imageViewBtn_icon_glaetten");
        tap(main, "imageViewBtn_icon_linie");
        touch(chart, MotionEvent.ACTION_DOWN, 300, 100);
        // The press comes twice before the move, and after the move the selection view's text must
        // start with y=.
        touch(chart, MotionEvent.ACTION_DOWN, 300, 100);
        touch(chart, MotionEvent.ACTION_MOVE, 350, 50);
        assertEquals(withLine, chart.getSeriesCount());
        assertTrue(((TextView) view(main, "measure_selection_view")).getText().toString().startsWith("y="));
    }

    @Test
    public void yAxisKeepsTheSensorRangeWhenAChannelIsPicked() {
        start();
        tap(main, "imageButtonMeasure");
        tap(main, "backButton");
        // time is the x axis by default; picking the ax channel keeps the y axis on the accelerometer's range
        tap(main, "chan_sel_button_2");
        TChart chart = main.getContPane().getChildFragment().getChart();
        // For each of the four channels, the left axis must span at least that channel's minimum
        // to maximum, so picking ax narrows the axis below no sensor's range.
        for (int channel = 0; channel < 4; channel++) {
            assertTrue(chart.getAxes().getLeft().getMinimum() <= app.getMin(channel));
            assertTrue(chart.getAxes().getLeft().getMaximum() >= app.getMax(channel));
        }
    }
}
