/*
 * Asks the user for a project name in a dialog with OK and cancel buttons. OK derives the project
 * file from the typed name through FileType.newProject and creates it by constructing a Project;
 * an existing name shows an alert and keeps the dialog open. Successful creation and cancel both
 * dismiss the dialog and then call the optional dismiss listener.
 */
package com.aldelix.measure.area.manage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldelix.measure.BurstableAlertDialogBuilder;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import java.io.File;
import java.io.IOException;

/**
 * Show alert that asks user for a new project name.
 */
public final class ProjectNameDialogFragment extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "ProjectNameDialogFragment";

	private EditText editText;
	/**
	 * Only the two buttons in onClick call this listener; other ways of closing the dialog do not.
	 */
	private DialogInterface.OnDismissListener onDismissListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.manage_project_name, container, false);
		getDialog().setTitle(R.string.projectNewProjectTitle);

		editText = (EditText) view.findViewById(R.id.manage_project_name);
		view.findViewById(R.id.manage_project_name_ok).setOnClickListener(this);
		view.findViewById(R.id.manage_project_name_cancel).setOnClickListener(this);
		return view;
	}

	/***
	 * Assign a OnDismissListener which is called when the user clicks on either the OK or CANCEL button.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		onDismissListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.manage_project_name_ok:
				final File f = FileType.newProject(editText.getText().toString());

				if (!f.exists()) {
					try {
						// Constructing the Project is what writes the empty project file.
						new Project(f,((MainApplication) getActivity().getApplication()).getSettings().getDecimals());

					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "project create error", e);
						// A creation error leaves the dialog open and the listener uncalled.
						break;
					}
				}else {

                    new BurstableAlertDialogBuilder(getActivity()).setTitle(R.string
                            .projectNewProjectExist).setMessage(R.string.projectNewProjectETitle).show();
                    break;
				}
			// A successful OK falls through to here, so creation also dismisses and notifies.
			case R.id.manage_project_name_cancel:
				dismiss();
				if (onDismissListener != null) {
					onDismissListener.onDismiss(getDialog());
				}
				break;
		}
	}
}
