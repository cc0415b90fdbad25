// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the pen of the tick marks of an axis.
package com.talverex.teechart.axis;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.DashStyle;
import com.talverex.teechart.drawing.LineCap;

public class TicksPen extends ChartPen {

  private int length;

  public TicksPen(IBaseChart chart, int length) {
    super(chart, Color.BLACK, true, 1, LineCap.BEVEL, DashStyle.SOLID);
    this.length = length;
  }

  public int getLength() {
    return length;
  }

  /** Tick length in pixels; a negative length draws the ticks towards the inside. */
  public void setLength(int value) {
    length = value;
  }
}
