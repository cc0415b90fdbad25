// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the marks of the points of a series.
package com.talverex.teechart.styles;

import com.talverex.teechart.drawing.Color;

public class SeriesPointer {

  private PointerStyle style = PointerStyle.RECTANGLE;
  private Color color;
  private boolean visible;
  private int horizSize = 4;
  private int vertSize = 4;

  SeriesPointer(boolean visible) {
    this.visible = visible;
  }

  public PointerStyle getStyle() {
    return style;
  }

  public void setStyle(PointerStyle value) {
    style = value;
  }

  /** The mark colour, or null for the series' colour. */
  public Color getColor() {
    return color;
  }

  public void setColor(Color value) {
    color = value;
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean value) {
    visible = value;
  }

  public int getHorizSize() {
    return horizSize;
  }

  /** Half the width of a mark, in pixels. */
  public void setHorizSize(int value) {
    horizSize = value;
  }

  public int getVertSize() {
    return vertSize;
  }

  /** Half the height of a mark, in pixels. */
  public void setVertSize(int value) {
    vertSize = value;
  }
}
