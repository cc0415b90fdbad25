/*
 * Describes an absolute pressure sensor on the SWR adapter. It has one channel, which can be shown
 * in kPa, hPa or mbar, and kPa is the starting range. createMeasureRange supplies the ranges. The
 * constructor adds one Channel per current range, and the channel label comes from the adapter's
 * virtual channel info.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRAbsolutePressure extends SWRSensor {
   private ChannelParameters cp;
   private int rawval;
   private int[] xpCalibration = {0, 0, 0, 0, 0};

   public SWRAbsolutePressure(SWRAdapter wsclient) {
      super(wsclient);

      // Reads currentMeasureRange as the superclass constructor left it, so the array must be
      // non-null by then; each entry gets one Channel.
      for(int i = 0; i < this.currentMeasureRange.length; ++i) {
         super.addChannel(new Channel());
      }

      this.returnvalues = new double[this.getChannelsCount(1)];
   }

   public String getChannelUnit(int channelindex) {
      switch(channelindex) {
      case 0:
         // Channel 0 is mapped through the adapter's sorted order to a virtual channel key, and
         // that key's info supplies the label; every other index gets "a".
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
      // The kPa range is added both to cur and to the option list, so the current range is the
      // same object as option 0.
      MeasureRange mr0 = new MeasureRange(MeasureRange.ConvertMode.SWR_PRESSURE_kpa, this.getUnitInfo(Sensor.Units.U_kPa).second);
      cur.add(mr0);
      internalList.add(mr0);
      mr0 = new MeasureRange(MeasureRange.ConvertMode.SWR_PRESSURE_hpa, this.getUnitInfo(Sensor.Units.U_hPa).second);
      internalList.add(mr0);
      mr0 = new MeasureRange(MeasureRange.ConvertMode.SWR_PRESSURE_mbar, this.getUnitInfo(Sensor.Units.U_mBar).second);
      internalList.add(mr0);
      list.add(internalList);
      measuremodes.add(list);
      this.setMeasureRange(measuremodes);
      this.setCurrentMeasureRange(cur);
   }

   public void setInitializeDefaultMeasureRange() {
   }

   public double getDefaultSampleRate() {
      return 200.0D;
   }
}
