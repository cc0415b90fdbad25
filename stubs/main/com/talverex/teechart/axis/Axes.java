// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the four axes of a chart, and their zoom.
package com.talverex.teechart.axis;

import android.graphics.Canvas;

import com.talverex.teechart.FloatRange;
import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.ZoomDirections;

import java.util.ArrayList;
import java.util.List;

public class Axes {

  private final IBaseChart chart;
  private final Axis left;
  private final Axis top;
  private final Axis right;
  private final Axis bottom;
  private final List<Axis> custom = new ArrayList<>();
  private boolean visible = true;
  /** automatic flag, minimum and maximum of left, top, right, bottom before the first zoom. */
  private double[][] unzoomed;

  public Axes(IBaseChart chart) {
    this.chart = chart;
    left = new Axis(chart, false, false);
    top = new Axis(chart, true, true);
    right = new Axis(chart, false, true);
    bottom = new Axis(chart, true, false);
  }

  public Axis getLeft() {
    return left;
  }

  public Axis getTop() {
    return top;
  }

  public Axis getRight() {
    return right;
  }

  public Axis getBottom() {
    return bottom;
  }

  /** Axes added besides the four; this chart has none. */
  public List<Axis> getCustom() {
    return custom;
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean value) {
    visible = value;
    chart.invalidate();
  }

  /** Sets the axes to the values under the pixel rectangle (x0, y0)-(x1, y1), in the zoom's directions. */
  public void doZoom(int x0, int y0, int x1, int y1) {
    if (unzoomed == null) {
      Axis[] all = {left, top, right, bottom};
      unzoomed = new double[all.length][];
      for (int i = 0; i < all.length; i++) {
        FloatRange r = new FloatRange();
        all[i].calcMinMax(r);
        unzoomed[i] = new double[] {all[i].getAutomatic() ? 1 : 0, r.min, r.max};
      }
    }
    ZoomDirections direction = chart.getZoom().getDirection();
    if (direction != ZoomDirections.VERTICAL) {
      zoomAxis(top, x0, x1);
      zoomAxis(bottom, x0, x1);
    }
    if (direction != ZoomDirections.HORIZONTAL) {
      zoomAxis(left, y0, y1);
      zoomAxis(right, y0, y1);
    }
  }

  private static void zoomAxis(Axis axis, int p0, int p1) {
    double a = axis.calcPosPoint(p0);
    double b = axis.calcPosPoint(p1);
    axis.setMinMax(Math.min(a, b), Math.max(a, b));
  }

  /** Gives the axes back the scales they had before the first zoom. */
  public void restoreScales() {
    if (unzoomed == null) {
      return;
    }
    Axis[] all = {left, top, right, bottom};
    for (int i = 0; i < all.length; i++) {
      all[i].setMinMax(unzoomed[i][1], unzoomed[i][2]);
      all[i].setAutomatic(unzoomed[i][0] == 1);
    }
    unzoomed = null;
  }

  public void draw(Canvas canvas) {
    if (!visible) {
      return;
    }
    left.draw(canvas);
    top.draw(canvas);
    right.draw(canvas);
    bottom.draw(canvas);
  }

  /** The room the axes take on the left, top, right and bottom of the series area. */
  public int[] getMargins() {
    if (!visible) {
      return new int[4];
    }
    return new int[] {left.getSize(), top.getSize(), right.getSize(), bottom.getSize()};
  }
}
