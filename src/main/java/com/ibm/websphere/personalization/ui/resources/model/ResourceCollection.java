package com.ibm.websphere.personalization.ui.resources.model;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.AbstractPznManagedArtifact;

/**
 * A resource collection: the classes of its resources, domain and manager. Each value is a
 * string property of the collection's resource (see the <code>PROP_</code> constants); a
 * property that is absent reads as null.
 */
public class ResourceCollection extends AbstractPznManagedArtifact {

	public static final String NODE_TYPE = "ibmpersonalization:resourceCollection";
	public static final String PROP_RESOURCE_CLASS = "ibmpersonalization:resourceClass";
	public static final String PROP_DOMAIN_CLASS = "ibmpersonalization:domainClass";
	public static final String PROP_AUTHORING_DOMAIN_CLASS = "ibmpersonalization:authoringDomainClass";
	public static final String PROP_MANAGER_CLASS = "ibmpersonalization:managerClass";
	public static final String PROP_TRANSLATOR_CLASS = "ibmpersonalization:translatorClass";
	/** Set for a collection of a predefined type, whose class names are not checked. */
	public static final String PROP_PREDEFINED_TYPE = "ibmpersonalization:predefinedType";
	/** The key under which the context's current resource (such as the current user) is found. */
	public static final String PROP_CURRENT_RESOURCE_KEY = "ibmpersonalization:currentResourceKey";

	public ResourceCollection(String resourceName, PznContext context) {
		super(resourceName, context);
	}

	public ResourceCollection(Resource resource, PznContext context) throws PersonalizationAuthoringException {
		super(resource, context);
	}

	/** @return the predefined type, or null for a collection defined by its class names */
	public String getPredefinedType() {
		return getString(PROP_PREDEFINED_TYPE);
	}

	public String getResourceClassName() {
		return getString(PROP_RESOURCE_CLASS);
	}

	public void setResourceClassName(String name) {
		put(PROP_RESOURCE_CLASS, name);
	}

	public String getDomainClassName() {
		return getString(PROP_DOMAIN_CLASS);
	}

	public void setDomainClassName(String name) {
		put(PROP_DOMAIN_CLASS, name);
	}

	public String getManagerClassName() {
		return getString(PROP_MANAGER_CLASS);
	}

	public void setManagerClassName(String name) {
		put(PROP_MANAGER_CLASS, name);
	}

	public void setAuthoringDomainClassName(String name) {
		put(PROP_AUTHORING_DOMAIN_CLASS, name);
	}

	public void setTranslatorClassName(String name) {
		put(PROP_TRANSLATOR_CLASS, name);
	}

	/** Removes the key of the context's current resource. */
	public void setNoCurrentResourceKey() {
		remove(PROP_CURRENT_RESOURCE_KEY);
	}

	/** @return whether a (non-blank) key of the context's current resource is set */
	public boolean isCurrentResourceAvailable() {
		String key = getString(PROP_CURRENT_RESOURCE_KEY);
		return key != null && key.trim().length() > 0;
	}

	/** Collections define no error codes: always null. */
	public String getErrorTextKey(int errorCode) {
		return null;
	}

	public String getResourceNodeType() {
		return NODE_TYPE;
	}

	private String getString(String key) {
		Object value = get(key);
		return (value == null) ? null : value.toString();
	}
}
