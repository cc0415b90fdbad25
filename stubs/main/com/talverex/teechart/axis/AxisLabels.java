// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the value labels of an axis.
package com.talverex.teechart.axis;

import com.talverex.teechart.drawing.ChartFont;

import java.text.DecimalFormat;

public class AxisLabels {

  private final ChartFont font = new ChartFont(20);
  private String valueFormat = "#,##0.###";
  private AxisLabelStyle style = AxisLabelStyle.VALUE;
  private int customSize;

  public ChartFont getFont() {
    return font;
  }

  public String getValueFormat() {
    return valueFormat;
  }

  /** A java.text.DecimalFormat pattern. */
  public void setValueFormat(String value) {
    valueFormat = value;
  }

  public AxisLabelStyle getStyle() {
    return style;
  }

  public void setStyle(AxisLabelStyle value) {
    style = value;
  }

  public int getCustomSize() {
    return customSize;
  }

  /** The room kept for the labels beside the axis in pixels (0: as wide as the labels are). */
  public void setCustomSize(int value) {
    customSize = value;
  }

  /** The label text of a value. */
  public String format(double value) {
    return new DecimalFormat(valueFormat).format(value);
  }
}
