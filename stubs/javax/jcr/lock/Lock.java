/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr.lock;

public interface Lock {
    /** The user name of the ticket that locked the node. */
    String getOwner();
    int getType();
}
