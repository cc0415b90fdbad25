/*
 * Shows a map centred on the device's last known location in a WebView and saves a PNG snapshot of
 * it. onCreateView gets a fix from getDeviceLocation before it loads the map URL, with coordinates
 * if it has a fix and without them if not. Both the Save menu item and save() draw the WebView
 * into a bitmap of its current size, write it as PNG to a new LOC file and pop the back stack. On
 * an IOException they log the error and show a dialog, and the fragment stays open; the bitmap is
 * recycled on both paths.
 */
package com.aldelix.measure.area.measure.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldelix.measure.R;
import com.aldelix.measure.area.manage.FileType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Map, that shows the current location. */
public final class LocationRecordingFragment extends AbstractMediaFragment {
	private static final String TAG = "LocationRecordingFragment";

	/** Location providers, in order of preference. */
	private static final String[] PREFERRED_PROVIDERS = new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER, };

	/** The web view showing the map. */
	private WebView webView;
	/** The active activity. */
	private Activity activity;

	// =================================================================================================================

	private Location getDeviceLocation() {
		// Get device location.
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// Iterate over preferred location providers.
		for (String provider : PREFERRED_PROVIDERS) {
			// Providers are tried in the order GPS, network, passive; disabled ones are skipped,
			// and an enabled one with no cached fix falls through to the next.
			if (locationManager.isProviderEnabled(provider)) {
				// Returns a cached fix only and does not ask for a new one, so the position may be
				// old.
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		}

		// As a last resort get the best provider.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		// With empty criteria and enabledOnly set to true, getBestProvider returns null when no
		// provider is enabled, and then there is no location.
		if (provider == null) {
			return null;
		}
		// Can still be null if this provider has no cached fix, which onCreateView handles by
		// loading the map without coordinates.
		return locationManager.getLastKnownLocation(provider);

	}

	/** Creates the content view and the map. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();

		Location location = getDeviceLocation();

		View rootView = inflater.inflate(R.layout.media_location, container, false);
		// Without this call onCreateOptionsMenu is not called and the Save item never appears.
		setHasOptionsMenu(true);

		webView = (WebView) rootView.findViewById(R.id.media_location_content);
		// The map page needs JavaScript to work.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every navigation inside this WebView instead of handing
				// the link to another app.
				return false;
			}
		});

		// Load map.
		if (location != null) {
			// For example, latitude 48.1 and longitude 11.5 give the query q=48.1,11.5.
			webView.loadUrl("https://maps.google.com/maps?q=" + location.getLatitude() + "," + location.getLongitude());
		} else {
			webView.loadUrl("https://maps.google.com/maps");
		}

		return rootView;
	}

	/** Inflates the {@code Save} menu. */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflator) {
		menuInflator.inflate(R.menu.save, menu);
	}

	// =================================================================================================================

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
				// The bitmap takes the WebView's current size; if the view has not been laid out,
				// a width or height of zero makes createBitmap throw IllegalArgumentException.
				Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
				try {
					// Create a image of current view.
					webView.draw(new Canvas(bitmap));

					OutputStream out = new FileOutputStream(FileType.LOC.newFile("png"));
					try {
						// PNG is lossless, so the quality value of 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						// The stream is closed even when compress throws.
						out.close();
					}

					// The fragment is left only after the file was written; on an IOException it
					// stays open behind the dialog.
					getFragmentManager().popBackStack();
				} catch (IOException e) {
					Log.e(TAG, "screenshot save error", e);
					new AlertDialog.Builder(activity).setTitle("Save error").setMessage(e.toString()).show();
				} finally {
					// Recycling in finally frees the pixel memory whether or not the save worked.
					bitmap.recycle();
				}
				// Returning true marks the menu selection as handled.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// =================================================================================================================

	/** @see AbstractMediaFragment#save() */
	public void save() {
		// save() repeats the menu handler step by step: it draws the view, writes the PNG, pops
		// the back stack, and on error logs and shows a dialog.
		Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
		try {
			// Create a image of current view.
			webView.draw(new Canvas(bitmap));

			OutputStream out = new FileOutputStream(FileType.LOC.newFile("png"));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}

			getFragmentManager().popBackStack();
		} catch (IOException e) {
			Log.e(TAG, "screenshot save error", e);
			new AlertDialog.Builder(activity).setTitle("Save error").setMessage(e.toString()).show();
		} finally {
			bitmap.recycle();
		}
	}
}
