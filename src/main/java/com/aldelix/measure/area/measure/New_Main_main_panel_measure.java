/*
 * Runs the measuring screen: it keeps one of three display child fragments in a container, wires
 * the record, clear, save and media buttons, and picks the data source. That source is the phone
 * accelerometer, a discovered network sensor, or a kind-2 device joined through setSWRAdapter.
 * Samples arrive through updateChart, which copies them into the application's per-channel values
 * arrays while recording or when a single value is requested, then forwards them to the active
 * display. Recording and source state is shared with MainApplication through the static flags
 * isRecording and accelerometerOn and the start-time fields. Receivers are registered in
 * onCreateView and onResume and removed again in onDestroyView and onPause, so those calls must
 * stay paired.
 */
package com.aldelix.measure.area.measure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.aldelix.adapters.AbstractSensorAdapter;
import com.aldelix.adapters.SWRAdapter;
import com.aldelix.adapters.StoppwatchHistoryAdapter;
import com.aldelix.adapters.WebsocketAdapter;
import com.aldelix.measure.AvahiArrayAdapter;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.AldelixServiceInfoImpl;
import com.aldelix.measure.R;
import com.aldelix.measure.SWRBluetoothActivity;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.manage.FileType;
import com.talverex.teechart.TChart;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.aldelix.measure.MainApplication.accelerometerOn;
import static com.aldelix.measure.MainApplication.isRecording;
import static com.aldelix.measure.MainApplication.recordLastUpdateChart;
import static com.aldelix.measure.MainApplication.startRecordTime;

/**
 * One object is shared by design: getInst creates it lazily, while every constructor call also
 * stores the new object in the static that, which getFragment and ResetMeasurePanelHandler read.
 */
public class New_Main_main_panel_measure extends AbstractFragment<New_Main_main_panel_measure.FragStatus> implements StatusUpdate, MainApplication.ModeWasSetListener {

    /**
     * Broadcast action handled by CheckModes; the id of the sensor to check is carried in the int
     * extra named by SWRCHECKMODESSENSORID.
     */
    public static final String SWRCHECKMODES = "com.aldelix.measure.area.measure.New_Main_main_panel_measure.CheckModes";
    public static final String SWRCHECKMODESSENSORID = "com.aldelix.measure.area.measure.New_Main_main_panel_measure.SWRCHECKMODESSENSORID";
    /**
     * Broadcast action handled by ResetMeasurePanelHandler, which resets charts, cleared values
     * and measures of this panel and its child display.
     */
    public static final String RESETMEASUREPANEL = "com.aldelix.measure.area.measure.New.Main.main.panel.measure.RESETMEASUREPANEL";
    /**
     * Only read and written through getCildMeasureDisplay and setCildMeasureDisplay here; the
     * displayed child itself is tracked through getChildFragment.
     */
    DisplaySuper cildMeasureDisplay;
    /**
     * Forwards the two single-record buttons to the activity, which holds the single-recording
     * state that isSingleRecording reports elsewhere in this class.
     */
    View.OnClickListener onClickMeasureRecordSingleAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.measure_record_single_now:
                    mainActivity.onClickMeasureRecordSingleNow(v);
                    break;
                case R.id.measure_record_single_start_stop:
                    mainActivity.onClickMeasureRecordSingleStartStop(v);
                default:
                    break;
            }
        }
    };
    /**
     * Assigned in setFurtherActions from the inflated layout; the status callbacks and the
     * checkmark methods toggle it, which re-enters onRecordButtonListener.
     */
    private CompoundButton recordButton;
    /**
     * Starts or stops recording when the record toggle changes, so every setChecked call on
     * recordButton with a new state runs this code too.
     */
    CompoundButton.OnCheckedChangeListener onRecordButtonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // While ignorebuttonchanges is set, toggling the button changes only its look and
            // starts or stops nothing.
            if (ignorebuttonchanges) return;
            if (view.getId() == R.id.measure_record) {
                // Stop branch: isRecording is cleared first so updateChart stops appending samples
                // before the sensors are told to stop.
                if (!view.isChecked()) {
                    isRecording = false;
                    // -1.12 is the same marker that updateChart in this class skips when storing
                    // values, so this call hands the child a chart refresh without a real sample.
                    getChildFragment().updateChart(-1.12, null,false);
                    if (!accelerometerOn) {
                        // The adapter map can hold one adapter under several keys; the set makes
                        // each distinct adapter get exactly one stop request.
                        Set<AbstractSensorAdapter> uniques = new HashSet<>();
                        for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values())
                            if (!uniques.contains(absad)) {
                                // Stopping is asynchronous: on "error" an alert is shown and the
                                // previous source is reselected, on "success" every distinct
                                // adapter is put back into idle streaming and the child finishes
                                // its recording view through measureRecordStop1.
                                app.stopSensorRecord(absad,new AbstractSensorAdapter.ConnectionStatusListener() {
                                    @Override
                                    public void onStatusChanged(String status) {
                                        if (status.equalsIgnoreCase("error")) {
                                            buildAlertMessage(getString(R.string.measure_connect_error));
                                            selectPreviousSensor();
                                        } else if (status.equalsIgnoreCase("success")) {
                                            Set<AbstractSensorAdapter> uniques = new HashSet<>();
                                            for (AbstractSensorAdapter adapter : app.getSensorAdapterArrayList().values())
                                                if (!uniques.contains(adapter)) {
                                                    app.startSensorIdle(adapter, new AbstractSensorAdapter.ConnectionStatusListener() {
                                                        @Override
                                                        public void onStatusChanged(String status) {
                                                            if (status.equalsIgnoreCase("error")) {
                                                                buildAlertMessage(getString(R.string.measure_connect_error));
                                                                selectPreviousSensor();
                                                            }
                                                        }
                                                    });
                                                    uniques.add(adapter);
                                                }
                                            // Runs after the idle requests are sent, not after
                                            // they answer, so the child closes the recording while
                                            // the sensors may still be switching.
                                            getChildFragment().measureRecordStop1();
                                        }
                                    }
                                });
                                uniques.add(absad);
                            }
                    } else
                        getChildFragment().measureRecordStop2();
                    // With the accelerometer there is no remote stop to wait for, so
                    // measureRecordStop2 runs at once; either way the submenu blocker is hidden
                    // and NOTIFYRECORDINGS is broadcast.
                    MainApplication.getMainActivity().setSubmenu_menu_blocker(View.GONE);
                    Intent intent = new Intent("com.aldelix.measure.area.measure.New_Main_submenu_menu_measure.NOTIFYRECORDINGS");
                    mainActivity.sendBroadcast(intent);
                } else {
                    // Counts adapters that already carry a sensor object; for example two adapters
                    // of which one has no sensor yet give 1.
                    int connectedSensors = 0;
                    for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values()) {
                        if (absad.getSensor() != null)
                            connectedSensors++;
                    }

                    // Refusing to start needs a connected sensor unless the accelerometer is the
                    // source.
                    if (!accelerometerOn && connectedSensors == 0) {
                        Toast.makeText(app.getApplicationContext(), R.string.noSensorConnectedToWiLi, Toast.LENGTH_LONG).show();
                        // Because the state changes, setChecked(false) re-enters this listener and
                        // runs the stop branch before the return below is reached.
                        view.setChecked(false);
                        return;
                    }
                    // The first five value arrays get their x range from RANGE_X, the sample rate
                    // and the chart width in pixels; without a chart the previous ranges stay.
                    TChart chart = getChildFragment().getChart();
                    if (chart != null) {

                        for (int i = 0; i < 5; i++)
                            app.getValuesArray().get(i).setRange(MainApplication.RANGE_X, app.getSampleRateInHz(), chart.getWidth());
                    }

                    // Set before the buffers are cleared so samples that arrive next are stored by
                    // updateChart.
                    isRecording = true;

                    // Sensor histories are cleared only for remote sensors; adapters without a
                    // sensor object are skipped.
                    for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values()) {
                        if (!accelerometerOn) {
                            if ((absad != null && absad.getSensor() != null))
                                absad.getSensor().clearHistories();
                        }
                    }
                    // The child is reset and put into recording mode first, then cleanValues
                    // empties the application's arrays and the last-index and maximum markers of
                    // both fragments.
                    getChildFragment().resetMeasures();
                    getChildFragment().resetCharts();
                    getChildFragment().measureRecordStart();
                    cleanValues();

                    // Each distinct adapter gets one start request; an "error" answer shows an
                    // alert, reselects the previous source and unchecks the button, which runs the
                    // stop branch above.
                    if (!accelerometerOn) {
                        Set<AbstractSensorAdapter> uniques = new HashSet<>();
                        for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values())
                            if (!uniques.contains(absad)) {
                                app.startSensorRecord(absad, new AbstractSensorAdapter.ConnectionStatusListener() {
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
                                uniques.add(absad);
                            }
                    }
                    // Shared timestamps for this recording: the start time in milliseconds and a
                    // zeroed counter for the last chart update.
                    startRecordTime = System.currentTimeMillis();
                    recordLastUpdateChart = 0;

                    // The submenu blocker stays visible until the stop branch hides it again.
                    MainApplication.getMainActivity().setSubmenu_menu_blocker(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Swaps the display child or handles the menu and tool buttons; it only acts when there is no
     * child yet or the current child reports activityAttached.
     */
    View.OnClickListener onSwitchDisplayView = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DisplaySuper old = (DisplaySuper) getChildFragment();
            if (old == null || old.activityAttached) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                DisplaySuper display = null;
                int toolVisibility;
                int channelVisibility;
                // Tool row and channel selector are shown alternately, chosen by showtools.
                if (showtools) {
                    toolVisibility = View.VISIBLE;
                    channelVisibility = View.GONE;
                } else {
                    channelVisibility = View.VISIBLE;
                    toolVisibility = View.GONE;
                }
                // The chosen display button gets the very dark color and full opacity, the other
                // two the dark color at alpha 0.4.
                int activeColor = mainActivity.getResources().getColor(R.color.aldelix_verydarkblue);
                int inactiveColor = mainActivity.getResources().getColor(R.color.aldelix_darkblue);
                switch (view.getId()) {
                    case R.id.imageViewAnzeige_analog:
                        display = New_Main_main_panel_measure_Analog.getInst(that);
                        layout.findViewById(R.id.imageViewAnzeige_diagramm).setBackgroundColor(inactiveColor);
                        layout.findViewById(R.id.imageViewAnzeige_diagramm).setAlpha(0.4f);
                        layout.findViewById(R.id.imageViewAnzeige_digital).setBackgroundColor(inactiveColor);
                        layout.findViewById(R.id.imageViewAnzeige_digital).setAlpha(0.4f);
                        layout.findViewById(R.id.imageViewAnzeige_analog).setBackgroundColor(activeColor);
                        layout.findViewById(R.id.imageViewAnzeige_analog).setAlpha(1f);
                        break;
                    case R.id.imageViewAnzeige_diagramm:
                        display = New_Main_main_panel_measure_Diagramm.getInst(that);
                        layout.findViewById(R.id.imageViewAnzeige_diagramm).setBackgroundColor(activeColor);
                        layout.findViewById(R.id.imageViewAnzeige_diagramm).setAlpha(1f);
                        layout.findViewById(R.id.imageViewAnzeige_digital).setBackgroundColor(inactiveColor);
                        layout.findViewById(R.id.imageViewAnzeige_digital).setAlpha(0.4f);
                        layout.findViewById(R.id.imageViewAnzeige_analog).setBackgroundColor(inactiveColor);
                        layout.findViewById(R.id.imageViewAnzeige_analog).setAlpha(0.4f);
                        break;
                    case R.id.imageViewAnzeige_digital:
                        display = New_Main_main_panel_measure_Digital.getInst(that);
                        layout.findViewById(R.id.imageViewAnzeige_diagramm).setBackgroundColor(inactiveColor);
                        layout.findViewById(R.id.imageViewAnzeige_diagramm).setAlpha(0.4f);
                        layout.findViewById(R.id.imageViewAnzeige_digital).setBackgroundColor(activeColor);
                        layout.findViewById(R.id.imageViewAnzeige_digital).setAlpha(1f);
                        layout.findViewById(R.id.imageViewAnzeige_analog).setBackgroundColor(inactiveColor);
                        layout.findViewById(R.id.imageViewAnzeige_analog).setAlpha(0.4f);
                        break;
                    // Shows the sub menu in place of the main part of the parent activity; no
                    // display is replaced.
                    case R.id.imageViewMeasureMenu:
                        getParentActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
                        getParentActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
                        break;
                    // Flips showtools and applies the new visibilities to the current child only
                    // when the layout has a toolGroup; the child is not replaced.
                    case R.id.imageViewMeasureToolChannel:
                        if (layout.findViewById(R.id.toolGroup) != null) {
                            showtools = !showtools;
                            if (showtools) {
                                toolVisibility = View.VISIBLE;
                                channelVisibility = View.GONE;
                            } else {
                                channelVisibility = View.VISIBLE;
                                toolVisibility = View.GONE;
                            }
                            ((DisplaySuper) getChildFragment()).updateToolbarChannelSelVisi(toolVisibility, channelVisibility, false);
                        }
                        break;
                    default:
                        break;
                }
                // Replaces the container content, passes the tool and channel visibilities with
                // true to the new display, and stores the clicked view in FragStatus so
                // onCreateView can reopen the same display.
                if (display != null) {
                    transaction.replace(R.id.main_measure_panel_mainpart, display, "main_measure_panel_mainpart");
                    transaction.commit();
                    display.updateToolbarChannelSelVisi(toolVisibility, channelVisibility, true);
                    getFragmentStatus().setActiveDiagram(view);
                }
            }
        }
    };
    /**
     * Save button writes a file through createSaveFile; the delete button clears the current
     * measurement.
     */
    View.OnClickListener onMeasureActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageViewBtn_icon_speichern:
                    createSaveFile();
                    break;
                case R.id.imageViewBtn_icon_loeschen_curr_measure:
                    // Clearing is ignored while continuous or single recording runs, so a running
                    // recording keeps its data.
                    if (isRecording || mainActivity.isSingleRecording()) break;
                    // Clears the values kept in every sensor object, then the application's arrays
                    // and markers, then the child's measures and charts.
                    for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values())
                        if (absad != null && absad.getSensor() != null)
                            absad.getSensor().clearValues();
                    cleanValues();
                    getChildFragment().resetMeasures();
                    getChildFragment().resetCharts();
                    break;
            }
        }
    };
    /**
     * Created once in onCreateView and reused, since onDestroyView unregisters the same object.
     */
    private ResetMeasurePanelHandler resetMeasurePanelHandler = null;

    /**
     * Each media button starts an activity for a result; the request codes 1002 to 1006 are those
     * counted in onActivityResult.
     */
    View.OnClickListener onMediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imageViewFoto:
                    // The camera writes straight into a new file from FileType.PIC, handed over as
                    // a FileProvider uri whose authority is the package name plus ".provider".
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photo = FileType.PIC.newFile("jpg");
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MainApplication.getMainActivity(), MainApplication.getMainActivity().getPackageName() + ".provider", photo));
                    startActivityForResult(cameraIntent, 1002);
                    break;
                case R.id.imageViewVideo:
                    Intent video_intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    FileType.VID.newFile("3gp");
                    video_intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MainApplication.getMainActivity(), MainApplication.getMainActivity().getPackageName() + ".provider", FileType.VID.newFile("3gp")));
                    startActivityForResult(video_intent, 1003);
                    break;
                // Sound, note and location all open New_media_activity; the int extra picks the
                // page, 0 for sound, 1 for note and 2 for location.
                case R.id.imageViewTon:
                    Intent record_sound_intent = new Intent(mainActivity, New_media_activity.class);
                    record_sound_intent.putExtra("com.aldelix.measure.area.measure.New_media_activity.media_activity_Selection", 0);
                    startActivityForResult(record_sound_intent, 1005);
                    break;
                case R.id.imageViewNotiz:
                    Intent write_note_intent = new Intent(mainActivity, New_media_activity.class);
                    write_note_intent.putExtra("com.aldelix.measure.area.measure.New_media_activity.media_activity_Selection", 1);
                    startActivityForResult(write_note_intent, 1004);
                    break;
                case R.id.imageViewOrt:
                    Intent location_intent = new Intent(mainActivity, New_media_activity.class);
                    location_intent.putExtra("com.aldelix.measure.area.measure.New_media_activity.media_activity_Selection", 2);
                    startActivityForResult(location_intent, 1006);
                    break;
            }
        }
    };

    /** A recording kept by the camera or New_media_activity (codes 1002-1006) is a new document. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 1002 && requestCode <= 1006 && resultCode == Activity.RESULT_OK)
            TestActivity.getThat().increaseNewDocCounter();
    }

    /**
     * Child display saved in onPause and removed in onDestroyView through delChildFrag.
     */
    private AbstractFragment oldChildFragment = null;

    /**
     * Creates the shared fragment on the first call and on each call points it at the given
     * activity.
     */
    public static AbstractFragment getInst(TestActivity mainactivity) {
        if (instance == null) instance = new New_Main_main_panel_measure();
        instance.setParentActivity(mainactivity);
        return instance;
    }

    /**
     * Service record of the last network sensor chosen in selectWiliSensor.
     */
    private static AldelixServiceInfoImpl serviceinfo;
    /**
     * Set only by getInst, whereas that is set by every constructor call, so the two can refer to
     * different objects.
     */
    private static AbstractFragment instance;
    private static AbstractFragment that = null;


    /**
     * Stores each new object in that, which getFragment returns and ResetMeasurePanelHandler uses.
     */
    public New_Main_main_panel_measure() {
        that = this;
    }

    /**
     * Fragment status kept through AbstractFragment so the active display button outlives the
     * view; onCreateView reads it back when the view is rebuilt.
     */
    protected class FragStatus extends FragmentWrapper.FragmentStatusBase {
        public View getActiveDiagram() {
            return activeDiagram;
        }

        public FragStatus setActiveDiagram(View activeDia) {
            activeDiagram = activeDia;
            return this;
        }

        View activeDiagram = null;

        protected FragStatus() {
            super();
        }
    }

    /**
     * Lock that makes CheckModes handle one broadcast at a time.
     */
    Object swrupd = new Object();

    /**
     * Created anew in each onResume and unregistered in onPause.
     */
    CheckModes checkModes = null;

    /**
     * Receiver that maps the action to a case number and, for SWRCHECKMODES, hands the sensor id
     * from the extra to onSensorAttached.
     */
    private class CheckModes extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            synchronized (swrupd) {
                int callBy = -1;
                switch (action) {
                    case SWRCHECKMODES:
                        callBy = 0;
                        break;
                }
                switch (callBy) {
                    case 0:
                        int sensorId = -1;
                        // Without the extra the id stays -1, which onSensorAttached looks up like
                        // any other id.
                        sensorId = intent.getIntExtra(SWRCHECKMODESSENSORID, sensorId);
                        onSensorAttached(sensorId);
                        break;
                }
            }
        }
    }

    /**
     * Builds the view and restores the display: a first call installs a new FragStatus and opens
     * the diagram display, later calls reopen the display saved in FragStatus.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = createLayout(inflater, R.layout.new_main_main_panel_measure, container, false);
        View activeDiagram = layout.findViewById(R.id.imageViewAnzeige_diagramm);
        if (getFragmentStatus() == null)
            setFragmentStatus(new FragStatus());
        else
            activeDiagram = getFragmentStatus().getActiveDiagram();
        // Calling the switch listener directly puts the display child into the container and
        // colors the display buttons.
        onSwitchDisplayView.onClick(activeDiagram);
        if (mainActivity.isSingleRecording())
            layout.findViewById(R.id.measure_record_single_now).setAlpha(1f);
        // Registers the reset receiver on every view creation; onDestroyView unregisters it, so
        // the two stay in step.
        IntentFilter filter = new IntentFilter();
        filter.addAction(RESETMEASUREPANEL);
        if (resetMeasurePanelHandler == null)
            resetMeasurePanelHandler = new ResetMeasurePanelHandler();
        MainApplication.getMainActivity().registerReceiver(resetMeasurePanelHandler, filter);
        setFurtherActions();
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds all buttons of the inflated layout to their listeners and shows either the
     * single-record or the continuous-record controls.
     */
    protected void setFurtherActions() {
        recordButton = (CompoundButton) layout.findViewById(R.id.measure_record);
        // The saved recording state is applied before the listener is attached, so restoring the
        // view does not start or stop a recording.
        recordButton.setChecked(isRecording);
        recordButton.setOnCheckedChangeListener(onRecordButtonListener);
        (layout.findViewById(R.id.imageViewAnzeige_diagramm)).setOnClickListener(onSwitchDisplayView);
        (layout.findViewById(R.id.imageViewAnzeige_digital)).setOnClickListener(onSwitchDisplayView);
        (layout.findViewById(R.id.imageViewAnzeige_analog)).setOnClickListener(onSwitchDisplayView);
        // In portrait the menu and tool/channel buttons are shown and handled by the display
        // switch listener.
        if (!Utils.isLandscape()) {
            View menu;
            (menu = layout.findViewById(R.id.imageViewMeasureMenu)).setVisibility(View.VISIBLE);
            menu.setOnClickListener(onSwitchDisplayView);
            (menu = layout.findViewById(R.id.imageViewMeasureToolChannel)).setVisibility(View.VISIBLE);
            menu.setOnClickListener(onSwitchDisplayView);
        }

        (layout.findViewById(R.id.imageViewBtn_icon_speichern)).setOnClickListener(onMeasureActionClickListener);
        (layout.findViewById(R.id.imageViewBtn_icon_loeschen_curr_measure)).setOnClickListener(onMeasureActionClickListener);

        (layout.findViewById(R.id.imageViewFoto)).setOnClickListener(onMediaClickListener);
        (layout.findViewById(R.id.imageViewVideo)).setOnClickListener(onMediaClickListener);
        (layout.findViewById(R.id.imageViewTon)).setOnClickListener(onMediaClickListener);
        (layout.findViewById(R.id.imageViewNotiz)).setOnClickListener(onMediaClickListener);
        (layout.findViewById(R.id.imageViewOrt)).setOnClickListener(onMediaClickListener);

        (layout.findViewById(R.id.measure_record_single_start_stop)).setOnClickListener(onClickMeasureRecordSingleAction);
        (layout.findViewById(R.id.measure_record_single_now)).setOnClickListener(onClickMeasureRecordSingleAction);
        // MeasureKindOf SINGLE shows the single-record controls and hides the continuous ones; any
        // other kind does the reverse.
        if (app.getMeasureKindOf() == MainApplication.MeasureKindOf.SINGLE) {
            (layout.findViewById(R.id.measure_record_single)).setVisibility(View.VISIBLE);
            (layout.findViewById(R.id.measure_record_continues)).setVisibility(View.GONE);
        } else {
            (layout.findViewById(R.id.measure_record_single)).setVisibility(View.GONE);
            (layout.findViewById(R.id.measure_record_continues)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reuses the delete button handler, so the same recording guard applies.
     */
    @Override
    protected void clearMeasurements() {
        onMeasureActionClickListener.onClick(layout.findViewById(R.id.imageViewBtn_icon_loeschen_curr_measure));
    }

    /**
     * When a child starts, the source is chosen again: the accelerometer if no sensor is
     * connected, otherwise measures are reset.
     */
    @Override
    protected void onChildStarted() {
        selectLastSensor();
    }

    /**
     * Fills the stopwatch history list, if the layout has one, with three entries of fixed values.
     */
    private void setStoppWatchPanel() {
        ListView viewById = (ListView) layout.findViewById(R.id.listviewStoppwatchHistory);
        if (viewById != null) {
            ArrayList<StoppWatchHistoryEntry> mylist = new ArrayList();
            StoppwatchHistoryAdapter stoppwatchHistoryAdapter = new StoppwatchHistoryAdapter(this.getActivity(), R.layout.new_stoppwatch_history, mylist);
            viewById.setAdapter(stoppwatchHistoryAdapter);
            mylist.add(new StoppWatchHistoryEntry(0.123));
            mylist.add(new StoppWatchHistoryEntry(0.234));
            mylist.add(new StoppWatchHistoryEntry(0.345));
            // The entries are added after setAdapter, so the list is told to redraw once the
            // adapter holds them.
            viewById.deferNotifyDataSetChanged();
        }
    }

    private void setTimerPanel() {
        // Pads to two digits, so 5 shows as "05" and 12 as "12".
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return new DecimalFormat("00").format(i);
            }

        };
        // Minutes range from 0 to 99 and seconds from 0 to 60; pickers missing from the layout are
        // skipped.
        View viewById = layout.findViewById(R.id.numberPickerMinutes);
        if (viewById != null) {
            ((NumberPicker) viewById).setMinValue(0);
            ((NumberPicker) viewById).setMaxValue(99);
            ((NumberPicker) viewById).setFormatter(formatter);
        }
        viewById = layout.findViewById(R.id.numberPickerSeconds);
        if (viewById != null) {
            ((NumberPicker) viewById).setMinValue(0);
            ((NumberPicker) viewById).setMaxValue(60);
            ((NumberPicker) viewById).setFormatter(formatter);
        }
    }

    /**
     * Set before closes this class starts itself, so onSensorConnectionClosed skips its recovery;
     * that callback clears it again at its end.
     */
    private boolean expectingClose = false;
    /**
     * showtools picks between tool row and channel selector and is flipped by the tool/channel
     * button.
     */
    private boolean ignorebuttonchanges = false, showtools = false;

    /***
     * Trennt eine WLAN Verbindung vom zuständigen Sensor und physisch über entsprechende Klassen der Sensor.
     */
    private void disconnectSensor(DeviceEntry sensor) {
        // Does the reset steps even when the entry has no adapter.
        AbstractSensorAdapter absad = sensor.getSensorAdapter();
        if (absad != null) {
            // While recording, status callbacks are routed to this fragment before the adapter is
            // closed.
            if (isRecording)
                absad.setStatusUpdateFunction(this);
            expectingClose = true;
            disconnectFromSensor(absad);
            // Clears the stored data for this device's MAC address only.
            app.clearAllSWRData(new ArrayList<String>(Arrays.asList(new String[]{sensor.getDeviceMAC()})),mainActivity);
        }
        resetCharts();
        cleanValues();
        resetMeasures();
        if (getChildFragment() != null)
            getChildFragment().resetMeasures();
    }

    /***
     * zuständig für das neue Belegen von WLAN bzw. USB Sensoren des Bottom Menüs.
     * @param isDisconnect		Verbindet oder trennt Verbindung zum Sensor
     */
    @Override
    protected void selectSensor(int index, DeviceEntry sensor, boolean isDisconnect) {
        // Kinds 0 and 1 go to selectWiliSensor, kind 1 with its position among discovered services
        // counted from 1 and kind 0 with position 0, the accelerometer; kind 2 goes to the
        // Bluetooth selectSensor.
        int serviceIndex = 0;
        if (!isDisconnect) {
            // If an adapter with a non-zero sensor id exists, the close caused by replacing it is
            // marked as expected.
            if (index != -1) {
                boolean sensorexists = false;
                for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values()) {
                    if (absad.getSensorid() != 0) sensorexists = true;
                }
                if (sensorexists) expectingClose = true;
            }
            if (sensor.getKindOf() == 1 || sensor.getKindOf() == 0) {
                if (sensor.getKindOf() == 1) {
                    AvahiArrayAdapter avahiArrayAdapter = app.getDiscoveredServices();
                    // position in the discovered services, counted from 1
                    boolean matched = false;
                    // Example: services [A, B] and a sensor named B stop the loop at position 1,
                    // which is raised to 2, so selectWiliSensor reads item 2 - 1, which is B; no
                    // match gives -1, which selectWiliSensor only logs.
                    for (; serviceIndex < avahiArrayAdapter.getCount(); serviceIndex++) {
                        if (avahiArrayAdapter.get(serviceIndex).getName().equals(sensor.getTechnicalDeviceName())) {
                            matched = true;
                            serviceIndex++;
                            break;
                        }
                    }
                    if (!matched) serviceIndex = -1;
                }
                selectWiliSensor(serviceIndex, sensor);
                mainActivity.setProgressBarWait(View.GONE);
            }
            if (sensor.getKindOf() == 2)
                selectSensor(sensor);
        } else {
            // Disconnect path: after the disconnect, an empty adapter map falls back to the
            // accelerometer, and the device list is asked to refresh by broadcast.
            disconnectSensor(sensor);
            if (app.getSensorAdapterArrayList().size() == 0)
                selectWiliSensor(0, null);
            mainActivity.setProgressBarWait(View.GONE);
            mainActivity.sendBroadcast(new Intent("com.aldelix.measure.area.measure-initializeDiscoveryListener-SWRUPDATEDEVICES"));
        }
    }

    /***
     * Verbindet den WLAN Sensor und führt von der MainApplication die Verbindung mit der Funktion connectToSensor durch
     * @param index 			Position des Sensors im Avahi-Service (ab 1). "0" beim Accelerometer
     */
    private void selectWiliSensor(int index, DeviceEntry sensor) {
        // Position -1 only logs, 0 switches to the accelerometer, and any other value connects the
        // discovered network service at that position minus one.
        if (index != -1) {
            if (index == 0) {
                if (getChildFragment() != null)
                    getChildFragment().resetMeasures();
                // The whole switch is skipped while the accelerometer is already the source.
                if (!accelerometerOn) {//Accelerometer
                    // For each adapter the last seen device kind and sensor id are recorded; the
                    // loop stops when an adapter has id 0 and those recorded values are both 0,
                    // otherwise a connected adapter is disconnected.
                    int prevkindof = 0, prevsensorid = 0;
                    for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values()) {
                        if (absad != null && absad.getDevice() != null) {
                            prevkindof = absad.getDevice().getKindOf();
                            prevsensorid = absad.getSensorid();
                        }
                        boolean found = false;
                        for (AbstractSensorAdapter absad1 : app.getSensorAdapterArrayList().values())
                            if (absad1.getSensorid() == 0 && prevkindof == 0 && prevsensorid == 0)
                                found = true;
                        if (found) break;
                        if (absad != null && absad.isConnected())
                            disconnectSensor(absad.getDevice());
                        accelerometerOn = true;
                    }
                    // The accelerometer runs at a fixed 40 Hz and is registered under sensor id 0
                    // before values are cleared and the device scan is restarted.
                    app.setSampleRateInHz(40);
                    startAccelerometerSensor();
                    setSensorId(0);
                    cleanValues();
                    app.getBleActivity().startScanDeviceSWR();
                }
            } else {
                AvahiArrayAdapter avahiArrayAdapter = app.getDiscoveredServices();
                // Example: with 2 services, position 3 needs item 2, and 2 <= 2 returns without
                // change.
                if (avahiArrayAdapter.size() <= index - 1) return;
                boolean connectionconflict = false;
                // A service whose "locked" property is "true" conflicts when any adapter's sensor
                // id differs from the service's "sensor" property; a conflict aborts the
                // selection.
                for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values()) {
                    if (String.valueOf(avahiArrayAdapter.getItem(index - 1).getPropertyString("locked")).equals("true")) {
                        if (absad.getSensorid() != Integer.parseInt(avahiArrayAdapter.getItem(index - 1).getPropertyString("sensor")))
                            connectionconflict = true;
                    }
                }
                if (connectionconflict) return;
                if (getChildFragment() != null)
                    getChildFragment().resetMeasures();
                // While recording no new connection is made; the adapters only report their status
                // to this fragment.
                if (isRecording)
                    for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values())
                        absad.setStatusUpdateFunction(this);
                else {
                    accelerometerOn = false;

                    stopAccelerometerSensor();

                    // The first host address is used, or an empty string when the service lists
                    // none; a "sensor" property that does not parse leaves the id at 0.
                    serviceinfo = avahiArrayAdapter.getItem(index - 1);
                    String ip = "";
                    ip = serviceinfo.getHostAddresses().length == 0 ? "" : serviceinfo.getHostAddresses()[0];
                    int port = serviceinfo.getPort();
                    int sensorId = 0;
                    try {
                        sensorId = Integer.parseInt(serviceinfo.getPropertyString("sensor"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final int finalSensor = sensorId;
                    // Runs when the connection answers: "success" finishes setup for the adapter
                    // whose id matches, "error" shows an alert and reselects the previous source.
                    AbstractSensorAdapter.ConnectionStatusListener cslToSensor = new AbstractSensorAdapter.ConnectionStatusListener() {
                        @Override
                        public void onStatusChanged(String status) {
                            if (status.equalsIgnoreCase("success")) {
                                WebsocketAdapter wsad = null;
                                for (AbstractSensorAdapter absad1 : app.getSensorAdapterArrayList().values())
                                    if (absad1.getSensorid() == finalSensor)
                                        wsad = (WebsocketAdapter) absad1;
                                if (wsad != null && wsad.getSensor() != null) {
                                    wsad.setConnected(true);
                                    // Starts from the first possible frequency position and raises
                                    // it to the largest position of any adapter with an id of at
                                    // least SWRSENSORS, based on its sensor's default sample rate.
                                    int minFreqPos = MainApplication.getMainApplication().getMinMaxOfPossibleSWRFrequencies()[0];
                                    for(AbstractSensorAdapter absad: MainApplication.getMainApplication().getSensorAdapterArrayList().values()){
                                        if(absad.getSensorid() >= SWRAdapter.SWRSENSORS && minFreqPos < SWRAdapter.getFreqVal2Pos(SWRAdapter.getFreq2Val(absad.getSensor().getDefaultSampleRate())))
                                            minFreqPos = SWRAdapter.getFreqVal2Pos(SWRAdapter.getFreq2Val(absad.getSensor().getDefaultSampleRate()));
                                    }
                                    String minFreq = SWRAdapter.getFreqPos2Val(minFreqPos);
                                    // The first such adapter is set as master and the rest as
                                    // followers, all at the same frequency; any other adapter sets
                                    // the application rate to 1000 divided by the period in
                                    // milliseconds, so 25 ms gives 40 Hz.
                                    boolean isMaster = true;
                                    for(AbstractSensorAdapter absad: MainApplication.getMainApplication().getSensorAdapterArrayList().values()){
                                        if(absad.getSensorid() >= SWRAdapter.SWRSENSORS){
                                            ((SWRAdapter)absad).setAdapterFrequency(minFreq, isMaster);
                                            isMaster = false;
                                        } else {
                                            MainApplication.getMainApplication().setSampleRateInHz((int) (1000.0 / SWRAdapter.getFreqVal2ms(minFreq).longValue()));
                                        }
                                    }
                                    MainApplication.getMainApplication().getBleActivity().initWait4Update();
                                    // Sensors with more than one mode open ChooseModeFragment on
                                    // the UI thread and continue in modeWasSet; others start idle
                                    // streaming at once.
                                    if (wsad.getSensor().getModes(app).size() > 1) {
                                        final WebsocketAdapter finalWsad = wsad;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new ChooseModeFragment(New_Main_main_panel_measure.this, finalWsad).show(New_Main_main_panel_measure.this.getFragmentManager(), null);
                                            }
                                        });
                                    } else {
                                        getChildFragment().setActiveAnalogScaleChannel(app.getChannelCount());
                                        app.startSensorIdle(wsad, new AbstractSensorAdapter.ConnectionStatusListener() {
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
                            } else if (status.equalsIgnoreCase("error")) {
                                buildAlertMessage(getString(R.string.measure_connect_error));
                                selectPreviousSensor();
                            }
                        }
                    };
                    // The adapter is built and connected here; values are cleared and the scan
                    // restarted without waiting for the connection callback.
                    AbstractSensorAdapter absad = app.setWsAdapter(ip, port, finalSensor, this, sensor);
                    app.connectToSensor(absad, cslToSensor);
                    cleanValues();
                    app.getBleActivity().startScanDeviceSWR();
                }
            }
        } else
            Log.i("MRF", "selectSensor: " + index);
    }

    /***
     * Verbindet den Bluetooth Sensor und führt von der MainApplication die Verbindung mit der Funktion connectToSensor durch
     */
    private void selectSensor(DeviceEntry sensor) {
        // Used for kind 2 devices: the progress bar is shown, the accelerometer stopped and values
        // cleared before the adapter is made and connected.
        if (sensor.getKindOf() == 2) {
            mainActivity.setProgressBarWait(View.VISIBLE);
            if (getChildFragment() != null)
                getChildFragment().resetMeasures();
            accelerometerOn = false;
            stopAccelerometerSensor();
            cleanValues();
            AbstractSensorAdapter absad = null;
            absad = app.setSWRAdapter(sensor, this, mainActivity);
            // Cleared so that if this new connection closes, onSensorConnectionClosed treats it as
            // unexpected.
            expectingClose = false;
            app.connectToSensor(absad, new AbstractSensorAdapter.ConnectionStatusListener() {
                @Override
                public void onStatusChanged(String status) {

                }
            });
        }
    }

    /**
     * Same reset steps as the end of disconnectSensor, run when the RESETMEASUREPANEL broadcast
     * arrives.
     */
    private void resetMeasurePanel() {
        resetCharts();
        cleanValues();
        resetMeasures();
        if (getChildFragment() != null)
            getChildFragment().resetMeasures();
    }

    public DisplaySuper getCildMeasureDisplay() {
        return cildMeasureDisplay;
    }

    public New_Main_main_panel_measure setCildMeasureDisplay(DisplaySuper cildMeasureDisplay) {
        this.cildMeasureDisplay = cildMeasureDisplay;
        return this;
    }

    /**
     * Empties the application's value arrays and resets the last-index and maximum markers on the
     * child, if there is one, and on this fragment.
     */
    private void cleanValues() {
        app.cleanValuesArray();
        AbstractFragment child = getChildFragment();
        if (child != null)
            child.resetLastindexAndMax();
        resetLastindexAndMax();
    }

    /**
     * Sensor id 0, the accelerometer, does not mark the close as expected.
     */
    private void disconnectFromSensor(AbstractSensorAdapter absad) {
        if (absad.getSensorid() != 0) expectingClose = true;
        app.disconnectToSensor(absad, null);
    }

    /**
     * Keeps the static flag in step with the accelerometer started in MainApplication, which
     * reports to this fragment.
     */
    public void startAccelerometerSensor() {
        accelerometerOn = true;
        app.startAccelerometerSensor(this);

    }

    public void stopAccelerometerSensor() {
        accelerometerOn = false;
        app.stopAccelerometerSensor();
    }

    /**
     * Used by every error callback; it is the same as selectLastSensor.
     */
    private void selectPreviousSensor() {
        selectLastSensor();
    }

    /**
     * With no connected adapter, an empty map included, the accelerometer is selected; otherwise
     * only the measures are reset.
     */
    private void selectLastSensor() {
        boolean isDisconnected = true;
        for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values())
            if (absad.isConnected())
                isDisconnected = false;
        if (isDisconnected)
            selectWiliSensor(0, null);
        else
            resetMeasures();
    }

    @Override
    public void updateChart(double milliseconds, Integer[] newData, boolean isInRage, double... data) {
        updateChart(milliseconds, newData, SWRBluetoothActivity.SWRConnectionStatus.NULL, isInRage,  data);
    }
    /**
     * Hands raw data to the activity first, then stores the sample in the values arrays and passes
     * it on to the child display.
     */
    @Override
    public void updateChart(double milliseconds, Integer[] newData, SWRBluetoothActivity.SWRConnectionStatus swrCs,boolean isInRange, double... data) {
        if (mainActivity != null) {
            mainActivity.saveSensorData(data, newData );
            // Stores only for a real sample, not the -1.12 marker, with data present, while
            // recording or when the next single value was requested.
            if (milliseconds != -1.12 && (data != null && (isRecording || app.getBleActivity().getCollectNextValFlag()))) {
                ArrayList<MainApplication.DoubleArrayListWithAverageAndPositions> valuesarray = app.getValuesArray();
                for (int channel = 0; channel < data.length; channel++) {
                    if (app.getSelected_channels()[channel]) {

                        // c3 is the sensor's own channel number for the global channel; with the
                        // accelerometer a result of -1 falls back to the global channel, for
                        // example channel 2 stays 2.
                        int c3 = app.getLocalSensorChannelFromGlobalApplChannel(channel);
                        if(c3==-1 && accelerometerOn)
                            c3=channel;
                        // For a requested single value the time is replaced by the channel array's
                        // minimized length, so each value lands at the next position.
                        if(app.getBleActivity().getCollectNextValFlag()) {
                            milliseconds = app.getValuesArray().get(channel).getMinimizedLength();
                        }
                        // Samples with status SINGLESAMPLE are stored only when a single value was
                        // requested.
                        if(!(swrCs==SWRBluetoothActivity.SWRConnectionStatus.SINGLESAMPLE) || app.getBleActivity().getCollectNextValFlag())
                            valuesarray.get(channel).add(milliseconds, data, channel, c3);

                    }
                }
                // The request flag is cleared after one pass, so each further single value needs a
                // new request.
                app.getBleActivity().setCollectNextValFlag(false);
            }
            AbstractFragment child = getChildFragment();
            if (child != null) {
                child.updateChart(milliseconds, newData, isInRange,data);
            }
        }
    }

    /**
     * Sets the application's sensor id on the calling thread and posts the channel and chart
     * updates to the UI thread.
     */
    @Override
    public void setSensorId(int id) {
        app.setSensorid(id);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.ensureOneChannelSelected();
                if (getChildFragment() != null) {
                    // If the child's active channel no longer exists, the first selected channel
                    // is highlighted instead.
                    if (getChildFragment().getActiveChannel() >= app.getChannelCount())
                        getChildFragment().highlightValue(getFirstSelectedValue());
                    getChildFragment().resetMeasures();
                    getChildFragment().resetCharts();
                }
                GrossanzeigeConfig.resetMeasRange();
            }
        });
    }


    /**
     * Returns the first selected of the five channels; with none selected it returns the channel
     * count minus one, so 3 channels give 2 and 0 channels give -1.
     */
    private int getFirstSelectedValue() {
        for (int i = 0; i < 5; i++)
            if (app.getSelected_channels()[i])
                return i;
        return app.getChannelCount() - 1;
    }

    /**
     * With accelerometerOn set during the toggle, the listener takes its accelerometer path and
     * calls measureRecordStop2 without stopping each sensor; the flag is then set false.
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
     * With accelerometerOn set during the toggle, the listener skips the connected-sensor check
     * and the per-adapter start requests; the flag is then set false.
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
     * Registers a fresh CheckModes each time and adds this panel's submenu blocker; onPause undoes
     * both.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SWRCHECKMODES);
        checkModes = new CheckModes();
        mainActivity.registerReceiver(checkModes, intentFilter);
        MainApplication.getMainActivity().addSubmenu_menu_blocker(layout.findViewById(R.id.submenu_menu_blocker_panel_measure));
    }

    /**
     * Looks up the adapter by sensor id, the last match winning; with no match or no sensor object
     * nothing happens.
     */
    @Override
    public void onSensorAttached(int id) {
        AbstractSensorAdapter adapter = null;
        for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values())
            if (absad.getSensorid() == id)
                adapter = absad;
        if (adapter != null && adapter.getSensor() != null) {
            // Several modes open ChooseModeFragment and continue in modeWasSet; a single mode
            // starts idle streaming at once.
            if (adapter.getSensor().getModes(app).size() > 1) {
                AbstractSensorAdapter finalAdapter = adapter;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ChooseModeFragment(New_Main_main_panel_measure.this, finalAdapter).show(New_Main_main_panel_measure.this.getFragmentManager(), null);
                    }
                });
            } else
                app.startSensorIdle(adapter, new AbstractSensorAdapter.ConnectionStatusListener() {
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
    public void onSensorConnectionClosed() {
        // Only an unexpected close runs recovery; expected closes fall through to the shared
        // resets below.
        if (!expectingClose) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (AbstractSensorAdapter absad : app.getSensorAdapterArrayList().values()) {
                        // Devices not of kind 2 get their stored data cleared by MAC; a kind 2
                        // device unchecks the record button, which runs the stop branch of the
                        // listener.
                        if (absad.getDevice().getKindOf() != 2) {
                            app.clearSomeSWRData(new ArrayList<String>(Arrays.asList(new String[]{absad.getDevice().getDeviceMAC()})));
                        }else{
                            recordButton.setChecked(false);
                            isRecording = false;
                        }
                    }
                    // Outside the "grossanzeige" app type, zero channels falls back to the
                    // accelerometer and the progress bar is hidden.
                    if (!mainActivity.getAppType().equals("grossanzeige")) {
                        if (app.getChannelCount() == 0) selectWiliSensor(0, null);
                        mainActivity.setProgressBarWait(View.GONE);
                    }
                }
            });
        }
        // Both lines run for every close, so the x-axis choice becomes 5 and the next close again
        // counts as unexpected unless marked.
        app.setSelectedXAxis(5);
        expectingClose = false;
    }

    /**
     * Forwards to the child when the activity and a child exist.
     */
    @Override
    public void refreshButtons() {
        if (mainActivity != null) {
            AbstractFragment child = getChildFragment();
            if (child != null) {
                child.refreshButtons();
            }
        }
    }

    /**
     * Returns the last constructed object, not necessarily the one getInst returns.
     */
    public static AbstractFragment getFragment() {
        return that;
    }

    /**
     * After a mode is chosen, channels below the channel count are selected, so 3 channels give 0,
     * 1 and 2 selected and 3 and 4 not, and all five value arrays are emptied.
     */
    @Override
    public void modeWasSet(AbstractSensorAdapter absad) {

        for (int b = 0; b < 5; b++) {
            app.getSelected_channels()[b] = b < app.getChannelCount();
            app.getValuesArray().get(b).clear();
        }
        final AbstractSensorAdapter finalAdapter = absad;
        // The child is reset, its analog scale set to the channel count, and the adapter started
        // in idle streaming on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChildFragment().resetMeasures();
                getChildFragment().resetCharts();
                getChildFragment().setActiveAnalogScaleChannel(app.getChannelCount());
                app.startSensorIdle(finalAdapter, new AbstractSensorAdapter.ConnectionStatusListener() {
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
     * Resets this fragment's measures and charts and passes the new channel count to the child's
     * analog scale, on the UI thread.
     */
    @Override
    public void updateNumberOfVisibleChannels(int channels) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetMeasures();
                resetCharts();
                getChildFragment().setActiveAnalogScaleChannel(channels);
            }
        });
    }

    /**
     * The child is kept in oldChildFragment and detached from this fragment so onDestroyView can
     * remove it.
     */
    @Override
    public void onPause() {
        super.onPause();

        oldChildFragment = getChildFragment();
        setChildFragment(null);

        // Removes the receiver registered in onResume and this panel's submenu blocker.
        mainActivity.unregisterReceiver(checkModes);
        MainApplication.getMainActivity().remSubmenu_menu_blocker(layout.findViewById(R.id.submenu_menu_blocker_panel_measure));
    }

    @Override
    public void setStatus(String status) {

    }

    /**
     * Removes the child saved in onPause and the reset receiver registered in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delChildFrag(oldChildFragment);
        MainApplication.getMainActivity().unregisterReceiver(resetMeasurePanelHandler);
    }

    /**
     * Removes the fragment only if its state is not saved and it holds no saved instance state;
     * otherwise both child fields keep their values.
     */
    public void delChildFrag(AbstractFragment abf) {
        FragmentTransaction fragtrans = getActivity().getSupportFragmentManager().beginTransaction();
        if(abf!=null && !abf.isStateSaved() && abf.getSaveInstanceState()==null){
            fragtrans.remove(abf).commit();
            oldChildFragment = null;
            this.childFragment = null;
        }
    }

    /**
     * Calls resetMeasurePanel on the object stored in that, not on the enclosing object.
     */
    public class ResetMeasurePanelHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((New_Main_main_panel_measure) that).resetMeasurePanel();
        }
    }

}
