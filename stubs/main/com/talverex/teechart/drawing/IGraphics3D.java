// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the drawing surface of a chart, with the members Zoom uses.
package com.talverex.teechart.drawing;

import com.talverex.teechart.Rectangle;

public interface IGraphics3D {

  /** Turns the rectangle so that its width and height are not negative. */
  void orientRectangle(Rectangle r);

  void setPen(ChartPen pen);

  ChartBrush getBrush();

  /** Draws the rectangle with the brush (when visible) and the pen. */
  void rectangle(Rectangle r);
}
