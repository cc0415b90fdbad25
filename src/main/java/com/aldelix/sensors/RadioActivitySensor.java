/*
 * Counts Geiger pulses on channel 0 and passes a raw second word through on channel 1. In mode 2
 * the pulses accumulate in the channel value. Otherwise they are summed over a gate of 1, 10 or 60
 * seconds, timed with the measuring sample period while recording and with the idle period
 * otherwise. beforeRecordStart, afterStartIdle and clearValues reset the counters that
 * setChannelValues advances. getSettings builds interval buttons and a clicker-sound button that
 * change that state from the UI.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.R;

import java.util.ArrayList;

public class RadioActivitySensor extends Sensor {
	private double aValue;
	private ChannelParameters cp;
	private int rawval;
	/**
	 * Gate lengths in seconds, indexed by frequencyMode.
	 */
	private int[] intervals = {1,10,60};
	private int packetnumber = 0;
	/**
	 * Selects the sample period used to time the gate: sampleRateMeasure while recording,
	 * sampleRateIdle otherwise.
	 */
	private boolean recording = false;
	private boolean soundisactive = false;

    /**
     * Pulses collected since the last gate closed; packetnumber counts the packets in the same
     * span.
     */
    private int radioactivitysum = 0;

    /**
     * Set when a gate closes while recording and cleared by the next packet that closes none; idle
     * gates leave it unchanged.
     */
    private boolean gateTimePassed = false;
	private boolean gateTimeActive = false;
	public int frequencyMode = 0;

	//Calibration
	private int[] xpCalibration = {0,0,0,0,0};

	public int getChannelCalibration(int i) {
		return xpCalibration[i];
	}

	public RadioActivitySensor(WebsocketAdapter wsclient) {
		this.wsclient = wsclient;
		addChannel(new Channel());
		addChannel(new Channel());

		returnvalues = new double[channels.size()];

		if (this.wsclient != null && this.wsclient.isConnected())
			onAdapterConnected();
	}

    /**
     * Starts a fresh gate so counts gathered while idle are not carried into the first recorded
     * value.
     */
    public void beforeRecordStart(){
        radioactivitysum = 0;
        packetnumber = 0;
		returnvalues[0] = 0;
        recording = true;
    }
	public void afterStartIdle() {
		recording = false;
	}
	/**
	 * Also zeros the channel values, where mode 2 keeps its running total.
	 */
	public void clearValues(){
		for (int i = 0; i < channels.size(); i++)
			channels.get(i).setValue(0);
		packetnumber = 0;
		radioactivitysum = 0;
		returnvalues[0] = 0;
	}

	public double[] setChannelValues(byte[] packetdata) {
		int i = 0;

		packetnumber++;

		// Geiger detect channel
		// ------------
		cp = channels.get(0).getCalibrationParameters();
		rawval = ((packetdata[i++]&0xff)) | ((packetdata[i++] & 0xff) << 8);

		aValue = rawval;
		aValue = aValue * cp.calcB + cp.calcA;
		aValue = applyTara(cp, aValue);

		Log.i("test1", "packetnumber: " + packetnumber + " value: " + aValue);

		if(mode == 2){//Npulses
			// The output is the total since the last clearValues.
			returnvalues[0] = aValue + channels.get(0).getValue();
			channels.get(0).setValue(returnvalues[0]);
		} else {
			// Elapsed seconds are packetnumber times the sample period; with sampleRateMeasure
			// 0.01 the 10 s gate closes after about 1000 packets.
			if((recording) && (int) (packetnumber * wsclient.sampleRateMeasure) >= intervals[frequencyMode]){//sampleRateMeasure = 0.01 for 100Hz
				Log.i("test2", "yes: " + packetnumber + " : " + ((int) (packetnumber * wsclient.sampleRateMeasure)) + " > " + intervals[frequencyMode]);
				// The sum is published before this packet's count is added, so the packet that
				// closes a gate starts the next sum.
				returnvalues[0] = radioactivitysum;
				radioactivitysum = 0;
				packetnumber = 0;
				gateTimePassed = true;
			}
			else if(!recording && packetnumber * (wsclient.sampleRateIdle / 1000.0) >= intervals[frequencyMode]) { //sampleRateIdle is in Milliseconds
				returnvalues[0] = radioactivitysum;
				radioactivitysum = 0;
				packetnumber = 0;
			} else {
				gateTimePassed = false;
			}
			radioactivitysum += aValue;
		}

		// Second channel (U), raw value
		// ------------
		returnvalues[1] = (packetdata[i++]& 0xff) | ((packetdata[i++] & 0xff) << 8);

		returnvalues = applyZeroPointAndMeasureRange();

		return returnvalues;
	}

	public void setInitializeDefaultMeasureRange() {
	}
	@Override
	public void onAdapterConnected(){
		Thread tr = new Thread(){
			public void run() {
				try {
					sleep(500);
				} catch (Exception e) { e.printStackTrace();}
				AbstractSensorAdapter.DataListenerVariation2 dl = new AbstractSensorAdapter.DataListenerVariation2(){
					public void dataReceived(ArrayList<Pair<Integer, Float>> pack) {
						for (int i =0; i < getChannelsCount(1);i++) {
							ChannelParameters cp = new ChannelParameters();
							cp.calcA = pack.get(i*5).second;
							cp.calcB = pack.get(i*5 + 1).second;
							cp.calcC = pack.get(i*5 + 2).second;
							cp.B     = 0;
							cp.Mx    = 1;
							// Calibration uses offset only; B and Mx are fixed and no unitType is
							// set.
							cp.equationType = ChannelParameters.EquationType.et_OnlyOffset;
							channels.get(i).setCalibrationParameters(cp);
						}
					}
				};
				wsclient.getSensorCalibrationParameters(getChannelsCount(1), dl);
			}
		};
		tr.start();
	}

    public ArrayList<ModeInfo> getModes(Context targetContext) {
        ArrayList<ModeInfo> answer = new ArrayList<>();
        answer.add(new ModeInfo(1 , targetContext.getString(R.string.radioactivity_mode_interval)));
        return answer;
    }

    public void setMode(int modeNu){
        super.setMode(modeNu);
		// Mode 1 is the only mode with a gate time, reported by getHasGateTime.
		gateTimeActive = modeNu == 1;
    }

	public String getConfigText(Context c){
		return c.getString(mode == 1 ? R.string.torzeit : R.string.radioactivity_clicker_sound);
	}

	/**
	 * The button shows the same label checked or unchecked, carries its interval index as tag and
	 * starts checked if it is the current interval; resId -1 keeps the default background.
	 */
	private ToggleButton createToggleButton(Context c, int resId, ViewGroup.LayoutParams lp, int index, String names){
		ToggleButton tb = new ToggleButton(c);
		tb.setTextOn(names);
		tb.setTextOff(names);
		tb.setText(names);
		if(resId != -1) {
			tb.setBackgroundResource(resId);
		}
		tb.setLayoutParams(lp);
		tb.setTag(index);
		tb.setChecked(frequencyMode == index);
		return tb;
	}

	public LinearLayout getSettings(final Context c){
		LinearLayout tempLL = new LinearLayout(c);

		tempLL.setOrientation(LinearLayout.VERTICAL);
		if(mode == 1) {

			LinearLayout.LayoutParams params;

			LinearLayout llmPaket = new LinearLayout(c);
			llmPaket.setOrientation(LinearLayout.VERTICAL);

			TextView tv1 = new TextView(c);
			tv1.setText(c.getText(R.string.torzeit));
			tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixels(40, c), 1));
			tv1.setBackgroundColor(c.getResources().getColor(R.color.aldelix_blue));
			tv1.setTextColor(Color.WHITE);
			tv1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv1.setPadding(getPixels(5, c), 0, 0, 0);

			final LinearLayout frequencybtns;
			frequencybtns = new LinearLayout(c);

			// Checking a button clears the counts and switches the interval; the loop then
			// rechecks only the current button, so the group acts as radio buttons and unchecking
			// the active one turns it back on.
			CompoundButton.OnCheckedChangeListener oclForBtn = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						clearValues();
						frequencyMode = (int) buttonView.getTag();
					}
					for (int i = 0; i < frequencybtns.getChildCount();i++) {
						((ToggleButton)frequencybtns.getChildAt(i)).setChecked(i == frequencyMode);
					}
				}
			};

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			ToggleButton tb;
			String names;
			for (int i =0; i < intervals.length; i++) {
				names = intervals[i] + "s";
				tb = createToggleButton(c, -1, params, i, names);
				tb.setOnCheckedChangeListener(oclForBtn);
				// createToggleButton already set this state, so this call does not fire the
				// listener.
				tb.setChecked(i == frequencyMode);
				frequencybtns.addView(tb);
				}
			llmPaket.addView(frequencybtns);
			tempLL.addView(llmPaket);

			TextView tv2 = new TextView(c);
			tv2.setText(c.getText(R.string.radioactivity_clicker_activate));
			tv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixels(40, c), 1));
			tv2.setBackgroundColor(c.getResources().getColor(R.color.aldelix_blue));
			tv2.setTextColor(Color.WHITE);
			tv2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv2.setPadding(getPixels(5, c), 0, 0, 0);
			tempLL.addView(tv2);

		}

		// Shown in every mode; each click sends sensor command 0x02 with 1 or 0 and flips
		// soundisactive and the label.
		Button sounds = new Button(c);
		sounds.setText(c.getText(soundisactive ? R.string.radioactivity_clicker_deactivate : R.string.radioactivity_clicker_activate));
		sounds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			 	if(soundisactive) {
					wsclient.setSensorCommand((byte)0x02, 0);
					soundisactive = false;
					((Button)view).setText(c.getText(R.string.radioactivity_clicker_activate));
				} else {
					wsclient.setSensorCommand((byte)0x02, 1);
					soundisactive = true;
					((Button)view).setText(c.getText(R.string.radioactivity_clicker_deactivate));
				}
			}
		});
		tempLL.addView(sounds);

		return  tempLL;
	}


	/**
	 * Converts density-independent pixels to pixels for the current display.
	 */
	private int getPixels(int aInput, Context aContext){
		Resources r = aContext.getResources();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aInput, r.getDisplayMetrics());
	}

	@Override
	public boolean getHasGateTime(){
		return gateTimeActive;
	}

	@Override
    public boolean isGateTimePassed(){
        return gateTimePassed;
    }

	public String getChannelUnit(int channelnumber) {
		if (channelnumber == 0)
			return "Imp";
		else
			return "U";
	}

	public int getMaxSampleRateInHz() {
		return 1;
	}
}
