/*
 * Common base of the transports: it holds the context and the protocol callback that receives
 * data, and declares the write, read, teardown and link-state operations. The first construction
 * of any subclass fills the static uuidMap. This map is shared by all instances and maps a
 * lowercase service UUID to its BLEUuidInfo.
 */
package com.teldazo.device.communicate;

import android.content.Context;

import com.teldazo.device.protocol.BLEUuidInfo;
import com.teldazo.device.protocol.IProtocolCallBack;

import java.util.HashMap;

public abstract class DeviceCommunicate {
	public static HashMap<String, BLEUuidInfo> uuidMap;
	protected Context context = null;
	protected IProtocolCallBack deviceCallBack = null;

	public DeviceCommunicate() {
		if (uuidMap == null) {
			uuidMap = new HashMap<String, BLEUuidInfo>();
			uuidMap.put("49535343-fe7d-4ae5-8fa9-9fafd205e455", new BLEUuidInfo(
					"49535343-fe7d-4ae5-8fa9-9fafd205e455", "49535343-1e4d-4bd9-ba61-23c647249616",
					"49535343-8841-43f4-a8d4-ecbe34729bb3", "00002902-0000-1000-8000-00805f9b34fb"));
			uuidMap.put(
					"00001523-1212-efde-1523-785feabcd123",
					new BLEUuidInfo("00001523-1212-efde-1523-785feabcd123",
							"00001524-1212-efde-1523-785feabcd123",
							"00001525-1212-efde-1523-785feabcd123",
							"00002902-0000-1000-8000-00805f9b34fb"));
		}
	}

	public abstract void writeData(byte[] data);

	public abstract void readData();

	public abstract void destroy();

	public abstract boolean isConnected();
	
	/**
	 * Lets the receiver of incoming data be swapped after construction.
	 */
	public void setDeviceCallBack(IProtocolCallBack deviceCallBack) {
		this.deviceCallBack = deviceCallBack;
	}
}
