/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr;

public class SimpleCredentials implements Credentials {
    private final String userId;
    private final char[] password;

    public SimpleCredentials(String userId, char[] password) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String toString() {
        return "[SimpleCredentials " + userId + "]";
    }
}
