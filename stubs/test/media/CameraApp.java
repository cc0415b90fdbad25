/*
 * Fakes the camera app in Robolectric tests by answering the last capture request with drawn
 * frames and an OK result.
 */
package media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's camera app, another program that answers ACTION_IMAGE_CAPTURE and
 * ACTION_VIDEO_CAPTURE: it draws its own frames (a numbered shot on a colour of its own), writes
 * them to the EXTRA_OUTPUT URI through the content resolver (a JPEG picture; for a video its frames
 * one after another) and returns RESULT_OK to the activity that asked for it.
 */
public class CameraApp {
    private static int shots;

    /** Answers the camera intent that the activity started last and returns that intent. */
    public static Intent answer(Activity activity) throws IOException {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction());
        if (!video && !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction()))
            throw new IllegalArgumentException("no camera intent: " + request);
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // For a video, the five JPEGs are simply concatenated, unlike a real camera app, which
            // writes a playable video file.
            for (int frame = 0; frame < (video ? 5 : 1); frame++)
                frame(++shots).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return request;
    }

    private static Bitmap frame(int shot) {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.HSVToColor(new float[]{shot * 47 % 360, 0.5f, 0.9f}));
        Paint paint = new Paint();
        paint.setTextSize(40);
        canvas.drawText("#" + shot, 20, 75, paint);
        return bitmap;
    }
}
