/*
 * Talks to a classic Bluetooth device over an RFCOMM socket. The constructor starts a connect
 * thread that creates and connects the socket, starts a read thread and then reports the link
 * through ConnectedCallBack. The read thread calls readData until runReadData is cleared. Incoming
 * bytes are gathered into 64-byte frames delivered with source tag 2, and destroy stops the loop
 * and closes the socket.
 */
package com.teldazo.device.communicate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.teldazo.device.protocol.IProtocolCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class BluetoothDeviceCommunicate extends DeviceCommunicate {

	private BluetoothReadThread readThread = null;

	private ConnectThread connectThread = null;

	private BluetoothSocket socket = null;

	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private ArrayList<Byte> dataList = new ArrayList<Byte>();

	private String deviceAddress = "";

	/**
	 * Shared by both threads. It is cleared by stopThread through destroy, or by readData once the
	 * socket is gone or not connected.
	 */
	private boolean runReadData = true;

	private ConnectedCallBack connectedCallBack = null;

	private class ConnectThread extends Thread {

		public ConnectThread() {
			BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
			try {
				socket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			bluetoothAdapter.cancelDiscovery();
			try {
				if (socket != null) {
					socket.connect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			readThread = new BluetoothReadThread();
			readThread.start();
			// Reached whether or not connect succeeded, since the exception is only printed;
			// isConnected reads the socket's own state.
			connectedCallBack.sendConnectedMessage(deviceAddress, BluetoothDeviceCommunicate.this);
		}
	}

	private class BluetoothReadThread extends Thread {
		@Override
		public void run() {
			while (runReadData) {
				readData();
			}
		}

		private void stopThread() {
			runReadData = false;
		}
	}

	public BluetoothDeviceCommunicate(Context context, String deviceAddress, IProtocolCallBack callBack,
			ConnectedCallBack connectedCallback) {
		this.context = context;
		this.deviceAddress = deviceAddress;
		deviceCallBack = callBack;
		connectedCallBack = connectedCallback;
		connectThread = new BluetoothDeviceCommunicate.ConnectThread();
		connectThread.start();
	}

	@Override
	public boolean isConnected() {
		if (socket != null) {
			return socket.isConnected() ? true : false;
		}
		return false;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	@Override
	public void writeData(byte[] data) {
		BluetoothSocket socket = this.socket;
		if (socket == null) {
			return;
		}
		// Locking on the socket keeps two writers from interleaving their bytes. The local copy
		// keeps a concurrent destroy from nulling the reference mid-write.
		synchronized (socket) {
			if (!socket.isConnected()) {
				return;
			}

			try {
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(data);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void destroy() {
		if (connectThread != null) {
			connectThread = null;
		}
		if (readThread != null) {
			readThread.stopThread();
			readThread = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
		dataList.clear();
	}

	@Override
	public void readData() {
		if (socket == null) {
			runReadData = false;
			return;
		}

		if (!socket.isConnected()) {
			runReadData = false;
			return;
		}

		InputStream inputStream;
		try {
			inputStream = socket.getInputStream();
			byte[] data = new byte[64];
			int len;
			// read blocks for a single byte at a time. Bytes pile up in dataList until exactly 64
			// are held; these are copied into data and delivered as one frame. A shorter tail
			// stays buffered for the next frame, and the same data array is reused for every
			// frame.
			while (inputStream.available() != -1) {
				len = inputStream.read();
				dataList.add((byte) len);
				if (dataList.size() == 64) {
					for (int i = 0; i < dataList.size(); i++) {
						data[i] = dataList.get(i);
					}
					deviceCallBack.onSendData(data, deviceAddress, 2);
					dataList.clear();
				}
			}
		} catch (IOException e) {
			// destroy nulls the socket, so the read thread's next call to readData stops the loop.
			destroy();
		}
	}
}
