/*
 * Describes one measuring range of a sensor channel: a ConvertMode, a display name for that mode,
 * a unit string, an optional channel parameter name and a growable list of calibration factors
 * addressed by index. The display name comes from a static table that all instances share. The
 * first MeasureRange constructed fills that table, and later constructions leave it as it is. The
 * full constructors run the no-arg constructor first, so the name lookup never reads a null table.
 * Setters return this so several can be chained.
 */
package com.aldelix.sensors;

import android.util.Log;

import java.util.HashMap;

public class MeasureRange
{
 /**
  * Range and unit modes a channel can be put into. The trailing numbers equal each constant's
  * ordinal(), which follows declaration order. Inserting a constant anywhere but the end shifts
  * the ordinal of every constant after it. Each new constant also needs an entry in
  * setConvertModeName.
  */
 public enum ConvertMode
 {
   DEFAULT,           //0
   ACCELERATION_g,    //1
   ACCELERATION_2g,   //2
   ACCELERATION_4g,   //3
   ACCELERATION_8g,   //4
   ACCELERATION_20ms2,//5
   ACCELERATION_40ms2,//6
   ACCELERATION_80ms2,//7
   ACCELERATION_ms2,  //8
   COLORIMETER,       //9
   CONDUCTIVITY_muScm,//10
   ACCELERATION_6g,   //11
   ACCELERATION_60ms2,//12
   COUNTER,           //13
   COUNTER_10s,       //14
   COUNTER_min,       //15
   COUNTER_s,         //16
   CURR_A,            //17
   CURR_mA,           //18
   FORCE_g,           //19
   FORCE_kg,          //20
   FORCE_mN,          //21
   FORCE_N,           //22
   FREQ_Hz,           //23
   HUMIDITY_,         //24
   LEN_m,             //25
   LIGHT_Lx,          //26
   PARTS_ppm,         //27
   PH_mV,             //28
   PH_PH,             //29
   POWER_mVA,         //30
   POWER_mvar,        //31
   POWER_mW,          //32
   POWER_VA,          //33
   POWER_var,         //34
   POWER_W,           //35
   POWER_Wh,          //36
   POWER_Ws,          //37
   PRESSURE_hpa,      //38
   PRESSURE_mbar,     //39
   RESIST_ms,         //40
   RES_R,             //41
   SOUND_dBa,         //42
   SOUND_dBc,         //43
   SPEED_kmh,         //44
   SPEED_kts,         //45
   SPEED_mph,         //46
   SPEED_ms,          //47
   TEMP_C,            //48
   TEMP_F,            //49
   TEMP_K,            //50
   TESLA_mT,          //51
   TESLA_T,           //52
   TIME_s,            //53
   VOL_,              //54
   VOL_l,             //55
   VOL_lmin,          //56
   VOL_ls,            //57
   VOL_mgl,           //58
   VOLT_mV,           //59
   VOLT_V,            //60
   ENERGY_30V,        //61
   ENERGY_1000mV,     //62
   ENERGY_6A,         //63
   ENERGY_600mA,      //64
   ENERGY_180W,       //65
   ENERGY_18W,        //66
   ENERGY_6000mW,     //67
   ENERGY_600mW,      //68
   ENERGY_1000Ws,     //69
   ENERGY_10000Ws,    //70
   ENERGY_18VA,       //71
   ENERGY_180VA,      //72
   ENERGY_600mVA,     //73
   ENERGY_180var,     //74
   ENERGY_18var,      //75
   ENERGY_6000mvar,   //76
   ENERGY_600mvar,    //77
   ENERGY_90Deg,      //78
   ENERGY_100Wh,      //79
   ENERGY_10000Wh,    //80
   ENERGY_6000Hz,     //81
   ENERGY_6000mVA,    //82
   PARTS_CO2_Vol,     //83
   O2_Vol_mgl,        //84
   CONDUCTIVITY_2500muScm,//85
   CONDUCTIVITY_45000muScm,//86
   CONDUCTIVITY_1000000muScm,//87
   CONDUCTIVITY_P_2000muScm,//88
   CONDUCTIVITY_P_20000muScm,//89
   CONDUCTIVITY_P_200000muScm,//90
   CONDUCTIVITY_P_2mScm,//91
   CONDUCTIVITY_P_20mScm,//92
   CONDUCTIVITY_P_200mScm,//93
   O2_Vol_Proz,       //94
   SWR_ACCELERATION_80ms2, //95
   BESTRAHLUNGSSTAERKE,    //96
   SWR_PRESSURE_kpa,  //97
   SWR_PRESSURE_hpa, //98
   SWR_PRESSURE_mbar,//99
   MAGNET_FLUSSDICHTE,//100
   SWR_CURR_A,        //101
   SWR_CURR_mA,       //102
   PULSE,             //103
   LEN_cm,            //104
   TIME_ms,           //105
   SWR_ACCELERATION_8g,//106
   SWR_DEGREES,        //107
 }

 // Eine Tabelle mit den Anzeigenamen der Messbereiche
 static HashMap<ConvertMode, String> convertModeName;

 /**
  * DEFAULT, together with the empty name and unit below, is what the no-arg constructor leaves
  * behind.
  */
 private ConvertMode mrmode = ConvertMode.DEFAULT;
 private String mrModeName = "";
 private String unit = "";
 /**
  * Stays null unless the three-argument constructor or setChannelParamName assigns it.
  */
 private String channelParamName = null;
 
 /**
  * Calibration factors by index. It is null until the first setCalkFactors call and afterwards
  * holds at least index+1 entries. Slots skipped when the array grew hold 0.0.
  */
 private double[] calkFactors;
 


  /**
   * Only makes sure the shared name table exists; mode, names and unit keep their defaults and no
   * calibration array is created.
   */
  public MeasureRange()
  {
    setConvertModeName();
  }

  /**
   *
   * @param mrmode the mertodenumber
   * @param unit the unit to display
   */
  public MeasureRange(ConvertMode mrmode, String unit)
  {
    // Must come first, because it fills the shared table that the name lookup below reads.
    this();
    setMrmode(mrmode);
    // The name is looked up by mode, not derived from unit; modes mapped to "" end up with an
    // empty name.
    setMrModeName(getConvertModeName(mrmode));
    setUnit(unit);
    // Every range built through this constructor starts with calkFactors = [1.0].
    setCalkFactors(1, 0);
    
    
  }

  /**
   *
   * @param mrmode the mertodenumber
   * @param unit the unit to display
   * @param channelParamName the channel param name assigned to this measure range
   */
  public MeasureRange(ConvertMode mrmode, String unit, String channelParamName)
  {
    // Runs the two-argument constructor, so the name lookup and the default factor are already in
    // place.
    this(mrmode,unit);
    setChannelParamName(channelParamName);
  }
  
  public MeasureRange(ConvertMode mrmode, String unit, double calkFactor1, int calkFactorIndex)
  {
    this(mrmode,unit);
    // Applied after the default, so index 0 replaces the 1.0 and a larger index grows the array;
    // for example, factor 2.5 at index 2 gives [1.0, 0.0, 2.5].
    setCalkFactors(calkFactor1, calkFactorIndex);
  }

  public String getMrModeName() {
    return mrModeName;
  }

  public MeasureRange setMrModeName(String mrModeName) {
    this.mrModeName = mrModeName;
    return this;
  }

  public ConvertMode getMrmode() {
    return mrmode;
  }

  /**
   * Only the mode changes; mrModeName keeps the text looked up for the earlier mode unless
   * setMrModeName is also called.
   */
  public MeasureRange setMrmode(ConvertMode mrmode) {
    this.mrmode = mrmode;
    return this;
  }

  public String getUnit() {
    return unit;
  }

  public MeasureRange setUnit(String unit) {
    this.unit = unit;
    return this;
  }

  /**
   * Returns null for a mode that has no entry in the table.
   */
  private String getConvertModeName(ConvertMode m)
  {
   return convertModeName.get(m);
  }
  
  
  /**
   * Out-of-range indices, negative ones included, yield 1.0 rather than an exception, while
   * in-range slots return what is stored. After setCalkFactors(2.5, 3) on [1.0], reading index 2
   * gives 0.0 and reading index 4 gives 1.0.
   */
  public double getCalkFactors(int index)
  {
	  if (index >= 0 && index < calkFactors.length)
		  return calkFactors[index];
	  else return 1.0;
  }

  /**
   * Writes calkFactor at index. When the array is too short it grows to exactly index+1 and keeps
   * every existing value.
   */
  public MeasureRange setCalkFactors(double calkFactor, int index)
  {
    // The null branch covers ranges made with the no-arg constructor.
    if (calkFactors != null)
    {
      if (index < calkFactors.length)
        this.calkFactors[index] = calkFactor;
      else
      {
        // Example: [1.0] with index 3 becomes a new array of length 4. The loop copies 1.0 into
        // slot 0, slot 3 gets the factor, and slots 1 and 2 stay 0.0.
        double tmpCalkFactors[] = new double[index + 1];
        tmpCalkFactors[index] = calkFactor;
        for (int i = 0; i < calkFactors.length; i++)
          tmpCalkFactors[i] = calkFactors[i];
        calkFactors = tmpCalkFactors;
      }
    }
    else
    {
      // Same padding as above: index 2 gives [0.0, 0.0, factor].
      calkFactors = new double[index + 1];
      calkFactors[index] = calkFactor;
    }
    return this;
  }

  /**
   * returns the channel param name assigned to this measure range
   * or null if there's no explicit assignment
   * @return the channel param name or null
   */
  public String getChannelParamName()
  {
	  return this.channelParamName;
  }
  
  /**
   * assign the given channel aparam name to this measure range
   * @param name
   * @return this measure range
   */
  public MeasureRange setChannelParamName(String name)
  {
	  this.channelParamName = name;
	  return this;
  }
  
  /**
   * Füllt einmalig die Tabelle der Anzeigenamen und meldet fehlende Einträge
   */

  void setConvertModeName()
  {
    if(convertModeName==null)
    {
      // Keyed by ConvertMode; the values are the texts getConvertModeName returns and the
      // constructors store as mrModeName.
      convertModeName = new HashMap();
      convertModeName.put(MeasureRange.ConvertMode.DEFAULT,           "DEFAULT");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_g,    "ACCELERATION_g");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_2g,   "-2..2 g");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_4g,   "-4..4 g");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_6g,   "-6..6 g");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_8g,   "-8..8 g");
      // Different modes may share a display text, as the two -8..8 g entries do, so the name alone
      // does not identify the mode.
      convertModeName.put(MeasureRange.ConvertMode.SWR_ACCELERATION_8g,"-8..8 g");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_20ms2,"-20..20 m/s\u00B2");
      convertModeName.put(MeasureRange.ConvertMode.BESTRAHLUNGSSTAERKE,"-20..20 W/m\u00B2");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_40ms2,"-40..40 m/s\u00B2");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_60ms2,"-60..60 m/s\u00B2");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_80ms2,"-80..80 m/s\u00B2");
      convertModeName.put(MeasureRange.ConvertMode.SWR_ACCELERATION_80ms2, "-80..80 m/s\u00B2");
      convertModeName.put(MeasureRange.ConvertMode.ACCELERATION_ms2,  "ACCELERATION_ms2");
      // An empty string is a valid entry: it counts toward the completeness check below but gives
      // the range no display name.
      convertModeName.put(MeasureRange.ConvertMode.COLORIMETER,       "");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_muScm,"Auto-Mode");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_2500muScm,
							    "0..2500 \u00B5S/cm");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_45000muScm,
							    "0..45000 \u00B5S/cm");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_1000000muScm,
							    "0..1000 mS/cm");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_P_2000muScm,
							    "0,2..2000 \u00B5S/cm");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_P_20000muScm,
							    "10..20000 \u00B5S/cm");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_P_200000muScm,
							    "100..200000\u00B5S/cm");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_P_2mScm,
							    "0,002..2 mS/cm");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_P_20mScm,
							    "0,01..20 mS/cm");
      convertModeName.put(MeasureRange.ConvertMode.CONDUCTIVITY_P_200mScm,
							    "0,1..200 mS/cm");
      convertModeName.put(MeasureRange.ConvertMode.COUNTER,           "COUNTER");
      convertModeName.put(MeasureRange.ConvertMode.COUNTER_10s,        "COUNTER_10s");
      convertModeName.put(MeasureRange.ConvertMode.COUNTER_min,        "COUNTER_min");
      convertModeName.put(MeasureRange.ConvertMode.COUNTER_s,          "COUNTER_s");
      convertModeName.put(MeasureRange.ConvertMode.PULSE,              "PULSE");
      convertModeName.put(MeasureRange.ConvertMode.CURR_A,             "");
      convertModeName.put(MeasureRange.ConvertMode.CURR_mA,            "");
      convertModeName.put(MeasureRange.ConvertMode.SWR_CURR_A,         "");
      convertModeName.put(MeasureRange.ConvertMode.SWR_CURR_mA,        "");
      convertModeName.put(MeasureRange.ConvertMode.MAGNET_FLUSSDICHTE, "");
      convertModeName.put(MeasureRange.ConvertMode.FORCE_g,            "");
      convertModeName.put(MeasureRange.ConvertMode.FORCE_kg,           "");
      convertModeName.put(MeasureRange.ConvertMode.FORCE_mN,           "");
      convertModeName.put(MeasureRange.ConvertMode.FORCE_N,            "");
      convertModeName.put(MeasureRange.ConvertMode.FREQ_Hz,            "Hz");
      convertModeName.put(MeasureRange.ConvertMode.HUMIDITY_,          "HUMIDITY_");
      convertModeName.put(MeasureRange.ConvertMode.LEN_m,              "LEN_m");
      convertModeName.put(MeasureRange.ConvertMode.LEN_cm,             "LEN_cm");
      convertModeName.put(MeasureRange.ConvertMode.LIGHT_Lx,           "LIGHT_Lx");
      convertModeName.put(MeasureRange.ConvertMode.PARTS_ppm,          "");
      convertModeName.put(MeasureRange.ConvertMode.PARTS_CO2_Vol,      " Vol%");
      convertModeName.put(MeasureRange.ConvertMode.PH_mV,              "-2000..2000 mV");
      convertModeName.put(MeasureRange.ConvertMode.PH_PH,              "0..14 pH");
      convertModeName.put(MeasureRange.ConvertMode.POWER_mVA,          "POWER_mVA");
      convertModeName.put(MeasureRange.ConvertMode.POWER_mvar,         "POWER_mvar");
      convertModeName.put(MeasureRange.ConvertMode.POWER_mW,           "POWER_mW");
      convertModeName.put(MeasureRange.ConvertMode.POWER_VA,           "POWER_VA");
      convertModeName.put(MeasureRange.ConvertMode.POWER_var,          "POWER_var");
      convertModeName.put(MeasureRange.ConvertMode.POWER_W,            "POWER_W");
      convertModeName.put(MeasureRange.ConvertMode.POWER_Wh,           "POWER_Wh");
      convertModeName.put(MeasureRange.ConvertMode.POWER_Ws,           "POWER_Ws");
      convertModeName.put(MeasureRange.ConvertMode.PRESSURE_hpa,       "");
      convertModeName.put(MeasureRange.ConvertMode.SWR_PRESSURE_kpa,   "");
      convertModeName.put(MeasureRange.ConvertMode.SWR_PRESSURE_hpa,   "");
      convertModeName.put(MeasureRange.ConvertMode.SWR_PRESSURE_mbar,  "");
      convertModeName.put(MeasureRange.ConvertMode.PRESSURE_mbar,      "");
      convertModeName.put(MeasureRange.ConvertMode.RESIST_ms,          "RESIST_ms");
      convertModeName.put(MeasureRange.ConvertMode.RES_R,              "RES_R");
      convertModeName.put(MeasureRange.ConvertMode.SOUND_dBa,          "SOUND_dBa");
      convertModeName.put(MeasureRange.ConvertMode.SOUND_dBc,          "SOUND_dBc");
      convertModeName.put(MeasureRange.ConvertMode.SPEED_kmh,          "SPEED_kmh");
      convertModeName.put(MeasureRange.ConvertMode.SPEED_kts,          "SPEED_kts");
      convertModeName.put(MeasureRange.ConvertMode.SPEED_mph,          "SPEED_mph");
      convertModeName.put(MeasureRange.ConvertMode.SPEED_ms,           "SPEED_ms");
      convertModeName.put(MeasureRange.ConvertMode.TEMP_C,             "Grad C");
      convertModeName.put(MeasureRange.ConvertMode.TEMP_F,             "Grad F");
      convertModeName.put(MeasureRange.ConvertMode.TEMP_K,             "Grad K");
      convertModeName.put(MeasureRange.ConvertMode.TESLA_mT,           "TESLA_mT");
      convertModeName.put(MeasureRange.ConvertMode.TESLA_T,            "TESLA_T");
      convertModeName.put(MeasureRange.ConvertMode.TIME_s,             "TIME_s");
      convertModeName.put(MeasureRange.ConvertMode.TIME_ms,            "TIME_ms");
      convertModeName.put(MeasureRange.ConvertMode.VOL_,               "VOL_");
      convertModeName.put(MeasureRange.ConvertMode.O2_Vol_mgl,         "O2_Vol_mgl");
      convertModeName.put(MeasureRange.ConvertMode.O2_Vol_Proz,        "O2_Vol_Proz");
      convertModeName.put(MeasureRange.ConvertMode.VOL_l,              "VOL_l");
      convertModeName.put(MeasureRange.ConvertMode.VOL_lmin,           "VOL_lmin");
      convertModeName.put(MeasureRange.ConvertMode.VOL_ls,             "VOL_ls");
      convertModeName.put(MeasureRange.ConvertMode.VOL_mgl,            "VOL_mgl");
      convertModeName.put(MeasureRange.ConvertMode.VOLT_mV,            "");
      convertModeName.put(MeasureRange.ConvertMode.VOLT_V,             "");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_30V,         "+-30V");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_1000mV,      "+-1000mV");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_6A,          "+-6A");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_600mA,       "+-600mA");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_180W,        "0..180W");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_18W,         "0..18W");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_6000mW,      "0..6000mW");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_600mW,       "0..600mW");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_1000Ws,      "0..1000Ws");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_10000Ws,     "0..10000Ws");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_18VA,        "0..18VA");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_180VA,       "0..180VA");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_600mVA,      "0..600mVA");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_180var,      "0..180var");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_18var,       "0..18var");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_6000mvar,    "0..6000mvar");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_600mvar,     "0..600mvar");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_90Deg,       "+-90Deg");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_100Wh,       "0..100Wh");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_10000Wh,     "0..10000Wh");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_6000Hz,      "0..6000Hz");
      convertModeName.put(MeasureRange.ConvertMode.ENERGY_6000mVA,     "0..6000mVA");
      convertModeName.put(MeasureRange.ConvertMode.SWR_DEGREES,        "Grad");
      // Compares the entry count with the number of constants. Keys are enum constants, so a
      // repeated put overwrites rather than adds, and a shortfall means some constant has no
      // entry.
      if(convertModeName.size() != MeasureRange.ConvertMode.values().length)
      {
	// Logs each constant without an entry by name as an error, then a summary line. The table is
	// still kept and used, and lookups for the missing modes return null.
	for(MeasureRange.ConvertMode cm :  MeasureRange.ConvertMode.values())
	{
	  if(!convertModeName.containsKey(cm))
	  {
	    Log.e("setConvertModeName", cm + " missing!");
	  }
	}
	Log.e("setConvertModeName", "not fully initialized");
      }
    }
  }
 }
