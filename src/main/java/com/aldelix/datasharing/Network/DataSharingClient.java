/*
 * Advertises this device as a DNS-SD service and receives measurement messages over TCP, storing
 * each one as an XML file. A broadcast carrying DATASHARINGCLIENTTOGGLECLIENT flips between two
 * states. Starting opens a server socket on a free port, registers it with NsdManager and runs a
 * ListenPort accept loop. That loop hands every connection to its own ProcessConnection thread,
 * which reads until the sender goes quiet and converts the bytes through DataSharingMessage and
 * AppMeasurementData. It then writes the file and bumps a counter on the UI thread. Stopping
 * unregisters the service and closes the socket.
 */
package com.aldelix.datasharing.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.aldelix.datasharing.Data.AppMeasurementData;
import com.aldelix.datasharing.Data.DataSharingMessage;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.settings.Settings;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;

public class DataSharingClient {

    public static String DATASHARINGCLIENTTOGGLECLIENT = "com.aldelix.datasharing.Network.DataSharingClient.ToggleClient";
    /**
     * The same listener object is passed to unregisterService through
     * DataSharingBase.deleteInstance, so it must be the one used for registration.
     */
    private NsdManager.RegistrationListener mRegistrationListener = new NsdManager.RegistrationListener() {
        @Override
        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            Log.d("DataSharingClient:", "RegistrationListener: Registered name : " + serviceInfo.getServiceName());
        }

        @Override
        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {

        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            // Service has been unregistered. This only happens when you call
            // NsdManager.unregisterService() and pass in this listener.
            Log.d("DataSharingClient:", "RegistrationListener: Service Unregistered : " + serviceInfo.getServiceName());
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // Unregistration failed.
        }

    };
    private ServerSocket serverSocket = null;
    private int localPort = 0;
    /**
     * Static, so the receiver is created and registered only once per process. Because
     * ToggleClient is an inner class, it stays bound to the DataSharingClient that created it, and
     * all toggles act on that instance's listenPort.
     */
    static private DataSharingClient.ToggleClient toggleClient;

    public DataSharingClient() {

        IntentFilter intentFilterUpdateDataSharing = new IntentFilter();
        intentFilterUpdateDataSharing.addAction(DataSharingClient.DATASHARINGCLIENTTOGGLECLIENT);
        if (toggleClient == null) {
            toggleClient = new DataSharingClient.ToggleClient();
            MainApplication.getMainApplication().registerReceiver(toggleClient, intentFilterUpdateDataSharing);
        }

        // When data sharing is enabled in the settings, the service starts right away by calling
        // onReceive directly; its context and intent arguments are not read.
        if (MainApplication.getMainApplication().getSettings().getDataSharingServer()) {
            toggleClient.onReceive(null, null);
        }

    }

    public class ToggleClient extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null listenPort marks the stopped state. The first broadcast starts the service,
            // the next one stops it, and so on.
            if (listenPort == null) {
                startService();

            }else {
                stopService();
            }
        }
    }

    ListenPort listenPort = null;

    /**
     * Does nothing when no NsdManager is available. Port 0 lets the system choose a free port,
     * which is then read back and advertised. If the socket cannot be opened, nothing is
     * registered and listenPort stays null.
     */
    private void startService() {
        if (DataSharingBase.getInstance().getmNsdManager() != null) {
            try {
                serverSocket = new ServerSocket(0);
                localPort = serverSocket.getLocalPort();


                registerService(localPort);

                listenPort = new ListenPort(serverSocket);
                listenPort.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopService() {
        if (DataSharingBase.getInstance().getmNsdManager() != null) {

            // Besides unregistering, this discards the shared instance, so a later start
            // advertises under a new UUID service name.
            DataSharingBase.deleteInstance(mRegistrationListener);

            // The overridden interrupt closes the server socket, which makes the blocked accept
            // throw and ends the listener loop.
            if (listenPort.isAlive()) {
                listenPort.interrupt();

            }
            listenPort = null;
        }
    }

    private class ListenPort extends Thread {
        private ServerSocket serverSocket = null;

        public ListenPort(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
        }

        @Override
        public void run() {
            super.run();
            try {
                // The loop only ends through an IOException, normally the one raised when
                // stopService closes the socket.
                while (true) {

                    Socket socket = serverSocket.accept();
                    Log.d("DataSharingClient:", "incoming: " + socket.getInetAddress().getHostAddress() + ":" + String.valueOf(socket.getPort()));

                    // Each connection is processed on its own thread so accept can take the next
                    // client at once.
                    ProcessConnection session = new ProcessConnection(socket);
                    session.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void interrupt() {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            super.interrupt();

        }
    }

    private class ProcessConnection extends Thread {
        private Socket socket;

        public ProcessConnection(Socket socket) {
            this.socket = socket;
        }

        String content = "";

        @Override
        public void run() {
            super.run();
            try {
                Log.d("DataSharingClient:", "processing start: " + socket.getInetAddress().getHostAddress() + ":" + String.valueOf(socket.getPort()));

                InputStream inS = null;
                int pauseCnt = 0;   // Anzahl der Pausen beim Warten auf weiteren content

                byte[] buff = new byte[4];
                inS = socket.getInputStream();

                int len = 0;

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // There is no length prefix; a message ends once no data arrives for five
                // consecutive 500 ms waits. available() does not return below 0, so pauseCnt alone
                // ends the loop. Example: a partial 2-byte read resets the count and then sleeps
                // (count 1); four more empty polls reach 5, about 2.5 s after the last byte.
                while ((len = inS.available()) > -1 && pauseCnt < 5) {
                    if (len > 4) len = 4;
                    // A len of 0 means nothing is buffered yet; len then also counts as short
                    // below and triggers a wait.
                    if (len > 0) { // Filter 0 von InputStream
                        len = inS.read(buff, 0, len);
                        stream.write(buff, 0, len);
                        pauseCnt = 0;
                    }
                    // A full 4-byte read skips the sleep and goes straight on to read more.
                    if (len < 4) {   // Ende erreicht wenn buffer nicht gefuellt wird
                        Thread.sleep(500);  // warte 500 msec auf weiteren content
                        pauseCnt++;
                    }
                }

                stream.close();
                inS.close();
                socket.close();

                // A connection that sent nothing produces no file.
                if (stream.size() > 0) {
                    DataSharingMessage dataSharingMessage = new DataSharingMessage(stream);
                    AppMeasurementData appMeasurementData = new AppMeasurementData(dataSharingMessage);


                    // The set keeps each sensor name once, even when several channels share a
                    // sensor.
                    HashSet<String> sensorIds = new HashSet<>();
                    for (int i = 0; i < appMeasurementData.getChannels().size(); i++) {
                        sensorIds.add(appMeasurementData.getChannels().get(i).getSensorName());
                    }


                    File file = FileType.MEAS.newFile(FileType.INCOMING, null, "xml", sensorIds);


                    Writer writer = null;
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
                        writer.write(appMeasurementData.writeXML().toString());
                        // This code runs on a worker thread, so the counter update is posted to
                        // the main thread. It is posted after write returns but before the writer
                        // is closed in finally.
                        MainApplication.getMainActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                TestActivity.getThat().increaseNewDocCounter();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // If opening the file failed, writer is still null; the exception
                            // raised here is caught as well.
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Prueft, ob die Nachricht nach Konvertierung wieder dieselben Bytes ergibt
    private void convertTest(ByteArrayOutputStream stream) {
        // Runs two round trips and compares each result with the original bytes. The first goes
        // bytes to message to bytes. The second goes through AppMeasurementData and back to a
        // message. The err flag limits content errors to one log line per pass.
        DataSharingMessage m = new DataSharingMessage(stream);
        ByteArrayOutputStream zw = m.write2BAS();
        byte[] f1 = stream.toByteArray();
        byte[] f2 = zw.toByteArray();
        if (f1.length != f2.length)
            Log.d("DS convert", "error: laenge");
        boolean err = false;
        for (int i = 0; i < f1.length; i++) {
            if (f1[i] != f2[i] && !err) {
                err = true;
                Log.d("DS convert", "error: content");
            }
        }

        AppMeasurementData amd = new AppMeasurementData(m);
        DataSharingMessage dsm = new DataSharingMessage(amd);
        zw = dsm.write2BAS();
        f2 = zw.toByteArray();
        if (f1.length != f2.length)
            Log.d("DS convert", "error: laenge");
        err = false;
        for (int i = 0; i < f1.length; i++) {
            if (f1[i] != f2[i] && !err) {
                err = true;
                Log.d("DS convert", "error: content");
            }
        }
    }

    /**
     * Advertises the given port under the shared UUID service name. The "name" and "class"
     * attributes are the ones ClientListAdapter shows for each peer.
     */
    private void registerService(int port) {
        Settings settings = MainApplication.getMainApplication().getSettings();

        NsdServiceInfo serviceInfo = new NsdServiceInfo();

        // The name is subject to change based on conflicts
        // with other services advertised on the same network.
        serviceInfo.setServiceName(DataSharingBase.getInstance().getSERVICE_NAME());
        serviceInfo.setServiceType(DataSharingBase.SERVICE_TYPE);
        serviceInfo.setAttribute("kind", "Android");  // Android
        serviceInfo.setAttribute("name", settings.getUser());
        serviceInfo.setAttribute("class", settings.getClassName());
        serviceInfo.setAttribute("ver", "0.0.1");
        serviceInfo.setPort(port);

        // Registration is asynchronous; its outcome arrives at mRegistrationListener, whose
        // failure callback does nothing.
        DataSharingBase.getInstance().getmNsdManager().registerService(
                serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }
}
