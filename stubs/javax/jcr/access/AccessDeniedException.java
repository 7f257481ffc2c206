/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr.access;

import javax.jcr.RepositoryException;

public class AccessDeniedException extends RepositoryException {
    public AccessDeniedException(String message) { super(message); }
}
