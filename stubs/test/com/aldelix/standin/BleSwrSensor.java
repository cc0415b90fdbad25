package com.aldelix.standin;

import android.bluetooth.BluetoothAdapter;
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
 * Stands in for an SWR Bluetooth LE sensor (one electrode, one channel), the device UBLEComm talks
 * to. On Robolectric's Bluetooth shadows it advertises to LE scan callbacks, takes the GATT
 * connection, reads the commands written to it and answers, later as a link does, in notifications
 * of 20 bytes built from its state: A5 sensor info (B5), AD device info (BD, node number = address),
 * A3 single sample (B3), A2/A4 start/stop continuous (B2), A8 rate, A6/A9/A7 calibration, C1/C9,
 * 0A switch (a two-kind probe such as oxygen gas 23 / fluid 28 becomes its other kind).
 * As a drop counter (dropEvery > 0) it also has channel 1 (id 0x60), sent first in frames of its
 * own: the time in µs (since the last A2) of its latest drop, drops falling every dropEvery seconds.
 */
public class BleSwrSensor {
    static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address, name;
    public final int channel;
    /** The kind it measures now, and the one the switch command (0A) turns it into (0: none). */
    public int sensorId, otherKind;
    /** The NTC's AD that oxygen fluid (0x1C) sends beside each value. */
    public int ntcAD = 1817;
    public int[] firmware = {2, 1, 7, 0, 0, 0, 0, 0}, hardware = {1, 0, 0, 0};
    /** Set by commands: rate code (A8), mode (0 idle, 0xA2 continuous, 0xC1/0xC9 timed), calibration. */
    public volatile int rateCode = 0x07, mode, decimal, offset, lowAD, highAD, lowValue, highValue, minValue, maxValue;
    /** Commands received, and the calibration ones among them, in hex. */
    public final List<String> commands = new ArrayList<>(), calibrations = new ArrayList<>();
    /** The measured quantity (real units) over seconds since install; raw AD = ad0 + value * adPerUnit. */
    public DoubleUnaryOperator signal = t -> 7 + 2 * Math.sin(2 * Math.PI * t / 30);
    public double ad0, adPerUnit;
    public boolean inRange = true;
    /** Seconds between two drops; 0: no drop counter. */
    public double dropEvery;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long bornAt = SystemClock.uptimeMillis();
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int seq;
    private long streamStart = bornAt;

    public BleSwrSensor(String address, String name, int sensorId, int channel) {
        this.address = address;
        this.name = name;
        this.sensorId = sensorId;
        this.channel = channel;
    }

    /** A pH electrode (id 0x14): 0 mV at pH 7, -59.16 mV per pH, 4 AD per mV; range pH 0..14, 2 decimals. */
    public static BleSwrSensor ph(String address) {
        BleSwrSensor s = new BleSwrSensor(address, "C0020pH", 0x14, 1);
        s.ad0 = 2048 + 7 * 59.16 * 4;
        s.adPerUnit = -59.16 * 4;
        s.factory(2, 0, 14);
        return s;
    }

    /** A drop counter (id 0x60 on channel 1) with a pH electrode on channel 3, a drop every dropEvery seconds. */
    public static BleSwrSensor dropCounter(String address, double dropEvery) {
        BleSwrSensor s = new BleSwrSensor(address, "C0096DC", 0x14, 3);
        s.ad0 = 2048 + 7 * 59.16 * 4;
        s.adPerUnit = -59.16 * 4;
        s.factory(2, 0, 14);
        s.dropEvery = dropEvery;
        return s;
    }

    /** Factory calibration: the nominal line through AD 0 and 4095 (values times 10^decimal), the range. */
    public void factory(int decimal, double min, double max) {
        int m = (int) Math.pow(10, this.decimal = decimal);
        offset = lowAD = 0;
        highAD = 4095;
        lowValue = (int) Math.round(m * -ad0 / adPerUnit);
        highValue = (int) Math.round(m * (4095 - ad0) / adPerUnit);
        minValue = (int) Math.round(min * m);
        maxValue = (int) Math.round(max * m);
    }

    /** Switches the phone's Bluetooth on and starts advertising. */
    public BleSwrSensor install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address)).setName(name);
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(this::accept);
        handler.post(advertise);
        return this;
    }

    /** The raw value the converter gives now. */
    public int ad() {
        return (int) Math.round(ad0 + signal.applyAsDouble((SystemClock.uptimeMillis() - bornAt) / 1000d) * adPerUnit);
    }

    /** Goes out of range: the link drops and advertising stops. */
    public void lose() {
        inRange = false;
        if (gatt != null) shadowOf(gatt).notifyDisconnection(address);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            byte[] record = ("\0\t" + name).getBytes();
            record[0] = (byte) (name.length() + 1);
            if (inRange && gatt == null)
                for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                    cb.onLeScan(adapter.getRemoteDevice(address), -60, record);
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
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothGatt.STATE_DISCONNECTED) gatt = null;
                if (gatt == null) mode = 0;
                handler.post(() -> app.onConnectionStateChange(g, status, state));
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
        });
        handler.postDelayed(() -> shadowOf(gatt = g).notifyConnection(address), 50);
    }

    private void receive(byte[] bytes) {
        in.write(bytes, 0, bytes.length);
        byte[] b = in.toByteArray();
        int len;
        while (b.length >= 2 && b.length >= (len = Math.max(2, b[1] & 0xff))) {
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
        int cmd = c[0] & 0xff;
        if (cmd == 0xA5 && dropEvery > 0) send(frame(0xB5, 1, 0x60, 0, 0, -2, 0, -2, 0, -2, v24(0), -3, v24(0), -3, v24(0), -3, v24(0), -3));
        if (cmd == 0xA5) send(frame(0xB5, channel, sensorId, decimal, offset < 0 ? 0x8000 | -offset : offset, -2, lowAD, -2, highAD, -2,
                    v24(lowValue), -3, v24(highValue), -3, v24(minValue), -3, v24(maxValue), -3));
        else if (cmd == 0xAD) send(frame(0xBD, address, firmware, hardware, 100, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
        else if (cmd == 0xA3) {
            if (dropEvery > 0) send(drop(0xB3));
            send(samples(0xB3, 1));
        }
        else if (cmd == 0xA8) rateCode = c[2] & 0xff;
        else if (cmd == 0xA2 || cmd == 0xC1 || cmd == 0xC9) mode = cmd;
        else if (cmd == 0xA4) mode = 0;
        else if (cmd == 0x0A && otherKind != 0) {
            int was = sensorId;
            sensorId = otherKind;
            otherKind = was;
        }
        if (cmd == 0xA2) {
            seq = 0;
            streamStart = SystemClock.uptimeMillis();
            handler.removeCallbacks(stream);
            handler.postDelayed(stream, period());
        }
        if (cmd == 0xA6 || cmd == 0xA9 || cmd == 0xA7) calibrations.add(hex.toString());
        if (cmd == 0xA7) offset = (c[4] & 0x80) != 0 ? -(u16(c, 3) & 0x7fff) : u16(c, 3);
        if (cmd == 0xA6 || cmd == 0xA9) {
            decimal = c[4];
            offset = (short) u16(c, 5);
            lowAD = u16(c, 7);
            highAD = u16(c, 9);
            lowValue = s24(c, 11);
            highValue = s24(c, 14);
            minValue = s24(c, 17);
            maxValue = s24(c, 20);
        }
    }

    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            if (mode != 0xA2 || gatt == null) return;
            int n = Math.max(1, 100 / period());
            if (dropEvery > 0) send(drop(0xB2));
            send(samples(0xB2, n));
            handler.postDelayed(this, (long) n * period());
        }
    };

    /** The sample period of the rate code in ms: codes 2..12 run 5, 10, 20, 50 ... 10000. */
    int period() {
        return rateCode >= 2 && rateCode <= 12 ? new int[]{1, 2, 5}[rateCode % 3] * (int) Math.pow(10, rateCode / 3) : 200;
    }

    /** B2 (stream, ends with its packet number) or B3 (single) frame of n samples of this channel. */
    private byte[] samples(int cmd, int n) {
        int two = sensorId == 0x1C ? 2 : 1;
        List<Object> parts = new ArrayList<>(Arrays.asList(1, channel, sensorId, 2 * two * n));
        for (int i = 0; i < n; i++) parts.addAll(two == 1 ? Arrays.asList(ad() & 0xffff, -2) : Arrays.asList(ad() & 0xffff, -2, ntcAD, -2));
        if (cmd == 0xB2) parts.addAll(Arrays.asList(dropEvery > 0 ? seq : ++seq, -4));
        return frame(cmd, parts.toArray());
    }

    /** B2 (with the gate's state 0 and the next packet number) or B3 frame of channel 1: the time of the latest drop, 0 before the first. */
    private byte[] drop(int cmd) {
        long at = (long) (Math.floor((SystemClock.uptimeMillis() - bornAt) / 1000d / dropEvery) * dropEvery * 1e6) - (streamStart - bornAt) * 1000;
        int us = (int) Math.max(0, at);
        return cmd == 0xB3 ? frame(cmd, 1, 1, 0x60, 4, us, -4) : frame(cmd, 1, 1, 0x60, 5, us, -4, 0, ++seq, -4);
    }

    /** A frame: command, length, then the parts: an int is a byte, or little endian over -k following bytes; an int[] or address gives its bytes. */
    private static byte[] frame(int cmd, Object... parts) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(cmd);
        f.write(0);
        for (int i = 0; i < parts.length; i++) {
            Object p = parts[i];
            if (p instanceof String) for (String x : ((String) p).split(":")) f.write(Integer.parseInt(x, 16));
            else if (p instanceof int[]) for (int x : (int[]) p) f.write(x);
            else if (i + 1 < parts.length && (int) parts[i + 1] < 0) for (int k = 0, v = (int) p, bytes = -(int) parts[++i]; k < bytes; k++) f.write(v >> 8 * k);
            else f.write((int) p);
        }
        byte[] b = f.toByteArray();
        b[1] = (byte) b.length;
        return b;
    }

    /** Notifies the frame in pieces of 20 bytes once notifications are on. */
    private void send(byte[] frame) {
        if (gatt == null || !Arrays.equals(notify.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        for (int i = 0; i < frame.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    /** 24 bits, bit 23 set for zero and above. */
    private static int v24(int v) {
        return v < 0 ? -v : 0x800000 | v;
    }

    private static int s24(byte[] c, int i) {
        int v = u16(c, i) | (c[i + 2] & 0xff) << 16;
        return (v & 0x800000) != 0 ? v & 0x7fffff : -(v & 0x7fffff);
    }

    private static int u16(byte[] c, int i) {
        return (c[i] & 0xff) | (c[i + 1] & 0xff) << 8;
    }
}
