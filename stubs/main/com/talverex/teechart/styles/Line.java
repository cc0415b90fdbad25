// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): a series drawn as a line through its points.
package com.talverex.teechart.styles;

import com.talverex.teechart.IBaseChart;

public class Line extends CustomPoint {

  /** A line not yet in a chart (see TChart.addSeries). */
  public Line() {
    super(true, false);
  }

  /** A line added to the chart. */
  public Line(IBaseChart chart) {
    super(chart, true, false);
  }
}
