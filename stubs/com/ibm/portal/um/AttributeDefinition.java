/* Stand-in for the portal user management API: in-memory, for building and testing only. */
package com.ibm.portal.um;

public interface AttributeDefinition {
    String getName();
    /** For example "String", "Int", "Long", "Double", "DateTime", "Base64Binary". */
    String getType();
    boolean isMultiValued();
    boolean isReadOnly();
}
