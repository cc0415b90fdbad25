/*
 * Lists the PDF experiment sheets under the experiments asset folder whose file-name language
 * matches the device language, and opens a tapped sheet in an external PDF viewer. The chosen
 * asset is first copied to one shared cache file, which is deleted when the viewer returns.
 */
package com.aldelix.measure.area.aldelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.aldelix.measure.R;
import com.aldelix.measure.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public final class ExperimentFragment extends ListFragment {

	private static final String TAG = "ExperimentListFragment";
	private static final String PATH = "experiments";

	private ExperimentAdapter adapter;
	private Activity activity;
	private AssetManager assets;
	private File cache;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		assets = activity.getAssets();
		adapter = new ExperimentAdapter(activity, R.layout.aldelix_experiment_row);
		// One fixed file is reused for every sheet, so each tap overwrites the previous copy.
		cache = new File(activity.getExternalCacheDir(), ".pdf");
		try {
			final String language = Locale.getDefault().getLanguage();
			for (final String name : assets.list(PATH)) {
				final Locale locale = ExperimentAdapter.getLocale(name);
				// Names that ExperimentAdapter maps to no locale are skipped, and on a German
				// device only names it maps to German are listed.
				if (locale != null && locale.getLanguage().equals(language)) {
					adapter.add(name);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "experiment list error", e);
		}
		setListAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Utils.isTablet(this)) {
			activity.setTitle(R.string.pyhweTitleString);
		}else{
			activity.setTitle(R.string.aldelixExperimentsString);
		}
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		final String fileName = adapter.getItem(position);
		try {
			// The stream is closed in finally whether or not the copy succeeds, and the viewer is
			// started only after a successful copy.
			final OutputStream out = new FileOutputStream(cache);
			try {
				Utils.copy(assets.open(PATH + File.separatorChar + fileName),
						out);
			} finally {
				out.close();
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(cache), "application/pdf");
			startActivityForResult(intent, 0);
		} catch (final IOException e) {
			e.printStackTrace();
			Log.e(TAG, "experiment open error", e);
		} catch (final ActivityNotFoundException e) {
			e.printStackTrace();
			new AlertDialog.Builder(activity).setTitle(R.string.aldelix_experiment_nopdf_title)
					.setMessage(R.string.aldelix_experiment_nopdf_message).show();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Every result, cancel included, removes the copied sheet, whatever the request code.
		cache.delete();
	}

}
