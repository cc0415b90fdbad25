// Stand-in for a ds_phydim session server on the network (the device that holds a sharing
// session for a class): it answers the UDP session search (1000) with its session list (1001),
// sent to the searching device a few times as that device may not listen yet; it takes the
// devices' TCP connection requests (2003) for its session, answers each turn of a device, and
// passes every content a device shares (2006) on to all devices of the session. Binds 127.0.0.1
// only; the app finds it through the broadcastAddress/broadcastPort settings.
package com.aldelix.measure.area.manage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DsPhydimSessionServer implements Closeable {
    private static final Pattern SESSION = Pattern.compile("<session_id>(\\d+)</session_id>");
    private static final Pattern CONTENT = Pattern.compile(
            "<content_payload_type>(\\d+)</content_payload_type><content_payload>(.*)</content_payload>", Pattern.DOTALL);

    private final int session;
    private final String owner;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    /** The contents still to be passed on, one queue per connected device. */
    private final List<Queue<String>> members = new CopyOnWriteArrayList<>();
    /** Everything the devices shared, in order. */
    public final List<String> shared = new CopyOnWriteArrayList<>();

    public DsPhydimSessionServer(int session, String owner, int udpPort, int tcpPort) throws IOException {
        this.session = session;
        this.owner = owner;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        tcp = new ServerSocket(tcpPort, 5, loopback);
        start(this::answerSearches);
        start(this::acceptDevices);
    }

    private static void start(Runnable work) {
        Thread t = new Thread(work);
        t.setDaemon(true);
        t.start();
    }

    private void answerSearches() {
        byte[] buffer = new byte[0xFFFF];
        try {
            while (true) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                udp.receive(search);
                if (!new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8).contains("msg_id=\"1000\""))
                    continue;
                byte[] list = ("<ds_phydim msg_id=\"1001\"><session><session_id>" + session + "</session_id><session_desc>"
                        + owner + "'s session</session_desc><session_owner>" + owner + "</session_owner></session></ds_phydim>")
                        .getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < 10; i++) {
                    udp.send(new DatagramPacket(list, list.length, search.getSocketAddress()));
                    Thread.sleep(200);
                }
            }
        } catch (IOException | InterruptedException e) {
            // closed
        }
    }

    private void acceptDevices() {
        try {
            while (true) {
                final Socket device = tcp.accept();
                start(() -> serve(device));
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** A device's turns: its connection request, then whatever it shares, each turn ended by a newline. */
    private void serve(Socket device) {
        Queue<String> inbox = new ConcurrentLinkedQueue<>();
        try (Socket socket = device) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream turn = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                turn.write(b);
                String text = turn.toString("UTF-8");
                if (text.contains("msg_id=\"2003\"") && text.endsWith("</ds_phydim>")) {
                    Matcher m = SESSION.matcher(text);
                    boolean accepted = m.find() && Integer.parseInt(m.group(1)) == session;
                    out.write(("<ds_phydim msg_id=\"" + (accepted ? 2000 : 2005) + "\"/>").getBytes(StandardCharsets.UTF_8));
                    if (!accepted)
                        return;
                    members.add(inbox);
                    turn.reset();
                } else if (b == '\n' && (!text.contains("msg_id=\"2006\"") || text.endsWith("</ds_phydim>\n"))) {
                    Matcher m = CONTENT.matcher(text);
                    if (text.contains("msg_id=\"2006\"") && m.find()) {
                        shared.add(m.group(2));
                        String message = "<ds_phydim msg_id=\"2006\"><content_payload_type>" + m.group(1)
                                + "</content_payload_type><content_payload>" + m.group(2) + "</content_payload></ds_phydim>";
                        for (Queue<String> member : members)
                            member.add(message);
                    }
                    String next = inbox.poll();
                    out.write((next != null ? next : "<ds_phydim msg_id=\"2009\"/>").getBytes(StandardCharsets.UTF_8));
                    turn.reset();
                }
            }
        } catch (IOException e) {
            // the device left
        } finally {
            members.remove(inbox);
        }
    }

    @Override
    public void close() throws IOException {
        udp.close();
        tcp.close();
    }
}
