package com.aldelix.measure;

import android.content.Context;
import android.media.RingtoneManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the device's default alarm sound, which the JVM host has none of: registers a
 * two-second sound under the alarm's default URI with Robolectric's media player, so that
 * RingtoneManager hands the stopwatch a ringtone that plays.
 */
public final class AlarmSound {
    public static void install(Context context) {
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }
}
