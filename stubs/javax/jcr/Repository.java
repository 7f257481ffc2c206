/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr;

public interface Repository {
    /** Any password is accepted; an unknown user id gives LoginException. */
    Ticket login(Credentials credentials) throws LoginException, RepositoryException;
}
