package com.ibm.websphere.personalization.ui.rules.model.factory;

/**
 * Builds RecommendationAction rules: action rules as {@link ActionRuleModelFactory} builds them.
 */
public class RecommendationRuleModelFactory extends ActionRuleModelFactory
{
	public final static String XML_TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<rule type=\"RecommendationAction\">" +
			"<actionParams/>" +
		"</rule>";

	public RecommendationRuleModelFactory()
	{
		super(XML_TEMPLATE);
	}
}
