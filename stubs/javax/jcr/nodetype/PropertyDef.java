/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr.nodetype;

public interface PropertyDef {
    String getName();
    /** One of the javax.jcr.PropertyType codes. */
    int getRequiredType();
    boolean isReadOnly();
    boolean isMultiple();
}
