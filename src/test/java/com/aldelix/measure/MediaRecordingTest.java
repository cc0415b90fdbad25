/*
 * Runs each media tool of the measure panel under Robolectric, with native graphics and the
 * Microphone and MapView shadows, then checks the files in FileType.ROOT and the new-document
 * counter. Photo and video are answered through CameraApp. Sound, note and location each open a
 * New_media_activity through StartRunMedia.media and end through close with "save" or "abort".
 * Recordings are found by their name prefix, so each count assumes ROOT had no earlier file with
 * that prefix. The last part recreates the note activity to check its typed text survives.
 */
package com.aldelix.measure;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.measure.New_media_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import media.CameraApp;
import media.MapView;
import media.Microphone;

import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRunMedia.close;
import static com.aldelix.measure.StartRunMedia.measurePanel;
import static com.aldelix.measure.StartRunMedia.media;
import static com.aldelix.measure.StartRunMedia.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media tools of the measure panel: photo and video through the camera, sound, note and
 * location through New_media_activity; each kept recording ends in its file and counts as a new
 * document, an aborted sound recording leaves none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {Microphone.class, MapView.class})
public class MediaRecordingTest {

    private static String[] files(String type) {
        // Returns the names in ROOT that begin with the given prefix, for example "MIC_" for sound
        // recordings.
        return FileType.ROOT.list((dir, name) -> name.startsWith(type));
    }

    @Test
    public void eachRecordingEndsInItsFile() throws Exception {
        MainActivity main = measurePanel();
        TextView counter = main.findViewById(R.id.newDocCounter);
        tap(main, "imageViewFoto");
        CameraApp.answer(main);
        tap(main, "imageViewVideo");
        CameraApp.answer(main);

        New_media_activity sound = media(main, "imageViewTon");
        tap(sound, "media_audio_start_stop");
        // Starting and at once stopping leaves a finished recording, which the abort below must
        // then discard.
        tap(sound, "media_audio_start_stop");
        close(main, sound, "abort");
        assertEquals(0, files("MIC_").length);
        // The counter stays at 2, from photo and video only: the aborted sound adds nothing.
        assertEquals(main.getString(R.string.main_newDocCounter, 2), counter.getText().toString());

        sound = media(main, "imageViewTon");
        tap(sound, "media_audio_start_stop");
        // Three seconds of looper time while recording make the duration label read 00:03.
        idle(3000);
        assertEquals("00:03", ((TextView) sound.findViewById(R.id.media_audio_duration)).getText().toString());
        tap(sound, "media_audio_start_stop");
        close(main, sound, "save");

        New_media_activity note = media(main, "imageViewNotiz");
        ((EditText) note.findViewById(R.id.media_text_content)).setText("g = 9.81");
        close(main, note, "save");

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.8);
        here.setLongitude(13.04);
        // The fix is simulated before the location activity opens, so its map URL ends in
        // q=latitude,longitude.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        New_media_activity location = media(main, "imageViewOrt");
        WebView map = location.findViewById(R.id.media_location_content);
        assertTrue(shadowOf(map).getLastLoadedUrl().endsWith("q=47.8,13.04"));
        close(main, location, "save");

        // Each of the five prefixes must have exactly one non-empty file. The counter then reads
        // 5: photo, video, saved sound, note and location.
        for (String type : new String[]{"PIC_", "VID_", "MIC_", "TXT_", "LOC_"}) {
            assertEquals(type, 1, files(type).length);
            assertTrue(type, new File(FileType.ROOT, files(type)[0]).length() > 0);
        }
        assertEquals("g = 9.81", new String(Files.readAllBytes(new File(FileType.ROOT, files("TXT_")[0]).toPath())));
        assertEquals(main.getString(R.string.main_newDocCounter, 5), counter.getText().toString());

        // a note being written survives the phone being turned
        for (String name : files("TXT_")) new File(FileType.ROOT, name).delete();
        tap(main, "imageViewNotiz");
        // The started intent is peeked, not consumed, and used to build the note activity by hand
        // so that its controller can recreate it.
        ActivityController<New_media_activity> turned = Robolectric.buildActivity(New_media_activity.class,
                shadowOf(main).peekNextStartedActivityForResult().intent).setup();
        ((EditText) turned.get().findViewById(R.id.media_text_content)).setText("T = 1.42 s");
        // recreate() destroys and rebuilds the activity with its saved state. turned.get() then
        // returns the new instance, whose field must hold the typed text.
        turned.recreate();
        idle(500);
        close(main, turned.get(), "save");
        assertEquals(1, files("TXT_").length);
        assertEquals("T = 1.42 s", new String(Files.readAllBytes(new File(FileType.ROOT, files("TXT_")[0]).toPath())));
        // The counter goes on to 6, because deleting earlier files does not lower it.
        assertEquals(main.getString(R.string.main_newDocCounter, 6), counter.getText().toString());
    }
}
