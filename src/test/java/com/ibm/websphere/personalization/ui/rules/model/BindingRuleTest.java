/*
 * Checks the binding rule model. The rule's XML is parsed into a profiler, per-profile statements
 * of ordered actions, and an otherwise statement. The test then edits references and order groups
 * and writes the result back, so a reload must show the edits. setUp resets the test repository
 * before each test, and a second test shows that a rule with more than one bindingParams element
 * is refused.
 */
package com.ibm.websphere.personalization.ui.rules.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.rules.model.factory.BindingRuleModelFactory;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BindingRuleTest {
	private PznContext _context;

	@Before
	public void setUp() {
		TestRepository.reset();
		_context = TestRepository.open(TestRepository.ALICE);
	}

	/**
	 * Joins each action as its name plus order group, e.g. "D1 A2" for action D in group 1 and A
	 * in group 2.
	 */
	private static String actions(List statementActions) {
		StringBuilder b = new StringBuilder();
		for (Object o : statementActions) {
			BindingRuleParams.Action a = (BindingRuleParams.Action) o;
			b.append(a.getName()).append(a.getOrderGroup()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void editsOfALoadedBindingRuleSurviveSyncAndReload() {
		CmResource res = new CmResource("/binding");
		res.put(Rule.CONTENTS_PROPERTY, "<rule type=\"BindingRule\" stopFirstMatch=\"true\"><bindingParams profiler=\"Tier\">"
			+ "<bindingParamsStatement profile=\"Gold\"><action name=\"A\" orderGroup=\"5\"/><action name=\"B\" orderGroup=\"2\"/>"
			+ "<action name=\"C\" orderGroup=\"5\"/></bindingParamsStatement>"
			+ "<otherwiseBindingParamsStatement><action name=\"B\" orderGroup=\"3\"/></otherwiseBindingParamsStatement>"
			+ "</bindingParams></rule>");
		BindingRule rule = new BindingRule(res, _context);
		assertTrue(rule.hasData());
		assertTrue(rule.isValid());
		// Action names come once each in first-seen order, so the repeated B appears once, and the
		// profiler name comes last.
		assertEquals(Arrays.asList("A", "B", "C", "Tier"), rule.getRuleReferenceNames());
		Hashtable typed = new Hashtable();
		typed.put("C", "EmailAction");
		// True here because action C is listed in the typed map.
		assertTrue(rule.hasTypedActions(typed));
		assertEquals("true", rule.getPrefs().getPreference("stopFirstMatch"));

		// Order groups are renumbered by rank within each statement. The Gold statement's 5, 2, 5
		// become 2, 1, 2 and the otherwise statement's 3 becomes 1, as the reload below shows.
		rule.resetOrderGroups();
		rule.renameReference("B", "D");
		rule.deleteReference("C");
		// Deleting C removes the only typed action.
		assertFalse(rule.hasTypedActions(typed));
		rule.deleteReference("Tier");
		assertNull(rule.getIBindingProfiler());
		assertFalse(rule.isValid()); // a per-profile statement without a profiler
		// A new profiler restores validity, and renaming it changes the profiler's own name, which
		// the reload reads as Level.
		rule.replaceIBindingProfiler(new ProfilerReference("Segment"));
		rule.renameReference("Segment", "Level");
		assertTrue(rule.isValid());
		rule.getPrefs().setPreference("stopFirstMatch", "false");
		rule.prepareForSync();

		BindingRule reloaded = new BindingRule(res, _context);
		BindingRuleParams params = (BindingRuleParams) reloaded.getRuleParams();
		assertEquals("Level", reloaded.getIBindingProfiler().getName());
		assertEquals("Gold", ((BindingRuleParams.Statement) params.getStatements().get(0)).getProfile());
		// After the edits the Gold statement holds D in group 1 and A in group 2, and C is gone.
		assertEquals("D1 A2", actions(((BindingRuleParams.Statement) params.getStatements().get(0)).getActions()));
		assertEquals("D1", actions(params.getOtherwiseStatement().getActions()));
		assertEquals("false", reloaded.getPrefs().getPreference("stopFirstMatch"));
		assertEquals(Arrays.asList("D", "A", "Level"), reloaded.getRuleReferenceNames());

		// A factory-built rule on a resource without contents has no data, is not valid and
		// references nothing.
		BindingRule empty = (BindingRule) new BindingRuleModelFactory().getRuleModel(new CmResource("/empty"), _context);
		assertFalse(empty.hasData());
		assertFalse(empty.isValid());
		assertEquals(0, empty.getRuleReferenceNames().size());
	}

	@Test
	public void twoBindingParamsAreRejected() {
		CmResource res = new CmResource("/binding");
		// The second bindingParams sits inside another element, yet it still counts, so the
		// constructor throws.
		res.put(Rule.CONTENTS_PROPERTY, "<rule type=\"BindingRule\"><bindingParams profiler=\"P\"/>"
			+ "<other><bindingParams profiler=\"Q\"/></other></rule>");
		try {
			new BindingRule(res, _context);
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
