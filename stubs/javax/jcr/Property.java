/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr;

import java.io.InputStream;
import java.util.Calendar;

public interface Property {
    String getName();
    /** One of the PropertyType codes. */
    int getType();
    boolean isMultiple();
    String getString() throws RepositoryException;
    String[] getStrings() throws RepositoryException;
    boolean getBoolean() throws RepositoryException;
    Calendar getDate() throws RepositoryException;
    /** A binary value, as a fresh stream on each call. */
    InputStream getStream() throws RepositoryException;
}
