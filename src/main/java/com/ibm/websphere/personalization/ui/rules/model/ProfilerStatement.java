package com.ibm.websphere.personalization.ui.rules.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A statement of a profiler rule: the profile it gives when all its conditions hold. Written as
 * <code>&lt;profilerParamsStatement profile="..."&gt;</code> holding
 * <code>&lt;condition&gt;</code> elements; the otherwise statement is written as
 * <code>&lt;otherwiseProfilerParamsStatement profile="..."&gt;</code> and has no conditions.
 */
public class ProfilerStatement extends RuleArtifact
{
	private String _profile;
	private List _conditions = new ArrayList();

	public ProfilerStatement(String profile)
	{
		_profile = profile;
	}

	public String getProfile()
	{
		return _profile;
	}

	public void setProfile(String profile)
	{
		_profile = profile;
	}

	/**
	 * @return the conditions, a modifiable list of ProfilerCondition
	 */
	public List getConditions()
	{
		return _conditions;
	}

	public void initializeFromDOM(Element e)
	{
		_profile = e.getAttribute("profile");
		_conditions = new ArrayList();
		for (Iterator i = childElements(e, "condition").iterator(); i.hasNext();)
		{
			ProfilerCondition c = new ProfilerCondition();
			c.initializeFromDOM((Element) i.next());
			_conditions.add(c);
		}
	}

	public void generateContentsToDOM(Element e)
	{
		e.setAttribute("profile", _profile == null ? "" : _profile);
		for (Iterator i = _conditions.iterator(); i.hasNext();)
			((ProfilerCondition) i.next()).generateContentsToDOM(appendElement(e, "condition"));
	}
}
