package com.ibm.websphere.personalization.ui.rules.model;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.ui.PznContext;

import org.w3c.dom.Element;

/**
 * A profiler rule: it gives the profile of the first statement whose conditions hold, else the
 * otherwise statement's profile. Its params are a {@link ProfilerRuleParams} read from the one
 * <code>&lt;profilerParams&gt;</code> child of <code>&lt;rule&gt;</code>. It offers no preferences.
 */
public class ProfilerRule extends Rule
{
	private static final String[] AVAILABLE_PREFS = {};

	public ProfilerRule(Resource resource, PznContext context)
	{
		super(resource, context);
	}

	public String[] getAvailablePrefs()
	{
		return AVAILABLE_PREFS;
	}

	/**
	 * @throws IllegalStateException if <code>&lt;rule&gt;</code> has no
	 *         <code>&lt;profilerParams&gt;</code> child
	 */
	protected void initializeFromDOM(Element ruleElement)
	{
		Element e = RuleArtifact.childElement(ruleElement, "profilerParams");
		if (e == null)
			throw new IllegalStateException("The XML does not match that expected for profiler rules");
		ProfilerRuleParams params = new ProfilerRuleParams();
		params.initializeFromDOM(e);
		_ruleParams = params;
		prefs.initializeFromDOM(ruleElement);
	}
}
