/*
 * Records microphone audio into a new 3GP file for each start and stop of the toggle, and shows
 * the elapsed time from a stopwatch. The recorder and stopwatch are static, so a recording keeps
 * running across new instances of this fragment, and onStart sets the toggle from whether a
 * recorder exists. The path of every file created is kept in createdFiles: save keeps the first
 * and deletes the rest, and abort deletes them all. The stopwatch listener is added in onStart and
 * removed in onStop, so ticks reach the duration view only while the fragment is started.
 */
package com.aldelix.measure.area.measure.media;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aldelix.measure.R;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.stopwatch.Stopwatch;
import com.aldelix.measure.area.stopwatch.StopwatchListener;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/** Fragment for audio recording. */
public final class AudioRecordingFragment extends AbstractMediaFragment implements View.OnClickListener, StopwatchListener {
	private static final String TAG = "AudioRecordingFragment";

	/** The active activity. */
	private Activity activity;
	/** The record button. */
	private CompoundButton startStopButton;
	/** The duration text view. */
	private TextView durationView;
	/** The shared media recorder. */
	private static MediaRecorder mediaRecorder;
	/** The shared duration stopwatch. */
	private static Stopwatch duration = new Stopwatch();
	// =================================================================================================================

	LinkedList<String> createdFiles = new LinkedList<String>();

	// =================================================================================================================

	/** Creates the content view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();

		View rootView = inflater.inflate(R.layout.media_audio, container, false);

		startStopButton = (CompoundButton) rootView.findViewById(R.id.media_audio_start_stop);
		startStopButton.setOnClickListener(this);

		durationView = (TextView) rootView.findViewById(R.id.media_audio_duration);

		return rootView;
	}

	/** Changes the title, update start, stop button and register stopwatch listener. */
	@Override
	public void onStart() {
		super.onStart();
		activity.setTitle(R.string.mediaTitleString);
		// A non-null static recorder means a recording is still running from an earlier view, so
		// the toggle is shown as checked.
		startStopButton.setChecked(mediaRecorder != null);
		duration.addStopwatchListener(this);
	}

	/** Unregister stopwatch listener. */
	@Override
	public void onStop() {
		duration.removeStopwatchListener(this);
		super.onStop();
	}

	// =================================================================================================================

	/** {@inheritDoc} */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.media_audio_start_stop:
				// CompoundButton toggles itself before the click listener runs, so checked here
				// means the user has just switched recording on.
				if (startStopButton.isChecked()) {
					// Start
					mediaRecorder = new MediaRecorder();
					// MediaRecorder needs this order: audio source, then output format, then
					// encoder, and the output file set before prepare.
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					File file = FileType.MIC.newFile("3gp");
					// The path is listed before prepare, so the file of a failed preparation is
					// still deleted later by save or abort.
					createdFiles.add(file.getPath());

					mediaRecorder.setOutputFile(file.getPath());

					try {
						// Prepare and start media recorder.
						mediaRecorder.prepare();
					} catch (IOException e) {
						// On failure the recorder is released and nulled and the toggle unchecked,
						// so the next click starts afresh; break skips starting the stopwatch.
						Log.e(TAG, "audio record error", e);
						mediaRecorder.release();
						mediaRecorder = null;
						startStopButton.setChecked(false);
						break;
					}

					// The stopwatch is reset to zero for each take and resumed only after the
					// recorder has started.
					duration.set(0);
					mediaRecorder.start();
					duration.resume();
				} else {
					// Stop
					mediaRecorder.stop();
					// Pausing rather than resetting leaves the final duration on screen.
					duration.pause();
					mediaRecorder.release();
					// Nulling the static recorder makes onStart show the toggle as unchecked.
					mediaRecorder = null;
				}
				break;
		}
	}

	// =================================================================================================================

	/** {@inheritDoc} */
	public void alarm(Stopwatch stopwatch) {
	}

	/** {@inheritDoc} */
	public void tick(Stopwatch stopwatch, CharSequence formatedTime) {
		// Keeps the text before the first '.', dropping the fraction; for example "00:01:23.4"
		// shows as "00:01:23". The formatted time must contain a '.', because indexOf returns -1
		// otherwise and subSequence throws.
		durationView.setText(formatedTime.subSequence(0, formatedTime.toString().indexOf(".")));
	}

	// =================================================================================================================

	/** @see AbstractMediaFragment#save() */
	public void save() {
		// The first recorded path leaves the list, so it survives while every later take is
		// deleted; for takes A, B and C, A is kept and B and C are erased. With no take recorded,
		// removeFirst throws NoSuchElementException.
		createdFiles.removeFirst();
		eraseCreatedFiles();
	}

	/** @see AbstractMediaFragment#abort() */
	public void abort() {
		eraseCreatedFiles();
	}

	/**
	 * Deletes each listed file and ignores the result of delete, so files that are already gone
	 * are skipped; the list itself is not cleared.
	 */
	private void eraseCreatedFiles() {
		for (String filename : createdFiles) {
			File file = new File(filename);
			file.delete();
		}
	}

}
