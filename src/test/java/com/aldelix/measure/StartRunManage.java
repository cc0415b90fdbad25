package com.aldelix.measure;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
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

import com.aldelix.datasharing.Data.AppMeasurementData;
import com.aldelix.measure.area.manage.DirectoryFragment;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.manage.ProjectNameDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRun.shot;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Manage job from the start (not a test; the test command leaves it out): SplashActivity on to
 * MainActivity, files saved as the other jobs save them (measurements, a received one, a note, a
 * picture, a sound), then the main menu's Manage button, the lists, the viewers, a project, delete
 * and share. PNGs under target/screens/manage_*.png.
 * Run it with: mvn -B test -Dtest=StartRunManage
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunManage {

    /**
     * Writes a measurement as AbstractFragment.createSaveFile does: AppMeasurementData's XML in a
     * FileType.MEAS file named by the date tag (null: now) and the sensor names.
     */
    public static File saveMeasurement(File dir, String dateTag, String sensor, double[] time, double[]... channels) throws Exception {
        AppMeasurementData d = new AppMeasurementData();
        d.setAuthor("Anna").setTitle("ALDELIX measurement").setDevice("Robolectric robo")
                .setDate(String.valueOf(System.currentTimeMillis())).setRateInHz("10")
                .setLinesOrPoints("Lines").setDecimalSeparator(".");
        d.setiXAxes(new ArrayList<AppMeasurementData.iXAxis>());
        d.getiXAxes().add(new AppMeasurementData.iXAxis().setChannelId("0").setId("1").setPosition("bottom")
                .setSelectedXAxisChannelId("5").setName("Time").setMUnit("s").setID("t"));
        d.setSeries(new ArrayList<AppMeasurementData.Serie>());
        d.setChannels(new ArrayList<AppMeasurementData.Channel>());
        String[] colors = {"#FF0000", "#0000FF", "#008000"};
        for (int c = 0; c < channels.length; c++) {
            String id = String.valueOf(c + 1);
            d.getSeries().add(new AppMeasurementData.Serie().setChannelId(id).setId(id).setxAxisID("1").setyAxisID(id).setLineColor(colors[c]));
            StringBuilder payload = new StringBuilder();
            for (int i = 0; i < time.length; i++)
                payload.append("[" + i + ";" + time[i] + ";" + channels[c][i] + "]");
            d.getChannels().add(new AppMeasurementData.Channel().setId(id).setQtMeasuringPoints(String.valueOf(time.length))
                    .setName("Channel " + id).setMUnit(c == 0 ? "°C" : "V").setID(c == 0 ? "T" : "U")
                    .setPayload(payload.toString()).setSensorID("3"));
        }
        d.setChannelsQtChannels(String.valueOf(channels.length));
        File file = FileType.MEAS.newFile(dir, dateTag, "xml", new HashSet<>(Arrays.asList(sensor)));
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "utf-8")) {
            w.write(d.writeXML().toString());
        }
        return file;
    }

    public static View id(View in, String name) {
        return in.findViewById(in.getResources().getIdentifier(name, "id", "com.aldelix.measure"));
    }

    /** Taps the row of the list that shows the given file. */
    public static void tapRow(ListView list, File file) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.aldelix.adapters.DirectoryAdapterEntry && file.equals(((com.aldelix.adapters.DirectoryAdapterEntry) item).getFile())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle(500);
                return;
            }
        }
        throw new AssertionError(file + " not listed");
    }

    /** Taps the action bar's menu item with the given id. */
    static void menu(MainActivity main, String item) {
        idle(100);
        ActionMenuView bar = find(main.getWindow().getDecorView(), ActionMenuView.class);
        bar.getMenu().performIdentifierAction(main.getResources().getIdentifier(item, "id", main.getPackageName()), 0);
        idle(500);
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** The fragment now shown in the manage panel. */
    public static Fragment panel(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(main.getResources().getIdentifier("manageDirectoryPanel", "id", main.getPackageName()));
    }

    /** Lets the measurement viewer's reading thread finish and its results reach the UI. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle(100);
        }
    }

    static void tap(MainActivity main, String name) {
        id(main.getWindow().getDecorView(), name).performClick();
        idle(500);
    }

    /** The app's start: SplashActivity on to SWRBluetoothActivity and MainActivity. */
    public static MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2100);
        return StartRun.follow(StartRun.follow(splash, SWRBluetoothActivity.class), MainActivity.class);
    }

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();

        // files as the other jobs leave them
        long now = System.currentTimeMillis();
        File older = saveMeasurement(FileType.ROOT, FileType.DATE_FORMAT.format(new Date(now - 86400000L)), "Temperature",
                new double[]{0, 0.1, 0.2, 0.3}, new double[]{20.5, 20.7, 21.0, 21.4});
        older.setLastModified(now - 86400000L);
        File meas = saveMeasurement(FileType.ROOT, null, "Temperature", new double[]{0, 0.1, 0.2, 0.3, 0.4, 0.5},
                new double[]{21.0, 22.5, 24.25, 25.0, 24.5, 23.75}, new double[]{1.0, 1.5, 1.25, 2.0, 2.5, 2.25});
        File received = saveMeasurement(FileType.INCOMING, null, "Temperature", new double[]{0, 1, 2}, new double[]{5, 6, 7});
        File note = FileType.TXT.newFile("txt");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("Water heated for five minutes.".getBytes());
        }
        File pic = FileType.PIC.newFile("jpg");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 90, 160));
        c.drawCircle(150, 100, 60, new android.graphics.Paint());
        try (FileOutputStream out = new FileOutputStream(pic)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File sound = FileType.MIC.newFile("3gp");
        sound.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));

        tap(main, "imageButtonManage");
        shot(main, "manage_01_menu");
        tap(main, "textViewMeasurements");
        shot(main, "manage_02_measurements");

        // a measurement: chart and table
        tapRow((ListView) id(DirectoryFragment.getThat().getView(), "manage_directory"), meas);
        settle();
        shot(main, "manage_03_measurement");

        // share it: chart PNG and CSV beside it, ACTION_SEND_MULTIPLE with their URIs
        View viewer = panel(main).getView();
        id(viewer, "sharePerMail").performClick();
        idle(500);
        Intent share = shadowOf(main).getNextStartedActivity();
        System.out.println("share: " + share + " " + share.getExtras());
        for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            File f = new File(FileType.ROOT, uri.getLastPathSegment());
            System.out.println("shared " + uri + " -> " + f + " (" + f.length() + " bytes)");
            if (f.getName().endsWith(".png"))
                Files.copy(f.toPath(), new File(StartRun.OUT, "manage_05_shared_chart.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
            else
                System.out.println(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        }
        shot(main, "manage_04_shared");
        id(viewer, "backButton").performClick();
        idle(500);

        // delete a file: the list's Delete, then the row's delete and its confirm
        menu(main, "manage_directory_delete");
        ListView list = (ListView) id(DirectoryFragment.getThat().getView(), "manage_directory");
        View row = row(list, older);
        id(row, "manage_directory_row_delete").performClick();
        idle(300);
        shot(main, "manage_06_delete_confirm");
        id(row, "manage_directory_row_confirm").performClick();
        idle(300);
        System.out.println("deleted " + older.getName() + ": " + !older.exists());
        shot(main, "manage_07_deleted");
        tap(main, "backButton");

        // media: a note shown, edited and saved; a picture; a sound with its seek bar
        tap(main, "textViewMedia");
        shot(main, "manage_08_media");
        tapRow((ListView) id(DirectoryFragment.getThat().getView(), "manage_directory"), note);
        viewer = panel(main).getView();
        EditText text = (EditText) id(viewer, "manage_text");
        text.append(" Then 60 °C.");
        id(viewer, "save").performClick();
        idle(300);
        shotDialog(main, ShadowDialog.getLatestDialog(), "manage_09_note_saved");
        System.out.println("note: " + new String(Files.readAllBytes(note.toPath()), "UTF-8"));
        ShadowDialog.getLatestDialog().dismiss();
        id(viewer, "backButton").performClick();
        idle(500);
        tapRow((ListView) id(DirectoryFragment.getThat().getView(), "manage_directory"), pic);
        shot(main, "manage_10_picture");
        id(panel(main).getView(), "backButton").performClick();
        idle(500);
        tapRow((ListView) id(DirectoryFragment.getThat().getView(), "manage_directory"), sound);
        viewer = panel(main).getView();
        SurfaceView surface = (SurfaceView) id(viewer, "manage_video");
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(surface.getHolder());
        id(viewer, "manage_video_start_pause").performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        SeekBar seek = (SeekBar) id(viewer, "manage_video_rew_ff");
        shot(main, "manage_11_sound");
        drag(seek, 0.75f);
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        shot(main, "manage_12_sound_seek");
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceDestroyed(surface.getHolder());
        idle(100);
        id(viewer, "backButton").performClick();
        idle(500);
        tap(main, "backButton");

        // a project: create it, add the measurement and the note, open it, remove a file, export it
        tap(main, "textViewProjects");
        menu(main, "manage_directory_createproject");
        ProjectNameDialogFragment dialog = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ProjectNameDialogFragment) dialog = (ProjectNameDialogFragment) f;
        ((EditText) id(dialog.getView(), "manage_project_name")).setText("Heating water");
        shotDialog(main, dialog.getDialog(), "manage_13_project_name");
        id(dialog.getView(), "manage_project_name_ok").performClick();
        idle(500);
        File project = FileType.newProject("Heating water");
        shot(main, "manage_14_projects");
        tap(main, "backButton");
        for (Object[] add : new Object[][]{{"textViewMeasurements", meas}, {"textViewMedia", note}}) {
            tap(main, (String) add[0]);
            tapRow((ListView) id(DirectoryFragment.getThat().getView(), "manage_directory"), (File) add[1]);
            settle();
            id(panel(main).getView(), "addToProject").performClick();
            idle(500);
            if (add[1] == meas) shot(main, "manage_15_add_pick_project");
            tapRow((ListView) id(DirectoryFragment.getThat().getView(), "manage_directory"), project);
            if (add[1] == meas) shotDialog(main, ShadowDialog.getLatestDialog(), "manage_16_added");
            ShadowDialog.getLatestDialog().dismiss();
            id(panel(main).getView(), "backButton").performClick();
            idle(500);
            tap(main, "backButton");
        }
        System.out.println("project file: " + new String(Files.readAllBytes(project.toPath()), "UTF-8"));
        tap(main, "textViewProjects");
        tapRow((ListView) id(DirectoryFragment.getThat().getView(), "manage_directory"), project);
        shot(main, "manage_17_project");
        menu(main, "manage_export");
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof android.support.v4.app.DialogFragment) {
                shotDialog(main, ((android.support.v4.app.DialogFragment) f).getDialog(), "manage_18_export");
                id(f.getView(), "manage_export_email").performClick();
            }
        idle(500);
        Intent export = shadowOf(main).getNextStartedActivity();
        System.out.println("export: " + export + " " + export.getExtras());
        File zip = new File(FileType.ROOT, "PRO_Heating water.zip");
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) System.out.println("zip entry: " + e.getName() + " " + e.getSize());
        }
        ExpandableListView files = (ExpandableListView) id(panel(main).getView(), "manage_project");
        View child = files.getExpandableListAdapter().getChildView(0, 0, false, null, files);
        child.performClick();
        idle(300);
        settle();
        id(panel(main).getView(), "imageViewBtn_icon_loeschen").performClick();
        idle(300);
        shotDialog(main, ShadowDialog.getLatestDialog(), "manage_19_remove_from_project");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        System.out.println("project file after remove: " + new String(Files.readAllBytes(project.toPath()), "UTF-8") + " measurement kept: " + meas.exists());
        shot(main, "manage_20_project_removed");
    }

    /** Draws the activity's window with the dialog's window over it into target/screens/NAME.png. */
    static void shotDialog(MainActivity main, android.app.Dialog dialog, String name) throws Exception {
        View root = main.getWindow().getDecorView().getRootView(), d = dialog.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        canvas.drawColor(0x80000000);
        d.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
        canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
        d.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File(StartRun.OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(StartRun.OUT, name + ".png"));
    }

    /** Drags the seek bar's thumb to the given fraction of its width. */
    static void drag(SeekBar seek, float to) {
        int[] at = new int[2];
        float y = seek.getHeight() / 2f, x0 = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * seek.getProgress() / (float) seek.getMax();
        float x1 = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * to;
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** The list's row view that shows the given file. */
    static View row(ListView list, File file) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View confirm = id(list.getChildAt(i), "manage_directory_row_confirm");
            if (confirm != null && confirm.getTag() != null && file.equals(((com.aldelix.adapters.DirectoryAdapterEntry) confirm.getTag()).getFile()))
                return list.getChildAt(i);
        }
        throw new AssertionError(file + " not shown");
    }
}
