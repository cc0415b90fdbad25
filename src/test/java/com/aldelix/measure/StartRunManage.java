/*
 * Seeds the app's storage with the files other jobs leave, then walks through Manage screen by
 * screen. saveMeasurement builds the same XML model the app saves, and startMain reaches
 * MainActivity. The helpers click, menu, tapRow and dialog find views by id name, action-bar items
 * by id, list rows by File, and the open dialog. Every action is followed by idle or settle, so
 * work on the UI thread and on the viewer's own thread is done before a shot or a printout. Order
 * matters: a file must exist before its list opens, a viewer must be open in manageDirectoryPanel
 * before panel is used, and the project must exist before files are added to it.
 */
package com.aldelix.measure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ActionMenuView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.aldelix.adapters.DirectoryAdapterEntry;
import com.aldelix.datasharing.Data.AppMeasurementData;
import com.aldelix.measure.area.manage.DirectoryFragment;
import com.aldelix.measure.area.manage.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRun.shot;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Manage job from the start (not a test; the test command leaves it out): SplashActivity on to
 * MainActivity, files saved as the other jobs save them, then Manage: the lists, the viewers,
 * share, delete and a project. PNGs under target/screens/manage_*.png.
 * Run it with: mvn -B test -Dtest=StartRunManage
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunManage {

    /** Writes a measurement as AbstractFragment.createSaveFile does (dateTag null: now). */
    public static File saveMeasurement(File dir, String dateTag, double[] time, double[]... channels) throws Exception {
        // The document holds one x axis and, for each channel, a series and a channel whose
        // payload carries the points.
        AppMeasurementData d = new AppMeasurementData().setAuthor("Anna").setTitle("ALDELIX measurement")
                .setDevice("Robolectric robo").setDate(String.valueOf(System.currentTimeMillis())).setRateInHz("10")
                .setLinesOrPoints("Lines").setDecimalSeparator(".").setChannelsQtChannels(String.valueOf(channels.length))
                .setiXAxes(new ArrayList<AppMeasurementData.iXAxis>()).setSeries(new ArrayList<AppMeasurementData.Serie>())
                .setChannels(new ArrayList<AppMeasurementData.Channel>());
        // The single x axis has id 1, and every series points its xAxisID at it.
        d.getiXAxes().add(new AppMeasurementData.iXAxis().setChannelId("0").setId("1").setPosition("bottom")
                .setSelectedXAxisChannelId("5").setName("Time").setMUnit("s").setID("t"));
        // Channel ids run from 1; the first channel is red with °C and T, and every later one is
        // blue with V and U.
        for (int c = 0; c < channels.length; c++) {
            String id = String.valueOf(c + 1), payload = "";
            for (int i = 0; i < time.length; i++)
                payload += "[" + i + ";" + time[i] + ";" + channels[c][i] + "]";
            d.getSeries().add(new AppMeasurementData.Serie().setChannelId(id).setId(id).setxAxisID("1").setyAxisID(id)
                    .setLineColor(c == 0 ? "#FF0000" : "#0000FF"));
            d.getChannels().add(new AppMeasurementData.Channel().setId(id).setQtMeasuringPoints(String.valueOf(time.length))
                    .setName("Channel " + id).setMUnit(c == 0 ? "°C" : "V").setID(c == 0 ? "T" : "U")
                    .setPayload(payload).setSensorID("3"));
        }
        // The name comes from FileType.MEAS with the date tag and the Temperature tag; the XML is
        // written as UTF-8.
        File file = FileType.MEAS.newFile(dir, dateTag, "xml", new HashSet<>(Arrays.asList("Temperature")));
        Files.write(file.toPath(), d.writeXML().toString().getBytes("utf-8"));
        return file;
    }

    /** The app's start: SplashActivity on to SWRBluetoothActivity and MainActivity. */
    public static MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The 2100 ms idle carries the clock past the splash screen before follow looks for the
        // next activity.
        idle(2100);
        return StartRun.follow(StartRun.follow(splash, SWRBluetoothActivity.class), MainActivity.class);
    }

    public static View id(View in, String name) {
        // Ids are resolved from their names in the com.aldelix.measure package, so any view in the
        // given tree can be found without R.
        return in.findViewById(in.getResources().getIdentifier(name, "id", "com.aldelix.measure"));
    }

    /**
     * Clicks, then idles 500 ms.
     */
    public static void click(View in, String name) {
        id(in, name).performClick();
        idle(500);
    }

    public static ListView dir() {
        // The directory list of the fragment DirectoryFragment.getThat returns; that fragment must
        // be showing.
        return (ListView) id(DirectoryFragment.getThat().getView(), "manage_directory");
    }

    /**
     * Matches by File.equals, so the path must equal the listed one; the row's view is built fresh
     * from the adapter, so rows out of sight work too.
     */
    public static void tapRow(File file) throws Exception {
        ListView list = dir();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (file.equals(((DirectoryAdapterEntry) list.getAdapter().getItem(i)).getFile())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        // Reached only when no row holds the file.
        throw new AssertionError(file + " not listed");
    }

    /** Lets the measurement viewer's thread read its file and its results reach the UI. */
    public static void settle() throws Exception {
        // Fifteen rounds of a 100 ms sleep and idle(100), 1.5 s in all.
        for (int n = 0; n < 15; n++) {
            Thread.sleep(100);
            idle(100);
        }
    }

    public static View panel(MainActivity main) {
        // Expects a fragment in manageDirectoryPanel.
        return main.getSupportFragmentManager().findFragmentById(main.getResources().getIdentifier("manageDirectoryPanel", "id", main.getPackageName())).getView();
    }

    /** Taps the action bar's menu item with the given id. */
    static void menu(View top, String item) {
        // The item is triggered through the bar's menu by its resolved id, with flags 0, rather
        // than by touching the bar.
        bar(top).getMenu().performIdentifierAction(top.getResources().getIdentifier(item, "id", "com.aldelix.measure"), 0);
        idle(500);
    }

    static ActionMenuView bar(View v) {
        // Depth-first: searches group children in order, stops at the first ActionMenuView, and
        // returns null if the tree has none. A matching child is searched twice, once to test it
        // and once to return the result.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof ActionMenuView) && i < ((ViewGroup) v).getChildCount(); i++)
            if (bar(((ViewGroup) v).getChildAt(i)) != null) return bar(((ViewGroup) v).getChildAt(i));
        return v instanceof ActionMenuView ? (ActionMenuView) v : null;
    }

    static Dialog dialog(MainActivity main) {
        // The first DialogFragment's dialog in the fragment list is preferred; otherwise the
        // latest dialog Robolectric recorded is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) return ((DialogFragment) f).getDialog();
        return ShadowDialog.getLatestDialog();
    }

    /** Draws the activity's window with the dialog over it into target/screens/NAME.png. */
    static void shotOver(MainActivity main, Dialog dialog, String name) throws Exception {
        View root = main.getWindow().getDecorView(), d = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Lays a half-transparent black wash over the activity, as behind a shown dialog.
        canvas.drawColor(0x80000000);
        // Exactly 90 % of the window wide, and at most its height.
        d.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
        d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
        // Centred on both axes: a 900 px dialog in a 1000 px window sits at x = 50.
        canvas.translate((root.getWidth() - d.getMeasuredWidth()) / 2f, (root.getHeight() - d.getMeasuredHeight()) / 2f);
        d.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File(StartRun.OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String read(File f) throws Exception {
        // Reads the whole file as UTF-8.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        View top = main.getWindow().getDecorView();

        // files as the other jobs leave them: camera and recorder write through other apps/devices
        long now = System.currentTimeMillis();
        // Both its date tag and its last-modified time are set a day before now (86,400,000 ms).
        File older = saveMeasurement(FileType.ROOT, FileType.DATE_FORMAT.format(new Date(now - 86400000L)),
                new double[]{0, 0.1, 0.2}, new double[]{20.5, 20.7, 21.0});
        older.setLastModified(now - 86400000L);
        // The newer measurement has two channels of six points each; a null tag dates it now.
        File meas = saveMeasurement(FileType.ROOT, null, new double[]{0, 0.1, 0.2, 0.3, 0.4, 0.5},
                new double[]{21.0, 22.5, 24.25, 25.0, 24.5, 23.75}, new double[]{1.0, 1.5, 1.25, 2.0, 2.5, 2.25});
        // A third measurement goes into FileType.INCOMING, for the received list.
        saveMeasurement(FileType.INCOMING, null, new double[]{0, 1, 2}, new double[]{5, 6, 7});
        // The note, the picture and the sound each get a new file name from their FileType.
        File note = FileType.TXT.newFile("txt"), pic = FileType.PIC.newFile("jpg"), sound = FileType.MIC.newFile("3gp");
        Files.write(note.toPath(), "Water heated for five minutes.".getBytes());
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The picture is a 300 × 200 bitmap filled with one colour and saved as JPEG at quality
        // 90.
        new Canvas(b).drawColor(0xFF285AA0);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The sound file stays empty; ShadowMediaPlayer is told its data source has a duration of
        // 8000 ms and no preparation delay, so the player can open it.
        sound.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(8000, 0));

        click(top, "imageButtonManage");
        shot(main, "manage_01_menu");
        click(top, "textViewMeasurements");
        shot(main, "manage_02_measurements");
        tapRow(meas);
        shot(main, "manage_03_measurement");

        // share: chart PNG and CSV beside the file, their URIs in an ACTION_SEND_MULTIPLE
        click(panel(main), "sharePerMail");
        // The share intent is the next activity the main activity started.
        Intent share = shadowOf(main).getNextStartedActivity();
        System.out.println("share: " + share + " " + share.getExtras());
        // Each stream URI is mapped back to a file in FileType.ROOT by its last path segment; the
        // PNG is copied into StartRun.OUT, and every other file is printed.
        for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            File f = new File(FileType.ROOT, uri.getLastPathSegment());
            if (f.getName().endsWith(".png"))
                Files.copy(f.toPath(), new File(StartRun.OUT, "manage_04_shared_chart.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            else
                System.out.println(f.getName() + ":\n" + read(f));
        }
        click(panel(main), "backButton");

        // delete: the list's Delete, then the row's delete and its confirm
        menu(top, "manage_directory_delete");
        // Visible children and adapter positions are paired by the same index, which holds while
        // the list shows its top; if the older file's row isn't found, row stays null.
        View row = null;
        for (int i = 0; i < dir().getChildCount(); i++)
            if (older.equals(((DirectoryAdapterEntry) dir().getItemAtPosition(i)).getFile())) row = dir().getChildAt(i);
        // The row's delete asks first; its confirm then removes the file, and the printout checks
        // that it is gone.
        click(row, "manage_directory_row_delete");
        shot(main, "manage_05_delete_confirm");
        click(row, "manage_directory_row_confirm");
        System.out.println("deleted " + older.getName() + ": " + !older.exists());
        shot(main, "manage_06_deleted");
        click(top, "backButton");
        // The received list shows the file written into INCOMING.
        click(top, "textViewRecData");
        shot(main, "manage_07_received");
        click(top, "backButton");

        // media: a note shown, edited and saved; a picture; a sound with its seek bar
        click(top, "textViewMedia");
        shot(main, "manage_08_media");
        tapRow(note);
        ((EditText) id(panel(main), "manage_text")).append(" Then 60 °C.");
        // Saving opens a dialog, which is drawn over the screen and then dismissed.
        click(panel(main), "save");
        shotOver(main, dialog(main), "manage_09_note_saved");
        System.out.println("note: " + read(note));
        dialog(main).dismiss();
        click(panel(main), "backButton");
        tapRow(pic);
        shot(main, "manage_10_picture");
        click(panel(main), "backButton");
        tapRow(sound);
        View player = panel(main);
        SurfaceView surface = (SurfaceView) id(player, "manage_video");
        // Each callback registered on the fake holder is called by hand with surfaceCreated, so
        // the player sees a surface.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(surface.getHolder());
        // Playback starts before the seek.
        id(player, "manage_video_start_pause").performClick();
        SeekBar seek = (SeekBar) id(player, "manage_video_rew_ff");
        // y is the bar's middle, and x lies 75 % along the track inside the padding: width 300
        // with paddings of 20 gives 20 + 260 × 0.75 = 215.
        float y = seek.getHeight() / 2f, x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 0.75f;
        long t = SystemClock.uptimeMillis();
        // A down at the track's left end, then a move and an up at x, all with the same
        // timestamps.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            seek.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? seek.getPaddingLeft() : x, y, 0));
        // the player's display reposts itself at once: its tasks are run one by one, the clock stays
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // The shot comes after twenty tasks have run.
        shot(main, "manage_11_sound_seek");
        // The surface is reported destroyed before the panel is left.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceDestroyed(surface.getHolder());
        click(player, "backButton");
        click(top, "backButton");

        // a project: create it, add the measurement and the note, open it, export it, remove a file
        click(top, "textViewProjects");
        // The new project's name dialog is filled in below and its OK clicked.
        menu(top, "manage_directory_createproject");
        ((EditText) dialog(main).findViewById(R.id.manage_project_name)).setText("Heating water");
        shotOver(main, dialog(main), "manage_12_project_name");
        // click looks the id up inside the button itself, and findViewById on a view with that id
        // returns the view.
        click(dialog(main).findViewById(R.id.manage_project_name_ok), "manage_project_name_ok");
        // The project's File comes from FileType.newProject with the same name, so tapRow can
        // match it below.
        File project = FileType.newProject("Heating water");
        shot(main, "manage_13_projects");
        click(top, "backButton");
        // The measurement is added from Measurements and the note from Media, each through
        // addToProject and a tap on the project's row. Shots are taken on the first pass only, and
        // the confirmation dialog is dismissed each time.
        for (File file : new File[]{meas, note}) {
            click(top, file == meas ? "textViewMeasurements" : "textViewMedia");
            tapRow(file);
            click(panel(main), "addToProject");
            if (file == meas) shot(main, "manage_14_add_pick_project");
            tapRow(project);
            if (file == meas) shotOver(main, dialog(main), "manage_15_added");
            dialog(main).dismiss();
            click(panel(main), "backButton");
            click(top, "backButton");
        }
        click(top, "textViewProjects");
        tapRow(project);
        shot(main, "manage_16_project");
        // Export is reached from the action bar while the project is open.
        menu(top, "manage_export");
        shotOver(main, dialog(main), "manage_17_export");
        // The email export starts an activity whose extras are printed; then the dialog is closed.
        click(dialog(main).findViewById(R.id.manage_export_email), "manage_export_email");
        System.out.println("export: " + shadowOf(main).getNextStartedActivity().getExtras());
        dialog(main).dismiss();
        idle(500);
        // The export leaves PRO_Heating water.zip in FileType.ROOT, and its entries are printed.
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(new File(FileType.ROOT, "PRO_Heating water.zip"))) {
            System.out.println("zip entries: " + java.util.Collections.list(z.entries()));
        }
        ExpandableListView files = (ExpandableListView) id(panel(main), "manage_project");
        // The first child of the first group is built from the adapter and clicked; settle then
        // waits for its viewer.
        files.getExpandableListAdapter().getChildView(0, 0, false, null, files).performClick();
        settle();
        // Removing from the project asks first; the positive button is clicked below.
        click(panel(main), "imageViewBtn_icon_loeschen");
        shotOver(main, dialog(main), "manage_18_remove_from_project");
        ((AlertDialog) dialog(main)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // The project file's text is printed together with whether the measurement file still
        // exists.
        System.out.println("project file: " + read(project) + "measurement kept: " + meas.exists());
        shot(main, "manage_19_project_removed");
    }
}
