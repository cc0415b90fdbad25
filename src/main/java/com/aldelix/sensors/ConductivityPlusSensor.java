/*
 * Decodes four-byte packets from a two-channel temperature and conductivity sensor and builds the
 * units each channel can be switched between. setChannelValues reads the two little-endian words
 * in order. For each word it applies that channel's calibration gain, offset and tare, then passes
 * the array through applyZeroPointAndMeasureRange. A conductivity range change stops idle
 * streaming on the adapter, sends a one-hot range bit and restarts streaming. The constructor runs
 * that push once for each channel. The fields cp, aValue and rawval are scratch state that the two
 * channel decodes reuse.
 */
package com.aldelix.sensors;

import android.util.Log;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class ConductivityPlusSensor extends Sensor {
	private ChannelParameters cp;
	private double aValue;
	/**
	 * Read by getChannelCalibration using the channel index: indexes 0 and 1 give 1, indexes 2 to
	 * 4 give 0, and index 5 or above throws.
	 */
	private int[] xpCalibration = new int[]{1, 1, 0, 0, 0};
	private int rawval;

    public ConductivityPlusSensor(WebsocketAdapter w) {
        super(w);
        this.addChannel(new Channel());	//Temperature
        this.addChannel(new Channel());	//Conductivity
		// setChannelValues fills this array, and then the array returned by
		// applyZeroPointAndMeasureRange replaces it.
		this.returnvalues = new double[getChannelsCount(1)];
		if (this.wsclient != null && this.wsclient.isConnected())
			this.onAdapterConnected();


        // Must run before setInitializeDefaultMeasureRange, because the range push reads
        // currentMeasureRange[activeChannel].
        setCurrentMeasureRange(0, getChannelsCount(0));
        setInitializeDefaultMeasureRange();
    }

    @Override
	public double[] setChannelValues(byte[] x) {
		// Little-endian 16-bit word: x[0] is the low byte and x[1] the high byte, and the & 0xFF
		// stops sign extension; for example 0x2C, 0x01 gives 300.
		this.rawval = (((x[0] & 0xFF)) | ((x[1] & 0xFF) << 8));
		this.cp = this.channels.get(0).getCalibrationParameters();
		// Temperature is sent in tenths with an offset of 20, so raw 300 becomes 30.0 - 20.0 =
		// 10.0 before calibration.
		this.aValue = (this.rawval / 10.0) - 20.0;
		this.aValue = this.aValue * this.cp.calcB + this.cp.calcA;
		this.aValue = applyTara(this.cp, this.aValue);
			this.returnvalues[0] = this.aValue;
		this.rawval = (((x[2] & 0xFF)) | ((x[3] & 0xFF) << 8));
		this.cp = this.channels.get(1).getCalibrationParameters();
		// A 0xFFFF word is only logged and decoding still goes on, so it turns into 16383 * 100 =
		// 1638300.
		if (this.rawval == 0xFFFF)
			Log.e("ConductivityPlus", "Bad Data 0xffff");
		// The low 14 bits hold the mantissa and the top two bits select a decade. The exponent
		// 0..3 scales by 0.1, 1, 10 or 100; for example 0x44D2 has exponent 1 and mantissa 1234,
		// giving 1234.0.
		this.aValue = this.rawval & 0x3fff;
		this.aValue *= Math.pow(10, ((this.rawval >> 14) & 0x03) - 1);
		this.aValue = this.aValue * this.cp.calcB + this.cp.calcA;
		this.aValue = applyTara(this.cp, this.aValue);
			this.returnvalues[1] = this.aValue;
		// Both slots must be filled before this call, because the zero point and measure range are
		// applied to the whole array.
		this.returnvalues = applyZeroPointAndMeasureRange();
		return this.returnvalues;
	}

    @Override
    public int[] showTareButton() {
        return new int[]{0, 1};
    }

    @Override
    public int getChannelCalibration(int i) {
        return xpCalibration[i];
    }

    @Override
    public void setChangeMeasureRange() {
        super.setChangeMeasureRange();
        // Only channel 1 (conductivity) sends a range to the device; a temperature unit change on
        // channel 0 stays in software.
        if (activeChannel > 0) {
            // The device's reply to the range command is discarded.
            AbstractSensorAdapter.DataListener sparedatalistener = new AbstractSensorAdapter.DataListener() {
                @Override
                public void dataReceived(int cu, byte[] packet) {
                }
            };
            if (this.wsclient != null) {
                // Idle streaming is stopped before the range command and restarted after it.
                wsclient.onStopIdleClicked(null);
                // The position of the selected mode becomes a one-hot bit, so mode index 2 is sent
                // as 0x4.
                wsclient.setSensorRange(activeChannel, (0x1 << findModeNumber(activeChannel, currentMeasureRange[activeChannel].getMrmode())), sparedatalistener);
                wsclient.onStartIdleClicked(null);
            }
        }
    }


    @Override
    public void createMeasureRange() {
        super.createMeasureRange();
        ArrayList<ArrayList<ArrayList<MeasureRange>>> newmeasRange = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
        ArrayList<MeasureRange> measRange = new ArrayList<MeasureRange>();

        // The outer list holds one entry, whose two inner lists are the channel 0 options and then
        // the channel 1 options, in that order.
        ArrayList<ArrayList<MeasureRange>> a = new ArrayList<ArrayList<MeasureRange>>();
        ArrayList<MeasureRange> b = new ArrayList<MeasureRange>();
        Pair<MeasureRange.ConvertMode, String> biggerMeasureRange = new Pair(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Units.U_DegC).second);
        b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
        biggerMeasureRange = new Pair(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Units.U_DegF).second);
        b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
        biggerMeasureRange = new Pair(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Units.U_DegK).second);
        b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
        a.add(b);
        b = new ArrayList<MeasureRange>();
        biggerMeasureRange = new Pair(MeasureRange.ConvertMode.CONDUCTIVITY_2500muScm, getUnitInfo(Units.U_muSProcm).second);
        b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
        biggerMeasureRange = new Pair(MeasureRange.ConvertMode.CONDUCTIVITY_45000muScm, getUnitInfo(Units.U_muSProcm).second);
        b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
        biggerMeasureRange = new Pair(MeasureRange.ConvertMode.CONDUCTIVITY_1000000muScm, getUnitInfo(Units.U_mSProcm).second);
        // 10e-4 is 0.001, which matches this entry's switch from µS/cm to mS/cm; the other entries
        // use the two-argument constructor.
        b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second, 10e-4, 0));
        biggerMeasureRange = new Pair(MeasureRange.ConvertMode.CONDUCTIVITY_muScm, getUnitInfo(Units.U_muSProcm).second);
        b.add(new MeasureRange(biggerMeasureRange.first, biggerMeasureRange.second));
        a.add(b);
        newmeasRange.add(a);
        setMeasureRange(newmeasRange);
    }

    @Override
    public void setInitializeDefaultMeasureRange() {
        // setChangeMeasureRange acts on activeChannel, so the caller's channel is saved here and
        // restored after the loop.
        int oldchannel = activeChannel;
        for (int j = 0; j < getChannelsCount(0); j++) {
            activeChannel = j;
            setChangeMeasureRange();
        }
        activeChannel = oldchannel;
    }

    @Override
    public String getChannelUnit(int i) {
        if (i == 0) {
            return "T";
        } else
            return "\u03C3";
    }

    @Override
    public int getMaxSampleRateInHz() {
        return 1;
    }
}
