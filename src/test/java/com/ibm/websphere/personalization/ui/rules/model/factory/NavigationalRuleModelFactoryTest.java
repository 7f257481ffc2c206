/*
 * Checks that the navigational rule factory gives a resource with blank contents the factory
 * template, and keeps existing contents word for word. The template parses to one statement for
 * profile show and an otherwise statement for hide. The rule names PznXMLProfilerInterpreter as
 * its implementor.
 */
package com.ibm.websphere.personalization.ui.rules.model.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.rules.PznXMLProfilerInterpreter;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.rules.model.NavigationalRule;
import com.ibm.websphere.personalization.ui.rules.model.ProfilerRuleParams;
import com.ibm.websphere.personalization.ui.rules.model.ProfilerStatement;
import com.ibm.websphere.personalization.ui.rules.model.Rule;

import org.junit.Test;

public class NavigationalRuleModelFactoryTest {
	@Test
	public void newRuleGetsTheTemplateAndExistingContentsAreKept() {
		TestRepository.reset();
		PznContext ctx = TestRepository.open(TestRepository.ALICE);
		NavigationalRuleModelFactory factory = new NavigationalRuleModelFactory();

		CmResource blank = new CmResource("/nav");
		// Whitespace-only contents count as no contents, so the template is used.
		blank.put(Rule.CONTENTS_PROPERTY, "  ");
		Rule rule = factory.getRuleModel(blank, ctx);
		assertTrue(rule instanceof NavigationalRule);
		assertEquals(NavigationalRuleModelFactory.XML_TEMPLATE, rule.getContents());
		assertEquals(PznXMLProfilerInterpreter.class.getName(), rule.getImplementor());
		ProfilerRuleParams params = (ProfilerRuleParams) rule.getRuleParams();
		assertEquals("show", ((ProfilerStatement) params.getStatements().get(0)).getProfile());
		assertEquals("hide", params.getOtherwiseStatement().getProfile());

		String xml = "<rule type=\"NavigationalRule\"><profilerParams>"
			+ "<otherwiseProfilerParamsStatement profile=\"always\"/></profilerParams></rule>";
		CmResource existing = new CmResource("/nav2");
		existing.put(Rule.CONTENTS_PROPERTY, xml);
		rule = factory.getRuleModel(existing, ctx);
		// Existing XML is kept as given, neither replaced nor reformatted.
		assertEquals(xml, rule.getContents());
		params = (ProfilerRuleParams) rule.getRuleParams();
		// A rule holding only an otherwise statement parses to an empty statement list.
		assertTrue(params.getStatements().isEmpty());
		assertEquals("always", params.getOtherwiseStatement().getProfile());
	}
}
