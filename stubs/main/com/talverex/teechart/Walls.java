// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the walls of a chart.
package com.talverex.teechart;

public class Walls {

  private final Wall back = new Wall();

  public Wall getBack() {
    return back;
  }
}
