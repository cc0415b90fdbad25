/*
 * Holds the integer type ids of the sensors and static predicates that sort those ids into
 * behaviour groups. The groups cover signed readings, pass-through output, multi-range,
 * unit-bearing multi-K, mV display, temperature, ion electrode and table-based temperature
 * sensors. Each predicate is a switch with no default, so any id it does not list, including
 * unknown ones, gives false. TNormalSensorDataMaps asks isNeedNumericConversion whether to read
 * 16-bit values as signed.
 */
package com.teldazo.entity;

public class UConst
{
	// 传感器类型定义
	public static final int ST_ForcePlate = 82; // 微力传感器
	/**
	 * ST_MicroForce shares the value 82 with ST_ForcePlate, so isMultiRangeSensor is true for
	 * both, and the two names cannot label separate cases in one switch.
	 */
	public static final int ST_MicroForce = 82; // 微力
	public static final int ST_PH = 20;

	public static final int ST_OXYGENY = 23;

	public static final int ST_VOLTAGE = 10;// 电压

	public static final int ST_NH4 = 42; // 氨氮

	public static final int ST_NO2 = 33; // 亚硝酸盐

	// EXT - SENSOR START
	// Ca(mg/L)
	public static final int ST_Ca = 44;

	// Cl(mg/L)
	public static final int ST_Cl = 40;

	// Cu(mg/L)
	public static final int ST_Cu = 61;

	// DO(mg/L)
	public static final int ST_DO_28 = 28;

	// K(mg/L)
	public static final int ST_K = 63;

	// NO3(mg/L)
	public static final int ST_NO3 = 43;

	// Na(mg/L)
	public static final int ST_Na = 41;

	// EXT SENSOR END

	public static final int ST_GDM = 97; // 过氧化氢传感器

	public static final int ST_HFS = 98; // 甲醛、空气传感器

	// 温湿度传感器
	public static final int ST_Temperature_Humidity = 99; // 温湿度传感器

	public static final int ST_Digital_truck = 100; // 数显温度传感器/热电偶

	public static final int ST_Infrared_Thermometer = 101; // 非接触式红外测温传感器

	public static final int ST_PM = 102; // 空气PM2.5传感器

	public static final int ST_THERMOCOUPLE = 87;// 热电偶

	// 高浓度臭氧(MS1100,poz-303)
	public static final int ST_HighTemperature = 72;// 高浓度臭氧
	public static final int ST_HighTemperature_New = 95;// 高浓度臭氧（sgx-106)
	public static final int ST_HHXL = 77;// 低浓度臭氧
	public static final int ST_HXL = 69;// 静态臭氧
	public static final int ST_DO = 93;// 溶解氧

	public static final int ST_CO2 = 76;// 二氧化碳传感器

	public static final int ST_NEW_Temperature = 64; // 新的温度

	public static final int ST_SOUNDWAVE = 65; // t声波
	public static final int ST_HSOUNDWAVE = 66; // 噪音

	public static final int ST_Acceleration_XYZ = 67;// 三轴加速度

	public static final int ST_Alcohol = 68;// 酒精

	public static final int ST_BMWD = 73; // 温度

	public static final int ST_Dissolved_Carbon_Dioxide = 71; // 溶解性二氧化碳

	public static final int ST_FastTemperature = 70; // 快速温度

	public static final int ST_Heartrate = 78; // 心率

	public static final int ST_Formaldehyde = 84; // 甲醛

	public static final int ST_Drop = 96;

	public static final int ST_ZD = 113; // 振动
	public static final int ST_SD = 112; // 摔倒

	public static final int ST_DISTANCE_ECHO = 114; // 超声波测距传感器
	public static final int ST_MOTION = 115; // 三轴加速度
	public static final int ST_Two_Dimensional = 116; // 二维码

	/**
	 * ST_Acceleration (130) is listed by isDirectOutputADNegativeSensor. ST_Acceleration_XYZ (67)
	 * and ST_BLE_Acceleration (105) are signed but not listed there, and ST_MOTION and
	 * ST_Acceleration159 appear in no predicate here.
	 */
	public static final int ST_Acceleration = 130;// 加速度

	public static final int ST_Acceleration159 = 159; // 高位手环三轴加速度

	public static final int ST_Angular_Velocity = 132;// 角速度

	public static final int ST_Dip = 91;// 倾角

	public static final int ST_Dip133 = 133;// 倾角

	public static final int ST_Light = 122;// "光照";

	public static final int ST_Force = 125; // 力

	public static final int ST_ANEMOMETER = 83;// "风速";

	public static final int ST_Colorimeter_136 = 136;// 彩色传感器电极
	public static final int ST_Colorimeter_138 = 138;// 彩色传感器电极
	public static final int ST_Colorimeter_140 = 140;// 彩色传感器电极
	public static final int ST_Colorimeter_142 = 142;// 彩色传感器电极
	public static final int ST_Colorimeter_144 = 144;// 彩色传感器电极
	public static final int ST_Colorimeter_146 = 146;// 彩色传感器电极

	public static final int ST_SD_124 = 124;// 音量
	public static final int ST_Temperature123 = 123;// 温度123默认
	public static final int ST_Temperature29 = 29;// 温度
	public static final int ST_Salinity = 90;// 盐度
	public static final int ST_Breathe = 121;//呼吸

	public static final int ST_SkinResistance = 153;// 皮肤电阻

	public static final int ST_GDM150 = 150; // 过氧化氢传感器
	public static final int ST_HighTemperature149 = 149;// 高浓度臭氧

	public static final int ST_Temp151 = 151; // 温度
	public static final int ST_Temp152 = 152; // 温度
	public static final int ST_Spirometer148 = 148; // 静态肺活量传感器
	public static final int ST_UV127 = 127;// 紫外

	public static final int ST_Gyroscope = 158; // 陀螺仪

	// 伏
	public static final int ST_VOLTAGE156 = 156;
	// 毫安
	public static final int ST_CURRENT157 = 157;

	/**
	 * ST_BLE_Temperature and ST_BLE_Acceleration count as signed readings, ST_BLE_Light and
	 * ST_BLE_Humidity count as direct output, and ST_BLE_Conductivity_Temp counts as temperature.
	 */
	public static final int ST_BLE_Temperature = 30; // 蓝牙模块上的温度传感器
	public static final int ST_BLE_Light = 104; // 蓝牙模块上的光照传感器
	public static final int ST_BLE_Conductivity = 107; // 蓝牙模块上的电导率测试
	public static final int ST_BLE_Conductivity_Temp = 106;
	public static final int ST_BLE_Humidity = 31; // 蓝牙模块上的湿度传感器

	public static final int ST_BLE_Acceleration = 105; // 蓝牙模块上的加速度传感器

	/**
	 * Lists sixteen ids whose AD can be negative. Every id in isDirectOutputADNegativeSensor and
	 * every id in isNeedNumericConversion is also listed here.
	 */
	public static boolean isADHaveNegativeSensor(int sensortype)
	{
		// AD值有正负的传感器
		boolean isADHaveNegative = false;
		switch(sensortype)
		{
			/**
			 * ST_THERMOCOUPLE 热电偶 ST_Digital_truck 数显温度传感器 <br>
			 * ST_Infrared_Thermometer 非接触式红外测温传感器 <br>
			 * ST_Two_Dimensional 二维码 <br>
			 */
			case ST_THERMOCOUPLE:
			case ST_Digital_truck:
			case ST_Infrared_Thermometer:
			case ST_Two_Dimensional:
			case ST_Temperature123:
			case ST_Acceleration:
			case ST_Dip:
			case ST_VOLTAGE:
			case ST_Acceleration_XYZ:
			case ST_Formaldehyde:
			case ST_Dip133:
			case ST_VOLTAGE156:
			case ST_CURRENT157:
			case ST_BLE_Temperature:
			case ST_BLE_Acceleration:
			case ST_Gyroscope:
				isADHaveNegative = true;
				break;
		}
		return isADHaveNegative;
	}

	// 有正负值的,数据直接输出，采集到的AD直接定值并发送，不是转化成实际值后再发送
	public static boolean isDirectOutputADNegativeSensor(int sensortype)
	{
		// Takes eight ids from isADHaveNegativeSensor and leaves out ST_Dip, ST_VOLTAGE,
		// ST_Acceleration_XYZ, ST_Formaldehyde, ST_Dip133, ST_VOLTAGE156, ST_CURRENT157 and
		// ST_BLE_Acceleration.
		boolean isDirectOutputADNegative = false;
		switch(sensortype)
		{
			/**
			 * ST_THERMOCOUPLE 热电偶 ST_Digital_truck 数显温度传感器 <br>
			 * ST_Infrared_Thermometer 非接触式红外测温传感器 <br>
			 * ST_Two_Dimensional 二维码 <br>
			 */
			case ST_THERMOCOUPLE:
			case ST_Digital_truck:
			case ST_Infrared_Thermometer:
			case ST_Two_Dimensional:
			case ST_Temperature123:
			case ST_Acceleration:
			case ST_BLE_Temperature:
			case ST_Gyroscope:

				isDirectOutputADNegative = true;
				break;
		}
		return isDirectOutputADNegative;
	}

	// 数据直接输出，采集到的AD直接定值并发送，不是转化成实际值后再发送
	public static boolean isDirectOutputSensor(int sensortype)
	{
		// None of these nine ids is in isADHaveNegativeSensor, so at most one of the two
		// predicates is true for any id.
		boolean isDirectOutput = false;
		switch(sensortype)
		{
			case UConst.ST_ANEMOMETER:
			case UConst.ST_SD_124:
			case UConst.ST_Light:
			case UConst.ST_BLE_Light:
			case UConst.ST_BLE_Humidity:
			case UConst.ST_HFS:
			case UConst.ST_PM:
			case UConst.ST_Heartrate:
			case UConst.ST_Angular_Velocity:
				isDirectOutput = true;
				break;
		}
		return isDirectOutput;
	}

	// 多量程传感器
	public static boolean isMultiRangeSensor(int sensortype)
	{
		// This is true only for id 82, the value shared by ST_MicroForce and ST_ForcePlate.
		boolean isADHaveNegative = false;
		switch(sensortype)
		{
			/**
			 * ST_MicroForce 微力传感器
			 */
			case ST_MicroForce:
				isADHaveNegative = true;
				break;
		}
		return isADHaveNegative;
	}

	/**
	 * True for ids 97 and 150. isGdmOrDropType lists the same pair plus ST_Drop (96), so a true
	 * result here implies a true result there.
	 */
	public static boolean isGdmSensor(int sensortype)
	{
		// 有带单位的多段K值的传感器
		boolean isGDMSensor = false;
		switch(sensortype)
		{
			/**
			 * ST_GDM 过氧化氢传感器
			 */
			case ST_GDM:
			case ST_GDM150:
				isGDMSensor = true;
				break;
		}
		return isGDMSensor;
	}

	public static boolean isGdmOrDropType(int sensortype)
	{
		// 过氧化氢或液滴类传感器
		boolean isCalcGDMData = false;
		switch(sensortype)
		{
			/**
			 * ST_GDM 过氧化氢传感器
			 */
			case ST_GDM:
			case ST_Drop:
			case ST_GDM150:
				isCalcGDMData = true;
				break;
		}
		return isCalcGDMData;
	}

	/**
	 * Lists the nine ids of isIconSensor plus ST_PH, so the two predicates differ only for ST_PH.
	 */
	public static boolean isShowmVSensor(int sensortype)
	{
		// 值前面显示mV的传感器
		boolean isShowmVSensor = false;
		switch(sensortype)
		{
			case ST_PH:
			case ST_NH4:// 氨氮
			case ST_NO2:// 亚硝酸盐
			case ST_Ca:
			case ST_Cl:
			case ST_Cu:
			case ST_K:
			case ST_Na:
			case ST_NO3:
			case ST_Dissolved_Carbon_Dioxide:
				isShowmVSensor = true;
				break;
		}
		return isShowmVSensor;
	}

	/**
	 * TNormalSensorDataMaps uses this to turn readings of 32768 and above into negatives by
	 * subtracting 65536.
	 */
	public static boolean isNeedNumericConversion(int sensortype)
	{
		// 出现负数值的情况下的数值转换
		boolean isNeedNumericConversion = false;
		switch(sensortype)
		{
			case ST_VOLTAGE:
			case ST_Formaldehyde:// 甲醛
			case ST_Dip133:// 倾角
			case ST_VOLTAGE156: // 高位手环
			case ST_CURRENT157: // 高位手环
			{
				isNeedNumericConversion = true;
				break;
			}
		}
		return isNeedNumericConversion;
	}

	/**
	 * Covers ST_Temp151 and ST_Temp152, and neither id is in isTempuratureSensor.
	 */
	public static boolean isSpecialTempSensor(int sensortype)
	{
		// 根据AD值和dat文件，计算实际值
		boolean isSpecialTemp = false;
		switch(sensortype)
		{
			case ST_Temp151:
			case ST_Temp152:
				isSpecialTemp = true;
				break;
		}
		return isSpecialTemp;
	}

	/**
	 * Includes ST_HighTemperature (72) and ST_BLE_Conductivity_Temp (106). It leaves out
	 * ST_Temperature123, ST_BLE_Temperature, ST_Temp151 and ST_Temp152.
	 */
	public static boolean isTempuratureSensor(int sensortype)
	{
		// 温度
		boolean isTempuratureSensor = false;
		switch(sensortype)
		{
			case ST_Temperature29:
			case ST_NEW_Temperature:
			case ST_FastTemperature:
			case ST_HighTemperature:
			case ST_BMWD:
			case ST_BLE_Conductivity_Temp:
				isTempuratureSensor = true;
				break;
		}
		return isTempuratureSensor;
	}

	/**
	 * None of these nine ids appears in isADHaveNegativeSensor or isTempuratureSensor.
	 */
	public static boolean isIconSensor(int sensortype)
	{
		// 离子电极类传感器
		boolean isIconSensor = false;
		switch(sensortype)
		{
			case UConst.ST_Cl:
			case UConst.ST_Na:
			case UConst.ST_NH4:
			case UConst.ST_NO3:
			case UConst.ST_Ca:
			case UConst.ST_Cu:
			case UConst.ST_K:
			case UConst.ST_Dissolved_Carbon_Dioxide:
			case ST_NO2:
				isIconSensor = true;
				break;
		}
		return isIconSensor;
	}
}
