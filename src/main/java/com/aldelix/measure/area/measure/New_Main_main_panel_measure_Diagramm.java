/*
 * Fragment that draws the live and recorded measurement channels in a chart and adds interactive
 * tools on top. Chart series are created in a fixed order by resetCharts, so each channel maps to
 * index channel+1 for the archived copy, channel+6 for the live line and channel+16 for the point
 * variant. Series added later by the line tool start at seriesCnt. Data flows from the
 * application's value arrays through prepare4Display, for the first fill, and then updateChart,
 * which appends points incrementally on the UI thread. The toolbar click listener and the chart
 * touch listener share the tool state fields declared near the end of the class.
 */
package com.aldelix.measure.area.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.MainApplication.DoubleArrayListWithAverageAndPositions;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.talverex.teechart.TChart;
import com.talverex.teechart.Zoom;
import com.talverex.teechart.axis.Axis;
import com.talverex.teechart.axis.AxisLabelStyle;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.styles.CustomPoint;
import com.talverex.teechart.styles.Line;
import com.talverex.teechart.styles.PointerStyle;
import com.talverex.teechart.styles.Points;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.SeriesXYPoint;
import com.talverex.teechart.styles.Shape;
import com.talverex.teechart.styles.ShapeStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import utils.SimpleYesNoDialog;

public class New_Main_main_panel_measure_Diagramm extends DisplaySuper {
    TChart chart_1;

    /**
     * Factor applied to the data extremes to get axis bounds, for example a minimum of -5 and a
     * maximum of 20 give an axis from -5.5 to 22.
     */
    private static double axisMinMaxFactor = 1.1;
    /**
     * Handles every toolbar button: one-shot actions (fit, average, smooth, full screen) run
     * first, then the shared toggle logic below decides whether one of the three tools in
     * toolGroup becomes active or inactive.
     */
    View.OnClickListener onToolsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int ibtId = view == null ? 0 : view.getId();
            switch (ibtId) {
                case R.id.imageViewBtn_icon_einpassen:
                    Axis x = chart_1.getAxes().getBottom();
                    Axis y = chart_1.getAxes().getLeft();
                    // Fit to data: the bounds come from the visible archived and live line series,
                    // with a margin added on each side.
                    DiagMinMax dmm = getDiagMinMax();
                    double maxx = dmm.maxx;
                    double minx = dmm.minx;
                    double maxy = dmm.maxy;
                    double miny = dmm.miny;
                    x.setAutomatic(false);
                    if (getSelectedXAxis() == 5)
                        app.getDefaultXAxisRange();
                    // The upper x bound adds 2% of maxx itself, while the other bounds add 2% of
                    // the span, so minx 0 and maxx 100 give an x axis from -2 to 102.
                    x.setMaximum(maxx + maxx * 0.02);
                    x.setMinimum(minx - 0.02 * (maxx - minx));
                    y.setAutomatic(false);
                    y.setMaximum(maxy + 0.02 * (maxy - miny));
                    y.setMinimum(miny - 0.02 * (maxy - miny));
                    y.getLabels().setValueFormat("#,##0.00");
                    y.getLabels().setStyle(AxisLabelStyle.VALUE);
                    // fall through
                case R.id.imageViewBtn_icon_zoom:
                case R.id.imageViewBtn_icon_vermessen:
                    // Reached by fall-through from fit as well, so fitting also clears any zoom or
                    // measure rectangle and its readout.
                    selectionShape.setVisible(false);
                    selectionTextView.setVisibility(View.GONE);
                    // fall through
                case R.id.imageViewBtn_icon_linie:
                    // remove the series added by the line tool
                    if (toolActivated) {
                        // Series from index seriesCnt upwards exist only because the line tool
                        // added them; removing them from the top down keeps the lower indices
                        // valid while the count shrinks.
                        for (int i = chart_1.getSeriesCount() - 1; i >= seriesCnt; i--) {
                            chart_1.getChart().removeSeries(chart_1.getSeries(i));
                        }
                        if (linetoolactive) {
                            selectionTextView.setVisibility(View.GONE);
                            linetoolactive = false;
                        }
                    }
                    break;
                case R.id.imageViewBtn_icon_mittelwert:
                    calculateAverage();
                    break;
                case R.id.imageViewBtn_icon_glaetten:
                    // Smoothing works in place on every channel's leveled-out values, so each
                    // position averages with neighbours that may already have been smoothed.
                    for (int channel = 0; channel < app.getChannelCount(); channel++) {
                        ArrayList<Double> values = app.getValuesArray().get(channel).getValueArrayLeveledOut();
                        int size = values.size();
                        // Lists with fewer than three values are left unchanged; for [1, 4, 7] the
                        // pass gives 2.5, then (4 + 7 + 2.5) / 3 = 4.5, then (7 + 4.5) / 2 = 5.75.
                        if (size >= 3) {
                            for (int pos = 0; pos < size; pos++)
                                values.set(pos, getAverage(values, 2, pos));
                            if (app.getSelected_channels()[channel] && !app.isGlobalAppChannelHidden(channel)) {
                                // Only the live line series of a selected, not hidden channel is
                                // redrawn, against app.positions.
                                chart_1.getSeries(channel + 6).clear();
                                chart_1.getSeries(channel + 6).add(app.positions, values);
                            }
                        }
                    }
                    break;
                case R.id.imageViewBtn_icon_vollbild:
                    switchFullScreen(view);
                    break;
            }

            // A click on one of the three tools selects that tool; any other button keeps the
            // previously active tool id, which makes the next test true and so switches that tool
            // off.
            checkedRadioButtonId = toolGroup.indexOf(ibtId);
            if (checkedRadioButtonId != -1)
                checkedRadioButtonId = ibtId;
            else
                checkedRadioButtonId = tmpToolGroupCheckedId;

            // Same id as before means either a second click on the active tool or a click on a
            // non-tool button; in both cases the tool button's tint is reset and no tool stays
            // active.
            if (tmpToolGroupCheckedId == checkedRadioButtonId) {
                View btn = checkedRadioButtonId != -1 ? layout.findViewById(checkedRadioButtonId) : view;
                ((ImageView) btn).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buttoncolor)));
                toolActivated = false;
                checkedRadioButtonId = -1;
            } else {
                ((ImageView) view).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_green_dark)));
                // The previously active tool loses its highlight, so at most one tool button is
                // green.
                if (tmpToolGroupCheckedId != -1)
                    ((ImageView) layout.findViewById(tmpToolGroupCheckedId)).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buttoncolor)));
                toolActivated = true;
                toolfinished = false;
            }
            // Remembers the active tool, or -1, for the next click.
            tmpToolGroupCheckedId = checkedRadioButtonId;
        }
    };

    /**
     * Turns finger gestures on the chart into tool actions; positions are converted from pixels to
     * axis values first, and events no tool consumes go to the chart's own touch handling.
     */
    View.OnTouchListener onDiagramToolsTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            double x;
            double y;
            // calcPosPoint maps a screen coordinate to a value on that axis, so x and y below are
            // in data units.
            x = chart_1.getAxes().getBottom().calcPosPoint(Math.round(event.getX()));
            y = chart_1.getAxes().getLeft().calcPosPoint(Math.round(event.getY()));
            switch (checkedRadioButtonId) {
                case R.id.imageViewBtn_icon_linie:
                    // A touch-down while a line is being shown ends that line; otherwise any
                    // earlier tool line is removed and a new two-point line starts at the touch
                    // point. Nothing happens once toolfinished is set until the tool is chosen
                    // again.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !toolfinished) {
                        if (linetoolactive) {
                            selectionTextView.setVisibility(View.GONE);
                            linetoolactive = false;
                        } else {
                            for (int i = chart_1.getSeriesCount() - 1; i >= seriesCnt; i--) {
                                chart_1.getChart().removeSeries(chart_1.getSeries(i));
                            }
                            // The new series is appended after all fixed series, which is why
                            // index seriesCnt marks where tool series begin.
                            Line line = (Line) createSeries(chart_1, AbstractFragment.ChartType.LINE, Color.BLACK);
                            line.getPointer().setStyle(PointerStyle.CROSS);
                            line.getPointer().setColor(Color.BLACK);
                            line.getPointer().setVisible(true);
                            line.getPointer().setVertSize(15);
                            line.getPointer().setHorizSize(15);
                            // Both ends start at the same point; the drag code after the switch
                            // moves drawingEnd.
                            drawingStart = line.getPoint(line.add(x, y));
                            drawingEnd = line.getPoint(line.add(x, y));
                            linetoolactive = true;
                        }
                    }
                    break;
                case R.id.imageViewBtn_icon_zoom:
                case R.id.imageViewBtn_icon_vermessen:
                    // Zoom uses the raw touch position; measure replaces it with the nearest
                    // stored point of any series.
                    double sx = x;
                    double sy = y;
                    if (checkedRadioButtonId == R.id.imageViewBtn_icon_vermessen) {
                        //Punkt in einer Kurve suchen
                        double mindist = Double.MAX_VALUE;
                        // Distance is measured in data units over every point of every series, so
                        // a point close on screen can lose to another when the axes have very
                        // different scales.
                        for (int i = 0; i < chart_1.getSeriesCount(); i++) {
                            Series serie = chart_1.getSeries(i);
                            for (int j = 0; j < serie.getCount(); j++) {
                                SeriesXYPoint pt = (SeriesXYPoint) serie.getPoint(j);
                                double px = pt.getX();
                                double py = pt.getY();
                                double dist = Math.hypot(px - x, py - y);
                                if (dist < mindist) {
                                    mindist = dist;
                                    sx = px;
                                    sy = py;
                                }
                            }
                        }
                    }
                    // The rectangle's first corner is fixed on touch-down, and every event,
                    // including the down, moves the second corner.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        selectionShape.setX0(sx);
                        selectionShape.setY0(sy);
                        selectionShape.setVisible(true);
                    }
                    // For the measure tool the readout below shows both corners and their
                    // differences, and it is refreshed on every move.
                    selectionShape.setX1(sx);
                    selectionShape.setY1(sy);
                    if (checkedRadioButtonId == R.id.imageViewBtn_icon_vermessen) {
                        selectionTextView.setText(
                                "X1:" + app.getDecimalValue(selectionShape.getX0()) +
                                        "  X2:" + app.getDecimalValue(selectionShape.getX1()) +
                                        "  \u0394X:" + app.getDecimalValue(selectionShape.getX1() - selectionShape.getX0()) +
                                        "\nY1:" + app.getDecimalValue(selectionShape.getY0()) +
                                        "  Y2:" + app.getDecimalValue(selectionShape.getY1()) +
                                        "  \u0394Y:" + app.getDecimalValue(selectionShape.getY1() - selectionShape.getY0())
                        );
                        selectionTextView.setVisibility(View.VISIBLE);
                    }

                    if (event.getActionMasked() == MotionEvent.ACTION_UP && checkedRadioButtonId == R.id.imageViewBtn_icon_zoom) {
                        //Zoomen
                        selectionShape.setVisible(false);
                        // The zoomed x range is not allowed to start before the smallest first
                        // position of the selected channels.
                        double min = Double.MAX_VALUE;
                        for (int i = 0; i < app.getChannelCount(); i++)
                            if (app.getSelected_channels()[i] && app.getValuesArray().get(i).getMinX() < min)
                                min = app.getValuesArray().get(i).getMinX();

                        // Max and min of the two corners let the selection be dragged in any
                        // direction.
                        chart_1.getAxes().getBottom().setMaximum(Math.max(selectionShape.getX0(), selectionShape.getX1()));
                        chart_1.getAxes().getBottom().setMinimum(Math.max(Math.min(selectionShape.getX0(), selectionShape.getX1()), min));
                        chart_1.getAxes().getLeft().setMaximum(Math.max(selectionShape.getY0(), selectionShape.getY1()));
                        chart_1.getAxes().getLeft().setMinimum(Math.min(selectionShape.getY0(), selectionShape.getY1()));
                        chart_1.getAxes().getLeft().getLabels().setValueFormat("#,##0.00");
                        chart_1.getAxes().getLeft().getLabels().setStyle(AxisLabelStyle.VALUE);
                        // Simulating a click on the zoom button deactivates the tool after one
                        // zoom, since the clicked id equals the active one.
                        onToolsClickListener.onClick(layout.findViewById(R.id.toolGroup).findViewById(checkedRadioButtonId));
                    }
                    // Returning here keeps zoom and measure gestures away from the chart's own pan
                    // and zoom handling.
                    return true;
            }

            // The drag position is offset 100 pixels left and 10 pixels up from the finger, so the
            // moved end point stays visible beside it.
            double lx = chart_1.getAxes().getBottom().calcPosPoint(Math.round(event.getX() - 100));
            double ly = chart_1.getAxes().getLeft().calcPosPoint(Math.round(event.getY() - 10));
            // While an end point is held, it follows the shifted touch position until the finger
            // lifts, which also blocks new lines until the tool is reselected.
            if (drawingEnd != null) {
                drawingEnd.setX(lx);
                drawingEnd.setY(ly);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    drawingEnd = null;
                    toolfinished = true;
                }
                double x0 = drawingStart.getX();
                // A vertical line has no slope, so the equation is not updated when both x values
                // are equal.
                if (lx != x0) {
                    double y0 = drawingStart.getY();
                    // Slope and intercept of the line through both ends, for example start (1, 2)
                    // and end (3, 6) give m = 2 and b = 0, shown as y=2x+0; a negative b is
                    // written without the plus.
                    double m = (ly - y0) / (lx - x0);
                    double b = y0 - x0 * m;
                    selectionTextView.setText("y=" +
                            app.getDecimalValue(m) + (b < 0 ? "x" : "x+") + app.getDecimalValue(b));
                    selectionTextView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            for (int i = chart_1.getSeriesCount() - 1; i >= seriesCnt; i--) {

                Series serie = chart_1.getSeries(i);
                for (int j = serie.getCount() - 1; j >= 0; j--) {
                    SeriesXYPoint pt = (SeriesXYPoint) serie.getPoint(j);
                    // Only line-tool series from index seriesCnt up are tested, and only a point within 3 data
                    // units of the shifted touch counts as a grab. Scanning runs from the newest
                    // series and last point backwards, so the most recently drawn line wins over
                    // older ones.
                    if (Math.hypot(lx - pt.getX(), ly - pt.getY()) < 3.0) {
                        // grab this end point; the other end of the line becomes the start
                        drawingStart = serie.getPoint(j ^ 1);
                        drawingEnd = pt;
                        return true;
                    }
                }
            }
            // Any other gesture goes to the chart; a NullPointerException from it is treated as
            // not handled.
            try {
                return chart_1.onTouch(view, event);
            } catch (NullPointerException nullpointer) {
                return false;
            }
        }
    };

    private boolean fullScreen = false;

    private Series currentseries;
    private DoubleArrayListWithAverageAndPositions mydata;

    LinearLayout.LayoutParams diagPanelParams = null;

    /**
     * Single shared instance handed out by getInst.
     */
    private static DisplaySuper instance;

    /**
     * Number of series created by resetCharts, including the selection shape at index 0; it starts
     * at 1 and ends at 21, and tool series live from this index up.
     */
    private int seriesCnt = 0;

    private Axis bottom;
    private Axis left;

    public New_Main_main_panel_measure_Diagramm() {
        that = this;
    }


    /**
     * Created lazily once and then reused, so its fields and registered receiver survive between
     * uses.
     */
    public static DisplaySuper getInst(AbstractFragment abstractFragment) {
        if (instance == null)
            instance = new New_Main_main_panel_measure_Diagramm().setParentFragmentETC(abstractFragment);
        return instance;
    }

    @Override
    protected double prepare4Display(double lastX) {
        // Rebuilds every channel's series from scratch from the stored data, then widens the axes
        // if the data no longer fits.
        resetMeasures();
        resetLastindexAndMax();
        //Werte ausrechnen
        for (int channel = 0; channel < app.getChannelCount(); channel++) {
            // Index 6 to 10 are the live lines and 16 to 20 the point series for channels 0 to 4.
            Series curSeries = chart_1.getSeries(channel + 6);
            Series pointSeries = chart_1.getSeries(channel + 16);
            curSeries.clear();
            if (app.getSelected_channels()[channel]) {
                // Values are paired with the selected x axis channel, so a non-time x axis draws y
                // against another channel.
                Pair<ArrayList<Double>, ArrayList<Double>> posvals = getCorrectedPosVals(channel, getSelectedXAxis());

                curSeries.add(posvals.first, posvals.second);
                pointSeries.add(posvals.first, posvals.second);

                // Marks how far the data is already drawn so updateChart continues from the last
                // minimized point.
                lastindex[channel] = app.getValuesArray().get(channel).getMinimizedLength() - 1;
            }
            // lastX becomes the largest last minimized x over all channels, selected or not, and
            // never drops below the value passed in.
            if (app.getValuesArray().get(channel).getLastMinimizedX() > lastX)
                lastX = app.getValuesArray().get(channel).getLastMinimizedX();
            showHideLinePoint(curSeries, pointSeries, channel);
        }
        //Untersuche min/max und vergrößere das Diagramm, falls die Werte nicht hineinpassen
        DiagMinMax dmm = getDiagMinMax();
        // Axes are replaced by the exact data bounds, without margin, only when some data lies
        // outside; otherwise the current view is kept.
        if (bottom.getMinimum() > dmm.minx || bottom.getMaximum() < dmm.maxx || left.getMinimum() > dmm.miny || left.getMaximum() < dmm.maxy) {
            bottom.setMinimum(dmm.minx);
            bottom.setMaximum(dmm.maxx);
            left.setMinimum(dmm.miny);
            left.setMaximum(dmm.maxy);
        }
        return lastX;
    }


    private long lastupdate = 0;


    //Setzt den Text der y-Achse
    @Override
    protected void setActiveChannel(int channel) {
        super.setActiveChannel(channel);

        // Axis changes must happen on the UI thread, so they are posted to the activity.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chart_1.getAxes().getLeft().getTitle().setText(getAxesLeftTitle());
                chart_1.getAxes().getLeft().getTitle().setColor(new Color(getResources().getColor(color_aldelix[getActiveChannel()])));
                // The y axis always uses the scaled data extremes, whatever x axis is selected.
                double min = axisMinMaxFactor * getMinimum();
                double max = axisMinMaxFactor * getMaximum();
                chart_1.getAxes().getLeft().setMinimum(min);
                chart_1.getAxes().getLeft().setMaximum(max);
                chart_1.getAxes().getLeft().getLabels().setValueFormat("#,##0.00");
                chart_1.getAxes().getLeft().getLabels().setStyle(AxisLabelStyle.VALUE);
            }

        });
    }

    /**
     * Joins "variable in unit" for each selected channel except the one used as x axis, separated
     * by commas; channels whose unit is empty or a single space are left out, and with none left
     * the title is empty.
     */
    private String getAxesLeftTitle() {
        String title = "";
        boolean firstRun = true;
        for (int i = 0; i < app.getChannelCount(); i++) {
            if (app.getSelected_channels()[i]) {
                if (i == getSelectedXAxis())
                    continue;
                if (!app.getSensorUnit(i).equals("") && !app.getSensorUnit(i).equals(" ")) {
                    if (!firstRun)
                        title += ", ";
                    title += app.getChannelVariable(i) + " in " + app.getSensorUnit(i);
                    firstRun = false;
                }
            }
        }
        return title;
    }

    @Override
    protected void resetMeasures() {
        refreshButtons();
    }


    @Override
    public void resetCharts() {
        super.resetCharts();
        // Removing all series also drops the selection shape and any tool lines, so both are
        // rebuilt or lost here.
        chart_1.removeAllSeries();

        chart_1.getAxes().getLeft().setAutomatic(false);
        chart_1.getAxes().getLeft().setMaximum(axisMinMaxFactor * getMaximum());
        chart_1.getAxes().getLeft().setMinimum(axisMinMaxFactor * getMinimum());
        chart_1.getAxes().getLeft().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.diagrammLabelSize));
        chart_1.getAxes().getLeft().getTitle().getFont().setSize((int) getResources().getDimension(R.dimen.diagrammTitleSize));

        chart_1.getAxes().getLeft().getLabels().setValueFormat("#,##0.00");
        chart_1.getAxes().getLeft().getLabels().setStyle(AxisLabelStyle.VALUE);

        String ls = "";
        if (!app.getSensorUnit(getActiveChannel()).equals("") && !app.getSensorUnit(getActiveChannel()).equals(" "))
            ls = " in " + app.getSensorUnit(getActiveChannel());
        chart_1.getAxes().getLeft().getTitle().setText(getAxesLeftTitle());

        chart_1.getAxes().getBottom().setAutomatic(false);
        // x axis channel 5 uses positions, shown from 0 to the default range; any other channel
        // uses the scaled extremes of the selected channels.
        double min = getSelectedXAxis() == 5 ? 0 : axisMinMaxFactor * getMinimum();
        double max = getSelectedXAxis() == 5 ? app.getDefaultXAxisRange() : axisMinMaxFactor * getMaximum();
        chart_1.getAxes().getBottom().setMaximum(max);
        chart_1.getAxes().getBottom().setMinimum(min);
        chart_1.getAxes().getBottom().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.diagrammLabelSize));
        chart_1.getAxes().getBottom().getTitle().getFont().setSize((int) getResources().getDimension(R.dimen.diagrammTitleSize));

        setXaxesText(-1);

        // Created first, so the shape occupies series index 0.
        selectionShape = new Shape(chart_1.getChart());
        selectionShape.setVisible(false);
        selectionShape.setStyle(ShapeStyle.RECTANGLE);
        selectionShape.setColor(Color.LIGHT_GRAY);

        // The four loops below create series 1-5 for archived copies, 6-10 for live lines, 11-15
        // hidden lines and 16-20 hidden point series, each group coloured per channel except the
        // grey archive.
        seriesCnt = 1;
        for (int i = 0; i < 5; i++) {
            seriesCnt++;
            createSeries(chart_1, AbstractFragment.ChartType.LINE, Color.LIGHT_GRAY);
        }
        //Serien Sensoren linien/Balken setzen chart_1.getChart().add Index 6-10
        for (int i = 0; i < 5; i++) {
            seriesCnt++;
            createSeries(chart_1, AbstractFragment.ChartType.LINE, new Color(app.getResources().getColor(color_aldelix[i])));
        }
        // Each group has five series, one per channel index 0 to 4, so index arithmetic elsewhere
        // assumes at most five channels.
        for (int i = 0; i < 5; i++) {
            seriesCnt++;
            createSeries(chart_1, AbstractFragment.ChartType.LINE, new Color(app.getResources().getColor(color_aldelix[i]))).setVisible(false);
        }
        //punktserien:
        for (int i = 0; i < 5; i++) {
            seriesCnt++;
            createSeries(chart_1, AbstractFragment.ChartType.POINT, new Color(app.getResources().getColor(color_aldelix[i]))).setVisible(false);
        }
    }

    /**
     * Builds a line or point series with the given colour and a pen width of 5; the code relies on
     * construction attaching the series to the chart. Any other type yields null.
     */
    private CustomPoint createSeries(TChart chart, AbstractFragment.ChartType type, Color color) {
        CustomPoint line = null;
        if (type == AbstractFragment.ChartType.LINE) {
            line = new Line(chart.getChart());
            line.setColor(color);
            line.getLinePen().setWidth(5);
        } else if (type == AbstractFragment.ChartType.POINT) {
            line = new Points(chart.getChart());
            line.setColor(color);
            line.getLinePen().setWidth(5);
        }
        return line;
    }


    /**
     * Builds a flat, headerless chart with fixed axes; zoom is off here and is enabled by
     * onCreateView afterwards.
     */
    private TChart createChart() {
        TChart chart = new TChart(getActivity());
        chart.getPanel().setBorderRound(2);
        chart.getAspect().setView3D(false);

        chart.getLegend().setVisible(false);
        chart.getZoom().setAllow(false);
        chart.getAxes().setVisible(true);
        chart.getWalls().getBack().setVisible(false);
        chart.getPanel().setColor(Color.WHITE);
        chart.getHeader().setVisible(false);

        chart.getAxes().getLeft().setAutomatic(false);
        chart.getAxes().getLeft().setMaximum(axisMinMaxFactor * getMaximum());
        chart.getAxes().getLeft().setMinimum(axisMinMaxFactor * getMinimum());
        chart.getAxes().getLeft().getLabels().setValueFormat("#,##0.00");
        chart.getAxes().getLeft().getLabels().setStyle(AxisLabelStyle.VALUE);

        chart.getAxes().getBottom().setAutomatic(false);
        double min = getSelectedXAxis() == 5 ? 0 : axisMinMaxFactor * getMinimum();
        double max = getSelectedXAxis() == 5 ? app.getDefaultXAxisRange() : axisMinMaxFactor * getMaximum();
        chart.getAxes().getBottom().setMaximum(max);
        chart.getAxes().getBottom().setMinimum(min);
        return chart;
    }

    @Override
    public TChart getChart() {
        return chart_1;
    }

    /**
     * Incremental redraw: appends only the points added since the previous call, moves or widens
     * the axes, and refreshes the current value label.
     */
    @Override
    public void updateChart(double activeChannelValue, Integer[] value, boolean fast, double... values) {
        if (mainActivity == null)
            return;
        // Calls are throttled to one every 100 ms unless fast is set, for example after an update
        // at 1000 ms a call at 1050 ms is dropped and one at 1101 ms runs.
        if (lastupdate + 100 < System.currentTimeMillis() || fast) {
            lastupdate =
                    System.currentTimeMillis();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A run that finds the lock set returns at once, and the lock is cleared at
                    // the end of each run.
                    if (updateChartLock)
                        return;
                    updateChartLock = true;
                    //Positions sind die x-Achsen-Wert zu den Y-Achsen Werten


                    if (MainApplication.isRecording || app.getMeasureKindOf() == MainApplication.MeasureKindOf.SINGLE || activeChannelValue == -1.12) {
                        // Drawing stops at the smallest last position among the selected channels,
                        // so all channels stay equally long on screen.
                        double lastx = getMaxx();
                        DoubleArrayListWithAverageAndPositions recPositions = app.getValuesArray().get(5);
                        // Channel 5's value array holds the recording positions; any other x
                        // channel supplies its leveled-out values as x data.
                        DoubleArrayListWithAverageAndPositions xValues = 5 == getSelectedXAxis() ? recPositions :
                                app.getValuesArray().get(getSelectedXAxis()).getValueArrayLeveledOut();


                        for (int channel = 0; channel < app.getChannelCount(); channel++) {
                            if (app.getSelected_channels()[channel]) {
                                currentseries = chart_1.getSeries(channel + 6);
                                Series currentseriesPoint = chart_1.getSeries(channel + 16);
                                mydata = app.getValuesArray().get(channel);
                                int l = mydata.getMinimizedLength();
                                ArrayList<Double> minxarr = mydata.getMinimizedPositions();

                                // Points beyond lastx are held back for a later call, but at least
                                // the first point stays.
                                while ((l - 1 > 0) && minxarr.get(l - 1) > lastx)
                                    l--;
                                // Points from lastindex up to l - 1 are appended, and each one is
                                // placed by finding its minimized x in the recording positions.
                                if (l - lastindex[channel] >= 1) {
                                    for (int i = lastindex[channel]; i < l; i++)
                                        if (i >= 0) {
                                            final double ydata = mydata.getMinimizedY(i);
                                            // indexOf does an exact match on the position value;
                                            // points whose x is not found are skipped rather than
                                            // drawn at a wrong place.
                                            int xIndex = recPositions.indexOf(mydata.getMinimizedX(i));
                                            int ptXIndex = recPositions.indexOf(mydata.getMinimizedX(i, AbstractFragment.ChartType.POINT));
                                            if (xIndex != -1 && ptXIndex != -1) {
                                                final double xData = xValues.get(xIndex);
                                                currentseries.add(xData, ydata);
                                                currentseriesPoint.add(xValues.get(ptXIndex), ydata);
                                            }
                                        }
                                }

                                // The next call starts again at the last point handled here.
                                lastindex[channel] = l - 1;
                                // The x channel's extremes are kept in maxX and minX for the axis
                                // logic below.
                                maxX = xValues.maxY;
                                minX = xValues.minY;
                            }
                        }
                        if (MainApplication.isRecording || mainActivity.isSingleRecording()) {
                            if (5 == getSelectedXAxis())  //Verschieben des Fensters
                            {
                                // With positions on x the window scrolls at a fixed width, for
                                // example a range of 10 and maxX 12.5 give an axis from 2.5 to
                                // 12.5.
                                if (bottom.getMaximum() < maxX) {
                                    bottom.setMinimum(maxX - app.getDefaultXAxisRange());
                                    bottom.setMaximum(maxX);
                                }
                            } else
                            {
                                // With another channel on x the axis only grows, scaled by
                                // axisMinMaxFactor.
                                if (bottom.getMaximum() < maxX) //Maximum nachziehen
                                    bottom.setMaximum(axisMinMaxFactor * maxX);
                                if (bottom.getMinimum() > minX)
                                    bottom.setMinimum(axisMinMaxFactor * minX);
                            }
                        }

                        // The y axis is refitted only when data leaves it, with 2% of the span as
                        // margin, for example minY -1 and maxY 9 give -1.2 to 9.2.
                        if (app.minY() < left.getMinimum() || app.maxY() > left.getMaximum()) {
                            double delta = Math.abs(app.minY() - app.maxY()) * 0.02;
                            left.setMinimum(app.minY() - delta);
                            left.setMaximum(app.maxY() + delta);
                            left.getLabels().setValueFormat("#,##0.00");
                            left.getLabels().setStyle(AxisLabelStyle.VALUE);
                            int size = left.maxLabelsWidth();
                            left.getLabels().setCustomSize(size);
                        }

                        setXaxesText(-1);

                        for (int channel = 0; channel < app.getChannelCount(); channel++) {
                            if (app.getSelected_channels()[channel]) {
                                currentseries = chart_1.getSeries(channel + 6);
                                Series currentseriesPoint = chart_1.getSeries(channel + 16);
                                showHideLinePoint(currentseries, currentseriesPoint, channel);
                            }
                        }

                    }

                    // Calls with no values, such as the initial redraw from onViewCreated, leave
                    // the current value label alone.
                    if (activityAttached && values.length > getActiveChannel()) {
                        ((TextView) layout.findViewById(R.id.CurrentChannelValue)).setText(app.getDecimalValue(values[getActiveChannel()]) + " " + app.getSensorUnit(getActiveChannel()));
                        ((TextView) layout.findViewById(R.id.CurrentChannelValue)).setTextColor(getResources().getColor(color_aldelix[getActiveChannel()]));
                    }
                    setLabelSpace(chart_1);

                    updateChartLock = false;
                }
            });
        }
    }

    /**
     * Reserves label space on both axes; both sizes are derived from the left axis's widest label.
     */
    private void setLabelSpace(TChart chart) {
        int left = chart.getAxes().getLeft().maxLabelsWidth() + 16;
        chart.getAxes().getLeft().getLabels().setCustomSize(left);
        int bottom = chart.getAxes().getLeft().maxLabelsWidth() - 20;
        chart.getAxes().getBottom().getLabels().setCustomSize(bottom);
    }

    /**
     * Largest maximum over the selected channels; with no channel selected it falls back to
     * channel 0's maximum.
     */
    private double getMaximum() {
        double maximum = app.getMax(0);
        boolean first = false;
        for (int channel = 0; channel < app.getChannelCount(); channel++) {
            if (app.getSelected_channels()[channel]) {
                if (!first) {
                    maximum = app.getMax(channel);
                    first = true;
                }
                maximum = Math.max(maximum, app.getMax(channel));
            }
        }
        return maximum;
    }

    private double getMinimum() {
        double minimum = app.getMin(0);
        boolean first = false;
        for (int channel = 0; channel < app.getChannelCount(); channel++) {
            if (app.getSelected_channels()[channel]) {
                if (!first) {
                    minimum = app.getMin(channel);
                    first = true;
                }
                minimum = Math.min(minimum, app.getMin(channel));
            }
        }
        return minimum;
    }

    /**
     * Plain holder for the four bounds returned by getDiagMinMax; the constructor always sets all
     * four.
     */
    private class DiagMinMax {
        public double maxx = Double.MAX_VALUE;
        public double minx = Double.MIN_VALUE;
        public double maxy = Double.MAX_VALUE;
        public double miny = Double.MIN_VALUE;

        public DiagMinMax(double minx, double maxx, double miny, double maxy) {
            this.maxx = maxx;
            this.minx = minx;
            this.maxy = maxy;
            this.miny = miny;
        }
    }

    /**
     * Starts from the application's extremes, but the first non-empty visible series among indices
     * 1 to 10 replaces each one, and later series can only widen it; with no such series the
     * application's values are returned.
     */
    private DiagMinMax getDiagMinMax() {
        double vmaxx = app.maxX();
        double vminx = app.minX();
        double vmaxy = app.maxY();
        double vminy = app.minY();
        boolean aminx = false;
        boolean amaxx = false;
        boolean amaxy = false;
        boolean aminy = false;
        // Indices 1 to 10 cover the archived and live line series, not the hidden or point series.
        for (int i = 0; i < 10; i++) {
            //x
            if (chart_1.getSeries(i + 1).getXValues().count != 0 && chart_1.getSeries(i + 1).getVisible() && (chart_1.getSeries(i + 1).getMaxXValue() > vmaxx || amaxx == false)) {
                vmaxx = chart_1.getSeries(i + 1).getMaxXValue();
                amaxx = true;
            }
            if (chart_1.getSeries(i + 1).getXValues().count != 0 && chart_1.getSeries(i + 1).getVisible() && (chart_1.getSeries(i + 1).getMinXValue() < vminx || aminx == false)) {
                vminx = chart_1.getSeries(i + 1).getMinXValue();
                aminx = true;
            }
            //y
            if (chart_1.getSeries(i + 1).getYValues().count != 0 && chart_1.getSeries(i + 1).getVisible() && (chart_1.getSeries(i + 1).getMaxYValue() > vmaxy || amaxy == false)) {
                vmaxy = chart_1.getSeries(i + 1).getMaxYValue();
                amaxy = true;
            }
            if (chart_1.getSeries(i + 1).getYValues().count != 0 && chart_1.getSeries(i + 1).getVisible() && (chart_1.getSeries(i + 1).getMinYValue() < vminy || aminy == false)) {
                vminy = chart_1.getSeries(i + 1).getMinYValue();
                aminy = true;
            }
        }
        return new DiagMinMax(vminx, vmaxx, vminy, vmaxy);
    }

    static boolean updateChartLock = false;

    /* *************************************************************
    *  B U T T O N   F U N K T I O N E S
    ***************************************************************/
    private void calculateAverage() {
        // Averages every value array, not only selected channels, and lists each one that is
        // non-empty and has a non-empty channel name.
        ArrayList<DoubleArrayListWithAverageAndPositions> dataArray = app.getValuesArray();
        String message = "";

        for (int i = 0; i < dataArray.size(); i++) {
            double sum = 0;
            for (double data : dataArray.get(i))
                sum += data;

            // The format pads the name to five characters and prints three decimals with the
            // default locale, so name A, average 2.5 and unit V give "A    =  2.500 V".
            if (dataArray.get(i).size() > 0) {
                double average = sum / dataArray.get(i).size();
                if (!"".equals(app.getChannelName(i)))
                    message += (i > 0 ? "\n" : "") + String.format("%-5s=  %.3f %s", app.getChannelName(i), average, app.getSensorUnit(i));
            }
        }

        SimpleYesNoDialog dlg = new SimpleYesNoDialog();
        dlg.setTitle(app.getResources().getString(R.string.averageString));
        dlg.setMessage(message);
        dlg.setButtonsListener(new SimpleYesNoDialog.Button[]{SimpleYesNoDialog.Button.OK}, new SimpleYesNoDialog.PublishAnswer());
        dlg.show(getFragmentManager(), "avg");
    }


    /**
     * Toggles between full screen and normal view by hiding or showing the activity's menus and
     * tinting the button green while full screen is on.
     */
    private void switchFullScreen(View b) {
        fullScreen = !fullScreen;

        TestActivity testActivity = TestActivity.getThat();
        int visibility = View.VISIBLE;
        int color = getResources().getColor(R.color.buttoncolor);

        if (fullScreen) {
            visibility = View.GONE;
            color = getResources().getColor(android.R.color.holo_green_dark);
        }

        testActivity.findViewById(R.id.main_menu).setVisibility(visibility);
        // The sub menu is touched only in landscape.
        if (Utils.isLandscape())
            testActivity.findViewById(R.id.sub_menu).setVisibility(visibility);
        testActivity.findViewById(R.id.selectView).setVisibility(visibility);
        testActivity.findViewById(R.id.mediaTools).setVisibility(visibility);

        ((ImageView) b).setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * Builds the layout, creates the chart and wires the buttons and listeners; the axes cached
     * here are used by prepare4Display and updateChart.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        app = getMainApplication();
        mainActivity = getMainActivity();

        layout = createLayout(inflater, R.layout.new_main_main_panel_measure_diagram, container, false);

        // Exactly five digital buttons are looked up, matching the five channel series groups.
        for (int i = 0; i < 5; i++) {
            digital_button[i] = (CompoundButton) layout.findViewById(digital_ids[i]);
            digital_button[i].setOnCheckedChangeListener(onCheckedChangeListener);
        }

        chart_1 = createChart();
        // The touch listener handles tool gestures first and forwards the rest to the chart, whose
        // in-chart multi-touch zoom is enabled next.
        chart_1.setOnTouchListener(onDiagramToolsTouchListener);
        chart_1.getChart().getZoom().setAllow(true);
        chart_1.getChart().getZoom().setZoomStyle(Zoom.ZoomStyle.INCHART_MULTI);

        left = chart_1.getAxes().getLeft();
        bottom = chart_1.getAxes().getBottom();



        ((LinearLayout) layout.findViewById(R.id.diagram)).addView(chart_1);

        // Only these three buttons act as toggle tools; all other buttons are one-shot actions in
        // onToolsClickListener.
        toolGroup = new ArrayList<>();
        toolGroup.add(R.id.imageViewBtn_icon_linie);

        toolGroup.add(R.id.imageViewBtn_icon_vermessen);
        toolGroup.add(R.id.imageViewBtn_icon_zoom);

        selectionTextView = (TextView) layout.findViewById(R.id.measure_selection_view);
        highlightValue(selectedChannel);


        layout.findViewById(R.id.imageViewBtn_icon_zoom).setOnClickListener(onToolsClickListener);
        layout.findViewById(R.id.imageViewBtn_icon_vermessen).setOnClickListener(onToolsClickListener);
        layout.findViewById(R.id.imageViewBtn_icon_linie).setOnClickListener(onToolsClickListener);

        layout.findViewById(R.id.imageViewBtn_icon_einpassen).setOnClickListener(onToolsClickListener);
        layout.findViewById(R.id.imageViewBtn_icon_mittelwert).setOnClickListener(onToolsClickListener);
        layout.findViewById(R.id.imageViewBtn_icon_glaetten).setOnClickListener(onToolsClickListener);


        layout.findViewById(R.id.imageViewBtn_icon_vollbild).setOnClickListener(onToolsClickListener);

        updateToolbarChannelSelVisi(toolVisibility, channelSelectionVisibility, false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SHOWBOBBELBROADCASTRECEIVER);
        intentFilter.addAction(HIDEBOBBELBROADCASTRECEIVER);
        // The handler field keeps the receiver from being registered twice when the shared
        // instance builds its view again.
        if (showAndHideBobbelHandler == null) {
            showAndHideBobbelHandler = new ShowAndHideBobbel();
            app.registerReceiver(showAndHideBobbelHandler, intentFilter);
        }

        return layout;
    }

    /**
     * Registered once in onCreateView and cleared in onDestroy so the next view creation registers
     * again.
     */
    private ShowAndHideBobbel showAndHideBobbelHandler = null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with the default range as the lowest possible last x; prepare4Display can only
        // raise it.
        double lastx = MainApplication.RANGE_X;
        resetCharts();
        lastx = prepare4Display(lastx);
        updateChart(-1.12, null, false);

        // With positions on x the view ends at the newest data and spans the default range, for
        // example a range of 10 with lastx 25 gives 15 to 25, and lastx 4 gives 0 to 10.
        double min = getSelectedXAxis() == 5 ? (lastx < app.getDefaultXAxisRange() ? 0 : lastx - app.getDefaultXAxisRange()) : axisMinMaxFactor * getMinimum();
        double max = getSelectedXAxis() == 5 ? (lastx < app.getDefaultXAxisRange() ? app.getDefaultXAxisRange() : lastx) : axisMinMaxFactor * getMaximum();

        bottom.setMinimum(min);
        bottom.setMaximum(max);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreateView.
        app.unregisterReceiver(showAndHideBobbelHandler);
        showAndHideBobbelHandler = null;
    }




//variablen für die Lininentools
    private ArrayList<Integer> toolGroup = null;
    /**
     * Id of the active toggle tool, or -1 when none is active.
     */
    private int tmpToolGroupCheckedId = -1;
    /**
     * Tool that the touch listener acts on; -1 or any id outside the tools means no tool handling.
     */
    int checkedRadioButtonId = -1;
    /**
     * Rectangle drawn by the zoom and measure tools, created in resetCharts.
     */
    private Shape selectionShape;
    private TextView selectionTextView;
    /**
     * Fixed end of the line being drawn or dragged; drawingEnd is the moving end and is null when
     * nothing is being dragged.
     */
    private SeriesXYPoint drawingStart;
    private SeriesXYPoint drawingEnd;
    /**
     * True while a drawn line and its equation are shown.
     */
    private boolean linetoolactive = false;
    /**
     * Set when the finger lifts after drawing, which blocks starting another line until the tool
     * is selected again.
     */
    private boolean toolfinished = false;
    /**
     * Whether a tool is active; the click listener removes tool series only in that case.
     */
    private boolean toolActivated = false;


    /**
     * A hidden channel shows neither series; otherwise either the line or the points are visible,
     * never both, and the channel used as x axis never shows points.
     */
    private void showHideLinePoint(Series currentseries, Series currentseriesPoint, int channel) {
        if (!app.isGlobalAppChannelHidden(channel)) {
            // Lines are used unless the measurement is single values or the display mode is
            // points.
            boolean lineVisible = (app.getMeasureKindOf() != MainApplication.MeasureKindOf.SINGLE && app.getDisplayKindOf() != MainApplication.DisplayKindOf.POINTS);
            currentseries.setVisible(lineVisible);
            if (channel != getSelectedXAxis())
                currentseriesPoint.setVisible(!lineVisible);
            else
                currentseriesPoint.setVisible(false);
        } else {
            currentseries.setVisible(false);
            currentseriesPoint.setVisible(false);
        }
    }

    /**
     * Mean of the value at current and its neighbours up to length - 1 steps away on each side,
     * skipping positions outside the list, so near an end fewer values are averaged.
     */
    private double getAverage(ArrayList<Double> values, int length, int current) {
        double value = values.get(current);
        int count = 0;
        // With length 2 only the direct neighbours are used, giving a window of at most three
        // values.
        for (int i = 1; i < length; i++) {
            if (current + i < values.size()) {
                value += values.get(current + i);
                count++;
            }
            if (current - i >= 0) {
                value += values.get(current - i);
                count++;
            }
        }
        return value / (count + 1);
    }

    /**
     * After recording stops, every selected non-empty channel's live line is redrawn from the
     * positions and leveled-out values.
     */
    @Override
    protected void measureRecordStop1() {
        super.measureRecordStop1();

        ArrayList<DoubleArrayListWithAverageAndPositions> mydata = app.getValuesArray();

        // Positions and values can differ in length, so both are cut to the shorter one, for
        // example 100 positions and 98 values use the first 98 of each.
        int y1length = app.positions.size();


        for (int channel = 0; channel < app.getChannelCount(); channel++) {
            if (mydata.get(channel).isEmpty() || !app.getSelected_channels()[channel])
                continue;

            chart_1.getSeries(channel + 6).clear();

            int y2length = mydata.get(channel).getValueArrayLeveledOut().size();

            if (y1length == y2length && y1length > 0)
                chart_1.getSeries(channel + 6).add(app.positions, mydata.get(channel).getValueArrayLeveledOut());
            else //Anzahl Positions und Y-Werte ungleich lang
            {
                final int minlen = Math.min(y1length, y2length);
                if (minlen > 0) {
                    // Copies of the sublists give the series its own lists rather than views into
                    // the shared data.
                    ArrayList<Double> xpos = new ArrayList<Double>(app.positions.subList(0, minlen));
                    ArrayList<Double> togetherwithxpos = new ArrayList<Double>(mydata.get(channel).getValueArrayLeveledOut().subList(0, minlen));

                    chart_1.getSeries(channel + 6).add(xpos, togetherwithxpos);
                }
            }
        }
    }

    /**
     * Like measureRecordStop1 but for every non-empty channel, selected or not, and without
     * trimming positions and values to equal length.
     */
    @Override
    protected void measureRecordStop2()
    {
        super.measureRecordStop2();

        ArrayList<DoubleArrayListWithAverageAndPositions> mydata = app.getValuesArray();

        for (int channel = 0; channel < app.getChannelCount(); channel++) {
            if (mydata.get(channel).isEmpty())
                continue;

            chart_1.getSeries(channel + 6).clear();

            chart_1.getSeries(channel + 6).add(app.positions, mydata.get(channel).getValueArrayLeveledOut());
        }
    }

    /**
     * Before a new recording, the current data of each selected, visible, non-empty channel is
     * copied into its grey archive series at channel+1, so it stays as a background curve.
     */
    @Override
    protected void measureRecordStart() {

        super.measureRecordStart();

        for (int channel = 0; channel < app.getChannelCount(); channel++) {
            if (app.getSelected_channels()[channel]) {
                if (!app.getValuesArray().get(channel).isEmpty() && !app.isGlobalAppChannelHidden(channel))
                    try {
                        chart_1.getSeries(channel + 1).add(app.positions, app.getValuesArray().get(channel).getValueArrayLeveledOut());
                    } catch (RuntimeException e) {
                        // A failing channel is logged and skipped, so the other channels are still
                        // archived.
                        Log.e("NewDiag:onRecStart", "Error archiving channel " + (1 + channel), e);
                    }
            }
        }
    }

    /**
     * Rebuilds all series and the axes on the UI thread whenever the number of visible channels
     * changes; this also removes any tool lines.
     */
    @Override
    public void updateNumberOfVisibleChannels(int count) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetMeasures();
                resetCharts();
                setActiveAnalogScaleChannel(count);
                chart_1.getAxes().getLeft().getTitle().setText(getAxesLeftTitle());
            }
        });
    }


    @Override
    public void setXaxesText(int xAChannel) {
        String text = app.getString(R.string.t_in_s);
        // Channel 5 on x means positions, labelled as time or as measurement number in single
        // mode.
        if (getSelectedXAxis() == 5) {
            if (app.getMeasureKindOf() == MainApplication.MeasureKindOf.SINGLE)
                text = app.getString(R.string.messwertnummer);

            // Only the first adapter returned by the map's values iterator is checked, and that
            // map's order decides which one it is.
            Iterator<AbstractSensorAdapter> itr = MainApplication.getMainApplication().getSensorAdapterArrayList().values().iterator();
            AbstractSensorAdapter sensorAdapter = (itr.hasNext() ? itr.next() : null);

            if (sensorAdapter != null && sensorAdapter.getSensorid() == 1096) {
                text = "V in ml";
            }
            chart_1.getAxes().getBottom().getTitle().setText(text);
        } else {
            text = app.getChannelName(getSelectedXAxis()) + " in ";
            text += app.getSensorUnit(getSelectedXAxis());
            chart_1.getAxes().getBottom().getTitle().setText(text);
        }
        // The left title is refreshed only when the given channel is the x axis channel; callers
        // here pass -1.
        if (xAChannel == getSelectedXAxis())
            chart_1.getAxes().getLeft().getTitle().setText(getAxesLeftTitle());
    }

    @Override
    public void setStatus(String status) {

    }


    /**
     * Only in portrait are the given visibilities stored; they are applied to the layout unless
     * always is true, and in landscape the call does nothing.
     */
    @Override
    public void updateToolbarChannelSelVisi(int toolVisi, int channelSelVisi, boolean always) {
        if (!Utils.isLandscape()) {
            toolVisibility = toolVisi;
            channelSelectionVisibility = channelSelVisi;

            if (!always) {
                layout.findViewById(R.id.toolGroup).setVisibility(toolVisibility);
                layout.findViewById(R.id.channel_selection_layout).setVisibility(channelSelectionVisibility);
            }
        }
    }

    // smallest last position among the selected channels
    private double getMaxx() {
        // Stays 0 when no selected channel has positions or when an exception occurs.
        double max = 0;
        try {
            final ArrayList<Double> maxvals = new ArrayList<>();
            for (int i = 0; i < app.getChannelCount(); i++) {
                if (app.getSelected_channels()[i] && i < app.getValuesArray().size() && app.getValuesArray().get(i).getMinimizedPositions().size() >= 1) {
                    maxvals.add(app.getValuesArray().get(i).getMinimizedPositions()
                            .get(app.getValuesArray().get(i).getMinimizedPositions().size() - 1)
                    );
                }
            }
            // For last positions 5.0 and 4.8 the result is 4.8, the point every selected channel
            // has reached.
            if (maxvals.size() > 0) {
                max = Collections.min(maxvals);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return max;
    }

    // pairs the x channel's values with this channel's values over the joined, sorted positions of both
    private Pair<ArrayList<Double>, ArrayList<Double>> getCorrectedPosVals(int channel, int xchannel) {
        // Returns empty lists, or whatever was collected so far, if an exception occurs.
        ArrayList<Double> xvals = new ArrayList<>();
        ArrayList<Double> yvals = new ArrayList<>();
        ArrayList<Double> data = null;
        ArrayList<Double> mydata = null;
        ArrayList<Double> positions = null;
        ArrayList<Double> mypositions = null;

        try {
            mypositions = app.getValuesArray().get(channel).getMinimizedPositions();
            mydata = app.getValuesArray().get(channel).getMinimizedData();

            // With channel 5 as x, the channel's own positions serve as both x values and lookup
            // positions.
            if (xchannel == 5) {
                data = mypositions;
                positions = data;
            } else {
                positions = app.getValuesArray().get(xchannel).getMinimizedPositions();
                data = app.getValuesArray().get(xchannel).getMinimizedData();
            }

            double max = getMaxx();

            // Joins both position sets, drops positions beyond getMaxx and sorts the rest.
            HashSet<Double> tmpHashSet = new HashSet<>();
            tmpHashSet.addAll(positions);
            tmpHashSet.addAll(mypositions);
            HashSet<Double> ttmpHashSet = new HashSet<>();
            for (Double double1 : tmpHashSet)
                if (double1 <= max) {
                    ttmpHashSet.add(double1);
                }


            tmpHashSet = ttmpHashSet;

            Double[] ardou = new Double[tmpHashSet.size()];
            tmpHashSet.toArray(ardou);
            Arrays.sort(ardou);

            ArrayList<Double> tmpposvals = new ArrayList<>(Arrays.asList(ardou));
            Double tmpdata;
            Double tmpmydata;
            int i = 0;
            int j = 0;
            int k = 0;

            // For each joined position, an index moves only when that position exists in its own
            // list, so the other side keeps its last known sample; x positions [0, 1, 2] and y
            // positions [0, 1.5, 2] give pairs at 0, 1, 1.5 and 2, where 1 uses the y from 0 and
            // 1.5 uses the x from 1.
            while (k < tmpposvals.size() && tmpposvals.get(k) <= max) {
                if (positions.indexOf(tmpposvals.get(k)) != -1) {
                    i = positions.indexOf(tmpposvals.get(k));
                }

                if (mypositions.indexOf(tmpposvals.get(k)) != -1) {
                    j = mypositions.indexOf(tmpposvals.get(k));
                }

                tmpdata = data.get(i);
                tmpmydata = mydata.get(j);

                // A pair whose x value already appears in xvals is added again only when the check
                // against the y stored at that x's first occurrence does not match.
                int posiny = xvals.indexOf(tmpdata);
                if (posiny != -1) {
                    if (yvals.get(posiny) != tmpmydata) {
                        xvals.add(data.get(i));
                        yvals.add(mydata.get(j));
                    }
                } else {
                    xvals.add(tmpdata);
                    yvals.add(tmpmydata);
                }
                k++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Pair<>(xvals, yvals);
    }

    /**
     * Shows or hides the wait indicator in response to the two broadcast actions defined below.
     */
    class ShowAndHideBobbel extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case SHOWBOBBELBROADCASTRECEIVER:
                    layout.findViewById(R.id.progressBarWait).setVisibility(View.VISIBLE);
                    break;
                case HIDEBOBBELBROADCASTRECEIVER:
                    layout.findViewById(R.id.progressBarWait).setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Action strings used in the filter registered in onCreateView.
     */
    public static final String SHOWBOBBELBROADCASTRECEIVER = "com_aldelix_measure_area_measure_New_Main_main_panel_measure_Diagramm_ShowBobbelBroadcastReceiver";
    public static final String HIDEBOBBELBROADCASTRECEIVER = "com_aldelix_measure_area_measure_New_Main_main_panel_measure_Diagramm_HideBobbelBroadcastReceiver";

}
