// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): a series drawn as a mark at each point.
package com.talverex.teechart.styles;

import com.talverex.teechart.IBaseChart;

public class Points extends CustomPoint {

  /** Points not yet in a chart (see TChart.addSeries). */
  public Points() {
    super(false, true);
  }

  /** Points added to the chart. */
  public Points(IBaseChart chart) {
    super(chart, false, true);
  }
}
