/*
 * Immutable result of a successful authentication. It carries the principal, its credential, the
 * name, institute and department, the mode used, and the name of the realm that produced it.
 * SecurityState copies all of these except the credential and the realm name when a session is
 * marked authenticated.
 */
package ch.schiller.security.simple.data;

public final class AuthenticationInfo {
	private final String principal;
	private final String credential;
	private final String name;
	private final String institute;
	private final String department;
	private final EAuthenticationMode authenticationMode;
	private final String realmName;

	/**
	 * Values are stored exactly as given, with no null checks.
	 */
	public AuthenticationInfo(String principal, String credential, String name, String institute, String department,
			EAuthenticationMode authenticationMode, String realmName) {
		this.principal = principal;
		this.credential = credential;
		this.name = name;
		this.institute = institute;
		this.department = department;
		this.authenticationMode = authenticationMode;
		this.realmName = realmName;
	}
	
	public String getPrincipal() {
		return principal;
	}

	public String getCredential() {
		return credential;
	}

	public String getName() {
		return name;
	}

	public String getInstitute() {
		return institute;
	}

	public String getDepartment() {
		return department;
	}

	public EAuthenticationMode getAuthenticationMode() {
		return authenticationMode;
	}

	public String getRealmName() {
		return realmName;
	}

}
