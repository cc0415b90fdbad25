/*
 * Drives the settings pages and the stopwatch of MainActivity through StartRunSettingsStopwatch's
 * start, tap, type and view helpers. The main looper is paused, so idle() sets the clock. The
 * first test sets the decimals and the lab page address and checks that the display format and web
 * view use them. It then destroys the screen and checks the stored preferences and a fresh start.
 * The second test times two laps, checks the history and its average, runs a seconds countdown
 * with and without the alarm, and clears the history. mainController is static in the helper, and
 * each test ends by destroying it.
 */
package com.aldelix.measure;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRunSettingsStopwatch.mainController;
import static com.aldelix.measure.StartRunSettingsStopwatch.start;
import static com.aldelix.measure.StartRunSettingsStopwatch.tap;
import static com.aldelix.measure.StartRunSettingsStopwatch.type;
import static com.aldelix.measure.StartRunSettingsStopwatch.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsStopwatchTest {

    /** The main screen's fragments are shared instances: the screen is closed for the next start. */
    @After
    public void closeApp() {
        mainController.pause().stop().destroy();
    }

    /** Decimals and the CurricuLAB address set from the Settings button are used by the display
     * format and by the CurricuLAB web page, and stay stored over a new start of the app. */
    @Test
    public void settingsPagesStoreWhatTheAppUses() throws Exception {
        MainActivity main = start();
        // tap takes a chain of view id names, each tapped on the screen that the previous one
        // opened. The lab page is opened here once before its address is changed.
        tap(main, "imageButtonExperimente", "textViewCurricuLAB");
        tap(main, "imageButtonEinrichten", "textViewAccuracy", "settings_decimal_3");
        tap(main, "imageButtonEinrichten", "textViewCurriculabServer");
        type(main, "settings_curriculab_url", "http://127.0.0.1:8080/lab");
        MainApplication app = (MainApplication) main.getApplication();
        // With three decimals, 1.23456 is shown to three places as 1.235.
        assertEquals("1.235", app.getDecimalValue(1.23456));
        tap(main, "imageButtonExperimente", "textViewCurricuLAB");
        WebView web = (WebView) ((ViewGroup) view(main, "aldelix_web_bottom")).getChildAt(0);
        assertEquals("http://127.0.0.1:8080/lab", shadowOf(web).getLastLoadedUrl());

        // This destroys the first instance so a second start can run in the same test. The @After
        // hook then destroys that second one.
        mainController.pause().stop().destroy();
        // The default preferences file is read raw to show decimals was written as the int 3, not
        // just held in memory.
        String prefs = new String(Files.readAllBytes(new File(app.getDataDir(),
                "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()), "UTF-8");
        assertTrue(prefs, prefs.contains("<int name=\"decimals\" value=\"3\" />"));
        main = start();
        tap(main, "imageButtonEinrichten", "textViewAccuracy");
        assertTrue(((RadioButton) view(main, "settings_decimal_3")).isChecked());
    }

    static String text(MainActivity main, String id) {
        // Reads the text of the TextView with the given id name.
        return ((TextView) view(main, id)).getText().toString();
    }

    /** Start and stop time into the history with its average, the seconds button sets a
     * countdown that resets and rings only when the alarm setting is on, clear empties the history. */
    @Test
    public void stopwatchTimesIntoHistoryAndCountsDown() throws Exception {
        AlarmSound.install(RuntimeEnvironment.getApplication());
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the alarm creates is collected, so later checks can ask whether any of
        // them is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = start();
        tap(main, "imageButtonStoppuhr");
        CompoundButton startStop = (CompoundButton) view(main, "stopwatch_start_stop");
        startStop.performClick();
        idle(1500);
        startStop.performClick();
        // Stopping after 1.5 s and starting again at once gives laps of 1.5 s and 2.5 s.
        startStop.performClick();
        idle(2500);
        startStop.performClick();
        // the clock runs on in steps of the display's 10 ms
        assertTrue(text(main, "stopwatch_history_value_1").startsWith("00:01.5"));
        assertTrue(text(main, "stopwatch_history_value_2").startsWith("00:02.5"));
        tap(main, "backButton");
        ListView history = (ListView) view(main, "stopwatch_history");
        // The history holds three items. The first is the average, (1.5 + 2.5) / 2 = 2.0 s,
        // followed by the two laps.
        assertEquals(3, history.getAdapter().getCount());
        assertTrue(history.getAdapter().getItem(0).toString().startsWith("00:02.0"));

        // Two taps on the seconds button give a two-second countdown, as the readings 00:01.00
        // after 1 s and 00:00.00 after 2 s show.
        tap(main, "imageButtonStoppuhr", "stopwatch_sec", "stopwatch_sec");
        startStop = (CompoundButton) view(main, "stopwatch_start_stop");
        startStop.performClick();
        idle(1000);
        assertEquals("00:01.00", text(main, "stopwatch_current"));
        assertFalse(players.stream().anyMatch(MediaPlayer::isPlaying));
        idle(1000);
        assertEquals("00:00.00", text(main, "stopwatch_current"));
        // At zero the countdown stops itself, unchecking the button, and with the alarm on a
        // player starts.
        assertFalse(startStop.isChecked());
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));

        // The later check requires that no player is playing at all, the first ring included, so
        // the clock runs on 2.1 s first.
        idle(2100);
        ((MainApplication) main.getApplication()).getSettings().setAlarm(false);
        // One tap gives one second. At 1.1 s the display reads zero, and with the alarm off
        // nothing rings.
        tap(main, "stopwatch_sec");
        startStop.performClick();
        idle(1100);
        assertEquals("00:00.00", text(main, "stopwatch_current"));
        assertFalse(players.stream().anyMatch(MediaPlayer::isPlaying));

        tap(main, "stopwatch_clear");
        // Clear leaves a single zeroed entry rather than an empty list.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("00:00.00", text(main, "stopwatch_history_value_1"));
    }
}
