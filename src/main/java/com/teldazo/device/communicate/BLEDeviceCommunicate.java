/*
 * Opens a GATT link to one BLE device by address. Once services are discovered, it picks the write
 * and notify characteristics of the first service whose UUID is a key in uuidMap and turns
 * notifications on. Only then is the link counted as connected and reported through
 * ConnectedCallBack, which also receives disconnects. Notifications go to the protocol callback
 * with source tag 3, and outgoing data is cut into 20-byte chunks that are written in turn.
 */
package com.teldazo.device.communicate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.teldazo.device.protocol.BLEUuidInfo;
import com.teldazo.device.protocol.IProtocolCallBack;
import com.teldazo.util.LabConstant;

import java.util.List;
import java.util.UUID;

public class BLEDeviceCommunicate extends DeviceCommunicate {

	private String deviceAddress = "";

	private ConnectedCallBack connectedCallBack = null;

	private BluetoothGatt bluetoothGatt = null;

	/**
	 * Set only after services are discovered and the characteristics picked. It gates writeData
	 * and decides whether a disconnect is reported as the loss of an established link.
	 */
	private boolean isConnected = false;

	private BluetoothGattCharacteristic writeCharacteristic = null;

	private BluetoothGattCharacteristic notifyCharacteristic = null;

	private BLEUuidInfo uuidInfo = null;

	public BLEDeviceCommunicate(Context context, String deviceAddress, IProtocolCallBack callBack, ConnectedCallBack connectedCallback) {
		this.context = context;
		this.deviceAddress = deviceAddress;
		deviceCallBack = callBack;
		connectedCallBack = connectedCallback;
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		// gattCallback is a field initialiser, so it already exists when the constructor body
		// runs. autoConnect false makes this a single direct connection attempt.
		bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback);
	}

	/**
	 * Only starts the read; the value arrives later in onReadRemoteRssi and goes to
	 * processRssiValue. It does nothing after destroy has cleared the handle.
	 */
	public void getRssiValue() {
		if (bluetoothGatt != null)
			bluetoothGatt.readRemoteRssi();
	}

	/**
	 * Service UUIDs are lowercased before lookup because the uuidMap keys are lowercase, while
	 * characteristic UUIDs are compared ignoring case. The loop stops at the first matching
	 * service, so a second known service on the same device is never examined.
	 */
	public void bleGattCharacteristic(List<BluetoothGattService> gattServices) {
		for (BluetoothGattService gattService : gattServices) {
			String mUuid = gattService.getUuid().toString();
			mUuid = mUuid.toLowerCase();
			if (uuidMap.containsKey(mUuid)) {
				uuidInfo = uuidMap.get(mUuid);
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
				for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
					String strCharacteristic = characteristic.getUuid().toString();
					if (strCharacteristic.equalsIgnoreCase(uuidInfo.getWriteUUID())) {
						writeCharacteristic = characteristic;
					} else if (strCharacteristic.equalsIgnoreCase(uuidInfo.getNotifyUUID())) {
						notifyCharacteristic = characteristic;
						// Enabling notification locally only routes incoming values to the
						// callback; the device starts sending once the descriptor below is written
						// with the enable value.
						bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
						BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(uuidInfo.getDescriptorUUID()));
						if (descriptor != null) {
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							bluetoothGatt.writeDescriptor(descriptor);
						}
					}
				}
				break;
			}
		}
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				bluetoothGatt.discoverServices();
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				// A link that was reported is reported lost; a failed first attempt is closed and
				// reported too, so the manager can try the address again.
				if (isConnected) {
					isConnected = false;
					connectedCallBack.sendDisconnectedMessage(deviceAddress);
				} else if (status != BluetoothGatt.GATT_SUCCESS) {
					destroy();
					connectedCallBack.sendDisconnectedMessage(deviceAddress);
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Source tag 3 marks BLE data; the classic Bluetooth class passes 2 and the USB
			// classes pass 1.
			deviceCallBack.onSendData(characteristic.getValue(), deviceAddress, 3);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			deviceCallBack.processRssiValue(deviceAddress, rssi);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Characteristics are picked and the connection reported only on the first
				// successful discovery; a later discovery finds them already set and does nothing.
				if (notifyCharacteristic == null && writeCharacteristic == null) {
					bleGattCharacteristic(bluetoothGatt.getServices());
					isConnected = true;
					connectedCallBack.sendConnectedMessage(deviceAddress, BLEDeviceCommunicate.this);
				}
			}
		}
	};

	@Override
	public void readData() {

	}

	public boolean isConnected() {
		return isConnected;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	@Override
	public void writeData(byte[] data) {
		if (bluetoothGatt == null) {
			return;
		}

		if(!isConnected) {
			return;
		}

		if(writeCharacteristic == null) {
			return;
		}
		int count = data.length / 20;
		// Ceiling division: 45 bytes give 45 / 20 = 2, plus one for the remainder 5, so three
		// chunks of 20, 20 and 5 bytes.
		count = data.length % 20 > 0 ? count + 1 : count;

		for(int i = 0; i < count; i++) {
			byte[] subData = new byte[data.length - (i * 20) >= 20? 20 : data.length - (i * 20)];
			System.arraycopy(data, i * 20, subData, 0, subData.length);
			writeCharacteristic.setValue(subData);
			// Only one GATT operation may be outstanding, so a write refused while another is
			// pending is retried after a pause, three times at most: on the GATT callback thread (the
			// request sent on plug-in) the pending operation cannot finish while this waits.
			BluetoothGatt gatt = bluetoothGatt;
			// The loop ends as soon as a write is accepted, when destroy has cleared the handle,
			// or when the link has dropped. Comparing against the local copy keeps a retry from
			// going to a closed handle.
			for (int tries = 0; tries < 3 && gatt != null && bluetoothGatt == gatt && isConnected && !gatt.writeCharacteristic(writeCharacteristic); tries++) {
				try {
					Thread.sleep(LabConstant.cmdInterval);
				} catch(InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			// A single-chunk message returns without waiting; longer ones pause after every chunk,
			// the last one included.
			if(count > 1) {
				try {
					Thread.sleep(LabConstant.cmdInterval);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Afterwards the handle is null, so writeData and getRssiValue do nothing; isConnected is left
	 * unchanged.
	 */
	public void destroy() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}
}
