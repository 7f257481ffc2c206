package com.ibm.websphere.personalization.vocabulary.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A group of properties shown as one menu. A member may itself be typed by a MenuGroupType (a
 * nested group). The vocabulary searches a group's members at the level of the group.
 */
public class MenuGroupType implements IValueType {
	/** The group's name */
	private String _name;

	/** The group's own members */
	private IProperty[] _properties;

	/**
	 * @param name the group's name, given as its type name
	 * @param properties the group's own members, nested groups included
	 */
	public MenuGroupType(String name, IProperty[] properties) {
		_name = name;
		_properties = properties;
	}

	/**
	 * @return the group's own members followed by the members of its nested groups, at any depth
	 */
	public IProperty[] getAllNestedProperties() {
		List all = new ArrayList(Arrays.asList(_properties));
		for (int i = 0; i < _properties.length; i++) {
			if (_properties[i].getType() instanceof MenuGroupType)
				all.addAll(Arrays.asList(((MenuGroupType) _properties[i].getType()).getAllNestedProperties()));
		}
		return (IProperty[]) all.toArray(new IProperty[all.size()]);
	}

	/** @return the group's name */
	public String getTypeName() {
		return _name;
	}

	/** @return the group's own members */
	public IProperty[] getNestedProperties() {
		return _properties;
	}
}
