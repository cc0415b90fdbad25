/*
 * Decodes two 12-bit readings, a voltage at a ±30 scale and a current at a ±6 scale, each with
 * that channel's gain, offset and tare. On connect, a background thread waits 500 ms and then asks
 * the adapter for calibration data. It builds fresh ChannelParameters for both channels from that
 * reply. Voltage offers V and mV units and current offers A and mA, with the range choice kept in
 * software. The default sample rate is 250 Hz and the maximum is 5000 Hz.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class ElectricitySensor extends Sensor {
	private ChannelParameters cp;
	private double aValue;
	private int rawval;

	public ElectricitySensor(WebsocketAdapter w) {
		// The adapter is stored directly in the field rather than through the superclass
		// constructor.
		this.wsclient = w;
		this.addChannel(new Channel());
		this.addChannel(new Channel());
		this.returnvalues = new double[2];
		if (this.wsclient != null && this.wsclient.isConnected())
			this.onAdapterConnected();

		// No default range push follows, since setInitializeDefaultMeasureRange does nothing here.
		setCurrentMeasureRange(0, getChannelsCount(0));
	}

	@Override
	public double[] setChannelValues(byte[] x) {
		this.rawval = (((x[0] & 0xFF)) | ((x[1] & 0xFF) << 8));
		this.cp = this.channels.get(0).getCalibrationParameters();
		int value = this.rawval;
		// Bit 11 marks the lower half of the scale. Raw values 0 to 2047 map to 0 to 30, and 2048
		// to 4095 map to -30 to 0. For example 2048 gives -30.0, 4095 gives 0.0 and 1023 gives
		// about 14.99.
		if (value > 2047) {
			value -= 2048;
			this.aValue = ((30.0 * value) / 2047.0) - 30.0;
		} else {
			this.aValue = (30.0 * value) / 2047.0;
		}
		this.aValue = this.aValue * this.cp.calcB + this.cp.calcA;
		double tared = applyTara(this.cp, this.aValue);

		// Tara is applied once, on the line above.
		this.returnvalues[0] = tared;

		this.rawval = (((x[2] & 0xFF)) | ((x[3] & 0xFF) << 8));
		this.cp = this.channels.get(1).getCalibrationParameters();
		value = this.rawval;
		// Same layout as channel 0 with a full scale of 6, so raw 3071 gives about -3.0.
		if (value > 2047) {
			value -= 2048;
			this.aValue = ((6.0 * value) / 2047.0) - 6.0;
		} else {
			this.aValue = (6.0 * value) / 2047.0;
		}
		this.aValue = this.aValue * this.cp.calcB + this.cp.calcA;
		tared = applyTara(this.cp, this.aValue);
		this.returnvalues[1] = tared;

		this.returnvalues = applyZeroPointAndMeasureRange();
		return this.returnvalues;
	}

	@Override
	public void onAdapterConnected() {
		// The request runs on a new thread after a 500 ms delay; an interrupted sleep is only
		// printed and the request still goes ahead.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AbstractSensorAdapter.DataListenerVariation2 listener = new AbstractSensorAdapter.DataListenerVariation2() {
					@Override
					public void dataReceived(ArrayList<Pair<Integer, Float>> cp) {
						// The reply is read in groups of five entries per channel, and only the
						// first three of each group are used. With two channels at least eight
						// entries must be present, or get throws.
						for (int i = 0; i < getChannelsCount(1); i++) {
							ChannelParameters p = new ChannelParameters();
							p.calcA = cp.get(i * 5).second;
							p.calcB = cp.get(i * 5 + 1).second;
							p.calcC = cp.get(i * 5 + 2).second;
							p.B = 0.0f;
							p.Mx = 1.0f;
							p.equationType = ChannelParameters.EquationType.et_Offset_Gain;
							// Channel 0 gets unitType 12 and channel 1 gets 11.
							p.unitType = (i == 0) ? 12 : 11;
							channels.get(i).setCalibrationParameters(p);

						}
					}
				};
				// The channel count tells the adapter how many channels' calibration to fetch.
				wsclient.getSensorCalibrationParameters(getChannelsCount(1), listener);
			}
		}.start();
	}

	@Override
	public int[] showTareButton() {
		return new int[]{0, 1};
	}

	@Override
	public void createMeasureRange() {
		super.createMeasureRange();
		ArrayList<ArrayList<ArrayList<MeasureRange>>> newmeasRange = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
		ArrayList<MeasureRange> measRange = new ArrayList<MeasureRange>();

		ArrayList<ArrayList<MeasureRange>> a = new ArrayList<ArrayList<MeasureRange>>();
		ArrayList<MeasureRange> b = new ArrayList<MeasureRange>();
		Pair<MeasureRange.ConvertMode, String> biggerMeasureRange = new Pair(MeasureRange.ConvertMode.VOLT_V, getUnitInfo(Units.U_V).second);
		b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
		biggerMeasureRange = new Pair(MeasureRange.ConvertMode.VOLT_mV, getUnitInfo(Units.U_mV).second);
		b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
		a.add(b);
		b = new ArrayList<MeasureRange>();
		biggerMeasureRange = new Pair(MeasureRange.ConvertMode.CURR_A, getUnitInfo(Units.U_A).second);
		b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
		biggerMeasureRange = new Pair(MeasureRange.ConvertMode.CURR_mA, getUnitInfo(Units.U_mA).second);
		b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
		a.add(b);
		newmeasRange.add(a);
		setMeasureRange(newmeasRange);
	}

	@Override
	public String getChannelUnit(int i) {
		if (i == 0) {
			return "U";
		} else {
			return "I";
		}
	}

	@Override
	public double getDefaultSampleRate() {
		return 250.0;
	}

	@Override
	public int getMaxSampleRateInHz() {
		return 5000;
	}

	@Override
	public void setInitializeDefaultMeasureRange() {
	}
}
