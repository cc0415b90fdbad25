// Stand-in for the WiLi Wi-Fi sensor box with a temperature sensor plugged in: a WebSocket server
// on 127.0.0.1 that speaks the "aldelix-tunnel" C4 frames (device parameters, sensor-unit values,
// range, commands, idle and recorded value packages) and answers the "wili-config" stats request,
// advertised by mDNS as "_ws._tcp.local." with its port and TXT "sensor" / "locked". Every answer
// is built from the box's own state: its parameters, its calibration table, its clock and a
// temperature it computes over time.
package com.aldelix.wili;

import com.aldelix.measure.C4Protocol;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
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
    /** device parameters by id: package size 26, period 9, time base 20, channel mask 28 */
    public final Map<Integer, Integer> params = new HashMap<>();
    /** sensor-unit parameters by id: 18.. calibration a, b, c, trim b, trim mx per channel */
    final Map<Integer, Float> unit = new HashMap<>();
    public int rangeLow, rangeHigh, identified, frames;
    final long boot = System.currentTimeMillis();
    final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    ScheduledFuture<?> stream;
    JmDNS jmdns;

    WiLiBox(String name, int sensorId, int port) {
        super(new InetSocketAddress(LOOPBACK, port), Collections.<Draft>singletonList(new Draft_17()));
        this.name = name;
        this.sensorId = sensorId;
        this.port = port;
        params.put(C4Protocol.PACKAGE_SIZE[0], 1);
        params.put(C4Protocol.SAMPLE_RATE_MEASURE[0], 1);
        params.put(C4Protocol.SAMPLE_RATE_TIME_BASE[0], 3);
        for (int id = 18; id <= 42; id++)
            unit.put(id, (id - 18) % 5 == 1 ? 1f : 0f); // gain 1, all else 0
    }

    /** Starts the box on a free port of 127.0.0.1 and advertises it. */
    public static WiLiBox start(String name, int sensorId) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, LOOPBACK)) { port = s.getLocalPort(); }
        WiLiBox box = new WiLiBox(name, sensorId, port);
        box.start();
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket(LOOPBACK, port)) { break; } catch (Exception e) { Thread.sleep(100); }
        }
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
        // closes each link first: the library's stop() alone can deadlock with its closing links
        List<WebSocket> links;
        synchronized (connections()) { links = new ArrayList<>(connections()); }
        for (WebSocket link : links) link.close(CloseFrame.GOING_AWAY);
        Thread.sleep(300);
        stop();
    }

    /** The temperature at t seconds after boot, in degrees C. */
    public static double temperature(double t) {
        return 21.5 + 4 * Math.sin(2 * Math.PI * t / 20);
    }

    /** Two bytes per value: 14-bit two's complement in steps of 1/32 degree, low byte first. */
    static void sample(ByteArrayOutputStream out, double t) {
        int raw = (int) Math.round(temperature(t) * 32) & 0x3fff;
        out.write(raw);
        out.write(raw >> 8);
    }

    /** '}' tag code channel 0 body '~': byte 1 carries the request's tag or, unasked, the length. */
    static byte[] frame(int tag, int code, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(C4Protocol.START_PACKAGE);
        out.write(tag < 0 ? body.length + 3 : tag);
        out.write(code);
        out.write(1);
        out.write(0);
        out.write(body, 0, body.length);
        out.write(C4Protocol.STOP_PACKAGE);
        return out.toByteArray();
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // "<tag></id><data>frame</data><expect>n</expect>"
        byte[] all = new byte[message.remaining()];
        message.get(all);
        String s = new String(all, StandardCharsets.ISO_8859_1);
        int tag = Integer.parseInt(s.substring(0, s.indexOf("</id>")).replaceAll("\\D", ""));
        byte[] b = s.substring(s.indexOf("<data>") + 6, s.lastIndexOf("</data>")).getBytes(StandardCharsets.ISO_8859_1);
        if (b.length < 4 || b[0] != C4Protocol.START_PACKAGE || b.length != (b[1] & 0xff) + 3 || b[b.length - 1] != C4Protocol.STOP_PACKAGE)
            return; // not a C4 frame
        frames++;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        switch (b[2] & 0xff) {
            case C4Protocol.WRITE_PARAMETER:
                int value = 0;
                for (int i = b.length - 2; i >= 6; i--) value = value << 8 | (b[i] & 0xff);
                params.put(b[5] & 0xff, value);
                conn.send(frame(tag, C4Protocol.WRITE_PARAMETER_ANSWER_OK, new byte[0]));
                break;
            case C4Protocol.READ_PARAMETER_SENSOR_UNIT:
                for (int i = 5; i < b.length - 1; i++) {
                    body.write(b[i]);
                    if (b[i] == C4Protocol.SU_ID.first) body.write(sensorId);
                    else body.write(ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putFloat(unit.getOrDefault(b[i] & 0xff, 0f)).array(), 0, 4);
                }
                conn.send(frame(tag, C4Protocol.READ_PARAMETER_SENSOR_UNIT_ANSWER, body.toByteArray()));
                break;
            case C4Protocol.WRITE_PARAMETER_SENSOR_RANGE:
                rangeLow = b[5] & 0xff;
                rangeHigh = b[6] & 0xff;
                conn.send(frame(tag, C4Protocol.WRITE_PARAMETER_ANSWER_OK, new byte[0]));
                break;
            case C4Protocol.IDENTIFY:
                identified++;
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

    /** Ends the running stream; starts idle values (every 500 ms) or a recording to conn. */
    boolean stream(final WebSocket conn, final boolean record) {
        synchronized (clock) {
            return streamLocked(conn, record);
        }
    }

    private boolean streamLocked(final WebSocket conn, final boolean record) {
        boolean was = stream != null;
        if (was) stream.cancel(false);
        stream = null;
        if (conn == null) return was;
        // the period in the chosen time base: 0 ns, 1 us, 2 ms, 3 s
        final double period = record ? params.get(C4Protocol.SAMPLE_RATE_MEASURE[0]) * Math.pow(1000, params.get(C4Protocol.SAMPLE_RATE_TIME_BASE[0]) - 3) : 0.5;
        final int n = record ? Math.max(1, params.get(C4Protocol.PACKAGE_SIZE[0])) : 1;
        final long start = System.currentTimeMillis();
        stream = clock.scheduleAtFixedRate(new Runnable() {
            int index = 0;
            public void run() {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (record)
                    body.write(ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(index).array(), 0, 4);
                for (int i = 0; i < n; i++, index++)
                    sample(body, record ? index * period : (System.currentTimeMillis() - boot) / 1000.0);
                conn.send(frame(-1, record ? C4Protocol.READ_PACKAGE_TYPE_B : C4Protocol.READ_PACKAGE_TYPE_A, body.toByteArray()));
            }
        }, (long) (period * n * 1e9), (long) (period * n * 1e9), TimeUnit.NANOSECONDS);
        return was;
    }

    /** The wili-config request "<c cbts='stats'>..." gets the box's status. */
    @Override
    public void onMessage(WebSocket conn, String message) {
        if (!message.contains("cbts='stats'")) return;
        long up = (System.currentTimeMillis() - boot) / 1000;
        conn.send("<c callback='stats'><battery>" + (98 - up / 600) + " %</battery><sensor>" + sensorId
                + "</sensor><softwareversion>0.1.22</softwareversion><uptime>" + up + " s</uptime><network>"
                + name + " on " + LOOPBACK.getHostAddress() + ":" + port + "</network></c>");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        stream(null, false);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
