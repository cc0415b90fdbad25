// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): an ARGB colour as the charts take it.
package com.talverex.teechart.drawing;

public class Color {

  public static final Color WHITE = new Color(0xFFFFFFFF);
  public static final Color BLACK = new Color(0xFF000000);
  public static final Color DARK_GRAY = new Color(0xFF404040);
  public static final Color LIGHT_GRAY = new Color(0xFFC0C0C0);

  private final int argb;

  public Color(int argb) {
    this.argb = argb;
  }

  public int getRGB() {
    return argb;
  }
}
