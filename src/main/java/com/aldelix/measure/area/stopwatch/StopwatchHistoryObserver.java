/*
 * Mirrors the newest history entries into a fixed set of text views on the stopwatch screen. The
 * constructor collects those views by numbered resource id. onChanged runs on each adapter change,
 * resets all views, writes the entries round-robin and highlights the one written last.
 */
package com.aldelix.measure.area.stopwatch;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;

import com.aldelix.measure.R;

import java.util.ArrayList;
import java.util.List;

final class StopwatchHistoryObserver extends DataSetObserver {

    /**
     * The text of a fresh stopwatch, used as the empty value.
     */
    private static final String ZERO = new Stopwatch().toString();

    private final Resources res;
    private final List<TextView> views = new ArrayList<TextView>(3);
    private final StopwatchHistoryAdapter adapter;

    public StopwatchHistoryObserver(StopwatchHistoryAdapter a, View v) {
        Context context = v.getContext();
        String packageName = context.getPackageName();
        res = context.getResources();
        adapter = a;
        int id;
        // Stops at the first number that has no such id or no such view in this layout.
        for (int i = 1; (id = res.getIdentifier("stopwatch_history_value_" + i, "id", packageName)) != 0; i++) {
            View view = v.findViewById(id);
            if (view == null) {
                break;
            }
            views.add((TextView) view);
        }
    }

    @Override
    public void onChanged() {
        if (views.isEmpty()) {
            return;
        }
        int defColor = res.getColor(R.color.stopwatch_history_default);
        int lastColor = res.getColor(R.color.stopwatch_history_last);
        TextView lastView = null;
        for (TextView view : views) {
            view.setTextColor(defColor);
            view.setText(ZERO);
        }
        for (int i = StopwatchHistoryAdapter.FIRST_POS; i < adapter.getCount(); i++) {
            // Entries wrap around: with three views, entry 4 lands in view 1 and entry 5 in view
            // 2, which is then highlighted as the newest.
            lastView = views.get((i - 1) % views.size());
            lastView.setText(adapter.getItem(i).toString());
        }
        if (lastView != null) {
            lastView.setTextColor(lastColor);
        }
    }
}
