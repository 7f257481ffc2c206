/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr;

import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.query.QueryManager;

public interface Workspace {
    String getName();
    Ticket getTicket();
    /** A missing path throws PathNotFoundException. */
    Node getNodeByAbsPath(String absPath) throws RepositoryException;
    /** An unknown UUID throws ItemNotFoundException. */
    Node getNodeByUuid(String uuid) throws RepositoryException;
    NodeTypeManager getNodeTypeManager();
    QueryManager getQueryManager() throws RepositoryException;
    /**
     * Moves the node at srcAbsPath, with its subtree and UUIDs, to destAbsPath (the new path, not the
     * new parent). Like every other change it stays unsaved until save(). A missing source or
     * target parent throws PathNotFoundException; an existing destAbsPath RepositoryException.
     */
    void move(String srcAbsPath, String destAbsPath) throws RepositoryException;
}
