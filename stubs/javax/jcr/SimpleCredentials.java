/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package javax.jcr;

public class SimpleCredentials implements Credentials {
    private final String userId;

    public SimpleCredentials(String userId, char[] password) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
