/*
 * Lists recorded stopwatch times behind a leading row that holds their rounded average. Every data
 * change recomputes that average. If the average row is missing, as after construction or clear,
 * it is inserted at position 0 first, which notifies again and computes it.
 */
package com.aldelix.measure.area.stopwatch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldelix.measure.R;

final class StopwatchHistoryAdapter extends ArrayAdapter<Stopwatch> {

    public static final int AVERAGE_POS = 0;
    public static final int FIRST_POS = AVERAGE_POS + 1;

    private Stopwatch average = new Stopwatch();

    public StopwatchHistoryAdapter(Context context) {
        super(context, R.layout.stopwatch_history_row, R.id.stopwatch_history_time);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = super.getView(pos, convertView, parent);
        // Labels the average row 0 and the entries 1, 2 and so on by position.
        String tag = Integer.toString(pos == AVERAGE_POS ? 0 : pos - FIRST_POS + 1);
        ((TextView) view.findViewById(R.id.stopwatch_history_index)).setText(tag);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        int count = getCount();
        if (count > 0 && getItem(0) == average) {
            long value = 0;
            for (int i = FIRST_POS; i < count; i++) {
                value += getItem(i).get();
            }
            if (--count > 0) {
                // Rounded mean: entries 1000, 2000 and 2500 give (5500 + 1) / 3 = 1833; with no
                // entries the average stays 0.
                value = (value + count / 2) / count;
            }
            average.set(value);
            super.notifyDataSetChanged();
        }
        else {
            insert(average, 0);
        }
    }
}
