/*
 * Base for the measurement fragments. It keeps the selected channel, an x-range, links to a parent
 * and a child fragment and to the owning TestActivity, and it exports the recorded channels to an
 * XML file. Creating a layout inflates the view, hands it to the inherited mainActivity as the
 * right-hand layout, and then registers it with MyFragMan, in that order. Most chart, recording
 * and selection hooks here are empty or return null, so subclasses supply that behavior. The
 * inherited app object is the shared source of channel selection, values, positions and axis
 * labels for every method here that reads it.
 */
package com.aldelix.measure.area.measure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.datasharing.Data.AppMeasurementData;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.MyFragMan;
import com.aldelix.measure.R;
import com.aldelix.measure.SWRBluetoothActivity;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.sensors.Sensor;
import com.talverex.teechart.TChart;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import utils.ResizeViews;

/**
 * All Fragments of Analog/Digital Measure should inherit this
 */
public class AbstractFragment<T extends FragmentWrapper.FragmentStatusBase> extends FragmentWrapper<T> {
    /**
     * One color resource per channel index 0 to 4. createSaveFile looks the color up by the
     * channel's own index, not by its position among the exported series.
     */
    protected final static int[] color_aldelix = new int[]{
            R.color.channel_1,
            R.color.channel_2,
            R.color.channel_3,
            R.color.channel_4,
            R.color.channel_5
    };
    /**
     * Set by createLayout to the inflated view and returned by getLayout.
     */
    View layout;
    protected AbstractFragment parentFragment = null;
    protected AbstractFragment childFragment;
    protected int selectedChannel = 0;
    protected TestActivity parentActivity = null;
    /**
     * X-range bounds; resetLastindexAndMax zeroes both.
     */
    protected double maxX = 0;
    protected double minX = 0;
    /**
     * Five per-channel indices, cleared together with the x-range in resetLastindexAndMax.
     */
    protected int[] lastindex = new int[5];
    /**
     * Holds the bundle from the last onSaveInstanceState until onStart clears it again.
     */
    private Bundle saveInstanceState = null;
    protected ResizeViews resizeViews = null;

    public enum ChartType {LINE, POINT}

    /**
     * @return the layout
     */
    public View getLayout() {
        return layout;
    }

    protected int getActiveChannel() {

        return selectedChannel;
    }

    public TestActivity getParentActivity() {
        return parentActivity;
    }

    public String getCurrentTime() {
        // The English locale keeps digits and separators fixed, and hh is the 12-hour clock hour,
        // 01 to 12.
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Builds one "[index;position;value]" entry for each value whose index also exists in app's
     * positions, so surplus values are dropped. For values 1.5, 2.0, 3.0 and positions 0.0, 10.0
     * the result is "[0;0.0;1.5][1;10.0;2.0]". An empty values list gives an empty string.
     */
    protected String getPayload(ArrayList<Double> values) {
        StringBuffer tmp = new StringBuffer();
        ArrayList<Double> pos = app.getPositions();

        for (int i = 0; i < values.size(); i++) {
            if (i < pos.size()) {
                tmp.append("[" + i + ";" + pos.get(i) + ";" + String.valueOf(values.get(i)) + "]");
            }
        }
        return tmp.toString();
    }

    /**
     * Shows a non-cancelable dialog whose single OK button dismisses it. createSaveFile uses it
     * for both refusals and the success notice.
     */
    protected void buildAlertMessage(String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(msg)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.measureOKString), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    /**
     * Refuses, with an alert and before any file is created, when a recording is running or when
     * no selected channel among indices 0 to 4 holds values. Otherwise it fills an
     * AppMeasurementData with metadata, one x-axis, one series and one channel per selected
     * visible channel, and writes it as UTF-8 XML to a new measurement file.
     */
    public void createSaveFile() {
        AppMeasurementData app_measurement_data = new AppMeasurementData();
        if (MainApplication.isRecording) {
            buildAlertMessage(getString(R.string.measureSaveAlertString2));
            return;
        }
        boolean hasData = false;
        // This check covers channel indices 0 to 4 only and does not look at whether a channel is
        // hidden.
        for (int channel = 0; channel < 5; channel++) {
            if (app.getSelected_channels()[channel] && !app.getValuesArray().get(channel).isEmpty()) {
                hasData = true;
                break;
            }
        }
        if (!hasData) {
            buildAlertMessage(getString(R.string.measureSaveAlertString1));
            return;
        }
        //All Tags
        app_measurement_data.setAuthor(app.getSettings().getUser());
        app_measurement_data.setTitle("ALDELIX measurement");
        String manufacturer = android.os.Build.MANUFACTURER;
        // Upper-cases only the first letter of the manufacturer and leaves the rest unchanged.
        manufacturer = manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1);
        app_measurement_data.setDevice(manufacturer + " " + android.os.Build.MODEL);
        // The date is stored as the current epoch time in milliseconds, written as a string.
        app_measurement_data.setDate(String.valueOf(System.currentTimeMillis()));
        String sRate = String.valueOf(app.getSampleRateInHz());
        // A single-shot measurement stores the localized "single" text instead of a rate and is
        // always marked as Points, whatever the display setting.
        app_measurement_data.setRateInHz(app.getMeasureKindOf() == MainApplication.MeasureKindOf.SINGLE ? app.getString(R.string.configSingleString) : sRate);
        app_measurement_data.setLinesOrPoints(app.getDisplayKindOf() == MainApplication.DisplayKindOf.POINTS || app.getMeasureKindOf() == MainApplication.MeasureKindOf.SINGLE ? "Points" : "Lines");
        app_measurement_data.setDecimalSeparator(".");
        // Exactly one x-axis with id "1"; every series below refers to it through xAxisID "1".
        app_measurement_data.setiXAxes(new ArrayList<AppMeasurementData.iXAxis>());
        app_measurement_data.getiXAxes().add(new AppMeasurementData.iXAxis());
        app_measurement_data.getiXAxes().get(0).setChannelId("0");
        app_measurement_data.getiXAxes().get(0).setId("1");
        app_measurement_data.getiXAxes().get(0).setPosition("bottom");
        app_measurement_data.getiXAxes().get(0).setSelectedXAxisChannelId(String.valueOf(getSelectedXAxis()));
        app_measurement_data.getiXAxes().get(0).setName(app.getXaxisLabel()[0]);
        app_measurement_data.getiXAxes().get(0).setMUnit(app.getXaxisLabel()[1]);
        app_measurement_data.getiXAxes().get(0).setID(app.getXaxisLabel()[2]);
        app_measurement_data.setSeries(new ArrayList<AppMeasurementData.Serie>());
        int series_counter = 0;
        // Kept channels are numbered 1, 2, 3… in index order. With channels 0 and 2 selected and
        // visible, they get series ids 1 and 2, while their colors come from indices 0 and 2.
        for (int series_index = 0; series_index < app.getChannelCount(); series_index++) {
            if (app.getSelected_channels()[series_index] && !app.isGlobalAppChannelHidden(series_index)) {
                series_counter++;
                app_measurement_data.getSeries().add(new AppMeasurementData.Serie());
                app_measurement_data.getSeries().get(series_counter - 1).setChannelId(String.valueOf(series_counter));
                app_measurement_data.getSeries().get(series_counter - 1).setId(String.valueOf(series_counter));
                app_measurement_data.getSeries().get(series_counter - 1).setxAxisID("1");
                app_measurement_data.getSeries().get(series_counter - 1).setyAxisID(String.valueOf(series_counter));
                app_measurement_data.getSeries().get(series_counter - 1).setLineColor(getResources().getString(color_aldelix[series_index]));
            }
        }
        app_measurement_data.setChannels(new ArrayList<AppMeasurementData.Channel>());

        app_measurement_data.setChannelsQtChannels(String.valueOf(series_counter));
        HashSet<String> sensorOTPKeys = new HashSet<>();
        int channel_counter = 0;
        // Same filter and order as the series loop, so channel_counter ends equal to
        // series_counter, and each channel id matches its series id and y-axis id.
        for (int channel = 0; channel < app.getChannelCount(); channel++) {
            if (app.getSelected_channels()[channel] && !app.isGlobalAppChannelHidden(channel)) {
                channel_counter++;
                AbstractSensorAdapter adapter = app.getSensorAdapterFromGlobalApplChannel(channel);
                // A channel without a sensor adapter is written with sensor id 0.
                int sensorID = 0;
                if (adapter != null) {
                    sensorID = adapter.getSensorid();
                }
                app_measurement_data.getChannels().add(new AppMeasurementData.Channel());
                app_measurement_data.getChannels().get(channel_counter - 1).setId(String.valueOf(channel_counter));
                app_measurement_data.getChannels().get(channel_counter - 1).setQtMeasuringPoints(String.valueOf(app.getPositions().size()));
                app_measurement_data.getChannels().get(channel_counter - 1).setName(app.getChannelName(channel));
                app_measurement_data.getChannels().get(channel_counter - 1).setMUnit(app.getSensorUnit(channel));
                app_measurement_data.getChannels().get(channel_counter - 1).setID(app.getChannelVariable(channel));
                // The payload pairs the channel's leveled-out values with app's positions through
                // getPayload.
                app_measurement_data.getChannels().get(channel_counter - 1).setPayload(getPayload(app.getValuesArray().get(channel).getValueArrayLeveledOut()));
                app_measurement_data.getChannels().get(channel_counter - 1).setSensorID(String.valueOf(sensorID));
                // Sensor names go into a set, so several channels on the same sensor add one
                // entry. The set is passed to FileType.MEAS.newFile together with the "xml"
                // extension.
                sensorOTPKeys.add(Sensor.getSensorName(sensorID));
            }
        }


        FileType ftype = FileType.MEAS;
        File file = ftype.newFile("xml", sensorOTPKeys);
        Writer writer = null;
        boolean written = false;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
            writer.write(app_measurement_data.writeXML().toString());
            // The new-document counter is raised only after write returns without an exception.
            TestActivity.getThat().increaseNewDocCounter();
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The success alert is shown only when writing succeeded and close() does not throw.
            try {
                writer.close();
                if (written) {
                    buildAlertMessage(getString(R.string.measureSaveAlertString3));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0.0, 1.0, … up to values.size() - 1, ignoring the values themselves. For example,
     * three values give 0.0, 1.0, 2.0.
     */
    protected ArrayList<Double> createPointPosis(ArrayList<Double> values) {
        ArrayList<Double> positions = new ArrayList<>();
        for (int i = 0; i < values.size(); i++)
            positions.add((double) i);
        return positions;
    }

    public AbstractFragment setMaxX(double maxX) {
        this.maxX = maxX;
        return this;
    }

    public AbstractFragment setMinX(double minX) {
        this.minX = minX;
        return this;
    }

    public View createLayout(LayoutInflater inflater, @LayoutRes int currentLayout, @Nullable ViewGroup container, boolean attachToActivity) {
        // The null is cast to DisplaySuper to select that overload, so the layout is registered
        // without a display.
        return createLayout(inflater, currentLayout, container, attachToActivity, (DisplaySuper) null);
    }

    /**
     * Inflates the view, publishes the pair of this fragment and its view to mainActivity, and
     * then records it in MyFragMan together with the given main fragment.
     */
    public View createLayout(LayoutInflater inflater, @LayoutRes int currentLayout, @Nullable ViewGroup container, boolean attachToActivity, AbstractFragment mainFragment) {
        layout = inflater.inflate(currentLayout, container, attachToActivity);
        mainActivity.setRightLayout(new Pair<>(this, layout));
        saveLayout(layout, mainFragment);
        return layout;
    }

    public View createLayout(LayoutInflater inflater, @LayoutRes int currentLayout, @Nullable ViewGroup container, boolean attachToActivity, DisplaySuper display) {
        layout = inflater.inflate(currentLayout, container, attachToActivity);
        mainActivity.setRightLayout(new Pair<>(this, layout));
        saveLayout(layout, display);
        return layout;
    }

    @Override
    public void onStart() {
        // Clearing the bundle here means getSaveInstanceState returns a bundle only between a save
        // and the next start.
        setSaveInstanceState(null);
        super.onStart();
    }

    /**
     * Zeroes all five lastindex entries and both x bounds, and returns this so calls can be
     * chained.
     */
    public AbstractFragment resetLastindexAndMax() {
        Arrays.fill(lastindex, 0);
        maxX = 0;
        minX = 0;
        return this;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        setSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private AbstractFragment setSaveInstanceState(Bundle onSaveInstanceStateBundle) {
        this.saveInstanceState = onSaveInstanceStateBundle;
        return this;
    }

    protected Bundle getSaveInstanceState() {
        return this.saveInstanceState;
    }

    protected int getSelectedXAxis() {
        // Reads from the MainApplication singleton instead of the inherited app field.
        return MainApplication.getMainApplication().getSelectedXAxis();
    }

    protected double prepare4Display(double value) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. It is
        // returned unless a subclass overrides this method.
        return Double.MIN_VALUE;
    }

    public AbstractFragment getChildFragment() {
        return childFragment;
    }

    public void saveLayout(View layout, DisplaySuper displaySuper) {
        MyFragMan.getMyFragManInsance().put(this, layout, displaySuper);
    }

    public void saveLayout(View layout, AbstractFragment fragment) {
        MyFragMan.getMyFragManInsance().put(this, layout, fragment);
    }

    private void selectSensor(int ch) {
    }

    private void selectSensor(DeviceEntry device) {
    }

    protected void selectSensor(int ch, DeviceEntry selectedDevice, boolean openlastDialog) {
    }

    protected void cleanupFragmentStatus() {
        //to be overridden by actual class.
    }

    protected void measureRecordStart() {
        //to be overridden by actual class.
    }

    protected void measureRecordStop1() {
        //to be overridden by actual class.
    }

    protected void measureRecordStop2() {
        //to be overridden by actual class.
    }

    protected void onChildStarted() {
        //to be overridden by actual class.
    }

    protected void refreshButtons() {
    }

    protected void clearMeasurements() {
        //to be overridden by actual class.
    }

    protected void resetMeasures() {
        //to be overridden by actual class.
    }

    protected void setFurtherActions(View localLayout_) {
        //to be overridden by actual class.
    }

    protected void highlightValue(int index) {
    }

    public void setXaxesText(int endX) {

    }

    public void updateChart(double x, final Integer[] val_idx, SWRBluetoothActivity.SWRConnectionStatus status, boolean showLastPoint, double... y) {

    }

    public void updateChart(double x, final Integer[] val_idx, boolean showLastPoint, double... y) {

    }

    public void resetCharts() {

    }

    public TChart getChart() {
        // Returns null unless a subclass overrides it, so callers must handle a fragment without a
        // chart.
        return null;
    }

    public void setActiveAnalogScaleChannel(int trueChannel) {
    }

    /**
     * Sets only this side of the link; the other fragment's child link is set separately through
     * setChildFragment.
     */
    public AbstractFragment setParentFragment(AbstractFragment parentFragment) {
        this.parentFragment = parentFragment;
        return this;
    }

    public AbstractFragment getXParentFragment() {
        return parentFragment;
    }

    public AbstractFragment setChildFragment(AbstractFragment childFragment) {
        this.childFragment = childFragment;
        return this;
    }

    public AbstractFragment setParentActivity(TestActivity parentActivity) {
        this.parentActivity = parentActivity;
        return this;
    }


    /**
     * Stores the channel index. When that channel has an adapter with a sensor, it forwards the
     * same index to the sensor as its active channel.
     */
    protected void setActiveChannel(int selectedChannel) {
        this.selectedChannel = selectedChannel;
        AbstractSensorAdapter adapter = app.getSensorAdapterFromGlobalApplChannel(selectedChannel);
        if (adapter != null && adapter.getSensor() != null) {
            adapter.getSensor().setActiveChannel(selectedChannel);
        }
    }

    public AbstractFragment() {
        super();
        // Each fragment gets its own ResizeViews helper.
        resizeViews = new ResizeViews();
    }

    public void updateNumberOfVisibleChannels(int numberOfVisibleChannels) {

    }


}
