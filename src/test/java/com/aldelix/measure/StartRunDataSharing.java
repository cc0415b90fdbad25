/*
 * Runs two ways of sending a measurement between app instances in one process. First, the main
 * screen saves a file and Manage opens it. Its share intent starts a DataSharingServer activity,
 * and switching receiving on makes the main instance appear in that server's peer list; sending
 * then moves the file into FileType.INCOMING. Second, a DsPhydimSessionServer on the local machine
 * is reached through the broadcast address and port in the default preferences, and the export
 * dialog's Share goes through that session. Each network step ends in DataSharingTest.waitFor on a
 * condition read from the UI or from INCOMING.
 */
package com.aldelix.measure;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.adapters.DirectoryAdapterEntry;
import com.aldelix.datasharing.Network.DataSharingServer;
import com.aldelix.datasharing.Network.DataSharingTest;
import com.aldelix.datasharing.Network.ShadowNsdJmDNS;
import com.aldelix.measure.area.manage.DirectoryFragment;
import com.aldelix.measure.area.manage.DsPhydimSessionServer;
import com.aldelix.measure.area.manage.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRun.shot;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data sharing from the start (not a test; the test command leaves it out): SplashActivity on to
 * MainActivity, a saved measurement shared from Manage to DataSharingServer, which lists the
 * receiving instance and sends it the measurement; the received file listed under Manage. Then
 * the older ds_phydim exchange against DsPhydimSessionServer. Robolectric's NSD announces
 * nothing: ShadowNsdJmDNS announces the receiving instance by JmDNS on 127.0.0.1, where
 * DataSharingServer looks (the Wi-Fi address is shadowed as 127.0.0.1).
 * PNGs under target/screens/datasharing_*.png. Run it with: mvn -B test -Dtest=StartRunDataSharing
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = ShadowNsdJmDNS.class, qualifiers = "w360dp-h640dp")
public class StartRunDataSharing {

    /**
     * Finds the id inside the given view, clicks it and idles 500 ms.
     */
    static void click(View in, int id) {
        in.findViewById(id).performClick();
        idle(500);
    }

    /**
     * Rows are matched by File.equals, which compares paths, so the file must be given with the
     * same path the directory lists.
     */
    static void tapRow(File file) throws Exception {
        ListView list = (ListView) DirectoryFragment.getThat().getView().findViewById(R.id.manage_directory);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (file.equals(((DirectoryAdapterEntry) list.getAdapter().getItem(i)).getFile())) {
                // The row's view is built fresh from the adapter, so a row scrolled out of sight
                // can still be clicked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Fifteen rounds of a 100 ms sleep and idle(100), 1.5 s in all, give work started
                // by the click on other threads time to finish.
                for (int n = 0; n < 15; n++) {
                    Thread.sleep(100);
                    idle(100);
                }
                return;
            }
        // Reached only when no row holds the file.
        throw new AssertionError(file + " not listed");
    }

    static View panel(MainActivity main) {
        // Expects a fragment in manageDirectoryPanel; without one there is no view to return.
        return main.getSupportFragmentManager().findFragmentById(R.id.manageDirectoryPanel).getView();
    }

    @Test
    public void start() throws Exception {
        // receiving is switched on in the settings once the sender looks for peers
        MainActivity main = DataSharingTest.mainScreen(false);
        // The decor view is kept so ids anywhere in the main window can be clicked.
        View top = main.getWindow().getDecorView();
        ((MainApplication) main.getApplication()).getSettings().setUser("Anna");
        ((MainApplication) main.getApplication()).getSettings().setClassName("7b");
        // The measurement is written into FileType.ROOT, where Manage's measurement list reads it.
        File meas = DataSharingTest.save(new File(FileType.ROOT, "MEAS_08-12-2025_09-06-40_Temperature.xml"),
                DataSharingTest.measurement(1765000000000L));

        click(top, R.id.imageButtonManage);
        click(top, R.id.textViewMeasurements);
        tapRow(meas);
        click(panel(main), R.id.sharePerMail);
        // the share chooser hands the intent to DataSharingServer, whose filter takes it
        Intent share = shadowOf(main).getNextStartedActivity();
        // The intent the main activity started is given to a new DataSharingServer activity, in
        // place of the chooser.
        DataSharingServer server = Robolectric.buildActivity(DataSharingServer.class, share).setup().get();
        DataSharingTest.tellApart(server);
        shot(server, "datasharing_01_searching");

        DataSharingTest.switchReceivingOn(main);
        shot(main, "datasharing_02_receiving_on");
        final ListView peers = server.findViewById(R.id.dataSharingChannelList);
        // The receiving instance is found over the network, so the peer list fills only after
        // waiting.
        DataSharingTest.waitFor(() -> peers.getChildCount() > 0);
        peers.getChildAt(0).performClick();
        idle(500);
        // Looked up after the click and the idle, so the checkbox shows the state the click left.
        View tick = peers.getChildAt(0).findViewById(R.id.datasharing_list_item_checkbox);
        // the box's tick animation is drawn at its end state
        tick.jumpDrawablesToCurrentState();
        System.out.println("peers listed: " + peers.getAdapter().getCount() + ", first ticked: " + ((android.widget.CheckBox) tick).isChecked());
        shot(server, "datasharing_03_peer_list");
        // The count of received files before sending; the wait below ends once it grows.
        final int known = FileType.INCOMING.list().length;
        click(server.getWindow().getDecorView(), R.id.dataSharingSendButton);
        shot(server, "datasharing_04_sent");
        DataSharingTest.waitFor(() -> FileType.INCOMING.list().length > known);
        idle(500);
        // switched off again, the receiving instance leaves the sender's list
        click(top, R.id.settings_datasharing_receive);
        // Waits until the server's adapter has no entries left.
        DataSharingTest.waitFor(() -> peers.getAdapter().getCount() == 0);
        System.out.println("receiving switched off: " + !((MainApplication) main.getApplication()).getSettings().getDataSharingServer()
                + ", peers listed: " + peers.getAdapter().getCount());
        // Closes the sender.
        click(server.getWindow().getDecorView(), R.id.dataSharingOKButton);
        System.out.println("received: " + java.util.Arrays.toString(FileType.INCOMING.list())
                + ", new documents: " + ((TextView) main.findViewById(R.id.newDocCounter)).getText());
        shot(main, "datasharing_05_new_document");
        // Parses the first file in INCOMING's listing as an AppMeasurementData and prints each
        // channel's name and sensor id.
        for (com.aldelix.datasharing.Data.AppMeasurementData.Channel c : new com.aldelix.datasharing.Data.AppMeasurementData(FileType.INCOMING.listFiles()[0]).getChannels())
            System.out.println("received channel " + c.getName() + ": sensor " + c.getSensorID());

        click(top, R.id.imageButtonManage);
        click(top, R.id.textViewRecData);
        shot(main, "datasharing_06_received_listed");
        // The received file is opened by the same row matching as the saved one.
        tapRow(FileType.INCOMING.listFiles()[0]);
        shot(main, "datasharing_07_received_measurement");
        click(panel(main), R.id.backButton);
        click(top, R.id.backButton);

        // the older ds_phydim exchange: a session on this machine, found through the settings
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("broadcastAddress", "127.0.0.1").putInt("broadcastPort", 25011).commit();
        // The third argument equals the broadcastPort 25011 just written to the preferences; the
        // session is closed when the try block ends, even on failure.
        try (DsPhydimSessionServer session = new DsPhydimSessionServer(50, "Teacher", 25011, 25010)) {
            click(top, R.id.textViewMeasurements);
            tapRow(meas);
            exportShare(main);
            shot(main, "datasharing_08_session_settings");
            // Connects through the settings screen, then waits until the application exists and
            // its data-sharing server reports state 2.
            click(top, R.id.settings_datasharing_connect);
            DataSharingTest.waitFor(() -> main.getApplication() != null
                    && ((MainApplication) main.getApplication()).getDatasharingServer().getState() == 2);
            idle(600);
            shot(main, "datasharing_09_session_connected");
            // Popping the settings off the back stack puts the measurement viewer back in
            // manageDirectoryPanel for exportShare.
            main.getSupportFragmentManager().popBackStackImmediate();
            idle(500);
            // The count of INCOMING files before the second share; the file coming back from the
            // session raises it.
            final int before = FileType.INCOMING.list().length;
            exportShare(main);
            DataSharingTest.waitFor(() -> FileType.INCOMING.list().length > before);
            // session.shared holds what the session received.
            System.out.println("session got: " + session.shared.size() + " file(s); back from the session: "
                    + java.util.Arrays.toString(FileType.INCOMING.list()));
            idle(500);
            shot(main, "datasharing_10_session_received");
            ((MainApplication) main.getApplication()).getDatasharingServer().disconnect();
        }
    }

    /** The measurement viewer's Export menu, then Share in its dialog. */
    static void exportShare(MainActivity main) {
        // The viewer is the fragment in manageDirectoryPanel, so a measurement must already be
        // open there.
        Fragment viewer = main.getSupportFragmentManager().findFragmentById(R.id.manageDirectoryPanel);
        // A RoboMenuItem carrying manage_export is handed straight to onOptionsItemSelected, with
        // no action bar involved.
        android.view.MenuItem item = new org.robolectric.fakes.RoboMenuItem(R.id.manage_export);
        viewer.onOptionsItemSelected(item);
        idle(500);
        DialogFragment export = null;
        // The last DialogFragment in the viewer's fragment manager is taken as the export dialog;
        // if there is none, export stays null and the next line throws.
        for (Fragment f : viewer.getFragmentManager().getFragments())
            if (f instanceof DialogFragment) export = (DialogFragment) f;
        // Clicks Share inside the dialog's own view tree.
        export.getDialog().findViewById(R.id.manage_export_share).performClick();
        idle(500);
    }
}
