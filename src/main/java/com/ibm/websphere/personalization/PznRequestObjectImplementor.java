package com.ibm.websphere.personalization;

import java.util.HashMap;
import java.util.Map;

/**
 * A request object that holds request attributes and the user name without a J2EE request.
 * Attribute values may be null.
 */
public class PznRequestObjectImplementor implements RequestContext {
	private final Map _attributes = new HashMap();
	private String _username;

	public PznRequestObjectImplementor() {
	}

	/**
	 * A copy of <code>source</code>: its user name and, when it is a PznRequestObjectImplementor,
	 * its attributes (the values themselves are shared).
	 */
	public PznRequestObjectImplementor(RequestContext source) {
		if (source instanceof PznRequestObjectImplementor) {
			_attributes.putAll(((PznRequestObjectImplementor) source)._attributes);
		}
		_username = source.getRequestUsername();
	}

	public Object getRequestAttribute(String name) {
		return _attributes.get(name);
	}

	public void setRequestAttribute(String name, Object value) {
		_attributes.put(name, value);
	}

	public String getRequestUsername() {
		return _username;
	}

	public void setRequestUsername(String username) {
		_username = username;
	}

	public String toString() {
		return "[PznRequestObjectImplementor user=" + _username + " attributes=" + _attributes.keySet() + "]";
	}
}
