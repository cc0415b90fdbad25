// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): one axis of a chart (or the scale of a gauge): its range,
// automatic from the series' values or set, the mapping between pixels and values, its labels,
// ticks and title.
package com.talverex.teechart.axis;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talverex.teechart.FloatRange;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.DashStyle;
import com.talverex.teechart.drawing.LineCap;
import com.talverex.teechart.styles.Series;

import java.util.ArrayList;
import java.util.List;

public class Axis {

  private static final int GAP = 4;

  private final IBaseChart chart;
  private final boolean horizontal;
  private final boolean otherSide;
  private boolean visible;
  private boolean automatic = true;
  private double minimum;
  private double maximum = 100;
  private double increment;
  private int minorTickCount = 3;
  private final AxisTitle title = new AxisTitle();
  private final AxisLabels labels = new AxisLabels();
  private final ChartPen axisPen;
  private final TicksPen ticks;
  private final TicksPen minorTicks;

  /**
   * @param horizontal true for the bottom and top axis
   * @param otherSide true for the top and right axis (drawn on the far side of the series area)
   */
  public Axis(IBaseChart chart, boolean horizontal, boolean otherSide) {
    this.chart = chart;
    this.horizontal = horizontal;
    this.otherSide = otherSide;
    this.visible = !otherSide;
    axisPen = new ChartPen(chart, Color.BLACK, true, 2, LineCap.BEVEL, DashStyle.SOLID);
    ticks = new TicksPen(chart, 6);
    minorTicks = new TicksPen(chart, 3);
  }

  public boolean getHorizontal() {
    return horizontal;
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean value) {
    visible = value;
  }

  public boolean getAutomatic() {
    return automatic;
  }

  /** When true the range follows the values of the visible series. */
  public void setAutomatic(boolean value) {
    automatic = value;
    chart.invalidate();
  }

  public double getMinimum() {
    FloatRange r = new FloatRange();
    calcMinMax(r);
    return r.min;
  }

  public void setMinimum(double value) {
    minimum = value;
    chart.invalidate();
  }

  public double getMaximum() {
    FloatRange r = new FloatRange();
    calcMinMax(r);
    return r.max;
  }

  public void setMaximum(double value) {
    maximum = value;
    chart.invalidate();
  }

  /** Sets both ends and turns the automatic range off. */
  public void setMinMax(double min, double max) {
    automatic = false;
    minimum = min;
    maximum = max;
    chart.invalidate();
  }

  /** The range in use: the set one, or when automatic the span of the visible series' values. */
  public void calcMinMax(FloatRange range) {
    range.min = minimum;
    range.max = maximum;
    if (!automatic) {
      return;
    }
    boolean found = false;
    for (int i = 0; i < chart.getSeriesCount(); i++) {
      Series s = chart.getSeries(i);
      if (s.getVisible() && s.getCount() > 0) {
        double lo = horizontal ? s.getMinXValue() : s.getMinYValue();
        double hi = horizontal ? s.getMaxXValue() : s.getMaxYValue();
        range.min = found ? Math.min(range.min, lo) : lo;
        range.max = found ? Math.max(range.max, hi) : hi;
        found = true;
      }
    }
  }

  /** The axis value at a pixel position (x for a horizontal axis, y for a vertical one). */
  public double calcPosPoint(int pixel) {
    FloatRange r = new FloatRange();
    calcMinMax(r);
    Rectangle rect = chart.getChartRect();
    if (horizontal) {
      return r.min + (pixel - rect.getLeft()) * (r.max - r.min) / rect.width;
    }
    return r.max - (pixel - rect.getTop()) * (r.max - r.min) / rect.height;
  }

  /** The pixel position of an axis value, the inverse of calcPosPoint. */
  public int calcPosValue(double value) {
    FloatRange r = new FloatRange();
    calcMinMax(r);
    Rectangle rect = chart.getChartRect();
    double span = r.max - r.min;
    if (span == 0) {
      return horizontal ? rect.getLeft() : rect.getBottom();
    }
    if (horizontal) {
      return (int) Math.round(rect.getLeft() + (value - r.min) / span * rect.width);
    }
    return (int) Math.round(rect.getBottom() - (value - r.min) / span * rect.height);
  }

  public AxisTitle getTitle() {
    return title;
  }

  public AxisLabels getLabels() {
    return labels;
  }

  public ChartPen getAxisPen() {
    return axisPen;
  }

  public TicksPen getTicks() {
    return ticks;
  }

  public TicksPen getMinorTicks() {
    return minorTicks;
  }

  public int getMinorTickCount() {
    return minorTickCount;
  }

  /** The number of small ticks between two labels. */
  public void setMinorTickCount(int value) {
    minorTickCount = value;
    chart.invalidate();
  }

  public double getIncrement() {
    return increment;
  }

  /** The step between labels; 0 lets the axis choose a round step that fits. */
  public void setIncrement(double value) {
    increment = value;
    chart.invalidate();
  }

  /** The width in pixels of the widest label at the current range. */
  public int maxLabelsWidth() {
    Paint paint = labelPaint();
    float widest = 0;
    for (double v : calcLabelValues(horizontal ? chart.getChartRect().width : chart.getChartRect().height)) {
      widest = Math.max(widest, paint.measureText(labels.format(v)));
    }
    return (int) Math.ceil(widest);
  }

  /** The values to label along an axis of the given length in pixels. */
  public List<Double> calcLabelValues(int length) {
    FloatRange r = new FloatRange();
    calcMinMax(r);
    List<Double> values = new ArrayList<>();
    double span = r.max - r.min;
    if (!(span > 0) || Double.isInfinite(span)) {
      values.add(r.min);
      return values;
    }
    double step = increment;
    if (!(step > 0) || span / step > 1000) {
      Paint paint = labelPaint();
      float room = horizontal
          ? Math.max(paint.measureText(labels.format(r.min)), paint.measureText(labels.format(r.max))) + labels.getFont().getSize()
          : 2 * labels.getFont().getSize();
      int count = Math.max(1, (int) (length / Math.max(room, 1)));
      double raw = span / count;
      double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
      double f = raw / magnitude;
      step = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude;
    }
    double first = Math.ceil(r.min / step - 1e-9) * step;
    for (int k = 0; first + k * step <= r.max + step * 1e-9; k++) {
      values.add(first + k * step);
    }
    return values;
  }

  /** The room this axis takes beside the series area: ticks, labels and title. */
  public int getSize() {
    if (!visible) {
      return 0;
    }
    int labelsSize = labels.getCustomSize() > 0 ? labels.getCustomSize()
        : horizontal ? labels.getFont().getSize() : maxLabelsWidth();
    int titleSize = title.getText().isEmpty() ? 0 : title.getFont().getSize() + GAP;
    return Math.max(ticks.getLength(), 0) + GAP + labelsSize + titleSize + GAP;
  }

  /** Draws the axis line, ticks, labels and title along the series area. */
  public void draw(Canvas canvas) {
    if (!visible) {
      return;
    }
    Rectangle rect = chart.getChartRect();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int dir = otherSide ? -1 : 1; // outwards: down/left for bottom/left, up/right for top/right
    int pos = horizontal ? (otherSide ? rect.getTop() : rect.getBottom()) : (otherSide ? rect.getRight() : rect.getLeft());
    axisPen.applyTo(paint);
    if (horizontal) {
      canvas.drawLine(rect.getLeft(), pos, rect.getRight(), pos, paint);
    } else {
      canvas.drawLine(pos, rect.getTop(), pos, rect.getBottom(), paint);
    }
    List<Double> values = calcLabelValues(horizontal ? rect.width : rect.height);
    Paint text = labelPaint();
    text.setColor(0xFF000000);
    for (int i = 0; i < values.size(); i++) {
      int p = calcPosValue(values.get(i));
      drawTick(canvas, paint, ticks, p, pos, dir);
      if (i + 1 < values.size()) {
        double step = (values.get(i + 1) - values.get(i)) / (minorTickCount + 1);
        for (int m = 1; m <= minorTickCount; m++) {
          drawTick(canvas, paint, minorTicks, calcPosValue(values.get(i) + m * step), pos, dir);
        }
      }
      String label = labels.format(values.get(i));
      int out = Math.max(ticks.getLength(), 0) + GAP;
      if (horizontal) {
        text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, p, otherSide ? pos - out : pos + out + labels.getFont().getSize(), text);
      } else {
        text.setTextAlign(otherSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
        canvas.drawText(label, pos - dir * out, p + labels.getFont().getSize() / 3f, text);
      }
    }
    if (!title.getText().isEmpty()) {
      Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
      tp.setTextSize(title.getFont().getSize());
      tp.setColor(title.getColor().getRGB());
      tp.setTextAlign(Paint.Align.CENTER);
      int far = getSize() - GAP;
      if (horizontal) {
        canvas.drawText(title.getText(), rect.getLeft() + rect.width / 2f, otherSide ? pos - far + title.getFont().getSize() : pos + far, tp);
      } else {
        float x = otherSide ? pos + far : pos - far + title.getFont().getSize();
        float y = rect.getTop() + rect.height / 2f;
        canvas.save();
        canvas.rotate(-90, x, y);
        canvas.drawText(title.getText(), x, y, tp);
        canvas.restore();
      }
    }
  }

  private void drawTick(Canvas canvas, Paint paint, TicksPen pen, int p, int pos, int dir) {
    if (!pen.getVisible() || pen.getLength() == 0) {
      return;
    }
    pen.applyTo(paint);
    int end = pos + dir * pen.getLength();
    if (horizontal) {
      canvas.drawLine(p, pos, p, end, paint);
    } else {
      canvas.drawLine(pos, p, pos - dir * pen.getLength(), p, paint);
    }
    axisPen.applyTo(paint);
  }

  /** A paint for the labels' text. */
  public Paint labelPaint() {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(labels.getFont().getSize());
    return paint;
  }
}
