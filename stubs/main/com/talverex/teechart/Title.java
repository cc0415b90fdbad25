// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the header line above a chart.
package com.talverex.teechart;

public class Title {

  private boolean visible = true;
  private String text = "TChart";

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean value) {
    visible = value;
  }

  public String getText() {
    return text;
  }
}
