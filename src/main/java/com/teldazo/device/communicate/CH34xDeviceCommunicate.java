/*
 * Drives a USB serial bridge directly through Android's USB host API. The constructor claims the
 * first interface with class 0xff, subclass 0x01 and protocol 0x02 and takes its bulk endpoints
 * whose maximum packet size is 32. It then sends the initialisation control transfers, sets 921600
 * baud with 8 data bits and starts a thread that calls readData until stopped. Each read delivers
 * up to 32 bytes with the device name and source tag 1; each write goes out in one bulk transfer.
 */
package com.teldazo.device.communicate;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.teldazo.device.protocol.IProtocolCallBack;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CH34xDeviceCommunicate extends DeviceCommunicate {

	/**
	 * Matches the 32-byte maximum packet size required of the chosen endpoints.
	 */
	private final int READ_BYTE_SIZE = 32;

	private UsbEndpoint outEndpoint = null;
	private UsbEndpoint inEndpoint = null;
	private UsbDeviceConnection connection = null;
	private UsbDeviceDataProcessThread dataProcessThread = null;
	private UsbDevice device = null;
	private UsbInterface usbInterface = null;

	public CH34xDeviceCommunicate(UsbManager usbManager, UsbDevice device, IProtocolCallBack deviceCallBack) {
		if (device == null || usbManager == null) {
			return;
		}

		if (device.getInterfaceCount() < 1) {
			return;
		}
		this.device = device;
		this.deviceCallBack = deviceCallBack;
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			if ((intf.getInterfaceClass() == 0xff) && (intf.getInterfaceSubclass() == 0x01) && (intf.getInterfaceProtocol() == 0x02)) {
				usbInterface = intf;
				break;
			}
		}

		if (null != device && null != usbInterface) {
			connection = usbManager.openDevice(device);
			// Passing true lets the claim detach a kernel driver bound to the interface.
			if (null != connection && connection.claimInterface(usbInterface, true)) {
				for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
					UsbEndpoint ep = usbInterface.getEndpoint(i);
					if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
						continue;
					}

					if (ep.getMaxPacketSize() != 32) {
						continue;
					}

					if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
						inEndpoint = ep;
					} else {
						outEndpoint = ep;
					}
				}
			}
		}

		// Without a connection there is nothing to initialise or read from.
		if (null == connection) {
			return;
		}
		uartInit();
		setConfig(921600, (byte) 8, (byte) 0, (byte) 0, (byte) 0);

		dataProcessThread = new UsbDeviceDataProcessThread();
		dataProcessThread.start();
	}

	private int controlTransfer(int request, int value, int index) {
		// Request type 0x40 is a host-to-device vendor request with no data stage, with a 100 ms
		// timeout.
		return connection.controlTransfer(0x40, request, value, index, null, 0, 100);
	}

	private int controlTransfer(int request, int value, int index, byte[] buffer, int length) {
		// Device-to-host vendor request (0xC0). The index and length arguments are not used: the
		// index sent is always 0, and up to 2 bytes are read into buffer.
		return connection.controlTransfer(0xC0, request, value, 0x0000, buffer, 2, 100);
	}

	/**
	 * initialize uart device
	 */
	public boolean uartInit() {
		// Returns false as soon as either of the two reads fails. The results of the write
		// requests are not checked, and the constructor ignores the return value.
		byte[] buffer = new byte[8];
		controlTransfer(0xA1, 0, 0);
		int ret = controlTransfer(0x5f, 0, 0, buffer, 2);
		if (ret < 0) {
			return false;
		}
		controlTransfer(0x9a, 0x1312, 0xd982);
		controlTransfer(0x9a, 0xf2c, 0x0004);
		ret = controlTransfer(0x95, 0x2518, 0, buffer, 2);
		if (ret < 0) {
			return false;
		}
		controlTransfer(0x9a, 0x2727, 0);
		controlTransfer(0xa4, 0xff, 0);

		return true;
	}

	/**
	 * Packs the line settings into one byte. Parity 1 to 4 sets bits 3 to 5 to 1, 3, 5 or 7, and
	 * stop bit 2 sets bit 2. Data bits 5 to 8 set the low two bits to 0 to 3, with any other value
	 * treated as 8, and bits 6 and 7 are always set.
	 */
	public boolean setConfig(int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
		char lcr = 0;
		switch (parity) {
		case 1:
			lcr |= (1 << 3);
			break;
		case 2:
			lcr |= (3 << 3);
			break;
		case 3:
			lcr |= (5 << 3);
			break;
		case 4:
			lcr |= (7 << 3);
			break;
		default:
			break;
		}

		switch (stopBit) {
		case 2:
			lcr |= (1 << 2);
			break;
		default:
			break;
		}

		switch (dataBit) {
		case 5:
			lcr |= 0;
			break;
		case 6:
			lcr |= 1;
			break;
		case 7:
			lcr |= 2;
			break;
		case 8:
			lcr |= 3;
			break;
		default:
			lcr |= 3;
			break;
		}
		lcr |= (1 << 7);
		lcr |= (1 << 6);

		// For the constructor's call (8 data bits, stop bit 0, parity 0), lcr is 0x03 | 0x40 |
		// 0x80 = 0xC3, so value is 0xC39C.
		int value = (((int) lcr) << 8) | 0x9c;

		int baud1 = 0;
		int baud2 = 0;
		// A rate not listed falls to the default, which sends the same pair as 9600; the default's
		// position in the switch does not affect matching.
		switch (baudRate) {
		case 2400:
			baud1 = 0xd9;
			baud2 = 0x01;
			break;
		case 19200:
			baud1 = 0xd9;
			baud2 = 0x02;
			break;
		case 115200:
			baud1 = 0xcc;
			baud2 = 0x03;
			break;
		case 921600:
			baud1 = 0xf3;
			baud2 = 0x07;
			break;
		case 300:
			baud1 = 0xd9;
			baud2 = 0x00;
			break;
		case 600:
			baud1 = 0x64;
			baud2 = 0x01;
			break;
		case 1200:
			baud1 = 0xb2;
			baud2 = 0x01;
			break;
		case 4800:
			baud1 = 0x64;
			baud2 = 0x02;
			break;
		case 9600:
			baud1 = 0xb2;
			baud2 = 0x02;
			break;
		case 57600:
			baud1 = 0x98;
			baud2 = 0x03;
			break;
		case 230400:
			baud1 = 0xe6;
			baud2 = 0x03;
			break;
		case 460800:
			baud1 = 0xf3;
			baud2 = 0x03;
			break;
		default:
			baud1 = 0xb2;
			baud2 = 0x02;
			break;
		case 50:
			baud1 = 0x16;
			baud2 = 0x00;
			break;
		case 75:
			baud1 = 0x64;
			baud2 = 0x00;
			break;
		case 110:
			baud1 = 0x96;
			baud2 = 0x00;
			break;
		case 135:
			baud1 = 0xA9;
			baud2 = 0x00;
			break;
		case 150:
			baud1 = 0xB2;
			baud2 = 0x00;
			break;
		case 1800:
			baud1 = 0xCC;
			baud2 = 0x01;
			break;
		case 38400:
			baud1 = 0x64;
			baud2 = 0x03;
			break;
		case 500000:
			baud1 = 0xf4;
			baud2 = 0x03;
			break;
		case 1000000:
			baud1 = 0xfa;
			baud2 = 0x03;
			break;
		case 2000000:
			baud1 = 0xfd;
			baud2 = 0x03;
			break;
		case 3000000:
			baud1 = 0xfe;
			baud2 = 0x03;
			break;
		}

		// The index puts baud1 in the high byte and baud2 | 0x88 in the low byte; for 921600 that
		// is 0xF300 | 0x8F = 0xF38F. Only this transfer's result decides the return value.
		int ret = controlTransfer(0xa1, value, baud2 | 0x88 | baud1 << 8);
		if (flowControl == 1) {
			controlTransfer(0xa4, 0x60, 0);
		}

		if (ret < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Stopping the thread only clears its flag. The interface is released before the connection is
	 * closed, and readData returns early once device is null.
	 */
	public void destroy() {
		if (dataProcessThread != null) {
			dataProcessThread.stopProcess();
			dataProcessThread = null;
		}

		if (null != connection) {
			connection.releaseInterface(usbInterface);
			usbInterface = null;
			connection.close();
			connection = null;
		}

		if (null != device) {
			device = null;
		}
	}

	private class UsbDeviceDataProcessThread extends Thread {

		private boolean running = true;

		@Override
		public void run() {
			while (running) {
				readData();
			}
		}

		public void stopProcess() {
			running = false;
		}
	}

	/**
	 * write data to the device
	 * 
	 * @param data
	 *            - the byte array of data
	 */
	@Override
	public void writeData(byte[] data) {
		UsbDeviceConnection connection = this.connection;
		if (connection == null) {
			return;
		}
		synchronized (connection) {
			if (device != null) {
				// The bulk transfer's result is ignored, so a failed or timed-out write (100 ms)
				// goes unreported.
				connection.bulkTransfer(outEndpoint, data, data.length, 100);
			}
		}
	}

	/**
	 * Returns null for null or empty input. Otherwise it writes two zero-padded lowercase hex
	 * digits per byte, so {0x0A, 0xFF} gives "0aff".
	 */
	protected String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * read the data from the device.
	 */
	@Override
	public void readData() {
		if (null == device)
			return;

		ByteBuffer byteBuffer = ByteBuffer.allocate(READ_BYTE_SIZE); // 读取的字节数为32
		UsbRequest usbRequest = new UsbRequest();

		// A fresh request is built and closed on every call, queued on the in endpoint for at most
		// 32 bytes.
		usbRequest.initialize(connection, inEndpoint);

		if (usbRequest.queue(byteBuffer, READ_BYTE_SIZE)) {
			// requestWait blocks until any queued request on the connection completes, so the
			// returned request's endpoint is checked before its data is used.
			UsbRequest request = connection.requestWait();
			if (request == null) {
				return;
			}
			if (request.getEndpoint() == inEndpoint) {
				if (deviceCallBack != null) {
					// Only the bytes that actually arrived are passed on.
					byte[] lostMsgBytes = Arrays.copyOf(byteBuffer.array(), byteBuffer.position());
					if (device != null) {
						deviceCallBack.onSendData(lostMsgBytes, device.getDeviceName(), 1);
					}
				}
			}
			request.close();
		}
		byteBuffer.clear();
	}

	/**
	 * check whether the device is still connected
	 */
	@Override
	public boolean isConnected() {
		// No link state is tracked; true is returned unconditionally.
		return true;
	}
}
