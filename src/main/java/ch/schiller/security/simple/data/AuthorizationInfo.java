/*
 * Holder for a principal's roles and permissions, together with the name of the realm that
 * supplied them. The sets are stored and returned by reference, so later changes to them are
 * visible through this object.
 */
package ch.schiller.security.simple.data;

import java.util.Set;

public final class AuthorizationInfo {
	private final Set<String> roles;
	private final Set<String> permissions;
	private final String realmName;

	public AuthorizationInfo(Set<String> roles, Set<String> permissions, String realmName) {
		this.roles = roles;
		this.permissions = permissions;
		this.realmName = realmName;
	}

	public Set<String> getRoles() {
		return roles;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public String getRealmName() {
		return realmName;
	}
}
