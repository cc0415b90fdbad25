/*
 * Contract for one selectable area of the screen container: an icon and a text given as int
 * values, plus factories for the fragment placed in the left container and the content fragment
 * placed in the right.
 */
package com.aldelix.measure.area;

import android.support.v4.app.Fragment;

/**
 * Interface defines common methods for the two possible areas (left and right)
 * to implement of the Screen container. If an area contains a layer
 * substitution (fragment) via {@link #onCreateLeftFragment()} or content
 * fragment substitution via {@link #onCreateRightFragment()} inserted into the
 * appropriate container area.
 */
public interface Area {

	public int getIcon();

	public int getText();

	/**
	 * Creates any secondary left fragment object
	 * 
	 * @return left side fragment
	 */
	public Fragment onCreateLeftFragment();

	/**
	 * Creates the on this area controlled right fragment
	 * 
	 * @return right side content fragment
	 */
	public Fragment onCreateRightFragment();

}
