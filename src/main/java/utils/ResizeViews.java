/*
 * Collects TextViews and ImageViews that should share one size, then applies the sizes from a
 * pre-draw listener attached with addResizeListener. Text views are first put into uniform
 * auto-size mode; once layout has run, the smallest resulting text size is applied as a fixed size
 * to all of them, optionally scaled per view by a Holder stored in its tag. Image views are all
 * set to one square side taken from the smallest measured dimension. Each list is cleared after it
 * is applied, and an optional RestoreWrapper is called on every pre-draw.
 */
package utils;

import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;

import java.util.ArrayList;

public class ResizeViews {

    private ArrayList<TextView> textViewToResize = null;
    private ArrayList<ImageView> imageViewToResize = null;

    private RestoreWrapper restoreWrapper = null;
    /**
     * Lets the anonymous listener pass this object on, since inside the listener this refers to
     * the listener itself.
     */
    private ResizeViews resizeViews = null;

    private ViewTreeObserver.OnPreDrawListener textImageResize = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            resizeTextViews();
            resizeImageViews();
            if (restoreWrapper != null)
                restoreWrapper.restoreWrapper(resizeViews);

            // Returning true lets every frame draw; the listener is never removed, so it runs on
            // each later pre-draw too.
            return true;
        }
    };

    /**
     * Per-view multiplier read during the text pass; a text view's tag must be null or a Holder,
     * or the cast there throws.
     */
    private class Holder {
        float autoMaxSize = -1;
    }

    public ResizeViews() {
        textViewToResize = new ArrayList<TextView>();
        imageViewToResize = new ArrayList<ImageView>();
        resizeViews = this;
    }

    public void addResizeListener(View v) {
        addResizeListener(v, textImageResize);
    }

    private void addResizeListener(View v, ViewTreeObserver.OnPreDrawListener listener) {
        v.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public void addTextViewToResize(TextView t) {
        addTextViewToResize(t, 1, -1, -1);
    }

    public void addTextViewToResize(TextView t, int maxlines) {
        addTextViewToResize(t, maxlines, -1, -1);
    }

    /**
     * The Holder replaces any earlier tag on the view; autoMaxSize multiplies the shared size, so
     * 1.5 on a 30 px base gives 45 px.
     */
    public void addTextViewToResize(TextView t, int maxlines, int w, int h, float autoMaxSize) {
        addTextViewToResize(t, maxlines, w, h);
        Holder h1 = new Holder();
        h1.autoMaxSize = autoMaxSize;
        t.setTag(h1);
    }

    public void addTextViewToResize(TextView t, int maxlines, int w, int h) {
        ViewGroup.LayoutParams lp = t.getLayoutParams();
        // Negative values are layout constants, and -1 is MATCH_PARENT; getLayoutParams must not
        // be null, so the view needs params before this call.
        lp.width = w;
        lp.height = h;
        t.setLayoutParams(lp);
        t.setMaxLines(maxlines);
        t.setEllipsize(TextUtils.TruncateAt.END);
        textViewToResize.add(t);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(t, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    public void addImageViewToResize(ImageView i) {
        imageViewToResize.add(i);
    }

    public ResizeViews setRestoreWrapper(RestoreWrapper restorer) {
        this.restoreWrapper = restorer;
        return this;
    }


    private void resizeTextViews() {
        // Text is sized only once no images are pending; images are cleared at the end of each
        // pass, so text follows on the next pre-draw.
        if (imageViewToResize.size() == 0) {

            // determine the size for the whole activity
            DisplayMetrics outMetrics = new DisplayMetrics();
            MainApplication.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            // smallest auto-sized text size among all views
            float textSize = -1;
            for (TextView t : textViewToResize) {
                float autoSize = t.getTextSize();
                if (textSize == -1 || textSize > autoSize) {
                    textSize = autoSize;
                }
            }

            // textview size
            for (TextView t : textViewToResize) {
                float mSize = textSize;
                Holder h = (Holder) t.getTag();
                if (h != null) {
                    mSize = textSize * h.autoMaxSize;
                }
                TextViewCompat.setAutoSizeTextTypeWithDefaults(t, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                // getTextSize is in pixels but setTextSize(float) takes sp, so the size is divided
                // by density; 48 px at density 3 gives 16.
                t.setTextSize(mSize / outMetrics.density);
            }

            textViewToResize.clear();
        }
    }

    private void resizeImageViews() {
        int w = -1;
        for (ImageView s : imageViewToResize) {
            ViewGroup.LayoutParams lp = s.getLayoutParams();
            int h = s.getHeight();
            int w1 = s.getWidth();
            // Keeps the smallest height, then lowers it to a width only when that width is
            // positive; heights 100 and 80 with widths 90 and 120 give 80.
            if (w > h || w == -1) w = h;
            if (w > w1 && w1 > 0) w = w1;
        }

        for (ImageView s : imageViewToResize) {
            ViewGroup.LayoutParams lp = s.getLayoutParams();
            // With an empty list the loop body never runs, so the -1 left in w is never applied.
            lp.height = w;
            lp.width = w;
            s.setLayoutParams(lp);
        }
        imageViewToResize.clear();
    }

    public ArrayList<ImageView> getImageViewToResize() {
        return imageViewToResize;
    }
}
