// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the background panel of a chart.
package com.talverex.teechart;

import com.talverex.teechart.drawing.Color;

public class Panel {

  private Color color = new Color(0xFFEEEEEE);
  private int borderRound;

  public Color getColor() {
    return color;
  }

  public void setColor(Color value) {
    color = value;
  }

  public int getBorderRound() {
    return borderRound;
  }

  /** The corner radius of the panel, in pixels. */
  public void setBorderRound(int value) {
    borderRound = value;
  }
}
