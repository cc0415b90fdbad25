/*
 * Builds the project navigator: inflates the project layout, hides the add-to-project control,
 * opens the project file named by getFile with the decimal places from the app settings, and fills
 * an expandable list through ProjectAdapter with every group expanded. If the project cannot be
 * opened, the error is logged and the layout is returned with no adapter.
 */
package com.aldelix.measure.area.manage;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import java.io.IOException;

/**
 * Shows project navigator.
 */
public final class ProjectFileFragment extends FileFragment {

	private static final String TAG = "ProjectFileFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final FragmentActivity context = getActivity();
		layout = inflater.inflate(R.layout.manage_project, container, false);
		layout.findViewById(R.id.addToProject).setVisibility(View.GONE);
		try {
			final ProjectAdapter adapter = new ProjectAdapter(context, new Project(getFile(),((MainApplication) context.getApplication()).getSettings().getDecimals()));
			final ExpandableListView lv = (ExpandableListView) layout.findViewById(R.id.manage_project);
			lv.setAdapter(adapter);
			// Expands both groups up front, since ProjectAdapter blocks tapping group headers.
			for (int i = 0; i < adapter.getGroupCount(); ++i) {
				lv.expandGroup(i);
			}
		} catch(IOException e) {
			e.printStackTrace();
			Log.e(TAG, "project open error", e);
		}
		return layout;
	}
}
