/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr;

import java.io.InputStream;

import javax.jcr.lock.Lock;

public interface Node {
    String getName();
    /** The root node is "/". */
    String getPath();
    String getUUID();
    Workspace getWorkspace();
    Node getParent() throws RepositoryException;
    boolean isNodeType(String nodeTypeName) throws RepositoryException;

    NodeIterator getNodes() throws RepositoryException;
    /** relPath may start with "/": on this node it names a child all the same. */
    boolean hasNode(String relPath) throws RepositoryException;
    Node getNode(String relPath) throws RepositoryException;
    Node addNode(String relPath, String nodeTypeName) throws RepositoryException;
    void remove() throws RepositoryException;
    /** Keeps the changes made in the workspace since the last save or refresh. */
    void save() throws RepositoryException;
    /** With keepChanges false, discards the changes made in the workspace since the last save. */
    void refresh(boolean keepChanges) throws RepositoryException;

    boolean hasProperty(String name) throws RepositoryException;
    /** An absent property throws PathNotFoundException. */
    Property getProperty(String name) throws RepositoryException;
    Property[] getProperties() throws RepositoryException;
    /** A null value removes the property; so do the other setters. */
    void setProperty(String name, String value) throws RepositoryException;
    void setProperty(String name, String[] values) throws RepositoryException;
    void setProperty(String name, boolean value) throws RepositoryException;
    void setProperty(String name, InputStream value) throws RepositoryException;

    /** Permission bits of the ticket user: 1 read, 4 add, 16 set, 128 remove. */
    boolean isGranted(long permissions);
    boolean hasLocks() throws RepositoryException;
    Lock[] getLocks() throws RepositoryException;
    /**
     * Locks this node for the ticket user (a node holds at most one lock; the user's own lock is
     * given again). A node locked by another user throws AccessDeniedException.
     */
    Lock lock(boolean deep, boolean sessionScoped, int lockType) throws RepositoryException;
    /**
     * Removing a lock without the right throws AccessDeniedException: only the lock's owner or an
     * administrator user (set up with MemoryRepository.addUser) may remove it.
     */
    void unlock(Lock lock) throws RepositoryException;
}
