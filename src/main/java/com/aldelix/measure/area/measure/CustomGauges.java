/*
 * Needle gauge that the analog displays create on their chart; it only passes the chart to the
 * library's Gauges.
 */
package com.aldelix.measure.area.measure;

import com.talverex.teechart.IBaseChart;
import com.talverex.teechart.styles.Gauges;

/**
 * The analog display's needle gauge, added to the chart of the analog view it is built for. The
 * displays (MeasureRightFragment, New_Main_main_panel_measure_Analog) shape it into a quarter-circle
 * scale and move the needle.
 */
public class CustomGauges extends Gauges {

    public CustomGauges(IBaseChart chart) {
        super(chart);
    }
}
