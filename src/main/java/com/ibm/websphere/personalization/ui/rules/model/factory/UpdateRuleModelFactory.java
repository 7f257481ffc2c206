package com.ibm.websphere.personalization.ui.rules.model.factory;

/**
 * Builds UpdateAction rules: action rules as {@link ActionRuleModelFactory} builds them.
 */
public class UpdateRuleModelFactory extends ActionRuleModelFactory
{
	public final static String XML_TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<rule type=\"UpdateAction\">" +
			"<actionParams/>" +
		"</rule>";

	public UpdateRuleModelFactory()
	{
		super(XML_TEMPLATE);
	}
}
