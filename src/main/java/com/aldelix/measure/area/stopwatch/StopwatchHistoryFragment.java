/*
 * Shows the full stopwatch history by binding a ListView to the adapter shared through the
 * application's stopwatch area, so rows follow every history change.
 */
package com.aldelix.measure.area.stopwatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.FragmentWrapper;

public final class StopwatchHistoryFragment extends FragmentWrapper {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        Activity activity = getActivity();
        StopwatchArea area
            = ((MainApplication) activity.getApplicationContext()).getStopwatchArea();
        View v = inflater.inflate(R.layout.stopwatch_history, parent, false);
        ListView historyView = (ListView) v.findViewById(R.id.stopwatch_history);
        // The same adapter also feeds the value views on the stopwatch screen.
        historyView.setAdapter(area.history);
        return v;
    }
}
