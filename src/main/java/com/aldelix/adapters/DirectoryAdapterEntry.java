/*
 * Holds a file with its date, time and sensor type strings and an integer position, all set by the
 * public constructor and read through getters.
 */
package com.aldelix.adapters;

import java.io.File;

public class DirectoryAdapterEntry {
	
	/**
	 * Package-private, unlike the other fields, so classes in this package can change it directly.
	 */
	int pos = 0;
	private File file = null;
	public File getFile() {
		return file;
	}
	private String date = null;
	public String getDate() {
		return date;
	}
	private String time = null;
	public String getTime() {
		return time;
	}
	private String sensorType = null;
	public String getSensorType() {
		return sensorType;
	}
	public int getPos() {
		return pos;
	}

	
	private DirectoryAdapterEntry() {
		super();
	}
	
	/** Just sets class variables **/
	public DirectoryAdapterEntry(File file, String date, String time, String sensorType, int pos) {
		this();
		this.file = file;
		this.date = date;
		this.time = time;
		this.sensorType = sensorType;
		this.pos = pos;
	}
}
