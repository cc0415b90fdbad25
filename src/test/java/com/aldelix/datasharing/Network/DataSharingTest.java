/*
 * Runs a measurement share end to end inside one Robolectric process. The main screen, reached
 * through the splash and Bluetooth screens with Wi-Fi shadowed to loopback, is the receiver. A
 * DataSharingServer activity started with a share intent is the sender. The static helpers build
 * the measurement XML, save files, step the paused main looper and wait on conditions that network
 * threads fulfil; other tests reuse them to reach the main screen. The test sends once through
 * discovery and the send button, then again over a raw socket in slow bursts, and checks each
 * received file.
 */
package com.aldelix.datasharing.Network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.datasharing.Data.AppMeasurementData;
import com.aldelix.datasharing.Data.DataSharingMessage;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.SWRBluetoothActivity;
import com.aldelix.measure.SplashActivity;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.manage.Measurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two instances on this machine: the main screen's DataSharingClient is announced through
 * ShadowNsdJmDNS (JmDNS on 127.0.0.1), DataSharingServer looks there (Wi-Fi shadowed as 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNsdJmDNS.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataSharingTest {

    /** A measurement as the app saves it: a temperature channel (sensor 3) and a voltage channel (sensor 2), of two points. */
    public static String measurement(long date) {
        // Payload entries read [index;time;value], two points half a second apart, to match
        // RateInHz 2.
        String channel = "<Channel id=\"%d\" qtMeasuringPoints=\"2\"><Name>%s</Name><MUnit>%s</MUnit><ID>%s</ID>"
                + "<Payload>%s</Payload><SensorID>%d</SensorID></Channel>";
        // The title holds the escapes &lt;, &gt; and &amp;, so readers must decode XML entities.
        // The date is the caller's epoch millis.
        return "<Measurement><Author>Ben</Author><Title>Pendel &lt;1&gt; &amp; 2</Title><Device>Robo</Device><Date>" + date
                + "</Date><RateInHz>2</RateInHz><DecimalSeparator>.</DecimalSeparator><XAxes><XAxis channelId=\"0\" id=\"1\" "
                + "position=\"bottom\"><Name>Time</Name><MUnit>s</MUnit><ID>t</ID></XAxis></XAxes><Series>"
                + "<Serie channelId=\"1\" id=\"1\" xAxisID=\"1\" yAxisID=\"1\"><LineColor>#ff0000</LineColor></Serie>"
                + "<Serie channelId=\"2\" id=\"2\" xAxisID=\"1\" yAxisID=\"2\"><LineColor>#0000ff</LineColor></Serie></Series>"
                + "<Channels qtChannels=\"2\">" + String.format(channel, 1, "T", "°C", "T", "[0;0.0;21.5][1;0.5;22.25]", 3)
                + String.format(channel, 2, "U", "V", "U", "[0;0.0;1.5][1;0.5;5.25]", 2) + "</Channels></Measurement>";
    }

    public static File save(File file, String xml) throws Exception {
        // Missing parent directories are created first, since callers pass paths under the app's
        // storage root that may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as UTF-8 so that the unit °C keeps its two-byte form, which the wire-layout
            // test counts.
            out.write(xml.getBytes("UTF-8"));
        }
        return file;
    }

    public static void idle(long ms) {
        // With the looper paused, posted and delayed UI work runs only when this moves the main
        // looper's clock on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the activity the previous one asked to start, using that intent, then gives it
        // half a second of UI clock for its delayed start work.
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle(500);
        return activity;
    }

    /** The main screen as the app opens it, Wi-Fi on loopback, receiving on or off in Settings. */
    public static MainActivity mainScreen(boolean receiving) throws Exception {
        // The Wi-Fi address and the receiving setting are set before the looper runs, so the
        // screens started from the splash screen see them.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) splash.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ((MainApplication) splash.getApplication()).getSettings().setDataSharingServer(receiving);
        // The splash screen must have started the Bluetooth screen by the end of these 2.1 s, or
        // next finds no intent to build.
        idle(2100);
        return next(next(splash, SWRBluetoothActivity.class), MainActivity.class);
    }

    /** Runs the UI clock and waits for the network threads until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 150 rounds of 100 ms, about 15 s. The real sleep gives the network threads wall
        // time, and the idle runs the UI work they post. If the condition still fails after that,
        // the final assert fails the test.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            idle(100);
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /**
     * Both instances are at 127.0.0.1 here and the sender lists only peers at another address than
     * its own, so its own address is told apart. Called before the peer is announced.
     */
    public static void tellApart(DataSharingServer server) {
        server.myIPString = "sender";
    }

    /** The data-sharing settings page's switch, as the user turns it on. */
    public static void switchReceivingOn(MainActivity main) {
        // Settings button, data-sharing entry, then the receive switch, in that order, with half a
        // second of UI clock after each click so each page is shown before the next click.
        for (int id : new int[]{R.id.imageButtonEinrichten, R.id.textViewDatasharing, R.id.settings_datasharing_receive}) {
            main.findViewById(id).performClick();
            idle(500);
        }
    }

    @Test
    public void sharedMeasurementReachesTheOtherInstanceAsFile() throws Exception {
        // Receiving starts off and is turned on only after the sender exists and has been told
        // apart, as tellApart requires.
        MainActivity main = mainScreen(false);
        // Files already in the incoming folder are counted, and the received file is taken as the
        // entry at that index. listFiles gives null when the folder does not exist, which counts
        // as zero.
        File[] before = FileType.INCOMING.listFiles();
        File saved = save(new File(FileType.ROOT, "MEAS_08-12-2025_09-06-40_Temperature.xml"), measurement(1765000000000L));
        // the share intent as FileFragment sends it for a measurement
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putExtra("measureAPP", "measureAPP")
                .putExtra(DataSharingServer.measurement_write2BAS,
                        new DataSharingMessage(new Measurement(saved).getMeasurementData()).write2BAS().toByteArray());
        // The sender gets the message bytes through the intent extra named by
        // measurement_write2BAS.
        DataSharingServer server = Robolectric.buildActivity(DataSharingServer.class, share).setup().get();
        tellApart(server);
        switchReceivingOn(main);

        final ListView peers = server.findViewById(R.id.dataSharingChannelList);
        // A row appears in the peer list once discovery has found the announced client.
        waitFor(() -> peers.getChildCount() > 0);
        assertEquals("USER", ((TextView) peers.getChildAt(0).findViewById(R.id.datasharing_list_item_UserName)).getText().toString());
        assertEquals("None", ((TextView) peers.getChildAt(0).findViewById(R.id.datasharing_list_item_Classroom)).getText().toString());
        // Selecting the peer and then pressing send starts the transfer to that peer.
        peers.getChildAt(0).performClick();
        server.findViewById(R.id.dataSharingSendButton).performClick();

        final int known = before == null ? 0 : before.length;
        // the client creates the file, then writes it: wait until it reads whole
        waitFor(() -> {
            File[] files = FileType.INCOMING.listFiles();
            try {
                return files.length > known && new AppMeasurementData(files[known]).getAuthor() != null;
            } catch (Exception e) {
                return false;
            }
        });
        File received = FileType.INCOMING.listFiles()[known];
        assertTrue(received.getName().startsWith("MEAS_"));
        AppMeasurementData data = new AppMeasurementData(received);
        assertEquals("Ben", data.getAuthor());
        assertEquals("[0;0.0;21.5][1;0.5;22.25]", data.getChannels().get(0).getPayload());
        assertEquals("[0;0.0;1.5][1;0.5;5.25]", data.getChannels().get(1).getPayload());
        assertEquals("°C", data.getChannels().get(0).getMUnit());
        idle(100);
        // After a file arrives, the main screen shows its new-document counter.
        assertTrue(main.findViewById(R.id.newDocCounter).isShown());

        // a slow network: the same message arrives in seven bursts, 0.7 s apart, and is still saved whole
        final List<File> had = Arrays.asList(FileType.INCOMING.listFiles());
        byte[] message = share.getByteArrayExtra(DataSharingServer.measurement_write2BAS);
        // The port comes from the discovery event behind the first peer row and is used to reach
        // the client's socket directly.
        int port = ((ClientListAdapter) peers.getAdapter()).getItem(0).serviceEvent.getInfo().getPort();
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            // step is a seventh of the message plus one, so seven writes cover every byte: a
            // 707-byte message gives step 102 and chunks starting at 0, 102 and so on up to 612.
            // Each write is followed by 0.7 s of real sleep.
            for (int i = 0, step = message.length / 7 + 1; i < message.length; i += step) {
                out.write(Arrays.copyOfRange(message, i, Math.min(message.length, i + step)));
                out.flush();
                Thread.sleep(700);
            }
        }
        // A one-element array lets the lambda record the file it found.
        final File[] slow = new File[1];
        waitFor(() -> {
            // Any file not listed before that reads whole is taken, so the check does not depend
            // on listing order.
            for (File f : FileType.INCOMING.listFiles())
                try {
                    if (!had.contains(f) && new AppMeasurementData(f).getAuthor() != null) slow[0] = f;
                } catch (Exception e) {
                    // not yet written whole
                }
            return slow[0] != null;
        });
        assertEquals("[0;0.0;21.5][1;0.5;22.25]", new AppMeasurementData(slow[0]).getChannels().get(0).getPayload());
        assertEquals("[0;0.0;1.5][1;0.5;5.25]", new AppMeasurementData(slow[0]).getChannels().get(1).getPayload());
    }
}
