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
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data sharing between two app instances on this machine: the receiving DataSharingClient is
 * created by the main screen and announced through ShadowNsdJmDNS (JmDNS on 127.0.0.1, since
 * Robolectric's NSD announces nothing); DataSharingServer finds it by JmDNS bound to the Wi-Fi
 * address, which the shadowed WifiManager gives as 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNsdJmDNS.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataSharingTest {
    /** A saved measurement as the app writes it: one temperature channel of three points. */
    static final String MEAS = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Measurement>"
            + "<Author>Anna</Author><Title>ALDELIX measurement</Title><Device>Robo phone</Device>"
            + "<Date>1765000000000</Date><RateInHz>10</RateInHz><DecimalSeparator>.</DecimalSeparator>"
            + "<LinesOrPoints>Lines</LinesOrPoints><XAxes><XAxis channelId=\"0\" id=\"1\" position=\"bottom\" "
            + "selectedXAxisChannelId=\"5\"><Name>Time</Name><MUnit>s</MUnit><ID>t</ID></XAxis></XAxes>"
            + "<Series><Serie channelId=\"1\" id=\"1\" xAxisID=\"1\" yAxisID=\"1\"><LineColor>#ff0000</LineColor>"
            + "</Serie></Series><Channels qtChannels=\"1\"><Channel id=\"1\" qtMeasuringPoints=\"3\"><Name>T</Name>"
            + "<MUnit>°C</MUnit><ID>T</ID><Payload>[0;0.0;21.5][1;0.1;21.75][2;0.2;22.0]</Payload>"
            + "<SensorID>3</SensorID></Channel></Channels></Measurement>";

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The activity that the given one started, set up. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle(500);
        return activity;
    }

    /**
     * The main screen as the app opens it, with the Wi-Fi address on loopback and receiving
     * switched on or off in the settings.
     */
    public static MainActivity mainScreen(boolean receiving) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        wifiOnLoopback(splash);
        ((MainApplication) splash.getApplication()).getSettings().setDataSharingServer(receiving);
        idle(2100);
        return next(next(splash, SWRBluetoothActivity.class), MainActivity.class);
    }

    /** Writes the measurement under the measure folder as the app saves it. */
    public static File saveMeasurement() throws Exception {
        FileType.ROOT.mkdirs();
        File file = new File(FileType.ROOT, "MEAS_08-12-2025_09-06-40_Temperature.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(MEAS.getBytes("UTF-8"));
        }
        return file;
    }

    /** The Wi-Fi address DataSharingServer binds JmDNS to: loopback. */
    public static void wifiOnLoopback(Context context) throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Runs the UI clock and waits for the network threads until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            idle(100);
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /**
     * Both instances are at 127.0.0.1 here, and the sender lists only peers at another address
     * than its own: its own address is told apart from the receiving instance's.
     */
    public static void tellApart(DataSharingServer server) {
        server.myIPString = "sender";
    }

    /** The data-sharing settings page's switch, as the user turns it on. */
    public static void switchReceivingOn(MainActivity main) {
        main.findViewById(R.id.imageButtonEinrichten).performClick();
        idle(500);
        main.findViewById(R.id.textViewDatasharing).performClick();
        idle(500);
        main.findViewById(R.id.settings_datasharing_receive).performClick();
        idle(500);
    }

    @Test
    public void sharedMeasurementReachesTheOtherInstanceAsFile() throws Exception {
        // receiving is switched on below, once the sender looks for peers
        MainActivity main = mainScreen(false);
        File[] before = FileType.INCOMING.listFiles();

        // the share intent as FileFragment sends it for a measurement
        Measurement measurement = new Measurement(saveMeasurement());
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putExtra("measureAPP", "measureAPP")
                .putExtra(DataSharingServer.measurement_write2BAS,
                        new DataSharingMessage(measurement.getMeasurementData()).write2BAS().toByteArray());
        final DataSharingServer server = Robolectric.buildActivity(DataSharingServer.class, share).setup().get();
        tellApart(server);
        switchReceivingOn(main);

        final ListView peers = server.findViewById(R.id.dataSharingChannelList);
        waitFor(() -> peers.getChildCount() > 0);
        assertEquals("USER", ((TextView) peers.getChildAt(0).findViewById(R.id.datasharing_list_item_UserName)).getText().toString());
        assertEquals("None", ((TextView) peers.getChildAt(0).findViewById(R.id.datasharing_list_item_Classroom)).getText().toString());
        peers.getChildAt(0).performClick();
        server.findViewById(R.id.dataSharingSendButton).performClick();

        final int known = before == null ? 0 : before.length;
        waitFor(() -> FileType.INCOMING.listFiles().length > known);
        File received = FileType.INCOMING.listFiles()[known];
        assertTrue(received.getName().startsWith("MEAS_"));
        AppMeasurementData data = new AppMeasurementData(received);
        assertEquals("Anna", data.getAuthor());
        assertEquals("[0;0.0;21.5][1;0.1;21.75][2;0.2;22.0]", data.getChannels().get(0).getPayload());
        assertEquals("°C", data.getChannels().get(0).getMUnit());
        idle(100);
        assertTrue(((TextView) main.findViewById(R.id.newDocCounter)).isShown());
    }
}
