package com.ibm.websphere.personalization.ui.rules.model;

/**
 * A literal right-hand value of a condition. Values read from the XML are Strings.
 */
public class StatementValue
{
	private Object _value;

	public StatementValue(Object value)
	{
		_value = value;
	}

	public Object getValue()
	{
		return _value;
	}

	public String toString()
	{
		return String.valueOf(_value);
	}
}
