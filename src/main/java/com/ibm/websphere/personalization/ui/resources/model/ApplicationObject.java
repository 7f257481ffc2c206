package com.ibm.websphere.personalization.ui.resources.model;

import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.AbstractPznManagedArtifact;

/**
 * An application object, such as the request (<code>ibmpersonalization:aoRequest</code>) or the
 * session (<code>ibmpersonalization:aoSession</code>).
 */
public class ApplicationObject extends AbstractPznManagedArtifact {

	public static final String NODE_TYPE = "ibmpersonalization:applicationObject";

	public ApplicationObject(String resourcePath, PznContext context) {
		super(resourcePath, context);
	}

	/** Application objects define no error codes: always null. */
	public String getErrorTextKey(int errorCode) {
		return null;
	}

	public String getResourceNodeType() {
		return NODE_TYPE;
	}
}
