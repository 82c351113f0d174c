/*
 * Tells how a token authenticates: by username and password, or by single sign-on.
 */
package ch.schiller.security.simple.data;

public enum EAuthenticationMode {
	UsernamePassword, SSO
}
