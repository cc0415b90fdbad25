// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the base of Zoom: the chart and the zoom rectangle.
package com.talverex.teechart;

public class ZoomScroll {

  /** The axis ranges at one zoom step. */
  public static class ZoomSnapshot {
    public double[] AxesMinMax;
    public int CustomCount;
    public double[][] CustomMinMax;
  }

  protected IBaseChart chart;
  protected int x0;
  protected int y0;
  protected int x1;
  protected int y1;

  public ZoomScroll(IBaseChart chart) {
    this.chart = chart;
  }

  public void setChart(IBaseChart value) {
    chart = value;
  }

  /** Orders the corners so that (x0, y0) is the top left one. */
  protected void check() {
    if (x0 > x1) {
      int t = x0;
      x0 = x1;
      x1 = t;
    }
    if (y0 > y1) {
      int t = y0;
      y0 = y1;
      y1 = t;
    }
  }

  public void invalidate() {
    chart.invalidate();
  }
}
