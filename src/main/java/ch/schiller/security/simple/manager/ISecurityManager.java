/*
 * Declares what clients call: login, logout, lock and unlock change a SecurityState, and the role
 * and permission methods query a principal. The check methods throw AuthorizationException where
 * the has methods would return false.
 */
package ch.schiller.security.simple.manager;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.data.SecurityState;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.exception.AuthorizationException;

import java.util.Set;

public interface ISecurityManager {

    /**
     * DefaultSecurityManager returns null here when a listener vetoes the login.
     */
    AuthenticationInfo login(SecurityState securityState, IAuthenticationToken authToken) throws AuthenticationException;

    boolean logout(SecurityState securityState);

    boolean lock(SecurityState securityState);

    void unlock(SecurityState securityState, IAuthenticationToken authToken) throws AuthenticationException;

    boolean hasRoles(String principal, String... roles);

    void checkRoles(String principal, String... roles) throws AuthorizationException;

    Set<String> getRoles(String principal);

    boolean hasPermissions(String principal, String... permissions);

    void checkPermissions(String principal, String... permissions) throws AuthorizationException;
}
