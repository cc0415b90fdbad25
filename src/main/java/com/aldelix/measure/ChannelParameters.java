/*
 * Mutable holder of one channel's calibration and trim coefficients, zero point, equation type and
 * unit type, with nested classes of int codes for units and equation types; toString prints every
 * field except zeroPoint.
 */
package com.aldelix.measure;

/**
 * The defaults leave a value unchanged under both formulas in the field comments. calcA 0, calcB
 * 1, calcC 0 map x to x, while calcA 0.5 and calcB 2 would map 3 to 6.5. Mx 1 and B 0 keep (x + B)
 * * Mx equal to x. unitType defaults to 0, which is not a MasterUnitType code since those start at
 * 1. equationType defaults to 0, which equals et_OnlyOffset.
 */
public class ChannelParameters {
    /** channel calibration calcA + calcB * x + calcC * x^2 */
    public float calcA = 0f, calcB = 1.f, calcC = 0f;
    /** channel trimming e.g., sensible for cobra4 sensors -> value (x + B) * Mx */
    public float Mx = 1f, B = 0.f;
    /** channel calibration zaro point, minus value of value returned */
    public double zeroPoint = 0;
    /** EquationType see EquationType class (ONLY_OFFSET; OFFSET_GAIN) */
    public int equationType;
    
    /** type of displaying values in physics decimals (m, m/s, Pa, V, ...) and a combobox list */
    public int unitType;
    
    
    /**
     * Holds only int constants, numbered 1 to 42 without gaps, with u_None as 1.
     */
    public class MasterUnitType {
        public static final int u_None                    = 1;
        public static final int u_Time_NanoSecond         = 2;
        public static final int u_Time_MicroSecond        = 3;
        public static final int u_Time_MilliSecond        = 4;
        public static final int u_Time_Second             = 5;
        public static final int u_Time_Minute             = 6;
        public static final int u_Time_Hour               = 7;
        public static final int u_Temperature_Celsius     = 8;
        public static final int u_Temperature_Kelvin      = 9;
        public static final int u_Temperature_Fahrenheit  = 10;
        public static final int u_Voltage_V               = 11;
        public static final int u_Current_A               = 12;
        public static final int u_ActivePower_W           = 13;
        public static final int u_ElectricWork_Wh         = 14;
        public static final int u_ElectricWork_Ws         = 15;
        public static final int u_Voltage_mV              = 16;
        public static final int u_Current_mA              = 17;
        public static final int u_Conductivity_MicroSiemens = 18;
        public static final int u_Acceleration_M_s2       = 19;
        public static final int u_Acceleration_g          = 20;
        public static final int u_ActivePower_mW          = 21;
        public static final int u_Potential_pH       = 22;
        public static final int u_Transmittance           = 23;
        public static final int u_Absorbance              = 24;
        public static final int u_Frequency_Hz            = 25;
        public static final int u_ApparentPower_VA        = 26;
        public static final int u_ReactivePower_var       = 27;
        public static final int u_PhaseShift_PHI          = 28;
        public static final int u_Pressure_hPa            = 29;
        public static final int u_Humidity_percent        = 30;
        public static final int u_Luminance_lux           = 31;
        public static final int u_Location_m              = 32;
        public static final int u_Speed_m_s               = 33;
        public static final int u_Force_N                 = 34;
        public static final int u_Conductivity_MilliSiemens = 35;
        public static final int u_Force_mn                = 36;
        public static final int u_Force_g                 = 37;
        public static final int u_Force_Kg                = 38;
        public static final int u_Concentration_ppm       = 39;
        public static final int u_Sound_db                = 40;
        public static final int u_Volume_l_s              = 41;
        public static final int u_Volume_l                = 42;
    }
    
    /**
     * Also holds only constants; et_OnlyOffset is 0, the equationType a new ChannelParameters
     * starts with.
     */
    public class EquationType {
        public static final int et_OnlyOffset = 0;
        public static final int et_Offset_Gain = 1;
    }
    
    @Override
    public String toString() {
        return "calcA: " + calcA + " calcB: " + calcB + " calcC: " + calcC + " Mx: " + Mx + " B: " + B + " equationType: " + equationType + " unitType: " + unitType;
    }
}
