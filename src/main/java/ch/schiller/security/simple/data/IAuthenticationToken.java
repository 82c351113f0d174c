/*
 * Input for login or unlock: who is authenticating, with which credential, and by which mode.
 */
package ch.schiller.security.simple.data;

public interface IAuthenticationToken {
	String getPrincipal();

	String getCredential();

	EAuthenticationMode getAuthenticationMode();
}
