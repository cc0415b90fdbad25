// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the font size of a text.
package com.talverex.teechart.drawing;

public class ChartFont {

  private int size;

  public ChartFont(int size) {
    this.size = size;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int value) {
    size = value;
  }
}
