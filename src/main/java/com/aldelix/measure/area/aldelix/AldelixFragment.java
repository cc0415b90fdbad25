/*
 * Shows a menu of three entries and, on a click, puts a web page or the experiment list into the
 * right pane through the main activity. openedTab records the choice: 0 for none, 1 for the
 * curriculab page, 2 for the Cobra4 page and 3 for the experiments. onStart reopens that choice
 * only when tabWasClicked has set the flag, and otherwise resets it to 0. WebFragments are cached
 * per link key, so returning to an entry reuses its page.
 */
package com.aldelix.measure.area.aldelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.FragmentWrapper;
import com.aldelix.measure.area.settings.Settings;

import java.util.HashMap;

public final class AldelixFragment extends FragmentWrapper implements
		View.OnClickListener {

	private MainActivity mainActivity;
	private Settings settings;

	private boolean tabclicked = false;
	/**
	 * Set by setCurriculabUrl, which keeps only this flag and not the address; showUrl reads the
	 * address from the settings and clears the flag once it has rebuilt that page.
	 */
	private boolean urlwaschanged = false;
	private int openedTab = 0;
	
	private HashMap<String, WebFragment> webFragments = new HashMap<String, WebFragment>(2);

	private static final String PHYWELINK = "aldelix";
	private static final String  COBRA4LINK = "cobra4";
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup root,
			final Bundle savedInstanceState) {

		mainActivity = (MainActivity) getActivity();
		settings = ((MainApplication) mainActivity.getApplication())
				.getSettings();

		final View view = inflater.inflate(R.layout.aldelix, root, false);


		view.findViewById(R.id.aldelix_curriculab).setOnClickListener(this);
		view.findViewById(R.id.aldelix_cobra4).setOnClickListener(this);
		view.findViewById(R.id.aldelix_experiments).setOnClickListener(this);

		return view;
	}

	public void tabWasClicked(){
		tabclicked=true;
	}

	public void setCurriculabUrl(final String url){
		urlwaschanged = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.setTitle(R.string.pyhweTitleString);
		// The menu is hidden when it sits in the right container on a tablet.
		getView().setVisibility(
				getId() == R.id.right && Utils.isTablet(this) ? View.GONE
						: View.VISIBLE);

		if(tabclicked){
			switch(openedTab){
			case 3:
				mainActivity.setRight(new ExperimentFragment());
				break;
			// Both web entries go through showUrl, which picks the page from openedTab.
			case 2: /* nobreak */
			case 1:
				showUrl();
				break;
			}
			tabclicked=false;
		}else{
			openedTab = 0;
		}
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.aldelix_curriculab:
			openedTab = 1;
			showUrl();
			break;
		case R.id.aldelix_cobra4:
			openedTab = 2;
			showUrl();
			break;
		case R.id.aldelix_experiments:
			openedTab = 3;
			mainActivity.setRight(new ExperimentFragment());
			break;
		}
	}
	
	private void showUrl(){
		final Bundle args = new Bundle();
		switch(openedTab){
		case 1:
			args.putString(WebFragment.ARGUMENT_URL,
					Utils.fixUrl(settings.getCurriculabUrl()));
			break;
		case 2:
			args.putString(WebFragment.ARGUMENT_URL,
					getString(R.string.aldelix_cobra4_url));
		}
		// The key is PHYWELINK for entry 1 and COBRA4LINK otherwise. A changed address forces a
		// new page only for entry 1; for example, with openedTab 2 the cached Cobra4 page is kept
		// even while urlwaschanged is true.
		WebFragment fragment = webFragments.get(openedTab==1 ? PHYWELINK : COBRA4LINK);
		if(fragment==null || (urlwaschanged && openedTab==1)){
			fragment = new WebFragment();
			fragment.setArguments(args);
			webFragments.put(openedTab==1 ? PHYWELINK : COBRA4LINK, fragment);
			if(urlwaschanged && openedTab==1){
				urlwaschanged=false;
			}
		}
		mainActivity.setRight(fragment);
	}

}
