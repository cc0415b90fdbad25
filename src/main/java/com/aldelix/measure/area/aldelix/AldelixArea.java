/*
 * Supplies one lazily created AldelixFragment for each side of the layout, along with the tab icon
 * and title, and forwards tab clicks and address changes to those fragments. Both create methods
 * return the same instance on every later call, so anything set through tabWasClicked or
 * setCurriculabUrl reaches the fragment that is shown.
 */
package com.aldelix.measure.area.aldelix;

import android.support.v4.app.Fragment;

import com.aldelix.measure.R;
import com.aldelix.measure.area.Area;

public final class AldelixArea implements Area {

	private AldelixFragment fragleft = null;
	private AldelixFragment fragright = null;
	
	@Override
	public Fragment onCreateLeftFragment() {
		if(fragleft == null){
			fragleft = new AldelixFragment();
		}
		return fragleft;
	}

	@Override
	public Fragment onCreateRightFragment() {
		if(fragright == null){
			fragright = new AldelixFragment();
		}
		return fragright;
	}

	@Override
	public int getIcon() {
		return R.drawable.tab_aldelix_selector;
	}

	@Override
	public int getText() {
		return R.string.pyhweTitleString;
	}

	/**
	 * Only the clicked side gets flagged, and that fragment consumes the flag in its next onStart.
	 */
	public void tabWasClicked(boolean isLeft) {
		AldelixFragment frag;
		if(isLeft){
			frag = (AldelixFragment)onCreateLeftFragment();
		}else{
			frag = (AldelixFragment)onCreateRightFragment();
		}
		frag.tabWasClicked();
	}

	public void setCurriculabUrl(final String url) {
		// The URL is routed to both fragments, which are created here if they do
		// not exist yet.
		final AldelixFragment frag = (AldelixFragment)onCreateRightFragment();
		frag.setCurriculabUrl(url);
		((AldelixFragment)onCreateLeftFragment()).setCurriculabUrl(url);
	}

}
