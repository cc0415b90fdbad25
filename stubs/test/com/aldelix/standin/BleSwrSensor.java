package com.aldelix.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.DoubleUnaryOperator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for an SWR Bluetooth LE sensor (one electrode on one channel), the device that the
 * SDK's UBLEComm talks to through BLEDeviceCommunicate. Through Robolectric's Bluetooth shadows it
 * advertises its name to LE scan callbacks, accepts the GATT connection, offers the service with
 * the write and notify characteristics the SDK looks for, takes the commands written to it and
 * answers with notifications of at most 20 bytes. Every answer is built from its own state: its
 * sensor id, channel, node number, firmware, rate code, calibration (two points, offset, range)
 * and the value it measures over time (signal, in real units, over seconds since install).
 * Commands: A5 sensor info (B5), AD device info (BD), A3 single sample (B3), A2 start and A4 stop
 * continuous (B2 stream), A8 rate, A6/A9 two-point and A7 offset calibration, C1/C9 timed modes.
 */
public class BleSwrSensor {
    static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The rate codes this firmware knows and their periods in ms. */
    static final int[] RATE_CODES = {0x14, 0x19, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C};
    static final int[] RATE_MS = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};

    public final String address, name;
    public final int sensorId, channel;
    /** State the app changes by its commands. */
    public int[] firmware = {2, 1, 7, 0, 0, 0, 0, 0}, hardware = {1, 0, 0, 0};
    public volatile int rateCode = 0x07, mode = 0, battery = 100;          // mode: 0 idle, 2 continuous, 0xC1 timed, 0xC9 gate
    public volatile int decimal, offset, lowAD, highAD, lowValue, highValue, minValue, maxValue;
    public final List<String> commands = new ArrayList<>(), calibrations = new ArrayList<>();
    /** What the electrode measures (real units) at a time in seconds; AD = ad0 + value * adPerUnit + offset. */
    public DoubleUnaryOperator signal = t -> 7 + 2 * Math.sin(2 * Math.PI * t / 30);
    public double ad0, adPerUnit;
    public boolean inRange = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long bornAt = SystemClock.uptimeMillis();
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int seq;

    public BleSwrSensor(String address, String name, int sensorId, int channel) {
        this.address = address;
        this.name = name;
        this.sensorId = sensorId;
        this.channel = channel;
    }

    /** A pH electrode (id 0x14): 0 mV at pH 7, -59.16 mV per pH, 4 AD counts per mV; range pH 0..14, 2 decimals. */
    public static BleSwrSensor ph(String address) {
        BleSwrSensor s = new BleSwrSensor(address, "C0020pH", 0x14, 1);
        s.ad0 = 2048 + 7 * 59.16 * 4;
        s.adPerUnit = -59.16 * 4;
        s.factory(2, 0, 14);
        return s;
    }

    /** Factory calibration: the nominal line through AD 0 and AD 4095 (values times 10^decimal) and the range. */
    public void factory(int decimal, double min, double max) {
        int m = (int) Math.pow(10, this.decimal = decimal);
        offset = lowAD = 0;
        highAD = 4095;
        lowValue = (int) Math.round(m * (0 - ad0) / adPerUnit);
        highValue = (int) Math.round(m * (4095 - ad0) / adPerUnit);
        minValue = (int) Math.round(min * m);
        maxValue = (int) Math.round(max * m);
    }

    /** Switches the phone's Bluetooth on and starts advertising. */
    public BleSwrSensor install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(advertise);
        return this;
    }

    public double seconds() {
        return (SystemClock.uptimeMillis() - bornAt) / 1000d;
    }

    /** The raw value the converter gives now. */
    public int ad() {
        return (int) Math.round(ad0 + signal.applyAsDouble(seconds()) * adPerUnit) + offset;
    }

    public boolean connected() {
        return gatt != null;
    }

    /** The sensor goes out of range: the link drops and it no longer advertises. */
    public void lose() {
        inRange = false;
        mode = 0;
        if (gatt != null) shadowOf(gatt).notifyDisconnection(address);
        gatt = null;
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (inRange && gatt == null) {
                byte[] n = name.getBytes();
                byte[] record = new byte[n.length + 2];
                record[0] = (byte) (n.length + 1);
                record[1] = 0x09;
                System.arraycopy(n, 0, record, 2, n.length);
                for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
                    cb.onLeScan(device, -60, record);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private void accept(BluetoothGatt g) {
        if (!inRange) return;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(g).addDiscoverableService(service);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new Link());
        handler.postDelayed(() -> {
            gatt = g;
            shadowOf(g).notifyConnection(address);
        }, 50);
    }

    /** Sits between the shadow GATT and the app's callback, which it calls later as a link does; written characteristics come to the sensor. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt = null;
                mode = 0;
            }
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] bytes = c.getValue().clone();
            handler.post(() -> {
                receive(bytes);
                app.onCharacteristicWrite(g, c, status);
            });
        }
    }

    private void receive(byte[] bytes) {
        in.write(bytes, 0, bytes.length);
        byte[] b = in.toByteArray();
        while (b.length >= 2 && b.length >= (b[1] & 0xff)) {
            int len = Math.max(2, b[1] & 0xff);
            handle(Arrays.copyOf(b, len));
            b = Arrays.copyOfRange(b, len, b.length);
        }
        in.reset();
        in.write(b, 0, b.length);
    }

    private void handle(byte[] c) {
        StringBuilder hex = new StringBuilder();
        for (byte x : c) hex.append(String.format("%02X", x));
        commands.add(hex.toString());
        switch (c[0] & 0xff) {
            case 0xA5: send(b5()); break;
            case 0xAD: send(bd()); break;
            case 0xA3: send(samples(0xB3, 1)); break;
            case 0xA8: rateCode = c[2] & 0xff; break;
            case 0xA2: mode = 2; seq = 0; handler.removeCallbacks(stream); handler.postDelayed(stream, period()); break;
            case 0xA4: mode = 0; handler.removeCallbacks(stream); break;
            case 0xC1: case 0xC9: mode = c[0] & 0xff; break;
            case 0xA6: case 0xA9:
                calibrations.add(hex.toString());
                decimal = c[4];
                offset = (short) u16(c, 5);
                lowAD = u16(c, 7);
                highAD = u16(c, 9);
                lowValue = sign23(c, 11);
                highValue = sign23(c, 14);
                minValue = sign23(c, 17);
                maxValue = sign23(c, 20);
                break;
            case 0xA7:
                calibrations.add(hex.toString());
                offset = sign15(u16(c, 3));
                break;
        }
    }

    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            if (mode != 2 || gatt == null) return;
            int n = Math.max(1, 100 / period());
            send(samples(0xB2, n));
            handler.postDelayed(this, (long) n * period());
        }
    };

    int period() {
        for (int i = 0; i < RATE_CODES.length; i++) if (RATE_CODES[i] == rateCode) return RATE_MS[i];
        return 200;
    }

    /** B2 (stream, with packet number) or B3 (single) frame of n samples of this channel. */
    private byte[] samples(int cmd, int n) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(cmd);
        f.write(0);
        f.write(1);
        f.write(channel);
        f.write(sensorId);
        f.write(2 * n);
        for (int i = 0; i < n; i++) le(f, ad() & 0xffff, 2);
        if (cmd == 0xB2) le(f, ++seq, 4);
        byte[] b = f.toByteArray();
        b[1] = (byte) b.length;
        return b;
    }

    /** Sensor info: channel, id and one calibration set of 20 bytes. */
    private byte[] b5() {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0xB5);
        f.write(0x17);
        f.write(channel);
        f.write(sensorId);
        f.write(decimal);
        le(f, offset < 0 ? 0x8000 | -offset : offset, 2);
        le(f, lowAD, 2);
        le(f, highAD, 2);
        for (int v : new int[]{lowValue, highValue, minValue, maxValue}) le(f, v < 0 ? -v : 0x800000 | v, 3);
        return f.toByteArray();
    }

    /** Device info: node number (from the address), firmware, hardware, battery, queue, rate codes. */
    private byte[] bd() {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0xBD);
        f.write(0);
        for (String part : address.split(":")) f.write(Integer.parseInt(part, 16));
        for (int v : firmware) f.write(v);
        for (int v : hardware) f.write(v);
        f.write(battery);
        f.write(0);
        for (int code : RATE_CODES) if (code != 0x14 && code != 0x19) f.write(code);
        byte[] b = f.toByteArray();
        b[1] = (byte) b.length;
        return b;
    }

    /** Notifies the frame in pieces of 20 bytes, as the link carries it. */
    private void send(byte[] frame) {
        if (gatt == null || !Arrays.equals(notify.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        for (int i = 0; i < frame.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private static void le(ByteArrayOutputStream f, int v, int bytes) {
        for (int i = 0; i < bytes; i++) f.write((v >> (8 * i)) & 0xff);
    }

    private static int u16(byte[] c, int i) {
        return (c[i] & 0xff) | (c[i + 1] & 0xff) << 8;
    }

    private static int sign15(int v) {
        return (v & 0x8000) != 0 ? -(v & 0x7fff) : v;
    }

    private static int sign23(byte[] c, int i) {
        int v = (c[i] & 0xff) | (c[i + 1] & 0xff) << 8 | (c[i + 2] & 0xff) << 16;
        return (v & 0x800000) != 0 ? v & 0x7fffff : -(v & 0x7fffff);
    }
}
