// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): how lines are joined.
package com.talverex.teechart.drawing;

public enum LineCap {
  BEVEL
}
