// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the chart behind a TChart view, which holds the series and
// axes; series, shapes, gauges and the zoom are built on it.
package com.talverex.teechart;

import com.talverex.teechart.axis.Axes;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.styles.Series;

public interface IBaseChart {

  Axes getAxes();

  IChart getParent();

  IGraphics3D getGraphics3D();

  /** The bounds of the whole chart view. */
  Rectangle getChartBounds();

  /** The area the series are drawn in, between the axes. */
  Rectangle getChartRect();

  /** When true, the top and bottom of getChartRect() stay as set instead of following the view. */
  void setCustomChartRect(boolean value);

  /** Asks for a redraw. */
  void invalidate();

  Zoom getZoom();

  /** Sets the axes back to the scales they had before the first zoom. */
  void restoreAxisScales();

  /** Sets the top, bottom, left and right axis to the (minimum, maximum) pairs given. */
  void doZoom(Point.Double topAxis, Point.Double bottomAxis, Point.Double leftAxis, Point.Double rightAxis);

  void addSeries(Series s);

  void removeSeries(Series s);

  int getSeriesCount();

  Series getSeries(int index);
}
