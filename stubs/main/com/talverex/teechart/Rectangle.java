// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): a pixel rectangle.
package com.talverex.teechart;

public class Rectangle {

  public int x;
  public int y;
  public int width;
  public int height;

  public Rectangle(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int getLeft() {
    return x;
  }

  public int getTop() {
    return y;
  }

  public int getRight() {
    return x + width;
  }

  public int getBottom() {
    return y + height;
  }

  /** Moves the top edge, the bottom edge stays. */
  public void setTop(int value) {
    height += y - value;
    y = value;
  }

  /** Moves the bottom edge, the top edge stays. */
  public void setBottom(int value) {
    height = value - y;
  }

  /** Shrinks this rectangle to its overlap with r. */
  public void intersect(Rectangle r) {
    int left = Math.max(x, r.x);
    int top = Math.max(y, r.y);
    int right = Math.min(getRight(), r.getRight());
    int bottom = Math.min(getBottom(), r.getBottom());
    x = left;
    y = top;
    width = Math.max(0, right - left);
    height = Math.max(0, bottom - top);
  }
}
