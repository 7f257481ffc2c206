/* Stand-in for the portal user management API: in-memory, for building and testing only. */
package com.ibm.portal.um;

public interface PumaHome {
    PumaProfile getProfile();
}
