/*
 * Lets the user pick a minimum and a maximum from a stepped list of integers and reports the pair
 * to an AnalogRangeListener. onCreateDialog builds the shown labels from rangestart and rangesize.
 * The step stays 1 for a span of 100 or less and becomes a multiple of 10 beyond that. Both
 * pickers start at the indices of min and max. Set turns each picker index back into a value as
 * index times step plus rangestart; Cancel only closes the dialog.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aldelix.measure.R;

/**
 * The system re-creates this fragment through the empty constructor, without the range and the
 * listener that the other constructor takes.
 */
@SuppressLint("ValidFragment")

public class AnalogRangeSelectionDialog extends DialogFragment {
    /**
     * These defaults apply when the empty constructor is used.
     */
    private int max = 1;
    private int min = -1;
    /**
     * rangesize is the span counted up from rangestart; the range constructor fills it from its
     * rangeStop argument.
     */
    private int rangesize = 1000, rangestart = 0, increment = 1;
    private NumberPicker numPickerMin, numPickerMax;
    private Activity mActivity = null;
    private AnalogRangeListener listener = null;

    public AnalogRangeSelectionDialog() {
    }

    public AnalogRangeSelectionDialog(Activity activity, int min, int max, int rangeStart, int rangeStop, AnalogRangeListener l) {
        mActivity = activity;
        this.min = min;
        this.max = max;
        this.listener = l;
        this.rangesize = rangeStop;
        this.rangestart = rangeStart;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper cw;
        AlertDialog.Builder builder;
        cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        int displayValues_len;
        // Worked example: a span of 250 gives floor(2.5) = 2, so the step is 20. A span of 1000
        // gives a step of 100.
        if (rangesize > 100) {
            increment = (int) Math.floor(rangesize / 100.) * 10;// 1 -> 10, 2 -> 20, 3 -> 30....
        }
        // With span 250 and step 20 this gives 250 / 20 + 1 = 13 labels, rangestart+0 up to
        // rangestart+240. When the span is not a multiple of the step, the last label falls short
        // of rangestart+rangesize.
        displayValues_len = rangesize / increment + 1;
        String[] displayValues = new String[displayValues_len];
        for (int i = 0; i <= rangesize; i += increment)
            displayValues[i / increment] = Integer.toString(rangestart + i);

        numPickerMin = new NumberPicker(cw);
        numPickerMin.setDisplayedValues(displayValues);
        numPickerMin.setMinValue(0);
        numPickerMin.setMaxValue(displayValues.length - 1);
        // The picker index is derived from min minus rangestart, divided by the step. An index
        // outside 0…length-1 is clamped by NumberPicker.
        numPickerMin.setValue((min - rangestart) / increment);
        // With wrapping off, the wheel stops at the first and last label instead of cycling.
        numPickerMin.setWrapSelectorWheel(false);

        numPickerMax = new NumberPicker(cw);
        numPickerMax.setDisplayedValues(displayValues);
        numPickerMax.setMinValue(0);
        numPickerMax.setMaxValue(displayValues.length - 1);
        numPickerMax.setValue((max - rangestart) / increment);
        numPickerMax.setWrapSelectorWheel(false);

        TextView numPickerLabelMin = new TextView(cw);
        numPickerLabelMin.setText("Min");
        numPickerLabelMin.setGravity(Gravity.CENTER_HORIZONTAL);
        numPickerLabelMin.setTextSize(18);

        TextView numPickerLabelMax = new TextView(cw);
        numPickerLabelMax.setText("Max");
        numPickerLabelMax.setGravity(Gravity.CENTER_HORIZONTAL);
        numPickerLabelMax.setTextSize(18);

        LinearLayout minlayout = new LinearLayout(cw);
        minlayout.setOrientation(LinearLayout.VERTICAL);
        minlayout.addView(numPickerLabelMin);
        minlayout.addView(numPickerMin);
        // Both halves share these params with weight 0.5, so they split the row equally.
        LinearLayout.LayoutParams weightparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        weightparams.weight = 0.5f;

        minlayout.setLayoutParams(weightparams);

        LinearLayout maxlayout = new LinearLayout(cw);
        maxlayout.setOrientation(LinearLayout.VERTICAL);
        maxlayout.addView(numPickerLabelMax);
        maxlayout.addView(numPickerMax);
        maxlayout.setLayoutParams(weightparams);

        LinearLayout alllayout = new LinearLayout(cw);
        alllayout.setGravity(Gravity.FILL);
        alllayout.addView(minlayout);
        alllayout.addView(maxlayout);
        builder = new AlertDialog.Builder(cw);
        builder.setView(alllayout);

        TextView title = new TextView(cw);
        title.setText(R.string.measure_analogpicker_title);
        title.setTextSize(20);
        title.setBackgroundColor(getResources().getColor(R.color.aldelix_blue));
        title.setTextColor(getResources().getColor(R.color.white));
        title.setPadding(30, 30, 30, 30);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setCustomTitle(title);

        builder
                .setPositiveButton(R.string.set_sample_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (listener != null) {
                            // Converts indices back to values: with step 20 and rangestart -100,
                            // index 3 gives -40. Nothing is reported when no listener is set, as
                            // after the system re-creates the fragment.
                            listener.onRangeSet(new PointF(numPickerMin.getValue() * increment + rangestart, numPickerMax.getValue() * increment + rangestart));
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel_sample_rate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    public interface AnalogRangeListener {
        public void onRangeSet(PointF range);
    }

}
