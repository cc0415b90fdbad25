/*
 * Inflates the stopwatch submenu layout and puts the stopwatch area's right-hand fragment into its
 * container through the child fragment manager, so that fragment is nested inside this one rather
 * than held by the activity. getInst keeps one instance, created on first use, and rebinds it to
 * the caller's activity.
 */
package com.aldelix.measure.area.measure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;

/**
 * Stopwatch submenu; it holds the working stopwatch of the stopwatch area (start/stop, countdown
 * setup and clear).
 */
public class New_Main_submenu_menu_stoppwatch extends AbstractFragment
{

	private static AbstractFragment instance;

	public static AbstractFragment getInst(TestActivity parent)
	{
		if (instance == null)
		{
			instance = new New_Main_submenu_menu_stoppwatch();
		}
		instance.setParentActivity(parent);
		return instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{

		layout = createLayout(inflater, R.layout.new_main_submenu_menu_stoppuhr, container, false);
		// Each time the view is created, a fresh fragment from onCreateRightFragment replaces the
		// container's content.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.submenu_stoppuhr, app.getStopwatchArea().onCreateRightFragment()).commit();

		return layout;
	}

}
