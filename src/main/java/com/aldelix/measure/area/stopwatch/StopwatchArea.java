/*
 * Owns the stopwatch and history list shared by the stopwatch screens, and reacts to the countdown
 * alarm. As a listener of its own stopwatch, it plays the default alarm ringtone for two seconds
 * when settings enable alarms. It then pauses the stopwatch, drops the alarm and zeroes it, which
 * returns it to count-up mode. As a Runnable, it stops the ringtone.
 */
package com.aldelix.measure.area.stopwatch;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.Area;
import com.aldelix.measure.area.settings.Settings;

public final class StopwatchArea implements Area, StopwatchListener, Runnable {

    final Stopwatch stopwatch;
    final StopwatchHistoryAdapter history;
    private final Ringtone ringtone;
    private final Handler handler;
    private final Settings settings;

    public StopwatchArea(MainApplication application) {
        history = new StopwatchHistoryAdapter(application);
        stopwatch = new Stopwatch();
        stopwatch.addStopwatchListener(this);
        settings = application.getSettings();
        ringtone = RingtoneManager.getRingtone(
                application, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        handler = new Handler(Looper.getMainLooper());
    }

    public Fragment onCreateLeftFragment() {
        return new StopwatchHistoryFragment();
    }

    public Fragment onCreateRightFragment() {
        return new StopwatchFragment();
    }

    @Override
    public void alarm(Stopwatch stopwatch) {
        if (settings.getAlarm()) {
            // Cancels a pending stop and silences any current sound so a fresh two-second play
            // starts.
            handler.removeCallbacks(this);
            run();
            ringtone.play();
            handler.postDelayed(this, 2000);
        }
        this.stopwatch.pause();
        this.stopwatch.clearAlarm();
        this.stopwatch.set(0);
    }

    public void run() {
        ringtone.stop();
    }

    /**
     * Display text is shown by the fragment, not here.
     */
    public void tick(Stopwatch stopwatch, CharSequence time) { }

    public int getText() {
        return R.string.stoppWatchTitle;
    }

    public int getIcon() {
        return R.drawable.tab_stopwatch_selector;
    }
}
