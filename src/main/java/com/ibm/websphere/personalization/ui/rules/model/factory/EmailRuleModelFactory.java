package com.ibm.websphere.personalization.ui.rules.model.factory;

/**
 * Builds EmailAction rules: action rules as {@link ActionRuleModelFactory} builds them.
 */
public class EmailRuleModelFactory extends ActionRuleModelFactory
{
	public final static String XML_TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<rule type=\"EmailAction\">" +
			"<actionParams/>" +
		"</rule>";

	public EmailRuleModelFactory()
	{
		super(XML_TEMPLATE);
	}
}
