/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr.nodetype;

import javax.jcr.RepositoryException;

public class NoSuchNodeTypeException extends RepositoryException {
    public NoSuchNodeTypeException(String message) { super(message); }
}
