package com.teldazo.entity;

import android.content.Context;

import java.util.ArrayList;

public class TCO2SensorDataMaps extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;

	public TCO2SensorDataMaps(Context context, int id) {
		super(context, id);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double realValue = 0.0;

		// Each count is two units, so 400 counts give 800.
		realValue = listAD.get(0) * 2;
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}
}
