/*
 * Shows the shared stopwatch with start/stop, minute, second and clear buttons, plus the latest
 * history values. onStart subscribes to ticks and history changes and syncs the toggle; onStop
 * undoes both, so views update only while visible. Minute and second taps set a countdown alarm.
 * With no alarm the stopwatch counts up, and each stop records the elapsed time.
 */
package com.aldelix.measure.area.stopwatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.FragmentWrapper;

public final class StopwatchFragment extends FragmentWrapper
        implements StopwatchListener, View.OnClickListener {

    private Activity activity;
    private StopwatchArea area;
    private TextView currentView;
    private CompoundButton startStopView;
    private StopwatchHistoryObserver historyObserver;

    /**
     * Countdown minutes and seconds chosen with the setup buttons, reset when a run starts.
     */
    private int setupMin = 0;
    private int setupSec = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        activity = getActivity();
        area = ((MainApplication) activity.getApplication()).getStopwatchArea();

        View v = inflater.inflate(R.layout.stopwatch, parent, false);
        currentView = (TextView) v.findViewById(R.id.stopwatch_current);
        historyObserver = new StopwatchHistoryObserver(area.history, v);
        startStopView = (CompoundButton) v.findViewById(R.id.stopwatch_start_stop);
        startStopView.setOnClickListener(this);
        v.findViewById(R.id.stopwatch_min).setOnClickListener(this);
        v.findViewById(R.id.stopwatch_sec).setOnClickListener(this);
        v.findViewById(R.id.stopwatch_clear).setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setTitle(R.string.stoppWatchTitle);
        // Shows the last formatted text at once, since a paused stopwatch sends no ticks.
        currentView.setText(area.stopwatch.toString());
        area.stopwatch.addStopwatchListener(this);
        if (historyObserver != null) {
            historyObserver.onChanged();
            area.history.registerDataSetObserver(historyObserver);
        }
        // The running state may have changed while this fragment was stopped, for example through
        // an alarm.
        startStopView.setChecked(!area.stopwatch.paused());
    }

    @Override
    public void onStop() {
        if (historyObserver != null) {
            area.history.unregisterDataSetObserver(historyObserver);
        }
        area.stopwatch.removeStopwatchListener(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stopwatch_start_stop:
                // The button's checked state has already flipped when onClick runs, so checked
                // means start.
                if (startStopView.isChecked()) {
                    area.stopwatch.resume();
                    setupMin = 0;
                    setupSec = 0;
                    // In count-up mode, set(0) while running restarts from zero; a countdown keeps
                    // its elapsed time and continues.
                    if (area.stopwatch.getAlarm() < 0) {
                        area.stopwatch.set(0);
                    }
                }
                else {
                    area.stopwatch.pause();
                    if (area.stopwatch.getAlarm() < 0) {
                        // Records a paused copy holding the elapsed value, so the history entry
                        // stays fixed.
                        area.history.add(new Stopwatch(area.stopwatch.get()));
                    }
                }
                break;
            case R.id.stopwatch_min:
                // Minutes cycle through 0 to 99 and seconds through 0 to 59.
                setup((setupMin + 1) % 100, setupSec);
                break;
            case R.id.stopwatch_sec:
                setup(setupMin, (setupSec + 1) % 60);
                break;
            case R.id.stopwatch_clear:
                setup(0, 0);
                // Clearing notifies the adapter, whose override puts the average row back.
                area.history.clear();
                break;
        }
    }

    private void setup(int min, int sec) {
        startStopView.setChecked(false);
        area.stopwatch.pause();
        area.stopwatch.set(0);
        // For example, 2 min 5 s gives 125000 ms; zero leaves no alarm, so the stopwatch counts
        // up.
        long misec = (min * 60 + sec) * 1000;

        if (misec <= 0) {
            area.stopwatch.clearAlarm();
        }
        else {
            area.stopwatch.setAlarm(misec);
        }

        setupMin = min;
        setupSec = sec;
    }

    public void tick(Stopwatch stopwatch, CharSequence time) {
        currentView.setText(time);
    }

    public void alarm(Stopwatch stopwatch) {
        // Shows the stopped state, because the area pauses the stopwatch on alarm.
        startStopView.setChecked(false);
    }
}
