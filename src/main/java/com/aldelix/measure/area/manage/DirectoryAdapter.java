/*
 * Fills a list from directory entries with two kinds of row: entries with a sensor type become
 * file rows showing name, time, sensor, icon and delete buttons, and entries without one become
 * date header rows. Deleting takes two taps: the delete button reveals that row's confirm button,
 * and the confirm button deletes the file and then removes the entry. setDeleteVisible shows or
 * hides the delete buttons on all rows by redrawing the list.
 */
package com.aldelix.measure.area.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.adapters.DirectoryAdapterEntry;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;

import java.io.File;

/** Adapter for displaying the rows in the directory view. */
final class DirectoryAdapter extends ArrayAdapter<DirectoryAdapterEntry>
		implements View.OnClickListener {

	/**
	 * Read by getView for every file row; a change shows only after notifyDataSetChanged, which
	 * setDeleteVisible calls.
	 */
	private boolean deleteVisible = false;
	/**
	 * The confirm button currently shown, kept so the next delete tap can hide it first.
	 */
	private View lastConfirmView = null;

	public DirectoryAdapter(Context context) {
		super(context, R.layout.manage_directory_row,
				R.id.manage_directory_row_name);
	}

	public void setDeleteVisible(boolean deleteVisible) {
		this.deleteVisible = deleteVisible;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// Each call inflates a fresh row instead of reusing contentView, so the listeners and tags
		// set below always belong to this position.
		if (getItem(position).getSensorType() != null) {// here we create a
			// normal view
			contentView = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.manage_directory_row, null);

			File file = getItem(position).getFile();
			if (file != null) {
				FileType type = FileType.get(file);
				String name = Utils.getName(file);
				// An unknown file type gets icon 0.
				int icon = type == null ? 0 : type.icon();

				// confirm file delete button
				View delete = contentView
						.findViewById(R.id.manage_directory_row_confirm);
				delete.setVisibility(View.GONE);
				delete.setOnClickListener(this);
				// The confirm button carries the entry, which onClick uses to reach the file.
				delete.setTag(getItem(position));

				// file delete asking button
				delete = contentView
						.findViewById(R.id.manage_directory_row_delete);
				delete.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
				delete.setOnClickListener(this);
				// The delete button carries its own row's confirm button, so onClick can reveal it
				// without finding the row.
				delete.setTag(contentView
						.findViewById(R.id.manage_directory_row_confirm));

				((TextView) contentView
						.findViewById(R.id.manage_directory_row_name))
						.setText(name);
				((TextView) contentView
						.findViewById(R.id.manage_directory_row_time))
						.setText(getItem(position).getTime());
				TextView sensorName = (TextView) contentView
						.findViewById(R.id.manage_directory_row_sensorName);
				sensorName.setText(getItem(position).getSensorType());
				// In portrait, project rows replace the sensor name with a spacer.
				if (!Utils.isLandscape() && type == FileType.PRO) {
					sensorName.setVisibility(View.GONE);
					((TextView) contentView
							.findViewById(R.id.manage_directory_spacer))
							.setVisibility(View.VISIBLE);
				}
				((ImageView) contentView
						.findViewById(R.id.manage_directory_row_icon))
						.setImageResource(icon);
			}
			// Stripes follow the parity of the entry's getPos, not of position: even is light
			// grey, odd is white.
			int color = getItem(position).getPos() % 2 == 0 ? R.color.lightgrey_alternating_viewcolor
					: R.color.white;
			contentView.setBackgroundColor(getContext().getResources()
					.getColor(color));
		} else { // create header row view
			contentView = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.directory_date, null);
			((TextView) contentView.findViewById(R.id.directoryDate))
					.setText(getItem(position).getDate());
		}

		return contentView;
	}

	/**
	 * Event method for the button onClick event
	 * 
	 * @see View.OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_directory_row_confirm:
			// The entry leaves the list only when File.delete returns true, so a failed delete
			// keeps the row.
			if (((DirectoryAdapterEntry) v.getTag()).getFile().delete()) {
				remove(((DirectoryAdapterEntry) v.getTag()));
			}
			break;
		case R.id.manage_directory_row_delete:
			// Hides the previously revealed confirm button, so only one is shown at a time.
			if (lastConfirmView != null) {
				lastConfirmView.setVisibility(View.GONE);
			}
			lastConfirmView = (View) v.getTag();
			lastConfirmView.setVisibility(View.VISIBLE);
			break;
		}
	}

}
