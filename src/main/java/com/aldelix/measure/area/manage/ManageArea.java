package com.aldelix.measure.area.manage;

import android.support.v4.app.Fragment;

import com.aldelix.measure.R;
import com.aldelix.measure.area.Area;

/**
 * The ManageArea shows the projects, pictures, measurements and text files of the measureApp.
 * 
 */
public final class ManageArea implements Area {

	/** Key for the additonal data whether only certain file types should be displayed. Value is a EnumSet of FileType. */
	public static final String ARGUMENT_TYPES = "types";
	/** Key for the additional data whether the managed data should be added to a project. */
	protected static final String ARGUMENT_ADD = "add";
	/** Key for the additional data path */
	public static final String ARGUMENT_PATH = "path";

	@Override
	public Fragment onCreateLeftFragment() {
		// Both panes start from the same menu; on tablets the right copy hides its menu in
		// onStart.
		return new ManageFragment();
	}

	@Override
	public Fragment onCreateRightFragment() {
		return new ManageFragment();
	}

	@Override
	public int getIcon() {
		return R.drawable.tab_manage_selector;
	}

	@Override
	public int getText() {
		return R.string.manageTitleString;
	}
}
