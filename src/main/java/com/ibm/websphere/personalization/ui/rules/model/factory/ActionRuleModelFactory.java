package com.ibm.websphere.personalization.ui.rules.model.factory;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.PznXMLProfilerInterpreter;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.ResourceCollectionManager;
import com.ibm.websphere.personalization.ui.rules.IRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.ActionRule;
import com.ibm.websphere.personalization.ui.rules.model.Rule;

/**
 * Builds select action rules ("SelectAction"); its subclasses build the other action types with
 * their own template. The library has one rule interpreter class, PznXMLProfilerInterpreter,
 * which is recorded as the implementor. A filled-in body reads
 * <code>&lt;rule type="SelectAction"&gt;&lt;actionParams resourceCollection="/path/of/collection"/&gt;&lt;/rule&gt;</code>;
 * without the attribute the action uses the default collection.
 */
public class ActionRuleModelFactory implements IRuleModelFactory
{
	public final static String XML_TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<rule type=\"SelectAction\">" +
			"<actionParams/>" +
		"</rule>";

	private final String _template;

	public ActionRuleModelFactory()
	{
		this(XML_TEMPLATE);
	}

	/**
	 * @param template the body of a new rule of the factory's type
	 */
	protected ActionRuleModelFactory(String template)
	{
		_template = template;
	}

	public Rule getRuleModel(Resource ruleRef, PznContext context)
	{
		// Loads the default collection, which the action params fall back to.
		ResourceCollectionManager.getDefaultCollection(context);
		ActionRule r = new ActionRule(ruleRef, context);
		r.setImplementor(PznXMLProfilerInterpreter.class.getName());
		if (r.getContents() == null || r.getContents().trim().length() == 0)
			r.setContents(_template);
		return r;
	}
}
