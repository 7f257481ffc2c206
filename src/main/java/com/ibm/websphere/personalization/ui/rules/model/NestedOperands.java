package com.ibm.websphere.personalization.ui.rules.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A group of right-hand values, written as <code>&lt;operands&gt;</code> holding
 * <code>&lt;value&gt;text&lt;/value&gt;</code> and further <code>&lt;operands&gt;</code>
 * elements, in order.
 */
public class NestedOperands extends AbstractOperands
{
	static final String VALUE = "value";
	static final String OPERANDS = "operands";

	private List _operands;

	public NestedOperands(List operands)
	{
		_operands = operands;
	}

	/**
	 * @return the values, a modifiable list of StatementValue and NestedOperands
	 */
	public List getOperands()
	{
		return _operands;
	}

	/**
	 * Reads the <code>&lt;value&gt;</code> and <code>&lt;operands&gt;</code> children of an
	 * element, in order.
	 */
	static List readValues(Element parent)
	{
		List values = new ArrayList();
		for (Iterator i = RuleArtifact.childElements(parent, null).iterator(); i.hasNext();)
		{
			Element e = (Element) i.next();
			if (VALUE.equals(e.getTagName()))
				values.add(new StatementValue(e.getTextContent()));
			else if (OPERANDS.equals(e.getTagName()))
				values.add(new NestedOperands(readValues(e)));
		}
		return values;
	}

	/**
	 * Appends the values to an element, as readValues reads them.
	 */
	static void writeValues(Element parent, List values)
	{
		for (Iterator i = values.iterator(); i.hasNext();)
		{
			Object o = i.next();
			if (o instanceof StatementValue)
			{
				Object v = ((StatementValue) o).getValue();
				RuleArtifact.appendElement(parent, VALUE).setTextContent(v == null ? "" : v.toString());
			}
			else if (o instanceof AbstractOperands)
				writeValues(RuleArtifact.appendElement(parent, OPERANDS), ((AbstractOperands) o).getOperands());
		}
	}

	public String toString()
	{
		return String.valueOf(_operands);
	}
}
