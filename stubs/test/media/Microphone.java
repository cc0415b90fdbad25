/*
 * Makes Robolectric's MediaRecorder leave an AMR file whose length follows the elapsed test clock.
 */
package media;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the phone's microphone and audio encoder behind MediaRecorder (Robolectric's own
 * shadow writes no file): prepare() creates the output file as the recorder does, stop() writes an
 * AMR-NB stream into it, one "no data" frame per 20 ms recorded on the Robolectric clock.
 * Use with @Config(shadows = Microphone.class).
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    private long startedAt;

    @Override
    @Implementation
    protected void prepare() {
        super.prepare();
        write(new byte[0]);
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // Only whole 20 ms steps count: 1000 ms gives 50 frames, and under 20 ms gives just the
        // header.
        byte[] frames = new byte[(int) (SystemClock.uptimeMillis() - startedAt) / 20];
        java.util.Arrays.fill(frames, (byte) (15 << 3 | 4));
        write(frames);
    }

    private void write(byte[] frames) {
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(frames);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
