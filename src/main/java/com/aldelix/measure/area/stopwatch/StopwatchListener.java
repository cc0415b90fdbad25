/*
 * Callbacks for each refreshed display text and for countdown expiry.
 */
package com.aldelix.measure.area.stopwatch;

public interface StopwatchListener {
    public void tick(Stopwatch stopwatch, CharSequence time);
    public void alarm(Stopwatch stopwatch);
}
