package vot4java.runtime;

/**
 * Stand-in for the vot4java runtime's StubObject: marks an object of the named class not yet constructed.
 */
public class StubObject {

    private final String className;

    public StubObject(String className) {
        this.className = className;
    }
}
