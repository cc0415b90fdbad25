/*
 * Shows a plain dialog holding a ChannelListAdapter-backed list; the adapter is built uncolored
 * with an empty entry list, and touching the outer layout closes the dialog.
 */
package com.aldelix.measure.area.measure;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

public class ChannelsDialog extends Dialog implements View.OnTouchListener {
	public ChannelsDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channels_dialog);

		View layout = findViewById(R.id.layout);
		layout.setOnTouchListener(this);

		ListView lv = (ListView) findViewById(R.id.listview);

		// Nothing is added to the adapter here, so the list starts empty.
		ChannelListAdapter cla = new ChannelListAdapter(MainApplication.getMainActivity(), false, false);
		lv.setAdapter(cla);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch so it goes no further.
		dismiss();
		return true;
	}
}
