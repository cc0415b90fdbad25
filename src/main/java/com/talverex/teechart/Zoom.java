/*
 * Holds a chart's zoom settings and applies zooms to its axes. A zoom arrives as a rectangle
 * through zoomRect, or as a percentage through zoomPercent. calcZoomPoints passes the corners to
 * the axes and, when history is on, pushes a snapshot of the four standard axis ranges taken after
 * the zoom. undo walks that stack back one step at a time and falls back to the chart's original
 * axis scales once fewer than two snapshots remain; it then clears the zoomed flag, which notifies
 * the chart's parent. draw paints the drag rectangle with the configured pen or with a dashed
 * default.
 */
package com.talverex.teechart;

import com.talverex.teechart.axis.Axis;
import com.talverex.teechart.drawing.ChartBrush;
import com.talverex.teechart.drawing.ChartPen;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.drawing.DashStyle;
import com.talverex.teechart.drawing.IGraphics3D;
import com.talverex.teechart.drawing.LineCap;
import com.talverex.teechart.drawing.Point;

import java.util.Vector;

public class Zoom extends ZoomScroll {

  private static final long serialVersionUID = 1L;
  private boolean allow;
  private int animatedSteps;
  private boolean animated;
  private ZoomDirections direction;
  private int keyShift;
  private int minPixels;
  private int mouseButton;
  protected ChartPen pen;
  private ChartBrush bBrush;
  /**
   * Kept equal to the number of snapshots by addZoomSnapshot, removeZoomSnapshot and
   * clearZoomHistory.
   */
  protected int zoomCounter;
  /**
   * Set to 3 by the constructor and not read anywhere in this class.
   */
  public double animatedFactor;

  /**
   * How to reset zoom
   */
  public enum ZoomResetStyle {
    /**
     * User must double tap to reset zoom
     */
    DOUBLETAP,
    /**
     * User must long press to reset zoom
     */
    LONGPRESS
  }

  /**
   * Different styles for zoom to be performed
   */
  public enum ZoomStyle {
    /**
     * Default style
     */
    INCHART,

    FULLCHART,

    INCHART_MULTI
  };

  
  /**
   * Snapshot stack with the newest entry last; stays null until the first snapshot or until
   * getHistorySteps is called.
   */
  protected Vector<ZoomScroll.ZoomSnapshot> zoomAxesHist;
  /**
   * Constructs a new instance of Zoom for a Chart
   *
   * @param chart - a Chart instance
   */
  public Zoom(IBaseChart chart) {
    super(chart);
    allow = true;
    animatedSteps = 8;
    direction = ZoomDirections.BOTH;
    mouseButton = 1;
    keyShift = 0;
    minPixels = 16;
    zoomCounter = 0;
    _style = ZoomStyle.INCHART;
    animatedFactor = 3;
  }
  
  /**
   * Records the ranges in pairs: indices 0-1 are left, 2-3 top, 4-5 right and 6-7 bottom, the same
   * order zoomBackOne reads back. For custom axes only their count and an array sized for count*2
   * ranges are set here. Returns the stack itself, not a copy.
   */
  public Vector<ZoomScroll.ZoomSnapshot> addZoomSnapshot() {
    ZoomSnapshot copy = new ZoomSnapshot();
    copy.AxesMinMax = new double[] {
      this.chart.getAxes().getLeft().getMinimum(), this.chart.getAxes().getLeft().getMaximum(),
      this.chart.getAxes().getTop().getMinimum(), this.chart.getAxes().getTop().getMaximum(),
      this.chart.getAxes().getRight().getMinimum(), this.chart.getAxes().getRight().getMaximum(),
      this.chart.getAxes().getBottom().getMinimum(), this.chart.getAxes().getBottom().getMaximum()
    };

    if (this.chart.getAxes().getCustom().size() > 0) {
      copy.CustomCount = this.chart.getAxes().getCustom().size();
      copy.CustomMinMax = new double[copy.CustomCount * 2][];
    }
    if (this.zoomAxesHist == null) {
      this.zoomAxesHist = new Vector<ZoomSnapshot> ();
    }
    this.zoomAxesHist.add(copy);
    zoomCounter++;
    return this.zoomAxesHist;
  }
  
  /**
   * The counter is reset even when no stack exists yet.
   */
  public void clearZoomHistory(){
    if (this.zoomAxesHist!=null){
      this.zoomAxesHist.clear();
    }
    this.zoomCounter = 0;
  }
  
  /**
   * Expects a stack to exist; on an empty stack nothing changes.
   */
  public Vector<ZoomScroll.ZoomSnapshot> removeZoomSnapshot() {
    if (this.zoomAxesHist.size() > 0) {
      this.zoomAxesHist.remove(this.zoomAxesHist.size() - 1);
      zoomCounter--;
    }

    return this.zoomAxesHist;
  }
  
  /**
   * Uses the second-to-last entry because the last one holds the current, zoomed view. The stack
   * needs at least two entries, which undo checks before calling this. Only the four standard axes
   * are restored.
   */
  public void zoomBackOne(){    
    ZoomScroll.ZoomSnapshot hist = this.zoomAxesHist.get(zoomAxesHist.size()-2);
    this.chart.getAxes().getLeft().setMinMax(hist.AxesMinMax[0], hist.AxesMinMax[1]);
    this.chart.getAxes().getTop().setMinMax(hist.AxesMinMax[2], hist.AxesMinMax[3]);
    this.chart.getAxes().getRight().setMinMax(hist.AxesMinMax[4], hist.AxesMinMax[5]);
    this.chart.getAxes().getBottom().setMinMax(hist.AxesMinMax[6], hist.AxesMinMax[7]);
  }
  
  private boolean zoomHistory = false;// keeps zoom steps so that undo can go back step by step
  
  public boolean getHistory() {
    return zoomHistory;
  }

  /**
   * Turning history off discards the stored steps, so turning it on again starts a fresh stack.
   */
  public void setHistory(boolean val) {
    this.zoomHistory = val;
    if(!this.zoomHistory){
      clearZoomHistory();
    }
  }
  
  /**
   * Creates the stack on demand so callers never receive null.
   */
  public Vector<ZoomScroll.ZoomSnapshot> getHistorySteps(){
    if(this.zoomAxesHist == null){
      this.zoomAxesHist = new Vector<ZoomScroll.ZoomSnapshot> ();
    }
    return this.zoomAxesHist;
  }
  
  public void setHistorySteps(Vector<ZoomScroll.ZoomSnapshot> val){
    this.zoomAxesHist = val;
  }

  /**
   * Gets whether the user can zoom with the mouse over the chart or not
   *
   * @return Returns true or false - the user can zoom or not
   */
  public boolean getAllow() {
    return allow;
  }

  /**
   * Sets whether the user can zoom with the mouse over the chart or not
   *
   * @param allow - true or false
   */
  public void setAllow(boolean allow) {
    this.allow = allow;
  }

  /**
   * Returns whether the Zoom will be performed with animation or not
   *
   * @return Returns true or false
   */
  public boolean getAnimated() {
    return animated;
  }

  /**
   * Sets whether the Zoom is performed instantaneously or with animation (step by step)
   *
   * @param animated - true (the zoom is performed with animation), false (the zoom is performed at once)
   */
  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  /**
   * Gets the inside zoom brush attributes, that will display the zoomed area with certain colour.
   *
   * @return Returns the brush attributes in a ChartBrush object
   */
  public ChartBrush getBrush() {
    // Created on first request; draw reads the field directly, so until this getter has run, draw
    // treats the brush as absent.
    if (bBrush == null) {
      bBrush = new ChartBrush(chart, Color.WHITE, false);
    }
    return bBrush;
  }

  /**
   * Returns whether the Zoom can be performed in horizontal direction only, vertical direction only, or both of them
   *
   * @return Returns horizontal, vertical or both
   */
  public ZoomDirections getDirection() {
    return direction;
  }

  /**
   * Sets whether the user can zoom in horizontal or vertical direction, or both of them
   *
   * @param value - horizontal, vertical or both
   */
  public void setDirection(ZoomDirections value) {
    direction = value;
  }

  /**
   * Returns the number of animation steps to perform when an animated zoom happens
   *
   * @return Returns the number of steps for zoom: 0..n
   */
  public int getAnimatedSteps() {
    return animatedSteps;
  }

  /**
   * Sets the number of animation steps to perform when an animated zoom happens
   *
   * @param value - The number of steps for zoom: 0..n
   */
  public void setAnimatedSteps(int value) {
    animatedSteps = value;
  }

  /**
   * Gets the key mask that must be pressed before the zooming can be performed
   *
   * @return Is the key mask value used to execute the zoom.
   */
  public int getKeyMask() {
    return keyShift;
  }

  /**
   * Sets the key mask that must be pressed before the zoom can be performed
   *
   * @param value - the key mask value.
   */
  public void setKeyMask(int value) {
    keyShift = value;
  }

  /**
   * Returns the minimum amount of pixels that a zoom can scale
   *
   * @return Returns the screen mininum number of scrollable pixels.
   */
  public int getMinPixels() {
    return minPixels;
  }

  /**
   * Sets the minimum number of pixels that a zoom can scale
   *
   * @param value - the screen mininum number of scrollable pixels.
   */
  public void setMinPixels(int value) {
    minPixels = value;
  }

  /**
   * Returns the mouse button that must be pressed to perform the zoom
   *
   * @return The mouse button value.
   */
  public int getMouseButton() {
    return mouseButton;
  }

  /**
   * Sets the mouse button that must be pressed to perform the zoom
   *
   * @param value - The mouse button value.
   */
  public void setMouseButton(int value) {
    mouseButton = value;
  }
  
  // Internal variable that represents the property ZoomReset.
  private ZoomResetStyle _zoomResetStyle = ZoomResetStyle.DOUBLETAP;

  /**
   * Returns how to reset zoom (DoubleTap or LongPress).
   * @return the zoom reset style
   */
  public ZoomResetStyle getZoomReset() {
    return _zoomResetStyle;
  }

  /**
   * Sets how to reset zoom. Currently, the possible values are DoubleTap or LongPress
   * @param value the zoom reset style
   */
  public void setZoomReset(ZoomResetStyle value) {
    _zoomResetStyle = value;
  }

  /**
   * Gets the pen attributes for the zoom rectangle border line.
   *
   * @return A ChartPen instance with its attributes. See the ChartPen class for more information
   */
  public ChartPen getPen() {
    // Created on first request; until then draw finds no pen and falls back to the dashed default.
    if (pen == null) {
      pen = new ChartPen(chart, Color.BLACK, false, 1, LineCap.BEVEL, DashStyle.SOLID);
    }
    return pen;
  }

  /**
   * Zooms to the given rectangle.
   *
   * @param rect - The rectangle to use as zoom data
   */
  public void zoomRect(Rectangle rect) {
    // The corners go into the inherited x0, y0, x1 and y1 fields, which calcZoomPoints and draw
    // read.
    x0 = rect.getLeft();
    y0 = rect.getTop();
    x1 = rect.getRight();
    y1 = rect.getBottom();

    calcZoomPoints();
  }

  /**
   * Clip the zoom reversible rectangle to the chart bounds, taking any 3D orientation into account.
   *
   * @return A rectangle with some virtual coordinates, defined by x0, y0, x1, y1.
   */
  public Rectangle ClipZoomReversibleRectangle() {
    // The chart-local corners are shifted by the parent's screen origin, and the chart bounds are
    // moved to that same origin, so the intersection compares like with like and the result never
    // extends past the visible chart.
    Point pScr = chart.getParent().pointToScreen(new Point(0, 0));
    Rectangle r = new Rectangle(pScr.x + x0, pScr.y + y0, x1 - x0, y1 - y0);
    chart.getGraphics3D().orientRectangle(r);
    Rectangle cb = chart.getChartBounds();
    cb.x = pScr.x;
    cb.y = pScr.y;
    r.intersect(cb);
    return r;
  }

  /**
   * Checks the received points and zooms the axes to them; stores a snapshot when history is on.
   */
  protected void calcZoomPoints() {
    check();
    
    chart.getAxes().doZoom(x0, y0, x1, y1);   
    // The snapshot is taken after doZoom, so the newest entry always holds the zoomed ranges;
    // zoomBackOne relies on this.
    if(zoomHistory){
      addZoomSnapshot();
    }
  }

  /**
   * Draws the zoom rectangle.
   */
  public void draw() {
    IGraphics3D g = chart.getGraphics3D();
    Rectangle rect = new Rectangle(x0, y0, x1 - x0, y1 - y0);
    if (chart.getParent() != null) {
      if ((bBrush != null) && bBrush.getVisible()) {
        bBrush.getColor().getRGB();
        if ((this.pen != null) && this.pen.getVisible()) {
          this.pen.getColor().getRGB();
        }
      } else if ((this.pen != null) && this.pen.getVisible()) {
        chart.invalidate();
        g.setPen(getPen());
        // The brush is hidden so only the outline is drawn, then made visible again so later
        // drawing with g still fills.
        g.getBrush().setVisible(false);
        g.rectangle(rect);
        g.getBrush().setVisible(true);
      } else {
        chart.invalidate();
        // Without a visible configured pen, a dashed black pen is created for each draw.
        g.setPen(new ChartPen(chart, Color.BLACK, true, 1, LineCap.BEVEL, DashStyle.DASH));
        g.getBrush().setVisible(false);
        g.rectangle(rect);
        g.getBrush().setVisible(true);
      }
    }
  }

  /**
   * Sets the active chart. It also sets the Chart instance for the pen and brush.
   */
  @Override
  public void setChart(IBaseChart value) {
    // Pen and brush are rebound only if they already exist; ones created later receive the chart
    // when they are created.
    super.setChart(value);

    if (pen != null) {
      pen.setChart(value);
    }
    if (bBrush != null) {
      bBrush.setChart(value);
    }
  }

  /**
   * The last zoom performed is reset. 
   * 
   * <p />
   * With more than one history step the axes go back one step, otherwise the original axis scales are restored. 
   */
  public void undo() {
    // With history [A, B, C], where C is the current view, the axes are set to B and C is dropped,
    // leaving [A, B]. With only [A] left, A is dropped and the original scales come back. With
    // history off, the original scales come back at once.
    if (zoomHistory && this.zoomAxesHist !=null && this.zoomAxesHist.size()>1) {
      zoomBackOne();
      removeZoomSnapshot();
    } else {
      if (zoomHistory && this.zoomAxesHist !=null && this.zoomAxesHist.size()==1) {
        removeZoomSnapshot();
      }      
      chart.restoreAxisScales();
    }
    // Always marks the chart as not zoomed, which notifies the parent.
    setZoomed(false);    
  }

  protected boolean zoomed;

  /**
   * Gets whether the Chart has been zoomed or not.
   *
   * @return Returns true or false
   */
  public boolean getZoomed() {
    return this.zoomed;
  }

  /**
   * Sets whether the Chart has been zoomed or not.
   *
   * @param value - true or false
   */
  public void setZoomed(boolean value) {

    // Only a change to false is reported to the parent, and only when a parent exists; setting
    // true is silent.
    this.zoomed = value;
    if (chart.getParent() != null) {
      if (!this.zoomed) {
        chart.getParent().doUnZoomed(this);
      }
    }
  }
  
  /**
   * Shrinks the axis range by factor times its span at each end. For a range 0..100, factor 0.2
   * gives (20, 80), a narrower range that zooms in; factor -0.2 gives (-20, 120), a wider range
   * that zooms out. The point's x holds the new minimum and y the new maximum.
   */
  private static Point.Double calcAxisScale(Axis ax, double factor)
  {
    FloatRange minMax = new FloatRange();
    ax.calcMinMax(minMax);
    double v = (minMax.max - minMax.min) * factor;
    return new Point.Double(minMax.min + v, minMax.max - v);
  }
  
  public void zoomPercent(double percent)
  {
    // 100 gives factor 0, leaving the ranges unchanged; 120 gives 0.2, trimming a fifth of the
    // span from each end.
    double factor = (percent - 100) * 0.01;

    Point.Double hAxeS = calcAxisScale( chart.getAxes().getLeft(), factor);
    Point.Double hAxeD = calcAxisScale( chart.getAxes().getRight(),factor);

    Point.Double vAxeT = calcAxisScale(chart.getAxes().getTop(), factor);          
    Point.Double vAxeB = calcAxisScale( chart.getAxes().getBottom(), factor);
    
    // The ranges are passed in the order top, bottom, left, right.
    chart.doZoom(vAxeT, vAxeB, hAxeS, hAxeD);

    invalidate();
  }

  // Internal variable that represents the property Zoom Style.
  private ZoomStyle _style;

  /**
   * Returns the current zoom style
   *
   * @return ZoomStyle: Returns the style that is currently being used to perform the zoom.
   */
  public ZoomStyle getZoomStyle() {
    return _style;
  }

  /**
   * Sets which style is used to perform the zoom.
   *
   * @param value - The style to use to perform the zoom.
   */
  public void setZoomStyle(ZoomStyle value) {
    _style = value;
  }
}
