package com.aldelix.adapters;

/**
 *  Data describing one channel of a sensor.
 */
public class ChannelInfo {
	/** Parameter name */
	private String paramName;
	/** Sensor ID **/
	private int sensorID;
	/** The channel this data belongs to. */
	private int channel;
	/** The virtual channel of the parameter which is measured */
	private int virtChannel;
	/**
	 * The maximum value
	 */
	private double maxValue;
	/**
	 * The minimum value
	 */
	private double minValue;
	/**
	 * The k value
	 */
	private double kVal;
	/** The accuracy of the parameter */
	private int accuracy;
	/** The offset of the parameter */
	private int offset;
	/** The low value */
	private int lowValue;
	/** The low AD value */
	private int lowAD;
	/** The high value */
	private int highValue;
	/** The high AD value */
	private int highAD;
	/** The unit of this parameter. */
	private String unit;
	/** Creates the parameter */
	public ChannelInfo(int sensorID,int channel,int virtChannel,double maxValue,double minValue,String unit,String parameterName,
			int accuracy,int offset,int lowValue,int lowAD,int highValue,int highAD,double kVal) {
		// Calls the private constructor first so its setup runs before the fields are assigned.
		this();
		this.channel = channel;
		this.virtChannel = virtChannel;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.unit = unit;
		this.paramName = parameterName;
		this.sensorID = sensorID;
		this.accuracy=accuracy;
		this.offset=offset;
		this.lowValue=lowValue;
		this.lowAD=lowAD;
		this.highValue=highValue;
		this.highAD=highAD;
		this.kVal=kVal;
	}
	
	/**
	 * Private, so instances only come from the full constructor.
	 */
	private ChannelInfo () {
		super();
	}
	/** returns this data's corresponding param name **/

	public String getParamName() {
		return paramName;
	}
	/** returns this data's corresponding sensor id **/
	public int getSensorID() {
		return sensorID;
	}
	/** returns (current) number of channel **/
	public int getChannel() {
		return channel;
	}
	
	/** returns parameter max channel value */
	public double getMaxValue() {
		return maxValue;
	}
	
	/** returns parameter min channel value */
	public double getMinValue() {
		return minValue;
	}
	
	/** returns parameter units */
	public String getUnit() {
		return unit;
	}
	
	/** returns param. accuracy  **/
	public int getAccuracy() {
		return accuracy;
	}
	
	/** returns param. offset **/
	public int getOffset() {
		return offset;
	}
	
	/** returns number of virtual channel **/
	public int getVirtChannel() {
		return virtChannel;
	}
	
	/**
	 * The low and high value/AD pairs are stored exactly as given; this class does no conversion
	 * between them.
	 */
	public int getLowValue() {
		return lowValue;
	}
	
	public int getLowAD() {
		return lowAD;
	}
	
	public int getHighValue() {
		return highValue;
	}
	
	public int getHighAD() {
		return highAD;
	}
	
	/**
	 * Only stored and returned here; this class does no arithmetic with it.
	 */
	public double getkVal() {
		return kVal;
	}

}
