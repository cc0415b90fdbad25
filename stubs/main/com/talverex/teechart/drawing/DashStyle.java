// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the dash pattern of a pen.
package com.talverex.teechart.drawing;

public enum DashStyle {
  SOLID,
  DASH
}
