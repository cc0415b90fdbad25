/*
 * Drives a photogate timer/counter module through the websocket adapter and turns its packets into
 * up to four channel values. beforeRecordStart sends the chosen trigger, and once the adapter
 * answers it sends the start command and resets state; afterRecordStopped sends the stop command.
 * A packet flagged by bit 0 of byte 8 supplies the upper 16 bits of each reading, kept in
 * lowbytes, and the next unflagged packet ORs in its own 16 bits. setChannelValues then reads
 * these values by mode: run times, shade times, pendulum, counter or frequency. setMode sends the
 * matching range code, and getSettings builds the trigger or gate-time buttons that write back
 * into currentTrigger and frequencyMode.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.R;

import java.util.ArrayList;

public class TimerCounterSensor extends Sensor {
	/**
	 * Command and range codes sent to the module; setTrigger shifts trigger codes into the upper
	 * byte, so software start 0x0001 is sent as 0x0100.
	 */
	private static final int CONST_TC_START = 0x0101;
	private static final int CONST_TC_STOP = 0x0001;
	private static final int CONST_TC_TRIGGER_SOFTWARE_START = 0x0001;
	private static final int CONST_TC_TRIGGER_EXT_LOW_HIGH = 0x0004;
	private static final int CONST_TC_TRIGGER_EXT_HIGH_LOW = 0x0005;
	private static final int CONST_TC_MODE_CAPTURE = 0x01;
	private static final int CONST_TC_MODE_COUNT = 0x02;

	/**
	 * Set once a full packet has the upper nibble of byte 9 equal to 1, or at once in modes 2 and
	 * above; until then modes 0 and 1 ignore timing data.
	 */
	private boolean wastriggered;
	/**
	 * Bit i is set when channel i has its final reading; run and shade modes stop the recording
	 * once this equals activechannelmask.
	 */
	private int finalvalues = 0;
	/**
	 * Counts every packet, the upper-word ones included, which is why the pendulum estimate halves
	 * differences of it.
	 */
	private int packetnumber = 0;
	private int activechannelmask;
	/**
	 * Per channel upper 16 bits from the last flagged packet, already shifted left by 16.
	 */
	private int[] lowbytes;
	private int lightcovermask = 0;
	private boolean lowbyte;
	private int rawval;
	private int tempmask;
	/**
	 * Per channel 32-bit reading that opens an interval in shade and pendulum modes; zero means no
	 * start has been seen.
	 */
	private int[] starttime;
	private int startpackettime;
	private boolean recording = false;
	/**
	 * Number of set bits in activechannelmask, or 1 in modes above 1; reported as the visible
	 * channel count.
	 */
	private int connectedgates = 4;
	private int currentTrigger = TimerCounterSensor.CONST_TC_TRIGGER_SOFTWARE_START;
	/**
	 * Gate-time code sent as the range in mode 4 and also the index, offset by 3, into intervals:
	 * codes 3 to 6 map to 1, 2, 5 and 10.
	 */
	private int frequencyMode = 3;
	private int[] intervals = new int[]{1, 2, 5, 10};
	
	/**
	 * No-op reply listener for commands whose answer is not used.
	 */
	private AbstractSensorAdapter.DataListener empty = new AbstractSensorAdapter.DataListener() {
		public void dataReceived(int statuscode, byte data[]) {};
	};
	
	
	public TimerCounterSensor(WebsocketAdapter adapter) {
		super(adapter);
		returnvalues = new double[4];
		lowbytes = new int[4];
		starttime = new int[4];

		// An adapter that is already connected gets the software trigger here.
		if (wsclient != null && wsclient.isConnected()) onAdapterConnected();
	}
	
	@Override
	public void beforeRecordStart() {
		// The start command, the reset and the recording flag wait for the adapter's reply to the
		// trigger; clearValues clears recording, so it is set again after the reset.
		setTrigger(currentTrigger, new AbstractSensorAdapter.DataListener() {
			public void dataReceived(int statuscode, byte data[]) {
				wsclient.setSensorOperationMode(TimerCounterSensor.CONST_TC_START, empty);
				clearValues();
				wastriggered = false;
				recording = true;
			}
		});
		// Set now as well, so packets that arrive before the reply are already handled as
		// recording.
		wastriggered = false;
		recording = true;
	}

	@Override
	public void afterStartIdle() {
		recording = false;
	}

	@Override
	public void afterRecordStopped() {
		wsclient.setSensorOperationMode(TimerCounterSensor.CONST_TC_STOP, empty);
	}

	@Override
	public void clearValues() {
		packetnumber = 0;
		finalvalues = 0;
		recording = false;
		wastriggered = false;
		for (int j = 0; j < 4; j++) {
			this.lowbytes[j] = 0;
			returnvalues[j] = 0;
			starttime[j] = 0;
		}
	}
	
	@Override
	public double[] setChannelValues(byte[] data) {
		// Bit 0 of byte 8 marks a packet carrying the upper 16 bits of each channel.
		lowbyte = ((data[8] & 1) == 1);
		packetnumber++;
		lightcovermask = (data[8] & 240) >> 4;

		// The gate layout is re-read only from a full packet outside recording, and only when the
		// low nibble of byte 9 changed; for example mask 0b1011 gives three gates.
		if (!recording && !lowbyte && activechannelmask != (data[9] & 15)) {
			activechannelmask = data[9] & 15;
			connectedgates = 0;
			for (int i = 0; i < 4; i++) {
				if ((activechannelmask & (1 << i)) > 0) connectedgates++;
			}

			if (this.mode > 1) {
				// only one channel
				connectedgates = 1;
				wsclient.updateNumberOfVisibleChannels(1);
			} else {
				wsclient.updateNumberOfVisibleChannels(connectedgates);
			}
		}

		if (!lowbyte && !wastriggered) wastriggered = ((data[9] & 240) >> 4 == 1) || this.mode >= 2;

		for (int i = 0; i < 4; i++) {
			// Little-endian 16-bit value from bytes 2i and 2i+1.
			rawval = (data[i * 2 + 1] & 0xFF) << 8 | (data[i * 2] & 0xFF);
			
			if (lowbyte) {
				// Shifted up so the next full packet can OR in its lower half; for example upper
				// 0x0001 and lower 0x86A0 make 100000, shown as 100.0.
				lowbytes[i] = (rawval << 16) & 0xFFFF0000;
			} else if (wastriggered || this.mode >= 3) {
				tempmask =  1 << i;
				switch (this.mode) {
					// A nonzero reading opens the interval when no start is stored or the light
					// cover mask is 0; a later nonzero reading with the mask set closes it as the
					// difference divided by 1000.
					case 1: if (rawval != 0) { // shade times
							if (lightcovermask != 0 && starttime[i] != 0) {
								returnvalues[i] = (((lowbytes[i] | rawval) - starttime[i]) / 1000.0);
								finalvalues |= tempmask;
								// When every active gate has a final value the recording is
								// stopped and confirmed through the UI.
								if (finalvalues == activechannelmask) {
									//done recording
									wsclient.onStopClicked(null);
									wsclient.getUIInterface().onCheckmarkButtonPressed();
								}
							} else {
								starttime[i] = lowbytes[i] | rawval;
							}
						} break;
					// Takes the 32-bit reading itself divided by 1000, with no start subtracted.
					case 0: if (rawval != 0 && lightcovermask != 0) { // run times
									returnvalues[i] = ((lowbytes[i] | rawval) / 1000.0);
									finalvalues |= tempmask;
									if (finalvalues == activechannelmask) {
										wsclient.onStopClicked(null);
										wsclient.getUIInterface().onCheckmarkButtonPressed();
									}
						} break;
					case 2: // pendulum
							// Only channel 0 is used: with the mask at 0, the first nonzero
							// reading stores the start and the second stores the difference and
							// sets bit 0.
							if (i == 0 && (rawval != 0 && (finalvalues & tempmask) == 0)) {
								if (lightcovermask == 0) {
									if (starttime[i] == 0) {
										starttime[i] = (lowbytes[i] | rawval);
										startpackettime = packetnumber;
									} else {
										returnvalues[i] = (((lowbytes[i] | rawval) - starttime[i]) / 1000.0);
										finalvalues |= tempmask;
									}
								}
							} else if (i == 0 && (rawval != 0 && (finalvalues & tempmask) == 1)) {
								if (lightcovermask == 0) {
									finalvalues = 0;
									starttime[i] = (lowbytes[i] | rawval);
									startpackettime = packetnumber;
								}
							} else if (i == 0 && (starttime[i] != 0) && ((finalvalues & tempmask) == 0)) {
								if (recording)
									returnvalues[i] = (((packetnumber - startpackettime) / 2) * (1000.0 / wsclient.sampleRateMeasure));
							} else if (i > 0)
								return returnvalues;
						break;
					// Only channels 0 and 1 are written; the return at channel 2 leaves out the
					// zero point and range step.
					case 3: if (i > 1) return returnvalues; // counter
										if (recording) {
											returnvalues[i] = (double) (lowbytes[i] | rawval);
										}
						break;
					case 4: if (i > 1) return returnvalues; // frequency
						if (recording) {
							// Count divided by the selected gate time: 500 counts with
							// frequencyMode 5, an interval of 5, give 100.
							returnvalues[i] = (double) (lowbytes[i] | rawval) / intervals[frequencyMode-3];
						}
						break;
				}
			}
		}
		returnvalues = applyZeroPointAndMeasureRange();
		
		return returnvalues;
	}

	/**
	 * The unit letter depends only on the mode, not on the channel.
	 */
	public String getChannelUnit(int channelnumber) {
		switch (mode) {
			case 0:
				return "t";

			case 1:
				return "t";

			case 2:
				return "t";

			case 3:
				return "#";

			case 4:
				return "f";

			default:
				return "#";
		}
	}

	public void setInitializeDefaultMeasureRange() {}

	public int getMaxSampleRateInHz() {
		return 50;
	}

	public double getDefaultSampleRate() {
		return 20.0D;
	}

	/**
	 * Ids 0 to 4 match the mode numbers used in setMode and setChannelValues.
	 */
	public ArrayList<ModeInfo> getModes(Context context) {
		ArrayList<ModeInfo> modeArray = new ArrayList<ModeInfo>();
		modeArray.add(new ModeInfo(0, context.getString(R.string.photoGateModeRunTimesString), R.drawable.modules_tc_mode_2_des, R.drawable.modules_tc_mode_2_sel));
		modeArray.add(new ModeInfo(1, context.getString(R.string.photoGateModeShadeTimesString), R.drawable.modules_tc_mode_1_des, R.drawable.modules_tc_mode_1_sel));
		modeArray.add(new ModeInfo(2, context.getString(R.string.photoGateModePendulumString), R.drawable.tc_pendel_des, R.drawable.tc_pendel_sel));
		modeArray.add(new ModeInfo(3, context.getString(R.string.photoGateModeCounterString), R.drawable.modules_tc_mode_count_des, R.drawable.modules_tc_mode_count_sel));
		modeArray.add(new ModeInfo(4, context.getString(R.string.photoGateModeFrequencyString), R.drawable.modules_tc_mode_freq_des, R.drawable.modules_tc_mode_freq_sel));
		return modeArray;
	}

	/**
	 * Modes 0 to 2 put the module into capture, mode 3 into count and mode 4 into frequencyMode's
	 * gate-time code; other values only log.
	 */
	public void setMode(int value) {
		super.setMode(value);
		switch (value) {
			case 0:
			case 1:
			case 2:
				wsclient.setSensorRange(255, CONST_TC_MODE_CAPTURE, empty);
				break;
			case 3:
				wsclient.setSensorRange(255, CONST_TC_MODE_COUNT, empty);
				break;
			case 4:
				wsclient.setSensorRange(255, frequencyMode, empty);
				break;
			default:
				Log.i("TC", "Mode undefined!");
				break;
		}

		// Modes above 1 force a single channel at once instead of waiting for a packet to change
		// the mask.
		if (value > 1) {
			// only one channel
			activechannelmask = 1;
			connectedgates = 1;
			wsclient.updateNumberOfVisibleChannels(connectedgates);
		}
	}

	@Override
	public void onAdapterConnected() {
		setTrigger(CONST_TC_TRIGGER_SOFTWARE_START);
	}

	public void setTrigger(int trigger) {
		setTrigger(trigger, empty);
	}
	
	/**
	 * Stores the trigger and sends it in the upper byte of the operation mode; bits above 8 of the
	 * trigger are masked off.
	 */
	public void setTrigger(int trigger, AbstractSensorAdapter.DataListener listener) {
		currentTrigger = trigger;
		Log.i("TC","Set Trigger: " + trigger);
		wsclient.setSensorOperationMode(((currentTrigger << 8) & 0x0000FF00), listener);
	}
	
	public int getNumberOfVisibleChannels() {
		return connectedgates;
	}
	
	private ToggleButton createToggleButton(Context context, int drawableId, ViewGroup.LayoutParams layoutParams, int ctrlId, String label) {
		ToggleButton btn = new ToggleButton(context);
		btn.setTextOn(label);
		btn.setTextOff(label);
		btn.setText(label);
		if (drawableId != -1) btn.setBackgroundResource(drawableId);

		btn.setLayoutParams(layoutParams);
		btn.setTag(ctrlId);
		// The tag doubles as the value the listeners read back; the button is pre-checked when its
		// tag equals currentTrigger.
		btn.setChecked(currentTrigger == ctrlId);
		
		return btn;
	}
	
	@Override
	public LinearLayout getSettings(Context context) {
		// Only run, shade and frequency modes have settings; the other modes return null.
		if ((mode == 0) || (mode == 1) || (mode == 4)) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			if ((mode == 1) || (mode == 0)) {
				final LinearLayout triggerLayout = new LinearLayout(context);
				LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(getPixels(55, context), getPixels(55, context), 1);
				final ToggleButton b = createToggleButton(context, (currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_SOFTWARE_START)? R.drawable.modules_trigpos_start_sel : R.drawable.modules_trigpos_start_dis, wlp, TimerCounterSensor.CONST_TC_TRIGGER_SOFTWARE_START, "");
				final ToggleButton c = createToggleButton(context, (currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_EXT_LOW_HIGH)? R.drawable.modules_trigpos_wht_sel : R.drawable.modules_trigpos_wht_dis, wlp, TimerCounterSensor.CONST_TC_TRIGGER_EXT_LOW_HIGH, "");
				final ToggleButton d = createToggleButton(context, (currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_EXT_HIGH_LOW)? R.drawable.modules_trigneg_wht_sel : R.drawable.modules_trigneg_wht_dis, wlp, TimerCounterSensor.CONST_TC_TRIGGER_EXT_HIGH_LOW, "");
				
				// Works as a radio group: a check selects the trigger, then all three backgrounds
				// and checked states are redrawn from currentTrigger, so unchecking the selected
				// button just checks it again.
				CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						if (isChecked) {
							setTrigger((Integer) buttonView.getTag());
						}
						
						if (currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_SOFTWARE_START)
							b.setBackgroundResource(R.drawable.modules_trigpos_start_sel);
						else
							b.setBackgroundResource(R.drawable.modules_trigpos_start_dis);
						
						if (currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_EXT_LOW_HIGH)
							c.setBackgroundResource(R.drawable.modules_trigpos_wht_sel);
						else
							c.setBackgroundResource(R.drawable.modules_trigpos_wht_dis);
						
						if (currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_EXT_HIGH_LOW)
							d.setBackgroundResource(R.drawable.modules_trigneg_wht_sel);
						else
							d.setBackgroundResource(R.drawable.modules_trigneg_wht_dis);
						
						b.setChecked((currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_SOFTWARE_START));
						c.setChecked(currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_EXT_LOW_HIGH);
						d.setChecked(currentTrigger == TimerCounterSensor.CONST_TC_TRIGGER_EXT_HIGH_LOW);
					}
				};
				
				b.setOnCheckedChangeListener(listener);
				c.setOnCheckedChangeListener(listener);
				d.setOnCheckedChangeListener(listener);
				
				triggerLayout.addView(b);
				triggerLayout.addView(c);
				triggerLayout.addView(d);
				
				ll.addView(triggerLayout);
			} else if (mode == 4) {
				LinearLayout frequencyLayout = new LinearLayout(context);
				frequencyLayout.setOrientation(LinearLayout.VERTICAL);

				TextView v = new TextView(context);
				v.setText(context.getText(R.string.torzeit));
				v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getPixels(40, context), 1));
				v.setBackgroundColor(context.getResources().getColor(R.color.aldelix_blue));
				v.setTextColor(Color.WHITE);
				v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				v.setPadding(getPixels(5, context), 0, 0, 0);

				final LinearLayout frequencybtns = new LinearLayout(context);
				// Checking a gate-time button stores its tag as frequencyMode and reruns
				// setMode(4) so the module gets the new code; the loop then keeps exactly that
				// button checked.
				CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							frequencyMode = (Integer) buttonView.getTag();
							setMode(4);
						}
						for (int i = 0; i < frequencybtns.getChildCount(); i++) {
							((ToggleButton) frequencybtns.getChildAt(i)).setChecked((i == (frequencyMode-3))? true: false);
						}
					}
				};
				
				LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

				for (int i = 0; i < intervals.length; i++) {
					// Tags 3 to 6 match the frequencyMode codes; labels come from intervals.
					ToggleButton b = createToggleButton(context, -1, wlp, i+3, intervals[i] + "s");
					b.setOnCheckedChangeListener(listener);
					b.setChecked((i == (frequencyMode-3))? true: false);
					frequencybtns.addView(b);
				}

				frequencyLayout.addView(frequencybtns);

				ll.addView(frequencyLayout);
			}

			return ll;
		} else
			return null;
	}

	/**
	 * Modes 0 and 1 show the trigger label, mode 4 the R.string.torzeit label, all others an empty
	 * string.
	 */
	public String getConfigText(Context context) { // override if there is a more important text than the channel unit
		return ((mode == 1) || (mode == 0))? context.getString(R.string.measureConfigTrigger):
				((mode == 4))? context.getString(R.string.torzeit): ""; 
	}
	
	/**
	 * Converts density-independent pixels to screen pixels for the current display.
	 */
	private int getPixels(int d, Context c) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, c.getResources().getDisplayMetrics());
	}
	
	@Override
	public int getChannelsCount(int usage) {
		return 5;
	}
}
