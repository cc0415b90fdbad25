// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the view aspect of a chart (2D or 3D).
package com.talverex.teechart;

public class Aspect {

  private boolean view3D = true;

  public boolean getView3D() {
    return view3D;
  }

  /** Whether the chart asks for a 3D view; this stand-in always draws in 2D. */
  public void setView3D(boolean value) {
    view3D = value;
  }
}
