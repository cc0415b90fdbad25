/*
 * Runs the experiment catalogue against a local ExperimentServer. The server is started, its
 * address is stored in the settings, and the app is launched from SplashActivity. update confirms
 * the library download and waits for the summary dialog, while row and tap move through the
 * catalogue. waitFor lets the network threads and the UI thread take turns by sleeping and idling.
 * The server is stopped in a finally block, so it ends even when a step throws.
 */
package com.aldelix.measure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldelix.measure.area.measure.New_Main_main_panel_experiments.AddViewInfo;
import com.aldelix.versucheladen.ExperimentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRun.shot;
import static org.robolectric.Shadows.shadowOf;

/**
 * The experiment catalogue in a start run (not a test; the test command leaves it out): starts the
 * experiment server stand-in on 127.0.0.1, points the app's setting at it, starts from
 * SplashActivity, opens Experiments, updates the library, browses to an experiment, downloads it
 * and shows its PDF, writing target/screens/experiments_*.png.
 * Run it with: mvn -B test -Dtest=StartRunExperiments
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartRunExperiments {

    /** Starts the app from its launcher with the experiment server setting pointed at the stand-in. */
    static MainActivity start(ExperimentServer server) {
        ((MainApplication) RuntimeEnvironment.getApplication()).getSettings().setVersucheladenServer(server.address());
        // The setting is written before the splash activity is built, so the app has the server
        // address from its first screen on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        // SplashActivity, then SWRBluetoothActivity, then MainActivity, each taken from what the
        // previous one started.
        return StartRun.follow(StartRun.follow(splash, SWRBluetoothActivity.class), MainActivity.class);
    }

    static void tap(MainActivity main, String id) {
        // The id is resolved from its name at run time; the 300 ms idle lets the click's effects
        // run.
        main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName())).performClick();
        idle(300);
    }

    /** Idles the UI thread while Volley's threads reach the server, until the condition holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of a 20 ms sleep and idle(20), about 6 s, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        // The condition is checked once more after the loop, so one met in the last round still
        // passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Confirms the dialog shown last; returns it. */
    static AlertDialog ok() {
        // The latest dialog must be an AlertDialog, or the cast throws.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        return d;
    }

    /** Taps the row of the experiment list whose text contains the given one; returns its entry. */
    static AddViewInfo row(MainActivity main, String text) {
        ListView list = main.findViewById(R.id.experimentSelection);
        // Starts at 1, so item 0 is never matched.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            AddViewInfo info = (AddViewInfo) list.getAdapter().getItem(i);
            // The first row whose getSubCatDescription_filename contains the text wins; it is
            // clicked by position only, with no view.
            if (info.getSubCatDescription_filename().contains(text)) {
                list.performItemClick(null, i, i);
                idle(300);
                return info;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Updates the library from the stand-in; returns the summary dialog. */
    static AlertDialog update(MainActivity main) throws Exception {
        tap(main, "imageButtonExperimente");
        // The update asks first. ok confirms, and the wait is for a different dialog, the summary,
        // to be latest and showing.
        tap(main, "linearLayoutExperimentsUpdate");
        AlertDialog asked = ok();
        waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Writes the activity with the dialog drawn over its middle. */
    static void shotDialog(MainActivity main, Dialog dialog, String name) throws Exception {
        shot(main, name);
        View root = main.getWindow().getDecorView().getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        View d = dialog.getWindow().getDecorView();
        // 90 % of the screen wide, and at most the screen's height.
        d.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
        d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
        Canvas c = new Canvas(screen);
        // Float offsets of 1/20 of the width and half the leftover height centre the dialog;
        // unlike the other shotDialog helpers, this one leaves the dialog open.
        c.translate(screen.getWidth() / 20f, (screen.getHeight() - d.getMeasuredHeight()) / 2f);
        d.draw(c);
        try (FileOutputStream out = new FileOutputStream(new File(StartRun.OUT, name + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        ExperimentServer server = new ExperimentServer();
        try {
            MainActivity main = start(server);
            // The summary stays open for the shot and is confirmed by ok right after.
            AlertDialog summary = update(main);
            shotDialog(main, summary, "experiments_1_updated");
            ok();
            idle(300);
            tap(main, "textViewExperiments");
            tap(main, "experimentCategoriePhysics");
            shot(main, "experiments_2_categories");
            // Kinematics is a category row; tapping it opens its list of experiments.
            row(main, "Kinematics");
            shot(main, "experiments_3_list");
            // The returned AddViewInfo is the same object the list holds, so its file status can
            // be polled below.
            AddViewInfo exp = row(main, "Uniform motion");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).runOneTask(); // the click only, before the reply
            shot(main, "experiments_4_installing");
            // Waits until the download has set the row's status to INSTALLED.
            waitFor(() -> "INSTALLED".equals(exp.getFileStatus()));
            idle(300);
            shot(main, "experiments_5_installed");
            // Tapping the installed row again opens its PDF.
            row(main, "Uniform motion");
            shot(main, "experiments_6_pdf");
            // Four back taps lead from the PDF to the screen holding textViewCurricuLAB.
            tap(main, "backButton");
            tap(main, "backButton");
            tap(main, "backButton");
            tap(main, "backButton");
            tap(main, "textViewCurricuLAB");
            shot(main, "experiments_7_curriculab");
        } finally {
            // Stops the server whether or not a step failed.
            server.stop();
        }
    }
}
