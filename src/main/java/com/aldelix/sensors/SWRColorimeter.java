/*
 * Drives a colorimeter on the SWR adapter in one of three modes, with five, five and one channel.
 * The mode index ties together COLORIMETERsensorID, the rows of xpCalibrationAllModes and the
 * per-mode lists from createMeasureRange. When no mode is set, getChannelsCount derives it from
 * the adapter's sensor ID. setMode swaps calibration and ranges, reconfigures the device through
 * setAdapterMode, then rebuilds channels. Both setAdapterMode and switchChannelColor run their
 * device steps in order on joined worker threads, blocking the caller.
 */
package com.aldelix.sensors;

import android.content.Context;

import com.aldelix.adapters.ChannelInfo;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.SWRBluetoothActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SWRColorimeter extends SWRSensor {
   /**
    * Mode i uses entry i of COLORIMETERsensorID; the adapter may report either the ID itself or
    * the ID plus SWRSENSORS.
    */
   public static final int COLORIMETERm0 = 135;
   public static final int COLORIMETERm1 = 136;
   public static final int COLORIMETERm2 = 36;
   public static final Integer[] COLORIMETERsensorID = new Integer[]{COLORIMETERm0, COLORIMETERm1, COLORIMETERm2};
   private ChannelParameters cp;
   private int rawval;
   private int[] xpCalibration = null;
   private final int TRANSMITTANCEParam = 1;
   private final int ABSORBANCEParam = 2;
   private final int TURBIDITYParam = 7;
   private final int TRANSMITTANCEMode = 0;
   private final int ABSORBANCEMode = 1;
   private final int TURBIDITYMode = 2;
   private final int NoCalibra = 2;
   private final int COLORREDParam = 1;
   private final int COLORORANGEParam = 2;
   private final int COLORGREENParam = 3;
   private final int COLORBLUEParam = 4;
   private final int COLORVIOLETParam = 5;
   /**
    * In modes 0 and 1, channel i uses colour code i+1, the same values as COLORREDParam to
    * COLORVIOLETParam, matching the r, o, g, b, v letters in the channel names.
    */
   private final ArrayList<Integer> displayColors;
   /**
    * Holds one calibration row per mode. xpCalibration points at a row itself, not a copy, so
    * writes through it change the stored row.
    */
   private int[][] xpCalibrationAllModes;

   public SWRColorimeter(SWRAdapter wsclient) {
      super(wsclient);
      this.displayColors = new ArrayList(Arrays.asList(new Integer[]{1, 2, 3, 4, 5}));
      this.xpCalibrationAllModes = new int[][]{{1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
      this.setXpCalibration(this.xpCalibrationAllModes[2]);
      this.createChannelsReturnvalues();
   }

   /**
    * Drops all previous Channel objects and values, then rebuilds both to the count for the
    * current mode.
    */
   private void createChannelsReturnvalues() {
      int chancount = this.getChannelsCount(1);
      this.channels.clear();

      for(int i = 0; i < chancount; ++i) {
         super.addChannel(new Channel());
      }

      this.returnvalues = new double[chancount];
   }

   /**
    * The usage argument is ignored. An explicit mode wins. Otherwise the sensor ID is matched
    * against COLORIMETERsensorID, with or without the SWRSENSORS offset; the last match wins, and
    * no match leaves mode 0. For example, 136 + SWRSENSORS gives mode 1 and five channels, while
    * 36 gives mode 2 and one. Without a client the fixed 5 from getReturnvaluesLength is returned.
    */
   public int getChannelsCount(int usage) {
      int mod = 0;
      if(this.mode != -1) {
         mod = this.mode;
      } else if(this.getWsclient() != null) {
         int sid = this.getWsclient().getSensorid();
         // A sensor ID of 0 falls back to the ID of the first virtual channel the map's iterator
         // yields; the map must hold an entry, or next() throws NoSuchElementException.
         if(sid == 0) {
            HashMap<Integer, ChannelInfo> vci = ((SWRAdapter)this.getWsclient()).getVirtChannelInfo();
            sid = vci.get(vci.keySet().iterator().next()).getSensorID();
         }

         for(int i = 0; i < COLORIMETERsensorID.length; ++i) {
            if(COLORIMETERsensorID[i] == sid || COLORIMETERsensorID[i] + SWRAdapter.SWRSENSORS == sid) {
               mod = i;
            }
         }
      }

      // The per-mode list holds one inner list per channel, so its size is the channel count: 5, 5
      // or 1.
      return this.getWsclient() != null?((ArrayList)this.getMeasureRange().get(mod)).size():this.getReturnvaluesLength();
   }

   /**
    * Does nothing when the mode is unchanged, and the mode must be 0 to 2. The order matters: mode
    * and calibration row first, then current ranges sized from the new list, the blocking device
    * switch, the channel rebuild, and finally the disconnected flag.
    */
   public void setMode(int mode) {
      SWRAdapter wsclient = (SWRAdapter)this.getWsclient();
      if(this.getMode() != mode) {
         super.setMode(mode);
         this.setXpCalibration(this.xpCalibrationAllModes[mode]);
         this.setCurrentMeasureRange(mode, ((ArrayList)this.getMeasureRange().get(mode)).size());
         // Passes the sensor ID, not an index: for mode 1 that is 136, which setAdapterMode stores
         // as 136 + SWRSENSORS.
         this.setAdapterMode(mode, COLORIMETERsensorID[mode]);
         this.createChannelsReturnvalues();
         this.getWsclient().setConnected(false);
      }

   }

   /**
    * List positions and ModeInfo numbers 0 to 2 must stay aligned with COLORIMETERsensorID,
    * xpCalibrationAllModes and createMeasureRange's lists.
    */
   public ArrayList<ModeInfo> getModes(Context ctx) {
      ArrayList<ModeInfo> modes = new ArrayList();
      modes.add((new ModeInfo(0, ctx.getString(R.string.colortransmit))).setSensorID(COLORIMETERsensorID[0].intValue()));
      modes.add((new ModeInfo(1, ctx.getString(R.string.colorabsorb))).setSensorID(COLORIMETERsensorID[1].intValue()));
      modes.add((new ModeInfo(2, ctx.getString(R.string.colorturbidity))).setSensorID(COLORIMETERsensorID[2].intValue()));
      return modes;
   }

   /**
    * Runs four steps: stop the measurement, switch the unit, switch the colour, then request
    * sensor info. The caller joins each step's thread before starting the next. Each thread sleeps
    * after its command (500, 500, 500, then 1000 ms), so the commands are spaced at least that far
    * apart. The sensor ID changes only if every join completes without interruption.
    */
   public void setAdapterMode(final int mode, int sensorIndex) {
      final MainActivity mainActivity = MainApplication.getMainActivity();

      try {
         // The progress wait state set after this is set again in finally, which runs however the
         // try block ends.
         final SWRBluetoothActivity bleActivity = ((MainApplication)mainActivity.getApplication()).getBleActivity();
         ThreadGroup mThreadGroup = bleActivity.getThreadGroup();
         ((MainApplication)mainActivity.getApplication()).getMainActivity().setProgressBarWait(0);
         final SWRAdapter that = (SWRAdapter)this.getWsclient();

         class DISMEAS extends Thread {
            public DISMEAS(ThreadGroup threadgroup, String s) {
               super(threadgroup, s);
            }

            public void run() {
               super.run();
               bleActivity.disruptMeasurement(mainActivity);

               try {
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

            }
         }

         Thread dismeas2 = new DISMEAS(mThreadGroup, "dismeas");
         dismeas2.start();
         dismeas2.join();
         Thread th1 = new Thread(mThreadGroup, "dismeas") {
            public void run() {
               super.run();
               // Mode 0 sends unit 1 and mode 1 sends unit 2, the same values as
               // TRANSMITTANCEParam and ABSORBANCEParam; mode 2 sends no unit command but still
               // waits.
               switch(mode) {
               case 0:
                  bleActivity.switchColorimeterUnit(that.getDeviceMAC(), 1);
                  break;
               case 1:
                  bleActivity.switchColorimeterUnit(that.getDeviceMAC(), 2);
               }

               try {
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

            }
         };
         th1.start();
         th1.join();
         Thread th2 = new Thread(mThreadGroup, "dismeas") {
            public void run() {
               super.run();
               // Modes 0 and 1 start on colour 1, the first displayColors entry; mode 2 uses 7,
               // the same value as TURBIDITYParam.
               switch(mode) {
               case 0:
               case 1:
                  bleActivity.switchColorimeterColor(that.getDeviceMAC(), 1);
                  break;
               case 2:
                  bleActivity.switchColorimeterColor(that.getDeviceMAC(), 7);
               }

               try {
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

            }
         };
         th2.start();
         th2.join();
         Thread th4 = new Thread() {
            public void run() {
               super.run();
               bleActivity.getSensorInfo();

               try {
                  Thread.sleep(1000L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

            }
         };
         th4.start();
         th4.join();
         that.setSensorid(sensorIndex + SWRAdapter.SWRSENSORS);
      } catch (InterruptedException e) {
         e.printStackTrace();
      } finally {
         ((MainApplication)mainActivity.getApplication()).getMainActivity().setProgressBarWait(8);
      }

   }

   /**
    * Stops the measurement, then sets the colour for the channel, each step on a joined thread as
    * in setAdapterMode. In modes 0 and 1, channel 2 sends 3; mode 2 always sends 7.
    */
   public void switchChannelColor(final int channel) {
      final MainActivity mainActivity = MainApplication.getMainActivity();

      try {
         final SWRBluetoothActivity bleActivity = ((MainApplication)mainActivity.getApplication()).getBleActivity();
         ThreadGroup mThreadGroup = bleActivity.getThreadGroup();
         ((MainApplication)mainActivity.getApplication()).getMainActivity().setProgressBarWait(0);
         final SWRAdapter that = (SWRAdapter)this.getWsclient();

         class DISMEAS extends Thread {
            public DISMEAS(ThreadGroup threadgroup, String s) {
               super(threadgroup, s);
            }

            public void run() {
               super.run();
               bleActivity.disruptMeasurement(mainActivity);

               try {
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

            }
         }

         Thread dismeas2 = new DISMEAS(mThreadGroup, "dismeas");
         dismeas2.start();
         dismeas2.join();
         Thread th2 = new Thread(mThreadGroup, "dismeas") {
            public void run() {
               super.run();
               // The mode is read when the thread runs. A channel outside 0 to 4 throws inside the
               // worker thread, not in the caller of join.
               switch(SWRColorimeter.this.mode) {
               case 0:
               case 1:
                  bleActivity.switchColorimeterColor(that.getDeviceMAC(), SWRColorimeter.this.displayColors.get(channel).intValue());
                  break;
               case 2:
                  bleActivity.switchColorimeterColor(that.getDeviceMAC(), 7);
               }

               try {
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

            }
         };
         th2.start();
         th2.join();
      } catch (InterruptedException e) {
         e.printStackTrace();
      } finally {
         ((MainApplication)mainActivity.getApplication()).getMainActivity().setProgressBarWait(8);
      }

   }

   /**
    * Returns the parameter name when one is set, such as "Tg" for channel 2 in mode 0, and
    * otherwise the unit. A null range array or an index past its end yields an empty string.
    */
   public String getChannelUnit(int channelindex) {
      String ret = "";
      return this.currentMeasureRange != null && channelindex < this.currentMeasureRange.length?(this.currentMeasureRange[channelindex].getChannelParamName() == null?this.currentMeasureRange[channelindex].getUnit():this.currentMeasureRange[channelindex].getChannelParamName()):ret;
   }

   private SWRColorimeter setXpCalibration(int[] xpCalibration) {
      this.xpCalibration = xpCalibration;
      return this;
   }

   /**
    * Reads the current mode's row: mode 0 gives 1 for every channel, and modes 1 and 2 give 0.
    */
   public int getChannelCalibration(int channelindex) {
      return this.xpCalibration[channelindex];
   }

   /**
    * Mode 0 has five percent channels Tr to Tv, mode 1 has five absorbance channels Ar to Av, and
    * mode 2 has one NTU channel named turbidity. Each channel has one range. No current range is
    * set here; setMode sets it.
    */
   public void createMeasureRange() {
      super.createMeasureRange();
      ArrayList<ArrayList<ArrayList<MeasureRange>>> measuremodes = new ArrayList();
      ArrayList<ArrayList<MeasureRange>> list = new ArrayList();
      ArrayList<MeasureRange> cur = new ArrayList();
      MeasureRange mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Proz).second);
      mr0.setChannelParamName("Tr");
      cur.add(mr0);
      list.add(cur);
      ArrayList<MeasureRange> cur2 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Proz).second);
      mr0.setChannelParamName("To");
      cur2.add(mr0);
      list.add(cur2);
      ArrayList<MeasureRange> cur3 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Proz).second);
      mr0.setChannelParamName("Tg");
      cur3.add(mr0);
      list.add(cur3);
      ArrayList<MeasureRange> cur4 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Proz).second);
      mr0.setChannelParamName("Tb");
      cur4.add(mr0);
      list.add(cur4);
      ArrayList<MeasureRange> cur5 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Proz).second);
      mr0.setChannelParamName("Tv");
      cur5.add(mr0);
      list.add(cur5);
      measuremodes.add(list);
      ArrayList<ArrayList<MeasureRange>> list2 = new ArrayList();
      ArrayList<MeasureRange> cur6 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Col_abs).second);
      mr0.setChannelParamName("Ar");
      cur6.add(mr0);
      list2.add(cur6);
      ArrayList<MeasureRange> cur7 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Col_abs).second);
      mr0.setChannelParamName("Ao");
      cur7.add(mr0);
      list2.add(cur7);
      ArrayList<MeasureRange> cur8 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Col_abs).second);
      mr0.setChannelParamName("Ag");
      cur8.add(mr0);
      list2.add(cur8);
      ArrayList<MeasureRange> cur9 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Col_abs).second);
      mr0.setChannelParamName("Ab");
      cur9.add(mr0);
      list2.add(cur9);
      ArrayList<MeasureRange> cur10 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_Col_abs).second);
      mr0.setChannelParamName("Av");
      cur10.add(mr0);
      list2.add(cur10);
      measuremodes.add(list2);
      ArrayList<ArrayList<MeasureRange>> list3 = new ArrayList();
      ArrayList<MeasureRange> cur11 = new ArrayList();
      mr0 = new MeasureRange(MeasureRange.ConvertMode.COLORIMETER, this.getUnitInfo(Sensor.Units.U_NTU).second);
      mr0.setChannelParamName("turbidity");
      cur11.add(mr0);
      list3.add(cur11);
      measuremodes.add(list3);
      this.setMeasureRange(measuremodes);
   }

   public void setInitializeDefaultMeasureRange() {
   }

   public double getDefaultSampleRate() {
      return 1.0D;
   }

   /**
    * Fixed count used by getChannelsCount when there is no client, matching the five channels of
    * modes 0 and 1.
    */
   public int getReturnvaluesLength() {
      return 5;
   }
}
