/*
 * Shows live sensor readings in one of three views, chosen by currentScreen: a scrolling line
 * chart, a column of five numeric fields, or an analog gauge with a needle. It also lets the user
 * pick a sensor and a channel and start or stop recording. Sensor choice (built-in accelerometer,
 * discovered services with host and port, or a kind-2 device) goes through the selectSensor
 * overloads into MainApplication, whose callbacks come back through updateChart, setSensorId,
 * onSensorAttached and onSensorConnectionClosed. updateChart appends samples to the shared
 * per-channel value lists and redraws the visible view at most once per 100 ms. resetCharts
 * rebuilds a fixed series layout that the touch and toolbar tools address by index. Recording and
 * accelerometer flags live as statics in MainApplication and are shared with the rest of the app.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.AbstractSensorAdapter.ConnectionStatusListener;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.AvahiArrayAdapter;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.MainApplication.DoubleArrayListWithAverageAndPositions;
import com.aldelix.measure.MainApplication.MeasureKindOf;
import com.aldelix.measure.AldelixServiceInfoImpl;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.AnalogRangeSelectionDialog.AnalogRangeListener;
import com.aldelix.measure.area.measure.media.MediaFragment;
import com.talverex.teechart.TChart;
import com.talverex.teechart.Zoom;
import com.talverex.teechart.axis.Axis;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.styles.CustomPoint;
import com.talverex.teechart.styles.Gauges;
import com.talverex.teechart.styles.HandStyle;
import com.talverex.teechart.styles.Line;
import com.talverex.teechart.styles.PointerStyle;
import com.talverex.teechart.styles.Points;
import com.talverex.teechart.styles.Series;
import com.talverex.teechart.styles.SeriesXYPoint;
import com.talverex.teechart.styles.Shape;
import com.talverex.teechart.styles.ShapeStyle;

import java.util.ArrayList;
import java.util.HashMap;

import static com.aldelix.measure.MainApplication.RANGE_X;
import static com.aldelix.measure.MainApplication.accelerometerOn;
import static com.aldelix.measure.MainApplication.isRecording;
import static com.aldelix.measure.MainApplication.recordLastUpdateChart;
import static com.aldelix.measure.MainApplication.resetValue;

/**
 * Fragment/Layout for the displays of the measured values
 */

public class MeasureRightFragment extends AbstractFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, StatusUpdate, View.OnTouchListener, MainApplication.ModeWasSetListener {

    /**
     * Log tag used for the archive error in onCheckedChanged.
     */
    static final String TAG = "wilitest-MRightFrag";

    /**
     * Channel buttons of the numeric view, one per channel slot 0–4. All the id arrays here are
     * indexed by channel, so a position i always names the same channel across arrays.
     */
    public static final int[] digital_ids = new int[]{
            R.id.digital_button_1,
            R.id.digital_button_2,
            R.id.digital_button_3,
            R.id.digital_button_4,
            R.id.digital_button_5};
    private static final int[] values_value = new int[]{
            R.id.values_value_1,
            R.id.values_value_2,
            R.id.values_value_3,
            R.id.values_value_4,
            R.id.values_value_5};
    private static final int[] values_button = new int[]{
            R.id.values_button_1,
            R.id.values_button_2,
            R.id.values_button_3,
            R.id.values_button_4,
            R.id.values_button_5};
    private static final int[] values_name = new int[]{
            R.id.values_name_1,
            R.id.values_name_2,
            R.id.values_name_3,
            R.id.values_name_4,
            R.id.values_name_5};
    private static final int[] analog_ids = new int[]{
            R.id.analog_button_1,
            R.id.analog_button_2,
            R.id.analog_button_3,
            R.id.analog_button_4,
            R.id.analog_button_5};
    /**
     * Channel buttons of the chart view. onCheckedChanged treats button n of any of the three
     * arrays alike and maps it to channel n-1.
     */
    private final static int[] diagram_ids = new int[]{
            R.id.diagram_button_1,
            R.id.diagram_button_2,
            R.id.diagram_button_3,
            R.id.diagram_button_4,
            R.id.diagram_button_5};
    /**
     * Static, so it is shared by every instance in the process: the sensors menu is opened
     * automatically only on the first onCreateView.
     */
    static boolean firstUse = true;
    /**
     * Service chosen by the last successful position lookup in selectSensor(int); static, so it
     * outlives this fragment instance.
     */
    private static AldelixServiceInfoImpl serviceinfo;
    TChart chart_1;
    /**
     * Scratch references reused by the chart branch of updateChart while looping over channels.
     */
    private Series currentseries;
    ProgressDialog pDialog;
    View layout;
    private Gauges needle_1;
    private Shape selectionShape;
    private TextView selectionTextView;
    private RadioGroup toolGroup;
    private CompoundButton[] analog_button = new CompoundButton[5];
    private CompoundButton[] digital_button = new CompoundButton[5];
    private CompoundButton[] diagram_button = new CompoundButton[5];
    /**
     * Radio id that was checked after the previous onClick; comparing it with the current check
     * lets a second tap on the same tool uncheck it.
     */
    private int toolGroupCheckedId = -1;
    private CompoundButton recordButton;
    private MainApplication.DoubleArrayListWithAverageAndPositions mydata;
    /**
     * Time in ms of the last UI refresh in updateChart; refreshes closer than 100 ms are dropped,
     * while samples are still stored.
     */
    private long lastupdate = 0;
    /**
     * The three views keep separate active channels, and getActiveChannel picks the one for
     * currentScreen.
     */
    private int activeAnalogChannel = 0;
    private int activeDiagramChannel = 0;
    private int selectedDigital = 0;
    /**
     * Also selects which button array getActiveButtons returns; any value other than 1 or 2
     * behaves as the chart.
     */
    private int currentScreen = 0; // 0=chart1, 1=digital, 2=analog;
    /**
     * Set before a disconnect this fragment starts itself, so onSensorConnectionClosed does not
     * treat the close as a lost connection and fall back to the accelerometer.
     */
    private boolean expectingClose = false;
    /**
     * Per-channel gauge range picked in AnalogRangeSelectionDialog, with x as minimum and y as
     * maximum; when present it overrides the app range in loadAnimation. Cleared by resetMeasures.
     */
    private HashMap<Integer, PointF> needleDimensions = new HashMap<>();

    /**
     * True between the down event that places a new line and the next down event, which hides the
     * equation text.
     */
    private boolean linetoolactive = false;
    /**
     * toolfinished blocks starting a new line after a drag has ended, until onClick reactivates
     * the tool; toolActivated records whether a tool is currently checked.
     */
    private boolean toolfinished = false, toolActivated = false;
    /**
     * Two end points of the line-tool series being dragged. drawingEnd is non-null only during a
     * drag, and onTouch moves it with each event.
     */
    private SeriesXYPoint drawingStart;
    private SeriesXYPoint drawingEnd;
    private Axis left, bottom;
    /**
     * Set by setCheckedButton so the programmatic setChecked calls it makes do not re-enter
     * onCheckedChanged.
     */
    private boolean ignorebuttonchanges = false;

    /**
     * Inflates the view, records it with the activity and prepares the chart, the needle gauge and
     * all buttons. It then chooses the first view, connects to a sensor and fills the chart with
     * data already stored in MainApplication, so returning to this fragment shows the same curves.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        app = (MainApplication) getActivity().getApplication();

        layout = inflater.inflate(R.layout.measure_right, container, false);

        // Stored before any other setup because later code here reads back
        // mainActivity.getRightLayout().second.
        mainActivity.setRightLayout(new Pair<Fragment, View>(this, layout));
        if (mainActivity.getAppType().equals("grossanzeige")) {
            // Integer.MIN_VALUE means the right pane height has not been recorded yet, so this
            // sizing runs only once. The value view's text size is read after auto-size is
            // switched on and back off, then handed to setRTextSize, and the big-number views
            // start hidden until updateChart fills them.
            if (mainActivity.getHeightRight() == Integer.MIN_VALUE) {
                int hR = getActivity().findViewById(R.id.right).getLayoutParams().height;
                mainActivity.setHeightRight(hR);
                TextView textView = (TextView) layout.findViewById(R.id.values_grossanzeige_value);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);

                float txSize = textView.getTextSize();
                textView.setVisibility(View.INVISIBLE);

                textView = (TextView) layout.findViewById(R.id.values_grossanzeige_einheit);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                textView.setVisibility(View.VISIBLE);
                textView = (TextView) layout.findViewById(R.id.values_grossanzeige_komma);
                textView.setVisibility(View.INVISIBLE);
                textView = (TextView) layout.findViewById(R.id.values_grossanzeige_nachkomma);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                textView.setVisibility(View.INVISIBLE);
                mainActivity.setRTextSize(txSize);
                mainActivity.setRTextSize((View) null);
            }
            // The left pane height is reapplied on every creation in this app type, not only the
            // first.
            View lF = getActivity().findViewById(R.id.left);
            ViewGroup.LayoutParams lPL = lF.getLayoutParams();
            lPL.height = mainActivity.getHeightLeft();
            lF.setLayoutParams(lPL);
        }

        setHasOptionsMenu(true);

        // Chart 1
        chart_1 = createChart();
        // onTouch is installed before zoom is enabled, so the tools see each event first and only
        // pass it on to the chart at the end.
        chart_1.setOnTouchListener(this);
        chart_1.getChart().getZoom().setAllow(true);
        chart_1.getChart().getZoom().setZoomStyle(Zoom.ZoomStyle.INCHART_MULTI);
        left = chart_1.getAxes().getLeft();
        bottom = chart_1.getAxes().getBottom();
        LinearLayout l = (LinearLayout) layout.findViewById(R.id.chart);
        l.addView(chart_1);

        // Gauge sizes are designed for a 1200 px tall screen and scaled to the real height. For
        // example, at 1920 px scale is 1.6, so the chart rect runs from 480 to 1712 px and the
        // radius is 960 px.
        float scale = (float) getResources().getDisplayMetrics().heightPixels / 1200f;
        // Needle
        TChart chart_k = (TChart) layout.findViewById(R.id.needle);
        chart_k.getPanel().setColor(Color.WHITE);
        chart_k.getChart().setCustomChartRect(true);
        chart_k.getChart().getChartRect().setTop(Math.round(300f * scale));
        chart_k.getChart().getChartRect().setBottom(Math.round(1070f * scale));
        chart_k.getHeader().setVisible(false);

        // A TotalAngle of -90 with rotation 45 gives a quarter-circle dial. Tick lengths are
        // negative, and all pixel sizes go through the same scale.
        Gauges myneedle = new CustomGauges(chart_k.getChart());
        myneedle.setTotalAngle(-90.0);
        myneedle.setRotationAngle(45);
        myneedle.setCustomXRadius(Math.round(600f * scale));
        myneedle.setCustomYRadius(Math.round(600f * scale));
        myneedle.setHandDistance(0);
        myneedle.setHandStyle(HandStyle.TRIANGLE);
        myneedle.getBrush().setColor(Color.DARK_GRAY);
        myneedle.getVertAxis().getAxisPen().setWidth(Math.round(11f * scale));
        myneedle.getVertAxis().getMinorTicks().setLength(Math.round(-20f * scale));
        myneedle.getVertAxis().getMinorTicks().setWidth(Math.round(2f * scale));
        myneedle.getVertAxis().getMinorTicks().setColor(Color.BLACK);
        myneedle.getVertAxis().getTicks().setLength(Math.round(-25f * scale));
        myneedle.getVertAxis().getTicks().setWidth(Math.round(3f * scale));
        myneedle.getVertAxis().getTicks().setColor(Color.BLACK);
        myneedle.getVertAxis().getLabels().getFont().setSize(Math.round(20f * scale));
        needle_1 = myneedle;
        // Only the first touch-down opens the range dialog. Returning false leaves the event to
        // the gauge chart.
        chart_k.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
                    return false;
                // wholeRange is taken from the app range before a stored custom range replaces min
                // and max. This way the dialog always gets the full span even after the user has
                // narrowed it.
                int min = (int) app.getMin(getActiveChannel());
                int max = (int) app.getMax(getActiveChannel());
                int wholeRange = max - min;
                if (needleDimensions.get(getActiveChannel()) != null) {
                    min = (int) needleDimensions.get(getActiveChannel()).x;
                    max = (int) needleDimensions.get(getActiveChannel()).y;
                }
                // The lower bound passed uses activeAnalogChannel; the chosen range is stored
                // under getActiveChannel, which is the same channel while the analog view is
                // shown.
                new AnalogRangeSelectionDialog(getActivity(), min, max, (int) app.getMin(activeAnalogChannel), wholeRange,
                        new AnalogRangeListener() {
                            @Override
                            public void onRangeSet(PointF rangePoint) {
                                needleDimensions.put(getActiveChannel(), rangePoint);
                            }
                        })
                        .show(getActivity().getFragmentManager(), "rangeSelection");
                return false;
            }
        });

        //set onCheckedChangeListsners

        for (int i = 0; i < 5; i++) {
            // All three button sets are bound here even though only one layout is visible;
            // showScreen looks up and binds the set for the view it opens again.
            analog_button[i] = (CompoundButton) layout.findViewById(analog_ids[i]);
            analog_button[i].setOnCheckedChangeListener(this);
            digital_button[i] = (CompoundButton) layout.findViewById(digital_ids[i]);
            digital_button[i].setOnCheckedChangeListener(this);
            diagram_button[i] = (CompoundButton) layout.findViewById(diagram_ids[i]);
            diagram_button[i].setOnCheckedChangeListener(this);
        }
        recordButton = (CompoundButton) layout.findViewById(R.id.measure_record);
        // The checked state is set before the listener is attached, so restoring it does not start
        // or stop a recording.
        recordButton.setChecked(MainApplication.isRecording);
        recordButton.setOnCheckedChangeListener(this);
        toolGroup = (RadioGroup) layout.findViewById(R.id.measure_tools);
        selectionTextView = (TextView) layout.findViewById(R.id.measure_selection);
        layout.findViewById(R.id.measure_delete).setOnClickListener(this);
        layout.findViewById(R.id.measure_media_menu).setOnClickListener(this);
        layout.findViewById(R.id.measure_tools_select).setOnClickListener(this);
        layout.findViewById(R.id.measure_tools_zoom).setOnClickListener(this);
        layout.findViewById(R.id.measure_tools_line).setOnClickListener(this);
        layout.findViewById(R.id.measure_tools_smooth).setOnClickListener(this);
        layout.findViewById(R.id.measure_tools_average).setOnClickListener(this);
        layout.findViewById(R.id.measure_tools_fit).setOnClickListener(this);

        // Decide which display type (curve/digital/analog) to show depending on the app type
        if (mainActivity.getAppType().equals("grossanzeige")) {
            // This app type always opens on the numeric view, ignoring the last screen.
            showScreen(1);
        } else {
            showScreen(currentScreen);
        }

        // A sensor index passed in the arguments wins; otherwise selectLastSensor keeps the
        // current connection or falls back to a default sensor.
        if (getArguments() != null && getArguments().containsKey("sensor")) {
            selectSensor(getArguments().getInt("sensor"));
        } else {
            selectLastSensor();
        }

        // Add onclickListeners for selecting channels
        highlightValue(selectedDigital);
        for (int i = 0; i < 5; i++) {
            final int p = i;
            // Tapping a whole value row checks the matching channel button and highlights the row.
            // It also makes that channel active on the connected sensor, then refreshes the
            // measure range in the menu fragment if one exists.
            layout.findViewById(values_button[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckedButton(p);
                    highlightValue(p);

                    if (app.getWsAdapter() != null && app.getWsAdapter().getSensor() != null) {
                        app.getWsAdapter().getSensor().setActiveChannel(p);
                        MeasureMenuFragment layoutMMF = MeasureMenuFragment.getLayoutMMF();
                        if (layoutMMF != null) {
                            layoutMMF.updateMeasurerange();
                        }
                    }
                }
            });
        }
        // Refills the live series (index j+6) and point series (j+16) of each selected channel
        // from stored data. While recording, the minimized data is used; otherwise the full
        // positions list is used. lastindex then points at the last point already drawn, so
        // updateChart only appends newer ones.
        if (currentScreen == 0) {
            // Starts at RANGE_X and grows to the largest last X of any channel, so the bottom axis
            // shows the newest RANGE_X window. For example, a last X of RANGE_X+5 gives an axis
            // from 5 to RANGE_X+5.
            double range = RANGE_X;
            for (int j = 0; j < app.getChannelCount(); j++) {
                Series tempseries = chart_1.getSeries(j + 6);
                Series pointSeries = chart_1.getSeries(j + 16);
                tempseries.clear();
                if (app.getSelected_channels()[j]) {
                    if (isRecording) {
                        tempseries.add(app.getValuesArray().get(j).getMinimizedPositions(), app.getValuesArray().get(j).getMinimizedData());
                        pointSeries.add(createPointPosis(app.getValuesArray().get(j).getMinimizedPositions()), app.getValuesArray().get(j).getMinimizedData());
                        lastindex[j] = app.getValuesArray().get(j).getMinimizedLength() - 1;
                    } else {
                        tempseries.add(app.positions, app.getValuesArray().get(j));
                        pointSeries.add(createPointPosis(app.positions), app.getValuesArray().get(j));
                        lastindex[j] = app.positions.size() - 1;
                    }
                }
                if (app.getValuesArray().get(j).getLastMinimizedX() > range) {
                    range = app.getValuesArray().get(j).getLastMinimizedX();
                }
                showHideLinePoint(tempseries, pointSeries);
            }
            bottom.setMinimum(range < RANGE_X ? 0 : range - RANGE_X);
            bottom.setMaximum(range < RANGE_X ? RANGE_X : range);
        }

        // Registers this fragment for status callbacks from an adapter that may already be
        // connected.
        if (app.getWsAdapter() != null) {
            app.getWsAdapter().setStatusUpdateFunction(this);
        }
        if (firstUse) {
            firstUse = false;
            mainActivity.getLeftLayout().openSensorsMenu();
        }

        // Shows only one of the two record buttons, matching whether the app is in single-value or
        // continuous mode.
        if (!mainActivity.getAppType().equals("grossanzeige")) {
            if (app.getMeasureKindOf() == MeasureKindOf.SINGLE) {
                mainActivity.getRightLayout().second.findViewById(R.id.measure_record_single).setVisibility(View.VISIBLE);
                mainActivity.getRightLayout().second.findViewById(R.id.measure_record_continues).setVisibility(View.GONE);
            } else {
                mainActivity.getRightLayout().second.findViewById(R.id.measure_record_single).setVisibility(View.GONE);
                mainActivity.getRightLayout().second.findViewById(R.id.measure_record_continues).setVisibility(View.VISIBLE);
            }
        }

        return layout;
    }

    /**
     * Single mode shows the point series and hides the line series; any other mode does the
     * reverse.
     */
    private void showHideLinePoint(Series tempseries, Series pointSeries) {
        boolean isLine = app.getMeasureKindOf() != MainApplication.MeasureKindOf.SINGLE;
        tempseries.setVisible(isLine);
        pointSeries.setVisible(!isLine);
    }

    /**
     * The menu holding the view switch and save items is inflated in every app type except
     * grossanzeige.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!mainActivity.getAppType().equals("grossanzeige")) {
            getActivity().getMenuInflater().inflate(R.menu.measure_tablet, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * For sensor id 18, the chart and gauge menu items are redirected to the numeric view, so that
     * sensor only ever shows numbers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (app.getSensorid() == 18 && (id == R.id.diagram || id == R.id.analog)) {
            id = R.id.digital;
        }
        switch (id) {
            case R.id.digital:
                showScreen(1);
                break;
            case R.id.analog:
                showScreen(2);
                break;
            case R.id.diagram:
                showScreen(0);
                break;
            case R.id.save:
                createSaveFile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The view stays visible only when this fragment sits in the right container on a tablet;
     * otherwise it is GONE.
     */
    @Override
    public void onStart() {
        super.onStart();
        mainActivity.setTitle(R.string.measureTitleString);
        long weight = this.getId() == R.id.right && Utils.isTablet(this) ? View.VISIBLE : View.GONE;
        getView().setVisibility((int) weight);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called once a new mode/type of sensor is selected, fitting values have to be set, charts to reseted
     *
     * @param sensorAdapter
     */
    @Override
    public void modeWasSet(final AbstractSensorAdapter sensorAdapter) {
        // Every channel below getChannelCount becomes selected and the rest are deselected. All
        // five value lists are emptied before the UI work is posted.
        for (int i = 0; i < 5; i++) {
            app.getSelected_channels()[i] = i < app.getChannelCount();
            DoubleArrayListWithAverageAndPositions variable = app.getValuesArray().get(i);
            variable.clear();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetMeasures();
                setActiveAnalogScaleChannel(app.getChannelCount());
                // On error the user is alerted and selectPreviousSensor reconnects to a default or
                // keeps the current sensor.
                app.startSensorIdle(sensorAdapter, new ConnectionStatusListener() {

                    @Override
                    public void onStatusChanged(String status) {
                        if (status.equals("error")) {
                            buildAlertMessage(getString(R.string.measure_connect_error));
                            selectPreviousSensor();
                        }
                    }
                });
            }
        });
    }

    /**
     * Depending on the currentScreen (1:digital, 2:analog, otherwise chart), decide what view to show and prepare the features
     *
     * @param id
     */
    private void showScreen(int id) {
        // All three layouts are hidden first, so exactly one is visible afterwards.
        layout.findViewById(R.id.chart_layout).setVisibility(View.GONE);
        layout.findViewById(R.id.values_layout).setVisibility(View.GONE);
        layout.findViewById(R.id.analog_layout).setVisibility(View.GONE);
        // Must be set before getActiveButtons below, which reads it to return the button set of
        // the new view.
        currentScreen = id;
        switch (id) {
            case 1:
                layout.findViewById(R.id.values_layout).setVisibility(View.VISIBLE);
                for (int i = 0; i < 5; i++) {
                    digital_button[i] = (CompoundButton) layout.findViewById(digital_ids[i]);
                    digital_button[i].setOnCheckedChangeListener(this);
                }
                break;
            case 2:
                layout.findViewById(R.id.analog_layout).setVisibility(View.VISIBLE);
                for (int i = 0; i < 5; i++) {
                    analog_button[i] = (CompoundButton) layout.findViewById(analog_ids[i]);
                    analog_button[i].setOnCheckedChangeListener(this);
                }
                break;
            default:
                layout.findViewById(R.id.chart_layout).setVisibility(View.VISIBLE);
                for (int i = 0; i < 5; i++) {
                    diagram_button[i] = (CompoundButton) layout.findViewById(diagram_ids[i]);
                    diagram_button[i].setOnCheckedChangeListener(this);
                }
                // -1.12 tells updateChart to store nothing and only redraw the chart from stored
                // data. No values follow it, so the values array is empty and the numeric text is
                // left alone. The redraw is skipped if another refresh ran within the last 100 ms.
                updateChart(-1.12, null, false);
                break;
        }
        // A button is shown only when its channel is selected and exists on the current sensor.
        CompoundButton[] buttons = getActiveButtons();
        for (int i = 0; i < 5; i++) {
            buttons[i].setText(app.getChannelVariable(i));
            buttons[i].setVisibility(app.getSelected_channels()[i] && i < app.getChannelCount() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clean the array that stores the measured values
     */
    private void cleanValues() {
        // Also resets lastindex and the tracked maximum, so the next chart refresh starts drawing
        // from the first stored point.
        app.cleanValuesArray();
        resetLastindexAndMax();
    }

    /**
     * @param data,    the values
     * @param average, the neighbours up to this distance (exclusive) on each side are included
     * @param pos:     position to calculate the average value for
     * @return the average value of the data at postion pos
     */
    private double getAverage(ArrayList<Double> data, int average, int pos) {

        // Window of pos plus up to average-1 neighbours on each side, trimmed at the list ends.
        // With average 2 at pos 3 it is (d2+d3+d4)/3; at pos 0 it is (d0+d1)/2.
        double sum = data.get(pos);
        int count = 0;

        // For average of 1 or less the loop never runs and the value at pos is returned unchanged.
        for (int k = 1; k < average; ++k) {
            if (pos + k < data.size()) {
                sum += data.get(pos + k);
                count++;
            }
            if (pos - k >= 0) {
                sum += data.get(pos - k);
                count++;
            }
        }

        // count holds only the neighbours, so the +1 adds pos itself to the divisor.
        return sum / (count + 1);
    }

    /**
     * Smooth the current values of a channel and redraw it if the channel is selected
     *
     * @param channel
     * @param power,  how many dataValues are taken into account for calculating the new values
     */
    private void smoothChannel(int channel, int power) {

        // Changes the shared stored list in place, so the smoothing is kept in later saves and
        // redraws.
        ArrayList<Double> data = app.getValuesArray().get(channel);
        int length = data.size();
        // Lists with fewer than three values are left unsmoothed.
        if (length < 3) {
            return;
        } else {
            // Because values are overwritten front to back, position i averages with the already
            // smoothed value at i-1 and the raw value at i+1.
            for (int i = 0; i < length; ++i) {
                data.set(i, getAverage(data, power, i));
            }
            // Only the live series (channel + 6) is redrawn, against the full positions list.
            if (app.getSelected_channels()[channel]) {
                chart_1.getSeries(channel + 6).clear();

                chart_1.getSeries(channel + 6).add(app.positions, data);
            }

        }
    }

    /**
     * Handles the tool radio buttons, delete and media. Every click, whatever the view, ends in
     * the shared check-and-toggle step at the bottom.
     */
    @Override
    public void onClick(View v) {
        // A null view maps to id 0, which matches no branch but still runs the toggle step below.
        int id = (v == null) ? 0 : v.getId();
        if (id == R.id.measure_delete) {
            // Delete is ignored while recording, in either continuous or single mode.
            if (!MainApplication.isRecording && !mainActivity.isSingleRecording()) {
                AbstractSensorAdapter sensorAdapter = app.getWsAdapter();
                if (sensorAdapter != null && sensorAdapter.getSensor() != null) {
                    sensorAdapter.getSensor().clearValues();
                }
                cleanValues();
                resetMeasures();
            }
        } else if (id == R.id.measure_tools_fit) {
            // Fit: sets both axes to the data of series 1 through 10 with a 2% margin, then
            // removes any line-tool series and hides the selection.
            Axis bottomAxis = chart_1.getAxes().getBottom();
            Axis leftAxis = chart_1.getAxes().getLeft();
            // done moves from 0 to 3 during the first pass, so series 1 seeds maxX, maxY and minY,
            // and later series can only widen them.
            int done = 0;
            double maxX = app.right, maxY = app.maxY(), minY = app.minY();
            for (int i = 0; i < 10; i++) {
                if (chart_1.getSeries(i + 1).getMaxXValue() > maxX || done == 0) {
                    maxX = chart_1.getSeries(i + 1).getMaxXValue();
                    done = 1;
                }
                if (chart_1.getSeries(i + 1).getMaxYValue() > maxY || done == 1) {
                    maxY = chart_1.getSeries(i + 1).getMaxYValue();
                    done = 2;
                }
                if (chart_1.getSeries(i + 1).getMinYValue() < minY || done == 2) {
                    minY = chart_1.getSeries(i + 1).getMinYValue();
                    done = 3;
                }
            }
            bottomAxis.setAutomatic(false);
            // The bottom axis never shrinks below RANGE_X. For example, maxX 50 gives a maximum of
            // 51 if that exceeds RANGE_X.
            bottomAxis.setMaximum(Math.max(maxX + maxX * .02, MainApplication.RANGE_X));
            bottomAxis.setMinimum(0);
            leftAxis.setAutomatic(false);
            // With maxY 10 and minY 0 the margin is 0.2, giving an axis from -0.2 to 10.2.
            double diff = .02 * (maxY - minY);
            leftAxis.setMaximum(maxY + diff);
            leftAxis.setMinimum(minY - diff);
            if (toolActivated) {
                // Removes line-tool series; indices above 20 are removed from the end so lower
                // indices stay valid.
                for (int i = chart_1.getSeriesCount() - 1; i > 20; i--) {
                    chart_1.getChart().removeSeries(chart_1.getSeries(i));
                }
            }
            selectionShape.setVisible(false);
            selectionTextView.setVisibility(View.GONE);
        } else if (id == R.id.measure_tools_average) {
            // Toggles series 1 through 12: the five archive curves, the five live curves and the
            // first two of the hidden line series.
            for (int i = 1; i < 13; i++) {
                Series series = chart_1.getSeries(i);
                series.setVisible(!series.getVisible());
            }
        } else if (id == R.id.measure_tools_select || id == R.id.measure_tools_zoom ||
                id == R.id.measure_tools_line) {
            // Choosing the line tool again removes the previous line, if a tool was active.
            if (id == R.id.measure_tools_line) {
                if (toolActivated) {
                    for (int i = chart_1.getSeriesCount() - 1; i > 20; i--) {
                        chart_1.getChart().removeSeries(chart_1.getSeries(i));
                    }

                }
            }
            // Switching tools always hides the old selection rectangle and its readout.
            selectionShape.setVisible(false);
            selectionTextView.setVisibility(View.GONE);
        } else if (id == R.id.measure_tools_smooth) {
            // Each channel is smoothed with a window of one neighbour per side.
            for (int i = 0; i < app.getChannelCount(); i++) {
                smoothChannel(i, 2);
            }
        } else if (id == R.id.measure_media_menu) {
            mainActivity.setLeft(new MediaFragment());
        }
        // A tap on the tool that was already checked unchecks it and turns the tool off. Any other
        // tap marks a tool active and allows a new line to be drawn.
        if (toolGroupCheckedId == toolGroup.getCheckedRadioButtonId()) {
            toolGroup.clearCheck();
            toolActivated = false;
        } else {
            toolActivated = true;
            toolfinished = false;
        }

        // Records the state after the toggle, so unchecking leaves the stored id as -1 from
        // RadioGroup.
        toolGroupCheckedId = toolGroup.getCheckedRadioButtonId();

    }


    /**
     * Runs each chart touch through the checked tool before passing it to the chart itself. select
     * and zoom drag a rectangle; line places and drags a two-point line. Any drag of a line end
     * works whatever tool is checked.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        Axis bottomAxis = chart_1.getAxes().getBottom();
        Axis leftAxis = chart_1.getAxes().getLeft();
        // Converts the touch from screen pixels into chart data coordinates on the two axes.
        double x = bottomAxis.calcPosPoint(Math.round(event.getX()));
        double y = leftAxis.calcPosPoint(Math.round(event.getY()));
        // pixelDistance is compared with data-unit distances below. The two offsets shift the
        // dragged line end away from the touch point.
        float pixelDistance = 3;
        float pixelSpaceBetweenTouchAndPoint = 100f;
        float pixelSpaceBetweenTouchAndPointY = 10f;

        switch (toolGroup.getCheckedRadioButtonId()) {
            case R.id.measure_tools_zoom:
            case R.id.measure_tools_select:
                // Select snaps the touch to the nearest point of every series, including the shape
                // and any line series. The distance mixes X and Y data units.
                if (toolGroup.getCheckedRadioButtonId() == R.id.measure_tools_select) {
                    double minDist = Double.MAX_VALUE;
                    double newX = x;
                    double newY = y;
                    for (int i = 0; i < chart_1.getSeriesCount(); i++) {
                        Series s = chart_1.getSeries(i);
                        for (int a = 0; a < s.getCount(); a++) {
                            SeriesXYPoint point = s.getPoint(a);
                            double dx = point.getX();
                            double dy = point.getY();
                            double distance = Math.hypot(dx - x, dy - y);
                            if (distance < minDist) {
                                minDist = distance;
                                newX = dx;
                                newY = dy;
                            }

                        }
                    }
                    x = newX;
                    y = newY;
                }

                // new selection
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // seems to be a completely new selection, start new one
                    selectionShape.setX0(x);
                    // On ACTION_DOWN the first corner is fixed; every later event only moves the
                    // second corner below.
                    selectionShape.setY0(y);
                    selectionShape.setVisible(true);
                }

                selectionShape.setX1(x);
                selectionShape.setY1(y);

                // The readout shows both corners and their differences, formatted by
                // getDecimalValue.
                if (toolGroup.getCheckedRadioButtonId() == R.id.measure_tools_select) {
                    selectionTextView.setText("X1:" + app.getDecimalValue(selectionShape.getX0()) + "  X2:" +
                            app.getDecimalValue(selectionShape.getX1()) + "  ΔX:" +
                            app.getDecimalValue(selectionShape.getX1() - selectionShape.getX0()) + "\nY1:" +
                            app.getDecimalValue(selectionShape.getY0()) + "  Y2:" +
                            app.getDecimalValue(selectionShape.getY1()) + "  ΔY:" +
                            app.getDecimalValue(selectionShape.getY1() - selectionShape.getY0())
                    );
                    selectionTextView.setVisibility(View.VISIBLE);
                }

                // Zoom applies on finger up, taking min and max of the corners so any drag
                // direction works.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (toolGroup.getCheckedRadioButtonId() == R.id.measure_tools_zoom) {
                        selectionShape.setVisible(false);
                        chart_1.getAxes().getBottom().setMaximum(Math.max(selectionShape.getX0(),
                                selectionShape.getX1()));
                        chart_1.getAxes().getBottom().setMinimum(Math.min(selectionShape.getX0(),
                                selectionShape.getX1()));
                        chart_1.getAxes().getLeft().setMaximum(Math.max(selectionShape.getY0(),
                                selectionShape.getY1()));
                        chart_1.getAxes().getLeft().setMinimum(Math.min(selectionShape.getY0(),
                                selectionShape.getY1()));

                        // Simulates a tap on the checked tool. Since the id equals
                        // toolGroupCheckedId, onClick unchecks it, so each zoom is a one-shot.
                        onClick(toolGroup.findViewById(toolGroup.getCheckedRadioButtonId()));
                    }
                }
                return true;
            case R.id.measure_tools_line:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // After a finished line, further downs do nothing until the tool is
                    // reselected, apart from the end-pickup search below.
                    if (toolfinished)
                        break;
                    // A down while a line is active only hides the equation; the line stays on the
                    // chart.
                    if (linetoolactive) {
                        selectionTextView.setVisibility(View.GONE);
                        linetoolactive = false;
                    } else {

                        double startX = x;
                        double startY = y;

                        // Removes any earlier line-tool series (index 21 and up) so only one drawn
                        // line exists at a time.
                        for (int i = chart_1.getSeriesCount() - 1; i > 20; i--) {
                            chart_1.getChart().removeSeries(chart_1.getSeries(i));
                        }
                        Line newSer;
                        // The new series lands at index 21 or above because resetCharts created
                        // indices 0–20.
                        newSer = (Line) createSeries(chart_1, ChartType.LINE, Color.BLACK);
                        newSer.getPointer().setStyle(PointerStyle.CROSS);
                        newSer.getPointer().setColor(Color.BLACK);
                        newSer.getPointer().setVisible(true);
                        newSer.getPointer().setVertSize(15);
                        newSer.getPointer().setHorizSize(15);
                        // Both points start at the touch position. Holding the returned points
                        // lets later events move the end point directly.
                        drawingStart = newSer.getPoint(newSer.add(startX, startY));
                        drawingEnd = newSer.getPoint(newSer.add(startX, startY));
                        linetoolactive = true;
                    }

                }
                break;
            default:
                break;
        }

        // Recomputed with the touch moved 100 px left and 10 px up, so the moved end is not hidden
        // under the finger.
        x = bottomAxis.calcPosPoint(Math.round(event.getX() - pixelSpaceBetweenTouchAndPoint));
        y = leftAxis.calcPosPoint(Math.round(event.getY() - pixelSpaceBetweenTouchAndPointY));

        // A non-null drawingEnd means a drag is in progress, whichever tool is checked.
        if (drawingEnd != null) {
            drawingEnd.setX(x);
            drawingEnd.setY(y);
            // Lifting the finger ends the drag and sets toolfinished, so the next down cannot
            // start a new line.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                drawingEnd = null;
                toolfinished = true;
            }

            // A vertical line (equal X) skips the equation and leaves the previous text.
            double x0 = drawingStart.getX();
            double y0 = drawingStart.getY();
            if (x != x0) {

                // Slope and intercept of the line through both ends. For example, (0,1) to (2,5)
                // gives slope 2 and intercept 1, shown as "y=2x+1"; a negative intercept keeps its
                // own minus sign, such as "y=2x-3".
                double tmp = (y - y0) / (x - x0);
                double b = y0 - x0 * tmp;
                selectionTextView.setText("y=" + app.getDecimalValue(tmp) + ((b < 0) ? "x" : "x+") + app.getDecimalValue(b));
                selectionTextView.setVisibility(View.VISIBLE);
            }

            return true;
        } else {
            // With no drag in progress, an existing line end within pixelDistance (chart units) of
            // the shifted touch can be picked up again. Series are searched from the newest down
            // to index 21, the first line-tool series.
            for (int i = chart_1.getSeriesCount() - 1; i > 20; i--) {
                Series s = chart_1.getSeries(i);
                for (int a = s.getCount() - 1; a >= 0; a--) {
                    SeriesXYPoint point = s.getPoint(a);
                    double dx = point.getX();
                    double dy = point.getY();
                    double distance = Math.hypot(x - dx, y - dy);
                    if (distance < pixelDistance) {
                        // a ^ 1 flips 0 and 1, so the other point of the two-point line becomes
                        // the fixed start.
                        drawingStart = s.getPoint(a ^ 1);
                        drawingEnd = point;
                        return true;
                    }
                }
            }
        }
        // Events no tool consumed go to the chart's own touch handling, such as its in-chart zoom.
        // A NullPointerException from it is logged and the event reported as not handled.
        try {
            return chart_1.onTouch(v, event);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Select a button on the display (1./2./...)
     *
     * @param position
     */
    private void setCheckedButton(int position) {
        // Checks only the button at position in the visible set and unchecks the rest, making the
        // set act like a radio group.
        CompoundButton[] buttons = getActiveButtons();
        // Without this flag each setChecked would re-enter onCheckedChanged and recurse back into
        // this method.
        ignorebuttonchanges = true;
        for (int i = 0; i < 5; i++) {
            buttons[i].setChecked(i == position);
        }
        ignorebuttonchanges = false;
    }


    /**
     * Handle the channel selection buttons and the record button.
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ids of all fifteen channel buttons; only changes of these, not the record button,
        // refresh the menu's measure range at the end.
        final int[] colors = new int[]{
                R.id.analog_button_1,
                R.id.analog_button_2,
                R.id.analog_button_3,
                R.id.analog_button_4,
                R.id.analog_button_5,
                R.id.digital_button_1,
                R.id.digital_button_2,
                R.id.digital_button_3,
                R.id.digital_button_4,
                R.id.digital_button_5,
                R.id.diagram_button_1,
                R.id.diagram_button_2,
                R.id.diagram_button_3,
                R.id.diagram_button_4,
                R.id.diagram_button_5};
        // Ignores the check changes caused by setCheckedButton itself.
        if (ignorebuttonchanges) {
            return;
        }
        // Button n of any set selects channel n-1. Because setCheckedButton rechecks it,
        // unchecking the active button checks it again.
        switch (buttonView.getId()) {
            case R.id.digital_button_1:
            case R.id.diagram_button_1:
            case R.id.analog_button_1:
                // setActiveAnalogScaleChannel is posted to the UI thread and then picks the newly
                // checked channel as the active one.
                setCheckedButton(0);
                setActiveAnalogScaleChannel(app.getChannelCount());
                break;
            case R.id.analog_button_2:
            case R.id.digital_button_2:
            case R.id.diagram_button_2:
                setCheckedButton(1);
                setActiveAnalogScaleChannel(app.getChannelCount());
                break;
            case R.id.analog_button_3:
            case R.id.digital_button_3:
            case R.id.diagram_button_3:
                setCheckedButton(2);
                setActiveAnalogScaleChannel(app.getChannelCount());
                break;
            case R.id.analog_button_4:
            case R.id.digital_button_4:
            case R.id.diagram_button_4:
                setCheckedButton(3);
                setActiveAnalogScaleChannel(app.getChannelCount());
                break;
            case R.id.analog_button_5:
            case R.id.digital_button_5:
            case R.id.diagram_button_5:
                setCheckedButton(4);
                setActiveAnalogScaleChannel(app.getChannelCount());
                break;
            // Record button: unchecked stops recording and redraws the full data; checked archives
            // the current curves and starts a new recording.
            case R.id.measure_record:
                // Reads the button state rather than isChecked, which holds the same value.
                if (!buttonView.isChecked()) {
                    isRecording = false;
                    updateChart(-1.12, null, false);
                    // Resets the tracked chart maximum so the next recording scrolls from the
                    // start.
                    maxX = 0;

                    // With the accelerometer on, no sensor is told to stop and the curves are
                    // redrawn at once in the else branch below.
                    if (!accelerometerOn) {
                        app.stopSensorRecord(null, new ConnectionStatusListener() {

                            @Override
                            public void onStatusChanged(String status) {
                                if (status.equalsIgnoreCase("error")) {
                                    buildAlertMessage(getString(R.string.measure_connect_error));
                                    selectPreviousSensor();
                                } else if (status.equalsIgnoreCase("success")) {
                                    // After a successful stop the sensor goes back to idle
                                    // streaming, and each selected non-empty channel is redrawn
                                    // from the full stored data.
                                    app.startSensorIdle(null, new ConnectionStatusListener() {
                                        @Override
                                        public void onStatusChanged(String status) {
                                            if (status.equalsIgnoreCase("error")) {
                                                buildAlertMessage(getString(R.string.measure_connect_error));
                                                selectPreviousSensor();
                                            }
                                        }
                                    });
                                    ArrayList<DoubleArrayListWithAverageAndPositions> data = app.getValuesArray();
                                    final int positionsize = app.positions.size();

                                    for (int i = 0; i < app.getChannelCount(); i++) {
                                        if (!data.get(i).isEmpty() && app.getSelected_channels()[i]) {
                                            chart_1.getSeries(i + 6).clear();
                                            int channelsize = data.get(i).size();

                                            // If positions and channel lengths differ, only the
                                            // common prefix is drawn. For example, 100 positions
                                            // and 98 values give 98 points.
                                            if (positionsize == channelsize && positionsize > 0) {
                                                chart_1.getSeries(i + 6).add(app.positions, data.get(i));
                                            } else {
                                                int lowersize = Math.min(positionsize, channelsize);

                                                if (lowersize > 0) {
                                                    ArrayList<Double> positionsubList = new ArrayList<Double>(
                                                            app.positions.subList(0, lowersize));
                                                    ArrayList<Double> datasubList = new ArrayList<Double>(
                                                            data.get(i).subList(0, lowersize));
                                                    chart_1.getSeries(i + 6).add(positionsubList, datasubList);
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        });
                    } else {
                        // Accelerometer path: redraws every non-empty channel, whether selected or
                        // not, against the full positions list.
                        ArrayList<DoubleArrayListWithAverageAndPositions> data = app.getValuesArray();

                        for (int i = 0; i < app.getChannelCount(); i++) {
                            if (!data.get(i).isEmpty()) {
                                chart_1.getSeries(i + 6).clear();
                                chart_1.getSeries(i + 6).add(app.positions, data.get(i));
                            }

                        }
                    }
                } else {
                    // Needs either the accelerometer or an adapter with a sensor. Otherwise a
                    // toast is shown and the button is unchecked.
                    if (!accelerometerOn && (app.getWsAdapter() == null || app.getWsAdapter().getSensor() == null)) {
                        Toast.makeText(app.getApplicationContext(), R.string.noSensorConnectedToWiLi, Toast.LENGTH_LONG).show();
                        // This setChecked(false) calls back into this method and runs the stop
                        // branch above before the return here.
                        buttonView.setChecked(false);
                        return;
                    }

                    // Gives all five lists the window length, the sample rate and the chart width
                    // in pixels before any new data arrives.
                    for (int i = 0; i < 5; i++) {
                        app.getValuesArray().get(i).setRange(RANGE_X, app.getSampleRateInHz(), chart_1.getWidth());
                    }
                    // Pops every MeasureMenuFragment from the left pane before recording starts.
                    while (getFragmentManager().findFragmentById(R.id.left) instanceof MeasureMenuFragment) {
                        getFragmentManager().popBackStackImmediate();
                    }
                    // Set before resetCharts so the archive copy and the next updateChart see an
                    // active recording.
                    isRecording = true;
                    resetCharts();
                    // Copies the previous data of each selected channel into its grey archive
                    // series (index i+1) on the fresh chart, then clears the stored values for the
                    // new run.
                    for (int i = 0; i < app.getChannelCount(); i++) {
                        if (app.getSelected_channels()[i] && !app.getValuesArray().get(i).isEmpty()) {
                            try {
                                chart_1.getSeries(i + 1).add(app.positions, app.getValuesArray().get(i));
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error archiving channel " + (i + 1), e);
                            }

                        }
                    }
                    cleanValues();
                    if (!accelerometerOn) {
                        // If the start fails, the button and the flag are reset. setChecked(false)
                        // also runs the stop branch of this method.
                        app.startSensorRecord(null, new ConnectionStatusListener() {
                            @Override
                            public void onStatusChanged(String status) {
                                if (status.equalsIgnoreCase("error")) {
                                    buildAlertMessage(getString(R.string.measure_connect_error));
                                    selectPreviousSensor();
                                    recordButton.setChecked(false);
                                    isRecording = false;
                                }
                            }
                        });

                    }
                    // Marks the start time and makes the next chart update due at once.
                    MainApplication.startRecordTime = System.currentTimeMillis();
                    recordLastUpdateChart = 0;
                }
        }
        // The menu's measure range is refreshed only after a channel button change and only if the
        // menu fragment exists.
        MeasureMenuFragment layoutMMF = MeasureMenuFragment.getLayoutMMF();
        boolean flag = false;
        int bId = buttonView.getId();

        for (int checkId : colors) {
            flag |= bId == checkId;
        }

        if (flag && layoutMMF != null) {
            layoutMMF.updateMeasurerange();
        }

    }

    /**
     * Update the needle of the analog display
     *
     * @param value:   value to show
     * @param channel: number of the channel
     */
    private void loadAnimation(float value, final int channel) {
        // Sets the gauge scale for channel and moves the needle to value. It uses the app's range
        // and increment, or a custom range from needleDimensions with its own tick spacing.
        int steps;
        double startAngle, stopAngle, inc;

        // Defaults from the app: increment, minor tick count and the range ends. The ends are
        // values on the scale, not angles.
        inc = app.getIncrement(channel);
        steps = app.getMinorTicks(channel);
        startAngle = app.getMin(channel);
        stopAngle = app.getMax(channel);
        if (needleDimensions.get(channel) != null) {
            startAngle = needleDimensions.get(channel).x;
            stopAngle = needleDimensions.get(channel).y;
            // Range is truncated to whole units, so a custom span below 1 keeps the app increment.
            int range = (int) (stopAngle - startAngle);

            // Counts down and keeps the last match, so inc becomes the smallest divisor of range
            // giving at most ten steps. For range 20: 10, 5, 4 and 2 match and 1 does not (20
            // steps), so inc is 2.
            for (int t = range / 2; t > 0; t--) {
                if (range % t == 0 && range / t < 11) {
                    inc = t;
                }
            }
            // Minor ticks appear only when the scale starts at zero or is symmetric; otherwise
            // steps is 0.
            if (startAngle != 0 && Math.abs(startAngle) != Math.abs(stopAngle)) {
                steps = 0;
            } else {
                // Ticks per increment by its value: 5 or 10 give 4, multiples of 4 give 3,
                // multiples of 3 give 2, and others give 1. For range 0 to 20 with inc 2, steps is
                // 1.
                switch ((int) inc) {
                    case 5:
                    case 10:
                        steps = 4;
                        break;
                    case 4:
                    case 8:
                    case 12:
                        steps = 3;
                        break;
                    case 3:
                    case 6:
                    case 9:
                        steps = 2;
                        break;
                    default:
                        steps = 1;
                        break;

                }
            }
        }

        // make a scale crossing zero symmetric
        if (startAngle < 0 && stopAngle > 0 && Math.abs(startAngle) != Math.abs(stopAngle)) {
            // For example, -5 to 20 becomes -20 to 20, so zero sits at the middle of the dial.
            double signStart = Math.signum(startAngle), signStop = Math.signum(stopAngle);
            double max = Math.max(Math.abs(startAngle), Math.abs(stopAngle));
            startAngle = signStart * max;
            stopAngle = signStop * max;
        }
        needle_1.setMinimum(startAngle);
        needle_1.setMaximum(stopAngle);
        needle_1.getVertAxis().setIncrement(inc);
        needle_1.getVertAxis().setMinorTickCount(steps);

        // The needle may exceed the top by 10% of the span but never goes below the start. On -20
        // to 20 the cap is 24.
        double diff = stopAngle - startAngle;
        double maxValue = stopAngle + 0.1 * diff;

        if (value > maxValue)
            value = (float) maxValue;
        else if (value < startAngle)
            value = (float) startAngle;

        needle_1.setValue(value);
    }

    /**
     * Reset numberfield of all fields to black, font size to standard and highlight the current selected digital field with
     * aldelix color and increase it's font size
     *
     * @param channel The new value to be highlighted
     */
    @Override
    protected void highlightValue(int channel) {
        // Two colors come from the big display color scheme: scheme 0 uses a fixed light grey
        // background, and any other scheme uses both configured colors.
        int phywefontbla, backgroundcolor;
        selectedDigital = channel;

        // Also stores channel as the selected numeric channel, which getActiveChannel returns on
        // the numeric view.
        if (GrossanzeigeConfig.colorscheme == 0) {
            phywefontbla = getResources().getColor(GrossanzeigeConfig.coloschemebackground[1]);
            backgroundcolor = 0xfff5f5f5;
        } else {
            phywefontbla = getResources().getColor(GrossanzeigeConfig.coloschemebackground[0]);
            backgroundcolor = getResources().getColor(GrossanzeigeConfig.coloschemebackground[1]);
        }

        // Every row other than channel goes to black at normal size and height; the chosen row
        // gets its channel color, larger text and a taller row.
        for (int i = 0; i < 5; i++) {
            if (i != channel) {
                // In grossanzeige the large channel buttons are recolored as well, with red
                // marking the chosen one.
                if (mainActivity.getAppType().equals("grossanzeige")) {
                    ((TextView) layout.findViewById(digital_ids[i])).setTextColor(phywefontbla);
                    ((TextView) layout.findViewById(digital_ids[i])).setBackgroundColor(backgroundcolor);
                    ((TextView) layout.findViewById(R.id.digital_value)).setBackgroundColor(backgroundcolor);
                    ((RadioGroup) layout.findViewById(R.id.channel_select_diagram_buttons)).setBackgroundColor(backgroundcolor);
                }
                ((TextView) layout.findViewById(values_name[i])).setTextColor(getResources().getColor(R.color.black));
                ((TextView) layout.findViewById(values_name[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.values_NOThighlight_text_size));
                ((TextView) layout.findViewById(values_value[i])).setTextColor(getResources().getColor(R.color.black));
                ((TextView) layout.findViewById(values_value[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.values_NOThighlight_text_size));
                // The value keeps a right margin when not highlighted; the highlighted branch
                // reapplies its params unchanged.
                RelativeLayout.LayoutParams lpValue = ((RelativeLayout.LayoutParams) ((TextView) layout.findViewById(values_value[i])).getLayoutParams());
                lpValue.setMargins(0, 0, (int) getResources().getDimension(R.dimen.values_margin_right), 0);
                ((TextView) layout.findViewById(values_value[i])).setLayoutParams(lpValue);

                layout.findViewById(values_button[i]).setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                (int) getResources().getDimension(R.dimen.values_height)));

            } else {
                if (mainActivity.getAppType().equals("grossanzeige")) {
                    ((TextView) layout.findViewById(digital_ids[i])).setTextColor(getResources().getColor(R.color.red));
                    ((TextView) layout.findViewById(digital_ids[i])).setBackgroundColor(backgroundcolor);
                }
                ((TextView) layout.findViewById(values_name[i])).setTextColor(getResources().getColor(color_aldelix[i]));
                ((TextView) layout.findViewById(values_name[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.values_highlight_text_size));
                ((TextView) layout.findViewById(values_value[i])).setTextColor(getResources().getColor(color_aldelix[i]));
                ((TextView) layout.findViewById(values_value[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.values_highlight_value_size));

                RelativeLayout.LayoutParams lpValue = ((RelativeLayout.LayoutParams) ((TextView) layout.findViewById(values_value[i])).getLayoutParams());

                getResources().getDimensionPixelSize(R.dimen.values_highlight_text_size);
                getResources().getDimensionPixelSize(R.dimen.values_highlight_value_size);

                ((TextView) layout.findViewById(values_value[i])).setLayoutParams(lpValue);

                layout.findViewById(values_button[i]).setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                (int) getResources().getDimension(R.dimen.values_highlight_height)));
            }
        }
    }

    /**
     * @return the largest value of max of all selected channels
     */
    private double getMaximum() {
        // Seeds with channel 0's maximum, then with the first selected channel, and takes the
        // largest over selected channels. Channels 0 and 1 selected with maxima 10 and 50 give 50;
        // with none selected the result is channel 0's maximum.
        double max = app.getMax(0);
        boolean done = false;
        for (int i = 0; i < app.getChannelCount(); i++) {
            if (app.getSelected_channels()[i]) {
                if (!done) {
                    max = app.getMax(i);
                    done = true;
                }
                max = Math.max(max, app.getMax(i));
            }
        }
        return max;
    }

    /**
     * @return the smallest value of min of all selected channels
     */
    private double getMinimum() {
        // Mirror of getMaximum. With no channel selected it returns channel 0's minimum.
        double min = app.getMin(0);
        boolean done = false;
        for (int i = 0; i < app.getChannelCount(); i++) {
            if (app.getSelected_channels()[i]) {
                if (!done) {
                    min = app.getMin(i);
                    done = true;
                }
                min = Math.min(min, app.getMin(i));
            }
        }
        return min;
    }

    /**
     * Builds the 2D main chart with fixed axes: vertical from the selected channels' range,
     * horizontal from 0 to RANGE_X.
     */
    private TChart createChart() {
        TChart res = new TChart(getActivity());
        res.getPanel().setBorderRound(2);
        res.getAspect().setView3D(false);
        res.getLegend().setVisible(false);
        // Zoom starts off here; onCreateView turns it on afterwards.
        res.getZoom().setAllow(false);
        res.getAxes().setVisible(true);
        res.getWalls().getBack().setVisible(false);
        res.getPanel().setColor(Color.WHITE);
        res.getHeader().setVisible(false);

        res.getAxes().getLeft().setAutomatic(false);
        res.getAxes().getLeft().setMaximum(getMaximum());
        res.getAxes().getLeft().setMinimum(getMinimum());
        res.getAxes().getBottom().setAutomatic(false);
        res.getAxes().getBottom().setMaximum(RANGE_X);
        res.getAxes().getBottom().setMinimum(0);

        return res;
    }

    /**
     * @param chart
     * @param type  of chart: Line or points
     * @param c     color of the chart
     * @return the newly created series, or null for an unknown type
     */
    private CustomPoint createSeries(TChart chart, ChartType type, Color c) {

        // Both types use a 5 px pen in color c. Any other type returns null, and callers here
        // always pass LINE or POINT.
        CustomPoint res = null;

        if (type == ChartType.LINE) {
            res = new Line(chart.getChart());
            res.setColor(c);
            ((Line) res).getLinePen().setWidth(5);
        } else if (type == ChartType.POINT) {
            res = new Points(chart.getChart());
            res.setColor(c);
            ((Points) res).getLinePen().setWidth(5);
        }
        return res;
    }

    /**
     * Used after every connection error. It reconnects to a default sensor if nothing is
     * connected, or else keeps the current one.
     */
    private void selectPreviousSensor() {
        selectLastSensor();

    }

    private void selectLastSensor() {

        // With no connected adapter it picks index 0 (the accelerometer), or index 1 (the first
        // discovered service) in grossanzeige.
        if (app.getWsAdapter() == null || !app.getWsAdapter().isConnected()) {
            if (mainActivity.getAppType().equals("grossanzeige")) {
                selectSensor(1);
            } else {
                selectSensor(0);
            }
        } else {
            resetMeasures();
            if (app.getWsAdapter() != null && app.getSensorid() == 18) {
                showScreen(1);
            }
        }
    }


    /**
     * Marks the close as expected only when a sensor other than id 0 is active, then disconnects
     * the current adapter.
     */
    private void disconnectFromSensor() {
        if (app.getSensorid() != 0) {
            expectingClose = true;

        }
        app.disconnectToSensor(app.getWsAdapter(), null);
    }

    /**
     * Maps a device entry onto the index-based or device-based selectSensor. Kinds 0 and 1 become
     * list positions and kind 2 connects the device directly.
     */
    @Override
    protected void selectSensor(int page, DeviceEntry device, boolean flag) {
        // page -1 skips marking the close as expected.
        if (page != -1 && app.getSensorid() != 0) {
            expectingClose = true;
        }
        mainActivity.setProgressBarWait(View.VISIBLE);
        // All stored data of the kind-2 device path is cleared before any kind is chosen.
        app.clearAllSWRData(null, mainActivity);
        // Kind 0 keeps index 0 and so selects the accelerometer.
        if (device.getKindOf() == 1 || device.getKindOf() == 0) {
            // index 0 is the internal sensor, discovered services start at 1
            int index = 0;
            if (device.getKindOf() == 1) {
                AvahiArrayAdapter adapter = app.getDiscoveredServices();
                // When no discovered name matches, index is set to -1 and nothing is selected.
                boolean found = false;
                for (index = 0; index < adapter.getCount(); index++) {
                    if (adapter.get(index).getName().equals(device.getTechnicalDeviceName())) {
                        // Turns the list index into a position. For example, a match at adapter
                        // index 2 gives position 3, which selectSensor(int) reads back as
                        // getItem(2).
                        index++;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    index = -1;
                }
            }
            // The wait indicator is hidden right after the call, while a network connection may
            // still be in progress.
            selectSensor(index);
            mainActivity.setProgressBarWait(View.GONE);
        }

        if (device.getKindOf() == 2) {
            mainActivity.setProgressBarWait(View.VISIBLE);
            selectSensor(device);
        }
    }

    /**
     * Position 0 is the built-in accelerometer, and position n of 1 or more is discovered service
     * n-1. Returns early for -1, an index past the list, a locked service, or while recording.
     */
    public void selectSensor(int position) {
        if (position == -1) {
            Log.i("MRF", "selectSensor: " + position);
            return;
        }

        AvahiArrayAdapter services;
        // Switching to the accelerometer is only done if another sensor was active, judged by the
        // app's sensor id, the adapter's device kind or its sensor id.
        if (position == 0) {
            accelerometerOn = true;
            resetMeasures();
            int kind = 0;
            int sensorID = 0;
            if (app.getWsAdapter() != null && app.getWsAdapter().getDevice() != null) {
                kind = app.getWsAdapter().getDevice().getKindOf();
                sensorID = app.getWsAdapter().getSensorid();
            }
            // The accelerometer setup uses four channels. On ChromeBook the sensor is not started,
            // and the layout is cleared instead.
            if (app.getSensorid() != 0 || kind != 0 || sensorID != 0) {
                setActiveAnalogScaleChannel(4);
                if (app.getWsAdapter() != null && app.getWsAdapter().isConnected()) {
                    disconnectFromSensor();
                }

                if (!MainApplication.isChromeBook()) {
                    app.setSampleRateInHz(40);
                    startAccelerometerSensor();
                } else {
                    clearLayout();
                }
                // setSensorId(0) returns at once on ChromeBook, so the sensor id stays unchanged
                // there.
                setSensorId(0);
                cleanValues();
            }
            return;
        } else if ((services = app.getDiscoveredServices()).size() > position - 1) {
            // A service marked locked can only be chosen while it is already the current sensor
            // id.
            if (String.valueOf(services.getItem(position - 1).getPropertyString("locked")).equals("true") &&
                    app.getSensorid() != Integer.parseInt(services.getItem(position - 1).getPropertyString("sensor"))) {
                return; // locked sensor
            }
        } else {
            return;
        }

        resetMeasures();
        // While recording the connection is not changed; this fragment is only registered again
        // for status callbacks.
        if (isRecording) {
            app.getWsAdapter().setStatusUpdateFunction(this);
            return;
        }
        accelerometerOn = false;

        stopAccelerometerSensor();
        AldelixServiceInfoImpl info = services.getItem(position - 1);
        serviceinfo = info;
        // An empty host list gives an empty address. A sensor property that fails to parse leaves
        // sensorid 0.
        String hostaddress = serviceinfo.getHostAddresses().length == 0 ? "" : serviceinfo.getHostAddresses()[0];
        int portnbr = serviceinfo.getPort();
        int sensorid = 0;
        try {
            sensorid = Integer.parseInt(serviceinfo.getPropertyString("sensor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reconnects only when the sensor id differs, except in grossanzeige, which always
        // reconnects.
        if (mainActivity.getAppType().equals("grossanzeige") || app.getSensorid() != sensorid) {
            disconnectFromSensor();
            app.setWsAdapter(hostaddress, portnbr, sensorid, this);
            cleanValues();
            // Callbacks may come off the UI thread, which is why the mode dialog is posted with
            // runOnUiThread.
            app.connectToSensor(app.getWsAdapter(), new ConnectionStatusListener() {
                @Override
                public void onStatusChanged(String status) {
                    if (status.equalsIgnoreCase("success")) {
                        WebsocketAdapter adapter = (WebsocketAdapter) app.getWsAdapter();
                        if (adapter == null || adapter.getSensor() == null) {
                            return;
                        }

                        // The sample rate is taken from the sensor's default. If there is more
                        // than one mode, the user picks one and modeWasSet continues from there;
                        // otherwise channels are set up and idle streaming starts.
                        app.setSampleRateInHz((int) adapter.getSensor().getDefaultSampleRate());
                        if (adapter.getSensor().getModes(app).size() > 1) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ChooseModeFragment(MeasureRightFragment.this).show(getFragmentManager(), null);
                                }
                            });

                        } else {
                            setActiveAnalogScaleChannel(app.getChannelCount());
                            app.startSensorIdle(null, new ConnectionStatusListener() {

                                @Override
                                public void onStatusChanged(String status) {
                                    if (status.equals("error")) {
                                        buildAlertMessage(getString(R.string.measure_connect_error));
                                        selectPreviousSensor();
                                    }
                                }
                            });
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        buildAlertMessage(getString(R.string.measure_connect_error));
                        selectPreviousSensor();
                    }
                }
            });
        }
    }

    /**
     * Connects to a kind-2 device through setSWRAdapter, following the same success and error
     * steps as the network path; other kinds are ignored.
     */
    public void selectSensor(final DeviceEntry device) {
        if (device.getKindOf() != 2) {
            return;
        }
        mainActivity.setProgressBarWait(View.VISIBLE);
        resetMeasures();
        accelerometerOn = false;

        stopAccelerometerSensor();
        disconnectFromSensor();
        cleanValues();
        app.setSWRAdapter(device, this, mainActivity);
        // Reset after disconnectFromSensor set it, so a close reported from here on counts as
        // unexpected in onSensorConnectionClosed.
        expectingClose = false;
        app.connectToSensor(app.getWsAdapter(), new ConnectionStatusListener() {
            @Override
            public void onStatusChanged(String status) {
                if (status.equalsIgnoreCase("success")) {
                    WebsocketAdapter adapter = (WebsocketAdapter) app.getWsAdapter();
                    if (adapter == null || adapter.getSensor() == null) {
                        return;
                    }

                    app.setSampleRateInHz((int) adapter.getSensor().getDefaultSampleRate());

                    if (adapter.getSensor().getModes(app).size() > 1) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ChooseModeFragment(MeasureRightFragment.this).show(getFragmentManager(), null);
                            }
                        });
                    } else {
                        setActiveAnalogScaleChannel(app.getChannelCount());
                        app.startSensorIdle(null, new ConnectionStatusListener() {

                            @Override
                            public void onStatusChanged(String status) {
                                if (status.equals("error")) {
                                    buildAlertMessage(getString(R.string.measure_connect_error));
                                    selectPreviousSensor();
                                }
                            }
                        });
                    }
                } else if (status.equalsIgnoreCase("error")) {
                    buildAlertMessage(getString(R.string.measure_connect_error));
                    selectPreviousSensor();
                }
            }
        });

    }

    /**
     * Sets the shared flag before starting, so code that checks accelerometerOn sees it at once.
     */
    public void startAccelerometerSensor() {
        accelerometerOn = true;
        app.startAccelerometerSensor(this);
    }

    public void stopAccelerometerSensor() {
        accelerometerOn = false;
        app.stopAccelerometerSensor();
    }

    public void setAllSelected_channels() {
        mainActivity.setAllSelected_channels();
    }

    /**
     * A close not started by this fragment falls back to the accelerometer outside grossanzeige.
     * Either way the layout is cleared and the flag reset.
     */
    @Override
    public void onSensorConnectionClosed() {
        if (!expectingClose) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mainActivity.getAppType().equals("grossanzeige")) {
                        selectSensor(0);
                        mainActivity.setProgressBarWait(View.GONE);
                    }
                }
            });
        }
        clearLayout();
        expectingClose = false;
    }

    /**
     * Blanks channel texts, values and axis titles on ChromeBook. In grossanzeige with an adapter
     * present, it hides the big-number views and clears the channel buttons on the UI thread.
     */
    private void clearLayout() {
        if (MainApplication.isChromeBook()) {
            CompoundButton[] tmpb = getActiveButtons();

            for (int i = 0; i < 5; i++) {
                tmpb[i].setText("");
            }

            chart_1.getAxes().getLeft().getTitle().setText("");
            chart_1.getAxes().getBottom().getTitle().setText("");

            for (int i = 0; i < 5; i++) {
                ((TextView) layout.findViewById(R.id.analog_value)).setText("");
                ((TextView) layout.findViewById(R.id.digital_value)).setText("");
                ((TextView) layout.findViewById(values_value[i])).setText("");
            }

            ((TextView) layout.findViewById(R.id.chart_sensor)).setText("");
            ((TextView) layout.findViewById(R.id.analog_sensor)).setText("");
            ((TextView) layout.findViewById(R.id.values_sensor)).setText("");
            CompoundButton[] tmp = getActiveButtons();

            for (int i = 0; i < 5; i++) {
                ((TextView) layout.findViewById(values_name[i])).setText("");
                ((TextView) layout.findViewById(values_value[i])).setText("");
                tmp[i].setText("");
                ((TextView) layout.findViewById(R.id.analog_value)).setText("");
                chart_1.getAxes().getLeft().getTitle().setText("");
            }
        }
        if (mainActivity.getAppType().equals("grossanzeige")) {
            app.getSensorid();
            if (app.getWsAdapter() != null) {
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((TextView) layout.findViewById(R.id.values_grossanzeige_value)).setVisibility(View.INVISIBLE);
                        ((TextView) layout.findViewById(R.id.values_grossanzeige_nachkomma)).setVisibility(View.INVISIBLE);
                        ((TextView) layout.findViewById(R.id.values_grossanzeige_komma)).setVisibility(View.INVISIBLE);
                        ((TextView) layout.findViewById(R.id.values_grossanzeige_einheit)).setVisibility(View.INVISIBLE);
                        ((TextView) layout.findViewById(R.id.values_sensor)).setText("");
                        for (int i = 0; i < 5; i++) {
                            ((TextView) layout.findViewById(digital_ids[i])).setText("");
                        }
                    }
                });
            }
        }
    }

    /**
     * Called when an adapter reports a sensor. It either asks for a mode or starts idle streaming,
     * as after a successful connect.
     */
    @Override
    public void onSensorAttached(int sensorID) {
        WebsocketAdapter adapter = (WebsocketAdapter) app.getWsAdapter();
        if (adapter == null || adapter.getSensor() == null) {
            return;
        }
        if (adapter.getSensor().getModes(app).size() > 1) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ChooseModeFragment(MeasureRightFragment.this).show(getFragmentManager(), null);
                }
            });
        } else {
            app.startSensorIdle(null, new ConnectionStatusListener() {

                @Override
                public void onStatusChanged(String status) {
                    if (status.equals("error")) {
                        buildAlertMessage(getString(R.string.measure_connect_error));
                        selectPreviousSensor();
                    }
                }
            });
        }
    }

    @Override
    public void setStatus(String status) {
    }

    /**
     * Resets the views for the new channel count. The left axis title becomes the first selected
     * channel's variable name, followed by " in " and the unit when a unit is given.
     */
    @Override
    public void updateNumberOfVisibleChannels(final int numberOfChannels) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetMeasures();
                setActiveAnalogScaleChannel(numberOfChannels);
                // getFirstSelectedValue falls back to the last channel when none is selected.
                int n = getFirstSelectedValue();
                String res = app.getSensorUnit(n) != "" ? " in " + app.getSensorUnit(n) : "";
                chart_1.getAxes().getLeft().getTitle().setText(app.getChannelVariable(n) + res);
            }
        });
    }

    /**
     * Returns the button set of the visible view, matching the layout showScreen made visible.
     */
    private CompoundButton[] getActiveButtons() {
        switch (currentScreen) {
            case 1:
                return digital_button;
            case 2:
                return analog_button;
            default:
                return diagram_button;
        }
    }

    /**
     * Each view keeps its own active channel: the numeric view uses selectedDigital, the gauge
     * activeAnalogChannel, and the chart activeDiagramChannel.
     */
    @Override
    public int getActiveChannel() {
        switch (currentScreen) {
            case 1:
                return selectedDigital;
            case 2:
                return activeAnalogChannel;
            default:
                return activeDiagramChannel;
        }
    }

    /**
     * Stores i as the active channel of the current view and updates what that view shows. The
     * numeric view also tells the activity and highlights the row; the chart updates the axis
     * title, color and range.
     */
    @Override
    protected void setActiveChannel(int i) {
        switch (currentScreen) {
            case 1:
                if (app.getWsAdapter() != null && app.getWsAdapter().getSensor() != null) {
                    app.getWsAdapter().getSensor().setActiveChannel(i);
                }
                mainActivity.setActiveChannel(i);
                highlightValue(i);
                break;
            case 2:

                activeAnalogChannel = i;
                break;
            default:
                activeDiagramChannel = i;
                // Axis updates are posted to the UI thread and read activeDiagramChannel when they
                // run.
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String res = app.getSensorUnit(activeDiagramChannel) != "" ? " in " + app.getSensorUnit(activeDiagramChannel) : "";

                        chart_1.getAxes().getLeft().getTitle().setText(app.getChannelVariable(activeDiagramChannel) + res);
                        chart_1.getAxes().getLeft().getTitle().setColor(new Color(getResources().getColor(color_aldelix[activeDiagramChannel])));
                        chart_1.getAxes().getLeft().setMinimum(app.getMin(activeDiagramChannel));
                        chart_1.getAxes().getLeft().setMaximum(app.getMax(activeDiagramChannel));
                    }
                });
                break;
        }
        // The connected sensor is told the new channel for every view, so on the numeric view it
        // is told twice.
        if (app.getWsAdapter() != null && app.getWsAdapter().getSensor() != null) {
            app.getWsAdapter().getSensor().setActiveChannel(i);
        }
    }

    /**
     * Show the buttons of the selected channels among the first num channels and make one selected channel active
     *
     * @param num: number of channels to consider
     */
    @Override
    public void setActiveAnalogScaleChannel(final int num) {
        // Runs on the UI thread. The first selected channel whose button is already checked, among
        // the first num, becomes active; buttons at num or above are hidden.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CompoundButton[] tmp = getActiveButtons();
                boolean done = false;
                for (int i = 0; i < 5; i++) {
                    if (i < num) {
                        // done keeps only the first checked, selected channel; later checked
                        // buttons do not change the active channel.
                        if (!done && app.getSelected_channels()[i] && tmp[i].isChecked()) {
                            done = true;
                            setActiveChannel(i);
                        }
                        if (!app.getSelected_channels()[i]) {
                            tmp[i].setVisibility(View.GONE);
                        } else {
                            tmp[i].setVisibility(View.VISIBLE);
                        }
                    } else {
                        tmp[i].setVisibility(View.GONE);
                    }
                }
                // If no checked button is found, the first selected channel among all five is
                // checked and made active. With no channel selected nothing happens.
                if (!done) {
                    for (int i = 0; i < 5; i++) {
                        if (app.getSelected_channels()[i]) {
                            // This check fires onCheckedChanged, which makes the button exclusive
                            // and posts this method again; that second run finds the checked
                            // button and stops.
                            tmp[i].setChecked(true);
                            setActiveChannel(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Unchecks the record button on the UI thread. accelerometerOn is held true around it so
     * onCheckedChanged skips the sensor stop, and afterwards the flag is false whatever it was
     * before.
     */
    @Override
    public void onCheckmarkButtonPressed() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                accelerometerOn = true;
                recordButton.setChecked(false);
                accelerometerOn = false;
            }
        });

    }

    /**
     * Same as onCheckmarkButtonPressed but checks the button. With accelerometerOn true the
     * no-sensor check and the sensor start are skipped, while archiving and the new recording
     * setup still run.
     */
    @Override
    public void onCheckmarkButtonGreen() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                accelerometerOn = true;
                recordButton.setChecked(true);
                accelerometerOn = false;
            }
        });
    }

    /**
     * Stores the sensor id, then on the UI thread makes sure a channel is selected and resets the
     * menu and views. Id 0 on ChromeBook is ignored.
     */
    @Override
    public void setSensorId(final int sensorId) {
        if (sensorId == 0 && MainApplication.isChromeBook()) {
            return;
        }
        app.setSensorid(sensorId);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.ensureOneChannelSelected();
                // If the highlighted numeric channel no longer exists on the new sensor, the first
                // selected one is highlighted instead.
                if (selectedDigital >= app.getChannelCount()) {
                    highlightValue(getFirstSelectedValue());
                }
                Fragment left = getFragmentManager().findFragmentById(R.id.left);
                if (left instanceof MeasureMenuFragment) {
                    ((MeasureMenuFragment) left).refresh();
                }
                resetMeasures();
                GrossanzeigeConfig.resetMeasRange();
                // Sensor 18 switches to the numeric view, matching the redirect in
                // onOptionsItemSelected.
                if (sensorId == 18) {
                    showScreen(1);
                }
            }
        });
    }

    /**
     * Stores one sample and, at most every 100 ms, refreshes the visible view on the UI thread.
     * posi -1.12 means nothing is stored and the chart is only redrawn.
     */
    @Override
    public void updateChart(final double posi, final Integer[] rawValues, boolean reset, final double... values) {
        // Samples that arrive after the fragment has left its activity are dropped, not stored.
        if (getActivity() == null)
            return;
        // Samples are kept only while recording or when a single value was requested, and only for
        // selected channels.
        if (posi != -1.12 && values != null && (isRecording || app.getBleActivity().getCollectNextValFlag())) {
            ArrayList<DoubleArrayListWithAverageAndPositions> valuesArray = app.getValuesArray();
            for (int i = 0; i < values.length; i++) {
                if (app.getSelected_channels()[i]) {
                    // Passes the whole values array with index i, so each channel's list takes its
                    // own value from it.
                    valuesArray.get(i).add(posi, values, -1, i);
                }
            }
        }
        // Refreshes less than 100 ms after the previous one are skipped, so the screen may lag
        // stored data by up to that time.
        if (lastupdate + 100 < System.currentTimeMillis()) {
            lastupdate = System.currentTimeMillis();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Every refresh passes the latest values and raw values to the activity before
                    // any view is drawn.
                    mainActivity.saveSensorData(values, rawValues);
                    switch (currentScreen) {
                        case 0:
                            if (isVisible()) {
                                // The chart grows only while recording, after a single-value
                                // request or on a -1.12 redraw, and only while this fragment is
                                // visible.
                                if (isRecording || app.getBleActivity().getCollectNextValFlag() || posi == -1.12) {
                                    for (int j = 0; j < app.getChannelCount(); j++) {
                                        if (app.getSelected_channels()[j]) {
                                            currentseries = chart_1.getSeries(j + 6);
                                            Series pointSeries = chart_1.getSeries(j + 16);
                                            mydata = app.getValuesArray().get(j);
                                            final int size = mydata.getMinimizedLength();
                                            // Appends minimized points from the stored lastindex
                                            // up to the newest to both the line series (j+6) and
                                            // the point series (j+16).
                                            if (size - lastindex[j] >= 1) {
                                                for (int k = lastindex[j]; k < size; k++) {
                                                    // lastindex may be -1 after a reset or on an empty
                                                    // list; negative indices are skipped.
                                                    if (k >= 0) {
                                                        currentseries.add(mydata.getMinimizedX(k), mydata.getMinimizedY(k));
                                                        pointSeries.add(mydata.getMinimizedX(k, ChartType.POINT), mydata.getMinimizedY(k));
                                                    }
                                                }
                                            }
                                            // Saved so the next refresh continues from here.
                                            lastindex[j] = size - 1;

                                            // maxX tracks the newest X position in continuous
                                            // mode, and in single mode the number of values taken,
                                            // which is the X of a numbered reading.
                                            if (app.getMeasureKindOf() != MeasureKindOf.SINGLE) {
                                                if (lastindex[j] >= 0 && !mydata.isEmpty() && mydata.getMinimizedPositions().get(lastindex[j]) > maxX) {
                                                    maxX = mydata.getMinimizedPositions().get(lastindex[j]);
                                                }
                                            } else {
                                                if (lastindex[j] >= 0 && !mydata.isEmpty() && mydata.getMinimizedPositions().size() > maxX) {
                                                    maxX = mydata.getMinimizedPositions().size();
                                                }
                                            }

                                        }
                                    }
                                    // Scrolls the bottom axis so the newest point sits at the
                                    // right edge of a RANGE_X wide window. The axis is only moved
                                    // forward, never back.
                                    if (bottom.getMaximum() < maxX) {
                                        bottom.setMinimum(maxX - RANGE_X);
                                        bottom.setMaximum(maxX);
                                    }

                                    // The left axis widens to the data range plus one unit on each
                                    // side when data leaves the current range.
                                    if (app.minY() < left.getMinimum() || app.maxY() > left.getMaximum()) {
                                        left.setMinimum(app.minY() - 1);
                                        left.setMaximum(app.maxY() + 1);
                                    }

                                    // A single-value request is consumed here, so the next sample
                                    // is not stored unless recording.
                                    boolean isLine = true;
                                    if (app.getMeasureKindOf() == MeasureKindOf.SINGLE) {
                                        if (app.getBleActivity().getCollectNextValFlag())
                                            app.getBleActivity().setCollectNextValFlag(false);
                                        isLine = false;
                                    }
                                    setXaxesText(-1);
                                    for (int p = 0; p < app.getChannelCount(); p++) {
                                        if (app.getSelected_channels()[p]) {
                                            currentseries = chart_1.getSeries(p + 6);
                                            Series pointSeries = chart_1.getSeries(p + 16);
                                            currentseries.setVisible(isLine);
                                            pointSeries.setVisible(!isLine);
                                        }
                                    }
                                }
                                // The small numeric readout under the chart shows the active chart
                                // channel in its color.
                                if (values.length > activeDiagramChannel) {
                                    ((TextView) layout.findViewById(R.id.digital_value)).setText(app.getDecimalValue(values[activeDiagramChannel]) + " "
                                            + app.getSensorUnit(activeDiagramChannel));
                                    ((TextView) layout.findViewById(R.id.digital_value)).setTextColor(getResources().getColor(color_aldelix[activeDiagramChannel]));
                                }
                            }
                            break;
                        case 1:
                            if (app.getMeasureKindOf() == MeasureKindOf.SINGLE) {
                                if (app.getBleActivity().getCollectNextValFlag())
                                    app.getBleActivity().setCollectNextValFlag(false);
                            }
                            // Only rows that exist in both the sensor's channel count and the
                            // values received are updated.
                            for (int i = 0; i < app.getChannelCount() && i < values.length; i++) {
                                if (app.getSelected_channels()[i])
                                    ((TextView) layout.findViewById(values_value[i])).setText(app.getDecimalValue(values[i]) + " " + app.getSensorUnit(i));
                            }
                            // Splits the formatted value at its decimal separator, either '.' or
                            // ','. For example "12,34" shows "12" and "34" in two views with
                            // weights 70 and 28.
                            if (mainActivity.getAppType().equals("grossanzeige") && values.length > selectedDigital) {
                                String aVal = app.getDecimalValue(values[selectedDigital]);
                                String a[] = aVal.split("[\\.,]");
                                TextView tx = (TextView) layout.findViewById(R.id.values_grossanzeige_value);
                                LinearLayout.LayoutParams lpValue = ((LinearLayout.LayoutParams) tx.getLayoutParams());
                                lpValue.weight = 70;
                                tx.setLayoutParams(lpValue);

                                tx = (TextView) layout.findViewById(R.id.values_grossanzeige_nachkomma);
                                lpValue = ((LinearLayout.LayoutParams) tx.getLayoutParams());
                                lpValue.weight = 28;
                                tx.setLayoutParams(lpValue);

                                ((TextView) layout.findViewById(R.id.values_grossanzeige_value)).setText((a[0]));
                                ((TextView) layout.findViewById(R.id.values_grossanzeige_nachkomma)).setText(a[1]);
                                ((TextView) layout.findViewById(R.id.values_grossanzeige_einheit)).setText(app.getSensorUnit(selectedDigital));
                                ((TextView) layout.findViewById(R.id.values_grossanzeige_value)).setVisibility(View.VISIBLE);
                                ((TextView) layout.findViewById(R.id.values_grossanzeige_komma)).setVisibility(View.VISIBLE);
                                ((TextView) layout.findViewById(R.id.values_grossanzeige_nachkomma)).setVisibility(View.VISIBLE);
                                ((TextView) layout.findViewById(R.id.values_grossanzeige_einheit)).setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            if (app.getMeasureKindOf() == MeasureKindOf.SINGLE) {
                                if (app.getBleActivity().getCollectNextValFlag())
                                    app.getBleActivity().setCollectNextValFlag(false);
                            }
                            // The gauge text and the needle follow only the gauge's active
                            // channel, and only if the sample includes that channel.
                            if (values.length > activeAnalogChannel) {
                                ((TextView) layout.findViewById(R.id.analog_value)).setText(app.getDecimalValue(values[activeAnalogChannel]) + " "
                                        + app.getSensorUnit(activeAnalogChannel));
                                ((TextView) layout.findViewById(R.id.analog_value)).setTextColor(getResources().getColor(color_aldelix[activeAnalogChannel]));
                                loadAnimation((float) values[activeAnalogChannel], activeAnalogChannel);
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * The bottom axis title is time in seconds, or the reading number in single mode. The chart
     * argument is not used.
     */
    @Override
    public void setXaxesText(int chart) {
        String res = app.getString(R.string.t_in_s);
        if (app.getMeasureKindOf() == MeasureKindOf.SINGLE) {
            res = app.getString(R.string.messwertnummer);
        }
        chart_1.getAxes().getBottom().getTitle().setText(res);
    }

    /**
     * Highlights the lowest selected channel; with none selected nothing changes.
     */
    private void highlightFirstAvailableDigital() {
        for (int i = 0; i < 5; i++) {
            if (app.getSelected_channels()[i]) {
                highlightValue(i);
                break;
            }
        }

    }

    /**
     * Returns every view to its no-data state for the current sensor and rebuilds the chart
     * series.
     */
    @Override
    protected void resetMeasures() {
        // Custom gauge ranges are cleared, so they last only until the next reset or sensor
        // change.
        needleDimensions.clear();
        // Parks the needle at 0 on channel 0's scale.
        loadAnimation(0, 0);
        ((TextView) layout.findViewById(R.id.chart_sensor)).setText(app.getSensorName());
        ((TextView) layout.findViewById(R.id.analog_sensor)).setText(app.getSensorName());
        ((TextView) layout.findViewById(R.id.values_sensor)).setText(app.getSensorName());

        // Fills all five rows and visible buttons with channel names and the reset value. Rows for
        // channels that are missing or not selected are hidden.
        CompoundButton[] tmpb = getActiveButtons();
        for (int i = 0; i < 5; i++) {
            ((TextView) layout.findViewById(values_name[i])).setText(app.getChannelName(i));
            ((TextView) layout.findViewById(values_value[i])).setText(resetValue + " " + app.getSensorUnit(i));
            layout.findViewById(values_button[i])
                    .setVisibility(i < app.getChannelCount() && app.getSelected_channels()[i] ? View.VISIBLE : View.GONE);

            tmpb[i].setText(app.getChannelVariable(i));
            tmpb[i].setVisibility(app.getSelected_channels()[i] && i < app.getChannelCount() ? View.VISIBLE : View.GONE);
        }
        ((TextView) layout.findViewById(R.id.analog_value)).setText(resetValue + " " + app.getSensorUnit(0));
        // If the highlighted channel was deselected, the highlight moves to the first selected
        // one.
        if (!app.getSelected_channels()[selectedDigital])
            highlightFirstAvailableDigital();

        resetCharts();
    }

    /**
     * Removes every series and rebuilds the fixed layout by creation order: the selection shape at
     * 0, grey archive lines at 1–5, colored live lines at 6–10, hidden colored lines at 11–15 and
     * hidden points at 16–20. Line-tool series follow from 21.
     */
    @Override
    public void resetCharts() {
        // The old selectionShape goes away with the other series and is replaced below. Any drawn
        // line is removed too.
        chart_1.removeAllSeries();
        chart_1.getAxes().getLeft().setAutomatic(false);
        chart_1.getAxes().getLeft().setMaximum(getMaximum());
        chart_1.getAxes().getLeft().setMinimum(getMinimum());
        chart_1.getAxes().getLeft().getLabels().getFont().setSize(20);
        chart_1.getAxes().getLeft().getTitle().getFont().setSize(25);

        // The left axis title follows the chart's active channel, for example a variable x with
        // unit y gives "x in y".
        String res = app.getSensorUnit(activeDiagramChannel) != "" ? " in " + app.getSensorUnit(activeDiagramChannel) : "";
        chart_1.getAxes().getLeft().getTitle().setText(app.getChannelVariable(activeDiagramChannel) + res);

        chart_1.getAxes().getBottom().setAutomatic(false);
        chart_1.getAxes().getBottom().setMaximum(RANGE_X);
        chart_1.getAxes().getBottom().setMinimum(0);
        chart_1.getAxes().getBottom().getLabels().getFont().setSize(20);
        chart_1.getAxes().getBottom().getTitle().getFont().setSize(25);
        setXaxesText(-1);

        // Created first so it takes index 0, which keeps the channel series at their fixed
        // offsets.
        selectionShape = new Shape(chart_1.getChart());
        selectionShape.setVisible(false);
        selectionShape.setStyle(ShapeStyle.RECTANGLE);
        selectionShape.setColor(Color.LIGHT_GRAY);

        for (int i = 0; i < 5; i++) {
            createSeries(chart_1, ChartType.LINE, Color.LIGHT_GRAY);
        }

        for (int i = 0; i < 5; i++) {
            createSeries(chart_1, ChartType.LINE, new Color(app.getResources().getColor(color_aldelix[i])));
        }

        // These five are created hidden and are only made visible by the average tool's toggle.
        for (int i = 0; i < 5; i++) {
            createSeries(chart_1, ChartType.LINE, new Color(app.getResources().getColor(color_aldelix[i]))).setVisible(false);
        }

        // Point series for single-value mode; updateChart and showHideLinePoint swap them with the
        // line series.
        for (int i = 0; i < 5; i++) {
            createSeries(chart_1, ChartType.POINT, new Color(app.getResources().getColor(color_aldelix[i]))).setVisible(false);
        }
    }

    /**
     * Returns the lowest selected channel. With none selected it returns the last channel index,
     * or -1 when the channel count is 0.
     */
    private int getFirstSelectedValue() {
        for (int i = 0; i < 5; i++) {
            if (app.getSelected_channels()[i]) {
                return i;
            }
        }
        return app.getChannelCount() - 1;
    }

    @Override
    public void refreshButtons() {
    }
}
