package com.ibm.websphere.personalization.vocabulary.model;

/**
 * A property whose value is chosen with a picker.
 */
public interface IPickableProperty extends IProperty {
	/** @return the picker's type, or null when the property has none */
	String getPickerType();
}
