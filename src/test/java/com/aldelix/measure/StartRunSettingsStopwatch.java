/*
 * Walks every Settings page, restarts the app to show that the values are kept, then drives the
 * stopwatch and a countdown. start keeps the MainActivity controller in a static field so the test
 * can end that activity's lifecycle before starting again. The view, tap, type and shot helpers
 * look views up by id name and let time pass after each action. Media players created along the
 * way are collected so the end can report whether the alarm sound plays.
 */
package com.aldelix.measure;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.aldelix.measure.StartRun.follow;
import static com.aldelix.measure.StartRun.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start run of the settings pages and the stopwatch (not a test; the test command leaves it out):
 * starts the app from SplashActivity, changes every page of the Settings button, starts the app
 * again to show that the values stay, then times with the stopwatch, shows its history and runs a
 * countdown. PNGs go to target/screens/settings_*.png and target/screens/stopwatch_*.png.
 * Run it with: mvn -B test -Dtest=StartRunSettingsStopwatch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunSettingsStopwatch {

    /**
     * Replaced by each start, so it holds only the latest main screen's controller.
     */
    static ActivityController<MainActivity> mainController;

    /** Starts the app at SplashActivity and returns the main screen it reaches. */
    static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        SWRBluetoothActivity engine = follow(splash, SWRBluetoothActivity.class);
        // Built through a controller from the intent the engine started, not through follow, so
        // the lifecycle can be driven later.
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(engine).getNextStartedActivity()).setup();
        idle(500);
        return mainController.get();
    }

    static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    static void tap(Activity activity, String... ids) {
        // The ids are tapped in order, each followed by 300, so one call can walk a path through
        // submenus.
        for (String id : ids) {
            view(activity, id).performClick();
            idle(300);
        }
    }

    static void type(Activity activity, String id, String text) {
        EditText edit = (EditText) view(activity, id);
        edit.setText(text);
        // Fires the done action as a keyboard would, so code listening for editor actions runs
        // after the text is set.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(100);
    }

    /** Ends running button animations (checked states), then writes the PNG. */
    static void shot(Activity activity, String name) throws Exception {
        activity.getWindow().getDecorView().jumpDrawablesToCurrentState();
        StartRun.shot(activity, name);
    }

    @Test
    public void run() throws Exception {
        AlarmSound.install(org.robolectric.RuntimeEnvironment.getApplication());
        final List<MediaPlayer> players = new ArrayList<>();
        // Registered before start so that every player the app creates is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = start();
        tap(main, "imageButtonEinrichten");
        shot(main, "settings_00_submenu");
        tap(main, "textViewAccuracy", "settings_decimal_3");
        shot(main, "settings_01_decimals");
        // Each page is reached again from imageButtonEinrichten.
        tap(main, "imageButtonEinrichten", "textViewUsername");
        type(main, "settings_user_name", "Anna");
        type(main, "settings_class_name", "7b");
        shot(main, "settings_02_user");
        tap(main, "imageButtonEinrichten", "textViewCurriculabServer");
        type(main, "settings_curriculab_url", "http://127.0.0.1:8080/curriculab");
        shot(main, "settings_03_curriculab");
        tap(main, "imageButtonExperimente", "textViewCurricuLAB");
        shot(main, "settings_04_curriculab_web");
        WebView web = (WebView) ((ViewGroup) view(main, "aldelix_web_bottom")).getChildAt(0);
        System.out.println("CurricuLAB page loads: " + shadowOf(web).getLastLoadedUrl());
        tap(main, "imageButtonEinrichten", "textViewDatasharing", "settings_datasharing_receive");
        shot(main, "settings_05_datasharing");
        tap(main, "imageButtonEinrichten", "settingsPrivacyStatementString");
        shot(main, "settings_06_privacy");
        tap(main, "imageButtonEinrichten", "textViewSettings", "settings_unit");
        shot(main, "settings_07_units");
        ListView units = (ListView) main.findViewById(android.R.id.list);
        // A null view is passed, so the click relies on position and id alone.
        units.performItemClick(null, 2, 2);
        idle(300);
        tap(main, "settings_alarm");
        shot(main, "settings_08_page");
        ((ScrollView) view(main, "settings_version").getParent().getParent()).fullScroll(View.FOCUS_DOWN);
        tap(main, "settings_version");
        shot(main, "settings_09_version");
        tap(main, "settings_alarm");

        // Ends the first main screen's lifecycle so that the second start reads the values back as
        // the app would after a restart.
        mainController.pause().stop().destroy();
        idle(300);
        main = start();
        tap(main, "imageButtonEinrichten", "textViewSettings");
        shot(main, "settings_10_after_restart");

        tap(main, "imageButtonStoppuhr");
        shot(main, "stopwatch_00");
        tap(main, "stopwatch_start_stop");
        idle(1230);
        shot(main, "stopwatch_01_running");
        // Stops the first run and starts a second; with the tap's 300 and the 2450, that run lasts
        // 2750 before the next stop.
        tap(main, "stopwatch_start_stop", "stopwatch_start_stop");
        idle(2450);
        tap(main, "stopwatch_start_stop");
        shot(main, "stopwatch_02_stopped");
        tap(main, "backButton");
        shot(main, "stopwatch_03_history");
        // Three taps on stopwatch_sec before the start set the countdown.
        tap(main, "imageButtonStoppuhr", "stopwatch_sec", "stopwatch_sec", "stopwatch_sec");
        shot(main, "stopwatch_04_countdown_set");
        tap(main, "stopwatch_start_stop");
        idle(1000);
        shot(main, "stopwatch_05_countdown_running");
        // With the tap's 300 and the 1000 above, 3800 have passed since the start when the done
        // screenshot is taken.
        idle(2500);
        shot(main, "stopwatch_06_countdown_done");
        // Prints true if any collected player is playing at this point.
        System.out.println("alarm sound playing: " + players.stream().anyMatch(MediaPlayer::isPlaying));
        tap(main, "stopwatch_clear");
        shot(main, "stopwatch_07_cleared");
    }
}
