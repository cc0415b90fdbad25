/*
 * Replaces WebView drawing in Robolectric tests so that a loaded map URL shows as a placeholder
 * map.
 */
package media;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the browser engine behind WebView and the map page it loads (Robolectric's
 * WebView takes no size and draws nothing): the view takes the frame its parent gives it, and a
 * loaded map URL is drawn as a plain map: a grid, a marker in the middle and the position from the
 * URL's q parameter. Use with @Config(shadows = MapView.class).
 */
@Implements(WebView.class)
public class MapView extends ShadowWebView {
    @RealObject
    private WebView view;

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        view.setWillNotDraw(false);
        view.invalidate();
    }

    /**
     * Unlike View.setFrame, this only moves the four edges: onSizeChanged is not called and
     * nothing is invalidated when the size changes.
     */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = view.getWidth() != right - left || view.getHeight() != bottom - top;
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
        return changed;
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        int w = view.getWidth(), h = view.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.rgb(232, 240, 226));
        paint.setColor(Color.rgb(200, 210, 220));
        for (int x = 0; x < w; x += 40) canvas.drawLine(x, 0, x, h, paint);
        for (int y = 0; y < h; y += 40) canvas.drawLine(0, y, w, y, paint);
        String q = getLastLoadedUrl() == null ? null : Uri.parse(getLastLoadedUrl()).getQueryParameter("q");
        paint.setColor(Color.rgb(200, 40, 40));
        if (q != null) canvas.drawCircle(w / 2f, h / 2f, 12, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(28);
        canvas.drawText(q != null ? q : "no position", 16, 40, paint);
    }
}
