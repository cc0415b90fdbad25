package com.aldelix.measure.area.manage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.FragmentWrapper;

import java.io.File;
import java.util.EnumSet;

/**
 * A menu showing the different file types. Pick one to show.
 *
 */
public final class ManageFragment extends FragmentWrapper implements View.OnClickListener {

	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for onStart and show, which both run only after the view has been created.
		mainActivity = (MainActivity)getActivity();
		View layout = inflater.inflate(R.layout.manage, container, false);

		layout.findViewById(R.id.manage_measurements).setOnClickListener(this);
		layout.findViewById(R.id.manage_media).setOnClickListener(this);
		layout.findViewById(R.id.manage_projects).setOnClickListener(this);
		layout.findViewById(R.id.manage_received_data).setOnClickListener(this);

		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();

        mainActivity.setTitle(R.string.manageTitleString);
        // Hide the menu on tablet devices on the second panel. The second panel is used only to show a type of file when chosen.
		boolean hideMenu = getId()==R.id.right && Utils.isTablet(this);
		getView().findViewById(R.id.manage_landing).setVisibility(hideMenu?View.VISIBLE:View.GONE);
		getView().findViewById(R.id.manage_menu).setVisibility(hideMenu?View.GONE:View.VISIBLE);
	}

	/** Jumps to the chosen FileType directory. */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.manage_measurements:
				show(FileType.ROOT, FileType.MEAS);
				break;
			case R.id.manage_media:
                show(FileType.ROOT, FileType.PIC,FileType.VID ,FileType.TXT ,FileType.MIC ,FileType.LOC);
				break;
            case R.id.manage_projects:
                show(FileType.ROOT, FileType.PRO);
                break;
            case R.id.manage_received_data:
                show(FileType.INCOMING, FileType.MEAS);
                break;

		}
	}
	
	/** Opens the Fragment displaying the files stored in the given folder. Files must match one of the specified {@link FileType}s. */
	private void show(File rootDirectory, FileType type, FileType... more) {
		final Bundle bundle = new Bundle();
		bundle.putString(ManageArea.ARGUMENT_PATH, rootDirectory.getPath());
		// The received-data entry uses INCOMING with MEAS, so it lists only measurements that were
		// received.
		bundle.putSerializable(ManageArea.ARGUMENT_TYPES, EnumSet.of(type, more));
		final Fragment fragment = new DirectoryFragment();
		fragment.setArguments(bundle);

		mainActivity.setRight(fragment);
	}
}
