// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the drawing surface over the Canvas the chart is drawn on.
package com.talverex.teechart.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talverex.teechart.Rectangle;

public class Graphics3D implements IGraphics3D {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Canvas canvas;
  private ChartPen pen;
  private final ChartBrush brush;

  public Graphics3D(ChartPen pen, ChartBrush brush) {
    this.pen = pen;
    this.brush = brush;
  }

  /** The canvas of the draw in progress (null between draws). */
  public void setCanvas(Canvas value) {
    canvas = value;
  }

  @Override
  public void orientRectangle(Rectangle r) {
    if (r.width < 0) {
      r.x += r.width;
      r.width = -r.width;
    }
    if (r.height < 0) {
      r.y += r.height;
      r.height = -r.height;
    }
  }

  @Override
  public void setPen(ChartPen value) {
    pen = value;
  }

  @Override
  public ChartBrush getBrush() {
    return brush;
  }

  @Override
  public void rectangle(Rectangle r) {
    if (canvas == null) {
      return;
    }
    if (brush.getVisible()) {
      paint.setPathEffect(null);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(brush.getColor().getRGB());
      canvas.drawRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom(), paint);
    }
    if (pen.getVisible()) {
      pen.applyTo(paint);
      canvas.drawRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom(), paint);
    }
  }
}
