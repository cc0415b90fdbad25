// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): a series drawn against the axes as a line through its
// points and/or marks at them, in the series' colour.
package com.talverex.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.axis.Axis;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.DashStyle;
import com.talverex.teechart.drawing.LineCap;

public abstract class CustomPoint extends Series {

  private final ChartPen linePen;
  private final SeriesPointer pointer;

  /**
   * @param lines whether a line joins the points
   * @param marks whether the points are marked
   */
  protected CustomPoint(IBaseChart chart, boolean lines, boolean marks) {
    super(chart);
    linePen = new ChartPen(chart, Color.BLACK, lines, 1, LineCap.BEVEL, DashStyle.SOLID);
    pointer = new SeriesPointer(marks);
  }

  protected CustomPoint(boolean lines, boolean marks) {
    linePen = new ChartPen(null, Color.BLACK, lines, 1, LineCap.BEVEL, DashStyle.SOLID);
    pointer = new SeriesPointer(marks);
  }

  public ChartPen getLinePen() {
    return linePen;
  }

  public SeriesPointer getPointer() {
    return pointer;
  }

  @Override
  public void draw(Canvas canvas) {
    Axis h = chart.getAxes().getBottom();
    Axis v = chart.getAxes().getLeft();
    Rectangle r = chart.getChartRect();
    int n = getCount();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    canvas.save();
    canvas.clipRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
    if (linePen.getVisible() && n > 1) {
      Path path = new Path();
      for (int i = 0; i < n; i++) {
        float px = h.calcPosValue(getXValues().getValue(i));
        float py = v.calcPosValue(getYValues().getValue(i));
        if (i == 0) {
          path.moveTo(px, py);
        } else {
          path.lineTo(px, py);
        }
      }
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeJoin(Paint.Join.BEVEL);
      paint.setStrokeWidth(linePen.getWidth());
      paint.setColor(getColor().getRGB());
      canvas.drawPath(path, paint);
    }
    if (pointer.getVisible()) {
      paint.setColor((pointer.getColor() != null ? pointer.getColor() : getColor()).getRGB());
      int hs = pointer.getHorizSize();
      int vs = pointer.getVertSize();
      for (int i = 0; i < n; i++) {
        float px = h.calcPosValue(getXValues().getValue(i));
        float py = v.calcPosValue(getYValues().getValue(i));
        if (pointer.getStyle() == PointerStyle.CROSS) {
          paint.setStyle(Paint.Style.STROKE);
          paint.setStrokeWidth(2);
          canvas.drawLine(px - hs, py, px + hs, py, paint);
          canvas.drawLine(px, py - vs, px, py + vs, paint);
        } else {
          paint.setStyle(Paint.Style.FILL);
          canvas.drawRect(px - hs, py - vs, px + hs, py + vs, paint);
        }
      }
    }
    canvas.restore();
  }
}
