package com.ibm.websphere.personalization.ui.rules.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A condition of a profiler statement: a left-hand property and its Java type, an operation, and
 * the right-hand values. Written as
 * <pre>
 * &lt;condition left="user.age" leftType="java.lang.Integer" operation="greaterThan"&gt;
 *   &lt;value&gt;18&lt;/value&gt;
 * &lt;/condition&gt;
 * </pre>
 * where the values are <code>&lt;value&gt;</code> and <code>&lt;operands&gt;</code> elements
 * (see {@link NestedOperands}).
 */
public class ProfilerCondition extends AbstractCondition
{
	private String _left;
	private String _leftType;
	private String _operation;
	private List _values = new ArrayList();

	public String getLeft()
	{
		return _left;
	}

	public String getLeftType()
	{
		return _leftType;
	}

	public void setLeftType(String leftType)
	{
		_leftType = leftType;
	}

	public String getOperationString()
	{
		return _operation;
	}

	public void setOperationString(String operation)
	{
		_operation = operation;
	}

	/**
	 * @return the right-hand values, a modifiable list of StatementValue and NestedOperands
	 */
	public List getValues()
	{
		return _values;
	}

	/**
	 * Drops each right-hand value that is not valid for the left-hand type.
	 */
	public void resetInvalidValues()
	{
		for (Iterator i = _values.iterator(); i.hasNext();)
		{
			if (!isValidValueForType(_leftType, Collections.singletonList(i.next())))
				i.remove();
		}
	}

	public void initializeFromDOM(Element e)
	{
		_left = e.getAttribute("left");
		_leftType = e.hasAttribute("leftType") ? e.getAttribute("leftType") : null;
		_operation = e.hasAttribute("operation") ? e.getAttribute("operation") : null;
		_values = NestedOperands.readValues(e);
	}

	public void generateContentsToDOM(Element e)
	{
		e.setAttribute("left", _left == null ? "" : _left);
		if (_leftType != null)
			e.setAttribute("leftType", _leftType);
		if (_operation != null)
			e.setAttribute("operation", _operation);
		NestedOperands.writeValues(e, _values);
	}
}
