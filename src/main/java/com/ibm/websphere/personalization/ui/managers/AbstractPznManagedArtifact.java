/*
 * Base of the artifacts that AbstractPznManagedArtifactManager saves and deletes; it adds nothing
 * to AbstractArtifact but passes on its two constructors, from a path or from a resource.
 */
package com.ibm.websphere.personalization.ui.managers;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.ui.PznContext;

/**
 * An artifact kept by an AbstractPznManagedArtifactManager.
 */
public abstract class AbstractPznManagedArtifact extends AbstractArtifact {
	public AbstractPznManagedArtifact(String resourcePath, PznContext context) {
		super(resourcePath, context);
	}

	public AbstractPznManagedArtifact(Resource resource, PznContext context) {
		super(resource, context);
	}
}
