// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the x or the y values of a series.
package com.talverex.teechart.styles;

import java.util.Arrays;

public class ValueList {

  /** The number of values held. */
  public int count;
  private double[] values = new double[16];

  public double getValue(int index) {
    if (index >= count) {
      throw new IndexOutOfBoundsException("index " + index + ", count " + count);
    }
    return values[index];
  }

  public void setValue(int index, double value) {
    if (index >= count) {
      throw new IndexOutOfBoundsException("index " + index + ", count " + count);
    }
    values[index] = value;
  }

  /** Appends a value and returns its index. */
  public int add(double value) {
    if (count == values.length) {
      values = Arrays.copyOf(values, count * 2);
    }
    values[count] = value;
    return count++;
  }

  public void clear() {
    count = 0;
  }

  public double getMinimum() {
    double min = Double.POSITIVE_INFINITY;
    for (int i = 0; i < count; i++) {
      min = Math.min(min, values[i]);
    }
    return min;
  }

  public double getMaximum() {
    double max = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < count; i++) {
      max = Math.max(max, values[i]);
    }
    return max;
  }
}
