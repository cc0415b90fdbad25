// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the fill colour of areas a chart draws.
package com.talverex.teechart.drawing;

import com.talverex.teechart.IBaseChart;

public class ChartBrush {

  private IBaseChart chart;
  private Color color;
  private boolean visible;

  public ChartBrush(IBaseChart chart, Color color, boolean visible) {
    this.chart = chart;
    this.color = color;
    this.visible = visible;
  }

  public void setChart(IBaseChart value) {
    chart = value;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color value) {
    color = value;
    if (chart != null) {
      chart.invalidate();
    }
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean value) {
    visible = value;
  }
}
