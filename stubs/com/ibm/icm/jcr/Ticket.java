/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package com.ibm.icm.jcr;

import java.security.Principal;

import javax.jcr.RepositoryException;

public interface Ticket extends javax.jcr.Ticket {
    Principal getUser() throws RepositoryException;
}
