package com.ibm.websphere.personalization.ui;

import com.ibm.websphere.personalization.resources.Resource;

/**
 * An authoring object kept as a repository resource.
 */
public interface IArtifact extends Comparable {
	Resource getResource();

	/** The full path: parent path and name. */
	String getResourcePath();

	String getResourceName();

	String getId();

	String getErrorTextKey(int errorCode);

	boolean isEquivalentTo(IArtifact other);
}
