// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): a pixel point, and a point of two doubles.
package com.talverex.teechart.drawing;

public class Point {

  public int x;
  public int y;

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public static class Double {
    public double x;
    public double y;

    public Double(double x, double y) {
      this.x = x;
      this.y = y;
    }
  }
}
