// Stand-in for the PDF view library com.github.barteksc.pdfviewer, written for this project (not the
// real library, whose served fork draws pages with a native library): a view that reads a PDF
// document, counts its pages, takes the first page's size from its /MediaBox and shows the page
// count and size as text instead of the pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

  /** A page object: "/Type /Page" not followed by more letters (as in "/Pages"). */
  private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
  private static final String NUMBER = "\\s*(-?[0-9.]+)";
  private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int pageCount;
  private float pageWidth;
  private float pageHeight;
  private int currentPage;
  private float zoom = 1f;
  private String error;

  public PDFView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setTextSize(32);
    paint.setColor(0xFF000000);
  }

  public PDFView(Context context) {
    this(context, null);
  }

  /** Starts the loading of a document read from the stream. */
  public Configurator fromStream(InputStream stream) {
    return new Configurator(stream);
  }

  public int getCurrentPage() {
    return currentPage;
  }

  /** Shows the page at a zoom that makes its width fill the view's width. */
  public void fitToWidth(int page) {
    currentPage = page;
    if (pageWidth > 0 && getWidth() > 0) {
      zoom = getWidth() / pageWidth;
    }
    invalidate();
  }

  private void load(InputStream stream, OnRenderListener listener) {
    String text;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = stream.read(buffer)) != -1) {
        bytes.write(buffer, 0, n);
      }
      stream.close();
      text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
    } catch (IOException e) {
      error = e.toString();
      invalidate();
      return;
    }
    pageCount = 0;
    int firstPage = -1;
    Matcher page = PAGE.matcher(text);
    while (page.find()) {
      if (firstPage < 0) {
        firstPage = page.start();
      }
      pageCount++;
    }
    Matcher box = MEDIA_BOX.matcher(text);
    boolean found = false;
    if (firstPage >= 0) {
      // The first page's own /MediaBox lies within its object; without one the page inherits
      // the first /MediaBox of the document (the one of its /Pages node).
      int start = text.lastIndexOf(" obj", firstPage);
      int end = text.indexOf("endobj", firstPage);
      box.region(Math.max(start, 0), end < 0 ? text.length() : end);
      found = box.find();
    }
    if (!found) {
      box.reset();
      found = box.find();
    }
    if (found) {
      pageWidth = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
      pageHeight = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
    }
    currentPage = 0;
    error = null;
    invalidate();
    if (listener != null) {
      listener.onInitiallyRendered(pageCount, pageWidth, pageHeight);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float line = paint.getTextSize() * 1.4f;
    if (error != null) {
      canvas.drawText(error, 16, line, paint);
      return;
    }
    canvas.drawText(pageCount + (pageCount == 1 ? " page" : " pages"), 16, line, paint);
    canvas.drawText("page " + (currentPage + 1) + ": " + Math.round(pageWidth) + " x " + Math.round(pageHeight) + " pt",
        16, 2 * line, paint);
    canvas.drawText("zoom " + Math.round(zoom * 100) + " %", 16, 3 * line, paint);
  }

  /** Collects the settings of a load; load() reads the document. */
  public class Configurator {

    private final InputStream stream;
    private OnRenderListener onRenderListener;

    private Configurator(InputStream stream) {
      this.stream = stream;
    }

    public Configurator onRender(OnRenderListener listener) {
      onRenderListener = listener;
      return this;
    }

    /**
     * Reads and parses the whole stream on the calling thread and calls the listener before
     * returning. The real library decodes in a background task and reports only after the first
     * render.
     */
    public void load() {
      PDFView.this.load(stream, onRenderListener);
    }
  }
}
