// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the legend listing the series.
package com.talverex.teechart;

public class Legend {

  private boolean visible = true;

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean value) {
    visible = value;
  }
}
