/*
 * Decodes one 12-bit electrode reading into millivolts with the sign inverted, then applies
 * calibration, tare and zero point. On connect it selects device mode 0x01 and sets a matching
 * amplifier gain. The gain is chosen through three toggle buttons built in getSettings, and each
 * button's tag carries its gain. setMode and setGain each send a command for sensor index 1 and
 * ignore the reply. The gain field is shared by setGain, the button states and the listener that
 * keeps only one button checked.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.R;

import java.util.ArrayList;

public class ElectrophysiologySensor extends Sensor {
	private ChannelParameters cp;
	private double aValue;
	/**
	 * Every channel index from 0 to 4 reports calibration 0, and higher indexes throw.
	 */
	private int[] xpCalibration = new int[]{0, 0, 0, 0, 0};
	private int rawval;
	/**
	 * Last requested gain. It is set even when the value has no mode code, and it decides which
	 * toggle button shows as checked.
	 */
	private int gain;

	public ElectrophysiologySensor(WebsocketAdapter w) {
		super(w);
		this.addChannel(new Channel());
		this.returnvalues = new double[getChannelsCount(1)];
		if (this.wsclient != null && this.wsclient.isConnected())
			this.onAdapterConnected();
	}

	@Override
	public double[] setChannelValues(byte[] x) {
		this.rawval = (((x[0] & 0xFF)) | ((x[1] & 0xFF) << 8));
		this.cp = this.channels.get(0).getCalibrationParameters();
		int value = this.rawval;
		// Raw values above 2047 map to -2.047 to 0 V and lower values to 0 to 2.047 V. The
		// arithmetic is done in float before being widened to double.
		if (value > 2047) {
			value -= 2048;
			this.aValue = ((2.047f * value) / 2047.0f) - 2.047f;
		} else {
			this.aValue = (2.047f * value) / 2047.0f;
		}
		// The result is negated and converted to mV, so raw 1000 (1.0 V) becomes -1000.0.
		this.aValue *= -1000.0; // U in mV
		this.aValue = this.aValue * this.cp.calcB + this.cp.calcA;
		this.aValue = applyTara(this.cp, this.aValue);

		this.returnvalues[0] = this.aValue;
		this.returnvalues = applyZeroPointAndMeasureRange();
		return this.returnvalues;
	}

	@Override
	public void onAdapterConnected() {
		super.onAdapterConnected();
		// The switch reads this.mode right after setMode(0x01). Modes 0, 1 and 2 give gains 2, 5
		// and 10. Mode 0x04 from getModes matches no case and leaves the gain unchanged.
		setMode(0x01);
		switch (this.mode) {
			case 0x00:
				setGain(0x02);
				break;
			case 0x01:
				setGain(0x05);
				break;
			case 0x02:
				setGain(0x0a);
				break;
		}
	}

	private void setGain(int g) {
		this.gain = g;
		int mode;
		// Gain 2, 5 or 10 maps to operation code 0x21, 0x31 or 0x41. Any other gain returns before
		// a command is sent.
		switch (g) {
			case 0x02:
				mode = 0x21;
				break;
			case 0x05:
				mode = 0x31;
				break;
			case 0x0a:
				mode = 0x41;
				break;
			default:
				return;
		}
		AbstractSensorAdapter.DataListener sparedatalistener = new AbstractSensorAdapter.DataListener() {
			@Override
			public void dataReceived(int cu, byte[] packet) {
			}
		};
		// Sent for sensor index 1, the same index setMode uses; the reply is ignored.
		wsclient.setSensorOperationMode(1, mode, sparedatalistener);
	}

	@Override
	public void setMode(int i) {
		super.setMode(i);
		AbstractSensorAdapter.DataListener sparedatalistener = new AbstractSensorAdapter.DataListener() {
			@Override
			public void dataReceived(int cu, byte[] packet) {
			}
		};
		// The mode value is sent as is, so ModeInfo values such as 0x04 reach the device
		// unchanged.
		wsclient.setSensorRange(1, i, sparedatalistener);
	}

	@Override
	public ArrayList<ModeInfo> getModes(Context context) {
		ArrayList<ModeInfo> ret = new ArrayList<>();
		ret.add(new ModeInfo(0x01, context.getString(R.string.ekgmodetext)));
		ret.add(new ModeInfo(0x02, context.getString(R.string.emgmodetext)));
		ret.add(new ModeInfo(0x04, context.getString(R.string.eogmodetext)));
		return ret;
	}

	@Override
	public String getConfigText(Context context) {
		return context.getString(R.string.electrophysiologyGain);
	}

	private ToggleButton createToggleButton(Context context, int s, final ViewGroup.LayoutParams params, int gain, String s2) {
		ToggleButton t = new ToggleButton(context);
		t.setTextOn(s2);
		t.setTextOff(s2);
		t.setText(s2);
		if (s != -1)
			t.setBackgroundResource(s);
		t.setLayoutParams(params);
		t.setTag(gain);
		// A button starts checked only when its tag equals the current gain.
		t.setChecked(this.gain == gain);
		return t;
	}

	private int getPixels(int dp, Context context) {
		// Converts density-independent pixels to pixels using the device's display metrics.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	@Override
	public LinearLayout getSettings(final Context context) {
		LinearLayout retLayout = new LinearLayout(context);
		// Each button is 55 dp wide with weight 1 and a 5 dp margin on every side.
		final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(getPixels(55, context), ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		((LinearLayout.LayoutParams) params).setMargins(getPixels(5, context), getPixels(5, context), getPixels(5, context), getPixels(5, context));
		final ToggleButton b = createToggleButton(context, -1, params, 2, "2");
		final ToggleButton c = createToggleButton(context, -1, params, 5, "5");
		final ToggleButton d = createToggleButton(context, -1, params, 10, "10");
		// One listener serves all three buttons and re-syncs them after every change, so only the
		// current gain stays checked. Unchecking the active button turns it back on, which
		// re-enters this listener and sends the same gain again.
		CompoundButton.OnCheckedChangeListener newListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					// The tag is the boxed int gain set in createToggleButton, so the cast to
					// Integer holds.
					setGain((Integer) compoundButton.getTag());
				}
				b.setChecked(gain == 2);
				c.setChecked(gain == 5);
				d.setChecked(gain == 10);
			}
		};
		b.setOnCheckedChangeListener(newListener);
		c.setOnCheckedChangeListener(newListener);
		d.setOnCheckedChangeListener(newListener);
		retLayout.addView(b);
		retLayout.addView(c);
		retLayout.addView(d);
		return retLayout;
	}

	@Override
	public int getChannelCalibration(int i) {
		return xpCalibration[i];
	}

	@Override
	public String getChannelUnit(int i) {
		return "U";
	}

	@Override
	public int getMaxSampleRateInHz() {
		return 1000;
	}

	@Override
	public void setInitializeDefaultMeasureRange() {
	}
}
