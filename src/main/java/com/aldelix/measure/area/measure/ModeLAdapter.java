/*
 * Shows a sensor's modes as text rows and applies the one the user taps. A click highlights the
 * tapped row, records the chosen mode, the sensor and its previous mode in shared fields, and
 * starts a SmallDelay whose callback does the rest. When the parent is a ChooseModeFragment, the
 * callback only stores the selection there, and presses the save button itself if the sensor had
 * no mode yet. Otherwise it sets the mode on the sensor and notifies the fragment returned by
 * New_Main_main_panel_measure.getFragment(). setSensor must be called before the list is drawn.
 */
package com.aldelix.measure.area.measure;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.sensors.ModeInfo;
import com.aldelix.sensors.Sensor;

import java.util.ArrayList;

import utils.SmallDelay;

public class ModeLAdapter extends ArrayAdapter<ModeInfo> {


    private final ArrayList<ModeInfo> entries;
    private final MainApplication app;
    private final Activity activity;
    private final int layoutModeEntry;
    private final Fragment parentDialog;

    private int oldMode;
    private int selMode;
    private Sensor sensor;

    /**
     * holder, selMode, sensor and oldMode are written by the click listener and read by the
     * delayed callback, so the callback acts on the latest tap.
     */
    private ViewHolder holder;
    /**
     * Every row that getView hands out is recorded here, so that a click can recolour all of them.
     */
    ArrayList<View> modeViews = new ArrayList<>();


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            holder = (ViewHolder) v.getTag();
            selMode = holder.mode;
            sensor = holder.sensor;
            oldMode = sensor.getMode();

            for (View v2 : modeViews
                    ) {
                // The tapped row gets white text on dark blue; every other recorded row is reset
                // to black text on the rectangle background.
                if (v.equals(v2)) {
                    TextView tv = (TextView) v2;
                    tv.setTextColor(app.getResources().getColor(R.color.white));
                    tv.setBackgroundColor(app.getResources().getColor(R.color.aldelix_verydarkblue));
                }
                else
                {
                    TextView tv= (TextView) v2;
                    tv.setTextColor(app.getResources().getColor(R.color.black));
                    tv.setBackground(app.getResources().getDrawable(R.drawable.my_custom_background_rectangle));
                }
            }

            // The mode is applied in the callback that SmallDelay runs, not directly inside this
            // click handler.
            new SmallDelay(new SmallDelay.Callback(callback)).start(100);

        }
    };

    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Does nothing when the recorded mode is -1 or no sensor was recorded.
            if (selMode == -1 || sensor == null) return true;

            if (parentDialog instanceof ChooseModeFragment) {
                ((ChooseModeFragment)parentDialog).selectedMode = selMode;
                // An old mode of -1 means the sensor had no mode yet, so the fragment's save/abort
                // listener is invoked with its save button to confirm the choice at once.
                if (oldMode == -1) ((ChooseModeFragment)parentDialog).onClickListenersaveAbort.onClick(((ChooseModeFragment)parentDialog).saveButton);
            }
            else {
                // The cast assumes that the fragment from
                // New_Main_main_panel_measure.getFragment() implements ModeWasSetListener. It
                // receives the sensor's client after the mode is set.
                sensor.setMode(selMode);
                ((MainApplication.ModeWasSetListener) New_Main_main_panel_measure.getFragment()).modeWasSet(sensor.getWsclient());
            }

            return true;
        }
    };


    public ModeLAdapter(Activity activity, int layoutModeEntry, ArrayList<ModeInfo> entries1, Fragment dialogParent) {
        super(activity, layoutModeEntry, entries1);
        app = (MainApplication) activity.getApplicationContext();
        entries = entries1;
        this.activity = activity;
        this.layoutModeEntry = layoutModeEntry;
        this.parentDialog = dialogParent;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {

        // Only new views get the click listener; recycled views already carry it.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutModeEntry, null);
            view.setOnClickListener(onClickListener);
        }

        TextView checkbox = (TextView)view;

        // Uses the sensor given to setSensor; if that was never called, sensor is null and getMode
        // below throws.
        final Sensor sensor = this.sensor;
        checkbox.setText(getItem(position).description);

        // Highlights the row that matches the sensor's current mode.
        if (sensor.getMode() == getItem(position).mode)
        {
            checkbox.setTextColor(app.getResources().getColor(R.color.white));
            checkbox.setBackgroundColor(app.getResources().getColor(R.color.aldelix_verydarkblue));
        }
        // The tag carries the row's mode and sensor to the click listener.
        checkbox.setTag(new ViewHolder(position, checkbox, sensor, getItem(position).mode));


        modeViews.add(checkbox);
        return view;
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public ModeLAdapter setSensor(Sensor s) {
        this.sensor = s;
        return this;
    }

    public static class ViewHolder {
        public final TextView checkbox;
        private final Sensor sensor;
        public boolean checked;
        public int mode;
        public int pos;

        /**
         * The no-argument constructor always throws, so a holder can only be built with the full
         * set of values.
         */
        private ViewHolder() throws Exception {
            throw new Exception();
        }


        public ViewHolder(int position, TextView checkbox, Sensor sensor, int mode) {
            this.checkbox = checkbox;
            this.sensor = sensor;
            this.mode = mode;
            this.pos = position;
        }
    }

}
