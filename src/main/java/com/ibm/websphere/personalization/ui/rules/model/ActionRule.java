package com.ibm.websphere.personalization.ui.rules.model;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.ui.PznContext;

import org.w3c.dom.Element;

/**
 * An action rule ("SelectAction", "EmailAction", "RecommendationAction" or "UpdateAction", as the
 * <code>type</code> attribute of <code>&lt;rule&gt;</code> says). Its params are an
 * {@link ActionRuleParams} read from the one <code>&lt;actionParams&gt;</code> child of
 * <code>&lt;rule&gt;</code>. It offers no preferences.
 */
public class ActionRule extends Rule
{
	private static final String[] AVAILABLE_PREFS = {};

	public ActionRule(Resource resource, PznContext context)
	{
		super(resource, context);
	}

	public String[] getAvailablePrefs()
	{
		return AVAILABLE_PREFS;
	}

	/**
	 * @throws IllegalStateException if <code>&lt;rule&gt;</code> has no
	 *         <code>&lt;actionParams&gt;</code> child
	 */
	protected void initializeFromDOM(Element ruleElement)
	{
		Element e = RuleArtifact.childElement(ruleElement, "actionParams");
		if (e == null)
			throw new IllegalStateException("The XML does not match that expected for action rules");
		ActionRuleParams params = new ActionRuleParams(ruleElement.getAttribute("type"));
		params.initializeFromDOM(e);
		_ruleParams = params;
		prefs.initializeFromDOM(ruleElement);
	}
}
