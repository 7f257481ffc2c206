/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr.query;

import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

public interface QueryManager {
    /**
     * Runs an XPath query of the form [path]//[ ]element(*, type)[ [@prop = 'literal']]: an optional
     * path, "//" for descendants, a node type or "*" for any, one string equality with '' for a quote.
     * The result holds the nodes below the path (not the node itself; none for a missing path) in
     * document order; "_xHHHH_" in the path stands for the character of that hexadecimal code.
     * Any other statement throws RepositoryException.
     */
    NodeIterator execute(String xpathStatement) throws RepositoryException;
}
