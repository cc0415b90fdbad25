/*
 * Decodes a chemistry probe frame into three values. The first two have temperature display units;
 * the third is a pH or potential reading chosen by mode. The frame's first word is a millivolt
 * reading. Run through the compensation channel's calibration, it yields a compensation term used
 * when taring the next two words. The fourth word is scaled by a mode-dependent millivolt range
 * and calibrated. setMode tells the adapter the new mode and reloads calibration once the adapter
 * answers. createMeasureRange lists the units for each mode.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class Chemistry extends T2Sensor {

	private double value;
	/**
	 * Read in the pH case of setChannelValues; a value above 0 rescales the result by
	 * 298/(f_ph_comp_temp + 273).
	 */
	private int c_ph_comp_mode = 0; //Off:0 On:1 Config 2
	private double f_ph_comp_temp = 23; //Temp
	/**
	 * Indexed by channel in getChannelCalibration; an index above 4 throws.
	 */
	private int[] xpCalibration = { 1,1,2,0,0 };

	public Chemistry(WebsocketAdapter wsclient) {
		super(wsclient);
		addChannel(new Channel());
		
		// Three results, one per word after the leading millivolt word of a four-word frame.
		returnvalues = new double[3];
	}

	@Override
	public double[] setChannelValues(byte[] data) {

		// Filled for getChannelsCount(0) channels. The pH path also reads parameter[abs], the slot
		// after the one for the same value, in line with getRealChannelParameterCnt returning ch +
		// 1.
		final ChannelParameters[] parameter = new ChannelParameters[5];
		ChannelParameters cp_H; ChannelParameters cp_ph;

		int len = data.length;

		// Unsigned little-endian first word, 0..65535.
		int positive_mV = data[0] & 0xFF | ((data[1] & 0xFF) << 8);

		// Maps 0..65535 onto 0..312 and shifts codes above 0x7FFF down by 312, giving roughly
		// -156..+156. For example, 0x8000 gives 156.002 - 312 = -155.998.
		double temp = 312.0 * positive_mV / 65535.0;
		if (positive_mV > 0x7FFF) temp -= 312;

		for (int i = 0; i < getChannelsCount(0); i++)
			parameter[i] = channels.get(i).getCalibrationParameters();

		cp_H = compensationchannel.getCalibrationParameters();
		// Linear: for example, calcA 0, calcB 1 and calcC 0 make the compensation equal to temp.
		double compensation = cp_H.calcA + (temp - cp_H.calcC) * cp_H.calcB;

		// Walks the remaining 16-bit words; the frame is expected to have even length so data[pos
		// + 1] exists.
		for (int pos = 2; pos < len; pos += 2)
		{
			int ch = (data[pos] & 0xFF) | (((data[pos + 1] & 0xFF) << 8));
			// pos 2 gives abs 1 and rel 0; pos 6 gives abs 3 and rel 2, the pH or potential slot.
			int abs = pos / 2;
			int rel = abs - 1;

			double maxmvRange;

			// Result slots 0 and 1 use the digital conversion and the compensation-aware tare.
			if (rel < 2) {
				value = convertDigitalValue(ch);
				value = applyTara(value, compensation, parameter[rel]);
			}
			else {
				// Mode 0 uses a 1250 mV full scale; mode 1 and any other mode use 5000 mV.
				switch (mode) {
				case 0:
					maxmvRange = 1250.0f;
					break;
				case 1:
					maxmvRange = 5000.0f;
					break;
				default:
					maxmvRange = 5000.0f;
				}

				// Same signed mapping as the first word. In mode 0, ch 0x4000 gives 1250 * 16384 /
				// 65535 ≈ 312.5 mV.
				temp = maxmvRange * ch / 0xFFFF;
				if (ch > 0x7FFF) temp -= maxmvRange; // Normal values

				switch (mode) {

				case 0: // pH
					cp_ph = parameter[rel];

					// 0 mV gives 7.0 and 100 mV gives 7 - 1.6892 = 5.3108, before gain and offset.
					value = 7.0 - 0.016892 * (temp);
					value = cp_ph.calcA + cp_ph.calcB*value;

					// Scales about the point 7 + calcA. At the default 23, the factor is 298/296 ≈
					// 1.0068.
					if(c_ph_comp_mode > 0) {
						double tmp_offset = 7.0f + parameter[abs].calcA;
						value = ( (value-tmp_offset) * (298.0/(f_ph_comp_temp+273.0) ) + tmp_offset );
					}

					break;
				case 1: // Spannung
					cp_ph = parameter[rel];

					// Potential is the millivolt value through gain calcB and offset calcA. For a
					// mode other than 0 or 1, neither case runs and value keeps the previous
					// word's result.
					value = cp_ph.calcA + cp_ph.calcB*temp;
					break;
				}
			}
			
			returnvalues[rel] = value;
		}
		
		returnvalues = applyZeroPointAndMeasureRange();
		return returnvalues;
	}

	@Override
	public String getChannelUnit(int channel) {
		switch(channel) {
		case 2:
			// Only channel 2 depends on mode: U in mode 1, pH otherwise.
			return mode == 1?"U":"pH";
		default:
			return super.getChannelUnit(channel);
		}
	}

	@Override
	public int getMaxSampleRateInHz() {
		return 4;
	}
	
	@Override
	public int getRealChannelParameterCnt(int ch) {
		return ch+1; // We need one calibration more than we use for position
	};
	 
	@Override
	public ArrayList<ModeInfo> getModes(Context con) {
		ArrayList<ModeInfo> res = new ArrayList<ModeInfo>();
		res.add(new ModeInfo(0, "pH"));
		res.add(new ModeInfo(1, "Potential"));
		return res;
	}
	
	
	@Override
	public void setMode(int mode)
	{
		super.setMode(mode);

		// Recreate new calibration
		AbstractSensorAdapter.DataListener listener = new AbstractSensorAdapter.DataListener() {

			@Override
			public void dataReceived(int requestId, byte[] data) {

				// Only a reply whose third byte is 24 triggers the calibration reload; a reply
				// shorter than three bytes throws here.
				if (data[2] == 24) {
					onAdapterConnected();
				}
			}
		};
		// The adapter is told the new mode, and its reply drives the listener above.
		wsclient.setSensorRange(3, mode, listener);

		// Notify user of measure ranges etc to set
		setCurrentMeasureRange(mode, getChannelsCount(0));
	}
	
	@Override
	public int getChannelCalibration(int ch) {
		return xpCalibration[ch];
	}
	
	@Override
	public void createMeasureRange() {
		super.createMeasureRange();
		
		// Mode 0 gets two temperature lists plus pH. Mode 1 gets two temperature lists plus mV,
		// matching the three result slots.
		ArrayList<ArrayList<ArrayList<MeasureRange>>> meas = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
		
		ArrayList<ArrayList<String>> descMeas = new ArrayList<ArrayList<String>>();
			
		int m = 0;

		{

			meas.add(new ArrayList<ArrayList<MeasureRange>>());
			
			{	
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
	
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Sensor.Units.U_DegC).second); 			
				u.add(new MeasureRange(added.first, added.second));
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Sensor.Units.U_DegF).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Sensor.Units.U_DegK).second); 			
				u.add(new MeasureRange(added.first, added.second));
				
				meas.get(m).add(u);
			}
			
			{
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
	
				Pair<MeasureRange.ConvertMode, String> added;
				
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Sensor.Units.U_DegC).second); 			
				u.add(new MeasureRange(added.first, added.second));
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Sensor.Units.U_DegF).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Sensor.Units.U_DegK).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(m).add(u);
			}
			{
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.PH_PH, getUnitInfo(Sensor.Units.U_pH).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(m).add(u);
			}
			
			// Switches the target to mode 1's channel lists.
			m++;
			meas.add(new ArrayList<ArrayList<MeasureRange>>());
			{
				
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
	
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Sensor.Units.U_DegC).second); 			
				u.add(new MeasureRange(added.first, added.second));
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Sensor.Units.U_DegF).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Sensor.Units.U_DegK).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(m).add(u);
			}
			{   
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Sensor.Units.U_DegC).second); 			
				u.add(new MeasureRange(added.first, added.second));
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Sensor.Units.U_DegF).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Sensor.Units.U_DegK).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(m).add(u);
				
				
			}
			{
				ArrayList<MeasureRange> u = new ArrayList<MeasureRange>();
				
				Pair<MeasureRange.ConvertMode, String> added;
				
				added = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.PH_mV, getUnitInfo(Sensor.Units.U_mV).second); 			
				u.add(new MeasureRange(added.first, added.second));
	
				meas.get(m).add(u);
			}
			
		}
		setMeasureRange(meas);
	} 
	 
}
