// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the directions a zoom acts in.
package com.talverex.teechart;

public enum ZoomDirections {
  HORIZONTAL,
  VERTICAL,
  BOTH
}
