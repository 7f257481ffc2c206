package com.ibm.websphere.personalization.ui.rules.model.factory;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.PznXMLProfilerInterpreter;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.rules.IRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.ProfilerRule;
import com.ibm.websphere.personalization.ui.rules.model.Rule;

/**
 * Builds profiler rules ("ProfilerRule"), run by PznXMLProfilerInterpreter. A statement holds
 * conditions, each written as
 * <code>&lt;condition left="user.age" leftType="java.lang.Integer" operation="greaterThan"&gt;&lt;value&gt;18&lt;/value&gt;&lt;/condition&gt;</code>,
 * where a value may also be <code>&lt;operands&gt;</code> holding further values.
 */
public class ProfilerRuleModelFactory implements IRuleModelFactory
{
	/**
	 * Default rule body: one statement giving the profile "profile" when its conditions (none yet)
	 * hold, and the otherwise statement giving "otherwise".
	 */
	public final static String XML_TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<rule type=\"ProfilerRule\">" +
			"<profilerParams>" +
				"<profilerParamsStatement profile=\"profile\"/>" +
				"<otherwiseProfilerParamsStatement profile=\"otherwise\"/>" +
			"</profilerParams>" +
		"</rule>";

	public Rule getRuleModel(Resource ruleRef, PznContext context)
	{
		ProfilerRule r = new ProfilerRule(ruleRef, context);
		r.setImplementor(PznXMLProfilerInterpreter.class.getName());
		if (r.getContents() == null || r.getContents().trim().length() == 0)
			r.setContents(XML_TEMPLATE);
		return r;
	}
}
