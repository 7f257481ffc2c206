package com.ibm.websphere.personalization.ui.rules.model;

/**
 * The parameters of an action rule: the resource collection it acts on, kept as the
 * <code>resourceCollection</code> attribute of <code>&lt;actionParams&gt;</code> (absent: the
 * default collection). The action type is the rule's type.
 */
public class ActionRuleParams extends ActionTypeParams
{
	private final String _actionType;

	public ActionRuleParams(String actionType)
	{
		_actionType = actionType;
	}

	public String getActionType()
	{
		return _actionType;
	}

	/**
	 * Valid when a resource collection is set.
	 */
	public boolean isValid()
	{
		return !isBlank(getResourceCollection());
	}
}
