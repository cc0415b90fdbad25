/*
 * Builds a dialog with a number picker that runs from 1 to a given maximum and starts at a current
 * value, under a custom coloured title. The positive button passes the picked value to the
 * listener given in the constructor. The negative button only closes the dialog. The no-argument
 * constructor leaves max at 1 and sets no listener, so a dialog made that way offers only the
 * value 1 and reports nothing.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aldelix.measure.R;

/**
 * The lint check is suppressed because the fragment also has a constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class NumberPickerDialog extends DialogFragment{
	private int max = 1, current;
	private Activity mActivity;
	private NumberPicker numPicker;
	private NumberPickerValuePicked listener = null;
	
	public NumberPickerDialog(){
	}
	
	/**
	 * For example, current 5 and max 10 open the picker on 5 with choices from 1 to 10.
	 */
	public NumberPickerDialog(Activity activity, int current, int max, NumberPickerValuePicked listener){
		this.current = current;
		this.max = max;
		this.listener = listener;
	}
	
	public interface NumberPickerValuePicked{
		public void valuePicked(int value);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		
		// Wrapping the activity in the Holo Light theme styles the picker and the title whatever
		// the activity's own theme is.
		ContextThemeWrapper cwIn = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light );
		AlertDialog.Builder builder = new AlertDialog.Builder(cwIn);
		
		numPicker = new NumberPicker(cwIn);
		numPicker.setMinValue(1);
		numPicker.setMaxValue(max);
		numPicker.setValue(current);
		builder.setView(numPicker);
		
		TextView title = new TextView(cwIn);
		title.setText(R.string.measure_rate_sample);
		title.setTextSize(20);
		title.setBackgroundColor(getResources().getColor(R.color.aldelix_blue));
		title.setTextColor(getResources().getColor(R.color.white));
		title.setPadding(30,30,30,30);
		LinearLayout.LayoutParams lparams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		title.setLayoutParams(lparams);
		builder.setCustomTitle(title);
		
	    builder.setPositiveButton(R.string.set_sample_rate, new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int id) {
		    	// With a null listener, the positive button only closes the dialog.
		    	if(listener != null){
		    		listener.valuePicked(numPicker.getValue());
		    	}
	    	}
	    });
	    builder.setNegativeButton(R.string.cancel_sample_rate, new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int id) {
	        }
	    });
	    return builder.create();
	}
}
