/*
 * Plain-text editor that writes its contents to a new TXT file. The Save menu item and save() both
 * write the whole text and then pop the back stack. On an IOException they log the error and show
 * a dialog, and the fragment stays open with the text still in place.
 */
package com.aldelix.measure.area.measure.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldelix.measure.R;
import com.aldelix.measure.area.manage.FileType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Text editor. */
public final class TextRecordingFragment extends AbstractMediaFragment {
	private static final String TAG = "TextRecordingFragment";

	/** The active activity. */
	private Activity activity;
	/** The text box. */
	private EditText editText;

	// =================================================================================================================

	/** Creates the content view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();

		View rootView = inflater.inflate(R.layout.media_text, container, false);
		// Needed so onCreateOptionsMenu runs and adds the Save item.
		setHasOptionsMenu(true);

		editText = (EditText) rootView.findViewById(R.id.media_text_content);

		return rootView;
	}

	// =================================================================================================================

	/** Inflates the {@code Save} menu. */
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflator) {
		menuInflator.inflate(R.menu.save, menu);
	}

	/** Changes the title. */
	@Override
	public void onStart() {
		super.onStart();
		activity.setTitle(R.string.mediaTitleString);
	}

	// =================================================================================================================

	/** Handles the {@code Save} menu selection. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.save:
				try {
					// Each save makes a new TXT file, so saving twice gives two files.
					OutputStream out = new FileOutputStream(FileType.TXT.newFile("txt"));
					try {
						// getBytes uses the platform's default charset.
						out.write(editText.getText().toString().getBytes());
					} finally {
						// Closing in finally releases the file even when write throws.
						out.close();
					}
					// The fragment is left only after a successful write.
					getFragmentManager().popBackStack();
				} catch (IOException e) {
					Log.e(TAG, "text save error", e);
					new AlertDialog.Builder(activity).setTitle("Save error").setMessage(e.toString()).show();
				}

				// Returning true marks the selection as handled.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// =================================================================================================================

	/** @see AbstractMediaFragment#save() */
	public void save() {
		// save() repeats the menu handler step by step: it writes a new TXT file, pops the back
		// stack, and on error logs and shows a dialog.
		try {
			OutputStream out = new FileOutputStream(FileType.TXT.newFile("txt"));
			try {
				out.write(editText.getText().toString().getBytes());
			} finally {
				out.close();
			}
			getFragmentManager().popBackStack();
		} catch (IOException e) {
			Log.e(TAG, "text save error", e);
			new AlertDialog.Builder(activity).setTitle("Save error").setMessage(e.toString()).show();
		}

	}
}
