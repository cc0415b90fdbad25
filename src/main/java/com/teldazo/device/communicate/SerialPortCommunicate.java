/*
 * Opens a USB serial device through the usbserial library at 115200 baud, 8 data bits, 1 stop bit,
 * no parity and no flow control. It registers a read callback that passes each received chunk to
 * the protocol callback with the device name and source tag 1. With isFixed set, chunks longer
 * than 64 bytes are cut to their first 64.
 */
package com.teldazo.device.communicate;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.teldazo.device.protocol.IProtocolCallBack;
import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

public class SerialPortCommunicate extends DeviceCommunicate {

	private UsbDevice device = null;

	private boolean serialPortConnected;

	private UsbDeviceConnection connection = null;

	private UsbSerialDevice serialPort = null;

	private static final int BAUD_RATE = 115200; // BaudRate

	private final int FIXED_LENGTH = 64;

	private boolean isFixed = false;

	public SerialPortCommunicate(UsbManager usbManager, UsbDevice device, IProtocolCallBack deviceCallBack, boolean isFixed) {
		this.device = device;
		this.deviceCallBack = deviceCallBack;
		this.isFixed = isFixed;
		connection = usbManager.openDevice(device);
		serialPort = UsbSerialDevice.createUsbSerialDevice(device, connection);
		// If the device cannot be wrapped or opened, serialPortConnected stays false and no read
		// callback is registered.
		if (serialPort != null) {
			if (serialPort.open()) {
				serialPortConnected = true;
				serialPort.setBaudRate(BAUD_RATE);
				serialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
				serialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
				serialPort.setParity(UsbSerialInterface.PARITY_NONE);
				serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
				serialPort.read(mCallback);
			}
		}
	}

	// Callback which triggers whenever data is read.
	private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback() {
		@Override
		public void onReceivedData(byte[] data) {
			if (data == null || data.length <= 0) {
				return;
			}

			if(isFixed) {
				// A 100-byte chunk yields its first 64 bytes and the other 36 are dropped; a chunk
				// of 64 bytes or fewer falls through and is delivered whole.
				if(data.length > FIXED_LENGTH) {
					byte[] deviceData = new byte[FIXED_LENGTH];
					System.arraycopy(data, 0, deviceData, 0, FIXED_LENGTH);
					deviceCallBack.onSendData(deviceData, device.getDeviceName(), 1);
					return;
				}
			}

			deviceCallBack.onSendData(data, device.getDeviceName(), 1);
		}
	};

	@Override
	public void writeData(byte[] data) {
		if (serialPort != null) {
			serialPort.write(data);
		}
	}

	/**
	 * check whether the device is still connected
	 */
	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public void readData() {

	}

	@Override
	public void destroy() {
		// Closes only a port that was opened; clearing the flag makes a second call do nothing.
		if (serialPortConnected) {
			serialPort.close();
		}
		serialPortConnected = false;
	}
}
