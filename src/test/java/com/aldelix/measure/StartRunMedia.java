package com.aldelix.measure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.measure.New_media_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

import media.CameraApp;
import media.MapView;
import media.Microphone;

import static com.aldelix.measure.StartRun.follow;
import static com.aldelix.measure.StartRun.idle;
import static com.aldelix.measure.StartRun.shot;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start run of the media recordings (not a test): from SplashActivity to the measure panel, then
 * photo and video through the camera stand-in, sound, note and location through New_media_activity,
 * and the media list in Manage. PNGs under target/screens/media_*.png.
 * Run it with: mvn -B test -Dtest=StartRunMedia
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h800dp", shadows = {Microphone.class, MapView.class})
public class StartRunMedia {

    /** Taps the view with the given id name. */
    static void tap(Activity activity, String id) {
        // Resolves the id name to a resource id at run time, so views can be named as strings.
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        idle(500);
    }

    /** The main screen as the app opens it, its measure panel shown. */
    static MainActivity measurePanel() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets 2100 pass before follow looks for the activity that the splash started.
        idle(2100);
        // Two hops: from the splash to SWRBluetoothActivity, then from that to MainActivity.
        MainActivity main = follow(follow(splash, SWRBluetoothActivity.class), MainActivity.class);
        tap(main, "imageButtonMeasure");
        // The back tap follows the measure tap; together they leave the main screen with the
        // measure panel in place.
        tap(main, "backButton");
        return main;
    }

    /** The New_media_activity the panel started for a result. */
    static New_media_activity media(MainActivity main, String tool) {
        tap(main, tool);
        // Only peeks and leaves the request queued; close later takes it with getNext, which pairs
        // the result with its request.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        New_media_activity media = Robolectric.buildActivity(New_media_activity.class, request).setup().get();
        idle(500);
        return media;
    }

    /** Taps save or abort and hands the result back to the main screen. */
    static void close(MainActivity main, New_media_activity media, String button) {
        tap(media, button);
        // Delivers the result code and intent to the main screen as the system would once the
        // media activity has finished.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
        idle(500);
    }

    @Test
    public void media() throws Exception {
        MainActivity main = measurePanel();
        shot(main, "media_01_tools");

        tap(main, "imageViewFoto");
        // Each tap starts its own camera request, so answer is called after each one.
        CameraApp.answer(main);
        tap(main, "imageViewVideo");
        CameraApp.answer(main);
        idle(500);
        shot(main, "media_02_photo_video_counted");

        New_media_activity sound = media(main, "imageViewTon");
        tap(sound, "media_audio_start_stop");
        // The recording runs for 4200 before the screenshot, so the running state is shown.
        idle(4200);
        shot(sound, "media_03_audio_recording");
        tap(sound, "media_audio_start_stop");
        close(main, sound, "save");

        New_media_activity note = media(main, "imageViewNotiz");
        ((EditText) note.findViewById(R.id.media_text_content)).setText("Pendulum: 20 swings in 28.4 s");
        shot(note, "media_04_note");
        close(main, note, "save");

        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.80);
        here.setLongitude(13.04);
        // The fix is simulated before the location page opens, so a position is there when the
        // page starts.
        shadowOf(locations).simulateLocation(here);
        New_media_activity location = media(main, "imageViewOrt");
        System.out.println("map: " + shadowOf((android.webkit.WebView) location.findViewById(R.id.media_location_content)).getLastLoadedUrl());
        shot(location, "media_05_location");
        close(main, location, "save");
        shot(main, "media_06_counted");

        tap(main, "imageButtonManage");
        tap(main, "textViewMedia");
        shot(main, "media_07_manage");
        // Lists FileType.ROOT to show what the recordings stored.
        System.out.println("files: " + Arrays.toString(FileType.ROOT.list()));
    }
}
