package ch.schiller.security.simple.exception;

/**
 * Checked, thrown by the check methods where the has methods return false.
 */
public class AuthorizationException extends Exception {
	public AuthorizationException(String message) {
		super(message);
	}
}
