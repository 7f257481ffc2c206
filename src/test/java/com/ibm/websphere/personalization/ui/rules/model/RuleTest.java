/*
 * Checks the round trip of a rule through the repository, and the refusal of contents that do not
 * fit the rule type. A navigational rule is given XML and edited through its params. It is then
 * synced into its resource with prepareForSync, stored through a manager for the rule node type
 * and read back by id. The reload must show the edits, an attribute the model does not touch, and
 * nested operands. setUp resets the test repository before each test.
 */
package com.ibm.websphere.personalization.ui.rules.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.PznAuthoringRepositoryManager;
import com.ibm.websphere.personalization.ui.rules.model.factory.ActionRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.factory.NavigationalRuleModelFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RuleTest {
	private PznContext _context;

	@Before
	public void setUp() {
		TestRepository.reset();
		_context = TestRepository.open(TestRepository.ALICE);
	}

	@Test
	public void aRuleSavedToTheRepositoryIsReadBackWithItsEdits() throws Exception {
		RequestContext rc = _context.getRequestContext();
		NavigationalRuleModelFactory factory = new NavigationalRuleModelFactory();
		// The resource starts empty, and setContents then replaces the factory's template, so the
		// params read next reflect the new XML.
		Rule rule = factory.getRuleModel(new CmResource("/nav"), _context);
		rule.setContents("<rule type=\"NavigationalRule\" contextId=\"page1\"><profilerParams><profilerParamsStatement profile=\"show\">"
			+ "<condition left=\"user.groups\" leftType=\"[Ljava.lang.String;\" operation=\"includes\"><value>staff</value>"
			+ "<operands><value>a</value><operands><value>b</value></operands></operands></condition>"
			+ "</profilerParamsStatement></profilerParams></rule>");
		ProfilerRuleParams params = (ProfilerRuleParams) rule.getRuleParams();
		ProfilerStatement show = (ProfilerStatement) params.getStatements().get(0);
		show.setProfile("visible");
		params.setOtherwiseStatement(new ProfilerStatement("hidden"));
		// prepareForSync writes the profile and otherwise edits from the model into the resource
		// before it is stored.
		rule.prepareForSync();
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(_context, Rule.NODE_TYPE);
		manager.add(rule.getResource(), rc);

		Rule read = factory.getRuleModel(manager.findById("/nav", rc), _context);
		// contextId is never edited through the params, yet it survives the sync.
		assertTrue(read.getContents().contains("contextId=\"page1\""));
		params = (ProfilerRuleParams) read.getRuleParams();
		assertTrue(params.isValid());
		assertEquals("hidden", params.getOtherwiseStatement().getProfile());
		show = (ProfilerStatement) params.getStatements().get(0);
		assertEquals("visible", show.getProfile());
		ProfilerCondition c = (ProfilerCondition) show.getConditions().get(0);
		assertEquals("user.groups", c.getLeft());
		assertEquals("[Ljava.lang.String;", c.getLeftType());
		assertEquals("includes", c.getOperationString());
		// Values print with one bracket level per operands group: staff, then a group holding a
		// and a further group holding b.
		assertEquals("[staff, [a, [b]]]", c.getValues().toString());
		List nested = ((AbstractOperands) c.getValues().get(1)).getOperands();
		assertTrue(nested.get(1) instanceof AbstractOperands);
	}

	@Test
	public void contentsOfAnotherShapeAreRejectedAndNotStored() {
		Rule rule = new ActionRuleModelFactory().getRuleModel(new CmResource("/select"), _context);
		try {
			// Unclosed XML is rejected with IllegalArgumentException.
			rule.setContents("<rule type=\"SelectAction\"><actionParams>");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Well-formed XML carrying profiler params under an action type is rejected with
			// IllegalStateException.
			rule.setContents("<rule type=\"SelectAction\"><profilerParams/></rule>");
			fail();
		} catch (IllegalStateException expected) {
		}
		// Neither failed call changed the contents, which still equal the action template.
		assertEquals(ActionRuleModelFactory.XML_TEMPLATE, rule.getContents());
	}
}
