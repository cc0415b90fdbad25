// Stand-in for a ds_phydim session server on the network (the device holding a class's sharing
// session): it answers the UDP session search (1000) with its session list (1001), sent a few
// times as the searching device may not listen yet; it accepts TCP connection requests (2003) for
// its session, answers each turn of a device (ended by a newline) and passes every content a device
// shares (2006) on to all devices of the session. Binds 127.0.0.1 only.
package com.aldelix.measure.area.manage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DsPhydimSessionServer implements Closeable {
    private static final Pattern CONTENT = Pattern.compile("<content_payload_type>.*</content_payload>", Pattern.DOTALL);
    private final int session;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    /** Contents still to pass on, one queue per connected device. */
    private final List<Queue<String>> members = new CopyOnWriteArrayList<>();
    /** Everything the devices shared. */
    public final List<String> shared = new CopyOnWriteArrayList<>();

    public DsPhydimSessionServer(int session, final String owner, int udpPort, int tcpPort) throws IOException {
        this.session = session;
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
        tcp = new ServerSocket(tcpPort, 5, InetAddress.getByName("127.0.0.1"));
        start(() -> {
            byte[] list = ("<ds_phydim msg_id=\"1001\"><session><session_id>" + session + "</session_id><session_owner>"
                    + owner + "</session_owner></session></ds_phydim>").getBytes();
            DatagramPacket search = new DatagramPacket(new byte[0xFFFF], 0xFFFF);
            while (true) {
                udp.receive(search);
                if (new String(search.getData(), 0, search.getLength()).contains("msg_id=\"1000\""))
                    for (int i = 0; i < 10; i++, Thread.sleep(200))
                        udp.send(new DatagramPacket(list, list.length, search.getSocketAddress()));
            }
        });
        start(() -> {
            while (true) {
                Socket device = tcp.accept();
                start(() -> serve(device));
            }
        });
    }

    interface Work {
        void run() throws Exception;
    }

    private static void start(Work work) {
        Thread t = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                // closed, or the device left
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket device) throws IOException {
        Queue<String> inbox = new ConcurrentLinkedQueue<>();
        try (Socket socket = device) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream turn = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                turn.write(b);
                String text = turn.toString("UTF-8"), answer;
                if (text.contains("msg_id=\"2003\"") && text.endsWith("</ds_phydim>")) {
                    if (!text.contains("<session_id>" + session + "</session_id>")) {
                        socket.getOutputStream().write("<ds_phydim msg_id=\"2005\"/>".getBytes());
                        return;
                    }
                    members.add(inbox);
                    answer = "<ds_phydim msg_id=\"2000\"/>";
                } else if (b == '\n' && (!text.contains("msg_id=\"2006\"") || text.endsWith("</ds_phydim>\n"))) {
                    Matcher content = CONTENT.matcher(text);
                    if (content.find()) {
                        shared.add(content.group());
                        for (Queue<String> member : members)
                            member.add("<ds_phydim msg_id=\"2006\">" + content.group() + "</ds_phydim>");
                    }
                    answer = inbox.isEmpty() ? "<ds_phydim msg_id=\"2009\"/>" : inbox.poll();
                } else
                    continue;
                socket.getOutputStream().write(answer.getBytes("UTF-8"));
                turn.reset();
            }
        } finally {
            members.remove(inbox);
        }
    }

    @Override
    public void close() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
