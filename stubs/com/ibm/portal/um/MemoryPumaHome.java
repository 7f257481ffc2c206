/* Stand-in for the portal user management API: in-memory, for building and testing only. */
package com.ibm.portal.um;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-memory user management home, served through JNDI as "portal:service/usermanagement/Puma"
 * (see jndi.properties). Its profile lists the attribute definitions added by the stand-in-only
 * setup call {@link #addAttributeDefinition}, in the order they were added.
 */
public final class MemoryPumaHome implements PumaHome {
	private static final MemoryPumaHome INSTANCE = new MemoryPumaHome();
	private static final List<AttributeDefinition> _definitions = new ArrayList<AttributeDefinition>();

	private MemoryPumaHome() {
	}

	/** The one home (what the JNDI lookup gives). */
	public static MemoryPumaHome getInstance() {
		return INSTANCE;
	}

	/** Stand-in setup: adds a user attribute definition; type is e.g. "String", "Int", "Long", "Double", "DateTime", "Base64Binary". */
	public static void addAttributeDefinition(String name, String type, boolean multiValued, boolean readOnly) {
		_definitions.add(new Definition(name, type, multiValued, readOnly));
	}

	/** Stand-in setup: removes every attribute definition. */
	public static void reset() {
		_definitions.clear();
	}

	public PumaProfile getProfile() {
		return () -> new ArrayList<AttributeDefinition>(_definitions);
	}

	private static final class Definition implements AttributeDefinition {
		private final String _name;
		private final String _type;
		private final boolean _multiValued;
		private final boolean _readOnly;

		Definition(String name, String type, boolean multiValued, boolean readOnly) {
			_name = name;
			_type = type;
			_multiValued = multiValued;
			_readOnly = readOnly;
		}

		public String getName() { return _name; }
		public String getType() { return _type; }
		public boolean isMultiValued() { return _multiValued; }
		public boolean isReadOnly() { return _readOnly; }
	}
}
