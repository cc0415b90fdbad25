// Stand-in for the WiLi Wi-Fi sensor box with a temperature sensor: a WebSocket server on
// 127.0.0.1 speaking the C4 frames of the "aldelix-tunnel" link and the "wili-config" stats
// request, advertised by mDNS ("_ws._tcp.local.", TXT sensor/locked). Answers come from its own
// state: device parameters, calibration table, clock and a temperature computed over time.
package com.aldelix.wili;

import com.aldelix.measure.C4Protocol;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class WiLiBox extends WebSocketServer {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    public final String name;
    public final int sensorId, port;
    /** device parameters by id: package size 26, period 9, time base 20 (0 ns .. 3 s) */
    public final Map<Integer, Integer> params = new HashMap<>();
    final long boot = System.currentTimeMillis();
    final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    ScheduledFuture<?> stream;
    /** When set, every second recorded package is sent in two WebSocket messages, as a link may split it. */
    public volatile boolean split;
    JmDNS jmdns;

    WiLiBox(String name, int sensorId, int port) {
        super(new InetSocketAddress(LOOPBACK, port), Collections.<Draft>singletonList(new Draft_17()));
        this.name = name;
        this.sensorId = sensorId;
        this.port = port;
        params.put(26, 1);
        params.put(9, 1);
        params.put(20, 3);
    }

    /** Starts the box on a free port of 127.0.0.1 and advertises it. */
    public static WiLiBox start(String name, int sensorId) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, LOOPBACK)) { port = s.getLocalPort(); }
        WiLiBox box = new WiLiBox(name, sensorId, port);
        box.start();
        for (int i = 0; i < 50; i++)
            try (Socket s = new Socket(LOOPBACK, port)) { break; } catch (Exception e) { Thread.sleep(100); }
        box.jmdns = JmDNS.create(LOOPBACK, name);
        Map<String, String> txt = new HashMap<>();
        txt.put("sensor", String.valueOf(sensorId));
        txt.put("locked", "false");
        box.jmdns.registerService(ServiceInfo.create("_ws._tcp.local.", name, port, 0, 0, txt));
        return box;
    }

    public void shutdown() throws Exception {
        clock.shutdownNow();
        jmdns.close();
        // links first: the library's stop() alone can deadlock with a closing link
        List<WebSocket> links;
        synchronized (connections()) { links = new ArrayList<>(connections()); }
        for (WebSocket link : links) link.close(CloseFrame.GOING_AWAY);
        Thread.sleep(300);
        stop();
    }

    /** The temperature at t seconds, in degrees C. */
    public static double temperature(double t) {
        return 21.5 + 4 * Math.sin(2 * Math.PI * t / 20);
    }

    static byte[] le(int bytes, Number v) {
        ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        return Arrays.copyOf((v instanceof Float ? b.putFloat((Float) v) : b.putInt(v.intValue())).array(), bytes);
    }

    /** '}' tag code channel 0 body '~'; unasked frames carry the payload length as tag. */
    static byte[] frame(int tag, int code, byte[] body) {
        byte[] f = Arrays.copyOf(new byte[]{'}', (byte) (tag < 0 ? body.length + 3 : tag), (byte) code, 1, 0}, body.length + 6);
        System.arraycopy(body, 0, f, 5, body.length);
        f[f.length - 1] = '~';
        return f;
    }

    /** "tag</id><data>frame</data><expect>n</expect>" */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        String s = StandardCharsets.ISO_8859_1.decode(message).toString();
        int tag = Integer.parseInt(s.substring(0, s.indexOf("</id>")).replaceAll("\\D", ""));
        byte[] b = s.substring(s.indexOf("<data>") + 6, s.lastIndexOf("</data>")).getBytes(StandardCharsets.ISO_8859_1);
        if (b.length < 4 || b[0] != '}' || b.length != b[1] + 3 || b[b.length - 1] != '~') return;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        switch (b[2]) {
            case C4Protocol.WRITE_PARAMETER: // parameter, value little endian
                int value = 0;
                for (int i = b.length - 2; i >= 6; i--) value = value << 8 | (b[i] & 0xff);
                params.put(b[5] & 0xff, value);
                // fall through
            case C4Protocol.WRITE_PARAMETER_SENSOR_RANGE:
                conn.send(frame(tag, C4Protocol.WRITE_PARAMETER_ANSWER_OK, new byte[0]));
                break;
            case C4Protocol.READ_PARAMETER_SENSOR_UNIT: // id 1: sensor id; 18..42: calibration a, b, c, trim b, mx
                for (int i = 5; i < b.length - 1; i++) {
                    body.write(b[i]);
                    byte[] v = b[i] == 1 ? new byte[]{(byte) sensorId} : le(4, (b[i] - 18) % 5 == 1 ? 1f : 0f);
                    body.write(v, 0, v.length);
                }
                conn.send(frame(tag, C4Protocol.READ_PARAMETER_SENSOR_UNIT_ANSWER, body.toByteArray()));
                break;
            case C4Protocol.STARTIDLE:
                stream(conn, false);
                break;
            case C4Protocol.STOPIDLE:
                stream(null, false);
                break;
            case C4Protocol.START_MEASUREMENT:
                conn.send(frame(-1, C4Protocol.START_STOP_ACKNOWLEDGE, new byte[0]));
                stream(conn, true);
                break;
            case C4Protocol.STOP_MEASUREMENT:
                if (stream(null, false)) conn.send(frame(-1, C4Protocol.START_STOP_ACKNOWLEDGE, new byte[0]));
                break;
            default:
                conn.send(frame(tag, C4Protocol.WRITE_PARAMETER_ANSWER_ERROR, new byte[0]));
        }
    }

    /**
     * Ends the running stream, then sends conn idle values every 500 ms or recorded packages:
     * sample index (4 bytes) and samples at the set period, 14 bits in 1/32 degree each.
     */
    boolean stream(final WebSocket conn, final boolean record) {
        synchronized (clock) {
            boolean was = stream != null;
            if (was) stream.cancel(false);
            stream = null;
            if (conn == null) return was;
            final double period = record ? params.get(9) * Math.pow(1000, params.get(20) - 3) : 0.5;
            final int n = record ? params.get(26) : 1;
            stream = clock.scheduleAtFixedRate(new Runnable() {
                int index = 0;
                public void run() {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (record) body.write(le(4, index), 0, 4);
                    for (int i = 0; i < n; i++, index++) {
                        double t = record ? index * period : (System.currentTimeMillis() - boot) / 1000.0;
                        body.write(le(2, (int) Math.round(temperature(t) * 32) & 0x3fff), 0, 2);
                    }
                    byte[] f = frame(-1, record ? C4Protocol.READ_PACKAGE_TYPE_B : C4Protocol.READ_PACKAGE_TYPE_A, body.toByteArray());
                    if (record && split && index / n % 2 == 0) {
                        conn.send(Arrays.copyOf(f, 6));
                        conn.send(Arrays.copyOfRange(f, 6, f.length));
                    } else conn.send(f);
                }
            }, (long) (period * n * 1e9), (long) (period * n * 1e9), TimeUnit.NANOSECONDS);
            return was;
        }
    }

    /** The wili-config request "<c cbts='stats'>..." gets the box's status. */
    @Override
    public void onMessage(WebSocket conn, String message) {
        long up = (System.currentTimeMillis() - boot) / 1000;
        if (message.contains("cbts='stats'"))
            conn.send("<c callback='stats'><battery>" + (98 - up / 600) + " %</battery><sensor>" + sensorId
                    + "</sensor><softwareversion>0.1.22</softwareversion><uptime>" + up + " s</uptime><network>"
                    + name + " on " + LOOPBACK.getHostAddress() + ":" + port + "</network></c>");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) { }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        stream(null, false);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) { }
}
