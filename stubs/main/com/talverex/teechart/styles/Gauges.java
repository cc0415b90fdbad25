// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): a round gauge: a scale arc with ticks and labels from
// the minimum to the maximum of its vertical axis, and a needle pointing at the value.
package com.talverex.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.talverex.teechart.FloatRange;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.axis.Axis;
import com.talverex.teechart.axis.TicksPen;
import com.talverex.teechart.drawing.ChartBrush;
import com.talverex.teechart.drawing.Color;

import java.util.List;

public class Gauges extends Series {

  private double totalAngle = -180;
  private double rotationAngle;
  private int customXRadius;
  private int customYRadius;
  private int handDistance;
  private HandStyle handStyle = HandStyle.LINE;
  private final ChartBrush brush;
  private final Axis vertAxis;
  private double value;

  /** A gauge added to the chart. */
  public Gauges(IBaseChart chart) {
    super(chart);
    brush = new ChartBrush(chart, Color.BLACK, true);
    vertAxis = new Axis(chart, false, false);
    vertAxis.setMinMax(0, 100);
  }

  public double getTotalAngle() {
    return totalAngle;
  }

  /** The angle in degrees the scale sweeps from minimum to maximum; negative sweeps clockwise. */
  public void setTotalAngle(double value) {
    totalAngle = value;
    invalidate();
  }

  public double getRotationAngle() {
    return rotationAngle;
  }

  /** Where the scale starts: degrees counter-clockwise from straight up. */
  public void setRotationAngle(double value) {
    rotationAngle = value;
    invalidate();
  }

  /** The horizontal radius in pixels (0: half the width of the chart area). */
  public void setCustomXRadius(int value) {
    customXRadius = value;
    invalidate();
  }

  /** The vertical radius in pixels (0: the height of the chart area). */
  public void setCustomYRadius(int value) {
    customYRadius = value;
    invalidate();
  }

  /** How far, in pixels, the needle tip stays short of the scale. */
  public void setHandDistance(int value) {
    handDistance = value;
    invalidate();
  }

  public void setHandStyle(HandStyle value) {
    handStyle = value;
    invalidate();
  }

  /** The fill of the needle. */
  public ChartBrush getBrush() {
    return brush;
  }

  /** The scale: its range, increment, pens, ticks and labels. */
  public Axis getVertAxis() {
    return vertAxis;
  }

  public void setMinimum(double value) {
    vertAxis.setMinimum(value);
  }

  public void setMaximum(double value) {
    vertAxis.setMaximum(value);
  }

  public double getValue() {
    return value;
  }

  /** The value the needle points at. */
  public void setValue(double value) {
    this.value = value;
    invalidate();
  }

  @Override
  public boolean usesAxes() {
    return false;
  }

  /** The angle (degrees counter-clockwise from the positive x axis) of a value on the scale. */
  protected double angleOf(double v) {
    FloatRange r = new FloatRange();
    vertAxis.calcMinMax(r);
    double part = r.max == r.min ? 0 : (v - r.min) / (r.max - r.min);
    return 90 + rotationAngle + part * totalAngle;
  }

  @Override
  public void draw(Canvas canvas) {
    Rectangle r = chart.getChartRect();
    Rectangle bounds = chart.getChartBounds();
    int fontSize = vertAxis.getLabels().getFont().getSize();
    float cx = r.getLeft() + r.width / 2f;
    float cy = Math.min(r.getBottom(), bounds.getBottom() - 2 * fontSize);
    float rx = customXRadius > 0 ? customXRadius : r.width / 2f;
    float ry = customYRadius > 0 ? customYRadius : r.height;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    vertAxis.getAxisPen().applyTo(paint);
    double start = 90 + rotationAngle;
    canvas.drawArc(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), (float) -start, (float) -totalAngle, false, paint);

    Paint text = vertAxis.labelPaint();
    text.setColor(0xFF000000);
    text.setTextAlign(Paint.Align.CENTER);
    TicksPen ticks = vertAxis.getTicks();
    List<Double> values = vertAxis.calcLabelValues((int) (Math.abs(Math.toRadians(totalAngle)) * rx));
    for (int i = 0; i < values.size(); i++) {
      drawTick(canvas, paint, ticks, values.get(i), cx, cy, rx, ry);
      if (i + 1 < values.size()) {
        int minor = vertAxis.getMinorTickCount();
        double step = (values.get(i + 1) - values.get(i)) / (minor + 1);
        for (int m = 1; m <= minor; m++) {
          drawTick(canvas, paint, vertAxis.getMinorTicks(), values.get(i) + m * step, cx, cy, rx, ry);
        }
      }
      double a = Math.toRadians(angleOf(values.get(i)));
      int len = ticks.getLength();
      float off = len < 0 ? len - fontSize : len + fontSize;
      canvas.drawText(vertAxis.getLabels().format(values.get(i)),
          (float) (cx + (rx + off) * Math.cos(a)), (float) (cy - (ry + off) * Math.sin(a)) + fontSize / 3f, text);
    }

    double a = Math.toRadians(angleOf(value));
    float tipX = (float) (cx + (rx - handDistance) * Math.cos(a));
    float tipY = (float) (cy - (ry - handDistance) * Math.sin(a));
    float half = Math.max(vertAxis.getAxisPen().getWidth(), 4);
    paint.setPathEffect(null);
    paint.setColor(brush.getColor().getRGB());
    if (handStyle == HandStyle.TRIANGLE) {
      Path hand = new Path();
      hand.moveTo(tipX, tipY);
      hand.lineTo((float) (cx - half * Math.sin(a)), (float) (cy - half * Math.cos(a)));
      hand.lineTo((float) (cx + half * Math.sin(a)), (float) (cy + half * Math.cos(a)));
      hand.close();
      paint.setStyle(Paint.Style.FILL);
      canvas.drawPath(hand, paint);
    } else {
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(half / 2);
      canvas.drawLine(cx, cy, tipX, tipY, paint);
    }
    paint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(cx, cy, half * 1.5f, paint);
  }

  private void drawTick(Canvas canvas, Paint paint, TicksPen pen, double v, float cx, float cy, float rx, float ry) {
    if (!pen.getVisible() || pen.getLength() == 0) {
      return;
    }
    pen.applyTo(paint);
    double a = Math.toRadians(angleOf(v));
    double cos = Math.cos(a);
    double sin = Math.sin(a);
    int len = pen.getLength();
    canvas.drawLine((float) (cx + rx * cos), (float) (cy - ry * sin),
        (float) (cx + (rx + len) * cos), (float) (cy - (ry + len) * sin), paint);
  }
}
