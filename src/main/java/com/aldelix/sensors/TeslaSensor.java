/*
 * Reads a magnetic flux density sensor through a websocket adapter, with one channel, three
 * measuring ranges and a DC/AC mode. Once the adapter is connected, a background thread downloads
 * one calibration set per range into parameters. setChannelValues decodes each 16-bit sample with
 * the set for the current range, and uses the channel's own parameters while a slot is still
 * empty. setRange and setMode send a combined range/mode code to the device, and on its reply a
 * command derived from that range's calcA. The decode and download paths both lock on parameters.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.R;

import java.util.ArrayList;

public class TeslaSensor extends Sensor {
    private double aValue;
    public TeslaSensor(WebsocketAdapter adapter) {
        super(adapter);
        addChannel(new Channel());
        returnvalues=new double[getChannelsCount(1)];
        if (wsclient!=null && wsclient.isConnected()){
            onAdapterConnected();
        }
    }

    /**
     * One slot per range, indexed by range number minus one; a slot stays null until the download
     * or setChannelValues fills it.
     */
    private ChannelParameters[] parameters=new ChannelParameters[3];
    private final int oneT=1;
    private final int onehundredmT=2;
    private final int tenmT=3;
    /**
     * Range numbers run from 1 to 3 and index parameters as range - 1; the sensor starts in range
     * 2.
     */
    private int messbereich=onehundredmT;
    private int[] xpCalibration=new int[] {1,0,0,0,0};

    @Override
    public int getMaxSampleRateInHz() {
        return 5;
    }


    @Override
    public double getDefaultSampleRate() {
        return 5;
    }

    @Override
    public int[] showTareButton() {
        return new int[]{0};
    }

    @Override
    public int getChannelCalibration(int channel) {
        return xpCalibration[channel];
    }

    private int rawval;

    @Override
    public double[] setChannelValues(byte[] rawvalues) {
        ChannelParameters current;
        synchronized (parameters) {
            for (int i=0;i<getChannelsCount(0);i++){
                // Fills slots not yet set by the calibration download with the channels' own
                // parameters, and only for the first getChannelsCount(0) slots.
                if (parameters[i]==null) {
                    parameters[i]=channels.get(i).getCalibrationParameters();
                }
            }
            // Taken under the same lock the download thread holds when it stores a new set.
            current=parameters[messbereich-1];
        }
        // With no set for this range yet, the previous values are returned unchanged.
        if (current==null) {
            return returnvalues;
        }
        // Little-endian 16-bit word, masked so the bytes are not sign-extended, giving 0 to 65535.
        rawval=(rawvalues[0]&0x000000ff);
        rawval|=((rawvalues[1]&0x000000ff)<<8);
        Log.i("TESLA","raw: "+rawval);
        // The int product stays below 2^31 (4920 * 65535 = 322,432,200); for example, raw 1000
        // gives 4920000 / 65535 ≈ 75.07, and 0.07507 after the division by 1000.
        aValue=(4920* rawval);
        aValue=(aValue/65535);

        // Signed Value
        if (rawval>32767){
            // Treats the word as two's complement: raw 32768 gives about 2460.04 - 4920 =
            // -2459.96.
            aValue-=4920;
        }


        aValue=aValue/1000;
        // Uses the slot for the current range, filled either by the download or the loop above.
        aValue= aValue*current.calcB; // Imperical calibration constant
        aValue=-1*aValue;

        returnvalues[0]=aValue;

        returnvalues=applyZeroPointAndMeasureRange();
        return returnvalues;
    }

    @Override
    public String getChannelUnit(int channel) {
        return "B";
    }

    @Override
    public void onAdapterConnected() {
        // Waits 500 ms on a separate thread before requesting calibration, so the caller does not
        // block.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                }
                catch (Exception e) {
                }
                AbstractSensorAdapter.DataListenerVariation2 datalistener = new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer, Float>> parameterlist) {
                        int ChannelIter=0;
                        // Expects at least 15 floats, five per range in the order calcA, calcB,
                        // calcC, B, Mx; slot i holds range i + 1.
                        for (int i=0;i<3;i++) {
                            ChannelParameters master = new ChannelParameters();
                            master.calcA = parameterlist.get(ChannelIter).second;
                            ChannelIter++;
                            master.calcB = parameterlist.get(ChannelIter).second;
                            ChannelIter++;
                            master.calcC = parameterlist.get(ChannelIter).second;
                            ChannelIter++;
                            master.B = parameterlist.get(ChannelIter).second;
                            ChannelIter++;
                            master.Mx = parameterlist.get(ChannelIter).second;
                            ChannelIter++;
                            synchronized (parameters) {
                                parameters[i] = master;
                            }
                        }
                    }
                };
                wsclient.getSensorCalibrationParameters(3, datalistener);
            }

        }.start();
    }

    public void setRange(int range) {
        messbereich=range;

        // The device code is range + 3 * mode; for example, AC (mode 1) in range 2 gives 5.
        int tmpmode=mode*3;

        AbstractSensorAdapter.DataListener sensorlistener=new AbstractSensorAdapter.DataListener() {
            @Override
            public void dataReceived(int command, byte[] data) {
                // Reads messbereich when the reply arrives and sends nothing if that range has no
                // set yet; the command value is calcA truncated to int plus 8192.
                if (parameters[messbereich-1]!=null) {
                    wsclient.setSensorCommand(1, ((int) parameters[messbereich - 1].calcA + 8192));
                }
            }
        };

        wsclient.setSensorRange(1, range+tmpmode, sensorlistener);
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // Resends the current range because the code that setRange sends includes the mode.
        setRange(messbereich);
    }

    @Override
    public ArrayList<ModeInfo> getModes(Context context) {
        ArrayList<ModeInfo> modes=new ArrayList<>();
        ModeInfo tmpInfo=new ModeInfo(0,"DC",R.drawable.tesla_dc_des,R.drawable.tesla_dc_sel);
        modes.add(tmpInfo);
        tmpInfo=new ModeInfo(1,"AC",R.drawable.tesla_ac_des,R.drawable.tesla_ac_sel);
        modes.add(tmpInfo);
        return modes;
    }

    @Override
    public void setInitializeDefaultMeasureRange() {

    }
}
