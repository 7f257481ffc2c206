package com.ibm.websphere.personalization.ui.rules;

import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;

import java.util.Locale;

/**
 * Hands out the rule model factory of each rule type.
 */
public interface IRuleModelFactoryProvider {
	String getDefaultRuleType();

	String getDefaultRuleName(String ruleType, Locale locale);

	/** @return the factory, or null for an unknown type */
	IRuleModelFactory getRuleModelFactory(String ruleType) throws PersonalizationAuthoringException;
}
