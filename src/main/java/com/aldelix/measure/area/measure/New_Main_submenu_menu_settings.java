/*
 * Shows a settings submenu of six entries. A click picks the matching fragment, mostly shared
 * instances from getInst bound to the parent activity, bolds that entry and replaces the main
 * display part with it. In landscape, onCreateView opens the accuracy entry at once. In portrait
 * every click hides the submenu and shows the main part. No selection is stored, so a rebuilt
 * portrait view starts with no entry bold.
 */
package com.aldelix.measure.area.measure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.settings.CurriculabFragment;
import com.aldelix.measure.area.settings.DatenschutzFragment;
import com.aldelix.measure.area.settings.DecimalFragment;
import com.aldelix.measure.area.settings.UserFragment;

public class New_Main_submenu_menu_settings extends AbstractFragment
{

	/**
	 * Created on first use; each getInst call rebinds it to the passed activity.
	 */
	private static AbstractFragment instance;

	public static AbstractFragment getInst(TestActivity parent)
	{
		if (instance == null)
		{
			instance = new New_Main_submenu_menu_settings();
		}
		instance.setParentActivity(parent);
		return instance;
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			int clickedId = v.getId();

			// Stays null for any id that is not handled in the switch.
			Fragment newInstance = null;
			switch (clickedId)
			{
			case R.id.textViewDatasharing:
				newInstance = DataSharingServerFragment.getInst(getParentActivity());
				break;
			case R.id.textViewCurriculabServer:
				newInstance = CurriculabFragment.getInst(getParentActivity());
				break;
			case R.id.textViewUsername:
				newInstance = UserFragment.getInst(getParentActivity());
				break;
			case R.id.textViewAccuracy:
				newInstance = DecimalFragment.getInst(getParentActivity());
				break;
			case R.id.settingsPrivacyStatementString:
				newInstance = DatenschutzFragment.getInst(getParentActivity());
				break;
			case R.id.textViewSettings:
				// The general settings entry takes a fragment from app.getSettingsArea() rather
				// than from a getInst singleton.
				newInstance = app.getSettingsArea().onCreateRightFragment();
				break;
			default:
				break;
			}

			//set the style to bold
			int[] mainActionIds = new int[] { R.id.textViewDatasharing, R.id.textViewCurriculabServer, R.id.textViewUsername, R.id.textViewAccuracy, R.id.settingsPrivacyStatementString, R.id.textViewSettings };
			// Every entry's typeface is set on each click, so only the clicked entry stays bold.
			for (int i = 0; i < mainActionIds.length; i++)
			{
				if (clickedId == mainActionIds[i])
				{
					((TextView)layout.findViewById(mainActionIds[i])).setTypeface(null, Typeface.BOLD);
				}
				else
				{
					((TextView)layout.findViewById(mainActionIds[i])).setTypeface(null, Typeface.NORMAL);
				}
			}

			FragmentManager fman = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fman.beginTransaction();
			// The replace is not added to the back stack.
			transaction.replace(R.id.main_display_mainpart, newInstance, "main_display_mainpart_onClickListener");
			transaction.commit();

			if (!Utils.isLandscape())
			{
				// hide the submenu
				getParentActivity().findViewById(R.id.sub_menu).setVisibility(View.GONE);
				// now display the main part
				getParentActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.VISIBLE);
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{

		layout = createLayout(inflater, R.layout.new_main_submenu_menu_einrichten, container, false);

		//add click listener
		layout.findViewById(R.id.textViewDatasharing).setOnClickListener(onClickListener);
		layout.findViewById(R.id.textViewCurriculabServer).setOnClickListener(onClickListener);
		layout.findViewById(R.id.textViewUsername).setOnClickListener(onClickListener);
		layout.findViewById(R.id.textViewAccuracy).setOnClickListener(onClickListener);
		layout.findViewById(R.id.settingsPrivacyStatementString).setOnClickListener(onClickListener);
		layout.findViewById(R.id.textViewSettings).setOnClickListener(onClickListener);

		// In landscape the accuracy fragment is shown as soon as the view is built, without a user
		// click.
		if (Utils.isLandscape())
		{
			onClickListener.onClick(layout.findViewById(R.id.textViewAccuracy));
		}

		return layout;
	}
}
