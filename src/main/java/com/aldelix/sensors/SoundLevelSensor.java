/*
 * Reads a sound level from a websocket adapter as one channel, converting a two-byte raw value
 * with calibration that it fetches from the adapter. Calibration is requested when the adapter is
 * already connected at construction, whenever onAdapterConnected runs, and again after a mode
 * change is acknowledged. Four modes select a dBA or dBC range, and the mode also picks the unit
 * string.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class SoundLevelSensor extends Sensor
   {


    public SoundLevelSensor(WebsocketAdapter sc)
       {
        super(sc);
        //create channel objects

        addChannel(new Channel());

        //create return values object
        returnvalues = new double[getChannelsCount(1)];
        // Without a live connection no calibration is requested here, so it then depends on a
        // later onAdapterConnected call.
        if(wsclient != null && wsclient.isConnected())
           {
            onAdapterConnected();
           }
       }

    @Override
    public double[] setChannelValues(byte values[])
       {
        // Little-endian unsigned 16-bit value in tenths: bytes 0x2C, 0x01 give 300, which is 30.0
        // before calibration.
        int dbT = (values[0]&0xFF) | ((values[1]&0xFF) << 8);
        ChannelParameters cp = channels.get(0).getCalibrationParameters();
        // Applies gain calcB and offset calcA before tara: with gain 2 and offset 1, a value of
        // 30.0 becomes 61.0.
        double x = applyTara(cp, (dbT / 10D) * cp.calcB + cp.calcA);
        returnvalues[0] = x;
        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;
       }


    @Override
    public String getChannelUnit(int channelId)
       {
        // Modes 1 and 2 are the dBA ranges in getModes, and 3 and 4 are the dBC ranges.
        return mode < 3 ? "dbA" : "dBC";
       }

    @Override
    public void setInitializeDefaultMeasureRange() { }

    @Override
    public int getMaxSampleRateInHz()
       {
        return 100;
       }

    @Override
    public ArrayList<ModeInfo> getModes(Context c)
        {
        ArrayList<ModeInfo> a = new ArrayList<ModeInfo>();
        a.add(new ModeInfo(1, "35..94 dBA"));
        a.add(new ModeInfo(2, "75..130 dBA"));
        a.add(new ModeInfo(3, "35..94 dBC"));
        a.add(new ModeInfo(4, "75..130 dBC"));
        return a;
        }

    @Override
    public void setMode(final int mode)
        {
        super.setMode(mode);
        AbstractSensorAdapter.DataListener dl = new AbstractSensorAdapter.DataListener()
           {
            @Override
            public void dataReceived(int sensorid, byte[] data)
               {
                // A reply whose third byte is 0x18 triggers a fresh calibration read for the new
                // range.
                if(data[2] == 0x18)
                   {
                    onAdapterConnected();
                   }
               }
           };
        // Sends the chosen mode to the adapter; dl handles its reply.
        wsclient.setSensorRange(0xFF, mode, dl);
        }

    @Override
    public void onAdapterConnected()
       {
        new Thread()
           {
            public void run()
               {
                // The request is delayed by 500 ms on a separate thread; if the sleep is
                // interrupted, the exception is printed and the request still goes out.
                try { Thread.sleep(500); } catch(Exception e) { e.printStackTrace(); }
                AbstractSensorAdapter.DataListenerVariation2 dl2 = new AbstractSensorAdapter.DataListenerVariation2()
                    {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer, Float>> sensorreturns)
                        {
                        for(int i=0; i< SoundLevelSensor.this.getChannelsCount(1); i++) {
                            ChannelParameters cp = new ChannelParameters();
                            // Values arrive five per channel in one flat list, so channel i reads
                            // indices 5i to 5i+4; channel 0 uses 0 to 4.
                            cp.calcA = sensorreturns.get(i * 5).second;
                            cp.calcB = sensorreturns.get(i * 5 + 1).second;
                            cp.calcC = sensorreturns.get(i * 5 + 2).second;
                            cp.B = sensorreturns.get(i * 5 + 3).second;
                            cp.Mx = sensorreturns.get(i * 5 + 4).second;
                            cp.equationType = ChannelParameters.EquationType.et_Offset_Gain;
                            cp.unitType = 0x28;
                            // Each channel gets a new parameter object, which replaces the one
                            // setChannelValues reads.
                            SoundLevelSensor.this.channels.get(i).setCalibrationParameters(cp);
                            }
                        }
                    };
                wsclient.getSensorCalibrationParameters(SoundLevelSensor.this.getChannelsCount(1), dl2);
                }
            }.start();


       }
   }
