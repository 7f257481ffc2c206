package com.ibm.websphere.personalization.resources;

import java.util.Enumeration;

/**
 * A resource: an id and a set of named properties.
 */
public interface Resource {
	String getId();

	Object get(String key);

	void put(String key, Object value);

	void remove(String key);

	Enumeration keys();
}
