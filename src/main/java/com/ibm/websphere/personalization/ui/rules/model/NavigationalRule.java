package com.ibm.websphere.personalization.ui.rules.model;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.ui.PznContext;

/**
 * A profiler rule whose profiles show or hide navigation (see
 * {@link com.ibm.websphere.personalization.ui.rules.model.factory.NavigationalRuleModelFactory#XML_TEMPLATE}).
 */
public class NavigationalRule extends ProfilerRule
{
	public NavigationalRule(Resource resource, PznContext context)
	{
		super(resource, context);
	}
}
