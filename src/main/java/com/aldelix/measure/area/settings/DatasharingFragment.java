/*
 * Binds the datasharing page to the Settings and DatasharingServer taken from app, both shared
 * with the rest of the application. onCreateView fills the fields from Settings, clicks and
 * onPause write them back, and connect saves the typed numbers before starting the server. Between
 * onStart and onStop a self-reposting Runnable keeps the state line, button label and field locks
 * in step with the server, and onStart also hands a running session's listener to this page.
 */
package com.aldelix.measure.area.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.manage.DatasharingListener;
import com.aldelix.measure.area.manage.DatasharingServer;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.measure.FragmentWrapper;

import java.io.File;

/**
 * Settings and switch of the datasharing session (ds_phydim): session number, UDP port and
 * whether received files open at once. Connect starts the application's DatasharingServer with
 * these values and the user name; the state line follows the server while the page is shown.
 */
@Deprecated
public final class DatasharingFragment extends FragmentWrapper implements View.OnClickListener {
	/** Delay between two refreshes of the state line. */
	private static final long REFRESH_MS = 500;

	private Settings settings;
	private DatasharingServer datasharingServer;
	private TextView sessionView;
	private TextView portView;
	private CompoundButton autoReceiveButton;
	private TextView stateView;
	private Button connectButton;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that builds the
	 * fragment; refresh changes views, so that has to be the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Reposts itself until onStop, so the state line shows CONNECTING turning into CONNECTED (or
	 * back to DISCONNECTED when no session answered).
	 */
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// Refreshing before reposting means the first post from onStart updates the page at
			// once, and each later run follows 500 ms after the previous one.
			refresh();
			handler.postDelayed(this, REFRESH_MS);
		}
	};

	/**
	 * Runs on the datasharing thread; the received file lies in the incoming directory and is
	 * shown in the right pane if the user chose to open received files at once.
	 */
	private final DatasharingListener listener = new DatasharingListener() {
		@Override
		public void receivedFile(final File file) {
			// The activity is looked up when the file arrives rather than taken from the
			// mainActivity field, so the message goes to the activity that is current at that
			// moment.
			final MainActivity activity = MainApplication.getMainActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, activity.getString(R.string.datasharingReceivedString, file.getName()), Toast.LENGTH_LONG).show();
					// Settings are read on the UI thread at arrival time, so toggling the checkbox
					// affects the next file without reconnecting.
					if (settings.getAutoReceive())
						activity.setRight(FileType.open(file));
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in the field because onStart uses it to set the title.
		mainActivity = (MainActivity) getActivity();
		settings = app.getSettings();
		datasharingServer = app.getDatasharingServer();

		View layout = inflater.inflate(R.layout.settings_datasharing, container, false);
		sessionView = (TextView) layout.findViewById(R.id.settings_datasharing_session);
		portView = (TextView) layout.findViewById(R.id.settings_datasharing_port);
		autoReceiveButton = (CompoundButton) layout.findViewById(R.id.settings_datasharing_autoreceive);
		stateView = (TextView) layout.findViewById(R.id.settings_datasharing_state);
		connectButton = (Button) layout.findViewById(R.id.settings_datasharing_connect);

		sessionView.setText(String.valueOf(settings.getSession()));
		portView.setText(String.valueOf(settings.getUdpPort()));
		autoReceiveButton.setChecked(settings.getAutoReceive());
		autoReceiveButton.setOnClickListener(this);
		connectButton.setOnClickListener(this);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setTitle(R.string.settingsTitleString);
		// A running session is handed to this page, so received files reach the current activity.
		if (datasharingServer.getState() != DatasharingServer.DISCONNECTED)
			datasharingServer.setListener(listener);
		handler.post(refresh);
	}

	@Override
	public void onStop() {
		// Removing the callback before super.onStop ends the loop, so no refresh touches the views
		// while the page is not visible.
		handler.removeCallbacks(refresh);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause keeps typed values even when the user leaves without connecting.
		saveNumbers();
	}

	/**
	 * Stores session and port; a field that is empty or no number keeps the stored value and shows
	 * it again.
	 */
	private void saveNumbers() {
		try {
			// Surrounding blanks are trimmed, so " 4711 " stores 4711; an empty or non-numeric
			// field throws NumberFormatException and the catch puts the stored value back into the
			// field.
			settings.setSession(Integer.parseInt(sessionView.getText().toString().trim()));
		} catch (NumberFormatException e) {
			sessionView.setText(String.valueOf(settings.getSession()));
		}
		try {
			settings.setUdpPort(Integer.parseInt(portView.getText().toString().trim()));
		} catch (NumberFormatException e) {
			portView.setText(String.valueOf(settings.getUdpPort()));
		}
	}

	private void refresh() {
		// The state is read once so the label, button text and enabled flags all come from the
		// same value.
		int state = datasharingServer.getState();
		switch (state) {
			case DatasharingServer.CONNECTING:
				stateView.setText(R.string.datasharingStateConnecting);
				break;
			case DatasharingServer.CONNECTED:
				stateView.setText(R.string.datasharingStateConnected);
				break;
			case DatasharingServer.DISCONNECTING:
				stateView.setText(R.string.datasharingStateDisconnecting);
				break;
			// Covers DISCONNECTED and any other value getState may return.
			default:
				stateView.setText(R.string.datasharingStateDisconnected);
				break;
		}
		connectButton.setText(state == DatasharingServer.DISCONNECTED
				? R.string.datasharingConnectString : R.string.datasharingDisconnectString);
		// Session and port belong to the running session, so they are fixed until it ends.
		sessionView.setEnabled(state == DatasharingServer.DISCONNECTED);
		portView.setEnabled(state == DatasharingServer.DISCONNECTED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_datasharing_autoreceive:
				settings.setAutoReceive(autoReceiveButton.isChecked());
				break;
			case R.id.settings_datasharing_connect:
				if (datasharingServer.getState() == DatasharingServer.DISCONNECTED) {
					// Saving first makes the server start with what is typed now rather than what
					// was stored at the last pause.
					saveNumbers();
					datasharingServer.setListener(listener);
					// The session's server takes the TCP connection on the same port number as the
					// UDP session search.
					datasharingServer.connect(settings.getUdpPort(), settings.getUdpPort(),
							settings.getSession(), settings.getUser());
				} else {
					// The listener stays set; the state line then follows the server through the
					// refresh loop.
					datasharingServer.disconnect();
				}
				// Updates at once instead of waiting up to 500 ms for the next loop run.
				refresh();
				break;
		}
	}
}
