package com.ibm.websphere.personalization;

/**
 * The attributes and user of one request. Attribute values may be null.
 */
public interface RequestContext {
	Object getRequestAttribute(String name);

	void setRequestAttribute(String name, Object value);

	String getRequestUsername();

	void setRequestUsername(String username);
}
