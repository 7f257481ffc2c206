package com.ibm.websphere.personalization.ui.rules.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The parameters of a profiler rule, read from <code>&lt;profilerParams&gt;</code>: its
 * statements, tried in order, and the otherwise statement.
 */
public class ProfilerRuleParams extends AbstractRuleParams
{
	static final String STATEMENT = "profilerParamsStatement";
	static final String OTHERWISE = "otherwiseProfilerParamsStatement";

	private List _statements = new ArrayList();
	private ProfilerStatement _otherwise;

	/**
	 * @return the statements, a modifiable list of ProfilerStatement
	 */
	public List getStatements()
	{
		return _statements;
	}

	/**
	 * @return the otherwise statement, or null when there is none
	 */
	public ProfilerStatement getOtherwiseStatement()
	{
		return _otherwise;
	}

	public void setOtherwiseStatement(ProfilerStatement otherwise)
	{
		_otherwise = otherwise;
	}

	public void initializeFromDOM(Element e)
	{
		_statements = new ArrayList();
		for (Iterator i = childElements(e, STATEMENT).iterator(); i.hasNext();)
		{
			ProfilerStatement s = new ProfilerStatement(null);
			s.initializeFromDOM((Element) i.next());
			_statements.add(s);
		}
		Element o = childElement(e, OTHERWISE);
		_otherwise = null;
		if (o != null)
		{
			_otherwise = new ProfilerStatement(null);
			_otherwise.initializeFromDOM(o);
		}
	}

	public void generateContentsToDOM(Element e)
	{
		for (Iterator i = _statements.iterator(); i.hasNext();)
			((ProfilerStatement) i.next()).generateContentsToDOM(appendElement(e, STATEMENT));
		if (_otherwise != null)
			_otherwise.generateContentsToDOM(appendElement(e, OTHERWISE));
	}

	/**
	 * Valid when there is a statement and every statement names a profile and every condition
	 * names its left-hand property and its operation.
	 */
	public boolean isValid()
	{
		List all = new ArrayList(_statements);
		if (_otherwise != null)
			all.add(_otherwise);
		if (all.isEmpty())
			return false;
		for (Iterator i = all.iterator(); i.hasNext();)
		{
			ProfilerStatement s = (ProfilerStatement) i.next();
			if (isBlank(s.getProfile()))
				return false;
			for (Iterator c = s.getConditions().iterator(); c.hasNext();)
			{
				ProfilerCondition pc = (ProfilerCondition) c.next();
				if (isBlank(pc.getLeft()) || isBlank(pc.getOperationString()))
					return false;
			}
		}
		return true;
	}
}
