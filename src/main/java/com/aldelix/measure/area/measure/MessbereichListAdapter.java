/*
 * Supplies the rows of the measure range list. At construction it reads the sensor's range table,
 * indexed first by mode and then by channel, and keeps one display name per range of the active
 * channel. Clicking a row stores its index in GrossanzeigeConfig.measRange for the active channel.
 * It then replaces that channel's entry in the sensor's current range array with a new
 * MeasureRange built from the chosen range's mode and unit, and tells the sensor to apply the
 * change.
 */
package com.aldelix.measure.area.measure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.sensors.MeasureRange;

import java.util.ArrayList;

public class MessbereichListAdapter extends BaseAdapter implements View.OnClickListener {
    private static final int[] channels_button = { R.drawable.channels_violet_button, R.drawable.channels_red_button, R.drawable.channels_yellow_button, R.drawable.channels_green_button, R.drawable.channels_blue_button };
    private final MainApplication app;
    private final LayoutInflater layoutInflater;
    private final boolean colored;
    private final boolean allOn;
    int activeMode;
    int activeChannel;
    private final String[] measureRangeArr;
    private final Context context;

    public MessbereichListAdapter(Context context, boolean allChanOn, boolean colored, int mode, int activeChannel) {
        app = ( MainApplication ) context.getApplicationContext();
        layoutInflater = LayoutInflater.from( context );
        this.colored = colored;
        this.allOn = allChanOn;
        this.activeChannel = activeChannel;
        this.activeMode = mode;
        this.context = context;
        measureRangeArr = initMessbereich();
    }

    /**
     * Whenever a sensor is available, this overwrites the mode and channel passed to the
     * constructor with the sensor's live values. Without a sensor, or with an empty range table,
     * the result is a one-element array holding an empty string, so the list shows one blank row.
     */
    private String[] initMessbereich() {
        MainApplication app = this.app;
        boolean enabled[] = new boolean[] { false, false, };
        String measureRangeNames[] = new String[] { "" };
        int size;
        if (app.getWsAdapter()!=null&&app.getWsAdapter().getSensor()!=null){
            activeMode = app.getWsAdapter().getSensor().getMode();
            if (activeMode==-1){
                activeMode = 0;
            }
            activeChannel = app.getWsAdapter().getSensor().getActiveChannel();

            ArrayList<ArrayList<ArrayList<MeasureRange>>> measureRangeTable = app.getWsAdapter().getSensor().getMeasureRange();
            if (measureRangeTable.size()!=0) {
               ArrayList<ArrayList<MeasureRange>> measureRangeModes = measureRangeTable.get(activeMode);
                ArrayList<MeasureRange> measureRanges = app.getWsAdapter().getSensor().getMeasureRange().get(activeMode).get(activeChannel);

                size = measureRanges.size();

                measureRangeNames = new String[size];

                for (int i = 0; i < measureRanges.size(); i++) {
                    String modestring = measureRanges.get(i).getMrModeName();
                    // A range with an empty mode name is labelled by its unit instead, e.g. mode
                    // name "" and unit "V" is shown as "V".
                    if (modestring.equals("")) {
                        modestring = measureRanges.get(i).getUnit();
                    }
                    measureRangeNames[i] = modestring;

                }
            }

        }
        return measureRangeNames;
    }

    @Override
    public int getCount() {
        return measureRangeArr.length;
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused. The position is
        // stored as the tag so that onClick can tell which range was picked.
        View view = layoutInflater.inflate( R.layout.messbereich_list_item, null);
        TextView c = ( TextView ) view;
        c.setText(measureRangeArr[position]);
        c.setTag( position );
        c.setOnClickListener( this );


        return view;
    }



    @Override
    public void onClick(View v) {
        // Nothing is written when the sensor is gone. GrossanzeigeConfig.measRange is updated
        // before the current range array is checked, so it changes even when
        // getCurrentMeasureRange returns null.
        int index = (int) v.getTag();
        if (app.getWsAdapter()!=null&&app.getWsAdapter().getSensor()!=null)
        {
            GrossanzeigeConfig.measRange[activeChannel]=index;
            MeasureRange [] measureRanges = app.getWsAdapter().getSensor().getCurrentMeasureRange();
            if (measureRanges != null) {
                ArrayList<MeasureRange> measurerageList = app.getWsAdapter().getSensor().getMeasureRange().get(activeMode).get(activeChannel);
                measureRanges[activeChannel] = new MeasureRange(measurerageList.get(index).getMrmode(), measurerageList.get(index).getUnit());
                app.getWsAdapter().getSensor().setCurrentMeasureRange(measureRanges);
                app.getWsAdapter().getSensor().setChangeMeasureRange();
            }
        }
        // Redraws the rows; the names array itself is fixed at construction and is not reread.
        notifyDataSetChanged()
        ;


    }

}
