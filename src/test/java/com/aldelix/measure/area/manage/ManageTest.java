package com.aldelix.measure.area.manage;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.adapters.DirectoryAdapterEntry;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.StartRunManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage: lists, the measurement viewer and its share, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ManageTest {
    static final double[] T = {0, 0.1, 0.2};

    static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    static File meas(File dir, String dateTag) throws Exception {
        return StartRunManage.saveMeasurement(dir, dateTag, "Temperature", T, new double[]{21, 22.5, 24.25});
    }

    static MainActivity manage(String entry) {
        MainActivity main = StartRunManage.startMain();
        StartRunManage.id(main.getWindow().getDecorView(), "imageButtonManage").performClick();
        idle(500);
        StartRunManage.id(main.getWindow().getDecorView(), entry).performClick();
        idle(500);
        return main;
    }

    static ListView list() {
        return (ListView) StartRunManage.id(DirectoryFragment.getThat().getView(), "manage_directory");
    }

    static String text(View in, String id) {
        return ((TextView) StartRunManage.id(in, id)).getText().toString();
    }

    @Test
    public void measurementListedOpenedAndShared() throws Exception {
        long now = System.currentTimeMillis();
        File file = meas(FileType.ROOT, null);
        File yesterday = meas(FileType.ROOT, FileType.DATE_FORMAT.format(new Date(now - 86400000L)));
        yesterday.setLastModified(now - 86400000L);
        File old = new File(FileType.ROOT, "MEAS_01-02-20_13-45-10.xml");
        Files.copy(file.toPath(), old.toPath());
        old.setLastModified(now - 5 * 86400000L);
        FileType.TXT.newFile("txt").createNewFile();
        MainActivity main = manage("textViewMeasurements");
        // newest first, a header per day (after a spacer), an old-style name read with the old date format
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            DirectoryAdapterEntry e = (DirectoryAdapterEntry) list().getAdapter().getItem(i);
            rows.add(e.getFile() != null ? e.getFile().getName() + "|" + e.getSensorType() : e.getSensorType() == null ? e.getDate() : "");
        }
        java.text.DateFormat day = new java.text.SimpleDateFormat("d. MMMM yyyy");
        assertEquals(Arrays.asList(day.format(new Date(now)), file.getName() + "|Temperature", "",
                day.format(new Date(now - 86400000L)), yesterday.getName() + "|Temperature", "",
                "1. February 2020", old.getName() + "|Unknown sensor"), rows);

        StartRunManage.tapRow(list(), file);
        StartRunManage.settle();
        View viewer = StartRunManage.panel(main).getView();
        ListView table = (ListView) StartRunManage.id(viewer, "listview_manage_measurement_cont");
        View row = table.getAdapter().getView(2, null, table);
        assertEquals("0.100", text(row, "time"));
        assertEquals("22.50", text(row, "channel_1"));

        ((MainApplication) main.getApplication()).getSettings().setDecimals(3);
        StartRunManage.id(viewer, "sharePerMail").performClick();
        idle(500);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("com.aldelix.measure.provider", uri.getAuthority());
            File written = new File(file.getParent(), uri.getLastPathSegment());
            assertTrue(written + " written", written.length() > 0);
        }
        assertTrue(uris.get(0).getPath().endsWith(".png"));
        assertTrue(new String(Files.readAllBytes(new File(file.getParent(), uris.get(1).getLastPathSegment()).toPath()), "UTF-8")
                .contains("0.1\t22.500\r\n"));
        assertEquals("measureAPP", share.getStringExtra("measureAPP"));
    }

    @Test
    public void fileTypesAndDatesFromNames() throws Exception {
        assertEquals(FileType.MEAS, FileType.get(new File("MEAS_01-02-2020_13-45-10_Pulse.xml")));
        assertEquals(FileType.PRO, FileType.get(new File("PRO_Heating")));
        assertNull(FileType.get(new File("MEASUREMENT.xml")));
        assertNull(FileType.get(new File("notes.txt")));

        File f = FileType.MEAS.newFile(FileType.INCOMING, "01-02-2020_13-45-10", ".xml", new HashSet<>(Arrays.asList("Pulse")));
        assertEquals(new File(FileType.INCOMING, "MEAS_01-02-2020_13-45-10_Pulse.xml"), f);
        assertEquals("MEAS_01-02-2020_13-45-10_.txt", FileType.MEAS.newFile(FileType.ROOT, "01-02-2020_13-45-10", "txt", new HashSet<String>()).getName());
        assertEquals(new File(FileType.ROOT, "PRO_Heating"), FileType.newProject("Heating"));
        File received = FileType.newFile(100006);
        assertEquals(FileType.INCOMING, received.getParentFile());
        assertEquals(FileType.MEAS, FileType.get(received));
        String date = received.getName().substring(5, 5 + FileType.DATE_FORMAT_STRING_LEN);
        assertTrue(Math.abs(FileType.DATE_FORMAT.parse(date).getTime() - System.currentTimeMillis()) < 2000);
        assertEquals(FileType.OLD_DATE_FORMAT.parse("01-02-20_13-45-10"), FileType.DATE_FORMAT.parse("01-02-2020_13-45-10"));

        assertTrue(FileType.open(f) instanceof MeasurementFileFragment);
        assertEquals(f.getPath(), FileType.open(f).getArguments().getString(ManageArea.ARGUMENT_PATH));
        assertTrue(FileType.open(new File("MIC_01-02-2020_13-45-10.3gp")) instanceof VideoFileFragment);
        assertTrue(FileType.open(new File("LOC_01-02-2020_13-45-10.png")) instanceof ImageFileFragment);
    }

    @Test
    public void csvHasHeadersTabsAndTheGivenDecimals() throws Exception {
        Measurement m = new Measurement(meas(FileType.ROOT, null));
        String csv = new Scanner(new MeasurementToCSVConverter().parse(m, 3), "UTF-8").useDelimiter("\\A").next();
        assertEquals("Time\tT\r\nt(s)\tT(°C)\r\n\r\n0.0\t21.000\r\n0.1\t22.500\r\n0.2\t24.250\r\n", csv);

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            csv = new Scanner(new MeasurementToCSVConverter().parse(m, 2), "UTF-8").useDelimiter("\\A").next();
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(csv, csv.endsWith("\r\n0,0\t21,00\r\n0,1\t22,50\r\n0,2\t24,25\r\n"));
    }

    @Test
    public void projectAddsEachFileOnceRemovesAndZips() throws Exception {
        File meas = meas(FileType.ROOT, null), note = FileType.TXT.newFile("txt");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("note".getBytes());
        }
        File file = FileType.newProject("Heating");
        Project p = new Project(file, 1);
        assertTrue(file.exists());
        assertTrue(p.add(meas));
        assertTrue(p.add(note));
        assertFalse(p.add(meas));
        assertEquals(Arrays.asList(meas), p.getMeasurements());
        assertEquals(Arrays.asList(note), p.getMedia());
        assertEquals("Temperature", p.getSensor());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        new Project(file, 1).compile(zip, true);
        java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip.toByteArray()));
        assertEquals(meas.getName().replace(".xml", ".txt"), in.getNextEntry().getName());
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("0.1\t22.5\r\n"));

        new Project(file).removeFileFromProject(meas);
        Project reread = new Project(file);
        assertTrue(reread.getMeasurements().isEmpty());
        assertEquals(Arrays.asList(note), reread.getMedia());
        assertTrue(meas.exists());
        note.delete();
        assertTrue(new Project(file).getMedia().isEmpty());

        zip.reset();
        new Project(file).compile(zip);
        assertNull(new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip.toByteArray())).getNextEntry());
    }
}
