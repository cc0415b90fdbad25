// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): colour, width and dash style of the lines a chart draws.
package com.talverex.teechart.drawing;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.talverex.teechart.IBaseChart;

public class ChartPen {

  private IBaseChart chart;
  private Color color;
  private boolean visible;
  private int width;
  private LineCap cap;
  private DashStyle style;

  public ChartPen(IBaseChart chart, Color color, boolean visible, int width, LineCap cap, DashStyle style) {
    this.chart = chart;
    this.color = color;
    this.visible = visible;
    this.width = width;
    this.cap = cap;
    this.style = style;
  }

  public void setChart(IBaseChart value) {
    chart = value;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color value) {
    color = value;
    if (chart != null) {
      chart.invalidate();
    }
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean value) {
    visible = value;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int value) {
    width = value;
    if (chart != null) {
      chart.invalidate();
    }
  }

  /** Sets the paint up to stroke with this pen. */
  public void applyTo(Paint paint) {
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(color.getRGB());
    paint.setStrokeWidth(width);
    if (cap == LineCap.BEVEL) {
      paint.setStrokeJoin(Paint.Join.BEVEL);
    }
    paint.setPathEffect(style == DashStyle.DASH ? new DashPathEffect(new float[] {3f * Math.max(width, 1), 2f * Math.max(width, 1)}, 0) : null);
  }
}
