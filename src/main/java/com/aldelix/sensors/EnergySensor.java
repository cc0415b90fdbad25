/*
 * Drives an energy-measuring sensor over a websocket adapter in three modes (DC, AC, UI). It turns
 * raw low-byte-first sample frames into scaled, tared channel values, and in DC and AC it keeps a
 * running energy total in channel 3. Selecting a mode rebuilds the channel list and sends the
 * operation mode, channel mask and per-channel ranges to the device, using chained reply listeners
 * that end by fetching calibration parameters again. Range changes keep the voltage, current and
 * power ranges consistent: the power range index is built from the voltage and current indexes,
 * and the AC channel 4 range is split back into them. The per-mode arrays, the measure-range table
 * from createMeasureRange and the static GrossanzeigeConfig.measRange all share the same mode and
 * range indexes.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.area.measure.GrossanzeigeConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class EnergySensor extends Sensor {
	
	/**
	 * Scratch values reused for each channel inside setChannelValues; no other method reads them.
	 */
	private ChannelParameters cp;
	private int rawval;
	private double value;
	private int vz;
	/**
	 * Set from the adapter's measuring sample rate when recording starts and from the idle rate
	 * when it stops, in modes other than 2.
	 */
	private float divisor=0;
	
	/**
	 * Channel count per mode, indexed by mode number 0 (DC), 1 (AC), 2 (UI); setMode sizes the
	 * channel list from it and getChannelsCount reports its largest entry.
	 */
	private int[] channelcounts={4,5,2};
	/**
	 * Channel mask per mode with one bit per channel of that mode, e.g. 0x1f for the five AC
	 * channels; it is sent after the device answers a mode or energy-range command.
	 */
	private int[] channelmasks={0xf,0x1f,0x03};
	
	/**
	 * Starts with four channels, the DC layout, while returnvalues is sized from
	 * getChannelsCount(1); if the adapter is already connected, calibration parameters are
	 * requested at once.
	 */
	public EnergySensor(WebsocketAdapter wsclient){
		this.wsclient=wsclient;
		
		addChannel(new Channel());
		addChannel(new Channel());
		addChannel(new Channel());
		addChannel(new Channel());
		returnvalues=new double[getChannelsCount(1)];

		if(this.wsclient!=null && this.wsclient.isConnected()){
			onAdapterConnected();
		}
	}
	
	@Override
	public void clearValues() {
		// Resets only the energy accumulator; the other channels are overwritten on every frame.
		channels.get(3).setValue(0.0);
	}

	@Override
	public void beforeRecordStart() {
		// UI mode keeps no energy total, so its divisor and accumulator are left alone.
		if(mode!=2){
			divisor=wsclient.sampleRateMeasure;
			clearValues();
		}
	}

	@Override
	public void afterRecordStopped() {
		if(mode!=2) {
			divisor=1000/wsclient.sampleRateIdle;
		}
	}

	@Override
	public void afterStartIdle() {
		// Idle start uses the same divisor as the end of a recording.
		afterRecordStopped();
	}

	@Override
	public double[] setChannelValues(byte[] data) {
		switch(mode){
		case 0:
		case 1:
			rawval=(data[0]&0xFF)+((data[1]&0xFF)<<8);
			cp=channels.get(0).getCalibrationParameters();
			// values above 32768 encode negative readings
			if(rawval>32768){
				// For example 0x8005 (32773) becomes -5; values up to and including 32768 stay
				// positive.
				rawval=(rawval-32768)*-1;
			}
			// If channel 0's range resolves to index 0 (ENERGY_30V, factor 0.0014190673828125),
			// raw 10000 yields about 14.19 before tara.
			value=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(0)).get(findModeNumber(0,currentMeasureRange[0].getMrmode()))).getCalkFactors(0)*rawval;
			returnvalues[0]=applyTara(cp, value);
			rawval=(data[2]&0xFF)+((data[3]&0xFF)<<8);
			cp=channels.get(1).getCalibrationParameters();
			if(rawval>32768){
				rawval=(rawval-32768)*-1;
			}			
			value=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(1)).get(findModeNumber(1,currentMeasureRange[1].getMrmode()))).getCalkFactors(0)*rawval;
			returnvalues[1]=applyTara(cp, value);
			rawval=(data[4]&0xFF)+((data[5]&0xFF)<<8);
			cp=channels.get(2).getCalibrationParameters();
			// Power is not sign-converted here, unlike voltage and current.
			value=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(2)).get(findModeNumber(2,currentMeasureRange[2].getMrmode()))).getCalkFactors(0)*rawval;
			returnvalues[2]=applyTara(cp, value);
			// Energy step: the tared power times the energy range factor. With the Wh factor
			// 1/3600, a power of 180 adds 0.05 per frame to channel 3's running total.
			value=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(3)).get(findModeNumber(3,currentMeasureRange[3].getMrmode()))).getCalkFactors(0)*returnvalues[2];
			channels.get(3).setValue(channels.get(3).getValue()+value);
			// Channel 3 reports the accumulated total, which only clearValues resets.
			returnvalues[3]=channels.get(3).getValue();
			if(mode==1){
				// AC mode carries a fifth channel in bytes 8 and 9. Bytes 6 and 7 are not read,
				// and this channel uses its own calibration parameters.
				rawval=(data[8]&0xFF)+((data[9]&0xFF)<<8);
				cp=channels.get(4).getCalibrationParameters();
				value=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(4)).get(findModeNumber(4,currentMeasureRange[4].getMrmode()))).getCalkFactors(0)*rawval;
				returnvalues[4]=applyTara(cp, value);
			}
			break;
		case 2:
			rawval=(data[0]&0xFF)+((data[1]&0xFF)<<8);
			cp=channels.get(0).getCalibrationParameters();			
			// In this mode the top bit is read as a sign flag and masked off, and vz carries
			// the sign into the scaled value.
			vz=1;
			// Example: 0x8005 gives rawval 5 and vz -1.
			if((rawval&0x8000)==0x8000){
				rawval=rawval&0x7FFF;
				vz=-1;
			}
			value=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(0)).get(findModeNumber(0,currentMeasureRange[0].getMrmode()))).getCalkFactors(0)*rawval;
			returnvalues[0]=applyTara(cp, vz*value);
			
			rawval=(data[2]&0xFF)+((data[3]&0xFF)<<8);
			cp=channels.get(1).getCalibrationParameters();
			vz=1;
			if((rawval&0x8000)==0x8000){
				rawval=rawval&0x7FFF;
				vz=-1;
			}		
			value=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(1)).get(findModeNumber(1,currentMeasureRange[1].getMrmode()))).getCalkFactors(0)*rawval;
			returnvalues[1]=applyTara(cp, vz*value);
			break;

		}
		returnvalues=applyZeroPointAndMeasureRange();
		return returnvalues;
	}

	@Override
	public void onAdapterConnected() {
		// Runs on a new thread and waits 500 ms before asking for calibration; an interrupted
		// sleep is ignored and the request still goes out.
		new Thread(){
			public void run(){
				try{
					Thread.sleep(500);
				}catch(Exception e2){}; 
				AbstractSensorAdapter.DataListenerVariation2 dlb2=new AbstractSensorAdapter.DataListenerVariation2() {
					@Override
					public void dataReceived(ArrayList<Pair<Integer, Float>> additional) {
						// Parameters arrive as five entries per channel, in the order calcA,
						// calcB, calcC, B, Mx. The loop stops at the first channel without a full
						// group: with 12 entries, channels 0 and 1 are updated and channel 2 is
						// not. It also stops at the current channel list size.
						for(int i=0;i<getChannelsCount(1) && i<channels.size();i++){
							if(((i*5)+5)<=additional.size()){
								ChannelParameters cp= new ChannelParameters();
								cp.calcA=additional.get(i*5).second;
								cp.calcB=additional.get((i*5)+1).second;
								cp.calcC=additional.get((i*5)+2).second;
								cp.B=additional.get((i*5)+3).second;
								cp.Mx=additional.get((i*5)+4).second;
								cp.equationType=ChannelParameters.EquationType.et_Offset_Gain;							
								channels.get(i).setCalibrationParameters(cp);
							}else{
								break;
							}
						}
					}
				};
				wsclient.getSensorCalibrationParameters(getChannelsCount(1),dlb2);
			}
		}.start();
	}

	@Override
	public int getMaxSampleRateInHz() {
		// UI mode samples far faster than the energy modes: 500 Hz against 4 Hz.
		if(mode==2){
			return 500;
		}
		return 4;
	}
	
	@Override
	public double getDefaultSampleRate(){
		if(mode==2){
			return 250.0;
		}
		return 4.0;
	}

	@Override
	public int getChannelsCount(int usage, int invisibleChannels) {		
			int[] counts=new int[channelcounts.length];
			for(int i=0;i<counts.length;i++){
				counts[i]=channelcounts[i];
			}
			Arrays.sort(counts);
			return counts[counts.length-1];
	}
	

	@Override
	public ArrayList<ModeInfo> getModes(Context context) {
		// The ids 0, 1 and 2 are the indexes into channelcounts, channelmasks and the
		// measure-range table.
		ArrayList<ModeInfo> mi=new ArrayList<ModeInfo>();
		mi.add(new ModeInfo(0,"DC"));
		mi.add(new ModeInfo(1,"AC"));
		mi.add(new ModeInfo(2,"UI"));
		return mi;
	}
	
	@Override
	public void setMode(int mode) {	
		super.setMode(mode);
		// Idle is stopped before the channel list is rebuilt; setChangeMeasureRange, reached
		// through setInitializeDefaultMeasureRange, starts it again.
		wsclient.onStopIdleClicked(null);
		channels.clear();
		for(int i=0;i<channelcounts[mode];i++){
			addChannel(new Channel());
		}
		setCurrentMeasureRange(mode,channelcounts[mode]);
		returnvalues=new double[getChannelsCount(1)];
		// Reply chain: when the operation-mode reply has 0x18 as its third byte, the channel mask
		// is sent, and when that reply also has 0x18, calibration is fetched again. The mask comes
		// from the mode current at reply time, not from the argument.
		AbstractSensorAdapter.DataListener dlb3 = new AbstractSensorAdapter.DataListener() {
			@Override
			public void dataReceived(int opcode, byte[] data) {
				if (data[2]==0x18){
		    		AbstractSensorAdapter.DataListener dlb = new AbstractSensorAdapter.DataListener() {
		    			   @Override
		    			   public void dataReceived(int opcode, byte[] data) {
		    				   if (data[2]==0x18){
		    					   onAdapterConnected();
		    				   }
		    			   }
		    		};
		    		wsclient.setSensorChannelMask(channelmasks[EnergySensor.this.mode],dlb);
		    	}
			}
		};
		wsclient.setSensorOperationMode(mode,dlb3);		
		// These range resets and the default-range pass below are sent without waiting for the
		// mode reply.
		for(int i=0;i<channelcounts[mode];i++){
			wsclient.setSensorRange(i, 0, null);
		}
		setInitializeDefaultMeasureRange();
	}
	@Override
	public void setChangeMeasureRange(){
		super.setChangeMeasureRange();
		// modus stays 0 unless channel 4's range picks a sub-mode; it ends up in the mode word
		// sent below.
		byte modus=0,range=0;
		// Reply listener that ignores its data, used for every range command here.
		AbstractSensorAdapter.DataListener dlb = new AbstractSensorAdapter.DataListener() {
 			   @Override
 			   public void dataReceived(int opcode, byte[] data) {
 				   
			   }
		};
		wsclient.onStopIdleClicked(null);
		switch(mode){
		case 0:
		case 1:	
			switch(activeChannel){
			case 0:
			case 1:
				wsclient.setSensorRange(0, findModeNumber(0,currentMeasureRange[0].getMrmode()), dlb);
				wsclient.setSensorRange(1, findModeNumber(1,currentMeasureRange[1].getMrmode()), dlb);
				// The power range index combines both: voltage index in bit 1, current index in
				// bit 0. Voltage index 1 (ENERGY_1000mV) and current index 0 (ENERGY_6A) give 2,
				// which is ENERGY_6000mW in the power list.
				range=findModeNumber(0,currentMeasureRange[0].getMrmode());
				range=(byte) (range<<1);
				range|=findModeNumber(1,currentMeasureRange[1].getMrmode());
				
				MeasureRange mr=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(2)).get(range));
				// Only mode and unit are copied into currentMeasureRange;
				// GrossanzeigeConfig.measRange is a static array, so the change is visible to
				// every reader.
				currentMeasureRange[2]=new MeasureRange(mr.getMrmode(),mr.getUnit());
				GrossanzeigeConfig.measRange[2]=range;
				wsclient.setSensorRange(2,range,dlb);
				break;
			case 2:
				// power range: bit 1 selects the voltage range, bit 0 the current range
				range=findModeNumber(activeChannel,currentMeasureRange[activeChannel].getMrmode());
				// Example: power index 3 gives voltage index 1 and current index 1.
				byte urange=(byte) ((range&2)>>1);
				MeasureRange mrU=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(0)).get(urange));
				currentMeasureRange[0]=new MeasureRange(mrU.getMrmode(),mrU.getUnit());
				GrossanzeigeConfig.measRange[0]=urange;
				wsclient.setSensorRange(0,urange,dlb);
				byte irange=(byte) (range&1);
				MeasureRange mrI=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(1)).get(irange));
				currentMeasureRange[1]=new MeasureRange(mrI.getMrmode(),mrI.getUnit());
				GrossanzeigeConfig.measRange[1]=irange;
				wsclient.setSensorRange(1,irange,dlb);
				wsclient.setSensorRange(2,findModeNumber(2,currentMeasureRange[2].getMrmode()),dlb);
				break;
			// Cases 3, 5 and 6 change no range; only the mode word and the idle restart below run.
			case 3:
				break;
			case 4:
				// Channel 4's range index picks a sub-mode and a power range. Indexes 1-4 give
				// modus 2 and indexes 5-8 give modus 1, each mapping in order to power ranges 0-3.
				// Index 9 gives modus 3, and 0 or any other index gives modus 0; neither of these
				// touches the other ranges.
				range=findModeNumber(activeChannel,currentMeasureRange[activeChannel].getMrmode());
				boolean setranges=true;
				switch(range){
				case 1:
					modus=(byte) 2;
					range=(byte) 0;
					break;
				case 2:
					modus=(byte) 2;
					range=(byte) 1;
					break;
				case 3:
					modus=(byte) 2;
					range=(byte) 2;
					break;
				case 4:
					modus=(byte) 2;
					range=(byte) 3;
					break;
				case 5:
					modus=(byte) 1;
					range=(byte) 0;
					break;
				case 6:
					modus=(byte) 1;
					range=(byte) 1;
					break;
				case 7:
					modus=(byte) 1;
					range=(byte) 2;
					break;
				case 8:
					modus=(byte) 1;
					range=(byte) 3;
					break;
				case 9:
					modus=(byte) 3;
					setranges=false;
					break;
				default:
					modus=(byte) 0;
					setranges=false;
					break;
				}
				if(setranges){
					// Split as for the power channel: index 7 (ENERGY_6000mVA) maps to modus 1 and
					// range 2, so voltage index 1, current index 0 and power index 2.
					byte range0=(byte) ((range&2)>>1);
					MeasureRange mr0=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(0)).get(range0));
					currentMeasureRange[0]=new MeasureRange(mr0.getMrmode(),mr0.getUnit());
					GrossanzeigeConfig.measRange[0]=range0;
					wsclient.setSensorRange(0,range0,dlb);
					byte range1=(byte) (range&1);
					MeasureRange mr1=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(1)).get(range1));
					currentMeasureRange[1]=new MeasureRange(mr1.getMrmode(),mr1.getUnit());
					GrossanzeigeConfig.measRange[1]=range1;
					wsclient.setSensorRange(1,range1,dlb);
					MeasureRange mr2=((MeasureRange)((ArrayList) ((ArrayList)getMeasureRange().get(mode)).get(2)).get(range));
					currentMeasureRange[2]=new MeasureRange(mr2.getMrmode(),mr2.getUnit());
					GrossanzeigeConfig.measRange[2]=range;
					wsclient.setSensorRange(2,range,dlb);
				}
				break;
				
			case 5:
				break;
			case 6:
				break;
			}
			break;
		case 2:
			break;
		}
		byte[] value3=new byte[3];
			int vti=0;
			// operation mode in the low bits, sub-mode from bit 3 upwards
			vti=mode;
			vti|=modus<<3;
			// Mode 1 with modus 2 gives vti 17, so the bytes sent are {0x11, 0x00, 0x00}; the
			// third byte is left 0.
			value3[1] = (byte) ((vti&0xFF00)>>8);
			value3[0] = (byte) ((vti&0xFF));
			AbstractSensorAdapter.DataListener dlb3 = new AbstractSensorAdapter.DataListener() {
				@Override
				public void dataReceived(int opcode, byte[] data) {
					// As in setMode, a reply whose third byte is 0x18 triggers sending the channel
					// mask for the current mode.
					if (data[2]==0x18){
			    		wsclient.setSensorChannelMask(channelmasks[EnergySensor.this.mode],dlb);
			    	}
				}
			};
			wsclient.setEnergySensorRange(value3, dlb3);
		wsclient.onStartIdleClicked(null);
	}
	@Override
	public void createMeasureRange(){
		// Builds a table indexed as [mode][channel][range index], the same indexes that
		// setChannelValues and setChangeMeasureRange use. In each voltage and current list the
		// larger range is index 0, and the four power entries follow the order voltage bit 1,
		// current bit 0.
		super.createMeasureRange();
		ArrayList<ArrayList<ArrayList<MeasureRange>>> mr=new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
		ArrayList<ArrayList<MeasureRange>> mArray=new ArrayList<ArrayList<MeasureRange>>();
		ArrayList<MeasureRange> mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_30V,getUnitInfo(Units.U_V).second,0.0014190673828125,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_1000mV,getUnitInfo(Units.U_mV).second,0.047149658203125,0));
		mArray.add(mList);
		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_6A,getUnitInfo(Units.U_A).second,0.0002659751378479004,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_600mA,getUnitInfo(Units.U_mA).second,0.026927274816894532,0));
		mArray.add(mList);
		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_180W,getUnitInfo(Units.U_W).second,0.01,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_18W,getUnitInfo(Units.U_W).second,0.001,0));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_6000mW,getUnitInfo(Units.U_mW).second,0.1,0));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_600mW,getUnitInfo(Units.U_mW).second,0.01,0));
		mArray.add(mList);
		mList=new ArrayList<MeasureRange>();
		// Wh uses a factor of 1/3600. The Ws entry and most AC channel 4 entries use the
		// two-argument constructor and set no factor here.
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_10000Wh,getUnitInfo(Units.U_Wh).second,0.0002777777777777778,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_10000Ws,getUnitInfo(Units.U_Ws).second));
		mArray.add(mList);
		mr.add(mArray);

		//************************************************************************** AC
		mArray=new ArrayList<ArrayList<MeasureRange>>();
		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_30V,getUnitInfo(Units.U_V).second,0.0014190673828125,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_1000mV,getUnitInfo(Units.U_mV).second,0.047149658203125,0));
		mArray.add(mList);

		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_6A,getUnitInfo(Units.U_A).second,0.0002659751378479004,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_600mA,getUnitInfo(Units.U_mA).second,0.026927274816894532,0));
		mArray.add(mList);

		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_180W,getUnitInfo(Units.U_W).second,0.01,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_18W,getUnitInfo(Units.U_W).second,0.01,0));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_6000mW,getUnitInfo(Units.U_mW).second,0.1,0));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_600mW,getUnitInfo(Units.U_mW).second,0.1,0));
		mArray.add(mList);

		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_10000Wh,getUnitInfo(Units.U_Wh).second,0.0002777777777777778,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_10000Ws,getUnitInfo(Units.U_Ws).second));
		mArray.add(mList);

		// AC channel 4 list: index 0 is Hz, 1-4 are var ranges, 5-8 are VA ranges and 9 is
		// degrees, matching the sub-mode switch in setChangeMeasureRange.
		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_6000Hz,getUnitInfo(Units.U_Hz).second,0.1,0));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_180var,getUnitInfo(Units.U_var).second));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_18var,getUnitInfo(Units.U_var).second));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_6000mvar,getUnitInfo(Units.U_mvar).second));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_600mvar,getUnitInfo(Units.U_mvar).second));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_180VA,getUnitInfo(Units.U_VA).second));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_18VA,getUnitInfo(Units.U_VA).second));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_6000mVA,getUnitInfo(Units.U_mVA).second));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_600mVA,getUnitInfo(Units.U_mVA).second));
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_90Deg,getUnitInfo(Units.U_Deg).second));
		mArray.add(mList);

		mr.add(mArray);
		//**************************************************************************UI
		mArray=new ArrayList<ArrayList<MeasureRange>>();
		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_30V,getUnitInfo(Units.U_V).second,0.0014190673828125,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_1000mV,getUnitInfo(Units.U_mV).second,0.047149658203125,0));
		mArray.add(mList);

		mList=new ArrayList<MeasureRange>();
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_6A,getUnitInfo(Units.U_A).second,0.0002659751378479004,0)); 
		mList.add(new MeasureRange(MeasureRange.ConvertMode.ENERGY_600mA,getUnitInfo(Units.U_mA).second,0.026927274816894532,0));
		mArray.add(mList);

		mr.add(mArray);

		setMeasureRange(mr);
		
	}

	@Override
	public void setInitializeDefaultMeasureRange(){
		// Runs setChangeMeasureRange once per channel of the mode, in order, so in AC the mode
		// word from channel 4 is the last one sent; activeChannel is restored afterwards.
		int save= activeChannel;
		for(int i=0;i<channelcounts[mode];i++) {
			activeChannel=i;
			this.setChangeMeasureRange();
		}
		activeChannel=save;
	}
	
	@Override
	public String getChannelUnit(int channelnumber) {
		// Channels past 3, such as AC channel 4, all get "f".
		switch(channelnumber){
		case 0:
			return "U";
		case 1:
			return "I";
		case 2:
			return "P";
		case 3:
			return "Ws";
		}
		return "f";
	}

	
	
}
