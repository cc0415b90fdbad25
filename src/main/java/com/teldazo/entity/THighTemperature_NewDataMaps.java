/*
 * Computes a thermocouple temperature with reference-junction correction. Index 0 is calibrated
 * into a measured millivolt value. Index 1 is looked up in the inherited ad/va table, loaded by
 * the parent constructor, to get the junction temperature. That temperature is rounded to 0.1,
 * converted to millivolts by temperatureTomV and added to the measured value, and mVToTemperature
 * turns the sum into the result. getAD0mV and getTemperature expose the intermediates kept from
 * the latest mapRealValue call.
 */
package com.teldazo.entity;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;

public class THighTemperature_NewDataMaps extends TKSTemperatureSensorDataMaps {
	private static final long serialVersionUID = 1L;
	/**
	 * Both fields hold 0.0 until mapRealValue has run and are overwritten on every call.
	 */
	private double fad0mV = 0.0;
	private double ftemp = 0.0;

	public THighTemperature_NewDataMaps(Context cx, int id) {
		super(cx, id);
	}
	
	@Override
	public double mapRealValue(ArrayList<Integer> arrVa) {
		double fad0mV = (arrVa.get(0) - this.getDefaultSensorOffSet())
				* this.getDefaultSensorK();
		
		// A multiple of 0 would divide by zero below, so it is replaced by 1; this change persists
		// in the calibration, not just in this call.
		if(this.getDefaultSensorMultiple() == 0){	//0系数，默认为校正系数倍率为1
            this.setDefaultSensorMultiple(1);
		}
        
		// The field is assigned here, not the local of the same name, so that getAD0mV and the sum
		// a few lines below see the calibrated value.
		this.fad0mV = (fad0mV + this.getDefaultSensorLowValue())*1.0/this.getDefaultSensorMultiple();
		double ftc = thermocoupleToTemperature(arrVa.get(1));
		
		BigDecimal b = new BigDecimal(ftc);
		ftc = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		
		double ftmV = temperatureTomV(ftc);
		this.ftemp = ftc;
		
		double currFad0MV = mVToTemperature(this.fad0mV + ftmV);
		
		double sensorResult = this.checkAndFormat(currFad0MV, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());
		return sensorResult;
	}
	
	public double getAD0mV(){
		return this.fad0mV;
	}
	
	public double getTemperature(){
		return this.ftemp;
	}
	
	/**
	 * mV转成温度值
	 */
	public double mVToTemperature(double mV){
		double temperature = 0.0;
		
		// 按mV分段：[-5.891, 0) 用c/e，[0, 20.644) 用bb/ee，[20.644, 54.886] 用a/d
		double c[]  = {     0,          
	    				 2.5173462e0,
	    				-1.1662878e0,
	    				-1.0833638e0,
	    				-8.9773540e0,
	    				-3.7342377e0,
	    				-8.6632643e0,
	    				-1.0450598e0,   
	    				-5.1920577e0,
	    				 0 };
		double e[] =     {  0,          
						    1,          
						    0,          
						    0,          
						   -1,          
						   -1,          
						   -2,          
						   -2,          
						   -4,          
						    0 };
		
		double bb[] = {     0,         
						    2.508355e0,
						    7.860106e0,
						   -2.503131e0,
						    8.315270e0,
						   -1.228034e0,
						    9.804036e0, 
						   -4.413030e0, 
							1.057734e0, 
						   -1.052755e0 }; 
		double ee[] = {     0,           
						    1,          
						   -2,          
						   -1,          
						   -2,          
						   -2,          
						   -4,          
						   -5,          
						   -6,          
						   -8 };
		double a[] =  {    -1.318058e0,
    						4.830222e0,
    						-1.646031e0,
    						5.464731e0, 
    					   -9.650715e0, 
    						8.802193e0, 
    					   -3.11081e0,  
    						0,          
				            0,          
				            0};
		double d[] =   {    2,         
						    1,          
						    0,          
						   -2,          
						   -4,          
						   -6,          
						   -8,          
						    0,          
						    0,          
						    0};
		
		double x1[] = {	-5.891, 0, 20.644 };
		double x2[] = { 0, 20.644, 54.886 };
		
		// 低于范围取小值
		if(mV < x1[0]){
			return this.getDefaultSensorMinValue();
		}
		
		// 大于范围取大值
		if(mV > x2[2])
		{
			return this.getDefaultSensorMaxValue();
		}
		
		// 在范围内，分段计算
		
		for (int i = 0; i <= 9; i++) {
			if (mV < x1[1]) {
				temperature += c[i] * Math.pow(10, e[i]) * Math.pow(mV, i);
			} else if (mV >= x1[1] && mV < x2[1]) {
				temperature += bb[i] * Math.pow(10, ee[i]) * Math.pow(mV, i);
			} else {
				temperature += a[i] * Math.pow(10, d[i]) * Math.pow(mV, i);
			}
		}
		
		return temperature;
	}
	
	/**
	 * 温度值转成mV
	 */
	public double temperatureTomV(double temperature){
		// 按温度分段：0及以下用a/d，0以上用b/f并加上c的指数修正项
		double c[] = {0.1185976e0, -0.1183432e-3, 126.96859999999998e0 };
		
		double a[] = {
				0,
				0.394501280250e0,
				0.236223735980e0,
			   -0.328589067840e0,
			   -0.499048287770e0,
			   -0.675090591730e0,
			   -0.574103274280e0, 
			   -0.310888728940e0, 
			   -0.104516093650e0, 
			   -0.198892668780e0, 
			   -0.163226974860e0 
		};
		int d[] = { 0, -1, -4, -6, -8, -10, -12, -14, -16, -19, -22 };
		
		double b[] = {
			   -0.176004136860e0,
				0.389212049750e0, 
				0.185587700320e0, 
			   -0.994575928740e0, 
				0.318409457190e0, 
			   -0.560728448890e0, 
				0.560750590590e0, 
			   -0.320207200030e0, 
				0.971511471520e0, 
			   -0.121047212750e0
		};
		
		int f[] = { -1, -1, -4, -7, -9, -12, -15, -18, -22, -25 };
		double mV = 0.0;
		
		if (temperature <= 0) {
			// 0以下
			for (int j = 0; j <= 10; j++) {
				mV += a[j] * Math.pow(10, d[j]) * Math.pow(temperature, j);
			}
		} else {
			// 0以上
			for (int j = 0; j <= 9; j++) {
				mV += b[j] * Math.pow(10, f[j]) * Math.pow(temperature, j);
			}
			mV += c[0] * Math.exp(c[1] * Math.pow(temperature - c[2], 2));
		}
		
		return mV;
	}
	
	/**
	 * 根据热电偶的AD获取热电偶当前温度值
	 */
	public double thermocoupleToTemperature(int currentAD){
		int index = -1;
		double currTC = 0;
		int len = this.ad.size();
		
		if (currentAD <= this.ad.get(0)) {
			currTC = this.va.get(0);
		} else if (currentAD >= this.ad.get(len - 1)) {
			currTC = this.va.get(len - 1);
		} else {
			// 未找到区间时按第一段计算
			index = 0;
			for (int i = 0; i < len - 1; i++) {
				if (currentAD >= this.ad.get(i)
						&& currentAD <= this.ad.get(i + 1)) {
					index = i;
					break;
				}
			}
		}
		
		if (index >= 0) {
			double k = 0.0;
			if (this.ad.get(index).intValue() != this.ad.get(index + 1).intValue()) {
				k = (this.va.get(index) - this.va.get(index + 1))*1.0/(this.ad.get(index) - this.ad.get(index + 1));
			}
			currTC = k * currentAD + (this.va.get(index) - k * this.ad.get(index));
		}
		return currTC;
	}


}
