package com.ibm.websphere.personalization.vocabulary.model;

import java.util.Locale;

/**
 * A property of a vocabulary: its name, its localized display name, the type of its values and
 * the flags that say how the authoring tools may use it.
 */
public interface IProperty {
	/** @return the name a rule or query refers to the property by */
	String getName();

	/** @return the display name for the locale */
	String getDisplayName(Locale locale);

	/** @return the type of the property's values; never null */
	IValueType getType();

	/** @return true if the property may be used in a query */
	boolean isPropertyQueryable();

	/** @return true for a property that is not a bean property of the resource class */
	boolean isDynamic();

	/** @return true if the property's value cannot be written */
	boolean isReadOnly();

	/** @return true if the property is offered without being declared by the collection */
	boolean isImplied();

	/** @return true if results may be sorted on the property */
	boolean isAllowedInSort();
}
