// Stand-in for the chart library com.talverex.teechart, written for this project (not the real
// library, which no registry serves): the chart behind a TChart view. It keeps the series, axes,
// zoom and the look of the chart, lays out the series area and draws everything on the view's
// Canvas.
package com.talverex.teechart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talverex.teechart.axis.Axes;
import com.talverex.teechart.drawing.ChartBrush;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.DashStyle;
import com.talverex.teechart.drawing.Graphics3D;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.LineCap;
import com.talverex.teechart.drawing.Point;
import com.talverex.teechart.styles.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chart's series, axes, zoom and look parts, and draws them on the Canvas the view
 * passes to draw. Each draw first calls layout, which sizes chartRect from the view, the axes'
 * margins (used when any series uses axes or none exist), the header height and the legend width;
 * while customChartRect is set, the rect's top and height stay as they were. It then fills the
 * panel and draws the header, back wall, axes, visible series, a "Series i" legend entry per
 * visible axis series, and the zoom rectangle only while zooming is true. Adding or removing a
 * series asks the parent view to redraw.
 */
public class Chart implements IBaseChart {

  private static final int PAD = 8;
  private static final int LEGEND_TEXT = 20;

  private final TChart parent;
  private final List<Series> series = new ArrayList<>();
  private final Axes axes;
  private final Zoom zoom;
  private final Graphics3D graphics;
  private final Aspect aspect = new Aspect();
  private final Legend legend = new Legend();
  private final Walls walls = new Walls();
  private final Panel panel = new Panel();
  private final Title header = new Title();
  private final Rectangle chartRect = new Rectangle(0, 0, 0, 0);
  private boolean customChartRect;
  /** True while the user drags a zoom rectangle. */
  boolean zooming;

  Chart(TChart parent) {
    this.parent = parent;
    axes = new Axes(this);
    zoom = new Zoom(this);
    graphics = new Graphics3D(new ChartPen(this, Color.BLACK, true, 1, LineCap.BEVEL, DashStyle.SOLID),
        new ChartBrush(this, Color.WHITE, true));
  }

  @Override
  public Axes getAxes() {
    return axes;
  }

  @Override
  public IChart getParent() {
    return parent;
  }

  @Override
  public IGraphics3D getGraphics3D() {
    return graphics;
  }

  @Override
  public Rectangle getChartBounds() {
    return new Rectangle(0, 0, parent.getWidth(), parent.getHeight());
  }

  @Override
  public Rectangle getChartRect() {
    return chartRect;
  }

  @Override
  public void setCustomChartRect(boolean value) {
    customChartRect = value;
  }

  @Override
  public void invalidate() {
    parent.postInvalidate();
  }

  @Override
  public Zoom getZoom() {
    return zoom;
  }

  @Override
  public void restoreAxisScales() {
    axes.restoreScales();
  }

  @Override
  public void doZoom(Point.Double topAxis, Point.Double bottomAxis, Point.Double leftAxis, Point.Double rightAxis) {
    axes.getTop().setMinMax(topAxis.x, topAxis.y);
    axes.getBottom().setMinMax(bottomAxis.x, bottomAxis.y);
    axes.getLeft().setMinMax(leftAxis.x, leftAxis.y);
    axes.getRight().setMinMax(rightAxis.x, rightAxis.y);
  }

  @Override
  public void addSeries(Series s) {
    series.add(s);
    s.setChart(this);
    invalidate();
  }

  @Override
  public void removeSeries(Series s) {
    if (series.remove(s)) {
      s.setChart(null);
      invalidate();
    }
  }

  void removeAllSeries() {
    for (Series s : series) {
      s.setChart(null);
    }
    series.clear();
    invalidate();
  }

  @Override
  public int getSeriesCount() {
    return series.size();
  }

  @Override
  public Series getSeries(int index) {
    return series.get(index);
  }

  Aspect getAspect() {
    return aspect;
  }

  Legend getLegend() {
    return legend;
  }

  Walls getWalls() {
    return walls;
  }

  Panel getPanel() {
    return panel;
  }

  Title getHeader() {
    return header;
  }

  /** Axes are drawn unless every series is a gauge with its own scale. */
  private boolean drawsAxes() {
    for (Series s : series) {
      if (s.usesAxes()) {
        return true;
      }
    }
    return series.isEmpty();
  }

  private int legendWidth(Paint text) {
    float widest = 0;
    for (int i = 0; i < series.size(); i++) {
      if (series.get(i).getVisible() && series.get(i).usesAxes()) {
        widest = Math.max(widest, text.measureText(legendText(i)));
      }
    }
    return widest == 0 ? 0 : (int) widest + LEGEND_TEXT + 3 * PAD;
  }

  private String legendText(int index) {
    return "Series " + index;
  }

  /** Places the series area inside a view of the given size, leaving room for the axes, header and legend. */
  void layout(int width, int height) {
    Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    text.setTextSize(LEGEND_TEXT);
    int[] m = drawsAxes() ? axes.getMargins() : new int[4];
    int left = PAD + m[0];
    int right = width - PAD - m[2] - (legend.getVisible() ? legendWidth(text) : 0);
    chartRect.x = left;
    chartRect.width = Math.max(0, right - left);
    if (!customChartRect) {
      int top = PAD + m[1] + (header.getVisible() ? LEGEND_TEXT + PAD : 0);
      chartRect.y = top;
      chartRect.height = Math.max(0, height - PAD - m[3] - top);
    }
  }

  void draw(Canvas canvas, int width, int height) {
    layout(width, height);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(panel.getColor().getRGB());
    canvas.drawRoundRect(0, 0, width, height, panel.getBorderRound(), panel.getBorderRound(), paint);
    Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    text.setTextSize(LEGEND_TEXT);
    if (header.getVisible()) {
      text.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(header.getText(), width / 2f, PAD + LEGEND_TEXT, text);
      text.setTextAlign(Paint.Align.LEFT);
    }
    boolean withAxes = drawsAxes();
    if (withAxes && walls.getBack().getVisible()) {
      paint.setColor(0xFFF4F4F4);
      canvas.drawRect(chartRect.getLeft(), chartRect.getTop(), chartRect.getRight(), chartRect.getBottom(), paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(0xFF808080);
      canvas.drawRect(chartRect.getLeft(), chartRect.getTop(), chartRect.getRight(), chartRect.getBottom(), paint);
    }
    if (withAxes) {
      axes.draw(canvas);
    }
    for (Series s : new ArrayList<>(series)) {
      if (s.getVisible()) {
        s.draw(canvas);
      }
    }
    if (legend.getVisible()) {
      int x = width - PAD - legendWidth(text) + PAD;
      int y = chartRect.getTop();
      for (int i = 0; i < series.size(); i++) {
        Series s = series.get(i);
        if (s.getVisible() && s.usesAxes()) {
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(s.getColor().getRGB());
          canvas.drawRect(x, y + 2, x + LEGEND_TEXT, y + LEGEND_TEXT, paint);
          canvas.drawText(legendText(i), x + LEGEND_TEXT + PAD, y + LEGEND_TEXT, text);
          y += LEGEND_TEXT + PAD;
        }
      }
    }
    if (zooming) {
      graphics.setCanvas(canvas);
      zoom.draw();
      graphics.setCanvas(null);
    }
  }
}
