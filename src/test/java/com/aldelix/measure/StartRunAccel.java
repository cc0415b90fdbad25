/*
 * Drives the app from SplashActivity to MainActivity, then through a whole accelerometer session,
 * finding every view by its id name and writing screenshots as it goes. Each tap or touch is
 * followed by a call to StartRun.idle. Between steps, shake feeds synthetic sensor events so the
 * screens have moving data to show. The static t carries the wave's phase from one shake call to
 * the next, so the signal runs on without a break. The steps depend on their order: the sensor is
 * chosen before recording, the recording is stopped before the diagram tools are used, and the
 * save comes before the clear.
 */
package com.aldelix.measure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.measure.area.manage.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;

import static com.aldelix.measure.StartRun.follow;
import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRun.shot;
import static org.robolectric.Shadows.shadowOf;

/**
 * Measuring with the phone's own accelerometer, from the app's start (not a test; the test command
 * leaves it out): the built-in sensor in the Measure submenu, live values, a recording, the diagram
 * tools, the analog and digital displays, save and clear. The accelerometer's events reach the app
 * through Robolectric's sensor service, as the phone delivers them. PNGs: target/screens/accel_*.png.
 * Run it with: mvn -B test -Dtest=StartRunAccel
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h760dp")
public class StartRunAccel {
    /**
     * One shadow sensor of type TYPE_ACCELEROMETER, set on every event shake sends, so listeners
     * registered for that type receive them.
     */
    static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Signal time in seconds, advanced by 0.025 per event and never reset; being static, it keeps
     * its value between shake calls.
     */
    static double t = 0;

    /**
     * The phone reports accelerations every 25 ms (40 Hz) for the given time: a swing in x and y, gravity in z.
     * The time passes on the wall clock too, which the diagram's redraws go by.
     */
    static void shake(Context context, long ms) throws InterruptedException {
        // The manager comes from the given context, and its shadow delivers each event to the
        // listeners registered with it.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // One event per 25 ms step while passed is below ms, so ms = 600 gives 24 events and moves
        // t on by 0.6; an ms of 0 sends nothing.
        for (long passed = 0; passed < ms; passed += 25, t += 0.025) {
            // The real sleep lets wall-clock time pass as the events arrive, alongside the
            // StartRun.idle call with the same 25.
            Thread.sleep(25);
            idle(25);
            // x = 3 sin(2t) and y = 2 cos(2t) trace an ellipse with a period of π ≈ 3.14 s, while
            // z stays at 9.81; at t = 0 the values are (0, 2, 9.81), stamped with the current
            // elapsedRealtimeNanos.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ACCELEROMETER)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos())
                    .setValues(new float[]{(float) (3 * Math.sin(2 * t)), (float) (2 * Math.cos(2 * t)), 9.81f}).build());
        }
    }

    /**
     * Resolves the id from its name at run time in the app's package, so the ids need not be
     * compiled into this class.
     */
    static View view(MainActivity main, String id) {
        return main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
    }

    /**
     * Clicks the view directly, without touch events, then idles 300 ms so the click's effects run
     * before the next step.
     */
    static void tap(MainActivity main, String id) {
        view(main, id).performClick();
        idle(300);
    }

    /** A touch on the view at (x, y) as a finger gives it. */
    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now; the last argument is the meta state, with no keys
        // held.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled only after dispatch, once the view has handled it.
        e.recycle();
    }

    /** A finger's tap at the middle of the view's place on the screen: down and up go to the window, which hands them to what is shown there. */
    static void touchOnScreen(android.app.Activity activity, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        // The view's centre in window coordinates: a 100 × 48 view at (40, 600) gives (90, 624).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Sending to the decor view rather than to v lets the window's normal dispatch pick the
        // view under that point.
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        idle(300);
    }

    /** Draws the activity with the dialog open on top of it, then closes the dialog. */
    static void shotDialog(MainActivity main, String name) throws Exception {
        shot(main, name);
        // Both windows are drawn by hand into one bitmap, the activity first at full size.
        View behind = main.getWindow().getDecorView().getRootView(), dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(behind.getWidth(), behind.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        behind.draw(canvas);
        // The dialog is 9/10 of the bitmap wide; a height spec of 0 is UNSPECIFIED, so it takes
        // its natural height.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY), 0);
        dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
        // Width/20 leaves equal margins beside the 90 % dialog: on a 1000 px bitmap the dialog is
        // 900 px wide at x = 50. The vertical offset centres it, and integer division drops
        // fractions.
        canvas.translate(bitmap.getWidth() / 20, (bitmap.getHeight() - dialog.getMeasuredHeight()) / 2);
        dialog.draw(canvas);
        // The composite goes into StartRun.OUT under the given name, after the call to shot above.
        try (FileOutputStream out = new FileOutputStream(new File(StartRun.OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The dialog is dismissed here, so callers must not expect it to be open afterwards.
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
    }

    @Test
    public void measureWithAccelerometer() throws Exception {
        // The splash screen is built and the clock is moved 2100 ms on; follow then takes each
        // activity the previous one started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        SWRBluetoothActivity engine = follow(splash, SWRBluetoothActivity.class);
        MainActivity main = follow(engine, MainActivity.class);

        // Measure submenu, Sensor tab: the built-in sensor is listed; a tap selects it
        tap(main, "imageButtonMeasure");
        // Sensor events keep arriving while the list is on screen.
        shake(main, 600);
        shot(main, "accel_01_sensor_list");
        ListView sensors = (ListView) view(main, "listviewSensor");
        // Clicks position 0, with the list's first child passed as its view.
        sensors.performItemClick(sensors.getChildAt(0), 0, 0);
        idle(300);
        tap(main, "backButton");
        // A longer shake, 1200 ms or 48 events, before the live values are drawn.
        shake(main, 1200);
        shot(main, "accel_02_live_values");

        // record four seconds
        view(main, "measure_record").performClick();
        // Two 2000 ms shakes with a shot between them make up the four seconds recorded.
        shake(main, 2000);
        shot(main, "accel_03_recording");
        shake(main, 2000);
        // The stop is sent as a finger tap through the window to the centre of measure_record,
        // rather than as performClick.
        touchOnScreen(main, view(main, "measure_record"));
        shot(main, "accel_03_recorded_diagram");

        // the diagram tools: measure with its read-out, zoom and fit, smoothing, line, average
        tap(main, "imageViewMeasureToolChannel");
        tap(main, "imageViewBtn_icon_vermessen");
        // The chart is the first child of the diagram container; the touch points below are
        // fractions of its size, so they hold on any screen.
        View chart = ((android.view.ViewGroup) view(main, "diagram")).getChildAt(0);
        // A drag from 30 %/30 % to 70 %/50 % of the chart, after which the read-out's text is
        // printed.
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() * 0.3f, chart.getHeight() * 0.3f);
        touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth() * 0.7f, chart.getHeight() * 0.5f);
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() * 0.7f, chart.getHeight() * 0.5f);
        idle(100);
        System.out.println("measure read-out: " + ((TextView) view(main, "measure_selection_view")).getText());
        shot(main, "accel_04_tool_measure");
        // The same tool icon is tapped a second time before the zoom tool is chosen.
        tap(main, "imageViewBtn_icon_vermessen");
        tap(main, "imageViewBtn_icon_zoom");
        // Only a down and an up, from 10 %/15 % to 30 %/55 %, with no move between them.
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() * 0.1f, chart.getHeight() * 0.15f);
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() * 0.3f, chart.getHeight() * 0.55f);
        idle(100);
        shot(main, "accel_05_tool_zoom");
        // imageViewBtn_icon_einpassen is tapped twice in a row.
        tap(main, "imageViewBtn_icon_einpassen");
        tap(main, "imageViewBtn_icon_einpassen");
        tap(main, "imageViewBtn_icon_glaetten");
        tap(main, "imageViewBtn_icon_linie");
        // A line from 40 %/50 % to 90 %/20 % of the chart.
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() * 0.4f, chart.getHeight() * 0.5f);
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() * 0.9f, chart.getHeight() * 0.2f);
        idle(100);
        shot(main, "accel_06_tool_line");
        tap(main, "imageViewBtn_icon_linie");
        tap(main, "imageViewBtn_icon_mittelwert");
        // shotDialog draws the dialog that opened and dismisses it.
        shotDialog(main, "accel_07_tool_average");
        // imageViewMeasureToolChannel is tapped again, after its first tap above.
        tap(main, "imageViewMeasureToolChannel");

        // analog and digital displays, and back to the diagram
        tap(main, "imageViewAnzeige_analog");
        shake(main, 600);
        shot(main, "accel_08_analog");
        tap(main, "imageViewAnzeige_digital");
        shake(main, 600);
        shot(main, "accel_09_digital");
        tap(main, "imageViewAnzeige_diagramm");
        shake(main, 300);

        // save, then clear
        tap(main, "imageViewBtn_icon_speichern");
        // Lists the files in FileType.ROOT whose names start with MEAS_; listFiles returns null if
        // the directory can't be read, hence the null check below. The listing has no fixed order,
        // so saved[0] may be any match.
        File[] saved = FileType.ROOT.listFiles((dir, name) -> name.startsWith("MEAS_"));
        System.out.println("saved: " + (saved == null || saved.length == 0 ? "nothing" : saved[0]));
        // The save's dialog is drawn and dismissed, then the screen is shot once more without it.
        shotDialog(main, "accel_10_saved");
        shot(main, "accel_10_saved_badge");
        tap(main, "imageViewBtn_icon_loeschen_curr_measure");
        shot(main, "accel_11_cleared");
    }
}
