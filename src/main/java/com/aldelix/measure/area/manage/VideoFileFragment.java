/*
 * Plays a video file on a SurfaceView with a play/pause toggle, a seek bar and position and
 * duration labels. The MediaPlayer exists only between surfaceCreated and surfaceDestroyed; on
 * each creation it resumes at the seek bar's position and starts if the toggle is checked. run
 * refreshes the labels and bar and reposts itself on the handler continuously until
 * surfaceDestroyed removes it. Seek bar callbacks pause playback while dragging, follow user moves
 * and resume on release.
 */
package com.aldelix.measure.area.manage;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldelix.measure.R;
import com.aldelix.measure.area.stopwatch.Stopwatch;

/**
 * Shows video file inside Directory Fragment.
 */
public final class VideoFileFragment extends FileFragment implements SurfaceHolder.Callback, View.OnClickListener, MediaPlayer.OnCompletionListener, Runnable, SeekBar.OnSeekBarChangeListener {
	private static Handler handler = new Handler();
	/**
	 * Used only to format times for the two labels.
	 */
	private Stopwatch watch = new Stopwatch();
	private TextView positionView;
	private TextView durationView;
	private SeekBar positionBar;
	private CompoundButton startPauseButton;
	private MediaPlayer player;
	private SurfaceHolder videoHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.manage_video, container, false);

		final SurfaceView videoView = (SurfaceView) layout.findViewById(R.id.manage_video);
		videoHolder = videoView.getHolder();
		videoHolder.addCallback(this);

		startPauseButton = (CompoundButton) layout.findViewById(R.id.manage_video_start_pause);
		startPauseButton.setOnClickListener(this);
		positionView = (TextView) layout.findViewById(R.id.manage_video_position);

		positionBar = (SeekBar) layout.findViewById(R.id.manage_video_rew_ff);
		positionBar.setOnSeekBarChangeListener(this);
		durationView = (TextView) layout.findViewById(R.id.manage_video_duration);

		return layout;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player = MediaPlayer.create(getActivity(), Uri.fromFile(getFile()), videoHolder);
		// If the player cannot be created, the controls are disabled and no refresh loop starts.
		startPauseButton.setEnabled(player != null);
		positionBar.setEnabled(player != null);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(this);
		// The seek bar's range is the duration in milliseconds, the unit of seekTo and
		// getCurrentPosition.
		positionBar.setMax(player.getDuration());
		watch.setSplitsecondsVisible(false);
		// Restores the position kept by the seek bar when the surface is recreated.
		player.seekTo(positionBar.getProgress());
		if (startPauseButton.isChecked()) {
			player.start();
		}
		run();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the refresh loop before releasing the player it reads.
		handler.removeCallbacks(this);
		if (player != null) {
			player.release();
		}
		player = null;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.manage_video_rew_ff) {
			if (startPauseButton.isChecked()) {
				// Pauses during a drag only if playing, so release can resume the same state.
				player.pause();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.getId() == R.id.manage_video_rew_ff) {
			if (fromUser) {
				// Only user moves seek; the refresh loop's own setProgress calls also arrive here
				// with fromUser false.
				player.seekTo(progress);
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.manage_video_rew_ff) {
			player.seekTo(seekBar.getProgress());
			if (startPauseButton.isChecked()) {
				player.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.manage_video_start_pause) {
			// A CompoundButton has already toggled when the click is delivered, so checked means
			// the user just chose play.
			if (startPauseButton.isChecked()) {
				player.start();
			} else {
				player.pause();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Unchecking at the end means the next click starts playback again.
		startPauseButton.setChecked(false);
	}

	@Override
	public void run() {
		refresh();
		// Reposts with no delay, so labels update on every pass of the handler's looper.
		handler.post(this);
	}

	private void refresh() {
		// The same Stopwatch formats both labels: the alarm is cleared before the position is set,
		// then set to the duration before the second toString.
		watch.clearAlarm();
		watch.set(player.getCurrentPosition());
		positionView.setText(watch.toString());

		positionBar.setProgress(player.getCurrentPosition());

		watch.setAlarm(player.getDuration());
		durationView.setText(watch.toString());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
}
