/*
 * Asks a device for its status over a WebSocket and hands the parsed reply to a listener. The
 * constructor builds the client, then connect blocks until the handshake completes, and only then
 * can getWiliStats send the request. The reply arrives later in onMessage on the client's
 * connection thread. onMessage extracts the tag values into a WirelessLinkInfo for the listener
 * stored by the last getWiliStats call. close shuts the socket when a client exists.
 */
package com.aldelix.measure.area.settings;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Queries a device's status over a WebSocket on its port (80 on the box) using the wili-config
 * subprotocol.
 */
public class WiLiStatusInfo {

    private WebSocketClient wsClient;
    InfoListener listener;

    public WiLiStatusInfo(String ip, int port) {
        wsClient = createWebsocketClient(ip, port);
    }

    public void connect(){
        try {
            // connectBlocking waits for the handshake and returns false when it fails. Both that
            // failure and an interruption become IllegalStateException, and the interrupt flag is
            // restored first so callers can still see it.
            if (!wsClient.connectBlocking()){
                System.out.println("Failed to connect");
                throw new IllegalStateException("Failed to connect");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while connecting", e);
        }
    }

    public void close() {
        if (wsClient != null) {
            wsClient.close();
        }
    }


    public void getWiliStats(InfoListener listener) {
        // The listener is stored before sending, so a quick reply already finds it; a later call
        // replaces it.
        this.listener = listener;
        wsClient.send("<c cbts='stats'><n>4</n></c>");
    }


    class  WirelessLinkInfo {
        String batteryinfo;
        String software;
        String uptime;
        String network;
        int sensor;
    }

    private WebSocketClient createWebsocketClient(String ipAddress, int port) {
        WebSocketClient mWsc = null;
        try {
            // An address that does not form a valid URI makes this method print the error and
            // return null.
            URI uri = new URI("ws://" + ipAddress + ":" + port + "/");
            Draft_17 draft17 = new Draft_17();
            Hashtable<String, String> hst = new Hashtable<>();
            // Requests the wili-config subprotocol through the handshake headers.
            hst.put("Sec-WebSocket-Protocol", "wili-config");

            mWsc = new WebSocketClient(uri, draft17, hst, 0) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    System.out.println("connected");
                }

                private String getDataForTag(String message, String tag) {
                    int i = message.indexOf(tag);
                    int j = message.indexOf("/"+tag, i);
                    String rv = "";
                    // Returns the trimmed text between the tag's opening and closing markup, or ""
                    // when either is missing. In "<battery>87</battery>" the tag is found at 1, so
                    // content starts at 1+7+1=9, past the '>'. "/battery" is found at 12, and
                    // j-1=11 drops the '<', which gives "87".
                    if (i != -1 && j != -1 && i < j) {
                        rv = message.substring(i + tag.length() + 1, j-1).trim();
                    }
                    return rv;
                }


                /**
                 * Parses a stats callback message and passes the values to the listener.
                 */
                @Override
                public void onMessage(String message) {
                    System.out.println(message);
                    int pos = message.indexOf("callback");
                    // Only messages containing "callback" followed later by "'>" are parsed; all
                    // others are just printed.
                    if (pos != -1 && message.indexOf("'>", pos) != -1) {
                        if (listener != null) {
                            WirelessLinkInfo wirelessLinkInfo = new WirelessLinkInfo();
                            wirelessLinkInfo.batteryinfo = getDataForTag(message, "battery");
                            // An empty or non-numeric sensor value makes parseInt throw
                            // NumberFormatException here, before the listener is called.
                            wirelessLinkInfo.sensor = Integer.parseInt(getDataForTag(message, "sensor"));
                            wirelessLinkInfo.software = getDataForTag(message, "softwareversion");
                            wirelessLinkInfo.uptime = getDataForTag(message, "uptime");
                            wirelessLinkInfo.network = getDataForTag(message, "network");

                            listener.dataReceived(wirelessLinkInfo);
                        }
                    }

                }

                @Override
                public void onMessage(ByteBuffer message) {
                    // Binary frames are only printed as signed byte values, read by index so the
                    // buffer's position is left unchanged.
                    for (int i = 0; i < message.limit(); i++) {
                        System.out.print(message.get(i) + " ");
                    }
                    System.out.println();
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    System.out.println("closed");
                }

                @Override
                public void onError(Exception ex) {
                    System.out.println("error");
                }
            };
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return mWsc;
    }

    public interface InfoListener {
        void dataReceived(WirelessLinkInfo data);
    }
}
