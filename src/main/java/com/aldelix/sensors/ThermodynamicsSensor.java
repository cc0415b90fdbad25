/*
 * Reads a thermodynamics board with two NTC temperature channels and one pressure channel, plus a
 * compensation channel that is kept apart from channels. Each frame is a run of little-endian
 * 16-bit words. The first word is a compensation temperature, which the compensation channel's
 * calibration turns into an offset, and the remaining words map to the channels in order. Once the
 * adapter is connected, a background thread downloads one five-value parameter set per word and
 * gives the first to the compensation channel and the rest to channels 0 to 2. createMeasureRange
 * offers °C, °F and K for the temperature channels and hPa or mbar for pressure.
 */
package com.aldelix.sensors;

import android.util.Pair;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.ChannelParameters;

import java.util.ArrayList;

public class ThermodynamicsSensor extends T2Sensor {

    private int[] xpCalibration=new int[] {1,1,0,0,0};

    public ThermodynamicsSensor(WebsocketAdapter wsclient){
       this.wsclient=wsclient;
       compensationchannel=new Channel();
       addChannel(new Channel());
       addChannel(new Channel());
       addChannel(new Channel());
       // One value per channel; the compensation word produces no output slot.
       returnvalues=new double[3];

        if (this.wsclient!=null && this.wsclient.isConnected()){
            onAdapterConnected();
        }

        setCurrentMeasureRange(0,getChannelsCount(0));
    }


    @Override
    public double[] setChannelValues(byte[] rawvalues) {
        int lenght=rawvalues.length;
        // A frame is decoded only when it holds exactly one 2-byte word per getChannelsCount(1)
        // channel; otherwise the old values are only passed again through zero point and range.
        if (getChannelsCount(1) == lenght / 2) {
            int valtmp = (rawvalues[0] & 0xFF);
            valtmp = valtmp | (rawvalues[1] & 0xFF) << 8;
            // Scaled to 0..312 and made signed below; for example, raw 256 gives 312 * 256 / 65535
            // ≈ 1.22.
            double aValue = 312 * (double) valtmp;
            aValue = aValue / 65535;
            double compensation_temperature = 0;
            if (valtmp > 32767) {
                compensation_temperature = aValue - 312;
            } else {
                compensation_temperature = aValue;
            }
            ChannelParameters compensation_parameter = compensationchannel.getCalibrationParameters();
            // Offset-gain line (t - calcC) * calcB + calcA, computed once per frame and passed to
            // both NTC channels.
            double compensation = (compensation_temperature - compensation_parameter.calcC) * compensation_parameter.calcB + compensation_parameter.calcA;
            // The word at byte i belongs to channel i / 2 - 1, so bytes 2, 4 and 6 feed channels
            // 0, 1 and 2.
            for (int i = 2; i < lenght; i += 2) {
                int val = rawvalues[i] & 0xFF;
                val=val|(rawvalues[i+1]&0xff)<<8;
                ChannelParameters channel_parameter = channels.get(i/2 - 1).getCalibrationParameters();
                int channelIter=i / 2 - 1;
                if (channelIter < 2) { //NtC sensors on Thermodynamics board
                    double temp = convertDigitalValue(val);
                    temp = applyTara(temp, compensation, channel_parameter);
                    returnvalues[channelIter]=temp;
                } else { //Pressure sensor
                    // The int product is at most 65535 * 78 = 5,111,730 before the division as
                    // double; full scale 65535 gives 78 / 35 * 1000 ≈ 2228.57.
                    double val2 = (val * 78) / 65535.0; // 78  = Max Pressure , 65535 = Max digital value
                    val2 = val2 / 35; // 35 = Max Voltage -> from 0 ..35 Volt
                    val2 = val2 * 1000;
                    returnvalues[channelIter]=val2;
                }
            }
        }

        returnvalues=applyZeroPointAndMeasureRange();
        return returnvalues;
    }


    @Override
    public void onAdapterConnected() {
        // Waits 500 ms on a separate thread before requesting one parameter set per word of a
        // frame.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                }
                catch (Exception e) {
                }
                AbstractSensorAdapter.DataListenerVariation2 datalistener=new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer,Float>> parameterlist) {
                        int ChannelIter=0;
                        // Set i is read from floats 5i to 5i + 4; set 0 goes to the compensation
                        // channel and set i to channels.get(i - 1).
                        for (int i = 0; i < getChannelsCount(1); i++) {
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
                            // Every downloaded set, including the compensation one, is marked
                            // offset-gain.
                            master.equationType=ChannelParameters.EquationType.et_Offset_Gain;
                            master.unitType=8; //default:ntc103
                            if (i == 0) {
                                compensationchannel.setCalibrationParameters(master);
                            } else {
                                if (i==3) { // Pressure sensor
                                    master.unitType=29;
                                }
                                channels.get(i - 1).setCalibrationParameters(master);
                            }
                        }
                    }
                };
                wsclient.getSensorCalibrationParameters(getChannelsCount(1),datalistener);
            }

        }.start();
    }

    @Override
    public String getChannelUnit(int channel){
        // Channel 2 is the pressure channel; the other channels use the units from T2Sensor.
        if (channel == 2) {
            return "p";
        }
        return super.getChannelUnit(channel);
    }

    @Override
    public int getChannelCalibration(int channel) {
        return xpCalibration[channel];
    }

    @Override
    public int getRealChannelParameterCnt(int chan) {
    // Channel 0 gives 1 and channel 2 gives 3.
    return chan+1;
    }


    @Override
    public void createMeasureRange(){
        super.createMeasureRange();
        // Nesting is sensor, then channel, then selectable units; this sensor adds one entry
        // holding three channel lists in the same order as the output values.
        ArrayList<ArrayList<ArrayList<MeasureRange>>> masterrange=new ArrayList<>();
        //range for Thermodynamics sensor (3-channel version)
        ArrayList<ArrayList<MeasureRange>> masterrangetmp=new ArrayList<>();
        ArrayList<MeasureRange> copylevel1;
        //unit level
        copylevel1 = new ArrayList<>();
        Pair<MeasureRange.ConvertMode,String> tmpump=new Pair<>(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Units.U_DegC).second);
        copylevel1.add(new MeasureRange(tmpump.first,tmpump.second));
        tmpump=new Pair<>(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Units.U_DegF).second);
        copylevel1.add(new MeasureRange(tmpump.first,tmpump.second));
        tmpump=new Pair<>(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Units.U_DegK).second);
        copylevel1.add(new MeasureRange(tmpump.first,tmpump.second));
        masterrangetmp.add(copylevel1);
        //unit level
        copylevel1 = new ArrayList<>();
        tmpump=new Pair<>(MeasureRange.ConvertMode.TEMP_C, getUnitInfo(Units.U_DegC).second);
        copylevel1.add(new MeasureRange(tmpump.first,tmpump.second));
        tmpump=new Pair<>(MeasureRange.ConvertMode.TEMP_F, getUnitInfo(Units.U_DegF).second);
        copylevel1.add(new MeasureRange(tmpump.first,tmpump.second));
        tmpump=new Pair<>(MeasureRange.ConvertMode.TEMP_K, getUnitInfo(Units.U_DegK).second);
        copylevel1.add(new MeasureRange(tmpump.first,tmpump.second));
        masterrangetmp.add(copylevel1);
        //pressure
        copylevel1 = new ArrayList<>();
        // Both pressure units use the mbar conversion, since 1 hPa equals 1 mbar.
        tmpump=new Pair<>(MeasureRange.ConvertMode.PRESSURE_mbar, getUnitInfo(Units.U_hPa).second);
        copylevel1.add(new MeasureRange(tmpump.first,tmpump.second));
        tmpump=new Pair<>(MeasureRange.ConvertMode.PRESSURE_mbar, getUnitInfo(Units.U_mBar).second);
        copylevel1.add(new MeasureRange(tmpump.first,tmpump.second));
        masterrangetmp.add(copylevel1);
        masterrange.add(masterrangetmp);

        // Runs after super.createMeasureRange, so this list is the last one set.
        setMeasureRange(masterrange);

    }

}
