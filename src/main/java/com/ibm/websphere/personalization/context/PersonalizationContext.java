package com.ibm.websphere.personalization.context;

import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;

/**
 * Hands out the request context of a request object.
 */
public class PersonalizationContext {
	/** The request object is its own request context. */
	public static RequestContext getRequestContext(PznRequestObjectImplementor request) {
		return request;
	}
}
