/*
 * Shows a submenu of four entries; clicking one builds a directory listing fragment with a root
 * path and a set of file types, puts it in the manage directory panel, bolds the clicked entry and
 * unbolds the rest. The chosen entry's view id is kept in a FragStatus so that onCreateView can
 * replay the click when the view is rebuilt in portrait. In landscape the measurements entry is
 * replayed instead. The createView flag is set only during that replay and keeps the listing's
 * selected file from being cleared. In portrait each click also hides the submenu and shows the
 * main display part.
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
import com.aldelix.measure.area.manage.DirectoryFragment;
import com.aldelix.measure.area.manage.FileType;

import java.io.File;
import java.util.EnumSet;

public class New_Main_submenu_menu_manage extends AbstractFragment<New_Main_submenu_menu_manage.FragStatus>
{

	/**
	 * Set by every constructor call, so getFragment returns the most recently constructed
	 * instance, which need not be the one cached by getInst.
	 */
	private static AbstractFragment that;
	public New_Main_submenu_menu_manage()
	{
		that = this;
	}

	public static AbstractFragment getFragment()
	{
		return that;
	}

	private static AbstractFragment instance;

	/**
	 * Creates one shared instance on first use and rebinds it on every call, so its parent is
	 * always the latest caller's activity.
	 */
	public static AbstractFragment getInst(TestActivity parent)
	{
		if (instance == null)
		{
			instance = new New_Main_submenu_menu_manage();
		}
		instance.setParentActivity(parent);
		return instance;
	}

	/**
	 * Shared by the four entries; onCreateView also calls it directly to replay a selection.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int clickedId = v.getId();
			switch (clickedId)
			{
			case R.id.textViewMeasurements:
				show(v, FileType.ROOT, FileType.MEAS);
				break;
			case R.id.textViewProjects:
				show(v, FileType.ROOT, FileType.PRO);
				break;

			case R.id.textViewMedia:
				// Media lists several file types at once; show merges the first type with the
				// varargs through EnumSet.of.
				show(v, FileType.ROOT, FileType.PIC, FileType.VID, FileType.TXT, FileType.MIC, FileType.LOC);
				break;
			case R.id.textViewRecData:
				show(v, FileType.INCOMING, FileType.MEAS);
				break;
			default:
				break;
			}

			// set the style to bold
			int[] mainActionIds = new int[] { R.id.textViewMeasurements, R.id.textViewMedia, R.id.textViewProjects, R.id.textViewRecData };
			// All four typefaces are reset on each click, so when the id is one of the four,
			// exactly one entry ends up bold.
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

		layout = createLayout(inflater, R.layout.new_main_submenu_menu_mannage, container, false);

		//add click listener
		layout.findViewById(R.id.textViewMeasurements).setOnClickListener(onClickListener);
		layout.findViewById(R.id.textViewMedia).setOnClickListener(onClickListener);
		layout.findViewById(R.id.textViewProjects).setOnClickListener(onClickListener);
		layout.findViewById(R.id.textViewRecData).setOnClickListener(onClickListener);

		// A status is created only when none exists, so an earlier selection is not lost.
		if (getFragmentStatus() == null)
		{
			setFragmentStatus(new FragStatus());
		}
		// Marks the replayed clicks below so that show does not clear the selected file of the new
		// listing.
		createView = true;
		if (Utils.isLandscape())
		{
			onClickListener.onClick(layout.findViewById(R.id.textViewMeasurements));
		}
		else
		{
			// -1 means no entry is selected; cleanupFragmentStatus resets the status to it.
			if (getFragmentStatus().getSelectedSubmenu() != -1)
			{
				onClickListener.onClick(layout.findViewById(getFragmentStatus().getSelectedSubmenu()));
			}
		}
		createView = false;
		return layout;
	}

	private boolean createView = false;

	/**
	 * The path goes into the arguments as its string form and the types as a serializable EnumSet;
	 * for example, the received data entry gives path INCOMING with types {MEAS}.
	 */
	private void show(View viewToBold, File path, FileType type, FileType... otherTypes)
	{
		Bundle args = new Bundle();
		args.putString("path", path.getPath());
		args.putSerializable("types", EnumSet.of(type, otherTypes));

		Fragment newFragment = new DirectoryFragment();
		//prevent clearing in onCreateView

		if (!createView)
		{
			// reset the selected file/folder
			((DirectoryFragment)newFragment).clearFile();
		}

		newFragment.setArguments(args);

		FragmentManager fmanager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fmanager.beginTransaction();

		String last = null;
		// If the top back stack entry is named "DirectoryFragment", it is popped before the
		// replace.
		if (fmanager.getBackStackEntryCount() > 0)
		{
			last = fmanager.getBackStackEntryAt(fmanager.getBackStackEntryCount() - 1).getName();
		}
		if (last != null && last.equals("DirectoryFragment"))
		{
			// the directory fragment is already on top of the back stack
			fmanager.popBackStack();
		}
		// The replace is not added to the back stack.
		transaction.replace(R.id.manageDirectoryPanel, newFragment, "manageDirectoryPanel_NMSMM");

		transaction.commit();

		if (!Utils.isLandscape())
		{
			// at the root of the fragment, the back button should be displayed
			getParentActivity().findViewById(R.id.backButton).setVisibility(View.VISIBLE);
		}

		// The shared Manage_Directory_Layout fragment is told which entry is shown; this relies on
		// such a fragment having been constructed before any click.
		Manage_Directory_Layout fragInst = (Manage_Directory_Layout)Manage_Directory_Layout.getFragment();
		fragInst.setCurrentShown(viewToBold).setParentActivity(getParentActivity());
		// Stored so that onCreateView can replay this click after the view is rebuilt.
		getFragmentStatus().setSelectedSubmenu(viewToBold.getId());

	}

	@Override
	protected void cleanupFragmentStatus()
	{
		super.cleanupFragmentStatus();
		getFragmentStatus().setSelectedSubmenu(-1);
	}

	/**
	 * Extends the wrapper's status base with only the id of the last clicked entry.
	 */
	protected class FragStatus extends FragmentWrapper.FragmentStatusBase
	{
		int selectedSubmenu = -1;

		protected FragStatus()
		{
			super();
		}

		public int getSelectedSubmenu()
		{
			return selectedSubmenu;
		}

		public FragStatus setSelectedSubmenu(int selectedSubmenu)
		{
			this.selectedSubmenu = selectedSubmenu;
			return this;
		}
	}
}
