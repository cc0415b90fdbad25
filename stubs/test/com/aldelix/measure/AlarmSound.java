package com.aldelix.measure;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the device's alarm sound, which the JVM host has none of: sets the device's alarm
 * sound setting and ringtone volume, and lets every sound that Robolectric's media player opens
 * play for two seconds, so that the ringtone the stopwatch gets from RingtoneManager can play.
 */
public final class AlarmSound {
    public static void install(Context context) {
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT,
                "content://media/internal/audio/media/1");
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }
}
