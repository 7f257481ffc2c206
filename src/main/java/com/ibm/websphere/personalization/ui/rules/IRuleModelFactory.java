package com.ibm.websphere.personalization.ui.rules;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.rules.model.Rule;

/**
 * Builds the rule model of one rule type around a rule resource.
 */
public interface IRuleModelFactory {
	Rule getRuleModel(Resource ruleRef, PznContext context);
}
