package com.ibm.websphere.personalization.ui;

public interface PznUiConstants {
	/**
	 * The resource class of collections when none is given: resources of the content
	 * repository.
	 */
	String DEFAULT_CONTENT_SPOT_TYPE = "com.ibm.websphere.personalization.resources.cm.CmResource";
}
