package com.ibm.websphere.personalization.vocabulary.model;

import com.ibm.websphere.personalization.resources.cm.RepositoryProperties;

import java.util.Locale;

/**
 * A vocabulary property described by its setters, for properties that are not bean properties
 * of the resource class (repository properties, user attributes). Unless set otherwise it is
 * typed Object, queryable, sortable, writable, not dynamic and not implied.
 */
public class PropertyImpl implements IPickableProperty {
	private String _name;
	private Class _type;
	private String _translationKey;
	private String _displayName;
	private String _pickerType;
	private boolean _dynamic;
	private boolean _implied;
	private boolean _readOnly;
	private boolean _allowedInSort = true;
	private boolean _propertyQueryable = true;

	public PropertyImpl(String name) {
		_name = name;
	}

	public PropertyImpl(String name, Class type) {
		_name = name;
		_type = type;
	}

	public String getName() {
		return _name;
	}

	/**
	 * @return the display name set, else the display name of the translation key (or, without
	 *         one, of the name) in the locale's repository properties
	 */
	public String getDisplayName(Locale locale) {
		if (_displayName != null)
			return _displayName;
		return new RepositoryProperties(locale).getPropertyName(_translationKey != null ? _translationKey : _name);
	}

	public IValueType getType() {
		return ClassValueType.getValueType(_type, getName());
	}

	public String getPickerType() {
		return _pickerType;
	}

	public boolean isPropertyQueryable() {
		return _propertyQueryable;
	}

	public boolean isDynamic() {
		return _dynamic;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public boolean isImplied() {
		return _implied;
	}

	public boolean isAllowedInSort() {
		return _allowedInSort;
	}

	public void setType(Class type) {
		_type = type;
	}

	public void setDynamic(boolean dynamic) {
		_dynamic = dynamic;
	}

	public void setImplied(boolean implied) {
		_implied = implied;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setAllowedInSort(boolean allowedInSort) {
		_allowedInSort = allowedInSort;
	}

	/** @param key the repository properties key of the display name, when it is not the name */
	public void setTranslationKey(String key) {
		_translationKey = key;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public void setPropertyQueryable(Boolean queryable) {
		_propertyQueryable = queryable.booleanValue();
	}

	public void setPickerType(String pickerType) {
		_pickerType = pickerType;
	}

	public String toString() {
		return "[PropertyImpl name=" + _name + " type=" + getType().getTypeName() + " dynamic=" + _dynamic + "]";
	}
}
