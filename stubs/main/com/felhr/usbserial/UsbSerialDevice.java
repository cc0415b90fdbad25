// Stand-in for the USB-serial library com.felhr.usbserial (not served by the registries): a
// CDC-ACM style port on the first interface that has bulk IN and OUT endpoints. write() sends
// through UsbDeviceConnection.bulkTransfer, a reader thread hands what the IN endpoint returns to
// the read callback, and the line settings go to the device as a CDC SET_LINE_CODING request.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

public class UsbSerialDevice implements UsbSerialInterface {
	private static final int SET_LINE_CODING = 0x20;
	private static final int TIMEOUT = 100;

	private final UsbDeviceConnection connection;
	private final UsbInterface intf;
	private final UsbEndpoint inEndpoint;
	private final UsbEndpoint outEndpoint;
	private int baudRate = 9600, dataBits = DATA_BITS_8, stopBits = STOP_BITS_1, parity = PARITY_NONE;
	private volatile Thread readThread;

	private UsbSerialDevice(UsbDeviceConnection connection, UsbInterface intf, UsbEndpoint in, UsbEndpoint out) {
		this.connection = connection;
		this.intf = intf;
		this.inEndpoint = in;
		this.outEndpoint = out;
	}

	/** Returns null when there is no connection or no interface with bulk IN and OUT endpoints. */
	public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
		if (connection == null) {
			return null;
		}
		// Any interface with bulk IN and OUT endpoints is taken as a CDC port here. The real
		// library first picks a chip driver from the device's vendor and product IDs.
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			UsbEndpoint in = null, out = null;
			for (int j = 0; j < intf.getEndpointCount(); j++) {
				UsbEndpoint ep = intf.getEndpoint(j);
				if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
					continue;
				}
				if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
					in = ep;
				} else {
					out = ep;
				}
			}
			if (in != null && out != null) {
				return new UsbSerialDevice(connection, intf, in, out);
			}
		}
		return null;
	}

	@Override
	public boolean open() {
		return connection.claimInterface(intf, true);
	}

	@Override
	public void write(byte[] buffer) {
		// Sends at once and blocks for up to TIMEOUT ms, while the real library queues the bytes
		// for its own writer thread.
		connection.bulkTransfer(outEndpoint, buffer, buffer.length, TIMEOUT);
	}

	@Override
	public int read(final UsbReadCallback mCallback) {
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[inEndpoint.getMaxPacketSize()];
				while (readThread == Thread.currentThread()) {
					int n = connection.bulkTransfer(inEndpoint, buffer, buffer.length, TIMEOUT);
					if (n > 0) {
						mCallback.onReceivedData(Arrays.copyOf(buffer, n));
					}
				}
			}
		});
		readThread.start();
		return 0;
	}

	@Override
	public void close() {
		readThread = null;
		connection.releaseInterface(intf);
	}

	@Override
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
		setLineCoding();
	}

	@Override
	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
		setLineCoding();
	}

	@Override
	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
		setLineCoding();
	}

	@Override
	public void setParity(int parity) {
		this.parity = parity;
		setLineCoding();
	}

	/** CDC-ACM has no flow-control request; only FLOW_CONTROL_OFF is used by the callers. */
	@Override
	public void setFlowControl(int flowControl) {
	}

	// CDC line coding: baud rate (4 bytes, little endian), stop bits (0 = 1 bit), parity, data bits.
	private void setLineCoding() {
		byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
				(byte) (stopBits == STOP_BITS_1 ? 0 : 2), (byte) parity, (byte) dataBits};
		connection.controlTransfer(UsbConstants.USB_TYPE_CLASS | 0x01, SET_LINE_CODING, 0, intf.getId(), coding, coding.length, TIMEOUT);
	}
}
