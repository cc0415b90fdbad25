/*
 * Converts a count measured around a center offset into a signed flow. The distance from the
 * offset goes through a fixed nonlinear curve, the sign follows the side of the offset, and the
 * result is scaled by a K that setK sets to the low calibration value divided by 1000.
 */
package com.teldazo.entity;

import android.content.Context;

import com.teldazo.device.protocol.CBSensorInfo;

import java.util.ArrayList;

public class TBreatheDataMaps extends TBaseSensorMap {

	private static final long serialVersionUID = 1L;

	public TBreatheDataMaps(Context context, int id) {
		super(context, id);
	}

	@Override
	public void setK(CBSensorInfo sensor) {
		// The base call must come first so that sensorInfo exists; the slope it computed is then
		// overwritten by this K.
		super.setK(sensor);
		double k = this.getDefaultSensorLowValue() / 1000.0;
		this.setDefaultSensorK(k);
	}

	@Override
	public double mapRealValue(ArrayList<Integer> listAD) {
		double totalFlow = 0.0;
		double realValue = 0.0;
		int ad = listAD.get(0);

		int center = getDefaultSensorOffSet();
		totalFlow = adToValue(ad, center);

		realValue = this.getDefaultSensorK() * totalFlow;
		return this.checkAndFormat(realValue, this.getDefaultSensorMaxValue(),
				this.getDefaultSensorMinValue(),
				this.getDefaultSensorDecimal());
	}

	public double adToValue(int ad, int offSet) {
		// The curve is evaluated on the absolute distance and the sign is restored at the end, so
		// equal distances on either side give opposite flows.
		if (ad == offSet) {
			return 0.0;
		}
		double a = 146.78;
		double b = 14123.1;
		double c = 73.3899;

		double val = Math.abs(ad - offSet);
		double inWater = Math.sqrt(val * val - a * val + b) + val - c;

		double vp = 2.20258;
		double va = 0.279828;
		double dec = 20.5962;
		double dm = Math.pow(inWater, 2.0 / 3.0);
		double dr = Math.pow(inWater, 1.0 / 3.0);

		double fin = va * (dm + vp * dr - dec) / dr;

		if (ad < offSet) {
			fin = -1.0 * fin;
		}
		return fin;
	}
}
