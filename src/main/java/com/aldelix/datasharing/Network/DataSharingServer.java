/*
 * Lets the user pick peers found by multicast DNS on the local Wi-Fi network and pushes a byte
 * array from the launching intent to each of them over TCP. onCreate first runs startJmDNS, which
 * blocks until discovery is bound to the Wi-Fi address and a SampleListener is registered. The
 * listener's callbacks post additions and removals of ServiceEventAddInfo entries to the UI
 * thread, where clientList backs the ListView. Pressing send snapshots the selected entries and
 * hands them to a worker thread, which calls ConnectServerSocket once per client. The combined
 * outcome is then shown through setDataSharingLayout.
 */
package com.aldelix.datasharing.Network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import utils.ResizeViews;

/*
Activity that discovers clients via JmDNS (multicast DNS), lists them and sends the
measurement data to the selected ones.
 */



public class DataSharingServer extends AppCompatActivity {
    /**
     * Intent extra key under which the caller passes the byte array that is sent unchanged to
     * every selected client.
     */
    public static String measurement_write2BAS = "measurement_write2BAS";

    /**
     * Dotted IPv4 text of this device, set in startJmDNS; serviceResolved compares it to each
     * peer's first address so the device does not list its own service.
     */
    String myIPString = null;
    private JmDNS jmdns = null;                             //for multicast DNS
    private SampleListener serviceListener; //for multicast DNS
    private String SERVICE_TYPE = "_aldelix._tcp.local.";     //multicast

    AppCompatActivity activity = null;

    View dataSharingListLayout = null;
    View dataSharingStatusLayout = null;
    ImageView dataSharingStatusImage = null;

    private ListView clientListView;
    private ClientListAdapter clientListAdadpter;
    private View sendButton;
    private ResizeViews resizeViews = new ResizeViews();

    /**
     * Backs the list adapter; entries are added and removed only inside Runnables posted to the UI
     * thread.
     */
    private ArrayList<ServiceEventAddInfo> clientList = new ArrayList<>();

    byte[] dataSendArray = null;

    /**
     * Handles both header buttons: abort closes the activity, and save (relabelled "select all" in
     * onCreate) ticks every entry that has a bound checkbox.
     */
    private View.OnClickListener onClickListenerSaveAbort= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w("DataSharingServer: ", "onClickListenerSaveAbort");
            switch (v.getId()) {
                case R.id.abort:
                    Log.w("DataSharingServer: ", "Abort");
                    finish();
                    break;

                case R.id.save:
                    Log.w("DataSharingServer: ", "Save");
                    for(ServiceEventAddInfo serviceEventAddInfo : clientList) {
                        if (serviceEventAddInfo.checkBox != null) {
                            // selectedCnt is increased only for entries not already selected, so
                            // pressing select all twice does not count a client twice.
                            if (!serviceEventAddInfo.selected) clientListAdadpter.selectedCnt++;
                            serviceEventAddInfo.checkBox.setChecked(true);
                            serviceEventAddInfo.selected = true;

                            // Enabling the send button here keeps it inactive until at least one
                            // entry with a checkbox has been selected.
                            sendButton.setAlpha(1.0f);
                            sendButton.setOnClickListener(onClickListenerSending);
                        }
                    }
            }
        }
    };

    private View.OnClickListener onClickListenerSending = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches to the status view before the worker starts, so the list is hidden while
            // sending.
            setDataSharingLayout(1);

            // The selection is copied on the UI thread so the worker iterates a fixed list, even
            // if discovery callbacks change clientList meanwhile.
            final ArrayList<ServiceEventAddInfo> selectedClients = new ArrayList<>();
            for(ServiceEventAddInfo serviceEventAddInfo : clientList) {
                if (serviceEventAddInfo.selected) selectedClients.add(serviceEventAddInfo);
            }

            new Thread() {
                public void run() {
                    // Starts true and becomes false if any client fails; e.g. three clients with
                    // the second failing still all get tried, and the result is failure.
                    boolean erg = true;
                    for(ServiceEventAddInfo serviceEventAddInfo : selectedClients) {
                        // Only the first resolved host address of each client is used; a client is
                        // sent to one at a time on this worker thread until every selected client
                        // has been tried.
                        if (!ConnectServerSocket(serviceEventAddInfo.serviceEvent.getInfo().getHostAddresses()[0], serviceEventAddInfo.serviceEvent.getInfo().getPort())) erg = false;
                    }
                    // A final copy is needed so the posted Runnable can capture the result.
                    final boolean ok = erg;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ok) setDataSharingLayout(3);
                            else setDataSharingLayout(2);
                        }
                    });
                }
            }.start();
        }
    };

    private View.OnClickListener onClickDataSharingOKButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w("DataSharingServer: ", "onClickDataSharingOKButton");
            finish();
        }
    };

    /**
     * Lock held by discovery callbacks while they pause and post a list update.
     */
    Object drawListViewSync = new Object();
    private final MainActivity mainactivity = MainApplication.getMainActivity();

    /**
     * Keeps a reference to this instance as an AppCompatActivity.
     */
    public DataSharingServer() {
        activity = this;
    }


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String measureAPP = getIntent().getStringExtra("measureAPP");
        // startJmDNS joins its worker, so jmdns is either created or still null when the check
        // below runs.
        if (jmdns == null) startJmDNS();    //start multicast DNS discovery

        // The activity finishes unless the intent carries the expected marker and discovery could
        // be started.
        if ((measureAPP == null) || (!measureAPP.equals("measureAPP")) || (jmdns == null)) finish(); //only started by the measure app
        setContentView(R.layout.new_datasharing_list);                                                //provide layouts

        //abort / save (select all)
        findViewById(R.id.abort).setOnClickListener(onClickListenerSaveAbort);
        findViewById(R.id.save).setOnClickListener(onClickListenerSaveAbort);
        ((TextView) findViewById(R.id.save)).setText(mainactivity.getResources().getString(R.string.dShareSelectAllString));

        //send button and data to send
        sendButton = findViewById(R.id.dataSharingSendButton);
        // If this extra is absent, the write in ConnectServerSocket throws, and each send is
        // reported as failed.
        dataSendArray = getIntent().getByteArrayExtra(measurement_write2BAS); //byte-array to be sent


        //list of clients
        clientListView = (ListView) findViewById(R.id.dataSharingChannelList);
        // The adapter receives the send button and sending listener together with the shared
        // clientList.
        clientListAdadpter = new ClientListAdapter(mainactivity, clientList, R.layout.new_datasharing_list_item, sendButton, onClickListenerSending);
        clientListView.setAdapter(clientListAdadpter);

        //ui
        dataSharingListLayout = findViewById(R.id.DataSharingListLayout);
        dataSharingStatusLayout = findViewById(R.id.DataSharingStatusLayout);
        findViewById(R.id.dataSharingOKButton).setOnClickListener(onClickDataSharingOKButton);
        dataSharingStatusImage = (ImageView) findViewById(R.id.dataSharingStatusImage);

        resizeViews.addTextViewToResize((TextView) findViewById(R.id.save), 1, -1, -1, 0.75f);
        resizeViews.addTextViewToResize((TextView) findViewById(R.id.abort), 1, -1, -1, 0.75f);
        resizeViews.addResizeListener(findViewById(R.id.saveAbortWrapper));
        // Starts in list mode, with the status panel removed from layout.
        setDataSharingLayout(0);
    }

    /**
     * mode 0 shows the client list, 1 the sending message, 2 success and 3 failure. Modes 1 to 3
     * hide the list and show the status panel; only 2 and 3 set the status image. Calls are made
     * on the UI thread.
     */
    private void setDataSharingLayout(int mode) {
        String statustext="";
        switch (mode) {
            case 1: //sending
                ((TextView) findViewById(R.id.sendingStatusTextView)).setText(mainactivity.getResources().getString(R.string.dShareSendingPopupTitle));
                dataSharingListLayout.setVisibility(View.INVISIBLE);
                dataSharingStatusLayout.setVisibility(View.VISIBLE);
                break;
            case 2: //succeeded
                statustext = mainactivity.getResources().getString(R.string.dShareSendingStatusTitle) + " " + mainactivity.getResources().getString(R.string.dShareSendingSucceeded);
                ((TextView) findViewById(R.id.sendingStatusTextView)).setText(statustext);
                dataSharingListLayout.setVisibility(View.INVISIBLE);
                dataSharingStatusLayout.setVisibility(View.VISIBLE);
                dataSharingStatusImage.setImageResource(R.drawable.manage_datasharing_succeeded2x);
                break;
            case 3: //failed
                statustext = mainactivity.getResources().getString(R.string.dShareSendingStatusTitle) + " " + mainactivity.getResources().getString(R.string.dShareSendingFailed);
                ((TextView) findViewById(R.id.sendingStatusTextView)).setText(statustext);
                dataSharingListLayout.setVisibility(View.INVISIBLE);
                dataSharingStatusLayout.setVisibility(View.VISIBLE);
                dataSharingStatusImage.setImageResource(R.drawable.manage_datasharing_failed2x);
                break;
            case 0:
                dataSharingListLayout.setVisibility(View.VISIBLE);
                dataSharingStatusLayout.setVisibility(View.GONE );
                break;

        }
    }

    //--------------------------------------------------------------------------------------
    //Opens a socket to IP:Port, sends the data array and closes it again
    //IP and PORT are given by the serviceEvent of the selected client
    //--------------------------------------------------------------------------------------

    private boolean ConnectServerSocket(final String ipAddr, final int port) {
        // Single-element arrays let the anonymous thread assign values that the enclosing method
        // reads after join.
        final Socket[] socket = {null};
        final DataOutputStream[] dataOutputStream = {null};
        final DataInputStream[] dataInputStream = {null};
        final boolean[] erg = {true};

        // The connection runs on its own thread that is joined at once, so this method blocks
        // until the send has finished or failed.
        Thread t = new Thread() {
            public void run() {
                try {
                    socket[0] = new Socket(ipAddr, port);

                    dataOutputStream[0] = new DataOutputStream(socket[0].getOutputStream());
                    dataInputStream[0] = new DataInputStream(socket[0].getInputStream());
                    // The whole array goes out in one write, and closing ends the stream. Nothing
                    // is read from the input stream.
                    dataOutputStream[0].write(dataSendArray, 0, dataSendArray.length);
                    dataOutputStream[0].close();
                    socket[0].close();
                 } catch (Exception e) {
                    e.printStackTrace();
                    erg[0] = false;
                } finally {
                    // The finally block closes each object that was opened. An exception while
                    // closing also counts as a failed send.
                    if (dataOutputStream[0] != null) {
                        try {
                            dataOutputStream[0].close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            erg[0] = false;
                        }
                    }

                    if (dataInputStream[0] != null) try {
                        dataInputStream[0].close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        erg[0] = false;
                    }
                    if (socket[0] != null) {
                        try {
                            socket[0].close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            erg[0] = false;
                        }
                    }
                }
            }
        };

        t.start();

        try {
            // An interrupt while waiting is treated as a failed send.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            erg[0] = false;
        }
        return erg[0];
    }


    //---------------------------------------------------------------------------------------------------------------------
    //binds JmDNS to the local wifi address and listens for clients of SERVICE_TYPE

    private void startJmDNS() {
        // JmDNS setup does network work, which Android does not allow on the main thread; joining
        // makes onCreate wait for the result.
        Thread t = new Thread() {
            public void run() {
                //getlocalIP
                WifiManager wim = (WifiManager) mainactivity.getSystemService(Context.WIFI_SERVICE);
                // WifiManager reports the IPv4 address as an int with the first octet in the
                // lowest byte.
                int ip = wim.getConnectionInfo().getIpAddress();

                // The low byte goes first to rebuild dotted order; e.g. 0x0100A8C0 gives bytes C0
                // A8 00 01, i.e. 192.168.0.1.
                byte[] bytes = {(byte) (ip), (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};

                try {
                    myIPString = InetAddress.getByAddress(bytes).getHostAddress();
                    jmdns = JmDNS.create(InetAddress.getByName(myIPString)); //setup this server
                    // Clears the application-wide discovered-services collection before a new
                    // listener starts.
                    MainApplication.getMainApplication().getDiscoveredServices().clear();
                    serviceListener = new SampleListener();
                    jmdns.addServiceListener(SERVICE_TYPE, serviceListener); //add listener
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so no further callbacks touch clientList. Closing happens
        // off the UI thread after the field has been cleared.
        if (jmdns != null) {
            jmdns.removeServiceListener(SERVICE_TYPE, serviceListener);

            new Thread() {
                @Override
                public void run() {
                    try {
                        JmDNS zjmdns = jmdns;
                        jmdns = null;
                        zjmdns.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        super.onDestroy();
    }

    /**
     * The activity can be left only through the abort or OK buttons.
     */
    @Override
    public void onBackPressed() {
        /*back press is ignored*/
    }

    //-----------------------------
    // inner class
    //-----------------------------
    class SampleListener implements ServiceListener {
        @Override
        public void serviceAdded(ServiceEvent event) {
            try {
                Thread.sleep(50);
                // An added event carries only type and name; this asks JmDNS to resolve the
                // service, and the address and port arrive later through serviceResolved.
                jmdns.requestServiceInfo(event.getType(), event.getName(), true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            // Matching is by service name, so every entry carrying the removed name is dropped.
            final ArrayList<ServiceEventAddInfo> toDel = new ArrayList<>();
            for(ServiceEventAddInfo serviceEventAddInfo: clientList) {
                if (event.getName().equals(serviceEventAddInfo.serviceEvent.getName())) toDel.add(serviceEventAddInfo);
            }

            // Holding the lock through the 100 ms pause spaces out the list updates posted by
            // concurrent callbacks.
            synchronized (drawListViewSync) {
                try {
                    Thread.sleep(100);
                    mainactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for(ServiceEventAddInfo serviceEventAddInfo: toDel) {
                                clientList.remove(serviceEventAddInfo);
                            }
                            ((ArrayAdapter) clientListView.getAdapter()).notifyDataSetChanged();
                            clientListView.requestLayout();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void serviceResolved(final ServiceEvent event) {
            //only add external clients

            if (!myIPString.equals(event.getInfo().getHostAddresses()[0])) {
                synchronized (drawListViewSync) {
                    try {
                        Thread.sleep(100);

                        mainactivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The full event is kept, because sending later reads its host
                                // address and port.
                                clientList.add(new ServiceEventAddInfo(event));
                                ((ArrayAdapter) clientListView.getAdapter()).notifyDataSetChanged();
                                clientListView.requestLayout();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    //----------------------------------------------------------------------
    public class ServiceEventAddInfo {
        ServiceEvent serviceEvent;
        boolean selected = false;
        CheckBox checkBox = null; //reference to gui checkbox for select all and select single

        public ServiceEventAddInfo(ServiceEvent se) {
            this.serviceEvent = se;
        }
    }


}
