/*
 * Section screen with five media buttons. The picture and video buttons give the system camera a
 * FileProvider content URI for a new file and start it with an intent. The text, audio and
 * location buttons open the matching recording fragment in the right pane through setRight.
 * onStart hides this view when it sits in the right pane on a tablet.
 */
package com.aldelix.measure.area.measure.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.measure.FragmentWrapper;

/** Section "Media". */
public final class MediaFragment extends FragmentWrapper implements View.OnClickListener {

	/** The containing main activity. */
	private MainActivity mainActivity;

	// =================================================================================================================

	/** Creates the content view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		// Rebuilds the options menu so that it matches this section.
		mainActivity.invalidateOptionsMenu();

		View rootView = inflater.inflate(R.layout.media, container, false);
		rootView.findViewById(R.id.media_picture).setOnClickListener(this);
		rootView.findViewById(R.id.media_video).setOnClickListener(this);
		rootView.findViewById(R.id.media_text).setOnClickListener(this);
		rootView.findViewById(R.id.media_audio).setOnClickListener(this);
		rootView.findViewById(R.id.media_location).setOnClickListener(this);
		return rootView;
	}

	// =================================================================================================================

	/** Changes the title and hides the view in the right pane on tablets. */
	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setTitle(R.string.mediaTitleString);

		// The view is hidden only when it is in the R.id.right container and the device is a
		// tablet; in every other case it is visible.
		getView().setVisibility((getId() == R.id.right && Utils.isTablet(this)) ? View.GONE : View.VISIBLE);
	}

	// =================================================================================================================

	/** Handles the media button clicks. */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.media_picture:
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The authority is the package name plus ".provider"; getUriForFile throws
				// IllegalArgumentException if no provider with that authority covers the new file.
				Uri uriForFile = FileProvider.getUriForFile(MainApplication.getMainActivity(), MainApplication.getMainActivity().getPackageName() + ".provider", FileType.PIC.newFile("jpg"));
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
				// Started without asking for a result, so this fragment is not told whether the
				// camera wrote the file.
				startActivity(cameraIntent);
				break;
			case R.id.media_video:
				Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// Same steps as the picture button, using a VID file with the 3gp extension.
				Uri uriForFile2 = FileProvider.getUriForFile(MainApplication.getMainActivity(), MainApplication.getMainActivity().getPackageName() + ".provider", FileType.VID.newFile("3gp"));
				videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile2);
				startActivity(videoIntent);
				break;
			case R.id.media_text:
				// Each click creates a new fragment instance, so any earlier text is not restored.
				mainActivity.setRight(new TextRecordingFragment());
				break;
			case R.id.media_audio:
				mainActivity.setRight(new AudioRecordingFragment());
				break;
			case R.id.media_location:
				mainActivity.setRight(new LocationRecordingFragment());
				break;
		}
	}
}
