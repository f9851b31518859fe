/*
 * Stand-in for the sign-in service's SDK (not served): its error.
 */
package co.ravesocial.sdk;

public class RaveException extends Exception {
    public RaveException(String message) {
        super(message);
    }
}
