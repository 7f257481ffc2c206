/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr;

/** Required-type codes of properties and property definitions. */
public final class PropertyType {
    public static final int STRING = 1;
    public static final int BINARY = 2;
    public static final int DATE = 5;
    public static final int BOOLEAN = 6;
    public static final int NAME = 7;
    public static final int REFERENCE = 8;

    private PropertyType() {
    }
}
