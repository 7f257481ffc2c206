package com.ibm.websphere.personalization.vocabulary.model;

/**
 * A property whose value is chosen with a picker.
 */
public interface IPickableProperty extends IProperty {
	/** @return the picker's type, or null when the property has none */
	String getPickerType();

	/** @return the value of the property on the bean, as the picker shows it */
	Object getPickerValue(Object bean);

	/** Sets the value the picker chose on the bean. */
	void setPickerValue(Object bean, Object value);
}
