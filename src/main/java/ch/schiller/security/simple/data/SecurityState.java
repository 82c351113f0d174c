/*
 * Mutable session record of one subject: whether it is authenticated or locked, and whose identity
 * it holds. It has no synchronisation of its own; SimpleSecuritySubject touches it only while
 * holding its read-write lock. The four set methods are the only writers, and each of them
 * rewrites the locked flag.
 */
package ch.schiller.security.simple.data;

public final class SecurityState {
	private boolean authenticated;
	private boolean locked;
	private String principal;
	private String name;
	private String institute;
	private String department;
	private EAuthenticationMode authenticationMode;
	
	public boolean isAuthenticated() {
		return authenticated;
	}
	
	public boolean isLocked() {
		return locked;
	}

	public String getPrincipal() {
		return principal;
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

	/**
	 * Marking the state authenticated always clears the locked flag and copies the identity from
	 * the info, leaving out the credential and the realm name.
	 */
	public void setAsAuthenticated(AuthenticationInfo authenticationInfo) {
		this.authenticated = true;
		this.locked = false;
		this.principal = authenticationInfo.getPrincipal();
		this.name = authenticationInfo.getName();
		this.institute = authenticationInfo.getInstitute();
		this.department = authenticationInfo.getDepartment();
		this.authenticationMode = authenticationInfo.getAuthenticationMode();
	}
	
	/**
	 * Clears every field, so the getters return null and both flags are false, just as on a fresh
	 * instance.
	 */
	public void setAsUnauthenticated() {
		this.authenticated = false;
		this.locked = false;
		this.principal = null;
		this.name = null;
		this.institute = null;
		this.department = null;
		this.authenticationMode = null;
	}
	
	/**
	 * Sets only the flag; authentication is not checked here.
	 */
	public void setAsLocked() {
		this.locked = true;
	} 
	
	public void setAsUnlocked() {
		this.locked = false;
	}
}
