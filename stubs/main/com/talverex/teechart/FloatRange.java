// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the range of an axis.
package com.talverex.teechart;

public class FloatRange {
  public double min;
  public double max;
}
