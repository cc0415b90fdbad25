/*
 * Describes an acceleration sensor on the SWR adapter with three channels. Each channel offers the
 * SWR_ACCELERATION_8g conversion in g or the SWR_ACCELERATION_80ms2 conversion in m/s², and starts
 * on the first. The constructor adds one Channel per current range and sizes returnvalues from the
 * channel count. Labels for channels 0 to 2 come from the adapter's virtual channel info, and the
 * default sample rate is 50.
 */
package com.aldelix.sensors;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SWRAcceleration extends SWRSensor {
   private ChannelParameters cp;
   private int rawval;
   private int[] xpCalibration = {0, 0, 0, 0, 0};

   public SWRAcceleration(SWRAdapter wsclient) {
      super(wsclient);

      for(int i = 0; i < this.currentMeasureRange.length; ++i) {
         super.addChannel(new Channel());
      }

      this.returnvalues = new double[this.getChannelsCount(1)];
   }

   public String getChannelUnit(int channelindex) {
      switch(channelindex) {
      case 0:
      case 1:
      case 2:
         // Indexes 0 to 2 map through the adapter's sorted channel order to a virtual channel key,
         // which must be present in the map; any other index gets "a".
         int j = ((SWRAdapter)this.wsclient).getSortedChannels()[channelindex];
         ChannelInfo ci = ((SWRAdapter)this.wsclient).getVirtChannelInfo().get(j);
         return ci.getParamName();
      default:
         return "a";
      }
   }

   /**
    * Returns a new array on each call, so a caller may change it without affecting later calls.
    */
   public int[] showTareButton() {
      return new int[]{1, 2, 3};
   }

   public int getChannelCalibration(int channelindex) {
      // Every entry is zero; an index above 4 throws ArrayIndexOutOfBoundsException.
      return this.xpCalibration[channelindex];
   }

   public void createMeasureRange() {
      super.createMeasureRange();
      // The table is shaped mode → channel → selectable ranges: one mode, three channels, two
      // ranges each. Each channel's first range also goes into cur, so its current range is the
      // same object as option 0 of its list.
      ArrayList<ArrayList<ArrayList<MeasureRange>>> measuremodes = new ArrayList();
      ArrayList<MeasureRange> cur = new ArrayList();
      ArrayList<ArrayList<MeasureRange>> list = new ArrayList();
      ArrayList<MeasureRange> internalList = new ArrayList();
      MeasureRange mr0 = new MeasureRange(MeasureRange.ConvertMode.SWR_ACCELERATION_8g, this.getUnitInfo(Sensor.Units.U_g).second);
      cur.add(mr0);
      internalList.add(mr0);
      mr0 = new MeasureRange(MeasureRange.ConvertMode.SWR_ACCELERATION_80ms2, this.getUnitInfo(Sensor.Units.U_mProsSecSquare).second);
      internalList.add(mr0);
      list.add(internalList);
      ArrayList<MeasureRange> internalList1 = new ArrayList();
      MeasureRange mr1 = new MeasureRange(MeasureRange.ConvertMode.SWR_ACCELERATION_8g, this.getUnitInfo(Sensor.Units.U_g).second);
      cur.add(mr1);
      internalList1.add(mr1);
      mr1 = new MeasureRange(MeasureRange.ConvertMode.SWR_ACCELERATION_80ms2, this.getUnitInfo(Sensor.Units.U_mProsSecSquare).second);
      internalList1.add(mr1);
      list.add(internalList1);
      ArrayList<MeasureRange> internalList2 = new ArrayList();
      MeasureRange mr2 = new MeasureRange(MeasureRange.ConvertMode.SWR_ACCELERATION_8g, this.getUnitInfo(Sensor.Units.U_g).second);
      cur.add(mr2);
      internalList2.add(mr2);
      mr2 = new MeasureRange(MeasureRange.ConvertMode.SWR_ACCELERATION_80ms2, this.getUnitInfo(Sensor.Units.U_mProsSecSquare).second);
      internalList2.add(mr2);
      list.add(internalList2);
      measuremodes.add(list);
      this.setMeasureRange(measuremodes);
      this.setCurrentMeasureRange(cur);
   }

   public void setInitializeDefaultMeasureRange() {
   }

   public double getDefaultSampleRate() {
      return 50.0D;
   }
}
