/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr.nodetype;

public interface NodeType {
    PropertyDef[] getPropertyDefs();
}
