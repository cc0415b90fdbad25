/*
 * Lets the user choose a gate time, either automatic or as a position on a seek bar, and reports
 * it to a GateTimeResult on Save. SWRgateTime holds the choice: -1 means auto, and any other value
 * is a position understood by SWRAdapter. onCreateView builds the views and checks a radio button,
 * which fires the radio listener that sets SWRgateTime. onStart runs afterwards, computes the seek
 * bar range from the positions of periods 1000 and 60000, labels both ends and places the thumb. A
 * stored gate time of "ff" stands for auto.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import utils.ResizeViews;

@SuppressLint("ValidFragment")
public class SetGateTimeFragment extends AppCompatDialogFragment {

    private MainActivity mainActivity;
    private View layout;
    private GateTimeResult result;
    private ResizeViews resizeViews = new ResizeViews();
    private View gate_time_min, gate_time_max;
    private TextView gate_timeText;
    private RadioButton auto, manual;
    private SeekBar sb;
    private RadioGroup autoManual;
    private MainApplication app;
    private LinearLayout gateTimeSelect;
    private int SWRgateTime;
    private MainApplication ma;

    public interface GateTimeResult {
        void onGateTimeSet(int index);
    }

    /**
     * The constructor already looks up the main activity and application; onCreateView fetches
     * them again into mainActivity and app.
     */
    public SetGateTimeFragment(GateTimeResult result) {
        this.result = result;
        mainActivity = MainApplication.getMainActivity();
        ma = (MainApplication) mainActivity.getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainActivity = MainApplication.getMainActivity();
        app = (MainApplication) mainActivity.getApplication();

        layout = inflater.inflate(R.layout.new_gate_time_dialog, null);
        layout.findViewById(R.id.abort).setOnClickListener(onClickListenersaveAbort);
        layout.findViewById(R.id.save).setOnClickListener(onClickListenersaveAbort);
        resizeViews.addTextViewToResize((TextView)layout.findViewById(R.id.save));
        resizeViews.addTextViewToResize((TextView)layout.findViewById(R.id.abort));
        resizeViews.addResizeListener(layout.findViewById(R.id.saveAbortWrapper));
        
    	gate_time_min = layout.findViewById(R.id.gate_time_min);
    	gate_time_max = layout.findViewById(R.id.gate_time_max);
    	gate_timeText = (TextView)layout.findViewById(R.id.gate_time_text);
    	sb = (SeekBar)layout.findViewById(R.id.gate_time);

    	autoManual = (RadioGroup)layout.findViewById(R.id.autoManual);
    	auto = (RadioButton) layout.findViewById(R.id.auto);
    	manual = (RadioButton) layout.findViewById(R.id.manual);
    	gateTimeSelect = (LinearLayout) layout.findViewById(R.id.gateTimeSelect);
    	// Clearing the check before the listener is attached means the following setChecked always
    	// changes state and fires the listener, so SWRgateTime gets set.
    	autoManual.clearCheck();
    	autoManual.setOnCheckedChangeListener(autoManualOnCheckedChangeListener);
    	
		if (app.getSelectedGateTime().equals("ff"))
			auto.setChecked(true);
		else
			manual.setChecked(true);
		
        return layout;
    }

    private View.OnClickListener onClickListenersaveAbort = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.abort:
                    dismiss();
                    break;

                case R.id.save: {
                    result.onGateTimeSet(SWRgateTime);
                    dismiss();
                    break;
                }
            }
        }
    };
    
	RadioGroup.OnCheckedChangeListener autoManualOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			String freq_val;
			switch (checkedId)
			{
				// Auto disables and dims the seek bar and marks the choice as -1.
				case R.id.auto:
					sb.setEnabled(false);
					SWRgateTime = -1;
					gateTimeSelect.setAlpha((float) 0.4);
					break;
					
				// Manual starts from the stored gate time's position, or the lowest position if
				// the stored value is "ff" in any case. When reached from onCreateView, minmax is
				// still unfilled, but onStart sets SWRgateTime again.
				case R.id.manual:
					sb.setEnabled(true);
					freq_val = app.getSelectedGateTime();
					if (freq_val.toLowerCase().equals("ff"))
						SWRgateTime = minmax[0];
					else
					{
						SWRgateTime = SWRAdapter.getFreqVal2Pos(freq_val);
					}
					gateTimeSelect.setAlpha((float) 1.0);
					break;
			}
		}
	};

	/**
	 * Holds the seek-bar positions for periods 1000 and 60000; these are filled in onStart and
	 * used as the bar's lower and upper bounds.
	 */
	final int[] minmax = new int[2];
    
	public void onStart()
	{
		super.onStart();
		
		minmax[0] = SWRAdapter.getPeriod2Pos(1000L);
		minmax[1] = SWRAdapter.getPeriod2Pos(60000L);
		
		if (gate_time_min != null)
			((TextView)gate_time_min).setText(substHz2S(SWRAdapter.getFreqPos2text(minmax[0])));
		if (gate_time_max != null)
			((TextView)gate_time_max).setText(substHz2S(SWRAdapter.getFreqPos2text(minmax[1])));
		
		
		
		// Auto mode borrows the lowest position so the bar and label show a value, then restores
		// -1 at the end, because onProgressChanged overwrites SWRgateTime.
		boolean isAuto = SWRgateTime == -1;
		if (isAuto)
		{
			SWRgateTime = minmax[0];
		}
		else
			SWRgateTime = SWRAdapter.getFreqVal2Pos(app.getSelectedGateTime());
		// Progress 0..max maps to positions minmax[0]..minmax[1]. For example, with minmax {10,
		// 40} the max is 30, and position 25 becomes progress 15.
		sb.setMax(minmax[1]-minmax[0]);
		sb.setOnSeekBarChangeListener(gateTimeSeekBarChangeListener);
		sb.setProgress(SWRgateTime-minmax[0]);
		// Called directly so the label is set even when setProgress leaves the progress unchanged
		// and fires no callback; the null SeekBar is never read.
		gateTimeSeekBarChangeListener.onProgressChanged(null, SWRgateTime-minmax[0], false);
		if (isAuto)
			SWRgateTime = -1;
	}
	
	/**
	 * Every "Hz" in the text becomes "s", so "5 Hz" turns into "5 s".
	 */
	public static String substHz2S(String start)
	{
		return start.replace("Hz", "s");
	}
	
	SeekBar.OnSeekBarChangeListener gateTimeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Converts progress back to an absolute position, which also replaces the auto value
            // -1 whenever it runs.
            SWRgateTime = minmax[0] + progress;
            gate_timeText.setText(substHz2S(SWRAdapter.getFreqPos2text(SWRgateTime)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };
}
