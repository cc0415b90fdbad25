/*
 * Measures elapsed time with a pausable clock that counts up, or counts down toward an alarm when
 * one is set. Elapsed time is runningFor plus the uptime since resumedAt. refresh formats it into
 * a shared buffer, notifies listeners, fires the alarm callback once, and returns the delay until
 * the shown digits next change. The tick Runnable reposts itself with that delay while the
 * stopwatch runs.
 */
package com.aldelix.measure.area.stopwatch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collection;
import java.util.HashSet;

public class Stopwatch {

    /**
     * Static, so every instance schedules on one main-looper handler, and removal by Runnable
     * keeps instances apart.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            long delayed = refresh();
            // Reposts only while running and until the alarm has fired, when refresh returns 0;
            // removing first keeps at most one tick queued.
            if (delayed > 0 && resumedAt >= 0) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, delayed);
            }
        }
    };

    private long runningFor = 0;
    private long resumedAt = -1;
    private long alarm = -1;
    private boolean triggered;

    private boolean splitseconds = true;

    private Collection<StopwatchListener> listeners = new HashSet<StopwatchListener>(2, 1);
    private StringBuilder display = new StringBuilder(8);

    public Stopwatch() {
        this(0);
    }

    public Stopwatch(long misec) {
        set(misec);
    }

    public void set(long misec) {
        // While running, restarting the base time makes misec the elapsed value as of now.
        if (resumedAt >= 0) {
            resumedAt = SystemClock.uptimeMillis();
        }
        // Moving below the alarm re-arms it so it can fire again.
        if (alarm >= 0 && misec < alarm) {
            triggered = false;
        }
        runningFor = misec;
        refresh();
    }

    public void clearAlarm() {
        alarm = -1;
    }

    public void setAlarm(long misec) {
        if (misec < 0) {
            throw new IllegalArgumentException("Alarm is negative");
        }
        triggered = false;
        alarm = misec;
        refresh();
    }

    public long getAlarm() {
        return alarm;
    }

    public void pause() {
        if (resumedAt >= 0) {
            handler.removeCallbacks(tick);
            // Folds running time into runningFor before resumedAt is cleared, because get reads
            // resumedAt.
            runningFor = get();
            resumedAt = -1;
            refresh();
        }
    }

    public void resume() {
        if (resumedAt < 0) {
            resumedAt = SystemClock.uptimeMillis();
            tick.run();
        }
    }

    public boolean paused() {
        return resumedAt < 0;
    }

    public long get() {
        long result = runningFor;
        if (resumedAt >= 0) {
            result += SystemClock.uptimeMillis() - resumedAt;
        }
        return result;
    }

    public void addStopwatchListener(StopwatchListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    public void removeStopwatchListener(StopwatchListener l) {
        listeners.remove(l);
    }

    public void setSplitsecondsVisible(boolean show) {
        splitseconds = show;
    }

    @Override
    public String toString() {
        return display.toString();
    }

    private long refresh() {
        long resolution = splitseconds ? 10 : 1000;
        long t = get();
        if (alarm >= 0) {
            long delta = alarm - t;
            // Shows the remaining time rounded up to the resolution: alarm 5000, elapsed 4995 and
            // resolution 10 give 14, shown as 00:00.01, and 0 only once the alarm is reached.
            t = delta > 0 ? delta + resolution - 1: 0;
        }
        long min = t / 60000;
        long sec = (t / 1000) % 60;
        long msec = (t % 1000) / resolution;
        display.setLength(0);
        if (min < 10) {
            display.append('0');
        }
        display.append(min);
        display.append(':');
        if (sec < 10) {
            display.append('0');
        }
        display.append(sec);
        if (resolution < 1000) {
            display.append('.');
            if (resolution < 10 && msec < 100) {
               display.append('0');
            }
            if (resolution < 100 && msec < 10) {
                display.append('0');
            }
            display.append(msec);
        }

        for (StopwatchListener l : listeners) {
            l.tick(this, display);
        }

        if (alarm >= 0 && t <= 0 && !triggered) {
            for (StopwatchListener l : listeners) {
                l.alarm(this);
            }
            triggered = true;
        }

        // next update
        if (alarm < 0) {
            // Counting up waits for the next resolution boundary: t 1234 at resolution 10 gives 6.
            return resolution - t % resolution;
        }
        else if (!triggered){
           // Counting down waits until the rounded value drops a step: t 14 gives 5, which is
           // exactly when the remaining time reaches 0 and the alarm fires.
           return t % resolution + 1;
        }
        else {
            return 0;
        }
    }
}
