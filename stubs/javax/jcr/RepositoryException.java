/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr;

public class RepositoryException extends Exception {
    public RepositoryException(String message) { super(message); }
    public RepositoryException(Throwable cause) { super(cause); }
    public RepositoryException(String message, Throwable cause) { super(message, cause); }
}
