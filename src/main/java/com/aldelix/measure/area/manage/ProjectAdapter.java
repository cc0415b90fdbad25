/*
 * Shows a Project as a fixed two-group expandable list, group 0 for measurements and group 1 for
 * media, reading the project's live lists on each call. Each child row stores its File as the view
 * tag and its group number as the view ID; onClick reads both to open the file's fragment in the
 * manage directory panel with a back-stack entry. Row text comes from the file name: a date parsed
 * from the part after the first underscore, plus a sensor or media label. Observer registration is
 * empty, so changes to the project are never announced to the list.
 */
package com.aldelix.measure.area.manage;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

final class ProjectAdapter implements ExpandableListAdapter, View.OnTouchListener, View.OnClickListener {
	private final LayoutInflater inflater;
	private final Project project;
	FragmentActivity context;
	private MainActivity mainActivity;

	public ProjectAdapter(Context context, Project project) {
		this.context = (FragmentActivity) context;
		mainActivity = MainApplication.getMainActivity();
		inflater = LayoutInflater.from(context);
		this.project = project;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		switch (groupPosition) {
			case 0:
				return project.getMeasurements().size();
			case 1:
				return project.getMedia().size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.manage_project_group, parent, false);
			// Consumes every touch on a group header, so taps do not reach the list's expand and
			// collapse handling.
			convertView.setOnTouchListener(this);
		}

		final TextView l = (TextView) convertView.findViewById(R.id.manage_project_group);
		l.setBackgroundColor(context.getResources().getColor(R.color.aldelix_darkblue));

		switch (groupPosition) {
			case 0:
				l.setText(R.string.projectDetMeasurememts);
				break;
			case 1:
				l.setText(R.string.projectDetMedia);
				break;
		}
		return l;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.manage_directory_row, parent, false);
			// Set only on newly inflated rows; recycled rows keep the listener they were given.
			convertView.setOnClickListener(this);
		}
		File f;
		DateFormat df;
		DateFormat old_df;
		final String name;
		int icon = 0;
		switch (groupPosition) {
			case 0:
			default:
				f = project.getMeasurements().get(childPosition);
				FileType type = FileType.get(f);
				name = Utils.getName(f);
				if (type != null) {
					icon = type.icon();
				}
				convertView.setTag(f);
				break;
			case 1:
				f = project.getMedia().get(childPosition);
				type = FileType.get(f);
				name = Utils.getName(f);
				if (type != null) {
					icon = type.icon();
				}
				convertView.setTag(f);
				break;
		}
		// Group position doubles as the view ID, which onClick switches on: 0 opens measurement
		// types, 1 the media types.
		convertView.setId(groupPosition);

		//createSubInfo
		Date d = null;
		final String s;
		String sensor = "";
		final Resources r = MainApplication.getMainActivity().getApplication().getResources();

		df = FileType.DATE_FORMAT;
		old_df = FileType.OLD_DATE_FORMAT;

		// Project files are shown by name only, without a parsed date.
		if (!Utils.getName(f).startsWith(FileType.PRO.name())) {
			try {

				final String nameFile = Utils.getName(f);

				int len_name = nameFile.length();
				int index_name = nameFile.indexOf("_");
				int lenOld = FileType.OLD_DATE_FORMAT_STRING_LEN;

				// Names long enough to hold more than an old-format date after the underscore are
				// read in the current format; shorter ones are read in the old format and get the
				// unknown-sensor label.
				if (nameFile.length() > nameFile.indexOf("_") + 1 + FileType.OLD_DATE_FORMAT_STRING_LEN) {
					d = df.parse(nameFile.substring(nameFile.indexOf("_") + 1, nameFile.indexOf("_") + 1 + FileType.DATE_FORMAT_STRING_LEN));
					if (nameFile.startsWith(FileType.MEAS.name())) {
						// For measurements the sensor is the rest of the name after the date and
						// one separator character.
						sensor = nameFile.substring(nameFile.indexOf("_") + 1 + FileType.DATE_FORMAT_STRING_LEN + 1);
					} else if (nameFile.startsWith(FileType.PIC.name())) {
						sensor = r.getString(R.string.mediaPictureString);
					} else if (nameFile.startsWith(FileType.VID.name())) {
						sensor = r.getString(R.string.mediaVideoString);
					} else if (nameFile.startsWith(FileType.TXT.name())) {
						sensor = r.getString(R.string.mediaTextString);
					} else if (nameFile.startsWith(FileType.MIC.name())) {
						sensor = r.getString(R.string.mediaMicrofonString);
					} else if (nameFile.startsWith(FileType.LOC.name())) {
						sensor = r.getString(R.string.mediaMapsString);
					} else {
						sensor = "";
					}
				} else {
					// If the name has no underscore, indexOf gives -1 and the date is read from
					// the start of the name.
					d = old_df.parse(nameFile.substring(nameFile.indexOf("_") + 1, nameFile.indexOf("_") + 1 + FileType.OLD_DATE_FORMAT_STRING_LEN));
					sensor = mainActivity.getApplication().getResources().getString(R.string.unknownSensor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing failed above, d is still null here and no date is shown.
			if (d != null) {
				s = new SimpleDateFormat("d. MMMM yyyy").format(d);
				final String time = new SimpleDateFormat("HH:mm:ss").format(d);
				((TextView) convertView.findViewById(R.id.manage_directory_row_time)).setText(s + " " + time);
			} else {
				((TextView) convertView.findViewById(R.id.manage_directory_row_time)).setText(" ");
			}
		} else {
			sensor = name;
			((TextView) convertView.findViewById(R.id.manage_directory_row_time)).setText(" ");
		}
		((TextView) convertView.findViewById(R.id.manage_directory_row_name)).setText(sensor);
		((TextView) convertView.findViewById(R.id.manage_directory_row_sensorName)).setText(sensor);


		((ImageView) convertView.findViewById(R.id.manage_directory_row_icon)).setImageResource(icon);
		// Alternates row colours: even rows light grey, odd rows white.
		convertView.setBackgroundColor(r.getColor(childPosition % 2 == 0 ? R.color.lightgrey_alternating_viewcolor : R.color.white));
		return convertView;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 0:
				show((File) v.getTag(), FileType.MEAS);
				break;
			case 1:
				show((File) v.getTag(), FileType.PIC, FileType.VID, FileType.TXT, FileType.MIC, FileType.LOC);
				break;
		}
	}

	private void show(File file, FileType type, FileType... types) {
		final Bundle bundle = new Bundle();
		bundle.putSerializable("path", file.getPath());
		// The fragment receives the file path and the set of types it may navigate among.
		bundle.putSerializable("types", EnumSet.of(type, types));
		// FileType.open must return a FileFragment, since the cast is unchecked here.
		final Fragment f = FileType.open(file);
		((FileFragment) f).setProject(project);
		f.setArguments(bundle);
		final String fragmentTag = "manageDirectoryPanel_PA";
		final FragmentManager fm = context.getSupportFragmentManager();
		final FragmentTransaction t = fm.beginTransaction();
		t.replace(R.id.manageDirectoryPanel, f, fragmentTag);
        t.addToBackStack(fragmentTag);
		t.commit();

	}
}
