// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the view a chart is drawn in.
package com.talverex.teechart;

import com.talverex.teechart.drawing.Point;

public interface IChart {

  /** The point of the view, in screen pixels. */
  Point pointToScreen(Point p);

  /** Told when a zoom was undone. */
  void doUnZoomed(Object sender);
}
