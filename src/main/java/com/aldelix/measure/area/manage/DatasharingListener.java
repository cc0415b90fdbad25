package com.aldelix.measure.area.manage;

import java.io.File;

/**
 * Listener for new received files during a datasharing session.
 */
@Deprecated
public interface DatasharingListener {

	/**
	 * Action happening when a new file was received.
	 */
	void receivedFile(File file);
}
