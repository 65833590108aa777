package io.triangle;

/**
 * Stand-in for the licence that a licence server grants, which can't be had here. It holds no
 * licence and always refuses: no key, setting or date turns it on.
 */
public class Session {

    private static Session instance;

    private Session() {

    }

    /**
     * Created on the first call, and the same object is returned after that.
     */
    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /**
     * @return always false: no white-label licence is ever granted here
     */
    public boolean hasWhitelabelLicense() {
        return false;
    }
}
