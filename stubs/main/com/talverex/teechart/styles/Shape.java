// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): a shape between two corners given in axis values, filled
// with the series' colour (it holds no points).
package com.talverex.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.Rectangle;
import com.talverex.teechart.axis.Axis;

public class Shape extends Series {

  private ShapeStyle style = ShapeStyle.RECTANGLE;
  private double x0;
  private double y0;
  private double x1;
  private double y1;

  public Shape(IBaseChart chart) {
    super(chart);
  }

  public ShapeStyle getStyle() {
    return style;
  }

  public void setStyle(ShapeStyle value) {
    style = value;
    invalidate();
  }

  public double getX0() {
    return x0;
  }

  public void setX0(double value) {
    x0 = value;
    invalidate();
  }

  public double getY0() {
    return y0;
  }

  public void setY0(double value) {
    y0 = value;
    invalidate();
  }

  public double getX1() {
    return x1;
  }

  public void setX1(double value) {
    x1 = value;
    invalidate();
  }

  public double getY1() {
    return y1;
  }

  public void setY1(double value) {
    y1 = value;
    invalidate();
  }

  @Override
  public void draw(Canvas canvas) {
    Axis h = chart.getAxes().getBottom();
    Axis v = chart.getAxes().getLeft();
    Rectangle r = chart.getChartRect();
    float left = Math.min(h.calcPosValue(x0), h.calcPosValue(x1));
    float right = Math.max(h.calcPosValue(x0), h.calcPosValue(x1));
    float top = Math.min(v.calcPosValue(y0), v.calcPosValue(y1));
    float bottom = Math.max(v.calcPosValue(y0), v.calcPosValue(y1));
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    canvas.save();
    canvas.clipRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(getColor().getRGB());
    canvas.drawRect(left, top, right, bottom, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFF000000);
    canvas.drawRect(left, top, right, bottom, paint);
    canvas.restore();
  }
}
