/*
 * Unchecked exception raised when loading the public key or validating and parsing reset records.
 */
package ch.schiller.security.simple.reset;

public class AuthResetException extends RuntimeException {
    public AuthResetException(String message) {
        super(message);
    }

    public AuthResetException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
