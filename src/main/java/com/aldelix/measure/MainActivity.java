/*
 * Holds the state the measuring screens share: the active channel, the latest sensor values, pane
 * heights and text size, and whether a single-value recording runs. Fragments call its setters and
 * pane methods. Sensor code calls saveSensorData and the visibility methods from other threads, so
 * the sensor fields are volatile and view changes are posted to the UI thread. Calibration goes
 * from calibrationSet to SetCalibration and comes back through a broadcast receiver that is
 * registered only while a calibration is pending. onDestroy removes that receiver and deletes the
 * export attachment.
 */
package com.aldelix.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.measure.area.measure.MeasureLeftFragment;
import com.aldelix.measure.area.measure.New_Main_submenu_menu_measure;
import com.aldelix.sensors.Sensor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main screen that SWRBluetoothActivity starts. It registers itself with the application
 * before any fragment is built, keeps the live sensor values, runs the single-value recording and
 * the calibration, and serves the fragments of the left/right pane layout.
 */
public class MainActivity extends TestActivity {
    /**
     * The intent action the calibration receiver is registered for.
     */
    private static final String CALIBRARESULT = "com.aldelix.measure.MainActivity.java.CalibraResult";

    /**
     * Set first in onCreate; every other method relies on it being non-null.
     */
    private MainApplication app = null;

    private Pair<Fragment, View> rightLayout = null;
    private MeasureLeftFragment leftLayout = null;
    private int leftColor = 0;
    /**
     * Index into the application channels; calibrationSet sends 0 instead when this lies beyond
     * the current channel count.
     */
    private int activeChannel = 0;
    /**
     * Integer.MIN_VALUE means the right pane height is not measured yet.
     */
    private int heightRight = Integer.MIN_VALUE;
    private float rTextSize = 0;
    private String updateDownloadUrl = null;

    /**
     * volatile because sensor code reads and writes these fields off the UI thread; this class
     * only ever replaces the arrays whole, so a reader sees either the old array or the new one.
     */
    private volatile boolean singleRecording = false;
    private volatile double[] sensorData = null;
    /**
     * Starts as an empty array rather than null, so the length checks in calibrationSet need no
     * null test.
     */
    private volatile int[] sensorRawData = new int[0];

    /**
     * The submenu blockers cover the submenus while a recording runs.
     */
    private final ArrayList<View> submenuBlockers = new ArrayList<>();
    /**
     * Remembered so that a blocker added later starts in the current state.
     */
    private int submenuBlockerVisibility = View.GONE;

    /**
     * The attachment handed over by the export dialog; it is deleted with the screen.
     */
    private File zip = null;

    private CalibraResultHandler calibraResultHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast requires the application class to be MainApplication.
        app = (MainApplication) getApplication();
        // Every fragment constructor reads the main activity, so it is set before the shell builds
        // its fragments.
        app.setMainActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Removes a receiver left registered by calibrationSet before the activity goes away.
        unregisterCalibraResult();
        if (zip != null)
            zip.delete();
        super.onDestroy();
    }

    public String getAppType() {
        return BuildConfig.FLAVOR;
    }

    /**
     * Can be called from worker threads, the change is done on the UI thread.
     */
    public void setProgressBarWait(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressBarWaitMain).setVisibility(visibility);
            }
        });
    }

    /**
     * Shows the fragment in the menu part of the screen; back returns to the previous one.
     */
    public void setLeft(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.submenu_menu, fragment)
                .addToBackStack(null)
                .commit();
        // In portrait only one pane fits, so the menu is shown and the main display hidden; in
        // landscape both stay as they are.
        if (!Utils.isLandscape()) {
            findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the fragment in the main display; back returns to the previous one.
     */
    public void setRight(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_display_mainpart, fragment)
                .addToBackStack(null)
                .commit();
        // The portrait counterpart of setLeft: the main display is shown and the menu hidden.
        if (!Utils.isLandscape()) {
            findViewById(R.id.sub_menu).setVisibility(View.GONE);
            findViewById(R.id.main_display_mainpart).setVisibility(View.VISIBLE);
        }
    }

    public MeasureLeftFragment getLeftLayout() {
        return leftLayout;
    }

    public void setLeftLayout(MeasureLeftFragment leftLayout) {
        this.leftLayout = leftLayout;
    }

    /**
     * The fragment that inflated a layout last, with that layout.
     */
    public Pair<Fragment, View> getRightLayout() {
        return rightLayout;
    }

    public void setRightLayout(Pair<Fragment, View> rightLayout) {
        this.rightLayout = rightLayout;
    }

    public int getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public int getActiveChannel() {
        return activeChannel;
    }

    public void setActiveChannel(int activeChannel) {
        this.activeChannel = activeChannel;
    }

    /**
     * The left pane takes the height the right pane leaves of the display.
     */
    public int getHeightLeft() {
        // Example: with a display 1920 pixels high and heightRight at 800, the left pane gets
        // 1120; before the right pane is measured it fills its parent.
        if (heightRight == Integer.MIN_VALUE)
            return ViewGroup.LayoutParams.MATCH_PARENT;
        return getResources().getDisplayMetrics().heightPixels - heightRight;
    }

    public int getHeightRight() {
        return heightRight;
    }

    public void setHeightRight(int heightRight) {
        this.heightRight = heightRight;
    }

    public void setRTextSize(float rTextSize) {
        this.rTextSize = rTextSize;
    }

    /**
     * Gives the large value texts of the view, or of the right layout when the view is null, the
     * stored text size.
     */
    public void setRTextSize(View view) {
        // The target must contain all three ids; the size is applied in pixels.
        View target = view != null ? view : rightLayout.second;
        int[] ids = new int[]{R.id.values_grossanzeige_value, R.id.values_grossanzeige_komma, R.id.values_grossanzeige_nachkomma};
        for (int id : ids)
            ((TextView) target.findViewById(id)).setTextSize(TypedValue.COMPLEX_UNIT_PX, rTextSize);
    }

    /**
     * Where a newer version of the app can be downloaded.
     */
    public void setUpdateDownloadUrl(String updateDownloadUrl) {
        this.updateDownloadUrl = updateDownloadUrl;
    }

    public void setZip(File zip) {
        this.zip = zip;
    }

    public boolean isSingleRecording() {
        return singleRecording;
    }

    /**
     * Takes the next value of the running single-value recording.
     */
    public void onClickMeasureRecordSingleNow(View view) {
        // Outside a recording the tap does nothing; during one it only sets the flag on the
        // activity returned by getBleActivity.
        if (singleRecording)
            app.getBleActivity().setCollectNextValFlag(true);
    }

    /**
     * Starts or stops the single-value recording. While it runs the submenus are blocked and the
     * button for taking a value is active.
     */
    public void onClickMeasureRecordSingleStartStop(View view) {
        // The flag flips first, so the branches below act on the new state: starting stamps the
        // start time, makes the take-value button opaque and shows the blockers, and stopping dims
        // the button and hides them.
        singleRecording = !singleRecording;
        View now = findViewById(R.id.measure_record_single_now);
        if (singleRecording) {
            MainApplication.startRecordTime = System.currentTimeMillis();
            now.setAlpha(1f);
            setSubmenu_menu_blocker(View.VISIBLE);
        } else {
            now.setAlpha(0.4f);
            setSubmenu_menu_blocker(View.GONE);
            // Sent only when a recording stops, so listeners learn that new recordings exist.
            sendBroadcast(new Intent(New_Main_submenu_menu_measure.NOTIFYRECORDINGS));
        }
    }

    /**
     * Keeps the latest values, per application channel, and the raw values of the sensor; the
     * values also go to the application, where the calibration reads them.
     */
    public void saveSensorData(double[] data, Integer[] rawData) {
        if (data != null) {
            // clone() keeps later changes to the caller's array away from the stored values.
            sensorData = data.clone();
            app.setSensordata(sensorData);
        }
        if (rawData != null) {
            int[] raw = new int[rawData.length];
            for (int i = 0; i < rawData.length; i++)
                raw[i] = rawData[i] == null ? 0 : rawData[i];
            sensorRawData = raw;
        }
    }

    public int[] getSensorRawData() {
        return sensorRawData;
    }

    public void addSubmenu_menu_blocker(View blocker) {
        blocker.setVisibility(submenuBlockerVisibility);
        // A blocker added during a recording becomes visible at once, because it takes the
        // remembered visibility.
        submenuBlockers.add(blocker);
    }

    public void remSubmenu_menu_blocker(View blocker) {
        // Removing a blocker does not reset its visibility.
        submenuBlockers.remove(blocker);
    }

    public void setSubmenu_menu_blocker(int visibility) {
        submenuBlockerVisibility = visibility;
        for (View blocker : submenuBlockers)
            blocker.setVisibility(visibility);
    }

    /**
     * Selects every channel again, as after a new sensor.
     */
    public void setAllSelected_channels() {
        // Fills the application's array in place, so every holder of that array sees the change.
        Arrays.fill(app.getSelected_channels(), true);
    }

    /**
     * Shows or hides the calibration entry of the measure settings. Called from the sensor
     * adapter, so the change is done on the UI thread.
     */
    public void setMenuCalibrateVisibility(boolean visible) {
        setVisibilityOnUiThread(R.id.settings_calibration_layout, visible);
    }

    /**
     * Shows or hides the mode entry of the measure settings.
     */
    public void setMenuModeVisibility(boolean visible) {
        setVisibilityOnUiThread(R.id.listviewModesArea, visible);
    }

    private void setVisibilityOnUiThread(final int id, final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the measure settings may not be shown
                View view = findViewById(id);
                if (view != null)
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Opens the calibration for the active channel with the current values of all channels, or
     * NothingToCalibrate when no channel can be calibrated or no value has arrived yet. The
     * result comes back through the CalibraResult broadcast.
     */
    public void calibrationSet(View view) {
        // The size of this channel list fixes the length of every array passed to SetCalibration.
        ArrayList<MainApplication.ChannelInfo> channelInfo = app.setSensorInfo().getChannelInfo();
        int channelCount = channelInfo.size();
        String[] channelNames = new String[channelCount];
        String[] sensorNames = new String[channelCount];
        int[] sensorIDs = new int[channelCount];
        int[] xpCalibration = new int[channelCount];
        double[] data = new double[channelCount];
        int[] rawData = new int[channelCount];
        boolean calibratable = false;
        for (int i = 0; i < channelCount; i++) {
            AbstractSensorAdapter adapter = app.getSensorAdapterFromGlobalApplChannel(i);
            channelNames[i] = app.getChannelName(i);
            // A channel without an adapter gets sensor id 0.
            sensorIDs[i] = adapter != null ? adapter.getSensorid() : 0;
            sensorNames[i] = Sensor.getSensorName(sensorIDs[i]);
            xpCalibration[i] = channelInfo.get(i).xpCalibration;
            // Channels beyond the stored values keep 0: with three channels and sensorData of
            // length 2, data becomes {d0, d1, 0}.
            if (sensorData != null && i < sensorData.length)
                data[i] = sensorData[i];
            if (i < sensorRawData.length)
                rawData[i] = sensorRawData[i];
            // One channel with xpCalibration of 1 or more is enough to open the calibration.
            if (xpCalibration[i] >= 1)
                calibratable = true;
        }
        // sensorData stays null until the first saveSensorData call that carries values, so
        // calibration needs at least one reading.
        if (!calibratable || sensorData == null) {
            startActivity(new Intent(this, NothingToCalibrate.class));
            return;
        }
        // Dropping the earlier receiver first keeps at most one registered, so a second tap does
        // not deliver each result twice.
        unregisterCalibraResult();
        calibraResultHandler = new CalibraResultHandler();
        registerReceiver(calibraResultHandler, new IntentFilter(CALIBRARESULT));

        Intent intent = new Intent(this, SetCalibration.class);
        intent.putExtra(SetCalibration.extraSensorID, sensorIDs);
        // An active channel beyond the channel count is sent as 0.
        intent.putExtra(SetCalibration.extraActiveChannel, activeChannel < channelCount ? activeChannel : 0);
        intent.putExtra(SetCalibration.extraChannelNames, channelNames);
        intent.putExtra(SetCalibration.extraChannelSensorNames, sensorNames);
        intent.putExtra(SetCalibration.extraXpCalibration, xpCalibration);
        intent.putExtra(SetCalibration.extraChannelData, data);
        intent.putExtra(SetCalibration.extraChannelRawData, rawData);
        // doCalibration also serves as the result code the receiver accepts.
        intent.putExtra(SetCalibration.extraCalibrationAction, SetCalibration.doCalibration);
        startActivity(intent);
    }

    public void unregisterCalibraResult() {
        // Calling this again after the receiver is removed does nothing, because the handler is
        // then null.
        if (calibraResultHandler != null) {
            unregisterReceiver(calibraResultHandler);
            calibraResultHandler = null;
        }
    }

    /**
     * Sends a calibration point set in SetCalibration to the SWR adapter of the channel. A result
     * carrying only the first point of a two point calibration is sent as well; the adapter then
     * calibrates that one point. Cancel and reset end the listening.
     */
    private class CalibraResultHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result code reads as RESULT_CANCELED and so removes the receiver.
            int resultCode = intent.getIntExtra(SetCalibration.extraCalibrationResultCode, RESULT_CANCELED);
            // After an accepted point the receiver stays registered and takes further points; only
            // other result codes remove it.
            if (resultCode != SetCalibration.doCalibration) {
                unregisterCalibraResult();
                return;
            }
            int channel = intent.getIntExtra(SetCalibration.extraActiveChannel, 0);
            // The mode comes from the sent array at the channel's index, so that array must cover
            // the channel.
            int mode = intent.getIntArrayExtra(SetCalibration.extraXpCalibration)[channel];
            double[] firstPoint = intent.getDoubleArrayExtra(SetCalibration.extraOpCalibraVal);
            double[] secondPoint = intent.getDoubleArrayExtra(SetCalibration.extraTpCalibraVal);
            AbstractSensorAdapter adapter = app.getSensorAdapterFromGlobalApplChannel(channel);
            // Only SWR adapters receive the point, converted to their virtual channel; for any
            // other adapter, or none, the result is dropped.
            if (adapter instanceof SWRAdapter)
                ((SWRAdapter) adapter).calibrateChannel(app, MainActivity.this,
                        app.getVirtualSWRSensorChannelFromGlobalApplChannel(channel), mode, firstPoint, secondPoint);
        }
    }
}
