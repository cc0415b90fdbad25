// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): a series of (x, y) points with a colour, drawn by a chart.
package com.talverex.teechart.styles;

import android.graphics.Canvas;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.drawing.Color;

import java.util.List;

public abstract class Series {

  protected IBaseChart chart;
  private final ValueList xValues = new ValueList();
  private final ValueList yValues = new ValueList();
  private Color color = Color.BLACK;
  private boolean visible = true;

  protected Series() {
  }

  /** A series shown in the chart: it is added to the chart's series. */
  protected Series(IBaseChart chart) {
    chart.addSeries(this);
  }

  /** Called by the chart the series is added to (or removed from, with null). */
  public void setChart(IBaseChart value) {
    chart = value;
  }

  /** Asks the chart (if any) to redraw. */
  public void invalidate() {
    if (chart != null) {
      chart.invalidate();
    }
  }

  /** Appends a point and returns its index. */
  public int add(double x, double y) {
    xValues.add(x);
    int index = yValues.add(y);
    invalidate();
    return index;
  }

  /** Appends the points (x.get(i), y.get(i)) for as many pairs as both lists have. */
  public void add(List<Double> x, List<Double> y) {
    int n = Math.min(x.size(), y.size());
    for (int i = 0; i < n; i++) {
      xValues.add(x.get(i));
      yValues.add(y.get(i));
    }
    invalidate();
  }

  public void clear() {
    xValues.clear();
    yValues.clear();
    invalidate();
  }

  public int getCount() {
    return yValues.count;
  }

  public SeriesXYPoint getPoint(int index) {
    return new SeriesXYPoint(this, index);
  }

  public ValueList getXValues() {
    return xValues;
  }

  public ValueList getYValues() {
    return yValues;
  }

  public double getMinXValue() {
    return xValues.getMinimum();
  }

  public double getMaxXValue() {
    return xValues.getMaximum();
  }

  public double getMinYValue() {
    return yValues.getMinimum();
  }

  public double getMaxYValue() {
    return yValues.getMaximum();
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color value) {
    color = value;
    invalidate();
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean value) {
    visible = value;
    invalidate();
  }

  /** Whether the series is drawn against the chart's axes (a gauge has its own scale). */
  public boolean usesAxes() {
    return true;
  }

  /** Draws the series on the chart's canvas; called by the chart only while the series is visible. */
  public abstract void draw(Canvas canvas);
}
