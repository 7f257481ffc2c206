package com.ibm.websphere.personalization.ui.resources.model;

import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.AbstractArtifact;

/**
 * A dynamic property: its name, display name and type, kept as string properties of a
 * ibmpersonalization:dynamicAttribute node.
 */
public class DynamicProperty extends AbstractArtifact {

	public static final String NODE_TYPE = "ibmpersonalization:dynamicAttribute";
	public static final String PROP_NAME = "ibmpersonalization:propertyName";
	public static final String PROP_DISPLAY_NAME = "ibmpersonalization:propertyDisplayName";
	public static final String PROP_TYPE = "ibmpersonalization:propertyType";

	/** A new property with an empty id; its manager gives it one. */
	public DynamicProperty(PznContext context) {
		super("", context);
	}

	public String getPropertyName() {
		return (String) get(PROP_NAME);
	}

	public void setPropertyName(String name) {
		put(PROP_NAME, name);
	}

	public void setPropertyDisplayName(String name) {
		put(PROP_DISPLAY_NAME, name);
	}

	public void setPropertyType(String type) {
		put(PROP_TYPE, type);
	}

	/** Dynamic properties define no error codes: always null. */
	public String getErrorTextKey(int errorCode) {
		return null;
	}

	public String getResourceNodeType() {
		return NODE_TYPE;
	}
}
