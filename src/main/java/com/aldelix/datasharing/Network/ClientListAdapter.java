/*
 * Binds discovered DNS-SD peers to list rows that show the user name and class from the service's
 * TXT attributes, plus a checkbox. Tapping a row toggles the item's selected flag and a running
 * count of selected rows. That count switches the send button between active, full opacity with
 * its listener, and dimmed without one. Each row's ViewHolder travels as the view tag so the click
 * handler can find the item it belongs to.
 */
package com.aldelix.datasharing.Network;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import java.util.ArrayList;

import javax.jmdns.ServiceEvent;

public class ClientListAdapter extends ArrayAdapter<DataSharingServer.ServiceEventAddInfo> {
    private final MainApplication app;

    private final LayoutInflater layoutInflater;
    private final int layoutEntry;

    /**
     * Counts rows switched on through clicks only. It starts at 0 even if items arrive already
     * marked selected.
     */
    public int selectedCnt = 0;
    View sendButton = null;
    private final View.OnClickListener sendButtonOnClickListener;

    /**
     * layoutEntry is an Integer that is unboxed for the superclass and the field, so passing null
     * throws.
     */
    public ClientListAdapter(Activity activity, ArrayList<DataSharingServer.ServiceEventAddInfo> serviceEvents, Integer layoutEntry, View sendButton, View.OnClickListener sendButtonOnClickListener) {
        super(activity, layoutEntry, serviceEvents);
        app = (MainApplication) activity.getApplicationContext();

        this.layoutInflater = LayoutInflater.from(activity);
        this.layoutEntry = layoutEntry;
        this.sendButton = sendButton;
        this.sendButtonOnClickListener = sendButtonOnClickListener;
    }


    public static class ViewHolder {
        public int position;

        public TextView userName;
        public TextView classroom;
        public CheckBox checkbox;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ServiceEvent serviceEvent = getItem(position).serviceEvent;
        // Recycled rows are reused as they are; only a missing view is inflated.
        if (null == convertView) {
            convertView = layoutInflater.inflate(layoutEntry, null);
        }

        // A fresh holder is made on every bind and set as the tag. The click listener therefore
        // always sees the position this view shows now, not one from an earlier bind.
        final ViewHolder holder = new ViewHolder();
        holder.position = position;
        holder.userName = (TextView) convertView.findViewById((R.id.datasharing_list_item_UserName));
        holder.classroom = (TextView) convertView.findViewById((R.id.datasharing_list_item_Classroom));
        holder.checkbox = (CheckBox) convertView.findViewById((R.id.datasharing_list_item_checkbox));


        // "name" and "class" are the TXT attributes that DataSharingClient.registerService
        // publishes from the user and class settings.
        holder.userName.setText(getItem(position).serviceEvent.getInfo().getPropertyString("name"));
        holder.classroom.setText(getItem(position).serviceEvent.getInfo().getPropertyString("class"));
        holder.checkbox.setChecked(getItem(position).selected);
        // The item keeps a reference to the checkbox that most recently displayed it.
        getItem(position).checkBox = holder.checkbox;
        convertView.setOnClickListener(onClickListEl);
        convertView.setTag(holder);
        return convertView;
    }


    //  -----------------------------------------------------------------------------------------------------
    //      onClickListener
    //  -----------------------------------------------------------------------------------------------------
    View.OnClickListener onClickListEl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the ViewHolder set in getView, which ties the tapped view to its list
            // position.
            ViewHolder holder = (ViewHolder) view.getTag();
            CheckBox checkBox = holder.checkbox;

            // The whole row acts as the toggle: the box state is flipped here and mirrored into
            // the item's selected flag.
            boolean newChecked = !checkBox.isChecked();
            checkBox.setChecked(newChecked);
            getItem(holder.position).selected = newChecked;

                if (newChecked) {
                    selectedCnt++;
                } else {
                    selectedCnt--;
                }

                // Example: check two rows, giving a count of 2, then uncheck one; the count is 1
                // and the button stays active. Unchecking the last row gives 0, so the button dims
                // to 0.4 alpha and its click listener is removed.
                if (selectedCnt > 0) {
                    sendButton.setAlpha(1f);
                    sendButton.setOnClickListener(sendButtonOnClickListener);
                } else {
                    sendButton.setAlpha(0.4f);
                    sendButton.setOnClickListener(null);
                }



        }
    };


}
