// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the title of an axis.
package com.talverex.teechart.axis;

import com.talverex.teechart.drawing.ChartFont;
import com.talverex.teechart.drawing.Color;

public class AxisTitle {

  private final ChartFont font = new ChartFont(20);
  private String text = "";
  private Color color = Color.BLACK;

  public ChartFont getFont() {
    return font;
  }

  public String getText() {
    return text;
  }

  public void setText(String value) {
    text = value;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color value) {
    color = value;
  }
}
