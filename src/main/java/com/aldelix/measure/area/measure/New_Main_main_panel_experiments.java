/*
 * Runs a four-level browser for experiment documents: level 1 shows the main category buttons,
 * level 2 lists sub-categories that have experiments, level 3 lists the experiments, and level 4
 * shows an unzipped PDF. The field hierarchySearchLevel holds the level; click listeners and the
 * back button change it and then call showCurrentSelection, which shows the matching views and
 * builds a new adapter from viewInfosMainSel or viewInfoExperiments. Rows come from a
 * Versucheladen instance, and missing documents are fetched through it after an optional yes/no
 * dialog. Three broadcast receivers let other code refresh the list or open a downloaded document,
 * and a FragStatus object keeps the level and lists so the view can be rebuilt.
 */
package com.aldelix.measure.area.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.aldelix.database.Versucheladen;
import com.aldelix.database.VersucheladenExperimentsEntity;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;
import com.aldelix.versucheladen.ExperimenteAdapter;
import com.aldelix.versucheladen.WSResponse;
import com.aldelix.versucheladen.worker.VersucheladenClientServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipInputStream;

import utils.ResizeViews;
import utils.RestoreWrapper;
import utils.SimpleYesNoDialog;

/**
 * A simple {@link Fragment} subclass.
 */
public class New_Main_main_panel_experiments extends AbstractFragment<New_Main_main_panel_experiments.FragStatus> {

	/**
	 * sets resizing for the images width the arrows etc.
	 */
	public ViewTreeObserver.OnPreDrawListener arrowImageCrop = new ViewTreeObserver.OnPreDrawListener() {
		// Runs before each draw of the view it is registered on, and works through only the images
		// that resizeViewExpMainCatArrowS has queued.
		@Override
		public boolean onPreDraw() {
			for (ImageView iv : resizeViewExpMainCatArrowS.getImageViewToResize()) {
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)params;
				// Both horizontal margins are negative and scale with the drawn width. For
				// example, a width of 100 with scaleX 1 gives a left margin of -100 and a right
				// margin of -70. The cast needs layout params that support margins.
				mlp.setMargins((int)((-1.0) * iv.getMeasuredWidth() * iv.getScaleX()),
						0,
						(int)(-1.0 * iv.getMeasuredWidth() * iv.getScaleX() * 0.7),
						0);
				iv.setLayoutParams(params);
		}

			// Emptying the queue means each queued image gets its margins set once; calling this
			// again finds nothing to do until more images are added.
			resizeViewExpMainCatArrowS.getImageViewToResize().clear();
			// Returning true lets the current draw pass go ahead.
			return true;
		}
	};

	/**
	 * called at click-event for one of the main selections(physics, biology, chemistry, science)
	 */
	View.OnClickListener onClickListenerMainSel = new View.OnClickListener() {
		// Moves from level 1 to level 2. The clicked view's id chooses which category codes to
		// query, and its tag is passed on as the category abbreviation.
		@Override
		public void onClick(View v) {
			if (New_Main_submenu_menu_experiments.isIsUpdating()) { //show that this is not possible right now
				return;
			}
			// The level is raised before fillMainSelView, because that method stamps each row with
			// the current level and then shows level 2.
			hierarchySearchLevel++;
			ArrayList<String> mainCategories = null;
			String mainCategoryDescription = "";
			switch(v.getId()) {
				case R.id.experimentCategoriePhysics:
					mainCategories = new ArrayList<String>(Arrays.asList("AKEPHY"));
					mainCategoryDescription = getResources().getString(R.string.catphysics);
					break;
				case R.id.experimentCategorieChemistry:
					mainCategories = new ArrayList<String>(Arrays.asList("AKECHE"));
					mainCategoryDescription = getResources().getString(R.string.catchemistry);
					break;
				case R.id.experimentCategorieBiology:
					mainCategories = new ArrayList<String>(Arrays.asList("AKEBIO"));
					mainCategoryDescription = getResources().getString(R.string.catbiology);
					break;
				case R.id.experimentCategorieScience:
					// This entry queries four codes, and fillMainSelView merges their
					// sub-categories into one list.
					mainCategories = new ArrayList<String>(Arrays.asList("AKENAWI", "AKEAPS", "AKEAPSM", "AKEAPSE"));
					mainCategoryDescription = getResources().getString(R.string.catscience);
					break;
			}
			String categoryAbrev = (String)v.getTag();
			fillMainSelView(mainCategories, categoryAbrev, mainCategoryDescription);
		}
	};

	/**
	 * Row 0 is the header for the level 2 list; each later row is one sub-category description.
	 * UpdateViewHandlerTOP rebuilds the list from row 0.
	 */
	private ArrayList<AddViewInfo> viewInfosMainSel = null; //restore. Needed because we restore the view only!

	/**
	 * Row 0 is the header for the level 3 list; each later row is one experiment with its product
	 * number, file hash and file status.
	 */
	private ArrayList<AddViewInfo> viewInfoExperiments = null; //restore. Needed because we restore the view only!
	/**
	 * Static, so it is filled once and then shared by every instance and by each
	 * ExperimenteAdapter. It maps a category name string resource to its colour.
	 */
	private static HashMap<String, Integer> catColorMap = null;
	/**
	 * Broadcast action names for the three receivers below; senders must use these exact strings.
	 */
	public static final String DISPLAYHANDLER = "com.aldelix.measure.area.measure.New_Main_main_panel_experiments.DISPLAYHANDLER";
	public static final String UPDATEVIEWHANDLER = "com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLER";
	public static final String UPDATEVIEWHANDLERTOP = "com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLERTOP";
	/**
	 * Intent extra key that holds the file hash of the document to display.
	 */
	public static final String EXPERIMENTHASH = "com.aldelix.measure.area.measure.New_Main_main_panel_experiments.EXPERIMENTHASH";

	/**
	 * Handles a row click at level 2 by building the level 3 list for the chosen sub-category.
	 */
	private AdapterView.OnItemClickListener onItClickListenerSubSel = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (New_Main_submenu_menu_experiments.isIsUpdating() == false) { //show that this is not possible right now
				// Position 0 is the header row, so clicking it does nothing.
				if (position == 0) {
					return;
				}
				// Moves from level 2 to level 3. The new header and experiment rows are stamped
				// with level 3.
				hierarchySearchLevel++;
				ExperimenteAdapter eAdapter = (ExperimenteAdapter)parent.getAdapter();
				AddViewInfo addViewInfo = eAdapter.getItem(position);
				// The list is rebuilt on every click, so the previous experiment rows are dropped.
				viewInfoExperiments = new ArrayList<>();
				viewInfoExperiments.add(new AddViewInfo(hierarchySearchLevel, addViewInfo.getMainCatAbrev(), addViewInfo.getMainCatDescription(), addViewInfo.getSubCatDescription_filename()));
				for (String ma : addViewInfo.getMainCats()) {
					for (String sc : addViewInfo.getSubCats()) {
						// Queries every pairing of main category code and sub-category code. For
						// example, the science entry with its four codes and two grouped
						// sub-categories gives eight queries. The clicked row's language is used,
						// which may be the "eng" fallback.
						List<VersucheladenExperimentsEntity> li = versucheladen.getExperimentsOfSubSelect(addViewInfo.getLanguage(), ma, sc);
						for (VersucheladenExperimentsEntity veEntity : li) {
							viewInfoExperiments.add(new AddViewInfo(hierarchySearchLevel, veEntity.getProductNumber(), addViewInfo.getLanguage(),veEntity.getTitle()+" ("+veEntity.getProductNumber()+")", veEntity.getFileHash(), veEntity.getStatus()));
						}
					}
				}
				showCurrentSelection();
			}
		}
	};

	/**
	 * Handles a row click at level 3; askDownload then either downloads the document or displays
	 * it.
	 */
	private AdapterView.OnItemClickListener onItClickListenerExperimentSel = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (New_Main_submenu_menu_experiments.isIsUpdating() == false) { //show that this is not possible right now
				if (position == 0) {
					return;
				}
				ExperimenteAdapter eAdapter = (ExperimenteAdapter)parent.getAdapter();
				final AddViewInfo addViewInfo = eAdapter.getItem(position);
				askDownload(addViewInfo);
			}
		}
	};

	/**
	 * Static, so it applies to every instance. When false, askDownload starts the download without
	 * asking.
	 */
	public static boolean reallyDownloadDialog = true;
	/**
	 * Static. ExperimentDisplayHandler opens a document from a broadcast only while this is true.
	 */
	public static boolean displayAfterDownload = false;

	private ExperimentDisplayHandler experimentDisplayHandler = null;
	private UpdateViewHandler experimentUpdateViewHandler = null;
	/**
	 * Static, unlike the other two receivers, so at most one is registered no matter how many
	 * instances exist.
	 */
	private static UpdateViewHandlerTOP experimentUpdateViewHandlerTOP = null;
	/**
	 * called at click-event for the back button
	 */
	View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (New_Main_submenu_menu_experiments.isIsUpdating() == false) { //show that this is not possible right now
				if (hierarchySearchLevel > 1) {
					hierarchySearchLevel--;
					showCurrentSelection();
				} else {
					// At level 1, the sub menu is shown again, this panel's container is hidden,
					// and the parent fragment resets its state.
					getParentActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
					getParentActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
					getXParentFragment().cleanupFragmentStatus();
				}
			}
		}
	};

	private ExperimenteAdapter experimenteAdapter;

	private ListView listViewExperimentSelection;

	private int hierarchySearchLevel = 1; // 1: display main, 2: display sub, 3: display exp, 4: display document

	private WSResponse response = null; //fetched from the server. Only status!
	private Versucheladen versucheladen = null; //handles everything concerning 'Versuche laden'
	private VersucheladenClientServer versucheladenServer = null; //gives data from the server
	private ResizeViews resizeViews4Adapter = null; //needed for the adapter to set padding to zero etc
	private ResizeViews resizeViewExpMainCatArrowS = null; //arrow images cropped by arrowImageCrop

	public New_Main_main_panel_experiments() {
		// Required empty public constructor
	}


	/**
	 * Order matters here. listViewExperimentSelection must be assigned before
	 * showCurrentSelection, which sets its click listener at every level. versucheladen must exist
	 * before any click can query it.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		layout = createLayout(inflater, R.layout.new_main_main_panel_experiments, container, false);
		resizeViews();
		colorImages();

		// The fragment manager is passed in, presumably so Versucheladen can show dialogs; the
		// shown code does not confirm this.
		versucheladen = new Versucheladen(getFragmentManager());
		versucheladenServer = versucheladen.getVersucheladenClientServer();

		listViewExperimentSelection = (ListView)layout.findViewById(R.id.experimentSelection);

		showCurrentSelection();
		setOnClicks();
		registerExpDisplayHandler();
		return layout;
	}

	/**
	 * Copies the saved level and row lists back into the fields, then redraws the view for that
	 * level.
	 */
	private void restoreOldStat() {
		New_Main_main_panel_experiments.FragStatus stat = getFragmentStatus();
		hierarchySearchLevel = stat.getSTHierarchySearchLevel();
		viewInfosMainSel = stat.getSTViewInfosMainSel();
		viewInfoExperiments = stat.getSTViewInfoExperiments();

		switch (getFragmentStatus().getSTHierarchySearchLevel()) {
			case 1:
				//nothing to do
				break;
			// Levels 2 and 3 only need a redraw, since the saved lists already hold their rows.
			case 3:
			case 2:
				showCurrentSelection();
				break;
			case 4:
				// Level 4 is lowered to 3 first, because displayExperiment acts only below 4. It
				// then raises the level back to 4 and reloads the saved document.
				hierarchySearchLevel--;
				displayExperiment(stat.experimentHash);
				break;
		}
	}

	/**
	 * needed to register the resizing of not loaded views(programmatically changed) afterwards
	 */
	private void resizeViews() {
		resizeViews.addTextViewToResize((TextView) layout.findViewById(R.id.text_catphysics));
		resizeViews.addTextViewToResize((TextView) layout.findViewById(R.id.text_catbiology));
		resizeViews.addTextViewToResize((TextView) layout.findViewById(R.id.text_catchemistry));
		resizeViews.addTextViewToResize((TextView) layout.findViewById(R.id.text_catscience));

		// The RestWrap callback is where a saved state is applied or a new FragStatus is created.
		resizeViews.setRestoreWrapper(new RestWrap());
		resizeViews.addResizeListener(TestActivity.getThat().findViewById(R.id.main_display_mainpart));//resize string according view==layout of this fragment
		resizeViews4Adapter = new ResizeViews();
		// A separate ResizeViews for the list, which is passed to every ExperimenteAdapter this
		// class creates.
		resizeViews4Adapter.addResizeListener((ListView) layout.findViewById(R.id.experimentSelection));
	}

	/**
	 * color the images for the mainselection
	 */
	private void colorImages() {

		// Runs only on the first call in the process; later instances reuse the same map.
		if (catColorMap == null) {//fill color map
			catColorMap = new HashMap();
			catColorMap.put(app.getResources().getString(R.string.expMainCatPhysics), app.getResources().getColor(R.color.expMainCatPhysicsCol));
			catColorMap.put(app.getResources().getString(R.string.expMainCatChemistry), app.getResources().getColor(R.color.expMainCatChemistryCol));
			catColorMap.put(app.getResources().getString(R.string.expMainCatBiology), app.getResources().getColor(R.color.expMainCatBiologyCol));
			catColorMap.put(app.getResources().getString(R.string.expMainCatScience), app.getResources().getColor(R.color.expMainCatScienceCol));
		}

		((ImageView) layout.findViewById(R.id.experimentCategoriePhysicsImg)).setImageTintList(ColorStateList.valueOf(catColorMap.get(app.getResources().getString(R.string.expMainCatPhysics))));
		((ImageView) layout.findViewById(R.id.experimentCategorieBiologyImg)).setImageTintList(ColorStateList.valueOf(catColorMap.get(app.getResources().getString(R.string.expMainCatBiology))));
		((ImageView) layout.findViewById(R.id.experimentCategorieChemistryImg)).setImageTintList(ColorStateList.valueOf(catColorMap.get(app.getResources().getString(R.string.expMainCatChemistry))));
		((ImageView) layout.findViewById(R.id.experimentCategorieScienceImg)).setImageTintList(ColorStateList.valueOf(catColorMap.get(app.getResources().getString(R.string.expMainCatScience))));
	}

	/**
	 * The four main buttons share one listener, which tells them apart by view id.
	 */
	private void setOnClicks() {
		layout.findViewById(R.id.experimentCategoriePhysics).setOnClickListener(onClickListenerMainSel);
		layout.findViewById(R.id.experimentCategorieChemistry).setOnClickListener(onClickListenerMainSel);
		layout.findViewById(R.id.experimentCategorieBiology).setOnClickListener(onClickListenerMainSel);
		layout.findViewById(R.id.experimentCategorieScience).setOnClickListener(onClickListenerMainSel);
		layout.findViewById(R.id.backButton).setOnClickListener(onBackClickListener);
	}

	private void registerExpDisplayHandler() {
		// The null checks keep a receiver from being registered twice. onPause sets the fields
		// back to null so the next onResume registers them again.
		if (experimentDisplayHandler == null) {
			IntentFilter intentFilt = new IntentFilter();
			intentFilt.addAction(DISPLAYHANDLER);
			experimentDisplayHandler = new ExperimentDisplayHandler();
			getMainActivity().registerReceiver(experimentDisplayHandler, intentFilt);
		}
		if (experimentUpdateViewHandler == null) {
			IntentFilter intentFilt = new IntentFilter();
			intentFilt.addAction(UPDATEVIEWHANDLER);
			experimentUpdateViewHandler = new UpdateViewHandler();
			getMainActivity().registerReceiver(experimentUpdateViewHandler, intentFilt);
		}

		// This handler is static and is released in onDestroyView. onPause does not
		// unregister it, unlike the other two handlers.
		if (experimentUpdateViewHandlerTOP == null) {
			IntentFilter intentFilt = new IntentFilter();
			intentFilt.addAction(UPDATEVIEWHANDLERTOP);
			experimentUpdateViewHandlerTOP = new UpdateViewHandlerTOP();
			getMainActivity().registerReceiver(experimentUpdateViewHandlerTOP, intentFilt);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (experimentDisplayHandler != null) {
			getMainActivity().unregisterReceiver(experimentDisplayHandler);
			experimentDisplayHandler = null;
		}
		if (experimentUpdateViewHandler != null) {
			getMainActivity().unregisterReceiver(experimentUpdateViewHandler);
			experimentUpdateViewHandler = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first show this runs after onCreateView has already registered the receivers, so the
		// null checks make this call do nothing.
		registerExpDisplayHandler();
	}

	@Override
	public void onDestroyView() {
		// The static receiver is unregistered before super.onDestroyView, and the field is set to
		// null so the next created view registers a new one.
		if (experimentUpdateViewHandlerTOP != null) {
			getMainActivity().unregisterReceiver(experimentUpdateViewHandlerTOP);
			experimentUpdateViewHandlerTOP = null;
		}
		super.onDestroyView();
	}

	/**
	 * this class handles the restore
	 */
	class RestWrap extends RestoreWrapper {
		@Override
		public void restoreWrapper(ResizeViews rvList) {
			// Clearing the wrapper first means a second callback from the same ResizeViews cannot
			// restore the state twice.
			rvList.setRestoreWrapper(null); // only restore one instance.
			if (getFragmentStatus() == null) { //not restored, no old status
				setFragmentStatus(new New_Main_main_panel_experiments.FragStatus());
			} else {
				restoreOldStat();
			}
		}
	}

	/**
	 * these class store the status to restore it afterwards
	 */
	class FragStatus extends FragmentWrapper.FragmentStatusBase {
		/**
		 * Holds the same list objects as the fragment, not copies.
		 */
		private ArrayList<AddViewInfo> viewInfoExperiments = null;
		private ArrayList<AddViewInfo> viewInfosMainSel = null;
		private int hierarchySearchLevel = 1; // 1: main selection (physics, chemistry, ..), 2: sub selection (mechanics, optics, ..), 3: experiment selection (doppler effect, millikan oil drop-experiment, ...), 4: document
		/**
		 * Set directly by displayExperiment, not by saveStatus. A restore at level 4 uses it to
		 * reopen the same document.
		 */
		private String experimentHash = null;

		/**
		 * Copies the level and both lists from the fragment. It is called from onDetach.
		 */
		public void saveStatus(New_Main_main_panel_experiments _this) {
			viewInfoExperiments = _this.getViewInfoExperiments();
			viewInfosMainSel = _this.getViewInfosMainSel();
			hierarchySearchLevel = _this.getHierarchySearchLevel();
		}

		/**
		 * gets the last stored viewInfos for the experiment-selection
		 */
		public ArrayList<AddViewInfo> getSTViewInfoExperiments() {
			return viewInfoExperiments;
		}

		/**
		 * gets the last stored viewInfos for the mainsel-selection
		 */
		public ArrayList<AddViewInfo> getSTViewInfosMainSel() {
			return viewInfosMainSel;
		}


		public int getSTHierarchySearchLevel() {
			return hierarchySearchLevel;
		}


	}

	/**
	 * class stores which view information for the listview
	 */
	public static class AddViewInfo {
		/**
		 * Set by callers through setPos. It stays -1 until then.
		 */
		private int pos = -1;
		private int hierarchySearchLevel = -1; // 1: main selection (physics, chemistry, ..), 2: sub selection (mechanics, optics, ..), 3: experiment selection (doppler effect, millikan oil drop-experiment, ...)
		private String language = null;
		private ArrayList<String> mainCats = null;
		private String mainCatDescription = null;
		private String mainCatAbrev = null;
		private ArrayList<String> subCats = null;
		/**
		 * Holds the sub-category description on level 2 rows and the experiment title on level 3
		 * rows.
		 */
		private String subCatDescription_filename = ""; //title of experiment
		private String productNr = null; //only used for experiments
		private String fileStatus = null; // shows status NI, INSTALLED, INSTALLING, UPDATE;
		private String oldFileStatus = null; // see above
		private String fileHash = null;

		/*header of the experiment selection:*/
		public AddViewInfo(int _hierarchySearchLevel, String catAbrev, String mainCatDescription, String subCatDescription_filename) {
			this.hierarchySearchLevel = _hierarchySearchLevel;
			this.mainCatDescription = mainCatDescription;
			this.subCatDescription_filename = subCatDescription_filename;
			this.mainCatAbrev = catAbrev;
		}

		/**
		 * Level 2 row. It keeps every main category code and the grouped sub-category codes so a
		 * click can query all their pairings.
		 */
		public AddViewInfo(int _hierarchySearchLevel, String language, String catAbrev, String mainCatDescription, ArrayList<String> mainCats, String subCatDescription_filename, ArrayList<String> subCats) {
			this.hierarchySearchLevel = _hierarchySearchLevel;
			this.language = language;
			this.mainCatDescription = mainCatDescription;
			this.mainCats = mainCats;
			this.subCatDescription_filename = subCatDescription_filename;
			this.subCats = subCats;
			this.mainCatAbrev = catAbrev;
		}

		/*only for main selection, where we click the main cats:*/
		public AddViewInfo(int _hierarchySearchLevel, String catAbrev, String mainCatDescription, ArrayList<String> mainCats) {
			this.hierarchySearchLevel = _hierarchySearchLevel;
			this.mainCatDescription = mainCatDescription;
			this.mainCatAbrev = catAbrev;
			this.mainCats = mainCats;
		}

		/**
		 * Level 3 row for one experiment. The file hash and status decide between downloading and
		 * displaying.
		 */
		public AddViewInfo(int _hierarchySearchLevel, String productNr, String language, String subCatDescription_filename, String fileHash, String fileStatus) {
			this.hierarchySearchLevel = _hierarchySearchLevel;
			this.productNr = productNr;
			this.language = language;
			this.fileStatus = fileStatus;
			this.subCatDescription_filename = subCatDescription_filename;
			this.fileHash = fileHash;
		}

		/**
		 * will be set on creation time for later reference
		 *
		 * @param pos position in list
		 * @return this-pointer
		 */
		public AddViewInfo setPos(int pos) {
			// Returns this so the call can be chained when a row is created.
			this.pos = pos;
			return this;
		}

		public int getPos() {
			return this.pos;
		}


		public ArrayList<String> getMainCats() {
			return mainCats;
		}
		public String getMainCatDescription() {return mainCatDescription;}

		public ArrayList<String> getSubCats() {
			return subCats;
		}
		public String getSubCatDescription_filename() {return subCatDescription_filename;}
		public String getFileHash() { return fileHash;}

		public String getLanguage() {
			return language;
		}
		public int getHierarchySearchLevel() {return hierarchySearchLevel;};
		public String getFileStatus() {
			return fileStatus;
		}
		public String getProductNr() {
			return productNr;
		}
		public String getMainCatAbrev() { return mainCatAbrev;}

		public AddViewInfo setFileStatus(String fileStatus) {
			// The previous status is kept before overwriting. For example, changing NI to
			// INSTALLING leaves getOldFileStatus returning NI.
			this.oldFileStatus = this.fileStatus;
			this.fileStatus = fileStatus;
			return this;

		}
		public AddViewInfo setFileHash(String newHash) {
			this.fileHash = newHash;
			return this;
		}
		public String getOldFileStatus() {
			return oldFileStatus;
		}

		/**
		 * Private with no body, so code outside this class cannot create an empty row.
		 */
		private AddViewInfo() {
			//do not use
		}
	}

	/**
	 * clears current selection, refill with refreshed experiments
	 */
	private class UpdateViewHandlerTOP extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the level 2 list from the codes, abbreviation and description saved in its
			// header row, so new experiment counts appear. Nothing happens if no category has been
			// opened.
			if (viewInfosMainSel != null) {
				fillMainSelView(viewInfosMainSel.get(0).getMainCats(), viewInfosMainSel.get(0).getMainCatAbrev(), viewInfosMainSel.get(0).getMainCatDescription());
			}
		}
	}

	/**
	 * only calls notify that it changed, changed inside ExperimentenAdapter
	 */
	public class UpdateViewHandler extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The row objects are changed elsewhere, so only a redraw is needed here.
			if (experimenteAdapter != null) {
				experimenteAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * handles if for specific experiment-document needs to be displayed
	 */
	public class ExperimentDisplayHandler extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the hash from the EXPERIMENTHASH extra. It opens the document only while
			// displayAfterDownload is set.
			String experimentHash = intent.getStringExtra(EXPERIMENTHASH);

			if (displayAfterDownload) {
				displayExperiment(experimentHash);
			}
		}
	}

	/**
	 * fills the main selection with the main categories
	 * @param catAbrevs
	 */
	private void fillMainSelView(ArrayList<String> catAbrevs, String category, String mainCatDescription) {

		// Builds the level 2 rows for the given category codes, then shows them.
		String lang = Versucheladen.getLanguageFromLocalSettings().toLowerCase();

		// Falls back to English data when the device language has no experiments stored.
		if (versucheladen.getCntExperiments4Lang(lang) == 0) { // no data, use english
			lang = "eng";
		}

		HashMap<String, HashSet<String>> descriptionMap = new HashMap<>();
		for (String catAbrev: catAbrevs) {
			List<String> catAndSubcats = versucheladen.getCategoriesOfMainSelect(lang, catAbrev);
			for (String str: catAndSubcats) {
				// Each returned entry is split on ';' and field index 3 is taken as the
				// sub-category code, so every entry needs at least four fields.
				String [] strAr = str.split(";");
				List<String> longDes = versucheladen.getDescriptionOfSubCat(lang, strAr[3]);

				// Groups sub-category codes by the first line of their long description, so codes
				// that share a description become one row.
				HashSet<String> subCats = descriptionMap.get(longDes.get(0));
				if (subCats == null) { //not yet in, create
					subCats = new HashSet<>();
				}
				subCats.add(strAr[3]);
				descriptionMap.put(longDes.get(0), subCats);
			}
		}
		viewInfosMainSel = new ArrayList<>();
		// The header row comes first, so later rows start at position 1 and clicks on position 0
		// are ignored.
		viewInfosMainSel.add(new AddViewInfo(hierarchySearchLevel, category, mainCatDescription, catAbrevs));


		// HashMap key order is not defined, so the order of rows is not fixed.
		for(String category_ : descriptionMap.keySet()) { //for every subcategory
			ArrayList<String> subCatAbrevs = new ArrayList<>(descriptionMap.get(category_));//convert to ArrayList in order to have right type
			int cnt = 0;
			//add all experiments (in global cats)
			for (String catAbrev: catAbrevs) {
				for (String subCatAbrev: subCatAbrevs) {
					cnt += versucheladen.getCntExperimentsOfSubSelect(lang, catAbrev, subCatAbrev);
				}
			}
			// Skips descriptions whose codes have no experiments in any of the main categories, so
			// empty sub-categories are never listed.
			if(cnt != 0) {
				viewInfosMainSel.add(new AddViewInfo(hierarchySearchLevel, lang, category, mainCatDescription, catAbrevs, category_, subCatAbrevs));
			}
		}

		showCurrentSelection();
	}

	/**
	 * downloads document if needed
	 * @param addViewInfo
	 */
	private void askDownload(final AddViewInfo addViewInfo) {
		// NI and UPDATE start a download, and INSTALLED displays the document. Any other status,
		// such as INSTALLING, does nothing.
		if (addViewInfo.getFileStatus().equals(VersucheladenExperimentsEntity.FILESTATUS_NI) || addViewInfo.getFileStatus().equals(VersucheladenExperimentsEntity.FILESTATUS_UPDATE)) {//not  installed or update
			if (reallyDownloadDialog == true) {
				new SimpleYesNoDialog()
						.setTitle(app.getResources().getString(R.string.warning))
						.setMessage(app.getResources().getString(R.string.reallyDownload))
						.setButtonsListener(new SimpleYesNoDialog.Button[]{SimpleYesNoDialog.Button.OK, SimpleYesNoDialog.Button.CANCEL}, new downloadDoc(addViewInfo)).show(getFragmentManager(), "Download");
			} else {
				// Calls the dialog callback directly with null; onPositive skips the dialog
				// handling for null.
				new downloadDoc(addViewInfo).onPositive(null);
			}
		} else if (addViewInfo.getFileStatus().equals(VersucheladenExperimentsEntity.FILESTATUS_INST)) {//installed, display it
			// An installed file is found by its hash in local storage and opened.
			displayExperiment(addViewInfo.getFileHash());
		}
	}

	/**
	 * displays the document
	 * @param experimentHash
	 */
	private void displayExperiment(String experimentHash) {
		// The guard keeps the level from going past 4; a call while already at level 4 does
		// nothing.
		if (hierarchySearchLevel < 4) {
			hierarchySearchLevel++;
			// The hash is stored so a later restore can reopen this document.
			getFragmentStatus().experimentHash = experimentHash;
			// The PDF view is made visible before the document starts to load.
			showCurrentSelection();
			// Stored data is zip-compressed and unpacked in memory before being handed to the
			// viewer.
			final ByteArrayInputStream bais = unzipFile(versucheladen.getFileData(experimentHash).getData());
			final PDFView webview = ((PDFView)layout.findViewById(R.id.pdfView));
			webview.fromStream(bais)
					.onRender(new OnRenderListener() {
						@Override
						public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {

							// After the first render, the current page is scaled to fill the
							// view's width.
							webview.fitToWidth(webview.getCurrentPage());
						}
					})
					.load();
		}
	}

	/**
	 * Unpacks the zip bytes fully in memory. Each entry is copied into a new buffer, so only the
	 * bytes of the last entry are returned.
	 */
	private ByteArrayInputStream unzipFile(byte[] dataCompressed) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(dataCompressed);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(bais));
			byte data[] = new byte[1024];
			int count;
			ByteArrayOutputStream decompressed = null;
			while (zin.getNextEntry() != null) {
				decompressed = new ByteArrayOutputStream();
				BufferedOutputStream dest = new BufferedOutputStream(decompressed);
				while ((count = zin.read(data)) != -1) {
					dest.write(data, 0, count);
				}
				// Closing the buffered stream flushes its remaining bytes into decompressed before
				// they are read.
				dest.close();
				zin.closeEntry();
			}
			zin.close();
			return new ByteArrayInputStream(decompressed.toByteArray());

		} catch (IOException e) {
			// On a read error, the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * displays the info according to current state
	 * only a view-method
	 */
	private void showCurrentSelection() {
		// By default, every part is hidden and the back button is shown; each case then shows only
		// its own part.
		int viewSub = View.GONE, viewMain = View.GONE, viewPdf = View.GONE, viewBackButton = View.VISIBLE;
		AdapterView.OnItemClickListener clickListener = null;
		switch (hierarchySearchLevel) {
			case 4:
				viewPdf = View.VISIBLE;
				break;
			case 1:
				viewMain = View.VISIBLE;
				break;
			case 2: //subselect
				// A new adapter is made on each call at levels 2 and 3, built on the current row
				// list for that level.
				experimenteAdapter = new ExperimenteAdapter(getActivity(), R.layout.experimente_list, viewInfosMainSel, resizeViews4Adapter, catColorMap);
				listViewExperimentSelection.setAdapter(experimenteAdapter);
				viewSub = View.VISIBLE;
				clickListener = onItClickListenerSubSel;
				break;
			case 3://experiment select
				experimenteAdapter = new ExperimenteAdapter(getActivity(), R.layout.experimente_list, viewInfoExperiments, resizeViews4Adapter, catColorMap);
				listViewExperimentSelection.setAdapter(experimenteAdapter);
				viewSub = View.VISIBLE;
				clickListener = onItClickListenerExperimentSel;
				break;
		}

		// At levels 1 and 4 the listener is null, so list clicks do nothing.
		listViewExperimentSelection.setOnItemClickListener(clickListener);
		if (experimenteAdapter != null) {
			experimenteAdapter.notifyDataSetChanged();
		}
		// in landscape, hide the back button when neither the list nor the document is shown
		if (Utils.isLandscape()) {
			// VISIBLE is 0 and GONE is 8, so the AND is non-zero only when both are GONE. For
			// example, at level 1, 8 & 8 = 8 hides the button, while at level 3, 0 & 8 = 0 keeps
			// it.
			if ((viewSub & viewPdf) != 0) {
				viewBackButton = View.GONE;
			}
		}
		layout.findViewById(R.id.mainCategory).setVisibility(viewMain);
		layout.findViewById(R.id.subCategories).setVisibility(viewSub);
		layout.findViewById(R.id.pdfView).setVisibility(viewPdf);
		layout.findViewById(R.id.settings_backButtonRow).setVisibility(viewBackButton);
	}

	//---- getter and setter ----

	private ArrayList<AddViewInfo> getViewInfosMainSel() {
		return viewInfosMainSel;
	}

	private ArrayList<AddViewInfo> getViewInfoExperiments() {
		return viewInfoExperiments;
	}

	private int getHierarchySearchLevel() {
		return hierarchySearchLevel;
	}

	public WSResponse getResponse() {
		return response;
	}

	public void setResponse(WSResponse response) {
		this.response = response;
	}

	//----------

	/**
	 * for restore and such
	 */
	@Override
	public void onDetach() {
		// Saves the level and lists into the fragment status so a later view can restore them.
		getFragmentStatus().saveStatus(this);
		super.onDetach();
	}

	/**
	 * resets the fragment to the main selection
	 */
	@Override
	protected void cleanupFragmentStatus() {
		super.cleanupFragmentStatus();
		// The level is reset after super, so the view is drawn at the main selection.
		hierarchySearchLevel = 1;
		showCurrentSelection();
	}

	/**
	 * starts the download when the dialog is confirmed
	 */
	private class downloadDoc extends SimpleYesNoDialog.PublishAnswer {
		private AddViewInfo viewInfo = null;

		public downloadDoc(AddViewInfo avi) {
			viewInfo = avi;
		}

		@Override
		public void onPositive(DialogFragment dialogFragment) {
			// The dialog is passed to super only when one exists; a direct call with null skips
			// that step.
			if (dialogFragment != null) {
				super.onPositive(dialogFragment);
			}
			// The row is marked INSTALLING and redrawn before the fetch starts, so askDownload
			// ignores any further clicks on it meanwhile.
			viewInfo.setFileStatus(VersucheladenExperimentsEntity.FILESTATUS_INSTALLING);
			experimenteAdapter.notifyDataSetChanged();
			// The status is saved through Versucheladen, then the file is requested from the
			// server.
			versucheladen.setExperimentFileStatus(viewInfo, VersucheladenExperimentsEntity.FILESTATUS_INSTALLING);
			versucheladen.fetchExperimentFileFromServer(viewInfo);
		}
	}
}
