/*
 * Loads one profiler condition from rule XML and checks three things. The first is how its left
 * type and operation decide the property types offered for the right side. The second is how
 * absent attributes are handled when read and written, and the third is which stored values count
 * as valid for the left type. Each test goes through loadCondition, which resets the test
 * repository, so the tests share no state.
 */
package com.ibm.websphere.personalization.ui.rules.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.rules.model.factory.ProfilerRuleModelFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class AbstractConditionTest {
	/**
	 * Three values under an Integer left type: 18, an operands group holding 7, and "abc", which
	 * cannot be made an Integer. The validity test relies on this order.
	 */
	private static final String CONDITION = "<condition left=\"user.age\" leftType=\"java.lang.Integer\" operation=\"greaterThan\">"
		+ "<value>18</value><operands><value>7</value></operands><value>abc</value></condition>";

	private static ProfilerCondition loadCondition(String condition) {
		TestRepository.reset();
		CmResource res = new CmResource("/profiler");
		res.put(Rule.CONTENTS_PROPERTY, "<rule type=\"ProfilerRule\"><profilerParams><profilerParamsStatement profile=\"Adult\">"
			+ condition + "</profilerParamsStatement></profilerParams></rule>");
		// The condition is wrapped in a ProfilerRule with one statement for profile Adult and
		// parsed by the factory. The first condition of the first statement is returned.
		Rule rule = new ProfilerRuleModelFactory().getRuleModel(res, TestRepository.open(TestRepository.ALICE));
		ProfilerStatement s = (ProfilerStatement) ((ProfilerRuleParams) rule.getRuleParams()).getStatements().get(0);
		return (ProfilerCondition) s.getConditions().get(0);
	}

	@Test
	public void filteredPropertyTypesFollowTheOperation() {
		ProfilerCondition c = loadCondition(CONDITION);
		List same = c.getFilteredPropertyTypesJava();
		// With greaterThan on an Integer the whole number-type list is offered, starting with the
		// left type's own forms.
		assertEquals(AbstractCondition.getNumberVector().size(), same.size());
		assertEquals(Arrays.asList("java.lang.Integer", "int", "java.lang.Long"), same.subList(0, 3));

		c.setLeftType("java.lang.String");
		c.setOperationString("isAnyOf");
		assertEquals(Arrays.asList("java.lang.String", "[Ljava.lang.String;"), c.getFilteredPropertyTypesJava());
		c.setOperationString("includedIn");
		assertEquals(Arrays.asList("java.lang.String", "[Ljava.lang.String;", "java.util.Vector", "java.util.Enumeration"),
			c.getFilteredPropertyTypesJava());
		// For append on a String array the array type comes first, then the single String, then
		// the two collection types.
		c.setLeftType("[Ljava.lang.String;");
		c.setOperationString("append");
		assertEquals(Arrays.asList("[Ljava.lang.String;", "java.lang.String", "java.util.Vector", "java.util.Enumeration"),
			c.getFilteredPropertyTypesJava());
		c.setOperationString("isEmpty");
		assertEquals(Collections.singletonList("[Ljava.lang.String;"), c.getFilteredPropertyTypesJava());
		// An operation the condition does not know makes the lookup throw IllegalStateException
		// instead of returning an empty list.
		c.setOperationString("frobnicate");
		try {
			c.getFilteredPropertyTypesJava();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void anAbsentLeftTypeOrOperationIsNullAndNotWritten() throws Exception {
		ProfilerCondition c = loadCondition("<condition left=\"age\" leftType=\"java.lang.Integer\"/>");
		// A missing operation here, or a missing left type in the next load, gives an empty type
		// list.
		assertTrue(c.getFilteredPropertyTypesJava().isEmpty());
		c = loadCondition("<condition left=\"age\" operation=\"isAnyOf\"/>");
		assertTrue(c.getFilteredPropertyTypesJava().isEmpty());
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("condition");
		c.generateContentsToDOM(e);
		// Written back to a DOM element, the operation is kept while the absent left type is left
		// out rather than written as an empty attribute.
		assertEquals("isAnyOf", e.getAttribute("operation"));
		assertFalse(e.hasAttribute("leftType"));
	}

	@Test
	public void valuesAreValidWhenTheTypeCanBeBuiltFromThem() {
		ProfilerCondition c = loadCondition(CONDITION);
		List values = c.getValues();
		assertTrue(c.isValidValueForType(c.getLeftType(), values.subList(0, 1)));
		assertTrue(values.get(1) instanceof AbstractOperands);
		// The operands group at index 1 passes the check, while "abc" at index 2 fails it.
		assertTrue(c.isValidValueForType(c.getLeftType(), values.subList(1, 2)));
		assertFalse(c.isValidValueForType(c.getLeftType(), values.subList(2, 3)));
		c.resetInvalidValues();
		// resetInvalidValues drops "abc", leaving 18 and the operands group.
		assertEquals(2, c.getValues().size());
	}
}
