/*
 * Checks that the rule-model factory provider held by a repository context maps each of seven rule
 * type names to a factory. The rule each factory builds on a fresh resource carries that type in
 * its XML and names PznXMLProfilerInterpreter as its implementor. One loop walks the table: the
 * three rule types check the model and params classes, and the four action types check the action
 * type stored in their params. After the loop the test checks the answers for an unknown name, the
 * default type and the default name.
 */
package com.ibm.websphere.personalization.ui.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.rules.PznXMLProfilerInterpreter;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.rules.model.ActionTypeParams;
import com.ibm.websphere.personalization.ui.rules.model.BindingRule;
import com.ibm.websphere.personalization.ui.rules.model.BindingRuleParams;
import com.ibm.websphere.personalization.ui.rules.model.NavigationalRule;
import com.ibm.websphere.personalization.ui.rules.model.ProfilerRule;
import com.ibm.websphere.personalization.ui.rules.model.ProfilerRuleParams;
import com.ibm.websphere.personalization.ui.rules.model.Rule;

import java.util.Locale;

import org.junit.Test;

public class RuleModelFactoryProviderTest {
	@Test
	public void eachRuleTypeGivesARuleWhoseTemplateLoads() throws Exception {
		TestRepository.reset();
		PznContext ctx = TestRepository.open(TestRepository.ALICE);
		IRuleModelFactoryProvider provider = (IRuleModelFactoryProvider) ctx.get(IRuleModelFactoryProvider.class);
		// Each row holds a type name, the expected rule class and the expected params class.
		// NavigationalRule shares ProfilerRuleParams with ProfilerRule, and null marks an action
		// type that is checked through its params instead.
		Object[][] types = {
			{ "ProfilerRule", ProfilerRule.class, ProfilerRuleParams.class },
			{ "NavigationalRule", NavigationalRule.class, ProfilerRuleParams.class },
			{ "BindingRule", BindingRule.class, BindingRuleParams.class },
			{ "SelectAction", null, null }, { "EmailAction", null, null },
			{ "RecommendationAction", null, null }, { "UpdateAction", null, null } };
		for (int i = 0; i < types.length; i++) {
			String type = (String) types[i][0];
			Rule rule = provider.getRuleModelFactory(type).getRuleModel(new CmResource("/" + type), ctx);
			assertTrue(type, rule.getContents().contains("<rule type=\"" + type + "\""));
			assertEquals(type, PznXMLProfilerInterpreter.class.getName(), rule.getImplementor());
			if (types[i][1] != null) {
				assertSame(type, types[i][1], rule.getClass());
				assertSame(type, types[i][2], rule.getRuleParams().getClass());
			} else {
				// For action rows the params are ActionTypeParams whose action type equals the row
				// name, e.g. "EmailAction".
				assertEquals(type, ((ActionTypeParams) rule.getRuleParams()).getActionType());
			}
		}
		// An unregistered name yields null rather than an exception.
		assertNull(provider.getRuleModelFactory("NoSuchRule"));
		assertEquals("SelectAction", provider.getDefaultRuleType());
		// The German default name for a binding rule is the type name itself.
		assertEquals("BindingRule", provider.getDefaultRuleName("BindingRule", Locale.GERMAN));
	}
}
