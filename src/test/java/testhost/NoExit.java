package testhost;

import java.security.Permission;

/**
 * Turns System.exit into a SecurityException, so a test can see the app end its process.
 * Kept outside the instrumented packages.
 */
public final class NoExit extends SecurityManager {
    @Override
    public void checkExit(int status) {
        throw new SecurityException("exit " + status);
    }

    /**
     * Every other check is allowed, so only exit is stopped.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
