/*
 * Contract for the session of one user. Login and unlock take an authentication token and throw
 * AuthenticationException when it is rejected, while logout and lock report their outcome as a
 * boolean. The remaining methods expose the user's identity data. The has methods test roles or
 * permissions and return a boolean, and the check methods throw AuthorizationException instead.
 */
package ch.schiller.security.simple;

import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.exception.AuthorizationException;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Set;

public interface ISecuritySubject {

	void login(IAuthenticationToken authenticationToken) throws AuthenticationException;

	boolean logout();

	boolean lock();

	void unlock(IAuthenticationToken authenticationToken) throws AuthenticationException;

	String getPrincipal();

	String getName();

	String getInstitute();

	String getDepartment();

	Set<String> getRoles();

	boolean isAuthenticated();

	boolean isLocked();

	boolean hasRoles(String... roles);

	void checkRoles(String... roles) throws AuthorizationException;

	boolean hasPermissions(String... permissions);

	/**
	 * Permissions can be given as privilege constants as well as plain strings.
	 */
	boolean hasPermissions(EPrivilege... permissions);

	void checkPermissions(String... permissions) throws AuthorizationException;
	
	void checkPermissions(EPrivilege... permissions) throws AuthorizationException;

}
