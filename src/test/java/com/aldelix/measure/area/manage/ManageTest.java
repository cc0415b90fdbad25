/*
 * Tests of the manage area run under Robolectric with a paused looper, against measurement files
 * written to the app's storage folders. The helpers meas and text are shared by all tests: meas
 * writes a fixed three-sample temperature measurement, and text reads a stream whole so its
 * content can be compared as one string. The first test drives the UI from the directory list
 * through the table viewer, mail sharing, the media player and the chart. The remaining tests
 * check FileType naming and dispatch, the CSV converter and the Project file list and its zip
 * export.
 */
package com.aldelix.measure.area.manage;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.adapters.DirectoryAdapterEntry;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.StartRunManage;
import com.talverex.teechart.TChart;
import com.talverex.teechart.styles.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import static com.aldelix.measure.StartRunManage.click;
import static com.aldelix.measure.StartRunManage.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage: a measurement listed, opened and shared; then the rules that rests on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ManageTest {
    /**
     * Milliseconds in a day, 24 * 60 * 60 * 1000; used to set file dates a day or five days back.
     */
    static final long DAY = 86400000L;

    /**
     * Every call writes the same samples at 0, 0.1 and 0.2 s with 21, 22.5 and 24.25 degrees, so
     * later checks such as "0.1 22.50" can be traced to the second sample.
     */
    static File meas(String dateTag) throws Exception {
        return StartRunManage.saveMeasurement(FileType.ROOT, dateTag, new double[]{0, 0.1, 0.2}, new double[]{21, 22.5, 24.25});
    }

    /**
     * The delimiter \A matches only at the start of input, so next() returns the whole stream as
     * one token; an empty stream would throw instead of returning "".
     */
    static String text(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void measurementListedOpenedAndShared() throws Exception {
        long now = System.currentTimeMillis();
        // The copy named with a two-digit year checks that the list still reads old-style names;
        // its own modification time is five days back, yet the expected header below is 1 February
        // 2020.
        File file = meas(null), yesterday = meas(FileType.DATE_FORMAT.format(new Date(now - DAY))),
                old = new File(FileType.ROOT, "MEAS_01-02-20_13-45-10.xml");
        // Rewriting the rate from 10 Hz to 0.5 Hz gives this file the rate that is no whole
        // number, which the chart check at the end relies on.
        Files.write(yesterday.toPath(), text(Files.newInputStream(yesterday.toPath())).replace("<RateInHz>10<", "<RateInHz>0.5<").getBytes("utf-8"));
        yesterday.setLastModified(now - DAY);
        Files.copy(file.toPath(), old.toPath());
        old.setLastModified(now - 5 * DAY);
        // A text file is created so the expected rows prove the measurement list shows only the
        // three measurements.
        FileType.TXT.newFile("txt").createNewFile();
        MainActivity main = StartRunManage.startMain();
        click(main.getWindow().getDecorView(), "imageButtonManage");
        click(main.getWindow().getDecorView(), "textViewMeasurements");
        // newest first, a header per day after a spacer, an old-style name read with the old date format
        ArrayList<String> rows = new ArrayList<>();
        ListView list = StartRunManage.dir();
        for (int i = 0; i < list.getCount(); i++) {
            DirectoryAdapterEntry e = (DirectoryAdapterEntry) list.getItemAtPosition(i);
            // Flattens each entry to a string: files as name|sensor type, entries without a file
            // and sensor type as their date header, anything else as the empty spacer.
            rows.add(e.getFile() != null ? e.getFile().getName() + "|" + e.getSensorType() : e.getSensorType() == null ? e.getDate() : "");
        }
        SimpleDateFormat day = new SimpleDateFormat("d. MMMM yyyy");
        assertEquals(Arrays.asList(day.format(new Date(now)), file.getName() + "|Temperature", "", day.format(new Date(now - DAY)),
                yesterday.getName() + "|Temperature", "", "1. February 2020", old.getName() + "|Unknown sensor"), rows);

        StartRunManage.tapRow(file);
        View viewer = StartRunManage.panel(main);
        ListView table = (ListView) id(viewer, "listview_manage_measurement_cont");
        // Position 2 of the table holds the second sample, shown with three decimals for time and
        // two for the channel.
        View row = table.getAdapter().getView(2, null, table);
        assertEquals("0.100 22.50", ((TextView) id(row, "time")).getText() + " " + ((TextView) id(row, "channel_1")).getText());

        ((MainApplication) main.getApplication()).getSettings().setDecimals(3);
        click(viewer, "sharePerMail");
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Both attachments are resolved next to the measurement by the last segment of their
        // content URI; the image comes first and the CSV second.
        File png = new File(file.getParent(), uris.get(0).getLastPathSegment()), csv = new File(file.getParent(), uris.get(1).getLastPathSegment());
        assertEquals("content://com.aldelix.measure.provider/measure/" + png.getName(), uris.get(0).toString());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);
        assertTrue(text(Files.newInputStream(csv.toPath())).contains("0.1\t22.500\r\n"));
        assertEquals("measureAPP", share.getStringExtra("measureAPP"));

        // an empty recording, as a cancelled capture leaves it, opens without a player instead of crashing
        File sound = FileType.MIC.newFile("3gp");
        sound.createNewFile();
        click(viewer, "backButton");
        click(main.getWindow().getDecorView(), "backButton");
        click(main.getWindow().getDecorView(), "textViewMedia");
        StartRunManage.tapRow(sound);
        View player = StartRunManage.panel(main);
        SurfaceView surface = (SurfaceView) id(player, "manage_video");
        // The fake surface holder does not fire its callbacks by itself, so surfaceCreated is
        // called by hand to make the player attempt to load the empty file.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(surface.getHolder());
        assertFalse(id(player, "manage_video_start_pause").isEnabled());
        assertFalse(id(player, "manage_video_rew_ff").isEnabled());
        // The surface is destroyed again so the player releases what it set up before the next
        // panel opens.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceDestroyed(surface.getHolder());

        // a measurement at a rate that is no whole number is drawn over its measurement numbers, as a line too
        click(player, "backButton");
        click(main.getWindow().getDecorView(), "backButton");
        click(main.getWindow().getDecorView(), "textViewMeasurements");
        StartRunManage.tapRow(yesterday);
        Series line = ((TChart) id(StartRunManage.panel(main), "chart")).getSeries(0);
        // With a rate of 0.5 Hz the x axis holds the sample numbers 0, 1 and 2.
        assertEquals(Arrays.asList(0.0, 1.0, 2.0), Arrays.asList(line.getXValues().getValue(0), line.getXValues().getValue(1), line.getXValues().getValue(2)));
    }

    @Test
    public void fileTypesAndDatesFromNames() throws Exception {
        assertEquals(FileType.MEAS, FileType.get(new File("MEAS_01-02-2020_13-45-10_Pulse.xml")));
        assertEquals(FileType.PRO, FileType.get(new File("PRO_Heating")));
        // A name that starts with MEAS but lacks the underscore after it gets no type.
        assertNull(FileType.get(new File("MEASUREMENT.xml")));
        assertNull(FileType.get(new File("notes.txt")));

        File f = FileType.MEAS.newFile(FileType.INCOMING, "01-02-2020_13-45-10", ".xml", new HashSet<>(Arrays.asList("Pulse")));
        assertEquals(new File(FileType.INCOMING, "MEAS_01-02-2020_13-45-10_Pulse.xml"), f);
        // The extension is given here without its dot and the tag set is empty; the name still
        // gets one dot and keeps a trailing underscore before it.
        assertEquals("MEAS_01-02-2020_13-45-10_.txt", FileType.MEAS.newFile(FileType.ROOT, "01-02-2020_13-45-10", "txt", new HashSet<String>()).getName());
        assertEquals(new File(FileType.ROOT, "PRO_Heating"), FileType.newProject("Heating"));
        File received = FileType.newFile(100006);
        assertEquals(FileType.INCOMING, received.getParentFile());
        assertEquals(FileType.MEAS, FileType.get(received));
        // Skips the five characters of "MEAS_" and parses the date that follows, which must lie
        // within two seconds of now.
        Date date = FileType.DATE_FORMAT.parse(received.getName().substring(5, 5 + FileType.DATE_FORMAT_STRING_LEN));
        assertTrue(Math.abs(date.getTime() - System.currentTimeMillis()) < 2000);

        // The opened fragment carries the file path in its arguments under ARGUMENT_PATH.
        assertEquals(f.getPath(), FileType.open(f).getArguments().getString(ManageArea.ARGUMENT_PATH));
        assertTrue(FileType.open(f) instanceof MeasurementFileFragment);
        assertTrue(FileType.open(new File("MIC_01-02-2020_13-45-10.3gp")) instanceof VideoFileFragment);
        assertTrue(FileType.open(new File("LOC_01-02-2020_13-45-10.png")) instanceof ImageFileFragment);
    }

    @Test
    public void csvHasHeadersTabsAndTheGivenDecimals() throws Exception {
        // Expected CSV: a name row, a unit row and an empty row, then one CRLF-ended row per
        // sample, with the time as written and values at the requested decimals.
        Measurement m = new Measurement(meas(null));
        assertEquals("Time\tT\r\nt(s)\tT(°C)\r\n\r\n0.0\t21.000\r\n0.1\t22.500\r\n0.2\t24.250\r\n",
                text(new MeasurementToCSVConverter().parse(m, 3)));
        Locale locale = Locale.getDefault();
        // Under the German locale both columns switch to decimal commas; the finally block
        // restores the default so later tests format as before.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(text(new MeasurementToCSVConverter().parse(m, 2)).endsWith("\r\n0,0\t21,00\r\n0,1\t22,50\r\n0,2\t24,25\r\n"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void projectAddsEachFileOnceRemovesAndZips() throws Exception {
        File meas = meas(null), note = FileType.TXT.newFile("txt"), file = FileType.newProject("Heating");
        Files.write(note.toPath(), "note".getBytes());
        // Constructing the project creates its file on disk.
        Project p = new Project(file, 1);
        assertTrue(file.exists());
        assertTrue(p.add(meas) && p.add(note));
        // A second add of the same file returns false and leaves the lists unchanged.
        assertFalse(p.add(meas));
        assertEquals(Arrays.asList(meas), p.getMeasurements());
        assertEquals(Arrays.asList(note), p.getMedia());
        assertEquals("Temperature", p.getSensor());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        new Project(file, 1).compile(zip, true);
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        // Measurements are exported as .txt entries; the first entry holds the measurement, with
        // values written as 22.5 and not at the app's decimals.
        assertEquals(meas.getName().replace(".xml", ".txt"), in.getNextEntry().getName());
        assertTrue(text(in).contains("0.1\t22.5\r\n"));

        // Removing a file only drops it from the project; the file itself stays on disk.
        new Project(file).removeFileFromProject(meas);
        assertTrue(new Project(file).getMeasurements().isEmpty());
        assertEquals(Arrays.asList(note), new Project(file).getMedia());
        assertTrue(meas.exists());
        note.delete();
        // A media file deleted from disk no longer appears when the project is read again.
        assertTrue(new Project(file).getMedia().isEmpty());
        // The buffer is reused; an empty project compiles to a zip with no entries.
        zip.reset();
        new Project(file).compile(zip);
        assertNull(new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())).getNextEntry());
    }
}
