package com.ibm.websphere.personalization.ui.rules.model;

/**
 * The parameters of a rule, read from and written to its params element (the one element child
 * of <code>&lt;rule&gt;</code>, such as <code>&lt;profilerParams&gt;</code> or
 * <code>&lt;bindingParams&gt;</code>).
 */
public abstract class AbstractRuleParams extends RuleArtifact
{
	/**
	 * @return whether the parameters are complete enough for the rule to run
	 */
	public abstract boolean isValid();

	static boolean isBlank(String s)
	{
		return s == null || s.trim().length() == 0;
	}
}
