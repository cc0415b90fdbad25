/*
 * Edits the stored user name and class name. Each text field saves its value to Settings when an
 * editor action fires, and onPause saves both again so edits are kept when the fragment leaves the
 * screen. The save menu item stores the user name, pops the back stack and, on a tablet, restores
 * a SettingsFragment in the right pane. In portrait, a back button removes this fragment and shows
 * the sub menu again. getInst hands out one shared instance.
 */
package com.aldelix.measure.area.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.AbstractFragment;

public final class UserFragment extends AbstractFragment {
	private FragmentActivity activity;
	private Settings settings;
	private TextView nameView;
	private View layout;
	private TextView classView;
	TextView.OnEditorActionListener setUserName = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			setUserName();
			// Returning true marks the editor action as handled, so no default handling runs for
			// it.
			return true;
		}
	};
	TextView.OnEditorActionListener setClassName = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			setClassName();
			return true;
		}
	};
	private static AbstractFragment instance;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
				case R.id.backButton:
					// Restores the sub menu and hides the main display area before removing this
					// fragment, so the screen falls back to the menu.
					getActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.main_display_mainpart)
							.setVisibility(View.GONE);
					getActivity().getSupportFragmentManager().beginTransaction().remove(UserFragment.this).commit();
					break;
			}

		}
	};


	public static AbstractFragment getInst(TestActivity parentActivity) {
		// Created on the first call and reused afterwards; each call points the shared instance at
		// the given parent activity.
		if (instance == null) {
			instance = new UserFragment();
		}
		instance.setParentActivity(parentActivity);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		this.settings = ((MainApplication) activity.getApplication())
				.getSettings();
		layout = inflater.inflate(R.layout.new_settings_user, container, false);
		// Required so that onCreateOptionsMenu is called and the save item is added.
		setHasOptionsMenu(true);
		nameView = (TextView) layout
				.findViewById(R.id.settings_user_name);
		nameView.setText(settings.getUser());
		nameView.setOnEditorActionListener(setUserName);
		classView = (TextView) layout.findViewById(R.id.settings_class_name);
		classView.setText(settings.getClassName());
		classView.setOnEditorActionListener(setClassName);


		// In portrait mode a back button row is shown
		if (!Utils.isLandscape()) {
			layout.findViewById(R.id.settings_backButtonRow).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.backButton).setOnClickListener(onClickListener);
		}
		resizeViews.addTextViewToResize((TextView) layout.findViewById(R.id.textViewUser));
		resizeViews.addTextViewToResize((TextView) layout.findViewById(R.id.textViewClass));
		resizeViews.addResizeListener(layout.findViewById(R.id.userWrapper));


		return layout;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save, menu);
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setTitle(R.string.settingsTitleString);
	}

	void setUserName() {
		settings.setUser(nameView.getText().toString());
	}
	void setClassName() {
		settings.setClassName(classView.getText().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause keeps typed text even when no editor action fired.
		setUserName();
		setClassName();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			// Only the user name is written here; the class name is saved by its editor action or
			// by onPause.
			settings.setUser(nameView.getText().toString());
			getFragmentManager().popBackStackImmediate();
			if (Utils.isTablet(activity)
					&& !(activity.getSupportFragmentManager()
							.findFragmentById(R.id.right) instanceof SettingsFragment)) {
				((MainActivity) activity)
						.setRight(new SettingsFragment());
				activity.getFragmentManager().executePendingTransactions();
			}
			return true;
			default:
			return super.onOptionsItemSelected(item);
		}
	}
}
