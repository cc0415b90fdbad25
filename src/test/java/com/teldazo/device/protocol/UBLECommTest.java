package com.teldazo.device.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.teldazo.device.communicate.DeviceCommunicate;
import com.teldazo.util.LabConstant;
import com.teldazo.util.LabSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import utils.BaseActivityWrapper;

/**
 * The BLE device SDK as the app joins it: LabSDK started through BaseActivity.startBleService,
 * a sensor connected through the GATT callbacks, and frames it notifies in 20-byte pieces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK needs only a Context, not the app's MainApplication
public class UBLECommTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private static final int SENSOR_ID = 0x21;

	private final List<ObserverParam> events = new ArrayList<>();
	private final ArrayList<String> addresses = new ArrayList<>(Arrays.asList(ADDRESS));
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notifyCharacteristic;

	@Before
	public void connectSensor() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BaseActivityWrapper activity = Robolectric.buildActivity(BaseActivityWrapper.class).create().get();
		activity.startBleService(); // as SWRBluetoothActivity.onCreate does
		LabConstant.labSDK.addObserver((o, arg) -> events.add((ObserverParam) arg));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts(); // earlier tests' links stay listed
		int before = gatts.size();
		activity.connectDevice(addresses);

		// The manager's scan thread opens the GATT link within its 1.5 s cycle.
		for (int t = 0; gatts.size() == before && t < 100; t++) {
			Thread.sleep(50);
		}
		gatt = gatts.get(before);
		BLEUuidInfo uuids = DeviceCommunicate.uuidMap.get("49535343-fe7d-4ae5-8fa9-9fafd205e455");
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuids.getServerUUID()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(uuids.getWriteUUID()),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		notifyCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(uuids.getNotifyUUID()),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(uuids.getDescriptorUUID()), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notifyCharacteristic);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}

	@After
	public void stopSdk() {
		addresses.clear(); // the manager keeps this list: emptied, its winding-down scan thread opens no new link
		LabConstant.labSDK.destory();
		LabConstant.labSDK = null;
	}

	@Test
	public void sensorInfoAndLiveDataReachTheObservers() throws InterruptedException {
		// On connecting, the SDK reports the device and asks it for its sensor info.
		assertEquals(6, events.get(0).getObserverEvent());
		assertEquals(ADDRESS, events.get(0).getObj());
		assertArrayEquals(new byte[] {(byte) 0xA5, 0x02}, shadowOf(gatt).getLatestWrittenBytes());

		// 23 + 21 bytes, back to back: pieces of 20, 20 and 4 bytes.
		notifyInPieces(concat(sensorInfo(), liveData(3)));
		awaitEvents(3);

		assertEquals(0, events.get(1).getObserverEvent());
		CBSensorInfo info = (CBSensorInfo) events.get(1).getObj();
		assertEquals(ADDRESS, info.getDeviceID());
		assertEquals(1, info.getChannel());
		assertEquals(SENSOR_ID, info.getId());
		assertEquals(2, info.getDefaultDecimal());
		assertEquals(-5, info.getDefaultOffset());
		assertEquals(100, info.getDefaultLowAD());
		assertEquals(4000, info.getDefaultHighAD());
		assertEquals(-1000, info.getDefaultLowValue());
		assertEquals(2000, info.getDefaultHighValue());
		assertEquals(-500, info.getDefaultMinValue());
		assertEquals(3000, info.getDefaultMaxValue());

		assertEquals(1, events.get(2).getObserverEvent());
		CBData[] data = (CBData[]) events.get(2).getObj();
		assertEquals(4, data.length);
		int[][] expected = {{1, 1200, 5}, {1, 1300, 6}, {2, 2200, 5}, {2, 2300, 6}}; // channel, AD value, sample index
		for (int i = 0; i < data.length; i++) {
			assertEquals(ADDRESS, data[i].getDeviceID());
			assertEquals(SENSOR_ID, data[i].getId());
			assertArrayEquals(expected[i], new int[] {data[i].getChannel(), data[i].getAdValue(0), data[i].getCurrentIndex()});
		}
	}

	@Test
	public void sensorInfoOfUnknownLengthIsDroppedAndTheNextFrameStillArrives() throws InterruptedException {
		byte[] shortInfo = Arrays.copyOf(sensorInfo(), 0x10);
		shortInfo[1] = 0x10; // the parser knows sensor info of 0x17 and 0x2B bytes only
		notifyInPieces(concat(shortInfo, liveData(1)));
		awaitEvents(2);
		assertEquals(2, events.size());
		assertEquals(1, events.get(1).getObserverEvent());
		assertEquals(1200, ((CBData[]) events.get(1).getObj())[0].getAdValue(0));
	}

	@Test
	public void twoSensorsStreamingAtOnceKeepTheirOwnPacketNumbers() throws Exception {
		notifyInPieces(liveData(50));
		notifyInPieces(liveData(100));
		// a second sensor's frame, as its link hands it to the SDK, at its own packet number
		Field comm = LabSDK.class.getDeclaredField("uDisComm");
		comm.setAccessible(true);
		((UDISComm) comm.get(LabConstant.labSDK)).parserDataPacket(liveData(1), "66:77:88:99:AA:BB", 3);
		byte[] next = liveData(101);
		next[7] += 50; // its first AD value 1250
		notifyInPieces(next);
		awaitEvents(5);
		CBData[] last = (CBData[]) events.get(4).getObj();
		assertEquals(ADDRESS, last[0].getDeviceID());
		assertEquals(1250, last[0].getAdValue(0));
	}

	/** B5 on channel 1: sensor ID, decimals, offset, low/high AD, low/high value, min/max value. */
	private static byte[] sensorInfo() {
		return new Frame(0xB5).u8(1, SENSOR_ID, 2).le(0x8000 + 5, 2 /* sign bit + magnitude: -5 */).le(100, 2).le(4000, 2)
				.signed24(-1000).signed24(2000).signed24(-500).signed24(3000).bytes();
	}

	/** B2: channel count, the channels, per channel ID, byte count and 16-bit AD values; last the packet number. */
	private static byte[] liveData(int packet) {
		Frame f = new Frame(0xB2).u8(2, 1, 2);
		f.u8(SENSOR_ID, 4).le(1200, 2).le(1300, 2);
		f.u8(SENSOR_ID, 4).le(2200, 2).le(2300, 2);
		return f.le(packet, 4).bytes();
	}

	/** A frame as UBLEComm reads it: code, length byte, then little-endian fields. */
	private static final class Frame {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Frame(int code) {
			out.write(code);
			out.write(0);
		}

		Frame u8(int... values) {
			for (int v : values) {
				out.write(v);
			}
			return this;
		}

		Frame le(int v, int n) {
			for (int i = 0; i < n; i++) {
				out.write(v >> (8 * i));
			}
			return this;
		}

		/** Bit 23 set marks a value of 0 or more, clear a negative one; the rest is the magnitude. */
		Frame signed24(int v) {
			return le(v >= 0 ? 0x800000 + v : -v, 3);
		}

		byte[] bytes() {
			byte[] b = out.toByteArray();
			b[1] = (byte) b.length;
			return b;
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** Notifies the stream as the sensor does, in pieces of at most 20 bytes. */
	private void notifyInPieces(byte[] stream) {
		for (int i = 0; i < stream.length; i += 20) {
			byte[] piece = Arrays.copyOfRange(stream, i, Math.min(stream.length, i + 20));
			notifyCharacteristic.setValue(piece);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic, piece);
		}
	}

	/** The SDK hands parsed frames from its reader thread to the main looper. */
	private void awaitEvents(int count) throws InterruptedException {
		for (int t = 0; events.size() < count && t < 300; t++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
