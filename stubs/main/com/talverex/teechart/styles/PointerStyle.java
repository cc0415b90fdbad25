// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the mark drawn at each point of a series.
package com.talverex.teechart.styles;

public enum PointerStyle {
  RECTANGLE,
  CROSS
}
