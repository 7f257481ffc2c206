package com.ibm.websphere.personalization.ui.rules.model.factory;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.PznXMLProfilerInterpreter;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.rules.IRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.BindingRule;
import com.ibm.websphere.personalization.ui.rules.model.Rule;

/**
 * Builds binding rules ("BindingRule"). The library has one rule interpreter class,
 * PznXMLProfilerInterpreter, which is recorded as the implementor. A filled-in body reads
 * <pre>
 * &lt;rule type="BindingRule" stopFirstMatch="true"&gt;
 *   &lt;bindingParams profiler="MyProfiler"&gt;
 *     &lt;bindingParamsStatement profile="Gold"&gt;&lt;action name="ShowOffers" orderGroup="1"/&gt;&lt;/bindingParamsStatement&gt;
 *     &lt;otherwiseBindingParamsStatement&gt;&lt;action name="ShowNews" orderGroup="1"/&gt;&lt;/otherwiseBindingParamsStatement&gt;
 *   &lt;/bindingParams&gt;
 * &lt;/rule&gt;
 * </pre>
 */
public class BindingRuleModelFactory implements IRuleModelFactory
{
	/**
	 * Default rule body: no profiler, no actions, and the stopFirstMatch preference off.
	 */
	public final static String XML_TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<rule type=\"BindingRule\" stopFirstMatch=\"false\">" +
			"<bindingParams profiler=\"\">" +
				"<otherwiseBindingParamsStatement/>" +
			"</bindingParams>" +
		"</rule>";

	public Rule getRuleModel(Resource ruleRef, PznContext context)
	{
		BindingRule r = new BindingRule(ruleRef, context);
		r.setImplementor(PznXMLProfilerInterpreter.class.getName());
		if (r.getContents() == null || r.getContents().trim().length() == 0)
			r.setContents(XML_TEMPLATE);
		return r;
	}
}
