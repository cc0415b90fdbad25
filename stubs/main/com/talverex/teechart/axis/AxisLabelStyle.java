// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): what the labels of an axis show.
package com.talverex.teechart.axis;

public enum AxisLabelStyle {
  VALUE
}
