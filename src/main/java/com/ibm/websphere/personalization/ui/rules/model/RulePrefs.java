package com.ibm.websphere.personalization.ui.rules.model;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * The preferences of a rule: for each name of {@link Rule#getAvailablePrefs()}, a String value
 * kept as an attribute of the <code>&lt;rule&gt;</code> element, such as
 * <code>&lt;rule type="BindingRule" stopFirstMatch="true"&gt;</code>. An absent attribute is an
 * unset preference.
 */
public class RulePrefs
{
	private final Rule _rule;
	private final Hashtable _values = new Hashtable();

	public RulePrefs(Rule rule)
	{
		_rule = rule;
	}

	/**
	 * @return the value, or null when the preference is not set
	 */
	public String getPreference(String name)
	{
		return (String) _values.get(name);
	}

	/**
	 * Sets a preference; null unsets it. Only the rule's available preferences are written.
	 */
	public void setPreference(String name, String value)
	{
		if (value == null)
			_values.remove(name);
		else
			_values.put(name, value);
	}

	/**
	 * Reads the available preferences from the attributes of the <code>&lt;rule&gt;</code> element.
	 */
	public void initializeFromDOM(Element ruleElement)
	{
		_values.clear();
		String[] names = _rule.getAvailablePrefs();
		for (int i = 0; i < names.length; i++)
		{
			if (ruleElement.hasAttribute(names[i]))
				_values.put(names[i], ruleElement.getAttribute(names[i]));
		}
	}

	/**
	 * Writes the available preferences as attributes of the <code>&lt;rule&gt;</code> element,
	 * removing those that are not set.
	 */
	public void generateContentsToDOM(Element ruleElement)
	{
		String[] names = _rule.getAvailablePrefs();
		for (int i = 0; i < names.length; i++)
		{
			String value = getPreference(names[i]);
			if (value == null)
				ruleElement.removeAttribute(names[i]);
			else
				ruleElement.setAttribute(names[i], value);
		}
	}

	public String toString()
	{
		return _values.toString();
	}
}
