/*
 * Drives the experiment catalogue end to end under Robolectric, with the main looper paused,
 * against a local ExperimentServer. It starts MainActivity, runs an update and confirms its
 * dialog, walks the physics category down to one experiment, downloads it and opens its PDF, then
 * backs out to the lab web page. The StartRunExperiments helpers (start, update, ok, tap, row,
 * waitFor) carry each step. Their order matters, since each tap assumes the screen that the
 * previous step reached.
 */
package com.aldelix.measure;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aldelix.database.Versucheladen;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.measure.New_Main_main_panel_experiments.AddViewInfo;
import com.aldelix.versucheladen.ExperimentServer;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Field;

import static com.aldelix.measure.StartRunExperiments.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExperimentsTest {
    /** From the launcher: Experiments, update from the stand-in, browse, download, show the PDF; CurricuLAB. */
    @Test
    public void updateBrowseDownloadAndShowTheDocument() throws Exception {
        ExperimentServer server = new ExperimentServer();
        MainActivity main = start(server);
        // The update dialog must report three new entries. The ok() that follows dismisses it
        // before navigation can go on.
        assertTrue(shadowOf(update(main)).getMessage().toString().contains("New : 3"));
        ok();
        tap(main, "textViewExperiments");
        tap(main, "experimentCategoriePhysics");
        row(main, "Kinematics");
        AddViewInfo exp = row(main, "Free fall");
        // A not-yet-installed row shows "NI". The ok() below confirms the download, and waitFor
        // then polls until the status turns to "INSTALLED".
        assertEquals("NI", exp.getFileStatus());
        ok();
        waitFor(() -> "INSTALLED".equals(exp.getFileStatus()));
        // The downloaded document is stored under versucheDB/docs, named by the experiment's file
        // hash.
        assertTrue(new File(FileType.ROOT, "versucheDB/docs/" + exp.getFileHash()).isFile());
        assertEquals(1, new Versucheladen(main.getSupportFragmentManager()).getAllLocalExperiments().size());
        // A second tap on the same row, now installed, opens its document instead of offering the
        // download.
        row(main, "Free fall");
        PDFView pdf = main.findViewById(R.id.pdfView);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        // pageCount is private to PDFView, so reflection reads it to show the file was really
        // parsed and not just that the view became visible.
        Field pages = PDFView.class.getDeclaredField("pageCount");
        pages.setAccessible(true);
        assertEquals(2, pages.getInt(pdf)); // docs/12002_ENU.pdf
        ((MainApplication) main.getApplication()).getSettings().setCurriculabUrl("http://127.0.0.1:1/lab");
        // Four back presses unwind the screens opened above before the launcher's lab button is
        // reachable.
        for (int i = 0; i < 4; i++) tap(main, "backButton");
        tap(main, "textViewCurricuLAB");
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.aldelix_web_bottom)).getChildAt(0);
        assertEquals("http://127.0.0.1:1/lab", shadowOf(web).getLastLoadedUrl());
        server.stop();
    }
}
