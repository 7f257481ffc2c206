/* Stand-in for the portal user management API: in-memory, for building and testing only. */
package com.ibm.portal.um;

import java.util.List;

public interface PumaProfile {
    /** The AttributeDefinitions of the user attributes. */
    List getDefinedUserAttributeDefinitions();
}
