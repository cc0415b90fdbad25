/*
 * Shows a dialog with a seek bar for choosing a sampling rate and reports the choice through a
 * SampleRateDialogResult callback. onCreate picks one of two modes. When no sensor adapter has an
 * id at or above SWRAdapter.SWRSENSORS, the bar maps directly to 1 Hz up to the application's
 * maximum rate. Otherwise the bar moves over frequency positions from SWRAdapter. The rate lives
 * in a static field, so setCurrentSampleRate seeds the bar before the dialog is shown, and the
 * save and abort buttons flash for 100 ms before callbackColors acts.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import java.util.Iterator;

import utils.ResizeViews;
import utils.SmallDelay;

public class SampleRateDialog extends Dialog implements View.OnTouchListener {
	
	private SeekBar sb;
	/**
	 * Static, so the value is shared by all dialog instances and kept between openings; it is both
	 * the bar's starting value and the rate handed to the callback.
	 */
	static int sampleRateInHz;
	
	private TextView sampleRateText;
	
	Activity mActivity;
	
	final MainActivity mainActivity;
	
	SampleRateDialogResult mDialogResult;
	MainApplication ma;
	
	private int selectedmode = 0;

	/**
	 * True when the application allows only 1 Hz; the bar is then held at progress 1 and the rate
	 * stays 1.
	 */
	private boolean maxisone = false;
	private int maxsamplerate = 1;
	
	private ResizeViews resizeViews = new ResizeViews();

	public SampleRateDialog(Activity a) {
		super(a);
		mActivity = a;
		mainActivity = MainApplication.getMainActivity();
		ma = (MainApplication) mActivity.getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_sample_rate_dialog);
		
		eieruhr = findViewById(R.id.progressBarWaitNDSR);
		
		RelativeLayout layout  = findViewById(R.id.layout);

		setContentView(R.layout.new_sample_rate_dialog);
		
		resizeViews.addTextViewToResize((TextView) findViewById(R.id.save));
		resizeViews.addTextViewToResize((TextView) findViewById(R.id.abort));
		resizeViews.addResizeListener(findViewById(R.id.saveAbortWrapper));
		
		findViewById(R.id.save).setOnClickListener(onClickListener);
		findViewById(R.id.abort).setOnClickListener(onClickListener);

		sampleRateText = findViewById(R.id.sample_rate_text);

		maxsamplerate = ma.getMaxSampleRateInHz();
		sampleRateText.setText(sampleRateInHz+" Hz");

		sb = findViewById(R.id.sample_rate);

		maxisone = maxsamplerate == 1;
		
		View labelMin = findViewById(R.id.sample_rate_min);
		View labelMax = findViewById(R.id.sample_rate_max);
		
		// Stays true only if every adapter in the map has an id below SWRSENSORS, which includes
		// an empty map.
		boolean analog = true;
		for (AbstractSensorAdapter sa : ma.getSensorAdapterArrayList().values()) {
			if (sa.getSensorid() >= SWRAdapter.SWRSENSORS) analog = false;
		}
		
		
		// SWR-Wave
		if(analog) {
			if (labelMin != null) { ((TextView) labelMin).setText("1 Hz"); }
			if (labelMax != null) {	((TextView) labelMax).setText(String.valueOf(maxsamplerate)+" Hz"); }
			// Progress p stands for p+1 Hz, so a max of maxsamplerate-1 spans 1 Hz to
			// maxsamplerate; e.g. 50 gives max 49, and progress 9 shows 10 Hz.
			sb.setMax(maxisone ? 1 : (maxsamplerate-1));
			sb.setProgress(maxisone ? 1 :sampleRateInHz-1);
			
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (mDialogResult != null && maxisone) { seekBar.setProgress(1); }

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Runs on every change, so the static rate follows the bar live and back or
					// touch exits report it.
					sampleRateInHz = maxisone ? 1 : progress+1;
					if (maxisone) seekBar.setProgress(1);
					sampleRateText.setText(sampleRateInHz+" Hz");
				}
			});
		} else {
			
			final int []minmax = ma.getMinMaxOfPossibleSWRFrequencies();
			// Clamps the range to the positions SWRAdapter gives for 1000 and 1, lowering
			// minmax[1] and raising minmax[0] where needed.
			if(minmax[1] > SWRAdapter.getPeriod2Pos(1000L)) minmax[1] = SWRAdapter.getPeriod2Pos(1000L);
			if(minmax[0] < SWRAdapter.getPeriod2Pos(1L)) minmax[0] = SWRAdapter.getPeriod2Pos(1L);

			// The bar runs reversed: the left label shows the highest position minmax[1], the
			// right label the lowest minmax[0].
			if (labelMin != null) { ((TextView) labelMin).setText(SWRAdapter.getFreqPos2text(minmax[1])); }
			if (labelMax != null) {	((TextView) labelMax).setText(SWRAdapter.getFreqPos2text(minmax[0])); }
			
			Iterator<AbstractSensorAdapter> sai = MainApplication.getMainApplication().getSensorAdapterArrayList().values().iterator();
			
			AbstractSensorAdapter sa = null;
			// The starting frequency is read from the first adapter in the map only.
			if(sai.hasNext()) sa = sai.next();
			SWRfreq = SWRAdapter.getFreqVal2Pos(sa.getCurentFrequency());
			
			// Progress is the distance below minmax[1]; e.g. with minmax {10, 40} and a current
			// position of 25, the bar starts at 15 with a max of 30.
			sb.setProgress(minmax[1] - SWRfreq);
			sampleRateText.setText(SWRAdapter.getFreqPos2text(SWRAdapter.getFreqVal2Pos(sa.getCurentFrequency())));
			
			sb.setMax(minmax[1] - minmax[0]);
			
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBar.setEnabled(false);
					// The chosen position is committed only when the touch ends, while
					// onProgressChanged just relabels.
					SWRfreq = minmax[1] - seekBar.getProgress();
					seekBar.setEnabled(true);
					mainActivity.setProgressBarWait(View.GONE);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					sampleRateText.setText(SWRAdapter.getFreqPos2text(minmax[1] - progress));
				}
			});

		}
		//ENDE SWR-Wave
	}
	
	View eieruhr = null;
	
	/**
	 * -1 means no frequency position is set; it stays -1 in the 1 Hz mode, so save then leaves the
	 * adapters alone.
	 */
	int SWRfreq = -1;
	
	
	@Override
	public void onBackPressed() {
		
		// Reports the static rate without the frequency step that save performs, so in the
		// frequency mode the previously stored rate is reported.
		if (mDialogResult != null) { mDialogResult.onRateChoosen(sampleRateInHz); }
		
		dismiss();
	
		super.onBackPressed();
		
	}
	
	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (mDialogResult != null) { mDialogResult.onRateChoosen(sampleRateInHz); }
		
		dismiss();
		
		// Returning false leaves the touch unconsumed.
		return false;
	}
	
	

	public void setCurrentSampleRate(int rate) {
		sampleRateInHz = rate;
	}

	public void setChooseDialogResult(SampleRateDialogResult r) {
		mDialogResult = r;
	}



	
	
	public interface SampleRateDialogResult {
		void onRateChoosen(int rate);
	}
	
	View viewButton;
	
	/**
	 * Highlights the tapped button and defers the real action by 100 ms so the color change shows
	 * before the dialog closes.
	 */
	android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Remembered so that callbackColors, running later, can tell save from abort.
			viewButton = v;
			((TextView) viewButton).setBackgroundColor(ma.getResources().getColor(R.color.aldelix_verydarkblue));
			((TextView) viewButton).setTextColor(ma.getResources().getColor(R.color.white));
			new SmallDelay(new SmallDelay.Callback(callbackColors)).start(100);
		}
	};
	
	private Handler.Callback callbackColors = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only save applies anything; abort goes straight to dismiss without calling back.
			if(viewButton.getId() == R.id.save) {
				if(eieruhr != null) eieruhr.setVisibility(View.VISIBLE);
				if (mDialogResult != null) { 
					mainActivity.setProgressBarWait(View.VISIBLE);
					// first is true only for the first SWR adapter updated and false for the rest.
					boolean first = true;
					for (AbstractSensorAdapter sa : MainApplication.getMainApplication().getSensorAdapterArrayList().values()) {
						if (sa.getSensorid() >= SWRAdapter.SWRSENSORS) {
							if(SWRfreq != -1) {
								((SWRAdapter) sa).setAdapterFrequency(SWRAdapter.getFreqPos2Val(SWRfreq), first);
								first = false;
							}
						}
					}
					// Turns the chosen position's value into a period in milliseconds and then
					// into whole Hz; e.g. a 20 ms period gives 50.
					if(SWRfreq != -1) sampleRateInHz = (int) (1000/SWRAdapter.getFreqVal2ms(SWRAdapter.getFreqPos2Val(SWRfreq)));
					mainActivity.setProgressBarWait(View.GONE);
					mDialogResult.onRateChoosen(sampleRateInHz);
				}
			}
			dismiss();
			return false;
		}
	};
}
