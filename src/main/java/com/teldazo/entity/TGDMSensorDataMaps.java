/*
 * Converts the first raw reading by dividing it by 1000, so 2500 becomes 2.5, with no calibration
 * or clamping.
 */
package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TGDMSensorDataMaps extends TBaseSensorMap {
	
	private static final long serialVersionUID = 1L;

	public TGDMSensorDataMaps(Context cx, int id) {
		super(cx, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> arrVa) {
		return arrVa.get(0) / 1000.0;
	}


}
