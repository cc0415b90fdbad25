/*
 * Launches the app from SplashActivity under Robolectric, follows it to MainActivity, and saves a
 * PNG of every screen reached. Its static helpers are shared by the other tests. idle advances the
 * paused main looper's clock, shot lays out a window and draws it to a file, and follow turns the
 * last started intent into a running activity. Each follow needs the clock advanced first, so the
 * previous activity has had time to start the next one.
 */
package com.aldelix.measure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (not a test; the test command leaves it out): launches
 * SplashActivity under Robolectric, lets it run on to SWRBluetoothActivity and MainActivity,
 * taps the main menu's buttons, and writes a PNG of each screen it reaches under target/screens/.
 * Run it with: mvn -B test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartRun {
    /**
     * The path is relative, so it resolves against the process's working directory.
     */
    static final File OUT = new File("target/screens");

    /** Runs the UI thread's clock on by the given time. */
    static void idle(long ms) {
        // In PAUSED looper mode, posted and delayed tasks run only when the clock advances.
        // idleFor runs every task that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // A window not yet laid out has width or height 0, so it falls back to 480×800 to give
        // measure and createBitmap positive sizes.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        // Measuring and laying out with EXACTLY specs sizes the whole view tree to the bitmap
        // before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        OUT.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(OUT, name + ".png"));
    }

    /** The activity that the given one started last, created, started and resumed. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or the intent names a different activity, with a message
        // naming both classes.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError(from.getClass().getSimpleName() + " did not start " + expected.getSimpleName());
        // setup() takes the new activity through create, start and resume. The half-second idle
        // then runs the work it posted.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle(500);
        return activity;
    }

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(100);
        shot(splash, "01_splash");
        idle(2000);
        SWRBluetoothActivity engine = follow(splash, SWRBluetoothActivity.class);
        shot(engine, "02_swrbluetooth");
        MainActivity main = follow(engine, MainActivity.class);
        shot(main, "03_main_measure");
        String[] buttons = {"imageButtonEinrichten", "imageButtonExperimente", "imageButtonManage", "imageButtonStoppuhr", "imageButtonMeasure"};
        // Numbering starts at 4 because the splash, Bluetooth and main screens already took 01 to
        // 03.
        int n = 4;
        for (String button : buttons) {
            View b = main.findViewById(main.getResources().getIdentifier(button, "id", main.getPackageName()));
            b.performClick();
            idle(500);
            // For example, the fourth button, "imageButtonStoppuhr", is written as
            // 07_main_stoppuhr.png.
            shot(main, String.format("%02d_main_%s", n++, button.substring("imageButton".length()).toLowerCase()));
        }
    }
}
