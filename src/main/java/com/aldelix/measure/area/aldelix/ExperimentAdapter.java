package com.aldelix.measure.area.aldelix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldelix.measure.R;
import com.aldelix.measure.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Adapter over experiment file names that shows a localized title for known experiments and the
 * raw file name for all others.
 */
final class ExperimentAdapter extends ArrayAdapter<String> {

	/**
	 * Zero means the whole row view is the TextView; any other value is the id of the TextView
	 * inside the row.
	 */
	private final int textViewId;

	public ExperimentAdapter(final Context context, final int resource) {
		super(context, resource);
		textViewId = 0;
	}

	public ExperimentAdapter(final Context context, final int resource, final List<String> objects) {
		super(context, resource, objects);
		textViewId = 0;
	}

	public ExperimentAdapter(final Context context, final int resource, final String[] objects) {
		super(context, resource, objects);
		textViewId = 0;
	}

	public ExperimentAdapter(final Context context, final int resource, final int textViewResourceId) {
		super(context, resource, textViewResourceId);
		textViewId = textViewResourceId;
	}

	public ExperimentAdapter(final Context context, final int resource, final int textViewResourceId, final List<String> objects) {
		super(context, resource, textViewResourceId, objects);
		textViewId = textViewResourceId;
	}

	public ExperimentAdapter(final Context context, final int resource, final int textViewResourceId, final String[] objects) {
		super(context, resource, textViewResourceId, objects);
		textViewId = textViewResourceId;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		// Replaces the text the superclass bound, so the row shows the resolved title instead of
		// the file name.
		final String text = getText(getContext(), getItem(position));
		// With textViewId 0 the cast assumes the row layout's root itself is a TextView.
		final TextView textView = (TextView) (textViewId != 0 ? view.findViewById(textViewId) : view);
		textView.setText(text);
		return view;
	}

	/**
	 * the last character of the file name selects the language: 'd' for
	 * german, 'e' for english. returns null for any other character.
	 */
	static Locale getLocale(final String fileName) {
		Locale newLocale = null;
		final String name = Utils.getName(fileName);
		// An empty name gives -1, so the check below returns null instead of calling charAt on an
		// empty string.
		final int i = name.length() - 1;
		if (i >= 0) {
			switch (name.charAt(i)) {
			default:
				break;
			case 'd':
				newLocale = Locale.GERMAN;
				break;
			case 'e':
				newLocale = Locale.ENGLISH;
				break;
			}
		}
		return newLocale;
	}

	/**
	 * matches the string resources to names of experiment files. if the
	 * experiment is found, the proper english or german string resource is
	 * returned. if not, the file name itself is returned
	 * 
	 * @param context
	 * @param name
	 * @return the text for name
	 */
	static String getText(final Context context, final String name) {
		int resource = 0;
		final Locale locale = getLocale(name);
		// Only file names containing this number get a string resource; every other name is shown
		// unchanged.
		if (name.contains("1530660")) {
			resource = R.string.aldelixExperimentsTitle;
		}
		// The locale comes from the file name's last character, so a file ending in 'd' shows the
		// German string whatever the device language is.
		return (resource != 0) ? Utils.getStringForLocale(context, locale,
				resource) : name;
	}

}
