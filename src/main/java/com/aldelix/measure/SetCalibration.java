/*
 * Lets the user calibrate one channel at a time, with one or more points per channel, and reports
 * the result back. The launching intent supplies channel names, sensor names, sensor IDs, current
 * readings and the number of points each channel takes. Channels whose count is below 1 are
 * skipped when a channel is selected. While the screen is open, a handler polls the live reading
 * from the application object about three times a second. Each calibrate press records the current
 * reading against the typed value. Once the channel's point count is reached, the points go back
 * through setResult and a broadcast, and the activity finishes.
 */
package com.aldelix.measure;

import com.aldelix.adapters.SWRAdapter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SetCalibration extends AppCompatActivity {
    /**
     * Result codes passed to setResult and put under extraCalibrationResultCode in the broadcast;
     * cancel uses RESULT_CANCELED instead.
     */
    public static final int doCalibration = 1, doReset = 2;
    /**
     * Extra keys shared by the launching intent, the result intent returned to the caller and the
     * CalibraResult broadcast.
     */
    public static final String extraCalibrationResultCode = "com.aldelix.measure.extraCalibrationResultCode",
            extraCalibrationAction = "com.aldelix.measure.extraCalibrationAction",
            extraChannelNames = "com.aldelix.measure.extraChannelNames",
            extraChannelSensorNames = "com.aldelix.measure.extraChannelSensorNames",
            extraChannelData = "com.aldelix.measure.extraChannelData",
            extraChannelRawData = "com.aldelix.measure.extraChannelRawData",
            extraOpCalibraVal = "com.aldelix.measure.extraOpCalibraVal",
            extraTpCalibraVal = "com.aldelix.measure.extraTpCalibraVal",
            extraXpCalibration = "com.aldelix.measure.xpCalibration",
            extraActiveChannel = "com.aldelix.measure.extraActiveChannel",
            extraCalibrAll = "com.aldelix.measure.extraCalibrAll",
            extraSensorID = "com.aldelix.measure.extraSensorID";
    /**
     * activeChannel indexes every per-channel array below; channelCount comes from the length of
     * the channel-name array.
     */
    private int channelCount = 0, activeChannel = 0;
    private String[] channelName = null, sensorName = null;
    private double[] sensorData = null;
    private Integer[] sensorRawData = null;
    /**
     * Points required per channel: below 1 means the channel cannot be selected, 1 means a single
     * point, and 2 or more shows the second-point field.
     */
    private int[] xPointCalibration;
    /**
     * Number of points recorded so far for the active channel; hideAllFields resets it to 0 at
     * start and on each channel change.
     */
    private int pointCalibrated = 0;
    /**
     * Each point pair holds the current reading at index 0 and the entered target value at index
     * 1.
     */
    private double[] firstPoint = new double[2];
    private double[] secondPoint = new double[2];
    private int[] sensorID = null;
    /**
     * Values that updateFields writes into the first- and second-point edit fields.
     */
    private double currOpCalibraVal, currTpCalibraVal;
    private int updateCurrValFrequency = 3; // Hz
    private Handler updateCurrValHandler = new Handler();
    private boolean updateCurrValAct = false;
    private Runnable updateCurrValRunnable = new Runnable() {
        @Override
        public void run() {
            // Refreshes the displayed reading; the returned value is ignored here.
            updateCurrVal(null);
            if (updateCurrValAct) {
                // The period comes from the frequency: at 3 Hz the delay is (int)(1000 / 3) = 333
                // ms. The repost stops once updateCurrValAct is false, which happens when
                // calibration completes, is cancelled or is reset.
                updateCurrValHandler.postDelayed(updateCurrValRunnable, (int) ((1 / (double) updateCurrValFrequency) * 1000));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets get sensor landscape and phones portrait, and then the orientation is locked.
        if (Utils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_set_calibration);

        // Order matters: fetchSensorData fills the arrays and activeChannel that updateFields and
        // hideAllFields index into.
        fetchSensorData();
        updateFields();
        hideAllFields();

        // Polling starts at once; the first run is posted without delay and then keeps reposting
        // itself.
        updateCurrValAct = true;
        updateCurrValHandler.post(updateCurrValRunnable);
    }

    /**
     * Because this does nothing, the screen is left only through calibration completion, cancel or
     * reset.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    private void fetchSensorData() {
        Intent intent = getIntent();
        if (intent.hasExtra(extraSensorID)) {
            sensorID = intent.getIntArrayExtra(extraSensorID);
        }
        if (intent.hasExtra(extraActiveChannel))
            activeChannel = intent.getIntExtra(extraActiveChannel, -1);
        if (intent.hasExtra(extraChannelNames)) {
            channelName = intent.getStringArrayExtra(extraChannelNames);
            channelCount = channelName.length;
        }
        if (intent.hasExtra(extraChannelSensorNames)) {
            sensorName = intent.getStringArrayExtra(extraChannelSensorNames);
        }
        // Defaults to an empty array when the extra is absent.
        xPointCalibration = new int[0];
        if (intent.hasExtra(extraXpCalibration)) {
            xPointCalibration = intent.getIntArrayExtra(extraXpCalibration);
        }
        // Steps backwards, wrapping from 0 to the last channel, until it finds a channel with at
        // least one point; with counts {0,2,0} and activeChannel 0 it moves 0 -> 2 -> 1.
        while (xPointCalibration[activeChannel] < 1) { // make sure, that the active channel is one to be calibrated
            activeChannel--;
            if (activeChannel < 0) {
                activeChannel = channelCount - 1;
            }
        }
        if (intent.hasExtra(extraChannelData)) {
            sensorData = new double[channelCount];
            double[] sensorDataTemp = intent.getDoubleArrayExtra(extraChannelData);
            int decimals = ((MainApplication) getApplication()).getSettings().getDecimals();
            // Truncates toward zero: with 2 decimals, 3.14159 becomes (314.159 - 0.159) / 100 =
            // 3.14, and since Java's % keeps the sign, -3.14159 becomes -3.14.
            for (int i = 0; i < channelCount; i++) {
                /* truncate the decimal places to the specified number */
                sensorData[i] = ((sensorDataTemp[i] * Math.pow(10, decimals) - sensorDataTemp[i] * Math.pow(10, decimals) % 1) / Math.pow(10, decimals));
            }
        }
        if (intent.hasExtra(extraChannelRawData)) {
            sensorRawData = new Integer[channelCount];
            int[] sensorRawDataTemp = intent.getIntArrayExtra(extraChannelRawData);
            for (int i = 0; i < channelCount; i++) {
                sensorRawData[i] = sensorRawDataTemp[i];
            }
        }

        // Both edit fields start at the truncated reading of the active channel, so this step
        // needs the extraChannelData extra.
        currOpCalibraVal = sensorData[activeChannel];
        currTpCalibraVal = sensorData[activeChannel];
    }

    private void hideAllFields() {
        // Clearing the progress means that switching channels restarts calibration from the first
        // point.
        pointCalibrated = 0;
        ((TextView) findViewById(R.id.tpChannelSelectedValue)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.secondPoint)).setVisibility(View.INVISIBLE);

        // Sensor IDs at or above SWRAdapter.SWRSENSORS hide the reset button; nothing in this
        // class makes it visible again.
        if (sensorID[activeChannel] >= SWRAdapter.SWRSENSORS) {
            ((Button) findViewById(R.id.resetButton)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rewrites every label and both edit fields from the current state, then refreshes the live
     * reading.
     */
    public void updateFields() {
        ((TextView) findViewById(R.id.opChannelSensorSelectedName)).setText(sensorName[activeChannel]);
        ((TextView) findViewById(R.id.opChannelSelectedName)).setText(getResources().getString(R.string.ChannelName) + ": " + channelName[activeChannel]);
        ((EditText) findViewById(R.id.opChannelSelectedValue)).setText(String.valueOf(currOpCalibraVal));
        ((EditText) findViewById(R.id.tpChannelSelectedValue)).setText(String.valueOf(currTpCalibraVal));
        String firstPointName = "" + getResources().getString(R.string.desiredVal);
        if (!firstPointName.equals("")) {
            firstPointName = firstPointName + " ";
        }

        // Multi-point channels get numbered labels: the first label gets point 1 at once, while
        // the second gets point 2 only after one point has been recorded.
        if (xPointCalibration[activeChannel] >= 2) {
            String secondPointName = firstPointName;
            firstPointName = firstPointName + getResources().getString(R.string.point) + " ";
            firstPointName = firstPointName + "1";
            if (pointCalibrated == 1) {
                secondPointName = secondPointName + getResources().getString(R.string.point) + " ";
                secondPointName = secondPointName + "2";
            }
            ((TextView) findViewById(R.id.secondPoint)).setText(secondPointName);
        }
        ((TextView) findViewById(R.id.firstPoint)).setText(firstPointName);

        // The button reads calibrateSend, then point, then on multi-point channels the next point
        // number (1 before any press, 2 after one), then toSensor.
        String calibraButtonName = getResources().getString(R.string.calibrateSend) + " " + getResources().getString(R.string.point);
        if (xPointCalibration[activeChannel] >= 2) {
            calibraButtonName = calibraButtonName + " " + String.valueOf(pointCalibrated + 1);
        }

        calibraButtonName = calibraButtonName + " " + getResources().getString(R.string.toSensor);

        ((TextView) findViewById(R.id.calibrateButton)).setText(calibraButtonName);
        updateCurrVal(null);
    }

    /**
     * Shows the live reading, truncated to the configured decimals and followed by the channel
     * unit, and returns the value used as a calibration point.
     */
    public double updateCurrVal(View view) {
        MainApplication gc = (MainApplication) getApplication();
        // Reads the live value from the application object, not the snapshot passed in the intent.
        double currVal = gc.getSensordata()[activeChannel];
        /* truncate the decimal places to the specified number */
        double decimals = ((MainApplication) getApplication()).getSettings().getDecimals();
        currVal = ((currVal * Math.pow(10, decimals) - currVal * Math.pow(10, decimals) % 1) / Math.pow(10, decimals));
        String channelUnitUnit = gc.getSensorInfo().channelInfo.get(activeChannel).channelUnitUnit;

        ((TextView) findViewById(R.id.calibraCurrentVal)).setText(String.valueOf(currVal) + " " + channelUnitUnit);

        int sensorID = this.sensorID[activeChannel];
        // For these sensors the returned value is the raw reading when the channel takes one or
        // two points, while the label still shows the converted value.
        if (this.sensorID[activeChannel] >= SWRAdapter.SWRSENSORS) { // these sensors are calibrated with their raw values
            if (xPointCalibration[activeChannel] == 1) {
                currVal = gc.getSensorRawData()[activeChannel];
            }
            if (xPointCalibration[activeChannel] == 2) {
                currVal = gc.getSensorRawData()[activeChannel];
            }
        }
        return currVal;

    }

    /**
     * Moves to the previous selectable channel with wrap-around, re-enables the first field, and
     * resets progress and both field values for the new channel.
     */
    public void channelDownPressed(View view) {
        do {
            activeChannel--;
            if (activeChannel < 0)
                activeChannel = channelCount - 1;
        } while (xPointCalibration[activeChannel] < 1);
        ((TextView) findViewById(R.id.opChannelSelectedValue)).setEnabled(true);
        hideAllFields();
        currOpCalibraVal = sensorData[activeChannel];
        currTpCalibraVal = sensorData[activeChannel];
        updateFields();
    }

    /**
     * Same as channelDownPressed, but steps forwards and wraps past the last channel to 0.
     */
    public void channelUpPressed(View view) {
        do {
            activeChannel++;
            if (activeChannel > channelCount - 1)
                activeChannel = 0;
        } while (xPointCalibration[activeChannel] < 1);
        ((TextView) findViewById(R.id.opChannelSelectedValue)).setEnabled(true);
        hideAllFields();
        currOpCalibraVal = sensorData[activeChannel];
        currTpCalibraVal = sensorData[activeChannel];
        updateFields();
    }

    public void goBackToMainActivity(View view) {
        // Each press records one point. Index 0 of the pair is the current reading and index 1 is
        // the value the user entered. Non-numeric input leaves the point unrecorded.
        pointCalibrated++;
        if (1 == pointCalibrated) { // first calibration point defined
            // The reading is taken before parsing, so after bad input the next press takes a fresh
            // reading.
            firstPoint[0] = updateCurrVal(null);
            try {
                firstPoint[1] = Double.parseDouble(((EditText) findViewById(R.id.opChannelSelectedValue)).getText().toString());
            } catch (NumberFormatException e) {
                pointCalibrated--;
                return;
            }
            // Keeps the entered first value, so updateFields shows it again in the now disabled
            // first field.
            currOpCalibraVal = firstPoint[1];
        }
        if (2 == pointCalibrated) { // second point calibrated
            secondPoint[0] = updateCurrVal(null);
            try {
                secondPoint[1] = Double.parseDouble(((EditText) findViewById(R.id.tpChannelSelectedValue)).getText().toString());
            } catch (NumberFormatException e) {
                pointCalibrated--;
                return;
            }
        }

        // On a two-point channel the first press gives 1 < 2: the second field appears, the first
        // is locked, and a broadcast with only the first point is sent. The second press fails 2 <
        // 2 and finishes below, as does the first press on a one-point channel.
        if (pointCalibrated < xPointCalibration[activeChannel]) { // calibrate more points
            updateFields();
            ((TextView) findViewById(R.id.tpChannelSelectedValue)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.secondPoint)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.opChannelSelectedValue)).setEnabled(false);

            Intent calibraCompletedIntent = new Intent("com.aldelix.measure.MainActivity.java.CalibraResult");
            calibraCompletedIntent.putExtra(extraActiveChannel, activeChannel);
            calibraCompletedIntent.putExtra(extraXpCalibration, xPointCalibration);
            calibraCompletedIntent.putExtra(extraOpCalibraVal, firstPoint);
            calibraCompletedIntent.putExtra(extraCalibrationAction, getIntent().getIntExtra(extraCalibrationAction, -1));
            calibraCompletedIntent.putExtra(extraCalibrationResultCode, doCalibration);
            sendBroadcast(calibraCompletedIntent);
        } else {   // all points are calibrated, we are done
            // Clearing the flag stops the polling runnable from reposting itself.
            updateCurrValAct = false;
            Intent startSwr = new Intent(SetCalibration.this, MainActivity.class);
            startSwr.putExtra(extraActiveChannel, activeChannel);
            startSwr.putExtra(extraXpCalibration, xPointCalibration);
            startSwr.putExtra(extraOpCalibraVal, firstPoint);
            startSwr.putExtra(extraTpCalibraVal, secondPoint);
            startSwr.putExtra(extraCalibrationAction, getIntent().getIntExtra(extraCalibrationAction, -1));
            startSwr.putExtra(extraCalibrationResultCode, doCalibration);
            // Result code doCalibration tells the caller to read the points and channel from this
            // intent's extras.
            setResult(doCalibration, startSwr);

            Intent calibraCompletedIntent = new Intent("com.aldelix.measure.MainActivity.java.CalibraResult");
            calibraCompletedIntent.putExtra(extraActiveChannel, activeChannel);
            calibraCompletedIntent.putExtra(extraXpCalibration, xPointCalibration);
            calibraCompletedIntent.putExtra(extraOpCalibraVal, firstPoint);
            calibraCompletedIntent.putExtra(extraTpCalibraVal, secondPoint);
            calibraCompletedIntent.putExtra(extraCalibrationAction, getIntent().getIntExtra(extraCalibrationAction, -1));
            calibraCompletedIntent.putExtra(extraCalibrationResultCode, doCalibration);
            sendBroadcast(calibraCompletedIntent);

            MainApplication gc = (MainApplication) getApplication();
            // Clears the main activity's wait indicator through the application object.
            gc.getMainActivity().setProgressBarWait(0);

            ((android.widget.Button) findViewById(R.id.calibrateButton)).setAlpha((float) 0.5);

            this.finish();
        }
    }

    /**
     * Cancel returns RESULT_CANCELED with no extras, and its broadcast carries only that code.
     */
    public void cancelActivity(View view) {
        Intent resetChannel = new Intent(this, MainActivity.class);
        setResult(RESULT_CANCELED, resetChannel);
        Intent calibraResetIntent = new Intent("com.aldelix.measure.MainActivity.java.CalibraResult");
        calibraResetIntent.putExtra(extraCalibrationResultCode, RESULT_CANCELED);
        sendBroadcast(calibraResetIntent);
        updateCurrValAct = false;
        // Removing the queued callback as well as clearing the flag stops any poll already posted.
        updateCurrValHandler.removeCallbacks(updateCurrValRunnable);
        this.finish();
    }

    /**
     * Reset returns doReset with the active channel; its broadcast also carries the action from
     * the launching intent, or -1 if it had none.
     */
    public void resetChannel(View view) {
        Intent startSwr = new Intent(SetCalibration.this, MainActivity.class);
        startSwr.putExtra(extraActiveChannel, activeChannel);
        setResult(doReset, startSwr);

        Intent calibraCompletedIntent = new Intent("com.aldelix.measure.MainActivity.java.CalibraResult");
        calibraCompletedIntent.putExtra(extraActiveChannel, activeChannel);
        calibraCompletedIntent.putExtra(extraCalibrationAction, getIntent().getIntExtra(extraCalibrationAction, -1));
        calibraCompletedIntent.putExtra(extraCalibrationResultCode, doReset);
        sendBroadcast(calibraCompletedIntent);

        updateCurrValAct = false;
        updateCurrValHandler.removeCallbacks(updateCurrValRunnable);
        this.finish();

    }
}
