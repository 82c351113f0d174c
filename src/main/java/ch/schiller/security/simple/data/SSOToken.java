/*
 * Single sign-on token for the user running the JVM. The principal is read from the user.name
 * system property when the token is constructed, and the credential is always null.
 */
package ch.schiller.security.simple.data;

public final class SSOToken implements IAuthenticationToken {
	private final String principal;
	private final String credential;
	
	public SSOToken() {
		this.principal = System.getProperty("user.name");
		this.credential = null;
	}

	@Override
	public String getPrincipal() {
		return this.principal;
	}

	@Override
	public String getCredential() {
		return this.credential;
	}

	@Override
	public EAuthenticationMode getAuthenticationMode() {
		return EAuthenticationMode.SSO;
	}

}
