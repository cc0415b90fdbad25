package com.aldelix.measure.area.measure.media;

import com.aldelix.measure.area.measure.FragmentWrapper;

/**
 * Base for media screens that either keep their recording through save() or drop it through
 * abort().
 */
public abstract class AbstractMediaFragment extends FragmentWrapper {

	/** Saves the recorded media object. */
	public abstract void save();

	/** Aborts the media object recording. */
	public void abort() {
	}
}
