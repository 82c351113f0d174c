/*
 * Token that holds the username and password given by the caller, stored unchanged as the
 * principal and the credential. Its mode is always UsernamePassword.
 */
package ch.schiller.security.simple.data;

public final class UsernamePasswordToken implements IAuthenticationToken {
	private final String principal;
	private final String credential;

	public UsernamePasswordToken(String username, String password) {
		this.principal = username;
		this.credential = password;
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
		return EAuthenticationMode.UsernamePassword;
	}

}
