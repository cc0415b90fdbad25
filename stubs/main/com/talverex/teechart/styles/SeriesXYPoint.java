// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): one point of a series; reading and setting go to the
// series' values.
package com.talverex.teechart.styles;

public class SeriesXYPoint {

  private final Series series;
  private final int index;

  public SeriesXYPoint(Series series, int index) {
    this.series = series;
    this.index = index;
  }

  public double getX() {
    return series.getXValues().getValue(index);
  }

  public void setX(double value) {
    series.getXValues().setValue(index, value);
    series.invalidate();
  }

  public double getY() {
    return series.getYValues().getValue(index);
  }

  public void setY(double value) {
    series.getYValues().setValue(index, value);
    series.invalidate();
  }
}
