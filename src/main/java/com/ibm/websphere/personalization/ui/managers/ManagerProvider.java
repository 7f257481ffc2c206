package com.ibm.websphere.personalization.ui.managers;

import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;

/**
 * Hands out the artifact managers.
 */
public class ManagerProvider {
	/** A new manager of resource collections; it keeps no state of its own. */
	public static ResourceCollectionManager getResourceCollectionManager(PznContext context) throws PersonalizationAuthoringException {
		return new ResourceCollectionManager();
	}
}
