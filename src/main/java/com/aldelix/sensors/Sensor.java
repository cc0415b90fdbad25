/*
 * Base class for measuring sensors: it turns raw channel readings into displayed values and holds
 * the per-channel calibration, measure-range and unit tables. Subclasses decode device bytes in
 * setChannelValues(byte[]) into returnvalues. applyZeroPointAndMeasureRange then snapshots those
 * raw numbers into sensorValues, subtracts each Channel's zero point and converts through that
 * channel's entry in currentMeasureRange. Measure ranges are nested as mode, then channel, then
 * the ranges selectable for that channel, and setCurrentMeasureRange(int, int) picks the first
 * range of each channel for one mode. A static unit table built on first construction maps Units
 * to display strings, and static helpers map sensor IDs to names and icon drawables.
 */
package com.aldelix.sensors;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.LinearLayout;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.ChannelParameters;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.SWRBluetoothActivity;

import java.util.ArrayList;

public abstract class Sensor {
    public final static int idleChannels = 3;
    public final static int minimumChannels = 2;
    public final static int taraAbleChannels = 4;
    public final static int includeInvisibleChannels = 1;
    public final static int notIncludeInvisibleChannels = 0;
    /**
     * Static, so one flag is shared by every Sensor instance rather than kept per sensor.
     */
    public static boolean wasRecording = false;
    /**
     * One entry per channel once set; while it is non-null its length overrides channels.size() in
     * getChannelsCount and selects the conversion in applyMeasureRange.
     */
    protected MeasureRange[] currentMeasureRange;
    /**
     * Indexed as measureRange.get(modeIndex).get(channel).get(rangeIndex); the outer list follows
     * the order of getModes, not the mode numbers themselves.
     */
    protected ArrayList<ArrayList<ArrayList<MeasureRange>>> measureRange;
    /**
     * Static and filled only once, by the first constructor call, so every later Sensor reads the
     * same list through getUnitInfo.
     */
    private static ArrayList<Pair<Sensor.Units, String>> allUnits;
    /**
     * -1 stands for the single default mode that the base getModes reports; findModeNumber treats
     * -1 as mode index 0.
     */
    protected int mode=-1;

    /**
     * Persistent copy of the last values before zero point and measure range are applied; it stays
     * null until the first snapshot.
     */
    private double[] sensorValues = null;
    /**
     * Returns the cached snapshot once one exists; only the first call with nothing cached takes a
     * fresh copy of returnvalues, so later calls see the values saved by the last
     * applyZeroPointAndMeasureRange run.
     */
    public double[] getSensorValues() {
        return ( sensorValues == null ? saveSensorValues() : sensorValues);
    }
    /**
     * Filled by subclasses or setChannelValues; after setChannelValues(double[], boolean) it holds
     * converted values, not raw ones.
     */
    protected double[] returnvalues;
    public double[] getChannelValues() {
        return returnvalues;
    }

    public int getReturnvaluesLength() {
        return returnvalues.length;
    }

    /**
     * Fixed at five slots regardless of the actual channel count.
     */
    protected Integer[] returnRawValues = new Integer[5];
    public Integer[] getRawChannelValues() {
        return returnRawValues;
    }

    /**
     * Copies returnvalues into sensorValues, which must therefore already be non-null. The array
     * is grown when more channels appear and is never shrunk, so slots past a shorter returnvalues
     * keep their old values; e.g. saved length 4 and a new length of 2 leaves entries 2 and 3
     * untouched.
     */
    private double[] saveSensorValues() {
        if(sensorValues == null){
            sensorValues = new double[returnvalues.length];
            for (int i =0;i < sensorValues.length; i++)
                sensorValues[i] = 0;
        }
        // Growth keeps the earlier values in the new leading slots before they are overwritten
        // below.
        if(sensorValues.length < returnvalues.length){
            double[] newValues = new double[returnvalues.length];
            for (int i = 0; i < sensorValues.length; i++ )
                newValues[i] = sensorValues[i];
            sensorValues = newValues;
        }
        for (int i = 0; i < returnvalues.length; i++)
            sensorValues[i] = returnvalues[i];
        return sensorValues;
    }

    /**
     * Snapshots the raw values first so sensorValues keeps the unconverted readings, then returns
     * a new array of converted values without changing returnvalues itself.
     */
    public double[] applyZeroPointAndMeasureRange () {
        saveSensorValues();
        double[] values = new double[returnvalues.length];
        for (int i =0; i < returnvalues.length; i++)
            values[i] = applyZeroPointAndMeasureRange(i);
        return values;
    }

    /**
     * Subtracts the zero point only when a Channel object exists for the index, then converts.
     * Example: raw 20.0, zero point 0.5 and mode TEMP_F give (20.0 - 0.5) * 1.8 + 32 = 67.1.
     */
    private double applyZeroPointAndMeasureRange (int channel) {
        double value = returnvalues[channel];
        // Channels beyond the registered list skip the zero-point step but are still converted.
        if(channel < getChannelsArray().size()){
            Channel currentChannel = getChannelsArray().get(channel);
            value = value - currentChannel.getCalibrationParameters().zeroPoint;
        }
        value = applyMeasureRange (channel,  value );

        return value;
    }


    protected int activeChannel = 0;
    public int getActiveChannel() {
        return activeChannel;
    }
    /**
     * Returns this so calls can be chained.
     */
    public Sensor setActiveChannel(int activeChannel) {
        this.activeChannel = activeChannel;
        return this;
    }

    public void beforeRecordStart() {}
    public void afterRecordStopped() {}
    public void afterStartIdle() {}

    /**
     * Adapter the sensor talks through; it stays null when the no-argument constructor is used,
     * and onAdapterConnected needs it to be set.
     */
    protected AbstractSensorAdapter wsclient;
    protected ArrayList<Channel> channels = new ArrayList<Channel>();

    public AbstractSensorAdapter getWsclient() {
        return wsclient;
    }

    /**
     * this() runs first, so createMeasureRange and any subclass override of it run while wsclient
     * is still null and before subclass field initializers have run.
     */
    public Sensor(AbstractSensorAdapter adapter) {
        this();
        wsclient = adapter;
    }

    /**
     * Clears the current range, installs an empty range tree, builds the shared unit table if
     * needed and lets the subclass fill in its ranges.
     */
    public Sensor() {
        setCurrentMeasureRange((MeasureRange[]) null);
        setMeasureRange(new ArrayList<ArrayList<ArrayList<MeasureRange>>>());
        createUnitList();
        createMeasureRange();
    }

    /**
     * Membership uses Channel.equals, so an equal channel is rejected and false is returned. When
     * the adapter's device reports kind 1, the new channel is also registered with the
     * application, with channels.size() after adding (a 1-based position) passed as both index
     * arguments.
     */
    protected boolean addChannel(Channel c) {
        if(!channels.contains(c)) {
            this.channels.add(c);
            if (getWsclient() != null && getWsclient().getDevice() != null && getWsclient().getDevice().getKindOf() == 1) {
                MainApplication.getMainApplication().addVirtualChannel(channels.size(), getWsclient(), channels.size());
            }
            return true;
        }
        return false;
    }
    
    /**
     * The usage argument does not affect the result here; the count comes from the current measure
     * range when one is set, otherwise from the channel list.
     */
    public int getChannelsCount(int usage){
        if(currentMeasureRange != null)
            return currentMeasureRange.length;
        return channels.size();
    }


    /**
     * The invisibility flag does not change the base count; this overload forwards to
     * getChannelsCount(usage).
     */
    public int getChannelsCount (int usage, int invisibleChannels) {
        return getChannelsCount(usage);
    }

    /**
     * The base list is empty, so isGlobalAppChannelHidden is false for every channel unless a
     * subclass supplies a list.
     */
    public ArrayList<Integer> getGlobalChannels2Hide() {
        return new ArrayList<Integer>();
    }

    public boolean isGlobalAppChannelHidden(int channel) {
        return getGlobalChannels2Hide().contains(channel);
    }



    public abstract int getMaxSampleRateInHz();

    /**
     * A null parameter set passes the value through. With et_Offset_Gain the value is scaled then
     * shifted (Mx 2, B -1, input 5 gives 9); any other equation type only adds B.
     */
    public double applyTara(ChannelParameters tpro, double valin) {
        if (tpro == null) return valin;
        if (tpro.equationType == ChannelParameters.EquationType.et_Offset_Gain) return (valin * tpro.Mx) + tpro.B;
        else return valin + tpro.B;
    }

    public int getActionCNT() {
        return -1;
    }
    public void resetActionAtChannel() {
    }
    public void clearValues () {
    }
    public void clearHistories () {
    }

    public abstract double[] setChannelValues(byte[] data);

    public double[] setChannelValues( int size, int History, double newValue) {
        return null;
    }

    /**
     * Copies element by element, so newValues must not be longer than returnvalues. The converted
     * result then replaces returnvalues, while sensorValues keeps the copied raw input.
     */
    public double[] setChannelValues(double[] newValues, boolean isRecording) {
        for (int i = 0; i < newValues.length; i++)
            returnvalues[i] = newValues[i];
        returnvalues = applyZeroPointAndMeasureRange();
        return returnvalues;
    }
    public Integer[] setRawChannelValues(int index, Integer value) {
        return null;
    }

    public void initSensor(SWRBluetoothActivity activity) {
    }

    public boolean isGateTimePassed() {return true;}
    public boolean getHasGateTime() {return false;}

    public abstract String getChannelUnit(int ChannelIndex);

    public int getCalculatedChannelsCount() {
        return 0;
    }


    public LinearLayout getSettings(Context ctx) {
        return null;
    }



    public void createMeasureRange(){}


    public abstract void setInitializeDefaultMeasureRange();



   public ArrayList<String> modifyFrequencyList(ArrayList<String> o) {
        return null;
	}
        public ArrayList<Integer> rearrangeVirtualChannels(){
            return null;
        }


    public double getDefaultSampleRate(){
        return 1.0d;
    }

    public double getDefaultXAxisRange () {
        return MainApplication.RANGE_X;
    }



    public ArrayList<Channel> getChannelsArray() {
        return channels;
    }

    public MeasureRange[] getCurrentMeasureRange() {
        return currentMeasureRange;
    }

    /**
     * A null or empty list leaves the previous ranges in place; otherwise the list is copied into
     * a fresh array so later changes to the list do not reach the sensor.
     */
    public Sensor setCurrentMeasureRange(ArrayList<MeasureRange> currentMeasureRange) {
        if (currentMeasureRange == null || currentMeasureRange.size() == 0)
            return this;

        MeasureRange[] tmp = new MeasureRange[currentMeasureRange.size()];
        for (int i = 0; i < tmp.length; i++)
            tmp[i] = currentMeasureRange.get(i);
        this.currentMeasureRange = tmp;
        return this;
    }


    /**
     * Assigns directly, null included; a null value makes getChannelsCount fall back to the
     * channel list and turns off the measure-range conversion.
     */
    public void setCurrentMeasureRange(MeasureRange[] currentMeasureRange) {
        this.currentMeasureRange = currentMeasureRange;
    }

    /**
     * Maps the mode number to its position in getModes and builds a new MeasureRange per channel
     * from that mode's first range, copying mode, unit and parameter name. With the base getModes,
     * modeNumber -1 resolves to index 0.
     */
    public void setCurrentMeasureRange(int modeNumber, int numberOfChannels){
        int choosedConvertMode = 0;
        ArrayList<MeasureRange> modeRange = new ArrayList<>();
        ArrayList<ModeInfo> modeInfos = getModes(MainApplication.getMainActivity());
        // When several entries share the number the last one wins, and an unknown number stays at
        // index 0.
        for(int i = 0; i < modeInfos.size(); i++){
            if(modeNumber == modeInfos.get(i).mode){
                choosedConvertMode = i;
            }
        }
        // The chosen mode must hold at least numberOfChannels channel lists, each with one range
        // or more, or ArrayList.get throws.
        for(int m = 0; m < numberOfChannels; m++){
            MeasureRange modeMr = new MeasureRange(getMeasureRange().get(choosedConvertMode).get(m).get(0).getMrmode(), getMeasureRange().get(choosedConvertMode).get(m).get(0).getUnit());
            modeMr.setChannelParamName(getMeasureRange().get(choosedConvertMode).get(m).get(0).getChannelParamName());
            modeRange.add(modeMr);
        }

        setCurrentMeasureRange(modeRange);
    }

    public ArrayList<ArrayList<ArrayList<MeasureRange>>> getMeasureRange() {
        return measureRange;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Sensor setMeasureRange(ArrayList<ArrayList<ArrayList<MeasureRange>>> measureRange) {
        this.measureRange = measureRange;
        return this;
    }

    public enum Units {
        U_DEFAULT,
        U_Num,
        U_Proz,
        U_NumPro10s,
        U_A,
        U_DegC,
        U_dBa,
        U_dBc,
        U_DegF,
        U_g,
        U_hPa,
        U_Hz,
        U_DegK,
        U_kg,
        U_kmProh,
        U_Kts,
        U_l,
        U_lPromin,
        U_lPros,
        U_Lx,
        U_Len_m,
        U_mA,
        U_mBar,
        U_mgProl,
        U_NumPromin,
        U_mN,
        U_mph,
        U_mPros,
        U_mProsSecSquare,
        U_mT,
        U_mV,
        U_mVA,
        U_mvar,
        U_mW,
        U_N,
        U_Ohm,
        U_pH,
        U_ppm,
        U_s,
        U_NumPros,
        U_muS,
        U_muSProcm,
        U_T,
        U_V,
        U_VA,
        U_var,
        U_W,
        U_Wh,
        U_Ws,
        U_Deg,
        U_Col_abs,
        U_mSProcm,
        U_Wprom2,
        U_kPa,
        U_BPM,
        U_Len_cm,
        U_ms,
        U_Deg_s,
        U_Deg_s2,
        U_NTU
    }



    /**
     * Builds the shared unit table once; later constructions find it non-null and skip the whole
     * block.
     */
    private void createUnitList() {
        if(allUnits == null) {
            allUnits = new ArrayList<Pair<Units, String>>();
            allUnits.add(new Pair<Units, String>(Units.U_NTU, "NTU"));
            allUnits.add(new Pair<Units, String>(Units.U_Num, "#"));
            allUnits.add(new Pair<Units, String>(Units.U_Proz, "%"));
            allUnits.add(new Pair<Units, String>(Units.U_NumPro10s, "#/10s"));
            allUnits.add(new Pair<Units, String>(Units.U_A, "A"));
            allUnits.add(new Pair<Units, String>(Units.U_DegC, '\u00B0' + "C"));
            allUnits.add(new Pair<Units, String>(Units.U_dBa, "dBa"));
            allUnits.add(new Pair<Units, String>(Units.U_dBc, "dBc"));
            allUnits.add(new Pair<Units, String>(Units.U_DegF, '\u00B0' + "F"));
            allUnits.add(new Pair<Units, String>(Units.U_Deg, "°"));
            allUnits.add(new Pair<Units, String>(Units.U_Deg_s, "°/s"));
            allUnits.add(new Pair<Units, String>(Units.U_Deg_s2, "°/s²"));
            allUnits.add(new Pair<Units, String>(Units.U_Deg, "°"));
            allUnits.add(new Pair<Units, String>(Units.U_g, "g"));
            allUnits.add(new Pair<Units, String>(Units.U_hPa, "hPa"));
            allUnits.add(new Pair<Units, String>(Units.U_kPa, "kPa"));
            allUnits.add(new Pair<Units, String>(Units.U_Hz, "Hz"));
            allUnits.add(new Pair<Units, String>(Units.U_DegK, "K"));
            allUnits.add(new Pair<Units, String>(Units.U_kg, "kg"));
            allUnits.add(new Pair<Units, String>(Units.U_kmProh, "km/h"));
            allUnits.add(new Pair<Units, String>(Units.U_Kts, "Kts"));
            allUnits.add(new Pair<Units, String>(Units.U_l, "l"));
            allUnits.add(new Pair<Units, String>(Units.U_lPromin, "l/min"));
            allUnits.add(new Pair<Units, String>(Units.U_lPros, "l/s"));
            allUnits.add(new Pair<Units, String>(Units.U_Lx, "lx"));
            allUnits.add(new Pair<Units, String>(Units.U_Len_m, "m"));
            allUnits.add(new Pair<Units, String>(Units.U_Len_cm, "cm"));
            allUnits.add(new Pair<Units, String>(Units.U_mA, "mA"));
            allUnits.add(new Pair<Units, String>(Units.U_mBar, "mBar"));
            allUnits.add(new Pair<Units, String>(Units.U_mgProl, "mg/l"));
            allUnits.add(new Pair<Units, String>(Units.U_NumPromin, "#/min"));
            allUnits.add(new Pair<Units, String>(Units.U_mN, "mN"));
            allUnits.add(new Pair<Units, String>(Units.U_mph, "mph"));
            allUnits.add(new Pair<Units, String>(Units.U_mPros, "m/s"));
            allUnits.add(new Pair<Units, String>(Units.U_mProsSecSquare, "m/s²"));
            allUnits.add(new Pair<Units, String>(Units.U_Wprom2, "W/m²"));
            allUnits.add(new Pair<Units, String>(Units.U_mT, "mT"));
            allUnits.add(new Pair<Units, String>(Units.U_mV, "mV"));
            allUnits.add(new Pair<Units, String>(Units.U_mVA, "mVA"));
            allUnits.add(new Pair<Units, String>(Units.U_mvar, "mvar"));
            allUnits.add(new Pair<Units, String>(Units.U_mW, "mW"));
            allUnits.add(new Pair<Units, String>(Units.U_N, "N"));
            allUnits.add(new Pair<Units, String>(Units.U_Ohm, "Ohm"));
            allUnits.add(new Pair<Units, String>(Units.U_pH, " "));
            allUnits.add(new Pair<Units, String>(Units.U_ppm, "ppm"));
            allUnits.add(new Pair<Units, String>(Units.U_s, "s"));
            allUnits.add(new Pair<Units, String>(Units.U_ms, "ms"));
            allUnits.add(new Pair<Units, String>(Units.U_NumPros, "#/s"));
            allUnits.add(new Pair<Units, String>(Units.U_muS, "µS"));
            allUnits.add(new Pair<Units, String>(Units.U_muSProcm, "µS/cm"));
            allUnits.add(new Pair<Units, String>(Units.U_mSProcm, "mS/cm"));
            allUnits.add(new Pair<Units, String>(Units.U_T, "T"));
            allUnits.add(new Pair<Units, String>(Units.U_Col_abs, "abs"));
            allUnits.add(new Pair<Units, String>(Units.U_V, "V"));
            allUnits.add(new Pair<Units, String>(Units.U_VA, "VA"));
            allUnits.add(new Pair<Units, String>(Units.U_var, "var"));
            allUnits.add(new Pair<Units, String>(Units.U_W, "W"));
            allUnits.add(new Pair<Units, String>(Units.U_Wh, "Wh"));
            allUnits.add(new Pair<Units, String>(Units.U_Ws, "Ws"));
            allUnits.add(new Pair<Units, String>(Units.U_BPM, "#/min"));
            allUnits.add(new Pair<Units, String>(Units.U_DEFAULT, ""));

            // The check compares only counts; when they differ it logs each enum value that has no
            // entry and then a general message, but the table is kept as built.
            if (allUnits.size() != Units.values().length) {
                for (Units thisUnit : Units.values()) {
                    boolean found = false;
                    for (Pair<Units, String> entry : allUnits)
                        if (thisUnit.equals(entry.first)) found = true;
                    if (!found) android.util.Log.e("createUnitList", thisUnit + " missing!");
                }
                android.util.Log.e("createUnitList", "not fully initialized");
            }

        }
    }

    /**
     * Linear search that returns the first pair whose unit matches, so with repeated units only
     * the earliest entry is used; an unlisted unit yields a new (U_DEFAULT, "") pair. The table
     * must already be built, which every constructor ensures.
     */
    public Pair<Units, String> getUnitInfo(Units unit) {
        Pair<Units, String> ret = new Pair<Units, String>(Units.U_DEFAULT, "");
        for (int i = 0; i < allUnits.size(); i++) {
            Pair<Units, String> entry = allUnits.get(i);
            if (entry.first.equals(unit)) {
                ret = entry;
                break;
            }
        }
        return ret;
    }

    // Converts a value into the unit of the channel's current measure range.
    private double applyMeasureRange(int channel, double value) {
        // Applies only when a range is set for this channel; other channels and unlisted modes
        // return the value unchanged.
        if (currentMeasureRange != null && channel < currentMeasureRange.length) {
            switch (currentMeasureRange[channel].getMrmode()) {
                case TEMP_F:
                    // Celsius to Fahrenheit: 25.0 gives 77.0.
                    return value * 1.8 + 32.0;
                case TEMP_K:
                    return value + 273.15;
                case ACCELERATION_g:
                case ACCELERATION_2g:
                case ACCELERATION_4g:
                case ACCELERATION_6g:
                case ACCELERATION_8g:
                case FORCE_kg:
                    // Divides by standard gravity 9.80665: an input of 19.6133 gives 2.0.
                    return value / 9.80665;
                case CONDUCTIVITY_1000000muScm:
                case CONDUCTIVITY_P_200000muScm:
                case SWR_CURR_A:
                    return value / 1000.0;
                case FORCE_g:
                    // Same gravity division scaled by 1000, so 0.0980665 gives 10.0.
                    return value * 1000.0 / 9.80665;
                case O2_Vol_Proz:
                case PARTS_CO2_Vol:
                    return value / 10000.0;
                case VOL_lmin:
                    return value * 60.0;
                case SWR_PRESSURE_mbar:
                case SWR_PRESSURE_hpa:
                    return value * 10.0;
                case SPEED_kmh:
                    // The factor 3.6 turns metres per second into km/h; knots and mph then divide
                    // by 1.852 and 1.60934 km, so 10 m/s gives 36 km/h, about 19.44 kts or 22.37
                    // mph.
                    return value * 3.6;
                case SPEED_kts:
                    return value * 3.6 / 1.852;
                case SPEED_mph:
                    return value * 3.6 / 1.60934;
                case ENERGY_90Deg:
                    // Measured down from 2^15 = 32768 and divided by 10: an input of 32668 gives
                    // 10.0.
                    return (Math.pow(2.0, 15.0) - value) / 10.0;
                case VOLT_mV:
                case CURR_mA:
                case FORCE_mN:
                    return value * 1000.0;
                case SWR_ACCELERATION_80ms2:
                    return value * 9.80665;
                default:
                    return value;
            }
        }
        return value;
    }

    // Index of the given convert mode among the measure ranges of a channel in the current mode.
    public byte findModeNumber(int channel, MeasureRange.ConvertMode convertMode) {
        // A mode of -1 reads mode index 0; other mode values are used directly as the outer list
        // index.
        int modeIndex = (mode == -1 ? 0 : mode);
        ArrayList<MeasureRange> ranges = measureRange.get(modeIndex).get(channel);
        byte number = 0;
        // Stops at the first range with the requested convert mode; if no range matches,
        // ranges.get runs past the end and throws IndexOutOfBoundsException.
        while (ranges.get(number).getMrmode() != convertMode)
            number++;
        return number;
    }

    /**
     * Builds a tree with one mode holding one channel that offers two DEFAULT ranges with an empty
     * unit, installs it, then selects mode 0. The base getModes has no mode 0, so index 0 is used,
     * and the channel count must not exceed the single channel list created here.
     */
    public void SAMPLEcreateMeasureRange() {
        ArrayList<ArrayList<ArrayList<MeasureRange>>> modes = new ArrayList<ArrayList<ArrayList<MeasureRange>>>();
        ArrayList<Pair<MeasureRange.ConvertMode, String>> modeUnits = new ArrayList<Pair<MeasureRange.ConvertMode, String>>();
        ArrayList<ArrayList<MeasureRange>> channelRanges = new ArrayList<ArrayList<MeasureRange>>();
        ArrayList<MeasureRange> ranges = new ArrayList<MeasureRange>();
        Pair<MeasureRange.ConvertMode, String> first = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.DEFAULT, getUnitInfo(Units.U_DEFAULT).second);
        ranges.add(new MeasureRange(first.first, first.second));
        modeUnits.add(first);
        Pair<MeasureRange.ConvertMode, String> second = new Pair<MeasureRange.ConvertMode, String>(MeasureRange.ConvertMode.DEFAULT, getUnitInfo(Units.U_DEFAULT).second);
        ranges.add(new MeasureRange(second.first, second.second));
        channelRanges.add(ranges);
        modes.add(channelRanges);
        setMeasureRange(modes);
        setCurrentMeasureRange(0, getChannelsCount(0));
    }

    /**
     * The base sensor reports no channels that offer a tare button.
     */
    public int[] showTareButton() {
        return new int[]{};
    }

    /**
     * Tares by lowering the channel's offset B by its current reading, so that reading maps to
     * zero through the offset. Example: B 0.5 and reading 2.0 give B = -1.5. A missing channel or
     * parameter set only logs an error.
     */
    public void setTareForChannel(int channel) {
        if (channels.size() > channel) {
            Channel c = channels.get(channel);
            if (c != null) {
                ChannelParameters parameters = c.getCalibrationParameters();
                if (parameters != null && returnvalues.length > channel)
                    parameters.B += (float) (returnvalues[channel] * -1.0);
                else if (parameters == null)
                    Log.e("Sensor", "ChannelParameters for channel " + channel + " are null");
                else if (returnvalues.length < channel)
                    Log.e("Sensor", "returnvalues.length is " + returnvalues.length + " channel requested was " + channel);
            } else {
                Log.e("Sensor", "channel " + channel + " is null");
            }
        } else {
            Log.e("Sensor", "channel " + channel + " not in channels list which is of size: " + channels.size());
        }
    }



    /**
     * Sensor IDs below SWRAdapter.SWRSENSORS that have no case here give "Unknown Sensor"; IDs at
     * or above it are named by SWRAdapter.devID2Klartext. Several IDs share a name, such as 15 and
     * 39 for CO2 or 4 and 38 for Acceleration.
     */
    public static String getSensorName(int sensorID) {
        switch (sensorID) {
            case 14:
                return "Pulse";
            case 16:
                return "Tesla";
            case 25:
                return "Motion";
            case 13:
                return "Thermodynamics";

            case 3:
                return "Temperature";
            case 5:
                return "Electricity";
            case 7:
                return "Force 4 N";
            case 8:
                return "Force 40 N";
            case 37:
                return "Force 10 N";
            case 12:
                return "2x Temperature";
            case 11:
                return "pH";
            case 4:
            case 38:
                return "Acceleration";
            case 23:
                return "Spirometry";
            case 32:
                return "Oxygen";
            case 24:
                return "Radioactivity";
            case 18:
                return "Timer Counter";
            case 19:
                return "Dropcounter";
            case 20:
                return "Energy";
            case 39:
                return "CO2";
            case 15:
                return "CO2";
            case 30:
                return "Skin resistance";
            case 6:
                return "Weather";
            case 26:
                return "Pressure";
            case 2:
                return "Voltage";

            case 1:
                return "Chemistry";
            case 31:
                return "Forceplate";
            case 29:
                return "Sound level";
            case 17:
                return "Electrophysiology";
            case 9:
                return "Conductivity+";
            case 10:
                return "Conductivity";
            case 35:
                return "Colorimeter";

            case 0:
                return "Accelerometer (internal)";

            default:
                return (sensorID >= SWRAdapter.SWRSENSORS ? SWRAdapter.devID2Klartext(sensorID) : "Unknown Sensor");
        }
    }

    /**
     * The base sensor has a single mode, number -1 named "default", which is why mode index 0 is
     * the fallback in the range lookups.
     */
    public ArrayList<ModeInfo> getModes(Context appContext) {
        ArrayList<ModeInfo> modeInfo = new ArrayList<ModeInfo>();
        modeInfo.add(new ModeInfo(-1, "default"));
        return modeInfo;
    }

    /**
     * Only stores the number; the current measure range is not rebuilt, so callers also need
     * setCurrentMeasureRange(int, int) to switch ranges.
     */
    public void setMode(int newMode){
        mode = newMode;
    }
    public int getMode(){
        return mode;
    }


    public int getRealChannelParameterCnt(int calculatedChannelParameterCnt) {
        return calculatedChannelParameterCnt;
    }


    public void switchChannelColor( int key) {
    }

    public String getConfigText( Context context ){
        return "";
    }



    public int getChannelCalibration(int ch) {
        return -1;
    }



    public void disconnect() {

    }

    // Loads five calibration values per channel from the adapter after a short delay.
    public void onAdapterConnected() {
        // Runs on its own thread and waits 500 ms first, with any interruption of the sleep
        // ignored, before asking the adapter for calibration data; wsclient must be non-null by
        // then.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                } catch (Exception e ) {}
                AbstractSensorAdapter.DataListenerVariation2 listener = new AbstractSensorAdapter.DataListenerVariation2() {
                    @Override
                    public void dataReceived(ArrayList<Pair<Integer, Float>> data) {
                        for (int i = 0; i < getChannelsCount(1); i++) {
                            ChannelParameters c = new ChannelParameters();
                            c.calcA = data.get(i * 5 + 0).second;
                            c.calcB = data.get(i * 5 + 1).second;
                            c.calcC = data.get(i * 5 + 2).second;
                            c.B = data.get(i * 5 + 3).second;
                            c.Mx = data.get(i * 5 + 4).second;
                            channels.get(i).setCalibrationParameters(c);
                        }
                    }
                };
                wsclient.getSensorCalibrationParameters(getChannelsCount(1), listener);
            }
        };
        t.start();
    }

    public void setChangeMeasureRange(){

    }

   public double[] setChannelValues(int channel, double newValue) {
        return null;
    }

    /**
     * The array holds the axis name, its unit and its symbol.
     */
    public String[] getXaxisLabel(){
        return new String[]{"Time", "s", "t"};
    }

    /**
     * Accepts both the small sensor IDs used by getSensorName and four-digit codes, with several
     * codes sharing one drawable; any code without a case returns -1, so callers must check for it
     * before loading a resource.
     */
    public static int getSensorIconResource(int sensorcode ) {
        switch (sensorcode) {
            case 24:
            case 1098:
                return R.drawable.su_radioactivity;
            case 1151:
                return R.drawable.su_widerangetempx2;
            case 1152:
                return R.drawable.su_surfacetempx2;
            case 1:
                return R.drawable.su_chemie;
            case 1007:
                return R.drawable.su_force2x;
            case 8:
                return R.drawable.su_dorce40n;
            case 37:
            case 7:
                return R.drawable.su_dorce4n;
            case 3:
            case 1030:
            case 1041:
            case 1061:
            case 1153:
                return R.drawable.su_temperature;
            case 5:
                return R.drawable.su_strom;
            case 1018:
                return R.drawable.su_current;
            case 1060:
                return R.drawable.su_voltage;
            case 6:
                return R.drawable.su_weather;
            case 11:
                return R.drawable.su_ph;
            case 30:
                return R.drawable.su_skinresistance;
            case 1023:
            case 1028:
            case 32:
                return R.drawable.su_o2;
            case 17:
            case 1027:
                return R.drawable.su_elektrophysiology;
            case 12:
                return R.drawable.su_2xtemperature;
            case 1021:
                return R.drawable.su_orp2x;
            case 1042:
                return R.drawable.su_ammonium2x;
            case 1043:
                return R.drawable.su_nitrat2x;
            case 1044:
                return R.drawable.su_calcium2x;
            case 1040:
                return R.drawable.su_chloride2x;
            case 1063:
                return R.drawable.su_potassium2x;
            case 35:
            case 1036:
            case 1137:
            case 1135:
            case 1136:
            case 1138:
            case 1139:
            case 1140:
            case 1141:
            case 1142:
            case 1143:
            case 1144:
            case 1145:
            case 1146:
                return R.drawable.su_colorimeter;
            case 31:
                return R.drawable.su_forceplate;
            case 19:
            case 1096:
                return R.drawable.su_dropcounter;
            case 26:
            case 1001:
                return R.drawable.su_pressure;
            case 29:
                return R.drawable.su_sound;
            case 9:
                return R.drawable.su_conductivity_plus;
            case 10:
            case 1106:
            case 1107:
                return R.drawable.su_conductivity;
            case 18:
                return R.drawable.su_timer_counter;
            case 20:
                return R.drawable.su_energy;
            case 23:
            case 1148:
            case 1121:
                return R.drawable.su_spirometry;
            case 4:
            case 38:
            case 1105:
                return R.drawable.su_acceleration;
            case 1020:
                return R.drawable.su_ph;
            case 1078:
            case 14:
                return R.drawable.su_pulse;
            case 15:
            case 39:
            case 1076:
            	return R.drawable.su_co2;
            case 16:
            case 1003:
                return R.drawable.su_tesla;
            case 1031:
                return R.drawable.su_humidity;
            case 25:
            case 1108:
                return R.drawable.su_motion;
            case 1097:
            case 1150:
                return R.drawable.su_photogate;
            case 1113:
                return R.drawable.su_rotarymotion2x;
            case 13:
                return R.drawable.su_thermodynamics;
            case 1104:
                return R.drawable.su_light;
            case 1149:
                return R.drawable.su_thermocouple2x;
        }
        return -1;
    }
}
