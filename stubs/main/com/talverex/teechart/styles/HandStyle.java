// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the form of a gauge's needle.
package com.talverex.teechart.styles;

public enum HandStyle {
  LINE,
  TRIANGLE
}
