/*
 * Describes a CO2 sensor on the SWR adapter with one channel, a single ppm range and a default
 * sample rate of 1. The constructor adds one Channel per current range and sizes returnvalues from
 * the channel count. The label is read from the adapter's virtual channel info.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRCO2 extends SWRSensor {
   private ChannelParameters cp;
   private int rawval;
   private int[] xpCalibration = {0, 0, 0, 0, 0};

   public SWRCO2(SWRAdapter wsclient) {
      super(wsclient);

      for(int i = 0; i < this.currentMeasureRange.length; ++i) {
         super.addChannel(new Channel());
      }

      this.returnvalues = new double[this.getChannelsCount(1)];
   }

   public String getChannelUnit(int channelindex) {
      switch(channelindex) {
      case 0:
         // Only channel 0 resolves a label, through the adapter's sorted channel order and virtual
         // channel map; other indexes return "a".
         int j = ((SWRAdapter)this.wsclient).getSortedChannels()[channelindex];
         ChannelInfo ci = ((SWRAdapter)this.wsclient).getVirtChannelInfo().get(j);
         return ci.getParamName();
      default:
         return "a";
      }
   }

   public int getChannelCalibration(int channelindex) {
      return this.xpCalibration[channelindex];
   }

   public void createMeasureRange() {
      super.createMeasureRange();
      ArrayList<ArrayList<ArrayList<MeasureRange>>> measuremodes = new ArrayList();
      ArrayList<MeasureRange> cur = new ArrayList();
      ArrayList<ArrayList<MeasureRange>> list = new ArrayList();
      ArrayList<MeasureRange> internalList = new ArrayList();
      // The only range is also the current one, so there is nothing to switch between.
      MeasureRange mr0 = new MeasureRange(MeasureRange.ConvertMode.PARTS_ppm, this.getUnitInfo(Sensor.Units.U_ppm).second);
      cur.add(mr0);
      internalList.add(mr0);
      list.add(internalList);
      measuremodes.add(list);
      this.setMeasureRange(measuremodes);
      this.setCurrentMeasureRange(cur);
   }

   public void setInitializeDefaultMeasureRange() {
   }

   public double getDefaultSampleRate() {
      return 1.0D;
   }
}
