/*
 * Shows the stored CurricuLAB address in a text field and writes it back through setCurriculabUrl.
 * That method trims the text, and only when it differs from the stored address saves it and
 * forwards it to the experiments area. getInst returns one cached page rebound to the current
 * activity. In portrait a back row restores the submenu and removes the page.
 */
package com.aldelix.measure.area.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.AbstractFragment;

/**
 * Edits the address of the CurricuLAB page that the experiments menu opens in its web view. The
 * address is saved on editor action and on pause.
 */
public final class CurriculabFragment extends AbstractFragment {
	/**
	 * One shared instance, handed back by getInst and removed through the back button.
	 */
	private static AbstractFragment instance;
	/**
	 * Set in onCreateView; setCurriculabUrl uses it and settings, so it may run only after the
	 * view was created, as both of its callers ensure.
	 */
	private MainApplication application;
	private Settings settings;
	private View layout;
	private TextView urlView;

	TextView.OnEditorActionListener setUrl = new TextView.OnEditorActionListener() {
		// Every editor action saves, whatever its id; returning true marks the action as handled.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			setCurriculabUrl();
			return true;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backButton:
					getActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
					getActivity().getSupportFragmentManager().beginTransaction().remove(CurriculabFragment.this).commit();
					break;
			}
		}
	};

	public static AbstractFragment getInst(TestActivity parentActivity) {
		if (instance == null) {
			instance = new CurriculabFragment();
		}
		// Rebinds the parent on every call, because the cached instance can outlive an earlier
		// activity.
		instance.setParentActivity(parentActivity);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (MainApplication) getActivity().getApplication();
		settings = application.getSettings();
		layout = inflater.inflate(R.layout.settings_curriculab, container, false);
		urlView = (TextView) layout.findViewById(R.id.settings_curriculab_url);
		urlView.setText(settings.getCurriculabUrl());
		urlView.setOnEditorActionListener(setUrl);

		// In portrait mode a back button row is shown
		if (!Utils.isLandscape()) {
			layout.findViewById(R.id.settings_backButtonRow).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.backButton).setOnClickListener(onClickListener);
		}
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set on every start, because the activity title is shared by all pages.
		getActivity().setTitle(R.string.settingsTitleString);
	}

	/**
	 * Stores a changed address and tells the experiments area, so its CurricuLAB page is built anew
	 * from the new address the next time it is shown.
	 */
	void setCurriculabUrl() {
		String url = urlView.getText().toString().trim();
		// An unchanged address is neither saved nor forwarded, so the save in onPause after an
		// editor action does nothing.
		if (!url.equals(settings.getCurriculabUrl())) {
			settings.setCurriculabUrl(url);
			application.getAldelixArea().setCurriculabUrl(url);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves on pause so an edit made without an editor action is kept.
		setCurriculabUrl();
	}
}
