/*
 * Builds the experiments submenu with three clickable entries: one opens the experiments list
 * panel, one opens a web page for the CurricuLAB URL, and one starts a download of all categories
 * and experiments. The id of the selected entry is kept in a FragStatus, so a recreated view can
 * reopen it in landscape. A receiver for SETHASUPDATED is registered in onCreateView or onResume
 * and removed in onPause. It ends the update state and, when the download dialog flag is set,
 * reports how many items were new and how many were updated.
 */
package com.aldelix.measure.area.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelix.database.Versucheladen;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.aldelix.WebFragment;

import utils.SimpleYesNoDialog;

public class New_Main_submenu_menu_experiments extends AbstractFragment<New_Main_submenu_menu_experiments.FragStatus> {
	
	/**
	 * The two extra keys carry the counts of inserted and updated items that the receiver reads;
	 * SETHASUPDATED is the action the receiver listens for.
	 */
	public static final String UPDATEVIEWHANDLERTOPINSERTED = "com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLERTOPINSERTED";
	public static final String UPDATEVIEWHANDLERTOPUPDATED = "com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLERTOPUPDATED";
	public static final String SETHASUPDATED = "com.aldelix.measure.area.measure.NewMainsubmenumenuexperiments.SETHASUPDATED";
	private static AbstractFragment instance = null;
	
	public static AbstractFragment getInst(TestActivity parentActivity) {
		if (instance == null)
			instance = new New_Main_submenu_menu_experiments();
		instance.setParentActivity(parentActivity);
		return instance;
	}
	
	private UpdateSETHASUPDATED updateSETHASUPDATEDHandlerTOP;
	/**
	 * Static, so the running state is shared by all instances; a download is not started a second
	 * time while it is true.
	 */
	private static boolean isUpdating = false;
	/**
	 * Static and reassigned by each constructor call, so it refers to the most recently built
	 * instance; new experiment panels take it as their parent fragment.
	 */
	static AbstractFragment that;
	
	public New_Main_submenu_menu_experiments() {
		that = this;
	}
	
	View.OnClickListener onSwitchExperimentView = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			AbstractFragment fragmentOBJ = null;
			
			int colorSelectedTextBG = mainActivity.getResources().getColor(R.color.aldelix_verydarkblue);
			int colorTextBG = mainActivity.getResources().getColor(R.color.aldelix_darkblue);
			
			int id = v.getId();
			if (id == R.id.textViewExperiments) {
				// A new experiments panel is built unless this view is the one that last opened a
				// panel; clicking that same entry again reuses the current child and resets both
				// its status and this fragment's.
				if(!v.equals(oldView))
					fragmentOBJ = new New_Main_main_panel_experiments().setParentActivity(parentActivity).setParentFragment(that);
				else{
					fragmentOBJ = getChildFragment();
					fragmentOBJ.cleanupFragmentStatus();
					cleanupFragmentStatus(); //beware ordering
				}
				((TextView)layout.findViewById(R.id.textViewExperiments)).setTypeface(null, Typeface.BOLD);
				((TextView)layout.findViewById(R.id.textViewCurricuLAB)).setTypeface(null, Typeface.NORMAL);
				
				layout.findViewById(R.id.linearLayoutExperimentsUpdate).setVisibility(View.VISIBLE);
			} else if (id == R.id.textViewCurricuLAB) {
				Bundle bundle = new Bundle();
				bundle.putString("url", Utils.fixUrl(app.getSettings().getCurriculabUrl()));
				fragmentOBJ = WebFragment.getInst(getParentActivity());
				fragmentOBJ.setArguments(bundle);
				((TextView)layout.findViewById(R.id.textViewExperiments)).setTypeface(null, Typeface.NORMAL);
				((TextView)layout.findViewById(R.id.textViewCurricuLAB)).setTypeface(null, Typeface.BOLD);
				
				layout.findViewById(R.id.linearLayoutExperimentsUpdate).setVisibility(View.GONE);
				
			} else if(id == R.id.linearLayoutExperimentsUpdate) {
				// Clicks while an update runs are ignored; only the SETHASUPDATED receiver clears
				// the flag.
				if(!isUpdating)
				{
					// With the dialog flag set, the download starts only after the user confirms
					// with OK; otherwise it starts at once. In both paths setIsUpdating(true) runs
					// before the download call.
					if(New_Main_main_panel_experiments.reallyDownloadDialog)
						new SimpleYesNoDialog().setTitle(app.getResources().getString(R.string.warning)).setMessage(app.getResources().getString(R.string.mayTakeSomeTime)).setButtonsListener(new SimpleYesNoDialog.Button[] {SimpleYesNoDialog.Button.OK,SimpleYesNoDialog.Button.CANCEL},new SimpleYesNoDialog.PublishAnswer() {
							@Override
							public void onPositive(DialogFragment fragment) {
								super.onPositive(fragment);
								setIsUpdating(true);
								new Versucheladen(getFragmentManager()).updateAllCatsAndExps();
							}
						}).show(getFragmentManager(), "Download");
					else{
						setIsUpdating(true);
						new Versucheladen(getFragmentManager()).updateAllCatsAndExps();
					}
				}
			}
			
			// The update entry never sets fragmentOBJ, so it leaves the child fragment, oldView
			// and the saved selection unchanged.
			if (fragmentOBJ != null) {
				setChildFragment(fragmentOBJ);
				fragmentTransaction.replace(R.id.main_display_mainpart, fragmentOBJ, "main_display_mainpart_onSwitchExperimentView");
				fragmentTransaction.commit();
				oldView = v;
				getFragmentStatus().setSelectedSubmenu(v.getId());
				if (!Utils.isLandscape()) {
					getParentActivity().findViewById(R.id.sub_menu).setVisibility(View.GONE);
					getParentActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * The entry view that last opened a panel; the click handler compares against it to choose
	 * between building a new panel and resetting the current one.
	 */
	private View oldView = null;
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		layout = createLayout(inflater, R.layout.new_main_submenu_menu_experimente, container, false);
		layout.findViewById(R.id.textViewExperiments).setOnClickListener(onSwitchExperimentView);
		layout.findViewById(R.id.textViewCurricuLAB).setOnClickListener(onSwitchExperimentView);
		layout.findViewById(R.id.linearLayoutExperimentsUpdate).setOnClickListener(onSwitchExperimentView);
		// The shared instance may already hold a status from an earlier view; a new FragStatus is
		// created only when none exists.
		if(getFragmentStatus() == null)
			setFragmentStatus(new FragStatus());
		// Falls back to the experiments entry when no selection is saved (-1); the saved entry is
		// reopened automatically only in landscape.
		int toOpen = R.id.textViewExperiments;
		if(getFragmentStatus().getSelectedSubmenu() != -1)
			toOpen = getFragmentStatus().getSelectedSubmenu();
		if(Utils.isLandscape())
			onSwitchExperimentView.onClick(layout.findViewById(toOpen));
		
		// Registered at most once while it is non-null; onPause unregisters it and clears the
		// field, so onResume registers it again.
		if (updateSETHASUPDATEDHandlerTOP == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SETHASUPDATED);
			updateSETHASUPDATEDHandlerTOP = new UpdateSETHASUPDATED();
			getMainActivity().registerReceiver(updateSETHASUPDATEDHandlerTOP, intentFilter);
		}
		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (updateSETHASUPDATEDHandlerTOP == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SETHASUPDATED);
			updateSETHASUPDATEDHandlerTOP = new UpdateSETHASUPDATED();
			getMainActivity().registerReceiver(updateSETHASUPDATEDHandlerTOP, intentFilter);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (updateSETHASUPDATEDHandlerTOP != null) {
			getMainActivity().unregisterReceiver(updateSETHASUPDATEDHandlerTOP);
			updateSETHASUPDATEDHandlerTOP = null;
		}
		
	}
	
	/**
	 * Records the running state and, only when the download dialog flag is set, shows or hides the
	 * wait indicator of the main activity to match it.
	 */
	private void setIsUpdating(boolean started) {
		isUpdating = started;
		int ProgVisbility = started ? View.VISIBLE : View.GONE;
		if(New_Main_main_panel_experiments.reallyDownloadDialog)
			MainApplication.getMainActivity().setProgressBarWait(ProgVisbility);
	}
	
	@Override
	protected void cleanupFragmentStatus() {
		super.cleanupFragmentStatus();
		getFragmentStatus().setSelectedSubmenu(-1);
	}
	
	protected class FragStatus extends FragmentWrapper.FragmentStatusBase {
		protected FragStatus(){
			super();
		}
		
		/**
		 * -1 means no entry is selected; otherwise it holds the view id of the last entry that
		 * opened a panel.
		 */
		int selectedSubmenu = -1;
		
		public int getSelectedSubmenu() {
			return selectedSubmenu;
		}
		
		public FragStatus setSelectedSubmenu(int selectedSubmenu) {
			this.selectedSubmenu = selectedSubmenu;
			return this;
		}
	}
	
	private class UpdateSETHASUPDATED extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setIsUpdating(false);
			if(New_Main_main_panel_experiments.reallyDownloadDialog)
				if (intent.hasExtra(UPDATEVIEWHANDLERTOPINSERTED)){
						// Example: 3 inserted and 2 updated give i = 5, so the message lists NEW :
						// 3 and UPDATES : 2; if both counts are 0, the already-up-to-date text is
						// shown instead. The dialog appears only when the inserted extra is
						// present.
						int i = intent.getIntExtra(UPDATEVIEWHANDLERTOPINSERTED, 0)
								+ intent.getIntExtra(UPDATEVIEWHANDLERTOPUPDATED, 0);
						
						String result = i == 0 ? "\n" + app.getResources().getString(R.string.expUpdateLibAlreadyUTDString) + "\n" + app.getResources().getString(R.string.expUpdateNoNewExpString)
								:
								"\n" + app.getResources().getString(R.string.expUpdateLibUpdatedString) + "\n\n\n"
										+ app.getResources().getString(R.string.NEW) + " : " + intent.getIntExtra(UPDATEVIEWHANDLERTOPINSERTED, 0) + "\n\n"
										+ app.getResources().getString(R.string.UPDATES) + " : " + intent.getIntExtra(UPDATEVIEWHANDLERTOPUPDATED, 0);
						new SimpleYesNoDialog()
								.setButtonsListener(new SimpleYesNoDialog.Button[] {SimpleYesNoDialog.Button.OK}, new SimpleYesNoDialog.PublishAnswer())
								.setTitle("Updates")
								.setMessage(result)
								.show(getFragmentManager(), "Updates");
				}
			
		}
	}
	
	public static boolean isIsUpdating() {
		return isUpdating;
	}
	
}
