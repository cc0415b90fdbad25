/*
 * Describes one registered sensor device: its technical name, description, MAC, kind, the names
 * and icon shown for it in selection and list views, and an optional attached sensor adapter. The
 * main constructor sets the identity values. The display fields and the adapter are set later
 * through setters that return the entry, so calls can be chained. The copy constructor copies only
 * the identity values.
 */
package com.aldelix.measure.area.measure;

import android.graphics.drawable.Drawable;

import com.aldelix.adapters.AbstractSensorAdapter;

// Eintrag eines angemeldeten Sensors
public class DeviceEntry  {

	final static public int DeviceEntryKindOfIntern = 0;		// interne Sensoren
	final static public int DeviceEntryKindOfWili =  1;			// BT-Sensoren
	final static public int DeviceEntryKindOfSWR = 2;

	private String deviceMAC;
	private String deviceDescription;
	private int kindOf;

    private String technicalDeviceName;
    private AbstractSensorAdapter sensorAdapter;
	private String sensorSelectDeviceName;
	private String sensorListAdapterDeviceName;
	private String sensorListAdapterSensorName;
	private Drawable sensorListAdapterSensorIcon;


	/**
	 * Reached only through the two public constructors, which call it first; any field it leaves
	 * untouched keeps its Java default of null or 0.
	 */
	private DeviceEntry(){
		deviceDescription = null;
		sensorAdapter = null;

	}

	public DeviceEntry( String technicalDeviceName, String deviceDescription, String deviceMAC, int kindOf, String sensorSelectDeviceName){
		this();
		this.technicalDeviceName = technicalDeviceName;
		this.deviceDescription = deviceDescription;
		this.deviceMAC	= deviceMAC;
		this.kindOf = kindOf;
		this.sensorSelectDeviceName = sensorSelectDeviceName;

		// List-view names start as empty strings and the icon as null, so the entry can be shown
		// before the setters run.
		sensorListAdapterDeviceName = "";
		sensorListAdapterSensorName = "";
		sensorListAdapterSensorIcon = null;
	}
	/**
	 * Copies the five identity values only; the adapter, the list-view names and the icon are not
	 * copied and stay null, not the empty strings the main constructor sets.
	 */
	public DeviceEntry( DeviceEntry sde ){
		this();
		technicalDeviceName = sde.technicalDeviceName;
		deviceDescription	= sde.deviceDescription;
		deviceMAC			= sde.deviceMAC;
		kindOf				= sde.kindOf;
		sensorSelectDeviceName = sde.sensorSelectDeviceName;
	}
	public  AbstractSensorAdapter getSensorAdapter() {
		return sensorAdapter;
	}
	public  DeviceEntry setSensorAdapter( AbstractSensorAdapter sensorAdapter ) {
		this.sensorAdapter = sensorAdapter;
		return this;
	}
	public DeviceEntry setSensorSelectDeviceName(String sensorSelectDeviceName){
		this.sensorSelectDeviceName = sensorSelectDeviceName;
		return this;
	}
	public String getSensorSelectDeviceName(){
		return sensorSelectDeviceName;
	}
	public String getTechnicalDeviceName(){
		return technicalDeviceName;
	}
	public int getKindOf(){
		return kindOf;
	}
	public String getDeviceMAC(){
		return deviceMAC;
	}
	public DeviceEntry setDeviceDescription(String deviceDescription) {
		this.deviceDescription = deviceDescription;
		return this;
	}
	public String getDeviceDescription(){
		return deviceDescription;
	}
	public String getSensorListAdapterDeviceName() {
		return sensorListAdapterDeviceName;
	}
	public DeviceEntry setSensorListAdapterDeviceName(String sensorListAdapterDeviceName) {
		this.sensorListAdapterDeviceName = sensorListAdapterDeviceName;
		return this;
	}
	public String getSensorListAdapterSensorName() {
		return sensorListAdapterSensorName;
	}
	public DeviceEntry setSensorListAdapterSensorName(String sensorListAdapterSensorName) {
		this.sensorListAdapterSensorName = sensorListAdapterSensorName;
		return this;
	}
	public Drawable getSensorListAdapterSensorIcon() {
		return sensorListAdapterSensorIcon;
	}
	public DeviceEntry setSensorListAdapterSensorIcon(Drawable sensorListAdapterSensorIcon) {
		this.sensorListAdapterSensorIcon = sensorListAdapterSensorIcon;
		return this;
	}

}
