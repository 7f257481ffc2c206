package com.ibm.websphere.personalization.vocabulary.model;

/**
 * The type of a property's values.
 */
public interface IValueType {
	/** @return the type name: a Java class name (as Class.getName gives it) or a pseudo type name */
	String getTypeName();

	/**
	 * The properties of a value of this type, which extend a property's name with a dot, e.g.
	 * "city" under "address" for "address.city".
	 * @return the nested properties, or null when the type has none
	 */
	IProperty[] getNestedProperties();
}
