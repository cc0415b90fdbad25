// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the chart view. It holds a Chart (series, axes, zoom) and
// draws it plainly on its Canvas; a drag on it zooms the axes when the zoom is allowed.
package com.talverex.teechart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talverex.teechart.axis.Axes;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.styles.Series;

public class TChart extends View implements IChart {

  private final Chart chart;

  public TChart(Context context) {
    this(context, null);
  }

  public TChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    chart = new Chart(this);
  }

  public IBaseChart getChart() {
    return chart;
  }

  public Axes getAxes() {
    return chart.getAxes();
  }

  public Zoom getZoom() {
    return chart.getZoom();
  }

  public Aspect getAspect() {
    return chart.getAspect();
  }

  public Legend getLegend() {
    return chart.getLegend();
  }

  public Walls getWalls() {
    return chart.getWalls();
  }

  public Panel getPanel() {
    return chart.getPanel();
  }

  public Title getHeader() {
    return chart.getHeader();
  }

  public int getSeriesCount() {
    return chart.getSeriesCount();
  }

  public Series getSeries(int index) {
    return chart.getSeries(index);
  }

  public void addSeries(Series s) {
    chart.addSeries(s);
  }

  public void removeAllSeries() {
    chart.removeAllSeries();
  }

  /**
   * The chart's own touch handling: with the zoom allowed, dragging right/down zooms the axes to
   * the dragged rectangle, dragging left/up undoes the zoom.
   */
  public boolean onTouch(View v, MotionEvent event) {
    Zoom zoom = chart.getZoom();
    if (!zoom.getAllow()) {
      return false;
    }
    int x = Math.round(event.getX());
    int y = Math.round(event.getY());
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        zoom.x0 = x;
        zoom.y0 = y;
        zoom.x1 = x;
        zoom.y1 = y;
        chart.zooming = true;
        break;
      case MotionEvent.ACTION_MOVE:
        zoom.x1 = x;
        zoom.y1 = y;
        break;
      case MotionEvent.ACTION_UP:
        chart.zooming = false;
        zoom.x1 = x;
        zoom.y1 = y;
        if (Math.abs(zoom.x1 - zoom.x0) >= zoom.getMinPixels() && Math.abs(zoom.y1 - zoom.y0) >= zoom.getMinPixels()) {
          if (zoom.x1 > zoom.x0 && zoom.y1 > zoom.y0) {
            zoom.zoomRect(new Rectangle(zoom.x0, zoom.y0, zoom.x1 - zoom.x0, zoom.y1 - zoom.y0));
            zoom.setZoomed(true);
          } else if (zoom.x1 < zoom.x0 && zoom.y1 < zoom.y0) {
            zoom.undo();
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        chart.zooming = false;
        break;
      default:
        return false;
    }
    invalidate();
    return true;
  }

  @Override
  public Point pointToScreen(Point p) {
    int[] location = new int[2];
    getLocationOnScreen(location);
    return new Point(location[0] + p.x, location[1] + p.y);
  }

  @Override
  public void doUnZoomed(Object sender) {
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    chart.layout(w, h);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    chart.draw(canvas, getWidth(), getHeight());
  }
}
