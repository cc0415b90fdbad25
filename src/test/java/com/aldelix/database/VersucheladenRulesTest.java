/*
 * Tests the experiment catalogue against the database file shipped in the assets. Before each
 * test, the asset is copied into the app's files directory, opened through Room, and its two DAOs
 * are handed to VersucheladenDBWork's static setters. The tests then insert rows directly, use the
 * language-code conversion and createExperimentEntry, or feed the response handler an XML reply
 * under a chosen request. After that they check the hierarchy and experiment counts and the
 * broadcasts sent. Each test starts from a fresh copy of the file, so no rows carry over.
 */
package com.aldelix.database;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.area.measure.New_Main_main_panel_experiments.AddViewInfo;
import com.aldelix.measure.area.measure.New_Main_submenu_menu_experiments;
import com.aldelix.versucheladen.FileProps;
import com.aldelix.versucheladen.worker.VersucheladenClientServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue's rules: the shipped database (assets/versuche.db) opened by Room, its queries, language codes, reply routing. */
@RunWith(RobolectricTestRunner.class)
public class VersucheladenRulesTest {
    private VersucheladenDB db;
    private VersucheladenExperimentsDAO dao;
    private MainActivity main;

    @Before
    public void openShippedDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "versuche.db");
        // The copy replaces any file left by an earlier test, so every test starts from the
        // shipped rows only.
        try (InputStream in = app.getAssets().open("versuche.db")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Room checks the identity hash and both tables when it opens the file
        db = Room.databaseBuilder(app, VersucheladenDB.class, file.getPath()).allowMainThreadQueries().build();
        // The DAOs go to VersucheladenDBWork through static setters, so the catalogue code
        // exercised below reads and writes this same open database.
        dao = db.getVersucheladenExperimentsDAO();
        VersucheladenDBWork.setExperimentsDAO(dao);
        VersucheladenDBWork.setHierarchyDAO(db.getVersucheladenHierarchyDAO());
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds an experiment row whose fields not under test are fixed values. cnt acts as the key,
     * as the duplicate insert at the end of experimentQueries shows. cat is the
     * semicolon-separated category path that the % patterns below match.
     */
    private static VersucheladenExperimentsEntity row(int cnt, String prod, String lang, String cat, String title, String hash, String status) {
        return new VersucheladenExperimentsEntity(cnt, "f", "t", cat, "1", prod, lang, "", title, "Experiment", hash, status);
    }

    @Test
    public void shippedCategoriesAndNoExperiments() {
        assertEquals(20, db.getVersucheladenHierarchyDAO().getCount()); // 5 categories x deu, eng, fra, spa
        assertEquals(Arrays.asList("Physics"), db.getVersucheladenHierarchyDAO().getDescriptionOfMainCat("eng", "AKEPHY"));
        assertEquals(Arrays.asList("Física"), db.getVersucheladenHierarchyDAO().getDescriptionOfMainCat("spa", "AKEPHY"));
        // The shipped file carries categories only, so every experiment row is added by the tests
        // themselves.
        assertEquals(0, dao.getCount());
    }

    @Test
    public void experimentQueries() {
        // Five rows: four English, three of them product 1. Row 2 lies outside AKEPHY, row 3 has
        // an empty title and hash, row 4 is German with a null status, and row 5 is a second
        // product 1 row with hash h0.
        dao.insertNewEntry(row(1, "1", "eng", "AKEH;AKEPHY;AKEPHYME;AKEPHYMEKI;", "A", "h1", "INSTALLED"));
        dao.insertNewEntry(row(2, "1", "eng", "AKEH;AKENAWI;AKENAWIX;AKEPHYMEKI;", "A", "h1", "INSTALLED"));
        dao.insertNewEntry(row(3, "2", "eng", "AKEH;AKEPHY;AKEPHYOP;AKEPHYOPGE;", "", "", "NI"));
        dao.insertNewEntry(row(4, "3", "deu", "AKEH;AKEPHY;AKEPHYME;AKEPHYMEKI;", "B", "", null));
        dao.insertNewEntry(row(5, "1", "eng", "AKEH;AKEPHY;AKEPHYOP;AKEPHYOPGE;", "A", "h0", "UPDATE"));
        assertEquals(5, dao.getCount());
        // Four English rows: 1, 2, 3 and 5.
        assertEquals(4, dao.getCntExperiments4Lang("eng"));
        // AKEH;AKEPHY;% matches English rows 1, 3 and 5, so three entries come back even though
        // two of them share a category. Row 2 has AKENAWI second and row 4 is German.
        assertEquals(3, dao.getCategoriesOfMainSelect("eng", "AKEH;AKEPHY;%").size());
        // titled rows of a sub category under a main category
        List<VersucheladenExperimentsEntity> sub = dao.getExperimentsOfSubSelect("eng", "AKEH;AKEPHY;%;AKEPHYOPGE;%");
        // Rows 3 and 5 both match the pattern, but row 3 has an empty title, so only row 5 comes
        // back, and the count agrees.
        assertEquals(1, sub.size());
        assertEquals(5, sub.get(0).getCnt());
        assertEquals(1, dao.getCntExperimentsOfSubSelect("eng", "AKEH;AKEPHY;%;AKEPHYOPGE;%"));
        // Product, language and full category path must all match, which only row 1 does; row 5
        // shares product and language but not the path.
        assertEquals(1, dao.searchEntry("1", "eng", "AKEH;AKEPHY;AKEPHYME;AKEPHYMEKI;").size());
        // Product 1 in English means rows 1, 2 and 5.
        assertEquals(3, dao.searchEntryLangProdNr("1", "eng").size());
        // Rows 1 and 2 share h1, so three rows yield two distinct hashes, h1 and h0.
        assertEquals(2, dao.getHash4EntryLangProdNr("1", "eng").size());
        assertEquals(new HashSet<>(Arrays.asList("h1", "h0")), new HashSet<>(dao.getHash4EntryLangProdNr("1", "eng")));
        assertEquals(2, dao.getAll4askupdate("INSTALLED").size()); // a null status is never matched
        // Giving row 4 the INSTALLED status through updateEntry raises the count to three, so the
        // update rewrites the stored row that has the same key.
        VersucheladenExperimentsEntity e = dao.searchEntry("3", "deu", "AKEH;AKEPHY;AKEPHYME;AKEPHYMEKI;").get(0);
        e.setStatus("INSTALLED");
        dao.updateEntry(e);
        assertEquals(3, dao.getAll4askupdate("INSTALLED").size());
        // A second insert with key 5 throws, so insertNewEntry does not replace an existing row.
        try {
            dao.insertNewEntry(row(5, "9", "eng", "x", "x", "", null));
            fail("a second row with key 5 was stored");
        } catch (RuntimeException expected) {
        }
    }

    /** The server's language codes (ENU, ESP, PORT, DEU) are stored and searched as the app's own (eng, spa, por, deu). */
    @Test
    public void languageCodesOfTheServerAreMapped() {
        // Server codes go in upper case and map to the app's codes. The reverse map yields lower
        // case, so eng turns into enu, not ENU.
        assertEquals("eng", Versucheladen.convertLanguangeExt2Int("ENU"));
        assertEquals("spa", Versucheladen.convertLanguangeExt2Int("ESP"));
        assertEquals("por", Versucheladen.convertLanguangeExt2Int("PORT"));
        assertEquals("deu", Versucheladen.convertLanguangeExt2Int("DEU"));
        assertEquals("enu", Versucheladen.convertLanguangeInt2Ext("eng"));
        assertEquals("esp", Versucheladen.convertLanguangeInt2Ext("spa"));
        assertEquals("port", Versucheladen.convertLanguangeInt2Ext("por"));
        // A file description as a server reply gives it: product 7, server language ENU and one
        // category path.
        FileProps file = new FileProps().init();
        file.setProductNumber("7");
        file.setLanguage("ENU");
        file.setTimestamp("t1");
        file.setCategorie(new ArrayList<>(Arrays.asList("AKEH;AKEPHY;AKEPHYME;AKEPHYMEKI;")));
        VersucheladenDBWork work = new VersucheladenDBWork();
        // The first call finds no row for product 7 and inserts one. The second finds it and
        // returns UnDef. The English count of one shows the row was stored under eng, not ENU.
        assertEquals(VersucheladenDBWork.CreateExp.INSERT, work.createExperimentEntry(file));
        assertEquals(VersucheladenDBWork.CreateExp.UnDef, work.createExperimentEntry(file)); // found again
        assertEquals(1, dao.getCntExperiments4Lang("eng"));
    }

    /** The request named in a reply decides what the reply changes in the catalogue. */
    @Test
    public void repliesAreRoutedByTheirRequest() {
        // the screen the catalogue reports to, attached but not started
        main = Robolectric.buildActivity(MainActivity.class).get();
        ((MainApplication) main.getApplication()).setMainActivity(main);
        // Counts taken before any reply. Every reply below carries one category and one
        // experiment, so the differences show what each request stored.
        Versucheladen catalogue = new Versucheladen(main.getSupportFragmentManager());
        int cats = catalogue.getCountHierarchy(), exps = catalogue.getCountExperiments();
        // An unknown request changes neither table.
        reply("v1/unknown", "t1");
        assertEquals(cats, catalogue.getCountHierarchy());
        assertEquals(exps, catalogue.getCountExperiments());
        // getcategories stores the reply's category but not its experiment, and that one category
        // adds two hierarchy rows.
        reply("v1/getcategories", "t1");
        assertEquals(cats + 2, catalogue.getCountHierarchy()); // German and English texts only
        assertEquals(exps, catalogue.getCountExperiments());
        // A directory reply stores the experiment once, and the repeat under ENU adds no row. Only
        // the ENU request is followed by a SETHASUPDATED broadcast; none follows the DEU one.
        reply("v1/getexperimentdirectory/lang/DEU/attribute/CL_VAPP", "t1");
        assertEquals(exps + 1, catalogue.getCountExperiments());
        assertEquals(0, summaries());
        reply("v1/getexperimentdirectory/lang/ENU/attribute/CL_VAPP", "t1");
        assertEquals(exps + 1, catalogue.getCountExperiments());
        assertEquals(1, summaries());
        // The stored experiment, product 13001 in English, is set to INSTALLED so that askupdates
        // has a local experiment to compare.
        catalogue.setExperimentFileStatus(new AddViewInfo(3, "13001", "eng", "", "", "NI"), "INSTALLED");
        reply("v1/askupdates", "t1");
        // With the same timestamp t1 as the stored row, the experiment stays among the local ones.
        assertEquals(1, catalogue.getAllLocalExperiments().size());
        // Timestamp t2 differs from the stored t1, so the experiment leaves the local list.
        reply("v1/askupdates", "t2");
        assertEquals(0, catalogue.getAllLocalExperiments().size()); // marked UPDATE
    }

    /**
     * Counts every SETHASUPDATED broadcast the application has sent so far in this test, so the
     * result is cumulative across replies.
     */
    private int summaries() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (New_Main_submenu_menu_experiments.SETHASUPDATED.equals(i.getAction())) n++;
        return n;
    }

    /** Hands the response handler a reply with a category and an experiment under the given request. */
    private void reply(String request, String timestamp) {
        // VolleyResponse is an inner class, so it is built on a client instance. The reply is
        // stored under key 0, the position the intent passes below.
        VersucheladenClientServer client = new VersucheladenClientServer();
        HashMap<Integer, VersucheladenClientServer.VolleyResponse> stored = new HashMap<>();
        stored.put(0, client.new VolleyResponse(client.convertXML2Response("<versucheladenResponse><request>" + request
                + "</request><hirarchy><kategorieen-Zeile><KategorieCode>AKECHEEL</KategorieCode><Kategorie>Elektrochemie</Kategorie>"
                + "<Kategorie_EN>Electrochemistry</Kategorie_EN><Typ>Kategorie</Typ><Ebene>4</Ebene><SuchFilter>AKEH;</SuchFilter>"
                + "<Last_Date_Modified>2021</Last_Date_Modified></kategorieen-Zeile></hirarchy><Files><newerFiles>"
                + "<productNumber>13001</productNumber><language>ENU</language><timestamp>" + timestamp + "</timestamp>"
                + "<fileVersion>1</fileVersion><title>Cell</title><categories><categorie>AKEH;AKECHE;AKECHEE;AKECHEEL;</categorie>"
                + "</categories></newerFiles></Files></versucheladenResponse>")));
        // The reply must be in place before onReceive runs, since the intent carries only its
        // position 0.
        client.setResponse(stored);
        new ResponseHandler(main.getSupportFragmentManager()).onReceive(main,
                new Intent(ResponseHandler.VERSUCHELADENRESPONSEHANDLER).putExtra(ResponseHandler.VERSUCHELADENRESPONSEHANDLERRESPONSEPOS, 0));
    }
}
