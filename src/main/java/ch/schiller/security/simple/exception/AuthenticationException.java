package ch.schiller.security.simple.exception;

/**
 * Checked, so a failed login or unlock must be handled or declared by the caller.
 */
public class AuthenticationException extends Exception {
	public AuthenticationException(String message) {
		super(message);
	}
}
